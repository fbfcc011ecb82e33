import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Helpers shared by the file system backends.
 */
public final class FileTools {

    /** Set by the caller to stop a running copy or move. */
    public static boolean cancelled;

    /** The user's answer for a destination that exists: 1 overwrite, 2 skip, 3 cancel. */
    public static int conflictAnswer = 2;

    /** Told of each step of a copy or move. */
    public static final Logger progress = new Logger();

    /** The path without its file:/// prefix. */
    public static String normalizePath(String url) {
        return url.startsWith("file:///") ? url.substring(8) : url;
    }

    /** A path that does not end in '/' names a file. */
    public static boolean isFile(String path) {
        return !path.endsWith("/");
    }

    public static String[] toStringArray(Enumeration e, String prefix) {
        Vector items = new Vector();
        while (e.hasMoreElements()) {
            items.addElement(AppResources.concat(prefix, (String) e.nextElement()));
        }
        String[] result = new String[items.size()];
        items.copyInto(result);
        return result;
    }

    /** Copies length bytes, or up to the end of the input if it is shorter. */
    public static void copyStream(InputStream in, OutputStream out, int length) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while (length > 0 && (read = in.read(buffer, 0, Math.min(buffer.length, length))) != -1) {
            out.write(buffer, 0, read);
            length -= read;
        }
        out.flush();
    }

    /** Returns what the user chose for dst, which already exists: see conflictAnswer. */
    public static int resolveConflict(String src, long srcSize, String dst, long dstSize) {
        return conflictAnswer;
    }
}
