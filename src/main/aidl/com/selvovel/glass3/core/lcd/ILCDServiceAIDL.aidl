package com.selvovel.glass3.core.lcd;

import com.selvovel.glass3.core.lcd.ICaptureScreenCallbackAIDL;

interface ILCDServiceAIDL {
    int open(in UsbDevice device);
    void releaseAll();
    void release(int serviceId);
    int setLuminance(int serviceId, int luminance);
    int setSwitch(int serviceId, boolean on);
    int setBackLightAuto(int serviceId, boolean auto);
    int getCurrentDisplayMode(int serviceId);
    LCDInfo getLCDInfo(int serviceId);
    void startCaptureScreen(int serviceId, int mode, ICaptureScreenCallbackAIDL callback);
    void stopCaptureScreen(int serviceId);
    int setOledCalibration(int serviceId, int a, int b, int c, int d);
    int setDeviceParaOledCalibration(int serviceId, int a, int b, int c, int d);
    OledInfo getDeviceParaOledCalibration(int serviceId);
    int setDisplayPortNumber(int serviceId, int a, int b);
    void registerDisplayFrameCallback(int serviceId, IDisplayFrameAvailable callback);
}
