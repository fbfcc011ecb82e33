/*
 * Runs every FileAccess job against each of the three backends, each loaded by class name as
 * Example does, on a phone whose storage is a fresh temporary folder with the roots card and sd.
 * Helpers read and write that folder through java.io, so what a backend reports is checked against
 * the real disk. Static settings in FileTools and AppResources are reset after each test because
 * the backends read them. Where the vendor APIs differ, assertions branch on the backend's type.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/** Each job of the three backends, through FileAccess, on a phone whose storage is a temporary folder. */
@RunWith(Parameterized.class)
public class FileAccessTest {

    /**
     * The name pattern labels each run with the backend's class name.
     */
    @Parameters(name = "{0}")
    public static Object[] backends() {
        // Class names rather than instances, so setUp builds a new backend for every test and each
        // test runs three times.
        return new Object[] {"FileManager", "FileAccessImpl", "FileAccessAlt"};
    }

    @Parameter
    public String backend;

    @Rule
    public TemporaryFolder phone = new TemporaryFolder();

    private FileAccess files;

    @Before
    public void setUp() throws Exception {
        // Must precede any open, since PhoneFile reads device.root at each open; it is reset here
        // because each test gets a new temporary folder.
        System.setProperty("device.root", phone.getRoot().getPath());
        // These two folders are the roots; listsRoots expects them sorted as card/ then sd/.
        phone.newFolder("card");
        phone.newFolder("sd");
        files = (FileAccess) Class.forName(backend).getDeclaredConstructor().newInstance();
    }

    @After
    public void resetSettings() {
        // The flags are static, so without this reset a cancel or a conflict answer would carry
        // over into the next test; 2 restores the default answer, skip.
        FileTools.cancelled = false;
        FileTools.conflictAnswer = 2;
        AppResources.showHidden = false;
    }

    /**
     * Makes the parent folders first, so a path such as card/d/sub/deep/c.txt needs no earlier
     * mkdir.
     */
    private void write(String path, String text) throws IOException {
        File file = onPhone(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(onPhone(path).toPath()));
    }

    private File onPhone(String path) {
        return new File(phone.getRoot(), path);
    }

    /**
     * A List lets assertEquals compare both contents and order.
     */
    private static List<Object> list(Enumeration e) {
        return Collections.list(e);
    }

    /** The com.motorola.io backend lists with neither filter nor hidden entries. */
    private boolean listsEverythingVisible() {
        return files instanceof FileAccessImpl;
    }

    @Test
    public void opensAndRemembersPath() throws IOException {
        Connection c = files.openConnection("file:///card/a.txt");
        assertEquals("card/a.txt", files.getLastPath());
        files.closeConnection(c);
        assertNull(files.getLastPath());
        c = files.openConnection("file:///card/", Connector.READ);
        assertEquals("card/", files.getLastPath());
        // card/ exists, as setUp created it.
        assertTrue(files.fileExists(c));
    }

    @Test
    public void listsRoots() {
        assertArrayEquals(new String[] {"card/", "sd/"}, files.listRootNames());
        List<Object> roots = list(files.listRootEnumeration());
        assertEquals(2, roots.size());
        // The enumeration form may carry a leading '/' on each root, so only the ending is
        // checked.
        assertTrue(((String) roots.get(1)).endsWith("sd/"));
    }

    @Test
    public void listsFolder() throws IOException {
        write("card/d/a.txt", "a");
        write("card/d/b.log", "b");
        onPhone("card/d/sub").mkdir();
        Connection c = files.openConnection("file:///card/d/");
        // Folders come with a trailing '/', and all entries are sorted by name.
        List<String> all = Arrays.asList("a.txt", "b.log", "sub/");
        assertEquals(all, list(files.listChildren(c)));
        assertEquals(listsEverythingVisible() ? all : Arrays.asList("a.txt"), list(files.listFiltered(c, "*.txt", false)));
    }

    @Test
    public void collectsFilesBelowFolder() throws IOException {
        write("card/d/a.txt", "a");
        write("card/d/sub/deep/c.txt", "c");
        // Folders such as sub/ and deep/ are descended into but not returned themselves.
        assertEquals(Arrays.asList("card/d/a.txt", "card/d/sub/deep/c.txt"), files.collectFiles("card/d/", null));
    }

    @Test
    public void createsRenamesAndDeletes() throws IOException {
        Connection c = files.openConnection("file:///card/n.txt");
        assertFalse(files.fileExists(c));
        assertTrue(files.createFile(c));
        assertTrue(files.fileExists(c));
        // Either form ends in card/m.txt, which the next two checks confirm on disk.
        assertTrue(files.renameFile(c, files instanceof FileAccessImpl ? "card/m.txt" : "m.txt"));
        assertTrue(onPhone("card/m.txt").isFile());
        assertFalse(onPhone("card/n.txt").exists());
        Connection d = files.openConnection("file:///card/dir/");
        assertTrue(files.createDirectory(d));
        assertTrue(onPhone("card/dir").isDirectory());
        // An empty folder is deleted by deleteFile too.
        assertTrue(files.deleteFile(d));
        assertFalse(onPhone("card/dir").exists());
    }

    @Test
    public void writesAndReads() throws IOException {
        Connection c = files.openConnection("file:///card/w.txt");
        assertTrue(files.writeBytes(c, "hello world".getBytes()));
        // Only the first 2 bytes, "hi", are written, and reading back exactly "hi" shows the 11
        // bytes of "hello world" are gone rather than kept past the new bytes.
        assertTrue(files.writeBytes(c, "hi there".getBytes(), 2));
        assertEquals("hi", new String(files.readAllBytes(c)));
        DataOutputStream data = files.openDataOutputStream(c);
        data.writeUTF("data");
        data.close();
        DataInputStream in = files.openDataInputStream(c);
        assertEquals("data", in.readUTF());
        in.close();
        OutputStream out = files.openOutputStream(c);
        out.write('H');
        out.close();
        InputStream plain = files.openInputStream(c);
        // 'H' lands at offset 0, so it is the first byte read.
        assertEquals('H', plain.read());
        plain.close();
        // readAllBytes has to keep reading until fileSize bytes have arrived: the 8 bytes of "in
        // parts" come as 3, 3 and 2.
        assertEquals("in parts", new String(files.readAllBytes(deliveringInParts("in parts".getBytes()))));
    }

    /** A connection to a file whose stream, like many a phone's, gives at most three bytes a read. */
    private static Connection deliveringInParts(byte[] content) {
        InputStream parts = new ByteArrayInputStream(content) {
            public synchronized int read(byte[] b, int off, int len) {
                // Caps every read at 3 bytes whatever length is asked for.
                return super.read(b, off, Math.min(len, 3));
            }
        };
        // One proxy implements all three FileConnection interfaces so each backend's cast
        // succeeds; fileSize answers the content length and every other call returns a
        // DataInputStream over the same shared stream.
        return (Connection) Proxy.newProxyInstance(FileAccessTest.class.getClassLoader(),
                new Class[] {com.siemens.mp.io.file.FileConnection.class, com.motorola.io.FileConnection.class,
                        com.motorola.io.file.FileConnection.class},
                (proxy, method, args) -> method.getName().equals("fileSize") ? (Object) (long) content.length
                        : new DataInputStream(parts));
    }

    @Test
    public void givesSizesAndDates() throws IOException {
        // 5 bytes in d itself and 3 bytes in its subfolder.
        write("card/d/a.txt", "12345");
        write("card/d/sub/b.txt", "123");
        Connection c = files.openConnection("file:///card/d/a.txt");
        assertEquals(5, files.fileSize(c));
        // Compared with java.io's own timestamp for the same file.
        assertEquals(onPhone("card/d/a.txt").lastModified(), files.lastModified(c));
        // Free and total space vary by machine, so only their bounds are checked.
        assertTrue(files.availableSize(c) > 0);
        assertTrue(files.totalSize(c) >= files.availableSize(c));
        assertEquals(8, files.directorySize(files.openConnection("file:///card/d/")));
    }

    @Test
    public void setsAttributes() throws IOException {
        write("card/a.txt", "a");
        Connection c = files.openConnection("file:///card/a.txt");
        assertFalse(files.isHidden(c));
        files.setHidden(c, true);
        assertTrue(files.isHidden(c));
        assertTrue(files.canWrite(c));
        // canWrite reads the owner's permission bits, so this holds even when the tests run as
        // root.
        files.setWriteable(c, false);
        assertFalse(files.canWrite(c));
        files.setReadable(c, false);
        // The Motorola APIs cannot take the read permission away.
        assertEquals(!(files instanceof FileManager), files.canRead(c));
    }

    /** Copies or moves card/a.txt and the tree card/d/ to sd/, and checks what arrived there. */
    private void copyFileAndTree(boolean move) throws IOException {
        // One single file plus a tree with a nested folder, so both the file path and the
        // recursive path of copyOrMove are exercised.
        write("card/a.txt", "A");
        write("card/d/b.txt", "B");
        write("card/d/sub/c.txt", "C");
        assertEquals(1, files.copyOrMove("card/a.txt", "sd/a.txt", move));
        // The trailing '/' on both paths makes this a tree copy; sd/d does not exist beforehand.
        assertEquals(1, files.copyOrMove("card/d/", "sd/d/", move));
        assertEquals("A", read("sd/a.txt"));
        assertEquals("B", read("sd/d/b.txt"));
        assertEquals("C", read("sd/d/sub/c.txt"));
    }

    @Test
    public void copiesFileAndTree() throws IOException {
        copyFileAndTree(false);
        // A copy leaves both the file and the deepest tree entry at the source.
        assertTrue(onPhone("card/a.txt").exists());
        assertTrue(onPhone("card/d/sub/c.txt").exists());
    }

    @Test
    public void movesFileAndTree() throws IOException {
        copyFileAndTree(true);
        assertFalse(onPhone("card/a.txt").exists());
        // A move removes the whole card/d folder, its subfolder included.
        assertFalse(onPhone("card/d").exists());
    }

    @Test
    public void deletesByPath() throws IOException {
        write("card/a.txt", "A");
        onPhone("card/e").mkdir();
        assertTrue(files.deleteByPath("card/a.txt"));
        // The trailing '/' marks an empty folder to delete.
        assertTrue(files.deleteByPath("card/e/"));
        assertFalse(onPhone("card/a.txt").exists());
        assertFalse(onPhone("card/e").exists());
    }

    @Test
    public void worksOnCurrentFile() throws IOException {
        // Opening succeeds even though c.txt does not exist yet.
        assertTrue(files.openFile("file:///card/c.txt"));
        assertFalse(files.currentExists());
        files.createCurrent();
        assertTrue(files.currentExists());
        OutputStream out = files.openCurrentOutput(0);
        out.write("abc".getBytes());
        out.close();
        // "abc" is 3 bytes.
        assertEquals(3, files.currentSize());
        assertTrue(files.currentAvailable() > 0);
        InputStream in = files.openCurrentInput();
        assertEquals('a', in.read());
        in.close();
        // The current file can be deleted while still open; closeCurrent follows.
        files.deleteCurrent();
        assertFalse(files.currentExists());
        files.closeCurrent();
        // The trailing '/' opens a folder, which mkdirCurrent then creates.
        assertTrue(files.openFile("file:///card/f/"));
        files.mkdirCurrent();
        // Written through java.io after the folder exists, so listCurrent sees exactly one entry.
        write("card/f/x.txt", "x");
        // listCurrent returns bare names, not paths.
        assertArrayEquals(new String[] {"x.txt"}, files.listCurrent());
        files.closeCurrent();
    }

    @Test
    public void cancelledCopyCopiesNothing() throws IOException {
        write("card/a.txt", "A");
        // Cancelled before the copy starts: the result is 3 and nothing reaches sd.
        FileTools.cancelled = true;
        assertEquals(3, files.copyOrMove("card/a.txt", "sd/a.txt", false));
        assertFalse(onPhone("sd/a.txt").exists());
    }

    @Test
    public void followsConflictAnswers() throws IOException {
        write("card/d/a.txt", "new");
        write("card/d/b.txt", "B");
        // Only a.txt collides; b.txt is new at the destination.
        write("sd/d/a.txt", "old content");
        FileTools.conflictAnswer = 3;
        // Answer 3 stops the copy at the conflict with a.txt, and b.txt is expected not to be
        // copied.
        assertEquals(3, files.copyOrMove("card/d/", "sd/d/", false));
        assertFalse(onPhone("sd/d/b.txt").exists());
        FileTools.conflictAnswer = 2;
        // Answer 2 skips a.txt, keeping "old content", yet copies b.txt, and the result is still
        // 1.
        assertEquals(1, files.copyOrMove("card/d/", "sd/d/", false));
        assertEquals("old content", read("sd/d/a.txt"));
        assertEquals("B", read("sd/d/b.txt"));
        FileTools.conflictAnswer = 1;
        assertEquals(1, files.copyOrMove("card/d/", "sd/d/", false));
        // Answer 1 overwrites, and reading exactly "new" (3 bytes) shows the old 11 bytes were
        // cut, not left past the end.
        assertEquals("new", read("sd/d/a.txt"));
    }

    @Test
    public void reportsFailures() throws IOException {
        write("card/d/empty.txt", "");
        // A missing source gives 0.
        assertEquals(0, files.copyOrMove("card/missing.txt", "sd/missing.txt", false));
        // card/d still holds empty.txt, so deleting the folder fails and returns false.
        assertFalse(files.deleteByPath("card/d/"));
        assertTrue(onPhone("card/d").exists());
        Connection c = files.openConnection("file:///card/d/empty.txt");
        // A file is not a folder, so directorySize answers -1.
        assertEquals(-1, files.directorySize(c));
        // A zero-length file reads as an empty array, not null.
        assertArrayEquals(new byte[0], files.readAllBytes(c));
        // The nosuch scheme cannot be opened, so openFile returns false.
        assertFalse(files.openFile("nosuch://card/"));
    }

    @Test
    public void listsHiddenEntriesOnlyWhenAsked() throws IOException {
        // The leading '.' is what makes this entry hidden.
        write("card/d/.h.txt", "h");
        write("card/d/v.txt", "v");
        Connection c = files.openConnection("file:///card/d/");
        assertEquals(Arrays.asList("v.txt"), list(files.listChildren(c)));
        AppResources.showHidden = true;
        // With showHidden on, the filtering backends include .h.txt, while FileAccessImpl still
        // lists only visible entries.
        assertEquals(listsEverythingVisible() ? Arrays.asList("v.txt") : Arrays.asList(".h.txt", "v.txt"),
                list(files.listChildren(c)));
    }
}
