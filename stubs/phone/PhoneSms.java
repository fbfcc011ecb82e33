// Stand-in for the phone: its text messaging. send delivers a text message by writing its
// number and text to standard output.
package phone;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Imitates a WMA message connection that can only send: newMessage builds text messages only, send
 * prints the number and text to standard output, and both ways of receiving throw.
 */
public class PhoneSms implements MessageConnection {

    private final String address;

    /** address is the whole sms:// URL. */
    public PhoneSms(String address) {
        this.address = address;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("this phone sends text messages only, not " + type);
        }
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    public void send(Message message) throws IOException {
        String number = message.getAddress().substring("sms://".length());
        if (!number.matches("\\+?[0-9]+")) {
            throw new IOException("no number to send to in " + message.getAddress());
        }
        System.out.println("text message to " + number + ": " + ((TextMessage) message).getPayloadText());
    }

    /**
     * Throws here, where a real message connection returns how many segments the message needs.
     */
    public int numberOfSegments(Message message) {
        throw new UnsupportedOperationException("not used by this application");
    }

    public Message receive() throws IOException {
        throw new IOException("this phone receives no messages");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("this phone receives no messages");
    }

    public void close() {
    }

    private static class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /** Null until sent, as for any outgoing message. */
        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
