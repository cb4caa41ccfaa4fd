package com.selvovel.glass3.core.sensor;

interface IHeadGestureListener {
    void onHeadGesture(int gesture);
}
