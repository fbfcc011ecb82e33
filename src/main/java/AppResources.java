import java.util.Vector;

import javax.microedition.io.Connection;

/**
 * Texts, settings and small helpers shared by the whole application.
 */
public final class AppResources {

    /** Lists hidden entries too; off until set. */
    public static boolean showHidden;

    public static String concat(String a, String b) {
        return new StringBuffer(a).append(b).toString();
    }

    /** The string table is not part of this source, so the text of an id is its number. */
    public static String text(int id) {
        return String.valueOf(id);
    }

    /** The parts of packed from start on, split at each separator. */
    public static String[] unpack(String packed, int start, char separator) {
        Vector parts = new Vector();
        while (start < packed.length()) {
            int end = packed.indexOf(separator, start);
            if (end == -1) {
                end = packed.length();
            }
            parts.addElement(packed.substring(start, end));
            start = end + 1;
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static void runAsync(Runnable runnable) {
        new Thread(runnable).start();
    }

    /** Closes connection where it is not null, swallowing errors. */
    public static void closeConnection(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
            }
        }
    }
}
