/*
 * Callback reporting a head gesture as an int code when it changes.
 */
package com.selvovel.glass3.library.sensor;

public interface ISyncHeadGestureListener {
    void onHeadGestureChanged(int gesture);
}
