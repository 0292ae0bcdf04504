package com.cynotro.rokk.tool;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.rokk.backstage.MessageDispatcher;
import com.cynotro.rokk.backstage.MqttMsgInfo;
import com.cynotro.rokk.backstage.mqtt.MqttConfigBuilder;
import com.cynotro.rokk.backstage.mqtt.MqttConnection;
import com.cynotro.rokk.datatype.MqttConfigInfo;

import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;

/**
 * The extra MQTT connection MqttHelper opens while the app is not in the foreground: one
 * connection to the default push host on the default user topic (MqttConfigBuilder), whose
 * messages go to MessageDispatcher like the configured ones. Only one is kept per process.
 */
public class MqttClient {

    private static MqttConnection connection;

    public void createConnection() {
        synchronized (MqttClient.class) {
            if (connection != null) {
                Logger.logDebug("default connection already open");
                return;
            }
            MqttConfigInfo config = MqttConfigBuilder.createDefaultConfigs().get(0);
            Topic[] topics = new Topic[config.subscribeList.size()];
            for (int i = 0; i < topics.length; i++) {
                topics[i] = new Topic(config.subscribeList.get(i), QoS.AT_LEAST_ONCE);
            }
            connection = new MqttConnection(config.type);
            connection.configure(config.host, config.clientID, topics);
            connection.setMessageHandler(new MqttConnection.MessageHandler() {
                @Override
                public boolean handle(String topic, String msg) {
                    MqttMsgInfo info = JsonUtil.fromJson(msg, MqttMsgInfo.class);
                    if (info != null && info.msgTime >= AppContextHolder.sAppStartTime) {
                        MessageDispatcher.getInstance().dispatch(info);
                    }
                    return true;
                }
            });
            connection.open();
        }
    }
}
