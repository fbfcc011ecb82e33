import N4Nd4n9Mod.microedition.io.connector;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;

public final class FileManager implements FileSystemAccess {

    private String path;
    private FileConnection fileConnection;

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final Connection connect(String path) {
        // Only the stored path is normalized. The connection is opened with the argument as given.
        this.path = FileUtils.normalizePath(path);
        return connector.open(path);
    }

    public final Connection connectWithMode(String path, int mode) {
        this.path = FileUtils.normalizePath(path);
        return connector.open(path, mode);
    }

    public final Enumeration listRoots() {
        return FileSystemRegistry.listRoots();
    }

    public final String[] listRootPaths() {
        return FileUtils.enumerationToArray(FileSystemRegistry.listRoots(), "");
    }

    /**
     * Any exception ends the walk quietly and returns what was gathered so far. If the first
     * listing fails and buffer was null, the result is null.
     */
    public final Vector listFilesRecursive(String URI, Vector buffer) {
        try {
            FileConnection fc = (FileConnection) connector.open(StringUtils.concat("file:///", URI), 1);
            String[] list = FileUtils.enumerationToArray(fc.list("*", StringUtils.INCLUDE_HIDDEN), URI);
            fc.close();
            // Created once at the top call and handed down, so every recursive call appends to the
            // same Vector.
            if (buffer == null) {
                buffer = new Vector(list.length);
            }
            for (int i = 0; i < list.length; i++) {
                fc = (FileConnection) connector.open(StringUtils.concat("file:///", list[i]), 1);
                if (!FileUtils.isDirectory(StringUtils.concat("file:///", list[i]))) {
                    fc.close();
                    this.listFilesRecursive(list[i], buffer);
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
        return ((FileConnection) con).list("*", StringUtils.INCLUDE_HIDDEN);
    }

    public final Enumeration listFiltered(Connection con, String filter, boolean includeHidden) {
        return ((FileConnection) con).list(filter, includeHidden);
    }

    public final boolean exists(Connection con) {
        return ((FileConnection) con).exists();
    }

    public final boolean createFile(Connection con) {
        ((FileConnection) con).create();
        return true;
    }

    public final boolean deleteFile(Connection con) {
        ((FileConnection) con).delete();
        return true;
    }

    public final boolean createDirectory(Connection con) {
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
     * Any Throwable gives -1, so callers must read a negative size as unknown.
     */
    public final long getDirectorySize(Connection con) {
        try {
            return ((FileConnection) con).directorySize(true);
        } catch (Throwable ex1) {
            return -1L;
        }
    }

    public final long getFileSize(Connection con) {
        return ((FileConnection) con).fileSize();
    }

    public final long getAvailableSize(Connection con) {
        return ((FileConnection) con).availableSize();
    }

    public final long getTotalSize(Connection con) {
        return ((FileConnection) con).totalSize();
    }

    public final long getLastModified(Connection con) {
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

    public final void setWritable(Connection con, boolean v) {
        ((FileConnection) con).setWritable(v);
    }

    /**
     * path is cleared before close, so it is null even if close throws.
     */
    public final void closeConnection(Connection con) {
        this.path = null;
        con.close();
    }

    /**
     * Returns null if one read does not deliver the whole file. An empty file yields an empty
     * array, since reading into a zero-length buffer returns 0.
     */
    public final byte[] readAllBytes(Connection con) throws IOException {
        long toread = this.getFileSize(con);
        InputStream dis = this.openDataInputStream(con);
        byte[] buffer = new byte[(int) toread];
        if (toread != dis.read(buffer)) {
            buffer = null;
        }
        dis.close();
        return buffer;
    }

    public final boolean writeBytes(Connection connection, byte[] buffer) throws IOException {
        return this.writeBytesWithLength(connection, buffer, buffer.length);
    }

    /**
     * Deleting and recreating the file keeps old bytes beyond length from remaining. Failures
     * surface as IOException, so the result is always true.
     */
    public final boolean writeBytesWithLength(Connection connection, byte[] buffer, int length) throws IOException {
        if (exists(connection)) {
            deleteFile(connection);
        }
        createFile(connection);
        OutputStream os = openOutputStream(connection);
        os.write(buffer, 0, length);
        os.flush();
        os.close();
        return true;
    }

    /**
     * Returns 0 on failure, 1 on success and 3 when cancelled; any other result from
     * resolveCopyConflict is passed back unchanged. With move set, each source is deleted only
     * after its copy returns 1.
     */
    public final int copyPath(String srcPath, String dstPath, boolean move) {
        FileConnection fcin = null;
        FileConnection fcout = null;
        int copyOperationSucceeded = 0;
        try {
            FileUtils.progressListener.update(StringUtils.getString(move ? 258 : 247), srcPath);
            // Checked before any connection is opened, so nothing needs closing on this exit.
            if (FileUtils.cancelled) {
                return 3;
            }
            fcin = (FileConnection) connector.open(StringUtils.concat("file:///", srcPath), 1);
            if (!fcin.exists()) {
                throw new Exception();
            }
            if (FileUtils.isDirectory(srcPath) == false) {
                fcout = (FileConnection) connector.open(StringUtils.concat("file:///", dstPath));
                if (fcout.exists() && FileUtils.isDirectory(dstPath)) {
                    // Only 1 lets the copy go on, after the existing destination is deleted. Any
                    // other result is returned after both connections are closed.
                    int conflictResult = FileUtils.resolveCopyConflict(srcPath, fcin.fileSize(), dstPath, fcout.fileSize());
                    if (conflictResult != 1) {
                        closeQuietly(fcout);
                        closeQuietly(fcin);
                        return conflictResult;
                    }
                    fcout.delete();
                }
                if (!fcout.exists()) {
                    try {
                        // A failed mkdir is ignored here and shows up later as failing child
                        // copies.
                        fcout.mkdir();
                    } catch (IOException e) {
                    }
                }
                // Both connections are closed before recursing, so nested calls hold only their
                // own connections, not one pair per level.
                closeQuietly(fcout);
                closeQuietly(fcin);
                try {
                    FileConnection listing = (FileConnection) connector.open(StringUtils.concat("file:///", srcPath), 1);
                    String[] files = FileUtils.enumerationToArray(listing.list("*", true), "");
                    listing.close();
                    // Starts at 1, so a directory with no entries reports 1. The loop goes on
                    // while results are 1 or 2, and the first other code ends it and becomes the
                    // return value.
                    copyOperationSucceeded = 1;
                    // Copy entries one by one until one fails or the operation is cancelled
                    for (int i = 0; i < files.length && (copyOperationSucceeded == 1 || copyOperationSucceeded == 2) && !FileUtils.cancelled; ++i) {
                        copyOperationSucceeded = this.copyPath(StringUtils.concat(srcPath, files[i]), StringUtils.concat(dstPath, files[i]), move);
                        // A child that returned 2 stays in the source.
                        if (move && copyOperationSucceeded == 1) {
                            this.deletePath(StringUtils.concat(srcPath, files[i]));
                        }
                    }
                } catch (Exception ignore) {
                }
                if (move) {
                    // FileConnection.delete fails on a non-empty directory, so the source
                    // directory survives while any child is left in it. deletePath then returns
                    // false, and that result is not checked here.
                    this.deletePath(srcPath);
                }
                return copyOperationSucceeded;
            }
        } catch (Exception e) {
            return 0;
        }
        // fcin is still open from above, and the finally block below closes it.
        try {
            fcout = (FileConnection) connector.open(StringUtils.concat("file:///", dstPath));
            if (fcout.exists() && FileUtils.isDirectory(dstPath)) {
                int conflictResult = FileUtils.resolveCopyConflict(srcPath, fcin.fileSize(), dstPath, fcout.fileSize());
                if (conflictResult != 1) {
                    return conflictResult;
                }
                // Truncating first keeps any longer old content from surviving past the new bytes.
                fcout.truncate(0L);
            } else {
                fcout.create();
            }
            InputStream is = fcin.openInputStream();
            OutputStream os = fcout.openOutputStream();
            FileUtils.copyStream(is, os, (int) fcin.fileSize());
            os.close();
            is.close();
            copyOperationSucceeded = 1;
        } catch (Exception ignore) {
            return 0;
        } finally {
            closeQuietly(fcout);
            closeQuietly(fcin);
        }
        // The source is deleted only after both connections are closed and the copy succeeded.
        if (move) {
            this.deletePath(srcPath);
        }
        return copyOperationSucceeded;
    }

    public final boolean deletePath(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) connector.open(StringUtils.concat("file:///", path));
            fc.delete();
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(fc);
        }
        return true;
    }

    /**
     * Accepts null and swallows close errors, so cleanup never replaces the result being returned.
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

    public final boolean openPath(String path) {
        if ((this.fileConnection = (FileConnection) connector.open(path)) != null) {
            return true;
        }
        return false;
    }

    public final boolean currentExists() {
        return this.fileConnection.exists();
    }

    public final void currentDelete() {
        this.fileConnection.delete();
    }

    public final void currentCreate() {
        this.fileConnection.create();
    }

    public final long getCurrentFileSize() {
        return this.fileConnection.fileSize();
    }

    public final long getCurrentAvailableSize() {
        return this.fileConnection.availableSize();
    }

    /**
     * position is the byte offset where writing starts.
     */
    public final OutputStream openCurrentOutputStream(long position) {
        return this.fileConnection.openOutputStream(position);
    }

    public final void currentClose() {
        this.fileConnection.close();
    }

    public final void currentMakeDirectory() {
        this.fileConnection.mkdir();
    }

    public final String[] listCurrent() {
        return FileUtils.enumerationToArray(this.listChildren(this.fileConnection), "");
    }

    public final InputStream openCurrentInputStream() {
        return this.fileConnection.openInputStream();
    }
}
