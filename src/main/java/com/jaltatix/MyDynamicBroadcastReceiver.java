/*
 * Turns hardware-key, app and connectivity broadcasts into calls on PocService. register builds
 * one IntentFilter from the ACTIONS table and registers a single static instance. unregister drops
 * that instance, so a later register builds a fresh one. Every broadcast first updates the static
 * long-press flag from its action's suffix. It is then routed to the service, to MainView for
 * connectivity, or to the DeviceHandler that MainView exposes. A receiver registered without a
 * Handler runs onReceive on the main thread, so the flag and the service calls are not touched
 * concurrently from here.
 */
package com.jaltatix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.jaltatix.device.handler.DeviceHandler;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

/**
 * Receives the devices' key broadcasts, the app's own PTT, group and SOS broadcasts and Android's
 * connectivity changes. The app's own actions go to the service, connectivity to MainView, every
 * other action to the current DeviceHandler.
 * Registered on the service with register(PocService).
 */
public class MyDynamicBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = MyDynamicBroadcastReceiver.class.getSimpleName();

    // set when a long-press broadcast came after the last key down; MainView then swallows the key
    public static boolean handleLongPress;

    /**
     * The registered instance. It is non-null from register until unregister, which is what turns
     * a second register call into a no-op.
     */
    private static MyDynamicBroadcastReceiver receiver;
    /**
     * The service that registered this instance. Every action that is not device-specific is
     * forwarded to it.
     */
    private PocService service;

    /**
     * Only actions listed here reach onReceive, because they all go into one filter.
     * Device-specific entries are not interpreted in this class: they pass unchanged to the
     * current DeviceHandler, which decides which ones it knows.
     */
    private static final String[] ACTIONS = {
            "com.jaltatix.ptt.down", "com.jaltatix.ptt.up",
            "com.jaltatix.group.previous", "com.jaltatix.group.next",
            "com.android.intent.sos.down", ConnectivityManager.CONNECTIVITY_ACTION,
            // AoYouM5
            "com.aoro.poc.key.down", "com.aoro.poc.key.up", "com.aoro.sos.key.down", "com.aoro.sos.key.up",
            "android.intent.action.camera.down", "android.intent.action.camera.up",
            // FireControl, AoYouM5
            "android.intent.action.PTT.down", "android.intent.action.PTT.up",
            "android.intent.action.F1.down", "android.intent.action.F1.up",
            "android.intent.action.F2.down", "android.intent.action.F2.up",
            "com.infiRay.Xtherm",
            // B5, DJ083, G715, G720A
            "unipro.hotkey.ptt.down", "unipro.hotkey.ptt.long", "unipro.hotkey.ptt.up",
            "unipro.hotkey.headset.ptt.down", "unipro.hotkey.headset.ptt.up",
            "unipro.hotkey.vb.down", "unipro.hotkey.vb.long", "unipro.hotkey.vb.up",
            "unipro.hotkey.sos.down", "unipro.hotkey.sos.long", "unipro.hotkey.sos.up",
            "unipro.hotkey.menu.down", "unipro.hotkey.menu.long", "unipro.hotkey.menu.up",
            "unipro.hotkey.p1.down", "unipro.hotkey.p1.long", "unipro.hotkey.p1.up",
            "unipro.hotkey.p2.down", "unipro.hotkey.p2.long", "unipro.hotkey.p2.up",
            "unipro.hotkey.p3.down", "unipro.hotkey.p3.long", "unipro.hotkey.p3.up",
            "unipro.hotkey.help.down", "unipro.hotkey.help.long",
            "android.ptt.online", "android.ptt.offline", "android.ptt.send.start", "android.ptt.recv.start",
            // E690
            "alk.hotkey.ptt.down", "alk.hotkey.ptt.up", "alk.hotkey.headset.ptt.down", "alk.hotkey.headset.ptt.up",
            "alk.hotkey.sos.long", "alk.hotkey.group.down.left", "alk.hotkey.group.down.right", "com.gps.set",
            // Freeme3288T
            "android.intent.action.ptt.down", "android.intent.action.ptt.up",
            "android.intent.action.p1.down", "android.intent.action.p1.up",
            "android.intent.action.p2.down", "android.intent.action.p2.up",
            // T3801
            "android.intent.action.PTT_BUTTON_DOWN", "android.intent.action.PTT_BUTTON_UP",
            "android.intent.action.EMERGENCY_BUTTON_DOWN", "android.intent.action.EMERGENCY_BUTTON_UP",
            "android.intent.action.UP_BUTTON_DOWN", "android.intent.action.UP_BUTTON_UP",
            "android.intent.action.DOWN_BUTTON_DOWN", "android.intent.action.DOWN_BUTTON_UP",
            "android.intent.action.MENU_BUTTON_DOWN", "android.intent.action.MENU_BUTTON_UP",
            // ZfyDsjP2
            "android.intent.action.DOWN_PTT_KEY", "android.intent.action.UP_PTT_KEY",
            "android.intent.action.PRESS_TUCHUAN_KEY", "android.intent.action.LONG_PRESS_TUCHUAN_KEY",
            "android.intent.action.PRESS_VIDEO_KEY", "android.intent.action.LONG_PRESS_VIDEO_KEY",
            "android.intent.action.PRESS_PIC_KEY", "android.intent.action.LONG_PRESS_PIC_KEY",
            "android.intent.action.PRESS_RECORD_KEY", "android.intent.action.LONG_PRESS_RECORD_KEY",
            "android.intent.action.PRESS_MARK_KEY", "android.intent.action.LONG_PRESS_MARK_KEY",
            "android.intent.action.PRESS_SOS_KEY", "android.intent.action.LONG_PRESS_SOS_KEY",
            "android.intent.action.INFRARED_CHANGE",
            // ZfyHIKN1A1
            "com.hikvision.keyevent.PPTConn", "com.hikvision.keyevent.PPTDisConn", "com.hikvision.keyevent.ALARM",
            "com.hikvision.keyevent.RECORD", "com.hikvision.keyevent.CAPTURE", "com.hikvision.keyevent.AUDIO",
            "com.hikvision.keyevent.RECORD_LONG", "com.hikvision.keyevent.AUDIO_LONG",
            // ZfyVT980
            "android.intent.action.PTT_DOWN", "android.intent.action.PTT_UP",
            "android.intent.poc.action.camera.snapshot", "android.intent.poc.action.sos",
            "android.intent.poc.action.videorecord.start", "android.intent.poc.action.videorecord.stop",
            "android.intent.action.OPEN_IR_LED", "android.intent.action.voice.record",
            "android.intent.action.IMPORTANT_VIDEO_MARK"
    };

    private MyDynamicBroadcastReceiver(PocService service) {
        this.service = service;
    }

    /**
     * Returns at once while an instance is registered, so repeated calls from the service never
     * register the receiver twice.
     */
    public static void register(PocService service) {
        if (receiver != null) {
            return;
        }
        receiver = new MyDynamicBroadcastReceiver(service);
        IntentFilter intentFilter = new IntentFilter();
        for (String action : ACTIONS) {
            intentFilter.addAction(action);
        }
        // The key broadcasts come from the firmware and other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            service.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            // Below Android 13 the two-argument form is used, since the export flag only exists
            // from API level 33.
            service.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Does nothing when no instance is registered. Clearing the field lets the next register
     * create and register a new receiver.
     */
    public static void unregister(PocService service) {
        if (receiver != null) {
            service.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Returns true unless a long-press action came after the last down action. Before any key
     * action has arrived it returns true, because the flag starts as false.
     */
    public static boolean isShortPress() {
        return !handleLongPress;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without an action is dropped before it can touch the press state or any
        // dispatch.
        if (action == null) {
            return;
        }
        Log.i(TAG, "onReceive:" + action);
        // Runs for every action, including the app's own and connectivity, and runs before
        // dispatch. A handler that reads isShortPress therefore already sees the effect of this
        // action.
        updatePressState(action);
        if ("com.jaltatix.ptt.down".equals(action)) {
            service.OnStartPtt();
        } else if ("com.jaltatix.ptt.up".equals(action)) {
            service.OnEndPtt();
        } else if ("com.jaltatix.group.previous".equals(action)) {
            service.enterPreviousGroup();
        } else if ("com.jaltatix.group.next".equals(action)) {
            service.enterNextGroup();
        } else if ("com.android.intent.sos.down".equals(action)) {
            service.sendSOSData();
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (service.getMainView() != null) {
                service.getMainView().onNetworkConnectedChanged(AndroidUtil.isNetWorkConnected(context));
            }
        } else {
            // Every other action counts as device-specific. Without a MainView or its
            // DeviceHandler the action is ignored, and the handler's handled result is only
            // logged.
            DeviceHandler deviceHandler = service.getMainView() == null ? null : service.getMainView().GetDeviceHandler();
            if (deviceHandler != null) {
                boolean handled = deviceHandler.onReceive(action, context, intent);
                Log.i(TAG, "DeviceHandler handled:" + handled);
            }
        }
    }

    private void updatePressState(String action) {
        // The long checks run before the down checks. "unipro.hotkey.ptt.long" (".long"),
        // "…RECORD_LONG" ("_long") and "…LONG_PRESS_SOS_KEY" (contains "long_press") set the flag.
        // "…DOWN_PTT_KEY" and "….down" clear it. ".up" actions and "alk.hotkey.group.down.left"
        // match neither test and leave the flag unchanged.
        String lower = action.toLowerCase();
        if (lower.endsWith(".long") || lower.endsWith("_long") || lower.contains("long_press")) {
            handleLongPress = true;
        } else if (lower.endsWith(".down") || lower.endsWith("_down") || lower.endsWith("down_ptt_key")) {
            handleLongPress = false;
        }
    }
}
