package com.jaltatix.manager.mqtt;

import android.content.Context;

import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

public class MqttManager {
    private static final String TAG = MqttManager.class.getSimpleName();
    public static final String LocationTopic = "com/jaltatix/mqtt/topic/location";
    public static final String NfcTopic = "com/jaltatix/mqtt/topic/nfc";

    private static MqttManager instance;
    private Context context;

    private ServerMQTT serverMQTT;
    private ClientMQTT clientMQTT;

    public MqttManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps the first context passed; later calls return the same manager and ignore their
     * argument.
     */
    public static MqttManager getInstance(Context context) {
        if (instance == null) {
            instance = new MqttManager(context);
        }
        return instance;
    }

    public void publish(String topic, String msg) {
        String url = AndroidUtil.loadSharedPreferences(context, Constant.MqttUrl,
                Constant.getDefaultMqttUrl());
        if (!url.matches("[a-zA-z]+://[^\\s]*")) {
            return;
        }

        if (serverMQTT == null) {
            Log.i(TAG, "publish:new ServerMQTT");
            // An existing instance keeps the URL it was built with, even after the preference
            // changes.
            serverMQTT = new ServerMQTT(url);
        }
        // Creating a ServerMQTT already starts a connect, so this call then only logs, unless that
        // connect failed.
        serverMQTT.connect();

        Log.i(TAG, "publish:" + msg);
        serverMQTT.publish(topic, msg);
    }

    public void startMqttClient() {
        String url = AndroidUtil.loadSharedPreferences(context, Constant.MqttUrl,
                Constant.getDefaultMqttUrl());
        if (!url.matches("[a-zA-z]+://[^\\s]*")) {
            return;
        }

        if (clientMQTT == null) {
            Log.i(TAG, "publish:new ClientMQTT");
            clientMQTT = new ClientMQTT(url);
        }
        clientMQTT.connect();
    }

    public void startMqttServer() {
        String url = AndroidUtil.loadSharedPreferences(context, Constant.MqttUrl,
                Constant.getDefaultMqttUrl());
        if (!url.matches("[a-zA-z]+://[^\\s]*")) {
            return;
        }

        if (serverMQTT == null) {
            Log.i(TAG, "publish:new ServerMQTT");
            serverMQTT = new ServerMQTT(url);
        }
        serverMQTT.connect();
    }

    public void closeMqttServer() {
        if (serverMQTT != null) {
            serverMQTT.close();
            // A closed instance stays closed, so the reference is cleared for the next start to
            // build a new one.
            serverMQTT = null;
        }
    }

    public void closeMqttClient() {
        if (clientMQTT != null) {
            clientMQTT.close();
            clientMQTT = null;
        }
    }

    public void reConnectMqtt() {
        // Closing first leaves serverMQTT null, so startMqttServer builds a new publisher with the
        // current URL.
        closeMqttServer();
        startMqttServer();
    }
}
