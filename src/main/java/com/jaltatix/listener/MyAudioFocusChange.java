package com.jaltatix.listener;

import android.media.AudioManager;

import com.jaltatix.util.Log;

/**
 * The one focus listener used to request and abandon audio focus; it only logs changes.
 */
public class MyAudioFocusChange implements AudioManager.OnAudioFocusChangeListener {
    private static MyAudioFocusChange instance;

    public static synchronized MyAudioFocusChange getInstance() {
        if (instance == null) {
            instance = new MyAudioFocusChange();
        }
        return instance;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.i("MyAudioFocusChange", "onAudioFocusChange:" + focusChange);
    }
}
