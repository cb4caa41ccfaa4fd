/*
 * Sets a GPIO pin by a native call after loading the setGPIO library on each call, returning -1 if
 * loading fails and otherwise the native result.
 */
package com.tellavik.chatapp.jni;

import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

public class GpioUtil {

    public static native int nativeSetGPIO(int pin , int value);

    public static int setGPIO(int pin , int value){
        boolean loadLibrarySuccess = AndroidUtil.loadLibrary("setGPIO");
        if (loadLibrarySuccess){
            Log.i("setGPIO",""+pin+":"+value);
            return nativeSetGPIO(pin,value);
        }else {
            return -1;
        }
    }

}
