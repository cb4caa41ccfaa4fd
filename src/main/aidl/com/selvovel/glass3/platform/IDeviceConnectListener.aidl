package com.selvovel.glass3.platform;

interface IDeviceConnectListener {
    void onDeviceConnected(long ID);
    void onDeviceConnectedEorr(int code);
}
