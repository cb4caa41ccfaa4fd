// Stand-in for the SDK's native image conversion library (libyuv-based, not available here):
// the same conversions written in plain Java.
package com.selvovel.glass3.library.utils;

import java.nio.ByteBuffer;

public class YuvUtils {
    /**
     * RGBA bytes (ABGR in little-endian words) to a YUV 4:2:0 frame, BT.601:
     * 1 = I420, 2 = YV12, 3 = NV12, 4 = NV21.
     */
    public static byte[] nativeABGRToYUV420(ByteBuffer rgba, int width, int height, int format) {
        int frameSize = width * height;
        byte[] out = new byte[frameSize * 3 / 2];
        int rowStride = rgba.capacity() / height;
        int uvWidth = width / 2;
        int uSize = frameSize / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = y * rowStride + x * 4;
                int r = rgba.get(p) & 0xFF;
                int g = rgba.get(p + 1) & 0xFF;
                int b = rgba.get(p + 2) & 0xFF;
                out[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int u = clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    int v = clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    int c = (y / 2) * uvWidth + x / 2;
                    switch (format) {
                        case 1:
                            out[frameSize + c] = (byte) u;
                            out[frameSize + uSize + c] = (byte) v;
                            break;
                        case 2:
                            out[frameSize + c] = (byte) v;
                            out[frameSize + uSize + c] = (byte) u;
                            break;
                        case 3:
                            out[frameSize + 2 * c] = (byte) u;
                            out[frameSize + 2 * c + 1] = (byte) v;
                            break;
                        default:
                            out[frameSize + 2 * c] = (byte) v;
                            out[frameSize + 2 * c + 1] = (byte) u;
                            break;
                    }
                }
            }
        }
        return out;
    }

    /**
     * Scales 4-byte pixels from src (width x height) into dst (dstWidth x dstHeight); the filter
     * mode is accepted but sampling is always nearest-neighbour.
     */
    public static int nativeARGBScale2(ByteBuffer src, int width, int height, ByteBuffer dst, int dstWidth,
                                       int dstHeight, int filterMode) {
        if (src == null || dst == null || dst.capacity() < dstWidth * dstHeight * 4) {
            return -1;
        }
        int srcStride = src.capacity() / height;
        for (int y = 0; y < dstHeight; y++) {
            int sy = y * height / dstHeight;
            for (int x = 0; x < dstWidth; x++) {
                int sx = x * width / dstWidth;
                dst.putInt((y * dstWidth + x) * 4, src.getInt(sy * srcStride + sx * 4));
            }
        }
        return 0;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
