/*
 * Keeps one process-wide count of activities that have been started but not yet stopped. The count
 * is fed by the lifecycle callbacks once init has registered the singleton with the application,
 * and isForground reports true while it is above zero. Nothing is counted until init has been
 * called.
 */
package com.jaltatix.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jaltatix.MyApplication;

/**
 * Counts started activities to tell whether the app is in the foreground.
 */
public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static MyActivityLifecycleCallbacks instance;
    /**
     * With two activities started and one of them stopped the count is 1, so the app still counts
     * as in the foreground.
     */
    private int startedCount;

    public static synchronized MyActivityLifecycleCallbacks getInstance() {
        if (instance == null) {
            instance = new MyActivityLifecycleCallbacks();
        }
        return instance;
    }

    public void init(MyApplication application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public boolean isForground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when a stop arrives for an activity whose
        // start was never counted, such as one started before init registered this object.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
