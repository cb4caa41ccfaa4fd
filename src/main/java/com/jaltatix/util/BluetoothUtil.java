/*
 * Reports Bluetooth headset connection state and switches the SCO audio link on and off through
 * AudioManager. The connection checks return null or false early when there is no adapter or it is
 * off, and they catch permission errors instead of throwing. startBluetoothSco and
 * stopBluetoothSco test isBluetoothScoOn first, so a repeated call does nothing. needKeepSco tells
 * callers whether a recording or a phone call still depends on SCO before they stop it.
 */
package com.jaltatix.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.jaltatix.manager.AudioRecordManager;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * Bluetooth headset state and SCO routing.
 */
public class BluetoothUtil {
    private static final String TAG = "BluetoothUtil";

    /**
     * The first bonded device that is currently connected, or null.
     */
    public static BluetoothDevice getConnecteDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        try {
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            // isConnected is not part of the public SDK, so it is found by reflection; if lookup
            // or invocation fails, the catch below ends in null.
            Method isConnected = BluetoothDevice.class.getMethod("isConnected");
            // The first connected device in the set's iteration order wins, so with several
            // connected devices the choice is not fixed here.
            for (BluetoothDevice device : devices) {
                if ((Boolean) isConnected.invoke(device)) {
                    return device;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getConnecteDevice:" + e.getMessage());
        }
        return null;
    }

    public static String getConnecteDeviceName() {
        BluetoothDevice device = getConnecteDevice();
        if (device == null) {
            return null;
        }
        try {
            // getName can throw SecurityException when the Bluetooth connect permission is
            // missing; that case also yields null, like having no device.
            return device.getName();
        } catch (SecurityException e) {
            Log.e(TAG, "getConnecteDeviceName:" + e.getMessage());
            return null;
        }
    }

    /**
     * True when a headset or A2DP device is connected.
     */
    public static boolean isBluetoothConnected(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        try {
            // Either the headset profile or A2DP counts as connected; both queries can throw
            // SecurityException, which is caught below and read as false.
            return adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                    || adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            Log.e(TAG, "isBluetoothConnected:" + e.getMessage());
            return false;
        }
    }

    public static boolean isBluetoothA2dpOn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isBluetoothA2dpOn();
    }

    /**
     * SCO stays on while recording continues or a phone call uses it.
     */
    public static boolean needKeepSco(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as not in a call; ringing and off-hook both count as
        // in a call, since only IDLE is excluded.
        boolean inCall = telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        return AudioRecordManager.IsRecording || inCall;
    }

    public static void startBluetoothSco(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Log.i(TAG, "startBluetoothSco:isBluetoothScoOn:" + audioManager.isBluetoothScoOn());
        if (!audioManager.isBluetoothScoOn()) {
            // startBluetoothSco opens the SCO link, and setBluetoothScoOn then routes audio over
            // it.
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
    }

    public static void stopBluetoothSco(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Log.i(TAG, "stopBluetoothSco:isBluetoothScoOn:" + audioManager.isBluetoothScoOn());
        if (audioManager.isBluetoothScoOn()) {
            // This is the reverse of startBluetoothSco: routing is switched off before the link is
            // closed.
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }
}
