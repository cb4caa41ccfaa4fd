package com.jaltatix.manager.mqtt;

import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Subscribes to every topic under com/jaltatix/mqtt/topic/ and only logs what arrives. Its client id
 * differs from ServerMQTT's, so both can be connected to the same broker at once.
 */
public class ClientMQTT {
    private MemoryPersistence memoryPersistence;
    private MqttClient mqttClient;
    private MqttConnectOptions mqttConnectOptions;
    private volatile boolean closed;

    private String host;
    private static final String ClientId = "com.jaltatix.mqtt.client";
    private static final String TAG = ClientMQTT.class.getSimpleName();

    public ClientMQTT(String host) {
        this.host = host;
    }

    /**
     * Only the first call, or the first after a failed connect, creates the client. Other calls
     * neither reconnect nor resubscribe; they only log when already connected.
     */
    public void connect() {
        if (mqttClient == null) {
            memoryPersistence = new MemoryPersistence();
            try {
                mqttClient = new MqttClient(host, ClientId, memoryPersistence);
            } catch (MqttException e) {
                Log.i(TAG, "connect:" + e.getMessage());
            }

            // MqttClient.connect blocks until the broker answers or the 10 s timeout expires, so
            // the connect and subscribe run off the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mqttConnectOptions = new MqttConnectOptions();
                        // A persistent session lets the broker keep the subscription across
                        // reconnects, so connectComplete does not resubscribe.
                        mqttConnectOptions.setCleanSession(false);
                        mqttConnectOptions.setConnectionTimeout(10);
                        mqttConnectOptions.setKeepAliveInterval(20);
                        mqttConnectOptions.setAutomaticReconnect(true);

                        // Set before connect so the callbacks cover the whole session.
                        mqttClient.setCallback(new MqttManagerCallback());

                        Log.i(TAG, "connect:" + host);
                        mqttClient.connect(mqttConnectOptions);

                        Log.i(TAG, "订阅消息");
                        // QoS 2 is exactly once. The # wildcard matches both the location and nfc
                        // topics.
                        int[] Qos = {2};
                        String[] topic = {"com/jaltatix/mqtt/topic/#"};
                        mqttClient.subscribe(topic, Qos);
                        Log.i(TAG, "connect end");
                    } catch (Exception e) {
                        Log.i(TAG, "connect:" + e.getMessage());
                        // Automatic reconnect covers only a connection once made, so a failed first
                        // connect drops the client and the next connect() starts over.
                        if (mqttClient != null && !mqttClient.isConnected()) {
                            mqttClient = null;
                        }
                    }
                }
            }).start();
        } else {
            if (mqttClient.isConnected()) {
                Log.i(TAG, "already connected");
            }
        }
    }

    /**
     * The client is disconnected only when it is connected; it is closed in either case.
     */
    public void close() {
        closed = true;
        if (memoryPersistence != null) {
            try {
                memoryPersistence.close();
            } catch (MqttPersistenceException e) {
                Log.i(TAG, "close：" + e.getMessage());
            }
        }

        if (mqttClient != null) {
            if (mqttClient.isConnected()) {
                try {
                    mqttClient.disconnect();
                    mqttClient.close();
                } catch (MqttException e) {
                    Log.i(TAG, "close：" + e.getMessage());
                }
            } else {
                Log.i(TAG, "close:mqttClient is not connect");
                try {
                    mqttClient.close();
                } catch (MqttException e) {
                    Log.i(TAG, "close：" + e.getMessage());
                }
            }
        }
    }

    class MqttManagerCallback implements MqttCallback, MqttCallbackExtended {

        @Override
        public void connectionLost(Throwable cause) {
            Log.i(TAG, "connectionLost：连接断开，可以做重连:" + cause.getMessage());

            // Polls every 5 s and holds this callback thread until connected or closed. Automatic
            // reconnect also runs, so the state is checked again before calling reconnect.
            while (!closed && !mqttClient.isConnected()) {
                CommonUtil.sleep(5000);
                try {
                    Log.i(TAG, "reconnect");
                    if (!mqttClient.isConnected()) {
                        mqttClient.reconnect();
                    }
                } catch (MqttException e) {
                    Log.i(TAG, "reconnect:" + e.getMessage());
                }
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            Log.i(TAG, "messageArrived" + "：收到消息");
            Log.i(TAG, "messageArrived" + "：消息主题 : " + topic);
            Log.i(TAG, "messageArrived" + "：消息Qos : " + message.getQos());
            // The payload is decoded with the platform default charset.
            Log.i(TAG, "messageArrived" + "：消息内容 : " + new String(message.getPayload()));
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            Log.i(TAG, "deliveryComplete" + "：发送状态：" + token.isComplete());
        }

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            Log.i(TAG, "连接完成");
        }
    }
}
