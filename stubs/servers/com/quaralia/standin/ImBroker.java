/* Stand-in for the IM service's MQTT broker (a server that can't be had here): Moquette on loopback. */
package com.quaralia.standin;

import io.moquette.broker.Server;

import java.io.IOException;
import java.util.Properties;

/**
 * The MQTT broker that login names (mqttServer, tcp://127.0.0.1:1883): anonymous clients, nothing
 * kept on disk. What a client publishes to the server topic for another (a person, group or room
 * message, a file, a report) is handed on to the client topic, where each client picks its own.
 */
public class ImBroker {
    public static final int DEFAULT_PORT = 1883;
    private final Server server = new Server();

    public ImBroker(int port) throws IOException {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        server.startServer(config);
        server.addInterceptHandler(new io.moquette.interception.AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "relay";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onPublish(io.moquette.interception.messages.InterceptPublishMessage msg) {
                byte[] payload = new byte[msg.getPayload().readableBytes()];
                msg.getPayload().getBytes(msg.getPayload().readerIndex(), payload);
                String text = new String(payload, java.nio.charset.StandardCharsets.UTF_8);
                if ("EpointMsgServerTopic".equals(msg.getTopicName()) && !text.startsWith("{\"users\":")) {
                    server.internalPublish(io.netty.handler.codec.mqtt.MqttMessageBuilders.publish().topicName("EpointMsgClientTopic")
                            .qos(io.netty.handler.codec.mqtt.MqttQoS.AT_LEAST_ONCE).retained(false)
                            .payload(io.netty.buffer.Unpooled.copiedBuffer(payload)).build(), "relay");
                }
            }
        });
    }

    /** Ids of the clients connected now. */
    public java.util.List<String> clients() {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (io.moquette.broker.ClientDescriptor c : server.listConnectedClients()) {
            ids.add(c.getClientID());
        }
        return ids;
    }

    /** Drops a client's connection, as a lost network would. */
    public void drop(String clientId) {
        server.disconnectClient(clientId);
    }

    public void stop() {
        server.stopServer();
    }
}
