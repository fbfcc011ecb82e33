/*
 * Checks that SmsSender sends from a background thread, by capturing standard output and polling
 * it for up to five seconds for the expected log line.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** SmsSender through the phone's messaging, which writes what it sends to standard output. */
public class SmsSenderTest {

    /** Sends in the background and returns what was written until the log line appears. */
    private static String send(String number, String text, String logLine) throws InterruptedException {
        PrintStream console = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setOut(new PrintStream(output, true));
        try {
            new SmsSender(number, text).sendAsync();
            long end = System.currentTimeMillis() + 5000;
            // Stops as soon as the line appears or after 5000 ms; the assertion below decides the
            // outcome.
            while (!output.toString().contains(logLine) && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        } finally {
            // Restored in finally, so a failed wait still gives the console back.
            System.setOut(console);
        }
        // The captured output is the failure message, so a failing test shows what was written.
        assertTrue(output.toString(), output.toString().contains(logLine));
        return output.toString();
    }

    @Test
    public void sendsTextInBackground() throws InterruptedException {
        // The number's spaces and dash are dropped, +49 170-123 4567 becoming +491701234567, and
        // success logs text 71.
        String output = send("+49 170-123 4567", "Hello", "SMS: " + AppResources.text(71));
        assertTrue(output, output.contains("text message to +491701234567: Hello"));
    }

    @Test
    public void logsFailureForNumberWithoutDigits() throws InterruptedException {
        // A number without digits should log text 55 and send nothing.
        String output = send("no number", "Hello", "SMS: " + AppResources.text(55));
        assertFalse(output, output.contains("text message to"));
    }
}
