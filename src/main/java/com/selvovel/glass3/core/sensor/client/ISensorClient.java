/*
 * Client contract that hands out the sensor ability for a device, beside the release methods
 * inherited from IBaseClient.
 */
package com.selvovel.glass3.core.sensor.client;

import com.selvovel.glass3.library.IBaseClient;
import com.selvovel.glass3.library.IGlassDevice;
import com.selvovel.glxss.common.exception.BaseException;

public interface ISensorClient extends IBaseClient {
    IGlassSensor getGlassSensor(IGlassDevice device) throws BaseException;
}
