package com.jaltatix.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.jaltatix.MainView;
import com.jaltatix.util.Log;

/**
 * Receives key events from the firmware's "gotakeymonitor" service on the main thread and hands
 * them to MainView as ordinary key events. A message carries either a KeyEvent in obj, or the
 * action in what and the key code in arg1.
 */
public class GotaKeyListener extends Handler {
    private static final String TAG = "GotaKeyListener";
    private MainView mainView;

    public GotaKeyListener(MainView mainView) {
        super(Looper.getMainLooper());
        this.mainView = mainView;
    }

    @Override
    public void handleMessage(Message msg) {
        KeyEvent event;
        if (msg.obj instanceof KeyEvent) {
            event = (KeyEvent) msg.obj;
        } else {
            event = new KeyEvent(msg.what, msg.arg1);
        }
        Log.i(TAG, "handleMessage:" + event);
        mainView.dispatchKeyEvent(event);
    }
}
