/*
 * Singleton whose one action broadcasts Action_UsbStorageMode with the int extra "enable" set to 1
 * for true and 0 for false. It sends through the PocService given to the first getInstance call,
 * and later arguments are ignored.
 */
package com.jaltatix.manager;

import com.jaltatix.PocService;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

//DSJ-S1：通知工作站服务切换U盘模式（系统属性由DeviceManager设置）
public class DSJS1StationServiceManager {

    private static final String TAG = DSJS1StationServiceManager.class.getSimpleName();
    public static final String Action_UsbStorageMode = "com.jaltatix.dsjs1.usbstorage";
    private static DSJS1StationServiceManager instance;
    private PocService service;

    private DSJS1StationServiceManager(PocService service) {
        this.service = service;
    }

    public static DSJS1StationServiceManager getInstance(PocService service) {
        if (instance == null) {
            instance = new DSJS1StationServiceManager(service);
        }
        return instance;
    }

    public void setUsbStorageMode(boolean flag) {
        Log.i(TAG, "setUsbStorageMode:" + flag);
        AndroidUtil.sendBroadcast(service, Action_UsbStorageMode, "enable", flag ? 1 : 0);
    }
}
