/*
 * Holds the topic and payload pair that MqttManager.publishInBackground hands to publishMessage.
 */
package com.app.mqtt;

public class PublishRequest {

	public String topic;
	public String payload;

	public PublishRequest(String topic, String payload) {
		this.topic = topic;
		this.payload = payload;
	}
}
