package com.selvovel.glass3.library.key;

/**
 * A key change on the glasses: status (pressed/released...) and key number.
 */
public class KeyInfo {
    private final int status;
    private final int number;

    public KeyInfo(int status, int number) {
        this.status = status;
        this.number = number;
    }

    public int getStatus() {
        return status;
    }

    public int getNumber() {
        return number;
    }
}
