package com.cynotro.server;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * The MQTT broker of the stand-in backend (replaces the app's push broker): moquette in-process on
 * 127.0.0.1, no persistence, no telemetry, anonymous clients allowed (the app sends whatever
 * NativeKeyConfig gives, which holds no secret). Logs connects and subscriptions and publishes the
 * server's MqttMsgInfo JSON to a user's topic.
 */
class StandInBroker {

    private final StandInServer server;
    private final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private Server broker;
    private File dataDir;

    StandInBroker(StandInServer server) {
        this.server = server;
    }

    void start(int port) throws IOException {
        dataDir = Files.createTempDirectory("stand-in-mqtt").toFile();
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(port));
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        props.setProperty("data_path", dataDir.getAbsolutePath() + File.separator);
        broker = new Server();
        broker.startServer(new MemoryConfig(props), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "stand-in-log";
            }

            @Override
            public void onConnect(InterceptConnectMessage msg) {
                server.log("MQTT connect client=" + msg.getClientID() + " user=" + userOf(msg.getClientID()));
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                subscriptions.computeIfAbsent(msg.getClientID(), id -> ConcurrentHashMap.newKeySet()).add(msg.getTopicFilter());
                server.log("MQTT subscribe client=" + msg.getClientID() + " topic=" + msg.getTopicFilter());
            }

            @Override
            public void onDisconnect(InterceptDisconnectMessage msg) {
                subscriptions.remove(msg.getClientID());
                server.log("MQTT disconnect client=" + msg.getClientID());
            }

            @Override
            public void onConnectionLost(InterceptConnectionLostMessage msg) {
                subscriptions.remove(msg.getClientID());
                server.log("MQTT connection lost client=" + msg.getClientID());
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                server.log("MQTT publish client=" + msg.getClientID() + " topic=" + msg.getTopicName()
                        + " " + msg.getPayload().toString(StandardCharsets.UTF_8).replace('\n', ' '));
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                server.log("MQTT session loop error " + error);
            }
        }));
    }

    void stop() {
        if (broker != null) {
            broker.stopServer();
            broker = null;
            subscriptions.clear();
            try (Stream<java.nio.file.Path> files = Files.walk(dataDir.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            } catch (IOException e) {
                server.log("MQTT data dir not removed: " + e);
            }
        }
    }

    void publish(String topic, String json) {
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8))
                .build(), "stand-in-server");
        server.log("MQTT publish to " + topic + ": " + json);
    }

    boolean isSubscribed(String topic) {
        for (Set<String> topics : subscriptions.values()) {
            if (topics.contains(topic)) {
                return true;
            }
        }
        return false;
    }

    /** The app's client id ends with the user id as 8 hex digits (MqttConfigBuilder.buildClientId). */
    private static String userOf(String clientId) {
        try {
            return String.valueOf(Integer.parseInt(clientId.substring(clientId.length() - 8), 16));
        } catch (RuntimeException e) {
            return "-";
        }
    }
}
