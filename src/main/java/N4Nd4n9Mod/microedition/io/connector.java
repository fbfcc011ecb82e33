/*
 * Wraps both Connector.open forms so that a failed open returns null instead of throwing; each
 * caller must check for null.
 */
package N4Nd4n9Mod.microedition.io;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * Opens connections through Connector; any failure gives null.
 */
public final class connector {

    public static Connection open(String url) {
        try {
            return Connector.open(url);
        } catch (Exception e) {
            // Any exception lands here, including ConnectionNotFoundException for an unknown
            // scheme.
            return null;
        }
    }

    public static Connection open(String url, int mode) {
        try {
            return Connector.open(url, mode);
        } catch (Exception e) {
            return null;
        }
    }
}
