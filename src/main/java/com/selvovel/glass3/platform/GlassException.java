package com.selvovel.glass3.platform;

import android.content.Context;

import com.selvovel.glxss.common.exception.BaseException;

/**
 * SDK exception whose message is the ErrorCode text of its code.
 */
public class GlassException extends BaseException {
    public GlassException(Context context, int code) {
        super(code, ErrorCode.getErrorMessage(context, code));
    }
}
