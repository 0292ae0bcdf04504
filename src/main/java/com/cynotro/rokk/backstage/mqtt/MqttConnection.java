/*
 * Wraps one callback-style connection from the fusesource MQTT client library: configure sets
 * host, client id and topics, then open builds the client, installs a listener and calls connect,
 * whose success subscribes to the topics. Library callbacks update the connected and connecting
 * flags and hand listener and publish results to a main-looper Handler. Connection failures,
 * subscribe failures and ack errors queue retries on that Handler with a delay growing with
 * reconnectCount. On connect it publishes a retained online status to /USER/<clientId>/LWT;
 * destroy unsubscribes, publishes the offline status and disconnects on the library's dispatch
 * queue.
 */
package com.cynotro.rokk.backstage.mqtt;

import android.os.Handler;
import android.text.TextUtils;

import com.cynotro.common.config.DebugFlags;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.DeviceIdUtil;
import com.cynotro.rokk.tool.NativeKeyConfig;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.Promise;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.fusesource.mqtt.client.Tracer;
import org.fusesource.mqtt.codec.MQTTFrame;

public class MqttConnection {

    private static final String TAG = MqttConnection.class.getSimpleName();

    /**
     * Initial and maximum delay for the library's own reconnect attempts set in open, separate
     * from the handler-based retries in scheduleReconnect and scheduleConnectRetry, which wait
     * 2000 ms times reconnectCount.
     */
    private static final int RECONNECT_DELAY_MS = 5 * 1000;
    private static final int RECONNECT_DELAY_MAX_MS = 10 * 1000;
    private static final short KEEP_ALIVE_SECONDS = 5 * 60;

    private static final String userName = NativeKeyConfig.d();
    private static final String password = NativeKeyConfig.e();

    /**
     * Returns true when the message was handled; only then is it acknowledged to the library.
     */
    public interface MessageHandler {
        boolean handle(String topic, String msg);
    }

    /**
     * Every callback is posted to the main looper through handler.
     */
    public interface ConnectionListener {
        void onConnected();
        void onDisconnected();

        void onConnectFailure();
    }

    /**
     * Invoked on the main looper once the library reports the publish result; never invoked when
     * publish skips because the connection is down.
     */
    public interface PublishCallback {
        void onSuccess();
        void onFailure();
    }

    private MessageHandler messageHandler;
    private ConnectionListener connectionListener;

    private String host;
    private String clientId;
    private Topic[] topics;
    private int type;

    /**
     * Sets the retry delay of 2000 ms times its value; raised on each failed connect and each
     * reconnect run, reset to 0 once subscribing succeeds.
     */
    private int reconnectCount = 0;
    /**
     * Receives each incoming payload and each connect, connection or subscribe failure.
     */
    private Promise<Buffer> promise;
    /**
     * Bound to the main looper; every listener and publish callback and every retry task runs
     * through it.
     */
    private Handler handler;

    /**
     * Counts each connect call that reaches connection.connect, retries included.
     */
    public AtomicInteger connectCount = new AtomicInteger();

    /**
     * connected is set by the listener's onConnected, or by a connect failure reporting Already
     * connected; it is cleared on disconnect, failure, subscribe failure and unsubscribe success.
     * connecting is true only while a connection.connect call awaits its callback. Both gate open,
     * connect, publish and the retry tasks.
     */
    private boolean connected = false;
    private boolean connecting = false;

    /**
     * open replaces both with new instances on every build.
     */
    private MQTT mqtt;
    private CallbackConnection connection;

    /**
     * Needs the application context to be available, since the Handler is built on its main looper
     * here.
     */
    public MqttConnection(int type) {
        super();
        this.type = type;

        this.promise = new Promise<>();
        this.handler = new Handler(AppContextHolder.getContext().getMainLooper());
    }

    public int getType() {
        return type;
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    public void setMessageHandler(MessageHandler handler) {
        this.messageHandler = handler;
    }

    /**
     * Sends with QoS 2 and no retain flag; the bytes come from the platform default charset. The
     * library reports the result off the main looper, so both outcomes are reposted to handler,
     * and cb may be null.
     */
    public void publish(final String topic, final String msg, final PublishCallback cb) {
        Logger.logDebug("start publish: topic=" + topic + "; msg=" + msg);
        if (!connected) {
            Logger.logDebug("skip publish as mIsConnected is false");
            return;
        }

        connection.publish(topic, msg.getBytes(), QoS.EXACTLY_ONCE, false, new Callback<Void>() {
            @Override
            public void onSuccess(Void v) {
                Logger.logDebug("publish callback, onSuccess: topic=" + topic + "; msg=" + msg);
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        if(cb != null){
                            cb.onSuccess();
                        }
                    }
                };
                handler.post(task);


            }

            @Override
            public void onFailure(Throwable value) {
                Logger.logException(value);
                Logger.logDebug("publish callback, onFailure: topic=" + topic + "; msg=" + msg);
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        if(cb != null){
                            cb.onFailure();
                        }
                    }
                };
                handler.post(task);
            }
        });


    }

    /**
     * Must be called before open: open refuses to start while clientId is empty, and topics drives
     * both subscribe and the isSubscribed filter.
     */
    public void configure(String host, String clientID, Topic[] topics) {
        this.host = host;
        this.clientId = clientID;
        this.topics = topics;
    }

    /**
     * A no-op while a connect is pending or the link is up, so repeated calls from retry tasks do
     * not stack connections.
     */
    public void open() {
        if (connecting || connected) {
            Logger.logDebug("mIsConnecting=" + connecting + "; mIsConnected=" + connected);
            return;
        }

        Logger.logDebug(String.format("client %s(%s), create mqtt ......", clientId, type));
        if (TextUtils.isEmpty(clientId)) {
            Logger.logWarning("skip connect as mClientID is empty!");
            return;
        }

        Logger.logDebug("host=" + host);
        mqtt = new MQTT();
        try {
            // A host string the library cannot parse as a URI ends open here, with no retry
            // scheduled.
            mqtt.setHost(host);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            Logger.logError("exception=" + e.getMessage());
            return;
        }
        mqtt.setClientId(clientId);
        // With a clean session the broker keeps no subscriptions between connections, which is why
        // connect's success path subscribes every time.
        mqtt.setCleanSession(true);
        mqtt.setKeepAlive(KEEP_ALIVE_SECONDS);
        mqtt.setUserName(userName);
        mqtt.setPassword(password);
        // The broker publishes this will, at QoS 1 and unretained, if the link drops without a
        // clean disconnect.
        mqtt.setWillTopic("user leave topic");
        mqtt.setWillMessage("user leave message");
        mqtt.setWillQos(QoS.AT_LEAST_ONCE);
        mqtt.setWillRetain(false);
        // Library-level limits: up to 5 connect attempts and 5 automatic reconnects, waiting from
        // RECONNECT_DELAY_MS up to RECONNECT_DELAY_MAX_MS between them.
        mqtt.setConnectAttemptsMax(5);
        mqtt.setReconnectAttemptsMax(5);
        mqtt.setReconnectDelay(RECONNECT_DELAY_MS);
        mqtt.setReconnectDelayMax(RECONNECT_DELAY_MAX_MS);
        // Empty tracer, so frames and library debug output are not logged.
        mqtt.setTracer(new Tracer() {
            @Override
            public void onReceive(MQTTFrame frame) {
            }

            @Override
            public void onSend(MQTTFrame frame) {
            }

            @Override
            public void debug(String message, Object... args) {
            }
        });

        // Each listener callback changes the flags on the library's thread and posts the listener
        // call to the main looper, where the field is checked again because destroy may have
        // cleared it.
        connection = mqtt.callbackConnection();
        connection.listener(new Listener() {

            @Override
            public void onDisconnected() {
                Logger.logDebug("connection listener, onDisconnected");
                connected = false;
                if (connectionListener != null) {
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            if(connectionListener != null) {
                                connectionListener.onDisconnected();
                            }
                        }
                    };
                    handler.post(task);
                }
            }

            @Override
            public void onConnected() {
                Logger.logDebug("connection listener, onConnected");
                // A successful connection cancels any queued connect retry.
                handler.removeCallbacks(connectRetryTask);
                connected = true;
                if(connectionListener != null) {
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            if(connectionListener != null) {
                                connectionListener.onConnected();
                            }
                        }
                    };
                    handler.post(task);
                }
                // Runs after connected is set, since publishStatus returns early while it is
                // false.
                publishStatus(true);
            }

            @Override
            public void onFailure(Throwable value) {
                Logger.logDebug("connection listener, onFailure : " + value.toString());
                Logger.logException(value);
                promise.onFailure(value);

                // The failed connection is dropped before scheduleReconnect, whose task builds a
                // fresh client through open.
                connection.disconnect(null);
                connected = false;

                scheduleReconnect();
                if (connectionListener != null) {
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            if(connectionListener != null) {
                                connectionListener.onConnectFailure();
                            }
                        }
                    };
                    handler.post(task);
                }

            }

            @Override
            public void onPublish(UTF8Buffer topic, Buffer payload, Runnable ack) {
                Logger.logDebug("connection listener, onPublish : " + topic);
                // The promise is fed before dispatch, whether or not the message is later handled.
                promise.onSuccess(payload);
                dispatchMessage(topic, payload, ack);
            }
        });

        connect();
    }

    /**
     * unsubscribeAll must run first because it acts only while connected is still true. The
     * teardown goes to the connection's queue at once: a new connection with the same client id
     * may open right after, and the broker would hand the session back and forth between the two.
     */
    public void destroy(){
        Logger.logDebug("destory");
        if (connection != null) {
            // The library writes its frames on this queue; a write from the main looper could
            // meet the queue's flush mid-frame.
            connection.getDispatchQueue().execute(new Runnable() {
                @Override
                public void run() {
                    unsubscribeAll();
                    publishStatus(false);
                    connection.disconnect(null);
                }
            });
        }
        // With the listener and handler cleared, a library callback that still arrives skips its
        // listener call and its message dispatch.
        mqtt = null;
        messageHandler = null;
        connectionListener = null;
        // drop every pending reconnect / retry task of this connection
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Decodes the payload with the platform default charset. With no messageHandler the message
     * returns unacknowledged. Messages on listed topics are acknowledged only when the handler
     * returns true, and an ack that throws triggers a reconnect.
     */
    private void dispatchMessage(UTF8Buffer topic, Buffer payload, Runnable ack) {
        if (messageHandler == null) {
            return;
        }
        String payloadString = new String(payload.getData(), payload.getOffset(), payload.getLength());
        Logger.logDebug("topicName=" + topic + ", content=" + payloadString);

        if(!isSubscribed(topic)){
            Logger.logWarning("receive unsubscribe topicName:" + topic);
            try{
                ack.run();  //取消订阅的消息也要确认消息处理完成
            }catch (Exception e){
                Logger.logException(e);
            }

            return;
        }

        boolean ok = messageHandler.handle(topic.toString(), payloadString);
        if (ok) {
            try {
                ack.run();
            } catch (Exception e) {
                Logger.logException(e);
                scheduleReconnect();
            }
        } else {
            // A false result leaves the message unacknowledged.
            Logger.logWarning("handle failed");
        }

    }


    /**
     * Publishes a retained QoS 2 status as three lines; client abc going online sends
     * ClientId:abc, ClientIp:<ip>, Status:1. Nothing is sent while connected is false.
     */
    private void publishStatus(final boolean isConnected) {
        if (!connected) {
            Logger.logDebug("skip publish as mIsConnected is false");
            return;
        }

        String ip = DeviceIdUtil.getIpAddress();
        String destination = String.format("/USER/%s/LWT", clientId);
        String text = String.format(Locale.ENGLISH, "ClientId:%s\nClientIp:%s\nStatus:%d\n", clientId, ip, isConnected ? 1 : 0);
        Logger.logDebug("publish msg=" + text);
        connection.publish(destination, text.getBytes(), QoS.EXACTLY_ONCE, true, new Callback<Void>() {

            public void onSuccess(Void value) {
                Logger.logDebug("value=" + value);
            }

            public void onFailure(Throwable value) {
                Logger.logException(value);
            }
        });
    }

    /**
     * Compares whole topic names byte for byte, so a filter with + or # wildcards matches only a
     * topic with the same literal name. A null or empty topic, or no configured topics, counts as
     * not subscribed.
     */
    private boolean isSubscribed(UTF8Buffer topic) {
        if (topic == null || topic.length == 0 || topics == null) {
            return false;
        }

        for (Topic t : topics) {
            if (t.name().equals(topic)) {
                return true;
            }
        }
        return false;
    }

    /**
     * connecting is set before the call, so a second call made before the callback arrives is
     * ignored.
     */
    private void connect() {
        if (connecting || connected) {
            Logger.logDebug("mIsConnecting=" + connecting + "; mIsConnected=" + connected);
            return;
        }

        connecting = true;
        Logger.logDebug("start connect ......" + "ConnectCount=" + connectCount.get());
        connectCount.incrementAndGet();
        connection.connect(new Callback<Void>() {

            @Override
            public void onSuccess(Void value) {
                connecting = false;
                Logger.logDebug("connect callback, onSuccess");
                handler.removeCallbacks(connectRetryTask);
                subscribe();
            }

            @Override
            public void onFailure(Throwable value) {
                connecting = false;
                Logger.logException(value);
                // An Already connected failure is taken as a live link: connected becomes true,
                // but subscribe is not called here.
                if (!TextUtils.isEmpty(value.getMessage()) && value.getMessage().contains("Already connected")) {
                    connected = true;
                } else {
                    Logger.logError("connect callback, onFailure");
                    promise.onFailure(value);
                    // The count is raised before scheduling, so the first retry waits 2000 ms, the
                    // second 4000 ms, and so on.
                    ++reconnectCount;
                    scheduleConnectRetry();
                }
            }
        });
    }

    /**
     * Sends every configured topic in one subscribe request.
     */
    private void subscribe() {
        Logger.logDebug("start subscribe ......");
        if (topics == null || topics.length == 0) {
            Logger.logDebug("skip subscribe as mTopics is empty");
            return;
        }

        for (Topic topic : topics) {
            Logger.logDebug("subscribe topic : " + topic);
        }

        connection.subscribe(topics, new Callback<byte[]>() {

            public void onSuccess(byte[] qoses) {
                // Success returns the backoff to zero, so the next retry scheduled after this runs
                // without delay.
                reconnectCount = 0;
                for (Topic topic : topics) {
                    Logger.logDebug("subscribe callback, onSuccess : " + topic);
                }
            }

            public void onFailure(Throwable value) {
                Logger.logException(value);

                for (Topic topic : topics) {
                    if (DebugFlags.debugEnabled) {
                        Logger.logWarning("subscribe callback, onFailure : topic=" + topic);
                    }
                }

                // A subscribe failure tears down the connection and schedules a full reconnect
                // rather than retrying the subscribe alone.
                promise.onFailure(value);
                connection.disconnect(null);
                connected = false;
                scheduleReconnect();
            }
        });
    }

    /**
     * Names are gathered before the connected check; with no link or no topics nothing is sent.
     */
    private void unsubscribeAll() {

        Logger.logDebug("start unsubscribe ......");
        final ArrayList<String> topicNames = new ArrayList<String>();
        if (topics != null && topics.length > 0) {
            for (Topic topic : topics) {
                topicNames.add(topic.name().toString());
            }
        }

        if(!connected){
            Logger.logDebug("skip unsubscribe as mIsConnected is false");
            return;
        }

        if(topicNames.size()==0){
            Logger.logDebug("skip unsubscribe as empty topic");
            return;
        }

        ArrayList<UTF8Buffer> unsubscribeList = new ArrayList<>();

        for (String s : topicNames) {
            unsubscribeList.add(new UTF8Buffer(s));
        }

        final UTF8Buffer[] unsubscribeArray = unsubscribeList.toArray(new UTF8Buffer[unsubscribeList.size()]);
        connection.unsubscribe(unsubscribeArray, new Callback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Once unsubscribed, connected is cleared, so later publishStatus, publish and
                // unsubscribeAll calls skip.
                connected = false;
                for (String s : topicNames) {
                    Logger.logDebug("unsubscribe, onSuccess" + s);
                }
            }
            public void onFailure(Throwable e) {
                Logger.logException(e);
                for (String s : topicNames) {
                    Logger.logDebug("unsubscribe, onFailure, topic="+ s);
                }
            }
        });
    }

    /**
     * The delay comes from reconnectCount when the task is posted, before run raises it: a count
     * of 0 runs it at once, a count of 3 waits 6000 ms. If run finds the link up it does nothing;
     * otherwise it disconnects the old connection, drops any queued connect retry and rebuilds
     * everything through open.
     */
    private void scheduleReconnect() {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                if (connected) {
                    Logger.logDebug("skip reconnect as mIsConnected is true");
                    return;
                }
                Logger.logDebug("start reconnect ....");
                ++reconnectCount;
                if (connection != null) {
                    connection.disconnect(null);
                }

                handler.removeCallbacks(connectRetryTask);
                open();
            }
        };
        long delay = 2 * 1000 * reconnectCount;
        handler.postDelayed(task, delay);
    }

    /**
     * Held as one instance so removeCallbacks can cancel it from onConnected, connect success,
     * scheduleReconnect and scheduleConnectRetry.
     */
    private Runnable connectRetryTask = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    /**
     * Keeps at most one connect retry queued, and does nothing while connecting or connected, or
     * before open has created the connection.
     */
    private void scheduleConnectRetry() {
        if(connecting || connected){
            Logger.logDebug("Connecting");
            return;
        }
        if(handler == null || connection == null){
            return;
        }

        handler.removeCallbacks(connectRetryTask);
        long delay = 2 * 1000 * reconnectCount;
        handler.postDelayed(connectRetryTask, delay);
    }

}
