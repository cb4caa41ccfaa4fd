/*
 * Callbacks for the service connection, with its device list, and for each glasses device
 * connecting, disconnecting or reporting an error code.
 */
package com.selvovel.glass3.platform;

import java.util.List;

public interface ConnectionStatusListener {
    void onServiceConnected(List<IGlass3Device> devices);

    void onServiceDisconnected();

    void onDeviceConnect(IGlass3Device device);

    void onDeviceDisconnect(IGlass3Device device);

    void onError(int code, String msg);
}
