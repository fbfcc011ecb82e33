/**
 * Writes the application's log lines to standard output; also follows the steps of a copy.
 */
public final class Logger {

    public static void log(String tag, String text) {
        System.out.println(tag + ": " + text);
    }

    public final void update(String title, String item) {
        log(title, item);
    }
}
