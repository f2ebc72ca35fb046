/* Stand-in for the IM service's MQTT broker (a server that can't be had here): Moquette on loopback. */
package com.quaralia.standin;

import io.moquette.broker.Server;

import java.io.IOException;
import java.util.Properties;

/**
 * The MQTT broker that login names (mqttServer, tcp://127.0.0.1:1883): anonymous clients, nothing
 * kept on disk.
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
    }

    /** Ids of the clients connected now. */
    public java.util.List<String> clients() {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (io.moquette.broker.ClientDescriptor c : server.listConnectedClients()) {
            ids.add(c.getClientID());
        }
        return ids;
    }

    public void stop() {
        server.stopServer();
    }
}
