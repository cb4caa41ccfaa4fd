/*
 * Lazily created singleton that implements ZfyAdapter and only logs every event it is handed. The
 * PocService from the first getInstance call is kept, and later calls return that instance
 * unchanged.
 */
package com.jaltatix.manager;

import com.jaltatix.PocService;
import com.jaltatix.manager.zfyadapter.ZfyActiveSystemEventEnum;
import com.jaltatix.manager.zfyadapter.ZfyAdapter;
import com.jaltatix.util.Log;

//P5C 执法仪适配
public class BADZfyManager implements ZfyAdapter {

    private static final String TAG = BADZfyManager.class.getSimpleName();
    private static BADZfyManager instance;
    private PocService service;

    private BADZfyManager(PocService service) {
        this.service = service;
    }

    public static BADZfyManager getInstance(PocService service) {
        if (instance == null) {
            instance = new BADZfyManager(service);
        }
        return instance;
    }

    @Override
    public void handle(ZfyActiveSystemEventEnum event) {
        Log.i(TAG, "handle:" + event);
    }
}
