/*
 * Callback receiving a head gesture code each time the detected gesture changes.
 */
package com.selvovel.glass3.core.sensor.client;

public interface HeadGestureListener {
    void onHeadGestureChanged(int gesture);
}
