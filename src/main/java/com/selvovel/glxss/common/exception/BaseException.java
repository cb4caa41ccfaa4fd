package com.selvovel.glxss.common.exception;

/**
 * Checked exception of the SDK, carrying an error code.
 */
public class BaseException extends Exception {
    private int code;

    public BaseException(String message) {
        super(message);
    }

    public BaseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
