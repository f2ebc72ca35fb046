/*
 * Routes MQTT connection events to the IM handler, and routes incoming messages first to the MOA
 * settings action and then to the IM handler. Publish success and failure both reach IM, as a
 * server message and a server status, with topic and text passed on unchanged.
 */
package com.quaralia.frame.app;

import com.quaralia.mobileim.action.IMMessageHandler;
import com.quaralia.mobileoa.action.MOASettingAction;
import com.app.mqtt.MqttListener;

/**
 * 将连接状态与消息转发给IM和MOA处理
 */
public class MqttMessageDispatcher implements MqttListener {
    @Override
    public void onConnected() {
        IMMessageHandler.initImState();
    }

    @Override
    public void onPublishFailed(String topic, String msg) {
        IMMessageHandler.onServerStatus(topic, msg);
    }

    @Override
    public void onConnectionLost(Throwable cause) {
        IMMessageHandler.reconnectIm(cause);
    }

    @Override
    public void onPublishSucceeded(String topic, String msg) {
        IMMessageHandler.onServerMessage(topic, msg);
    }

    @Override
    public void onMessageArrived(String topic, String msg) {
        //处理MOA消息接收
        MOASettingAction.onMessage(topic, msg);
        //处理IM消息接收
        IMMessageHandler.getInstance().handleClientTopic(topic, msg);
    }

}
