/*
 * Wraps one shared Paho MqttClient, with in-memory persistence, that connects, subscribes and
 * reconnects on background threads, passing events to a single MqttListener. startConnection
 * stores the parameters and calls reconnect. reconnect retries every five seconds until
 * connectAndSubscribe succeeds or disconnectAsync clears autoReconnect, and connectionLost starts
 * the loop again. setListener must be called before connecting or publishing, because the
 * callbacks call listener without a null check. Connect, disconnect and publish synchronise on the
 * instance, so they never run at the same time.
 */
package com.app.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

@SuppressWarnings("deprecation")
public class MqttManager extends MqttClient implements MqttCallback
{

	private MqttListener listener;
	/**
	 * Kept from the last startConnection so that every retry reuses the same topics and options;
	 * reconnect reads it, so startConnection must run first.
	 */
	private ConnectParams connectParams;// 保存一次
	/**
	 * Set true by startConnection and false by disconnectAsync. It is checked only after a failed
	 * attempt, so it stops further retries but not an attempt already under way.
	 */
	private boolean autoReconnect = true;

	private void log(String tip)
	{
		String strlog = "[EXAMPLECO-MQTT]" + tip;
		
	}

	private MqttManager(String serverUri, String clientId,
			MqttClientPersistence persistence) throws MqttException
	{
		super(serverUri, clientId, persistence);
	}

	private static MqttManager instance;

	// 使用单例+Reconnect模式做（无需其他，设置就行）
	public static MqttManager getInstance(String serverUri,
			String clientId) throws MqttException
	{
		// Not synchronised. The arguments are used only when the client is first created, so later
		// calls with another URI or client ID get back the existing client.
		if (instance == null)
		{
			MemoryPersistence dataStore = new MemoryPersistence();// 内存存储
			instance = new MqttManager(serverUri, clientId, dataStore);
		}
		return instance;
	}

	public void reconnect()
	{
		// Each failed attempt sleeps 5000 ms, then starts a new thread through reconnect and ends.
		// reconnect itself always makes one attempt, whatever autoReconnect is.
		new Thread(new Runnable()
		{

			public void run()
			{
				try
				{
					connectAndSubscribe(connectParams.topics,
							connectParams.qos, connectParams.keepAlive,
							connectParams.timeout, connectParams.cleanSession,
							connectParams.maxInflight);
				}
				catch (MqttException e)
				{
					e.printStackTrace();
					log("connectServer>>>失败");
					try
					{
						Thread.sleep(5000);
					}
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}
					if (autoReconnect)
					{
						reconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Only drops the static reference and does not disconnect, so the next getInstance builds a
	 * new client.
	 */
	public static void clearInstance()
	{
		instance = null;
	}

	public void disconnectAsync()
	{
		// Cleared before the disconnect thread starts, so a reconnect loop that fails at the same
		// time stops retrying.
		this.autoReconnect = false;
		new Thread(new Runnable()
		{

			public void run()
			{
				try
				{
					disconnectSync();
				}
				catch (MqttException e)
				{
					e.printStackTrace();
					log("connectServer>>>断开失败");
				}
			}
		}).start();
	}

	public void setListener(MqttListener listener)
	{
		this.listener = listener;
	}

	public void startConnection(ConnectParams connectParams)
	{
		this.connectParams = connectParams;
		this.autoReconnect = true;
		reconnect();
	}

	// 发布消息
	public void publishInBackground(final PublishRequest request)
	{
		new Thread(new Runnable()
		{

			public void run()
			{
				publishMessage(request.topic, request.payload);
			}
		}).start();
	}

	public void publishMessage(final String topicName, final String payload)
	{
		synchronized (this)
		{
			try
			{
				// The 20 ms pause runs while the lock is held, which spaces out back-to-back
				// publishes.
				Thread.sleep(20);
				MqttMessage message = new MqttMessage(payload.getBytes("utf-8"));
				message.setQos(1);
				// Sent with QoS 1 and retained, so the broker keeps the last payload per topic for
				// new subscribers.
				message.setRetained(true);
				// 异步的，线程中执行; the callback goes with the message, so a quick answer is not missed
				this.aClient.publish(topicName, message, null, new IMqttActionListener()
				{

					public void onFailure(IMqttToken asyncToken, Throwable exception)
					{
						// 发布失败
						listener.onPublishFailed(topicName, payload);
					}

					public void onSuccess(IMqttToken asyncToken)
					{
						// 发布成功
						listener.onPublishSucceeded(topicName, payload);
					}
				});
			}
			catch (Exception e)
			{
				// Errors raised before the async publish, such as encoding or client errors, are
				// reported as publish failures too.
				e.printStackTrace();
				listener.onPublishFailed(topicName, payload);
			}
		}
	}

	public void connectAndSubscribe(String[] topics, int[] qos, int keepAlive,
			int timeout, boolean cleanSession, int maxInflight)
			throws MqttException
	{
		synchronized (this)
		{
			// Does nothing when already connected, so competing reconnect threads, run one at a
			// time by the lock, do not connect twice.
			if (this.isConnected() == false)
			{
				MqttConnectOptions opts = new MqttConnectOptions();
				opts.setKeepAliveInterval(keepAlive);
				opts.setConnectionTimeout(timeout);
				opts.setCleanSession(cleanSession);
				opts.setMaxInflight(maxInflight);
				this.connect(opts);
				// The callback is set before subscribe, so messages on the new subscriptions reach
				// messageArrived.
				this.setCallback(this);
				this.subscribe(topics, qos);
				// onConnected fires only after the subscribe succeeds; any exception skips it and
				// goes to reconnect's retry.
				listener.onConnected();
				log("connectServer>>>连接成功");
			}
		}
	}

	public void disconnectSync() throws MqttException
	{
		synchronized (this)
		{
			if (this.isConnected())
			{
				this.disconnect();
				log("connectServer>>>断开成功");
			}
		}
	}

	public void connectionLost(Throwable throwable)
	{
		throwable.printStackTrace();
		log("connectionLost>>>失败");
		// Reconnection starts before the listener hears of the loss.
		reconnect();
		// 连接失败
		listener.onConnectionLost(throwable);
	}

	public void deliveryComplete(IMqttDeliveryToken token)
	{
	}

	/**
	 * Paho's MqttMessage.toString gives the payload bytes as a string.
	 */
	public void messageArrived(String topic, MqttMessage message)
	{
		// 收到消息
		listener.onMessageArrived(topic, message.toString());
	}
}
