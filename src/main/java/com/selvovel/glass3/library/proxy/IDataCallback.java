/*
 * Callback that receives a data buffer together with its length.
 */
package com.selvovel.glass3.library.proxy;

import java.nio.ByteBuffer;

public interface IDataCallback {
    void updateData(int length, ByteBuffer data);
}
