import N4Nd4n9Mod.microedition.io.connector;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

    private String url = null;
    private String message = null;

    public SmsSender(
            String recipient,
            String message) {
        StringBuffer normalized = new StringBuffer();
        if (recipient != null) {
            // Keep digits and a leading '+'
            for (int i = 0; i < recipient.length(); i++) {
                char c = recipient.charAt(i);
                if (Character.isDigit(c) || ((c == '+') && (i == 0))) {
                    normalized.append(recipient.charAt(i));
                }
            }
        }
        this.url = AppResources.concat("sms://", normalized.toString());
        this.message = message;
    }

    public final void sendAsync() {
        AppResources.runAsync(this);
    }

    public final void run() {
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) connector.open(url);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(message);
            conn.send(msg);
            Logger.log("SMS", AppResources.text(71));
        } catch (Throwable e) {
            Logger.log("SMS", AppResources.text(55));
        } finally {
            // Runs on success and failure alike, including when open threw before conn was
            // assigned.
            AppResources.closeConnection(conn);
        }
    }

}
