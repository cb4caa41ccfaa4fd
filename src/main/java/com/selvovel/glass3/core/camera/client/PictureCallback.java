/*
 * Gets picture bytes from takePicture, as its raw or JPEG callback.
 */
package com.selvovel.glass3.core.camera.client;

public interface PictureCallback {
    void onPictureTaken(byte[] data);
}
