package com.jaltatix.entity;

/**
 * Reply of the server's isSetAppPwd query.
 */
public class AppPassword {
    private int code;

    public int getCode() {
        return code;
    }
}
