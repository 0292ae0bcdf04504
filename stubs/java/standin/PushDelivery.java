// Shared by the push stand-ins (com.igexin.sdk, com.google.firebase) and the stand-in server, not
// part of any SDK: the in-process hand-off of a push. The server runs in the app's JVM, so where
// Getui's or FCM's servers would reach the device that holds a token, a stand-in SDK registers its
// install's token here with the way it hands a message to the app, and the server delivers to it.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushDelivery {

    /** The channels, as the server names a token's type. */
    public static final String GETUI = "getui";
    public static final String FCM = "fcm";

    public interface Receiver {
        /** A push as the server sent it: the notification's title and text, and its data. */
        void receive(String title, String body, Map<String, String> data);
    }

    private static final Map<String, Receiver> RECEIVERS = new ConcurrentHashMap<>();

    private PushDelivery() {
    }

    public static void register(String channel, String token, Receiver receiver) {
        RECEIVERS.put(channel + ":" + token, receiver);
    }

    /** False when no install holds the token on that channel. */
    public static boolean deliver(String channel, String token, String title, String body, Map<String, String> data) {
        Receiver receiver = RECEIVERS.get(channel + ":" + token);
        if (receiver == null) {
            return false;
        }
        receiver.receive(title, body, data);
        return true;
    }
}
