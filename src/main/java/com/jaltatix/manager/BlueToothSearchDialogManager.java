/*
 * Keeps the service's BLE engine in step with the Bluetooth adapter: it starts a scan when the
 * adapter is on and no device is held, and disconnects when the adapter is off. A disconnect
 * schedules the same check 3 s later. The pending runnable is removed first, so several
 * disconnects in a row lead to only one recheck.
 */
package com.jaltatix.manager;

import android.bluetooth.BluetoothAdapter;

import com.jaltatix.MainView;
import com.jaltatix.engine.MyBluetoothBLEManager;
import com.jaltatix.util.Log;

//蓝牙按键搜索：蓝牙打开且没有连接按键时开始搜索，蓝牙关闭时停止，断开后重新搜索
public class BlueToothSearchDialogManager {

    private static final String TAG = BlueToothSearchDialogManager.class.getSimpleName();
    private static final int RESEARCH_DELAY = 3000;
    private MainView mainView;

    public BlueToothSearchDialogManager(MainView mainView) {
        this.mainView = mainView;
    }

    public void onBlueToothStateChange() {
        // Without a service or BLE engine the call does nothing, and this includes a delayed
        // recheck that arrives after the engine is gone.
        if (mainView.getService() == null) {
            return;
        }
        MyBluetoothBLEManager bleManager = mainView.getService().getBluetoothEngine();
        if (bleManager == null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter (null) counts as disabled, so any connection is
        // dropped.
        boolean enabled = adapter != null && adapter.isEnabled();
        Log.i(TAG, "onBlueToothStateChange:" + enabled);
        if (enabled) {
            if (bleManager.getBluetoothDevice() == null) {
                bleManager.startScan();
            }
        } else {
            bleManager.disconnect();
        }
    }

    public void onBluetoothDisConnected() {
        mainView.getHandler().removeCallbacks(researchRunnable);
        mainView.getHandler().postDelayed(researchRunnable, RESEARCH_DELAY);
    }

    private Runnable researchRunnable = new Runnable() {
        @Override
        public void run() {
            onBlueToothStateChange();
        }
    };
}
