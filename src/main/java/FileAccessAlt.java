/*
 * Implements the FileAccess operations on the Motorola FileConnection API, opening every
 * connection through connector and casting each passed Connection to FileConnection before
 * forwarding the call. The openConnection overloads record a normalised path in lastPath, which
 * closeConnection clears. collectFiles and copyOrMove recurse through directories by building
 * child paths with AppResources.concat and testing each one with FileTools.isFile. copyOrMove
 * reports progress and checks cancellation through FileTools, and asks FileTools.resolveConflict
 * before overwriting. openFile stores a connection in currentConnection, and all the current*
 * methods act on it, so openFile must be called first.
 */
import N4Nd4n9Mod.microedition.io.connector;

import com.motorola.io.file.FileConnection;
import com.motorola.io.file.FileSystemRegistry;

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

public final class FileAccessAlt implements FileAccess {
    public final String getLastPath() {
        return this.lastPath;
    }

    public final void setLastPath(String lastPath) {
        this.lastPath = lastPath;
    }

    public final Connection openConnection(String path) {
        // lastPath keeps the normalised form, but connector is given the raw path.
        this.lastPath = FileTools.normalizePath(path);
        return connector.open(path);
    }

    public final Connection openConnection(String path, int mode) {
        this.lastPath = FileTools.normalizePath(path);
        return connector.open(path, mode);
    }

    public final Enumeration listRootEnumeration() {
        return FileSystemRegistry.listRoots();
    }

    public final String[] listRootNames() {
        String[] roots = FileTools.toStringArray(FileSystemRegistry.listRoots(), "");
        for (int i = 0; i < roots.length; i++) {
            // Each root name loses its first character.
            roots[i] = roots[i].substring(1);
        }
        return roots;
    }

    /**
     * Lists entries with the showHidden setting, prefixing each with path, recursing into
     * non-files and appending files to vec. Any exception returns vec as filled so far, which is
     * null if vec was null and the first open failed.
     */
    public final Vector collectFiles(String path, Vector vec) {
        Vector vector;
        try {
            FileConnection fileConnection = (FileConnection) connector.open(AppResources.concat("file:///", path), Connector.READ);
            String[] list = FileTools.toStringArray(fileConnection.list("*", AppResources.showHidden), path);
            fileConnection.close();
            if (vec == null) {
                vec = new Vector(list.length);
            }
            for (int i = 0; i < list.length; i++) {
                FileConnection fc2 = (FileConnection) connector.open(AppResources.concat("file:///", list[i]), Connector.READ);
                if (!FileTools.isFile(AppResources.concat("file:///", list[i]))) {
                    fc2.close();
                    collectFiles(list[i], vec);
                } else {
                    fc2.close();
                    vec.addElement(list[i]);
                }
            }
            vector = vec;
        } catch (Exception ex) {
            vector = vec;
        }
        return vector;
    }

    public final Enumeration listChildren(Connection fc) {
        return ((FileConnection) fc).list("*", AppResources.showHidden);
    }

    public final Enumeration listFiltered(Connection fc, String filter, boolean includeHidden) {
        return ((FileConnection) fc).list(filter, includeHidden);
    }

    public final boolean fileExists(Connection fc) {
        return ((FileConnection) fc).exists();
    }

    public final boolean createFile(Connection fc) {
        ((FileConnection) fc).create();
        // The result is always true, so callers get no failure signal from the boolean.
        return true;
    }

    public final boolean deleteFile(Connection fc) {
        ((FileConnection) fc).delete();
        return true;
    }

    public final boolean createDirectory(Connection fc) throws IOException {
        ((FileConnection) fc).mkdir();
        return true;
    }

    public final boolean renameFile(Connection fc, String newName) {
        ((FileConnection) fc).rename(newName);
        return true;
    }

    public final OutputStream openOutputStream(Connection fc) {
        return ((FileConnection) fc).openOutputStream();
    }

    public final DataOutputStream openDataOutputStream(Connection fc) {
        return ((FileConnection) fc).openDataOutputStream();
    }

    public final DataInputStream openDataInputStream(Connection fc) {
        return ((FileConnection) fc).openDataInputStream();
    }

    public final InputStream openInputStream(Connection fc) {
        return ((FileConnection) fc).openDataInputStream();
    }

    /**
     * Any Throwable, errors included, becomes -1.
     */
    public final long directorySize(Connection fc) {
        try {
            return ((FileConnection) fc).directorySize(true);
        } catch (Throwable th) {
            return -1;
        }
    }

    public final long fileSize(Connection fc) {
        return ((FileConnection) fc).fileSize();
    }

    public final long availableSize(Connection fc) {
        return ((FileConnection) fc).availableSize();
    }

    public final long totalSize(Connection fc) {
        return ((FileConnection) fc).totalSize();
    }

    public final long lastModified(Connection fc) {
        return ((FileConnection) fc).lastModified();
    }

    public final boolean isHidden(Connection fc) {
        return ((FileConnection) fc).isHidden();
    }

    public final boolean canRead(Connection fc) {
        return ((FileConnection) fc).canRead();
    }

    public final boolean canWrite(Connection fc) {
        return ((FileConnection) fc).canWrite();
    }

    public final void setHidden(Connection fc, boolean hide) {
        ((FileConnection) fc).setHidden(hide);
    }

    public final void setReadable(Connection fc, boolean readable) {
    }

    public final void setWriteable(Connection fc, boolean writable) {
        ((FileConnection) fc).setWriteable(writable);
    }

    public final void closeConnection(Connection fc) throws IOException {
        // lastPath is cleared before close, so it is null even if close throws.
        this.lastPath = null;
        fc.close();
    }

    public final byte[] readAllBytes(Connection fc) throws IOException {
        // The buffer is sized from the reported file size cast to int. If the stream ends early,
        // for example after 6 bytes of a reported 10, readFully throws EOFException and null is
        // returned. The stream is closed on every path.
        long size = fileSize(fc);
        DataInputStream dis = openDataInputStream(fc);
        byte[] buf = new byte[((int) size)];
        try {
            dis.readFully(buf);
        } catch (EOFException e) {
            buf = null;
        } finally {
            dis.close();
        }
        return buf;
    }

    public final boolean writeBytes(Connection fc, byte[] data) throws IOException {
        return writeBytes(fc, data, data.length);
    }

    public final boolean writeBytes(Connection fc, byte[] data, int len) throws IOException {
        // Deleting and recreating means the file holds exactly len bytes afterwards, with no tail
        // left from older, longer content. len must not exceed data.length.
        if (fileExists(fc)) {
            deleteFile(fc);
        }
        createFile(fc);
        OutputStream os = openOutputStream(fc);
        try {
            os.write(data, 0, len);
            os.flush();
        } finally {
            os.close();
        }
        return true;
    }

    // Returns 0 on failure, 1 on success, 3 when cancelled, or the conflict resolution result
    public final int copyOrMove(String src, String dst, boolean doMove) {
        FileConnection toConn = null;
        FileConnection fromConn = null;
        try {
            // Progress is shown before the cancellation check, so a cancelled step still names its
            // source before returning 3.
            FileTools.progress.update(AppResources.text(doMove ? 258 : 247), src);
            if (FileTools.cancelled) {
                return 3;
            }
            fromConn = (FileConnection) connector.open(AppResources.concat("file:///", src), Connector.READ);
            if (!fromConn.exists()) {
                // A missing source goes to the outer catch and yields 0.
                throw new Exception();
            }
            if (!FileTools.isFile(src)) {
                // Source is a directory: create the target directory, then copy every child
                FileConnection toDir = (FileConnection) connector.open(AppResources.concat("file:///", dst));
                // An existing file where a directory should go is only replaced when
                // resolveConflict returns 1. Any other result is returned unchanged after both
                // connections are closed.
                if (toDir.exists() && FileTools.isFile(dst)) {
                    int result = FileTools.resolveConflict(src, fromConn.fileSize(), dst, toDir.fileSize());
                    if (result != 1) {
                        closeQuietly(toDir);
                        closeQuietly(fromConn);
                        return result;
                    }
                    toDir.delete();
                }
                if (!toDir.exists()) {
                    toDir.mkdir();
                }
                closeQuietly(toDir);
                closeQuietly(fromConn);
                // OK starts at 0, so a failure to open or list src returns 0. An empty directory
                // returns 1. The loop runs while each child returns 1 or 2 and nothing is
                // cancelled. With children a, b and c, where b returns 0, c is never visited and 0
                // is returned.
                int OK = 0;
                try {
                    FileConnection dirConn = (FileConnection) connector.open(AppResources.concat("file:///", src), Connector.READ);
                    String[] files = FileTools.toStringArray(dirConn.list("*", true), "");
                    dirConn.close();
                    OK = 1;
                    for (int j = 0; j < files.length && (OK == 1 || OK == 2) && !FileTools.cancelled; j++) {
                        OK = copyOrMove(AppResources.concat(src, files[j]), AppResources.concat(dst, files[j]), doMove);
                        // A child is deleted only when its own copy returned 1.
                        if (doMove && OK == 1) {
                            deleteByPath(AppResources.concat(src, files[j]));
                        }
                    }
                } catch (Exception ex2) {
                }
                // Deletion of the source directory is attempted whatever OK ended as.
                if (doMove) {
                    deleteByPath(src);
                }
                return OK;
            }
        } catch (Exception ex3) {
            closeQuietly(fromConn);
            return 0;
        }
        int OK;
        try {
            toConn = (FileConnection) connector.open(AppResources.concat("file:///", dst));
            // For an existing destination file, a resolveConflict result of 1 leads to truncation
            // to length zero, so the copy overwrites from the start. Otherwise a new file is
            // created.
            if (toConn.exists() && FileTools.isFile(dst)) {
                int result2 = FileTools.resolveConflict(src, fromConn.fileSize(), dst, toConn.fileSize());
                if (result2 != 1) {
                    closeQuietly(toConn);
                    closeQuietly(fromConn);
                    return result2;
                }
                toConn.truncate(0);
            } else {
                toConn.create();
            }
            InputStream in = fromConn.openInputStream();
            OutputStream out = toConn.openOutputStream();
            try {
                // The source size is cast to int for copyStream.
                FileTools.copyStream(in, out, (int) fromConn.fileSize());
            } finally {
                // Both streams are closed even when copyStream throws. The output stream is closed
                // first.
                out.close();
                in.close();
            }
            OK = 1;
        } catch (Exception ex) {
            closeQuietly(toConn);
            closeQuietly(fromConn);
            return 0;
        } catch (Throwable th) {
            closeQuietly(toConn);
            closeQuietly(fromConn);
            throw th;
        }
        closeQuietly(toConn);
        closeQuietly(fromConn);
        // For a move, the source file is deleted only after a successful copy and after both
        // connections are closed.
        if (doMove) {
            deleteByPath(src);
        }
        return OK;
    }

    /**
     * Returns false on any exception. If connector.open throws, fc is still null when the finally
     * block runs, which closeQuietly tolerates.
     */
    public final boolean deleteByPath(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) connector.open(AppResources.concat("file:///", path));
            fc.delete();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(fc);
        }
    }

    /**
     * A null fc raises NullPointerException, which is an Exception and is swallowed. Callers can
     * therefore pass connections that were never opened.
     */
    private static void closeQuietly(Connection fc) {
        try {
            fc.close();
        } catch (Exception e) {
        }
    }

    public final boolean openFile(String path) {
        // Opened read-write. false is returned only if connector.open returns null.
        this.currentConnection = (FileConnection) connector.open(path, Connector.READ_WRITE);
        if (this.currentConnection != null) {
            return true;
        }
        return false;
    }

    public final boolean currentExists() {
        return this.currentConnection.exists();
    }

    public final void deleteCurrent() {
        this.currentConnection.delete();
    }

    public final void createCurrent() {
        this.currentConnection.create();
    }

    public final long currentSize() {
        return this.currentConnection.fileSize();
    }

    public final long currentAvailable() {
        return this.currentConnection.availableSize();
    }

    public final OutputStream openCurrentOutput(long offset) {
        return this.currentConnection.openOutputStream();
    }

    public final void closeCurrent() {
        this.currentConnection.close();
    }

    public final void mkdirCurrent() throws IOException {
        this.currentConnection.mkdir();
    }

    public final String[] listCurrent() {
        // Lists through listChildren, so the showHidden setting applies and the names carry no
        // prefix.
        return FileTools.toStringArray(listChildren(this.currentConnection), "");
    }

    public final InputStream openCurrentInput() {
        return this.currentConnection.openInputStream();
    }

    /**
     * Set only by openFile, and dereferenced without a null check by every current* method.
     */
    private FileConnection currentConnection;
    /**
     * Set by the openConnection overloads and setLastPath, and cleared by closeConnection.
     */
    private String lastPath;
}
