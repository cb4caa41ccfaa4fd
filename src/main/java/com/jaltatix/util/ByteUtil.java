/*
 * Packs and unpacks numbers and strings in byte arrays. The plain int, short and long conversions
 * are big-endian, while the Reverse variants and bytes2Long(byte[], int) are little-endian.
 * toShortArray and toByteArray convert 16-bit samples in little-endian order through ByteBuffer.
 * Index-based methods throw ArrayIndexOutOfBoundsException when the array is too short for the
 * bytes they touch.
 */
package com.jaltatix.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtil {

    /**
     * High byte first: 0x1234 puts 0x12 at index and 0x34 at index+1.
     */
    public static void short2Bytes(short value, byte[] b, int index) {
        b[index] = (byte) (value >> 8);
        b[index + 1] = (byte) value;
    }

    public static short bytes2Short(byte b[], int index) {
        // Masking each byte with 0xff stops sign extension, so bytes 0x12 0xFE read back as
        // 0x12FE.
        return (short)(((b[index] & 0xff) << 8) | (b[index + 1] & 0xff));
    }

    public static void int2Bytes(int value, byte[] b, int index) {
        b[index] = (byte) (value >> 24);
        b[index + 1] = (byte) (value >> 16);
        b[index + 2] = (byte) (value >> 8);
        b[index + 3] = (byte) value;
    }

    public static int bytes2Int(byte[] b, int index) {
        return ((b[index] & 0xff) << 24) | ((b[index + 1] & 0xff) << 16) | ((b[index + 2] & 0xff) << 8) | (b[index + 3] & 0xff);
    }

    /**
     * Least significant byte at index: bytes 01 00 00 00 read as 1.
     */
    public static int bytes2IntReverse(byte[] b, int index) {
        return  ((b[index + 3] & 0xff) << 24) | ((b[index + 2] & 0xff) << 16) | ((b[index + 1] & 0xff) << 8) | (b[index] & 0xff);
    }

    /** 将字节变成无符号的整型数 */
    public static int byte2Int(byte b) {
        return b & 0xFF;
    }

    /** 将字节变成无符号的短整型数 */
    public static short byte2Short(byte b) {
        return (short) (b & 0xff);
    }

    /** 将整型数变成字节 */
    public static byte[] int2Bytes(int value) {
        return new byte[]{
                (byte)(value >> 24),
                (byte)(value >> 16),
                (byte)(value >> 8),
                (byte)value};
    }

    public static byte[] int2BytesReverse(int value) {
        byte[] b = new byte[4];
        b[3] = (byte) (value >> 24);
        b[2] = (byte) (value >> 16);
        b[1] = (byte) (value >> 8);
        b[0] = (byte) value;
        return b;
    }

    /** 将短整型数变成字节 */
    public static byte[] short2Bytes(short value) {
        return new byte[]{
                (byte)(value >> 8),
                (byte)value};
    }

    public static byte[] longToBytes(long x) {
        return new byte[] {(byte) (x >> 56), (byte) (x >> 48), (byte) (x >> 40), (byte) (x >> 32), (byte) (x >> 24), (byte) (x >> 16), (byte) (x >> 8), (byte) x};
    }

    /**
     * Reads eight bytes least significant first, so it inverts neither longToBytes nor
     * bytes2Long(byte[]), which are both big-endian.
     */
    public static long bytes2Long(byte[] b, int index) {
        return  (((long)b[index + 7] & 0xff) << 56) |
                (((long)b[index + 6] & 0xff) << 48) |
                (((long)b[index + 5] & 0xff) << 40) |
                (((long)b[index + 4] & 0xff) << 32) |
                (((long) b[index + 3] & 0xff) << 24) |
                (((long) b[index + 2] & 0xff) << 16) |
                (((long) b[index + 1] & 0xff) << 8) |
                (((long) b[index  + 0] & 0xff) << 0);
    }

    public static byte[] bytesMerger(final byte[] byte_1, final byte[] byte_2) {
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    /**
     * Reads b[0] through b[7] most significant first, matching longToBytes; the shift before each
     * OR moves the earlier bytes up.
     */
    public static long bytes2Long(byte [] b) {
        long x = 0;
        for (int i = 0; i < 8; i++) {
            x <<= 8;
            x |= (b[i] & 0xff);
        }
        return x;
    }
    /**
     * length is an end index, not a count: scanning runs from start up to length and stops at the
     * first zero byte. Example: data {65,66,0} with start 0 and length 3 gives "AB". Returns null
     * when length is 0, when start is not below length, or when the first byte is zero. Bytes
     * decode with the platform default charset.
     */
    public static String getStringData(byte []data, int length, int start) {
        int maxLength = length;
        if (maxLength == 0)
            return null;
        int len = 0;
        for (int i = start; i < maxLength; i++) {
            if (data[i] != 0) {
                len++;
            } else
                break;
        }
        if (len == 0)
            return null;

        byte[] d = new byte[len];
        for (int i = start; i < start + len; i++) {
            d[i - start] = data[i];
        }
        String str = new String(d);
        return str;
    }

    /**
     * Needs four bytes from offset, otherwise returns null. Each byte prints unsigned, so -1 shows
     * as 255.
     */
    public static String bytes2Ip(byte []bytes, int offset) {
        if (bytes == null || (offset + 4) > bytes.length) {
            return null;
        }

        return "" + ByteUtil.byte2Short(bytes[offset]) + "." + ByteUtil.byte2Short(bytes[offset + 1]) + "." + ByteUtil.byte2Short(bytes[offset + 2]) + "." +  ByteUtil.byte2Short(bytes[offset + 3]);
    }

    /**
     * An odd trailing byte is dropped because count is length/2; bytes 0x34 0x12 give 0x1234.
     */
    public static short[] toShortArray(byte[] src) {
        int count = src.length>>1;
        short[] dest = new short[count];
        ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(dest);
        return dest;
    }

    /**
     * Inverse of toShortArray: each short becomes two bytes, low byte first.
     */
    public static byte[] toByteArray(short[] src) {
        int count = src.length;
        byte[] dest = new byte[count<<1];
        ByteBuffer.wrap(dest).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(src);
        return dest;
    }

    /**
     * Gives eight characters, most significant bit first: 5 gives 00000101 and -1 gives 11111111.
     */
    public static String byteToBit(byte b) {
        return ""
                + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1)
                + (byte) ((b >> 5) & 0x1) + (byte) ((b >> 4) & 0x1)
                + (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1)
                + (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
    }
}
