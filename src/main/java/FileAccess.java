/*
 * Declares the file operations the application needs from a phone, so one caller such as Example
 * works over whichever vendor API a backend wraps. A connection is opened by URL, then handed to
 * the per-connection methods and finally to closeConnection. A second group works on one current
 * file: the tests call openFile first, then the *Current methods, then closeCurrent.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;

/**
 * The file system of a phone, whichever vendor API serves it: FileManager, FileAccessImpl and
 * FileAccessAlt implement it. Paths given to copyOrMove, deleteByPath and collectFiles carry no
 * file:/// prefix; the others take the whole URL.
 */
public interface FileAccess {

    String getLastPath();

    void setLastPath(String lastPath);

    Connection openConnection(String path);

    Connection openConnection(String path, int mode);

    Enumeration listRootEnumeration();

    String[] listRootNames();

    /**
     * FileAccessTest passes null and expects only files, each as a full path, from every folder
     * below path.
     */
    Vector collectFiles(String path, Vector vec);

    Enumeration listChildren(Connection fc);

    Enumeration listFiltered(Connection fc, String filter, boolean includeHidden);

    boolean fileExists(Connection fc);

    boolean createFile(Connection fc);

    boolean deleteFile(Connection fc);

    boolean createDirectory(Connection fc) throws IOException;

    /**
     * In FileAccessTest, FileAccessImpl is given a path such as card/m.txt and the other backends
     * a bare name such as m.txt.
     */
    boolean renameFile(Connection fc, String newName);

    OutputStream openOutputStream(Connection fc);

    DataOutputStream openDataOutputStream(Connection fc);

    DataInputStream openDataInputStream(Connection fc);

    InputStream openInputStream(Connection fc);

    /**
     * FileAccessTest expects the sum over files in subfolders too (5 + 3 = 8), and -1 for a file.
     */
    long directorySize(Connection fc);

    long fileSize(Connection fc);

    long availableSize(Connection fc);

    long totalSize(Connection fc);

    long lastModified(Connection fc);

    boolean isHidden(Connection fc);

    boolean canRead(Connection fc);

    boolean canWrite(Connection fc);

    void setHidden(Connection fc, boolean hide);

    void setReadable(Connection fc, boolean readable);

    void setWriteable(Connection fc, boolean writable);

    void closeConnection(Connection fc) throws IOException;

    byte[] readAllBytes(Connection fc) throws IOException;

    boolean writeBytes(Connection fc, byte[] data) throws IOException;

    boolean writeBytes(Connection fc, byte[] data, int len) throws IOException;

    /**
     * FileAccessTest expects 1 when done, 0 for a missing source, and 3 when FileTools.cancelled
     * is set or the conflict answer is 3.
     */
    int copyOrMove(String src, String dst, boolean doMove);

    boolean deleteByPath(String path);

    boolean openFile(String path);

    boolean currentExists();

    void deleteCurrent();

    void createCurrent();

    long currentSize();

    long currentAvailable();

    OutputStream openCurrentOutput(long offset);

    void closeCurrent();

    void mkdirCurrent() throws IOException;

    String[] listCurrent();

    InputStream openCurrentInput();
}
