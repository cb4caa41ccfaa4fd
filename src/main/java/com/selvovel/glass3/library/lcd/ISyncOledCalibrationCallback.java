/*
 * Callback receiving horizontal and vertical OLED calibration values for the left and right
 * displays.
 */
package com.selvovel.glass3.library.lcd;

public interface ISyncOledCalibrationCallback {
    void onOledCalibrationCallback(int leftHorzinal, int leftVertical, int rightHorzinal, int rightVertical);
}
