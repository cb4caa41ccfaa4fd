/*
 * Lazily created singleton that receives system events through the ZfyAdapter interface and only
 * logs each one. The PocService given to the first getInstance call is kept, and later calls
 * return that same instance whatever argument they pass.
 */
package com.jaltatix.manager;

import com.jaltatix.PocService;
import com.jaltatix.manager.zfyadapter.ZfyActiveSystemEventEnum;
import com.jaltatix.manager.zfyadapter.ZfyAdapter;
import com.jaltatix.util.Log;

//VersionType 362 执法仪适配
public class AiQiYiManager implements ZfyAdapter {

    private static final String TAG = AiQiYiManager.class.getSimpleName();
    private static AiQiYiManager instance;
    private PocService service;

    private AiQiYiManager(PocService service) {
        this.service = service;
    }

    public static AiQiYiManager getInstance(PocService service) {
        if (instance == null) {
            instance = new AiQiYiManager(service);
        }
        return instance;
    }

    @Override
    public void handle(ZfyActiveSystemEventEnum event) {
        Log.i(TAG, "handle:" + event);
    }
}
