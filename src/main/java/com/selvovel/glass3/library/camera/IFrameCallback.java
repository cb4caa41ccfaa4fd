/*
 * Callback receiving each camera frame as a ByteBuffer.
 */
package com.selvovel.glass3.library.camera;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    void onFrame(ByteBuffer frame);
}
