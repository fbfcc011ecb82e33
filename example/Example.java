import java.util.Vector;

/**
 * Plays the rest of the application, the caller of this library. Arguments: a backend's class
 * name (FileManager, FileAccessImpl or FileAccessAlt), a folder to copy and where to copy it
 * (paths on the phone, ending in '/'), a phone number and a text to send there.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        FileAccess files = (FileAccess) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        String[] roots = files.listRootNames();
        for (int i = 0; i < roots.length; i++) {
            System.out.println("root: " + roots[i]);
        }
        System.out.println("copy result: " + files.copyOrMove(args[1], args[2], false));
        Vector found = files.collectFiles(args[2], null);
        for (int i = 0; i < found.size(); i++) {
            System.out.println("file: " + found.elementAt(i));
        }
        new SmsSender(args[3], args[4]).sendAsync();
    }
}
