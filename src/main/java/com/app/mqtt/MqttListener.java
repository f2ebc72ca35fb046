/*
 * Callback contract through which MqttManager reports connection events, incoming messages and
 * publish outcomes to the app.
 */
package com.app.mqtt;

public interface MqttListener
{
	// 连接成功
	public void onConnected();

	// 连接失败
	public void onConnectionLost(Throwable throwable);

	// 收到消息
	public void onMessageArrived(String topic, String message);

	// 发布成功
	public void onPublishSucceeded(String topic, String message);

	// 发布失败
	public void onPublishFailed(String topic, String message);
}
