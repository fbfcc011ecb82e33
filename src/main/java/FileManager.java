/*
 * Wraps the platform FileConnection API for file browsing, copying and raw reads and writes. Most
 * methods take a Connection from openConnection and cast it to FileConnection, while openFile
 * stores one connection in a field that every *Current method then uses, so openFile must run
 * first. The path field keeps the normalized path from the last openConnection and closeConnection
 * clears it. copyOrMove walks directory trees recursively, using deleteByPath and closeQuietly for
 * cleanup, and reports progress and cancellation through FileTools.
 */
import N4Nd4n9Mod.microedition.io.connector;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

public final class FileManager implements FileAccess {

    /**
     * Holds the normalized form of the last path given to openConnection; closeConnection sets it
     * back to null.
     */
    private String path;
    /**
     * Set by openFile and read by every *Current method, which throw NullPointerException if
     * openFile has not run yet.
     */
    private FileConnection fileConnection;

    public final String getLastPath() {
        return this.path;
    }

    public final void setLastPath(String path) {
        this.path = path;
    }

    public final Connection openConnection(String path) {
        // The normalized path is only recorded, while the path as given is the one passed to open.
        this.path = FileTools.normalizePath(path);
        return connector.open(path);
    }

    public final Connection openConnection(String path, int mode) {
        this.path = FileTools.normalizePath(path);
        return connector.open(path, mode);
    }

    public final Enumeration listRootEnumeration() {
        return FileSystemRegistry.listRoots();
    }

    public final String[] listRootNames() {
        return FileTools.toStringArray(FileSystemRegistry.listRoots(), "");
    }

    /**
     * Recursively adds every file path under path to buffer, descending into each entry that
     * FileTools.isFile rejects. Any exception ends the walk quietly and returns whatever was
     * collected so far, or null if buffer was null and the first listing failed.
     */
    public final Vector collectFiles(String path, Vector buffer) {
        try {
            FileConnection fc = (FileConnection) connector.open(AppResources.concat("file:///", path), Connector.READ);
            String[] list = FileTools.toStringArray(fc.list("*", AppResources.showHidden), path);
            fc.close();
            if (buffer == null) {
                buffer = new Vector(list.length);
            }
            for (int i = 0; i < list.length; i++) {
                fc = (FileConnection) connector.open(AppResources.concat("file:///", list[i]), Connector.READ);
                if (!FileTools.isFile(AppResources.concat("file:///", list[i]))) {
                    fc.close();
                    // The same buffer is passed down, so files from nested directories are
                    // appended in depth-first order.
                    this.collectFiles(list[i], buffer);
                } else {
                    fc.close();
                    buffer.addElement(list[i]);
                }
            }
        } catch (Exception e) {
        }
        return buffer;
    }

    public final Enumeration listChildren(Connection con) {
        return ((FileConnection) con).list("*", AppResources.showHidden);
    }

    public final Enumeration listFiltered(Connection con, String filter, boolean includeHidden) {
        return ((FileConnection) con).list(filter, includeHidden);
    }

    public final boolean fileExists(Connection con) {
        return ((FileConnection) con).exists();
    }

    /**
     * create, delete, mkdir and rename return true whenever the call does not throw, so failure
     * shows up only as an exception.
     */
    public final boolean createFile(Connection con) {
        ((FileConnection) con).create();
        return true;
    }

    public final boolean deleteFile(Connection con) {
        ((FileConnection) con).delete();
        return true;
    }

    public final boolean createDirectory(Connection con) throws IOException {
        ((FileConnection) con).mkdir();
        return true;
    }

    public final boolean renameFile(Connection con, String newName) {
        ((FileConnection) con).rename(newName);
        return true;
    }

    public final OutputStream openOutputStream(Connection con) {
        return ((FileConnection) con).openOutputStream();
    }

    public final DataOutputStream openDataOutputStream(Connection con) {
        return ((FileConnection) con).openDataOutputStream();
    }

    public final DataInputStream openDataInputStream(Connection con) {
        return ((FileConnection) con).openDataInputStream();
    }

    public final InputStream openInputStream(Connection con) {
        return ((FileConnection) con).openDataInputStream();
    }

    /**
     * Returns -1 whenever directorySize throws, including Errors, so callers can tell that the
     * size is unknown from a real size of zero.
     */
    public final long directorySize(Connection con) {
        try {
            return ((FileConnection) con).directorySize(true);
        } catch (Throwable ex1) {
            return -1L;
        }
    }

    public final long fileSize(Connection con) {
        return ((FileConnection) con).fileSize();
    }

    public final long availableSize(Connection con) {
        return ((FileConnection) con).availableSize();
    }

    public final long totalSize(Connection con) {
        return ((FileConnection) con).totalSize();
    }

    public final long lastModified(Connection con) {
        return ((FileConnection) con).lastModified();
    }

    public final boolean isHidden(Connection con) {
        return ((FileConnection) con).isHidden();
    }

    public final boolean canRead(Connection con) {
        return ((FileConnection) con).canRead();
    }

    public final boolean canWrite(Connection con) {
        return ((FileConnection) con).canWrite();
    }

    public final void setHidden(Connection con, boolean v) {
        ((FileConnection) con).setHidden(v);
    }

    public final void setReadable(Connection con, boolean v) {
        ((FileConnection) con).setReadable(v);
    }

    public final void setWriteable(Connection con, boolean v) {
        ((FileConnection) con).setWritable(v);
    }

    public final void closeConnection(Connection con) throws IOException {
        this.path = null;
        con.close();
    }

    /**
     * Returns null if the stream ends before the whole file is read. An empty file yields an empty
     * array.
     */
    public final byte[] readAllBytes(Connection con) throws IOException {
        // The size is read before the stream opens and sets the buffer length, so readFully must
        // fill exactly that many bytes.
        long toread = this.fileSize(con);
        DataInputStream dis = this.openDataInputStream(con);
        byte[] buffer = new byte[(int) toread];
        try {
            dis.readFully(buffer);
        } catch (EOFException e) {
            buffer = null;
        } finally {
            dis.close();
        }
        return buffer;
    }

    public final boolean writeBytes(Connection connection, byte[] buffer) throws IOException {
        return this.writeBytes(connection, buffer, buffer.length);
    }

    public final boolean writeBytes(Connection connection, byte[] buffer, int length) throws IOException {
        // An existing file is deleted and created again so that no old bytes are left past length;
        // the result is true unless an exception propagates.
        if (fileExists(connection)) {
            deleteFile(connection);
        }
        createFile(connection);
        OutputStream os = openOutputStream(connection);
        try {
            os.write(buffer, 0, length);
            os.flush();
        } finally {
            os.close();
        }
        return true;
    }

    /**
     * Returns 0 on failure, 1 on success and 3 when cancelled; any other result from
     * resolveConflict is passed back unchanged. With move set, each source is deleted only
     * after its copy returns 1.
     */
    public final int copyOrMove(String srcPath, String dstPath, boolean move) {
        FileConnection fcin = null;
        FileConnection fcout = null;
        int copyOperationSucceeded = 0;
        try {
            // Progress is shown before the cancellation check, so even a cancelled call updates
            // the display.
            FileTools.progress.update(AppResources.text(move ? 258 : 247), srcPath);
            if (FileTools.cancelled) {
                return 3;
            }
            fcin = (FileConnection) connector.open(AppResources.concat("file:///", srcPath), Connector.READ);
            if (!fcin.exists()) {
                // A missing source goes to the outer catch, which closes both connections and
                // returns 0.
                throw new Exception();
            }
            if (!FileTools.isFile(srcPath)) {
                fcout = (FileConnection) connector.open(AppResources.concat("file:///", dstPath));
                // A file sitting where the directory copy should go needs resolveConflict; a
                // result of 1 deletes that file so mkdir can replace it.
                if (fcout.exists() && FileTools.isFile(dstPath)) {
                    int conflictResult = FileTools.resolveConflict(srcPath, fcin.fileSize(), dstPath, fcout.fileSize());
                    if (conflictResult != 1) {
                        closeQuietly(fcout);
                        closeQuietly(fcin);
                        return conflictResult;
                    }
                    fcout.delete();
                }
                if (!fcout.exists()) {
                    try {
                        fcout.mkdir();
                    } catch (IOException e) {
                        closeQuietly(fcout);
                        closeQuietly(fcin);
                        return 0;
                    }
                }
                // Both connections close here, because the recursive calls open their own
                // connections to the same paths.
                closeQuietly(fcout);
                closeQuietly(fcin);
                try {
                    FileConnection listing = (FileConnection) connector.open(AppResources.concat("file:///", srcPath), Connector.READ);
                    // Hidden entries are always listed so that they are copied too, whatever
                    // showHidden says; the names come back relative and are joined to srcPath and
                    // dstPath below.
                    String[] files = FileTools.toStringArray(listing.list("*", true), "");
                    listing.close();
                    copyOperationSucceeded = 1;
                    // Copy entries one by one until one fails or the operation is cancelled
                    for (int i = 0; i < files.length && (copyOperationSucceeded == 1 || copyOperationSucceeded == 2) && !FileTools.cancelled; ++i) {
                        copyOperationSucceeded = this.copyOrMove(AppResources.concat(srcPath, files[i]), AppResources.concat(dstPath, files[i]), move);
                        if (move && copyOperationSucceeded == 1) {
                            this.deleteByPath(AppResources.concat(srcPath, files[i]));
                        }
                    }
                } catch (Exception ignore) {
                }
                if (move) {
                    // FileConnection.delete fails on a non-empty directory, so the source
                    // directory survives while any child is left in it. deleteByPath then returns
                    // false, and that result is not checked here.
                    this.deleteByPath(srcPath);
                }
                return copyOperationSucceeded;
            }
        } catch (Exception e) {
            closeQuietly(fcout);
            closeQuietly(fcin);
            return 0;
        }
        // Reached only for a source file; fcin is still open from above and the finally block
        // closes it on every exit, including the conflict return.
        try {
            fcout = (FileConnection) connector.open(AppResources.concat("file:///", dstPath));
            if (fcout.exists() && FileTools.isFile(dstPath)) {
                int conflictResult = FileTools.resolveConflict(srcPath, fcin.fileSize(), dstPath, fcout.fileSize());
                if (conflictResult != 1) {
                    return conflictResult;
                }
                // Overwriting truncates the existing destination to zero length rather than
                // deleting it.
                fcout.truncate(0L);
            } else {
                fcout.create();
            }
            InputStream is = fcin.openInputStream();
            OutputStream os = fcout.openOutputStream();
            try {
                // The copy length is the source size taken from fcin and cast to int.
                FileTools.copyStream(is, os, (int) fcin.fileSize());
            } finally {
                os.close();
                is.close();
            }
            copyOperationSucceeded = 1;
        } catch (Exception ignore) {
            return 0;
        } finally {
            closeQuietly(fcout);
            closeQuietly(fcin);
        }
        // The source is deleted only after the copy has finished without throwing, since any
        // exception already returned 0.
        if (move) {
            this.deleteByPath(srcPath);
        }
        return copyOperationSucceeded;
    }

    /**
     * Returns false on any exception, including a delete of a non-empty directory, and closes the
     * connection in every case.
     */
    public final boolean deleteByPath(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) connector.open(AppResources.concat("file:///", path));
            fc.delete();
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(fc);
        }
        return true;
    }

    /**
     * Accepts null and swallows close errors, so it can run in cleanup paths without hiding the
     * original result.
     */
    private static void closeQuietly(Connection c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignore) {
        }
    }

    public final boolean openFile(String path) {
        // The connection is stored whatever open returns, and the result only reports whether it
        // was non-null.
        if ((this.fileConnection = (FileConnection) connector.open(path)) != null) {
            return true;
        }
        return false;
    }

    public final boolean currentExists() {
        return this.fileConnection.exists();
    }

    public final void deleteCurrent() {
        this.fileConnection.delete();
    }

    public final void createCurrent() {
        this.fileConnection.create();
    }

    public final long currentSize() {
        return this.fileConnection.fileSize();
    }

    public final long currentAvailable() {
        return this.fileConnection.availableSize();
    }

    /**
     * The position is passed to openOutputStream as the byte offset where writing starts.
     */
    public final OutputStream openCurrentOutput(long position) {
        return this.fileConnection.openOutputStream(position);
    }

    public final void closeCurrent() {
        this.fileConnection.close();
    }

    public final void mkdirCurrent() throws IOException {
        this.fileConnection.mkdir();
    }

    public final String[] listCurrent() {
        // Uses the user's showHidden setting through listChildren, with no prefix added to the
        // names.
        return FileTools.toStringArray(this.listChildren(this.fileConnection), "");
    }

    public final InputStream openCurrentInput() {
        return this.fileConnection.openInputStream();
    }
}
