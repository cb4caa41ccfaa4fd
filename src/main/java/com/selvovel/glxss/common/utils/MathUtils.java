/*
 * Assembles an int from four bytes, lowest byte first.
 */
package com.selvovel.glxss.common.utils;

public class MathUtils {
    /**
     * Reads a little-endian int at the offset.
     */
    public static int bytesToIntLow(byte[] src, int offset) {
        // Masking with 0xFF stops sign extension; for example, bytes 01 02 00 00 give 0x0201,
        // which is 513.
        return (src[offset] & 0xFF)
                | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16)
                | ((src[offset + 3] & 0xFF) << 24);
    }
}
