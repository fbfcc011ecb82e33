// Stand-in for the phone: one file connection that serves the Siemens, com.motorola.io and
// com.motorola.io.file APIs alike. The phone's storage is the folder of this machine named by
// the system property device.root, read at each open; its subfolders are the roots, and
// file:///root/dir/name is that path below it. A path ending in '/' is a folder.
package phone;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class PhoneFile implements com.siemens.mp.io.file.FileConnection, com.motorola.io.FileConnection,
        com.motorola.io.file.FileConnection {

    /** Entries that setHidden hid while this program runs; a name starting with '.' is hidden too. */
    private static final Set<File> hiddenEntries = Collections.synchronizedSet(new HashSet<File>());

    private final File storage;
    private final String path;
    private final File file;

    /** path is the URL's part after file:///. */
    public PhoneFile(String path) {
        this.storage = storage();
        this.path = path;
        this.file = new File(storage, path).getAbsoluteFile();
    }

    private static File storage() {
        String root = System.getProperty("device.root");
        if (root == null) {
            throw new IllegalStateException("the system property device.root names no folder");
        }
        return new File(root);
    }

    /** Each folder of the storage, as prefix + name + "/". */
    public static Vector<String> roots(String prefix) {
        File storage = storage();
        String[] names = storage.list();
        Vector<String> roots = new Vector<String>();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (new File(storage, name).isDirectory()) {
                    roots.add(prefix + name + "/");
                }
            }
        }
        return roots;
    }

    private static UncheckedIOException failed(String what) {
        return new UncheckedIOException(new IOException(what));
    }

    private void check(boolean done, String what) {
        if (!done) {
            throw failed("cannot " + what + " " + path);
        }
    }

    private static boolean hidden(File entry) {
        return entry.getName().startsWith(".") || hiddenEntries.contains(entry);
    }

    /** The names in this folder that match filter ('*' stands for any text), folders with '/'. */
    private Vector<String> names(String filter, boolean includeHidden) {
        String[] names = file.list();
        check(names != null, "list");
        Arrays.sort(names);
        String pattern = ("\\Q" + filter + "\\E").replace("*", "\\E.*\\Q");
        Vector<String> result = new Vector<String>();
        for (String name : names) {
            File entry = new File(file, name);
            if (name.matches(pattern) && (includeHidden || !hidden(entry))) {
                result.add(entry.isDirectory() ? name + "/" : name);
            }
        }
        return result;
    }

    public Enumeration list(String filter, boolean includeHidden) {
        return names(filter, includeHidden).elements();
    }

    public String[] list() {
        Vector<String> names = names("*", false);
        String[] paths = new String[names.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = path + names.get(i);
        }
        return paths;
    }

    public String getPath() {
        return path;
    }

    public boolean exists() {
        return file.exists();
    }

    public void create() {
        try {
            check(file.createNewFile(), "create");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A folder that still has entries is not deleted. */
    public void delete() {
        check(file.delete(), "delete");
    }

    public void mkdir() throws IOException {
        if (!file.mkdir()) {
            throw new IOException("cannot make the folder " + path);
        }
    }

    /** A bare name renames in place; a file:/// URL moves there. */
    public boolean rename(String newName) {
        File target = newName.startsWith("file:///") ? new File(storage, newName.substring(8))
                : new File(file.getParentFile(), newName);
        return file.renameTo(target);
    }

    public OutputStream openOutputStream() {
        return openOutputStream(0);
    }

    /** Writes from position on, keeping what lies past the new bytes; the file must exist. */
    public OutputStream openOutputStream(long position) {
        try {
            return Channels.newOutputStream(FileChannel.open(file.toPath(), StandardOpenOption.WRITE)
                    .position(position));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public DataOutputStream openDataOutputStream() {
        return new DataOutputStream(openOutputStream());
    }

    public InputStream openInputStream() {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public DataInputStream openDataInputStream() {
        return new DataInputStream(openInputStream());
    }

    public void truncate(long length) {
        try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.WRITE)) {
            channel.truncate(length);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The sum of the files below this folder. */
    public long directorySize(boolean includeSubDirs) {
        check(file.isDirectory(), "size up the folder");
        return sizeBelow(file, includeSubDirs);
    }

    private static long sizeBelow(File folder, boolean includeSubDirs) {
        long size = 0;
        for (File entry : folder.listFiles()) {
            if (!entry.isDirectory()) {
                size += entry.length();
            } else if (includeSubDirs) {
                size += sizeBelow(entry, true);
            }
        }
        return size;
    }

    public long fileSize() {
        return file.length();
    }

    public long availableSize() {
        return storage.getUsableSpace();
    }

    public long totalSize() {
        return storage.getTotalSpace();
    }

    public long lastModified() {
        return file.lastModified();
    }

    public boolean isHidden() {
        return hidden(file);
    }

    /** Read off the owner's permission bits, so that the answer holds when running as root too. */
    private boolean permitted(PosixFilePermission permission) {
        try {
            return Files.getPosixFilePermissions(file.toPath()).contains(permission);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean canRead() {
        return permitted(PosixFilePermission.OWNER_READ);
    }

    public boolean canWrite() {
        return permitted(PosixFilePermission.OWNER_WRITE);
    }

    public void setHidden(boolean hidden) {
        if (hidden) {
            hiddenEntries.add(file);
        } else {
            hiddenEntries.remove(file);
        }
    }

    public void setReadable(boolean readable) {
        check(file.setReadable(readable), "change the read permission of");
    }

    public void setWritable(boolean writable) {
        check(file.setWritable(writable), "change the write permission of");
    }

    public void setWriteable(boolean writable) {
        setWritable(writable);
    }

    /** Holds nothing open: each stream is closed on its own. */
    public void close() {
    }
}
