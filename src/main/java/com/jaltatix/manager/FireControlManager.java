/*
 * Holds the main view and, when ConstructMainView is called, starts a video recording through its
 * session manager with both flags false.
 */
package com.jaltatix.manager;

import com.jaltatix.MainView;

public class FireControlManager {
    private static final String TAG = FireControlManager.class.getSimpleName();

    private MainView mainView;

    public FireControlManager(MainView mainView) {
        this.mainView = mainView;
    }

    public void ConstructMainView() {
        mainView.getVideoSessionManager().recordVideo(false, false);
    }
}
