/*
 * Callback that receives each available frame as a byte array.
 */
package com.selvovel.glass3.library.proxy;

public interface IOnResultCallback {
    void onFrameAvailable(byte[] data);
}
