/*
 * Owns the MQTT connections built from MqttConfigInfo lists: start validates the configs, copies
 * them under LOCK and opens one MqttConnection per config, passing the stored message handler and
 * connection listener to each. destroy tears down every held connection, and restart destroys,
 * stores the new list and starts again 3000 ms later on the main looper. init must run before
 * start for incoming messages to reach a handler, and setConnectionListener affects only
 * connections created after it.
 */
package com.cynotro.rokk.backstage.mqtt;

import android.os.Handler;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.AppInfo;
import com.cynotro.rokk.datatype.MqttConfigInfo;
import com.cynotro.rokk.tool.MqttClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;

public class MqttHelper{

    /**
     * Static, so it serializes configs access across all helper instances. It is held around
     * configs changes and start's connection setup, but not around destroy's connection loop or
     * restart's delayed start.
     */
    private static final Object LOCK = new Object();

    public enum State {
        UNINTED,
        INITED,
        RUNNING
    }

    /**
     * Keyed by host, so configs sharing a host leave only the last connection in the map, and
     * destroy reaches only connections held here.
     */
    private HashMap<String, MqttConnection> connections = new HashMap<>();
    private ArrayList<MqttConfigInfo> configs = new ArrayList<>();

    /**
     * Only init and start change it; destroy and restart leave it as it is.
     */
    private State state = State.UNINTED;

    private MqttConnection.MessageHandler messageHandler;
    private MqttConnection.ConnectionListener connectionListener;



    private boolean hasSubscribeTopics(MqttConfigInfo mqttConfigInfo) {
        if (mqttConfigInfo.subscribeList == null || mqttConfigInfo.subscribeList.isEmpty()) {
            Logger.logWarning("mqttConfigInfo.subscribeList is empty");
            return false;
        }
        return true;
    }

    /**
     * Builds Topic entries at QoS 1 and opens each connection before storing it. Opening is
     * asynchronous, so this returns before any link is up.
     */
    private void startConnections() {
        for (MqttConfigInfo mqttConfigInfo : configs) {
            int type = mqttConfigInfo.type;
            String host = mqttConfigInfo.host;
            String clientID = mqttConfigInfo.clientID;
            ArrayList<String> topicList = mqttConfigInfo.subscribeList;
            Topic[] topics = new Topic[topicList.size()];
            for (int i = 0; i < topicList.size(); i++) {
                Logger.logDebug("topic:" + topicList.get(i));
                topics[i] = new Topic(topicList.get(i), QoS.AT_LEAST_ONCE);
            }

            MqttConnection mqttClient = new MqttConnection(type);
            mqttClient.configure(host, clientID, topics);
            mqttClient.setMessageHandler(messageHandler);
            mqttClient.setConnectionListener(connectionListener);
            mqttClient.open();

            connections.put(host, mqttClient);
            Logger.logDebug("clientID:" + clientID);
            Logger.logDebug("host:" + host);
        }

        // When AppInfo reports the app inactive, an MqttClient connection is also created, after
        // all configured connections.
        if (!AppInfo.isActive(AppContextHolder.getContext())) {
            MqttClient client = new MqttClient();
            client.createConnection();
        }
    }

    /**
     * A null or empty list fails, as does any config whose subscribeList is null or empty.
     */
    private boolean validateConfigs(ArrayList<MqttConfigInfo> configs) {
        if (configs == null || configs.isEmpty()) {
            return false;
        }

        for (MqttConfigInfo mqttConfigInfo : configs) {
            if (!hasSubscribeTopics(mqttConfigInfo)) {
                return false;
            }
        }
        return true;
    }

    public State getState() {
        return this.state;
    }

    public void setConnectionListener(MqttConnection.ConnectionListener listener) {
        this.connectionListener = listener;
    }

    public void init(MqttConnection.MessageHandler messageHandler) {
        this.state = State.INITED;
        this.messageHandler = messageHandler;
    }

    /**
     * Returns false with nothing changed when validation fails; otherwise replaces the stored
     * configs with a copy of the given list and starts the connections while holding LOCK.
     */
    public boolean start(ArrayList<MqttConfigInfo> configs) {
        if (!validateConfigs(configs)) {
            Logger.logError("checkParam failed");
            return false;
        }

        synchronized(LOCK) {
            this.configs.clear();
            this.configs.addAll(configs);
            startConnections();
        }

        this.state = State.RUNNING;
        return true;
    }

    /**
     * Leaves state unchanged. Each connection's teardown runs on its own dispatch queue, so it may
     * still be in progress on return.
     */
    public void destroy() {
        Logger.logDebug("MqttHelper destoryConnection");
        synchronized(LOCK) {
            this.configs.clear();
        }

        if (!connections.isEmpty()) {
            for (MqttConnection connection : connections.values()) {
                connection.destroy();
            }
            connections.clear();
        }

    }

    public void restart(ArrayList<MqttConfigInfo> configs) {
        destroy();
        synchronized(LOCK) {
            // The list is stored as given, without the copy and validation that start does.
            this.configs = configs;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                startConnections();
            }
        };
        // Connections start 3000 ms later on the main looper, after the teardown that
        // MqttConnection.destroy handed to the old connections' queues.
        Handler handler = new Handler(AppContextHolder.getContext().getMainLooper());
        handler.postDelayed(task, 3000);
    }


}
