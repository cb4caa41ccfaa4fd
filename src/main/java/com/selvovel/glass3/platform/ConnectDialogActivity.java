/*
 * Shows one SDK dialog chosen by an int extra and finishes when that dialog goes away; an unknown
 * or missing type finishes at once. The upgrade prompt is the only path that keeps the activity
 * alive after its dialog closes. Confirming it finds the glasses by product id, binds the platform
 * service, asks the service to update the firmware and then finishes; onDestroy unbinds. The
 * connection field links these steps and tells the dismiss listener whether a binding is under
 * way.
 */
package com.selvovel.glass3.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.selvovel.glass3.library.usb.USBMonitor;
import com.selvovel.glass3.platform.utils.Constacts;
import com.selvovel.glxss.common.utils.LogUtil;

/**
 * SDK dialogs: firmware upgrade prompt (102) and result (101), glasses occupied by another app
 * (103), forced download (104). Without an extra it only brings the app forward on a USB connect.
 */
public class ConnectDialogActivity extends Activity {
    private static final String TAG = "ConnectDialogActivity";
    private ServiceConnection connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives 0, which falls to the default branch and finishes.
        int type = intent.getIntExtra(Constacts.UPDATE_FRIMEWARE_INTENT, 0);
        switch (type) {
            case 101: {
                int errorCode = intent.getIntExtra(Constacts.UPDATE_INTENT_ERROR_CODE, -1);
                // The error code is read with a default of -1, but hasExtra decides between
                // progress and result, so a code of -1 that was actually sent is shown as a
                // failure.
                if (!intent.hasExtra(Constacts.UPDATE_INTENT_ERROR_CODE)) {
                    // The progress dialog is not dismissable, so it has no button and ignores
                    // back.
                    showMessage("Upgrading glasses firmware, keep the glasses connected", false);
                } else if (errorCode == 0) {
                    showMessage("Firmware upgrade succeeded", true);
                } else {
                    showMessage("Firmware upgrade failed: " + ErrorCode.getFirmwareErrorMessage(this, errorCode), true);
                }
                break;
            }
            case 102:
                showUpgradePrompt(intent.getIntExtra(Constacts.PLATFORMSERVICE_PRODUCTID, 0));
                break;
            case 103:
                showMessage(ErrorCode.getErrorMessage(this, ErrorCode.SERVICE_OCCUPIED) + " "
                        + intent.getStringExtra(Constacts.APP_NAME), true);
                break;
            case 104:
                showMessage("Downloading firmware to the glasses, keep the glasses connected", true);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Every dialog shown here finishes the activity on dismiss; non-dismissable ones get no OK
     * button and cannot be cancelled.
     */
    private void showMessage(String message, boolean dismissable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(dismissable)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
        if (dismissable) {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        builder.show();
    }

    private void showUpgradePrompt(final int productId) {
        new AlertDialog.Builder(this)
                .setMessage("A new glasses firmware is available. Upgrade now?")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpgrade(productId);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The button click is handled before the dismiss, so after OK has started
                        // a binding, connection is set and the activity waits for the service;
                        // cancel or back finishes it.
                        if (connection == null) {
                            finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Asks the platform service to upgrade the connected glasses with this product id; progress
     * and result come back as 101 dialogs.
     */
    private void startUpgrade(int productId) {
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        UsbDevice target = null;
        // There is no break, so with several devices of this product id the last one in iteration
        // order is used.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getProductId() == productId) {
                target = device;
            }
        }
        // No matching device means there is nothing to upgrade.
        if (target == null) {
            finish();
            return;
        }
        // The key is built the same way USBMonitor keys its devices, so the service can identify
        // the device.
        final int deviceKey = USBMonitor.getDeviceKey(target);
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    // updateFirmWare gets null as its second argument, and a RemoteException is
                    // only logged.
                    IPlatformServiceAIDL.Stub.asInterface(binder).updateFirmWare(deviceKey, null);
                } catch (RemoteException e) {
                    LogUtil.e(TAG, e);
                }
                // The activity finishes right after the request is made; the binding is released
                // in onDestroy.
                finish();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(IPlatformServiceAIDL.class.getName()).setPackage(getPackageName());
        // If binding fails, connection is cleared so that onDestroy does not unbind a connection
        // that was never bound.
        if (!bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds only when a binding was started, and clears the field afterwards.
        if (connection != null) {
            unbindService(connection);
            connection = null;
        }
        super.onDestroy();
    }
}
