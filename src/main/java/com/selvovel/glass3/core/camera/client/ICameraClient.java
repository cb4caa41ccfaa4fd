/*
 * Camera client contract: openCamera yields an ICameraDevice for a glasses device; the release
 * methods come from IBaseClient.
 */
package com.selvovel.glass3.core.camera.client;

import com.selvovel.glass3.library.IBaseClient;
import com.selvovel.glass3.platform.IGlass3Device;
import com.selvovel.glxss.common.exception.BaseException;

public interface ICameraClient extends IBaseClient {
    ICameraDevice openCamera(IGlass3Device device, CameraStatusListener listener) throws BaseException;
}
