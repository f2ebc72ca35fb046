package com.app.mqtt;

/**
 * How MqttManager connects: the topics to subscribe with their QoS, keep-alive and time-out in
 * seconds, a clean session or not, and how many messages may be in flight.
 */
public class ConnectParams {
    public String[] topics;
    public int[] qos;
    public int keepAlive;
    public int timeout;
    public boolean cleanSession;
    public int maxInflight = 10;
    public int retryInterval;

    public ConnectParams(String[] topics, int[] qos, int keepAlive, int timeout, boolean cleanSession) {
        this.topics = topics;
        this.qos = qos;
        this.keepAlive = keepAlive;
        this.timeout = timeout;
        this.cleanSession = cleanSession;
    }
}
