/*
 * Callback receiving a result code and a serial number string.
 */
package com.selvovel.glass3.library.boot;

public interface IBootSnCallback {
    void onSnCallback(int code, String sn);
}
