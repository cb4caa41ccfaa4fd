/*
 * Maps the SDK's known negative result codes to fixed English messages; any other code becomes
 * "error code " followed by the number.
 */
package com.selvovel.glass3.library;

import android.content.Context;

/**
 * Messages of the SDK's negative result codes.
 */
public class ResultCode {
    /**
     * The context parameter is not read here.
     */
    public static String getErrorMessage(Context context, int code) {
        switch (code) {
            case -2:
                return "device is null";
            case -304:
                return "key service open failed";
            case -305:
                return "key service not available";
            case -804:
                return "sensor service open failed";
            case -805:
                return "sensor service not available";
            // Example: -7 yields "error code -7".
            default:
                return "error code " + code;
        }
    }
}
