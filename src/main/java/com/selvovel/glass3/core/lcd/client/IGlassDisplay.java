/*
 * Contract for controlling one glasses display. It covers brightness, power, backlight, panel info
 * and OLED calibration, mirroring UI onto the display, and receiving captured frames. GlassDisplay
 * implements it over a remote service.
 */
package com.selvovel.glass3.core.lcd.client;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.selvovel.glass3.library.IDeviceAbility;
import com.selvovel.glass3.library.lcd.LCDInfo;
import com.selvovel.glass3.library.lcd.OledInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IGlassDisplay extends IDeviceAbility {

    /**
     * Source-retention IntDef: lint flags other literals at call sites, but nothing checks the
     * values at runtime.
     */
    @IntDef({LUM_LEVEL_0, LUM_LEVEL_1, LUM_LEVEL_2, LUM_LEVEL_3, LUM_LEVEL_MAX})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LumValueDef {
    }

    public static final int LUM_LEVEL_0 = 0;
    public static final int LUM_LEVEL_1 = 1;
    public static final int LUM_LEVEL_2 = 2;
    public static final int LUM_LEVEL_MAX = 4;
    /**
     * Equals 3, the step just below MAX, so the levels run 0, 1, 2, 3, 4.
     */
    public static final int LUM_LEVEL_3 = LUM_LEVEL_MAX - 1;

    /**
     * Eye selectors for the eyePort argument of setDisplayPortNumber.
     */
    int RIGHT_EYE_PORT = 0;
    int LEFT_EYE_PORT = 1;
    int DOUBLE_EYE_PORT = 2;

    /**
     * GlassDisplay returns true only when the service reports 0.
     */
    public boolean setLuminance(@LumValueDef int luminance);

    public boolean setSwitch(boolean on);

    public boolean setBackLightAuto(boolean auto);

    public LCDInfo getLCDInfo();

    int setOledCalibration(int left_horzinal, int left_vertical, int right_horzinal, int right_vertical);

    int setDeviceParaOledCalibration(int leftHorzinal, int leftVertical, int rightHorzinal, int rightVertical);

    OledInfo getDeviceParaOledCalibration();

    int setDisplayPortNumber(int eyePort, int displayPortNumber);

    /**
     * Capture the UI and display it to LCD.
     */
    public void createCaptureScreen(Context context, View manualView);

    /**
     * The fragment is shown on the glasses display once the service reports its virtual display.
     */
    public void createCaptureScreen(Context context, Fragment fragment, FragmentManager fragmentManager);

    /**
     * Capture the screen and display it to LCD.
     */
    public void createCaptureScreen(Context context);

    public void stopCaptureScreen();

    int getCurrentDisplayMode();

    /**
     * Passing null unregisters, the same as unRegisterCaptureDisplayFrameCallback.
     */
    public void registerCaptureDisplayFrameCallback(ICaptureDisplayFrameCallback captureFrameCallback);

    public void unRegisterCaptureDisplayFrameCallback();
}
