/*
 * Publishes string messages to an MQTT broker under a fixed client id and starts connecting as
 * soon as it is constructed. connect() builds one MqttClient with in-memory persistence and
 * connects it on a background thread; a failed connect clears the client so a later connect()
 * tries again. publish sends at QoS 1, not retained, and blocks until delivery completes. The
 * callback logs events and, when the connection is lost, starts a thread that tries to reconnect
 * every 5 s until connected or until close() sets the closed flag.
 */
package com.jaltatix.manager.mqtt;

import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class ServerMQTT {
    private MemoryPersistence memoryPersistence;
    private MqttClient mqttClient;
    /**
     * Volatile because close() writes it on the caller's thread while the reconnect thread reads
     * it; it is never reset, so a closed instance never reconnects.
     */
    private volatile boolean closed;

    private String host;
    /**
     * Distinct from ClientMQTT's id; an MQTT broker drops an existing connection when another
     * connects with the same id, so two ServerMQTT instances connected at once would displace each
     * other.
     */
    private static final String ClientId = "com.jaltatix.mqtt.server";
    private static final String TAG = ServerMQTT.class.getSimpleName();

    /**
     * Connecting starts here, so a later connect() call on this instance only logs, unless this
     * connect failed.
     */
    public ServerMQTT(String host) {
        this.host = host;
        connect();
    }

    /**
     * Only the first call, or the first after a failed connect, creates the client. The connect
     * runs on a new thread because MqttClient.connect blocks up to the 10 s timeout, so this
     * returns before the connection is up.
     */
    public void connect() {
        if (mqttClient == null) {
            memoryPersistence = new MemoryPersistence();
            try {
                // If this throws, mqttClient stays null; the thread below then throws on
                // setCallback, its catch leaves the client null, and the next connect() starts
                // over.
                mqttClient = new MqttClient(host, ClientId, memoryPersistence);
            } catch (MqttException e) {
                Log.i(TAG, "connect:" + e.getMessage());
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "connect:mqttClient:" + mqttClient);
                    try {
                        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
                        // With clean session off, the broker keeps this client id's session state
                        // across disconnects instead of discarding it.
                        mqttConnectOptions.setCleanSession(false);
                        mqttConnectOptions.setConnectionTimeout(10);
                        mqttConnectOptions.setKeepAliveInterval(20);
                        mqttConnectOptions.setAutomaticReconnect(true);

                        // Set before connect so connectComplete and connectionLost are delivered
                        // from the first connection on.
                        mqttClient.setCallback(new MqttManagerCallback());

                        Log.i(TAG, "connect:" + host);
                        mqttClient.connect(mqttConnectOptions);
                    } catch (Exception e) {
                        Log.i(TAG, "connect:" + e.getMessage());
                        // Automatic reconnect covers only a connection once made, so a failed first
                        // connect drops the client and the next connect() starts over.
                        mqttClient = null;
                    }
                }
            }).start();
        } else {
            // A client that exists but is still connecting or reconnecting gets no action here.
            if (mqttClient.isConnected()) {
                Log.i(TAG, "already connected");
            }
        }
    }

    public void publish(String topic, String msg) {
        try {
            MqttMessage mqttMessage = new MqttMessage();
            //设置消息Qos
            mqttMessage.setQos(1);
            //消息是否具有保留性质
            mqttMessage.setRetained(true);
            //消息正文
            mqttMessage.setPayload(msg.getBytes());
            // The last setRetained call wins, so the message goes out not retained.
            mqttMessage.setRetained(false);

            Log.i(TAG, "publish:" + msg);
            // Throws when the client is not connected, or when mqttClient is null after a failed
            // connect; the catch below only logs, so the message is dropped and the caller never
            // sees an error.
            MqttDeliveryToken token = mqttClient.getTopic(topic).publish(mqttMessage);

            Log.i(TAG, "waitForCompletion");
            // Blocks the calling thread until the broker acknowledges the QoS 1 message, with no
            // timeout.
            token.waitForCompletion();
            Log.i(TAG, "message is published completely");

        } catch (Exception e) {
            Log.i(TAG, "publish:" + e.getMessage());
        }
    }

    /**
     * Persistence is closed first; the client is disconnected when connected, then closed.
     */
    public void close() {
        // Set first so a running reconnect loop stops at its next check.
        closed = true;
        if (memoryPersistence != null) {
            try {
                memoryPersistence.close();
            } catch (MqttPersistenceException e) {
                Log.i(TAG, "close：" + e.getMessage());
            }
        }

        if (mqttClient != null) {
            try {
                if (mqttClient.isConnected()) {
                    mqttClient.disconnect();
                } else {
                    Log.i(TAG, "close:mqttClient is not connect");
                }
                // Runs after a successful disconnect or when not connected; if disconnect throws,
                // the catch skips it.
                mqttClient.close();
            } catch (MqttException e) {
                Log.i(TAG, "close：" + e.getMessage());
            }
        }
    }

    class MqttManagerCallback implements MqttCallback, MqttCallbackExtended {

        @Override
        public void connectionLost(Throwable cause) {
            Log.i(TAG, "connectionLost：连接断开，可以做重连:" + cause.getMessage());

            // Polls every 5 s on its own thread until connected or closed. Automatic reconnect
            // also runs, hence the second check before reconnect.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!closed && !mqttClient.isConnected()) {
                        CommonUtil.sleep(5000);
                        try {
                            Log.i(TAG, "reconnect");
                            // closed is checked again after the sleep, so close() during the 5 s
                            // wait prevents one more reconnect.
                            if (!closed && !mqttClient.isConnected()) {
                                mqttClient.reconnect();
                            }
                        } catch (MqttException e) {
                            Log.i(TAG, "reconnect:" + e.getMessage());
                        }
                    }
                }
            }).start();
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
            // Also fires after each automatic or manual reconnect; the reconnect flag that tells
            // these apart is not used.
            Log.i(TAG, "连接完成");
        }
    }
}
