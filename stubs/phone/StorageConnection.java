// Stand-in for the phone: what the three vendor FileConnection types share.
package phone;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

/**
 * Lists the file and directory operations callers may use on any storage connection; of these,
 * only mkdir declares IOException here.
 */
public interface StorageConnection extends Connection {

    boolean exists();

    void create();

    void delete();

    void mkdir() throws IOException;

    boolean rename(String newName);

    OutputStream openOutputStream();

    DataOutputStream openDataOutputStream();

    InputStream openInputStream();

    DataInputStream openDataInputStream();

    long directorySize(boolean includeSubDirs);

    long fileSize();

    long availableSize();

    long totalSize();

    long lastModified();

    boolean isHidden();

    boolean canRead();

    boolean canWrite();

    void setHidden(boolean hidden);

    void close();
}
