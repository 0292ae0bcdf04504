package com.cynotro.rokk.backstage;

import com.cynotro.common.debug.Logger;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.backstage.mqtt.MqttConfigBuilder;
import com.cynotro.rokk.backstage.mqtt.MqttConnection;
import com.cynotro.rokk.backstage.mqtt.MqttHelper;
import com.cynotro.rokk.datatype.MqttConfigInfo;
import com.cynotro.rokk.tool.ConfigManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * MQtt的配置以及订阅管理
 *
 */
public class MqttManager {

    private static MqttManager instance = null;

    private Set<String> subscribedTopics = new HashSet<>();
    /**
     * Shared by every connection the helper starts. It returns true whether or not the message was
     * forwarded, and drops messages that arrive before a listener is set.
     */
    private MqttConnection.MessageHandler mqttCallback = new MqttConnection.MessageHandler() {

        @Override
        public boolean handle(String subscribeTopic, String content) {
            Logger.logDebug("subscribeTopic:" + subscribeTopic + "; content" + content);
            // After disconnect, or after a reload that found no configs, the set is empty, so
            // anything still delivered is logged and dropped.
            if (!subscribedTopics.contains(subscribeTopic)) {
                Logger.logError("mSubscribeTopics not contains :"
                        + subscribeTopic);
                return true;
            }
            if (null != messageListener) {
                messageListener.onMessage(content);
            }
            return true;
        }
    };
    private MqttHelper mqttHelper = new MqttHelper();
    private BackstageService.ContentListener messageListener;

    private MqttManager() {
        // The callback is installed before loadConfigs starts any connection.
        mqttHelper.init(mqttCallback);
        loadConfigs();
    }

    public static MqttManager getInstance() {
        if (instance == null) {
            synchronized (MqttManager.class) {
                if (instance == null) {
                    instance = new MqttManager();
                }
            }
        }

        return instance;
    }


    /**
     * Changes the entries in place and returns the same list.
     */
    private ArrayList<MqttConfigInfo> prepareConfigs(
            ArrayList<MqttConfigInfo> mqttConfigInfos) {
        Iterator<MqttConfigInfo> iterator = mqttConfigInfos.iterator();
        int type = 0;
        while (iterator.hasNext()) {
            MqttConfigInfo mqttConfigInfo = iterator.next();
            mqttConfigInfo.type = type;
            mqttConfigInfo.clientID = MqttConfigBuilder.buildClientId(type);
            if (!mqttConfigInfo.host.startsWith("tcp://")) {
                mqttConfigInfo.host = "tcp://" + mqttConfigInfo.host;
            }
            type++;
        }
        return mqttConfigInfos;
    }

    private void loadConfigs() {
        ArrayList<MqttConfigInfo> mqttConfigInfos = ConfigManager.getInstance().getMqttConfigs();
        // With a null or empty list only a log line is written: no connection starts and
        // subscribedTopics stays as it was.
        if (null != mqttConfigInfos && !mqttConfigInfos.isEmpty()) {
            mqttConfigInfos = prepareConfigs(mqttConfigInfos);
            Iterator<MqttConfigInfo> iterator = mqttConfigInfos.iterator();
            while (iterator.hasNext()) {
                MqttConfigInfo mqttConfigInfo = iterator.next();
                // Topics from every config go into one set, so the callback accepts a topic no
                // matter which connection delivers it.
                subscribedTopics.addAll(mqttConfigInfo.subscribeList);
            }
            mqttHelper.start(mqttConfigInfos);
        } else {
            Logger.logDebug("mqttConfigInfos=" + mqttConfigInfos);
        }
    }

    /**
     * Replaces any earlier listener; only the latest one receives messages.
     */
    public void setMessageListener(BackstageService.ContentListener messageListener) {
        this.messageListener = messageListener;
    }

    private void resetState() {
    }

    private void loadDefaultConfigs() {
        Logger.logWarning("get default mqtt configinfo");
        ArrayList<MqttConfigInfo> mqttConfigInfos = MqttConfigBuilder.createDefaultConfigs();
        mqttHelper.start(mqttConfigInfos);
    }

    /**
     * Like reload(), with the listener set first so the new connections get it. Once a
     * connection is made without a logged-in user, everything is disconnected.
     */
    public void reconnect() {
        mqttHelper.setConnectionListener(new MqttConnection.ConnectionListener() {
            @Override
            public void onConnected() {
                // disconnect also clears subscribedTopics, so any message still delivered after
                // this is dropped by the callback.
                if (!UserAccountManager.getInstance().isLogined()) {
                    Logger.logDebug("no login info");
                    disconnect();
                }
            }

            @Override
            public void onDisconnected() {

            }

            @Override
            public void onConnectFailure() {

            }
        });
        reload();
    }

    public void disconnect() {
        // Destroys the helper's connections first, then forgets the topics; the same helper is
        // started again by a later reload.
        mqttHelper.destroy();
        subscribedTopics.clear();
    }

    public void reload() {
        // The old topics are cleared before loadConfigs, so afterwards only topics of the current
        // configs are accepted.
        mqttHelper.destroy();
        subscribedTopics.clear();
        loadConfigs();
    }

}
