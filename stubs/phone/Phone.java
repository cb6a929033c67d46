// Stand-in for the phone: its SMS service (sms://) and its push registry, loaded into MicroEmulator with --impl phone.Phone.
package phone;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.PushRegistryDelegate;

/**
 * Sends each text message by printing "SMS to address: text" and appending that line to the file
 * named by the system property sms.outbox, when it is set. Records push alarms and relaunches
 * nothing.
 */
public class Phone implements ImplementationInitialization, PushRegistryDelegate, Implementation {

    private final Map alarms = new HashMap();

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", new ConnectorAdapter() {
            public Connection open(String name, int mode, boolean timeouts) {
                return new SmsConnection(name);
            }
        });
        ImplFactory.register(PushRegistryDelegate.class, this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public synchronized long registerAlarm(String midlet, long time) {
        System.out.println("Alarm for " + midlet + " at " + new Date(time));
        Long before = (Long) alarms.put(midlet, Long.valueOf(time));
        return before == null ? 0 : before.longValue();
    }

    public void registerConnection(String connection, String midlet, String filter) throws IOException {
        throw new IOException("no push connections on this phone");
    }

    public boolean unregisterConnection(String connection) {
        return false;
    }

    public String[] listConnections(boolean available) {
        return new String[0];
    }

    public String getMIDlet(String connection) {
        return null;
    }

    public String getFilter(String connection) {
        return null;
    }

    static class SmsConnection implements MessageConnection {
        private final String address;

        SmsConnection(String address) {
            this.address = address;
        }

        public Message newMessage(String type) {
            return newMessage(type, address);
        }

        public Message newMessage(String type, String address) {
            if (!TEXT_MESSAGE.equals(type)) throw new IllegalArgumentException("only text messages: " + type);
            return new Text(address);
        }

        public void send(Message message) throws IOException {
            String line = "SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText();
            System.out.println(line);
            String outbox = System.getProperty("sms.outbox");
            if (outbox == null) return;
            synchronized (Phone.class) {
                FileWriter out = new FileWriter(outbox, true);
                try {
                    out.write(line + "\n");
                } finally {
                    out.close();
                }
            }
        }

        public int numberOfSegments(Message message) {
            // Always one segment here, whatever the length of the text, whereas WMA counts the
            // segments the message needs.
            return 1;
        }

        public Message receive() throws IOException {
            throw new IOException("no incoming messages on this phone");
        }

        public void setMessageListener(MessageListener listener) {
        }

        public void close() {
        }
    }

    static class Text implements TextMessage {
        private String address, text;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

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
