/*
 * Changes Unipro system settings by sending broadcasts from the service; setUniproLanguage sends
 * the language code in an unipro.language.set intent.
 */
package com.jaltatix.manager;

import android.content.Intent;

import com.jaltatix.PocService;
import com.jaltatix.util.Log;

//Unipro机器的系统设置（通过unipro.*.set广播）
public class UniproDeviceManager {

    private static final String TAG = UniproDeviceManager.class.getSimpleName();
    private static UniproDeviceManager instance;
    private PocService service;

    private UniproDeviceManager(PocService service) {
        this.service = service;
    }

    public static UniproDeviceManager getInstance(PocService service) {
        if (instance == null) {
            instance = new UniproDeviceManager(service);
        }
        return instance;
    }

    //设置系统语言，例如"zh"、"en"；null不处理
    public void setUniproLanguage(String language) {
        Log.i(TAG, "setUniproLanguage:" + language);
        if (language == null) {
            return;
        }
        // Any non-null string is sent unchanged, with no check that it is a known code.
        Intent intent = new Intent("unipro.language.set");
        intent.putExtra("language", language);
        service.sendBroadcast(intent);
    }
}
