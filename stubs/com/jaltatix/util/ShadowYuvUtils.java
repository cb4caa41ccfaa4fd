// Stands in for the native libyuvc: a Robolectric shadow answering YuvUtils' native methods that
// the app calls, with YuvUtils' own plain-Java twins where it has them. The native methods the
// app never calls (YUVI420Mirror, addWatermark, rgb2YCbCr420) keep Robolectric's default, doing
// nothing. Registered for every run in src/test/resources/robolectric.properties.
package com.jaltatix.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(YuvUtils.class)
public class ShadowYuvUtils {
    @Implementation
    protected static void YUVYV12ToNV12(byte[] src, byte[] dst, int imageWidth, int imageHeight) {
        YuvUtils.YV12ToNV12(src, dst, imageWidth, imageHeight);
    }

    @Implementation
    protected static void YUVYV12ToI420(byte[] src, byte[] dst, int imageWidth, int imageHeight) {
        YuvUtils.YV12ToI420(src, dst, imageWidth, imageHeight);
    }

    @Implementation
    protected static void YUVNV21ToNV12(byte[] src, byte[] dst, int imageWidth, int imageHeight) {
        YuvUtils.NV21ToNV12(src, dst, imageWidth, imageHeight);
    }

    @Implementation
    protected static void YUVNV21ToI420(byte[] src, byte[] dst, int imageWidth, int imageHeight) {
        YuvUtils.NV21ToI420(src, dst, imageWidth, imageHeight);
    }

    /** Rotates an I420 frame (Y, then U and V planes of a quarter each) clockwise by 90, 180 or 270 degrees. */
    @Implementation
    protected static void YUVI420Rotate(byte[] src, byte[] dst, int imageWidth, int imageHeight, int rotate) {
        int ySize = imageWidth * imageHeight;
        rotatePlane(src, 0, dst, 0, imageWidth, imageHeight, rotate);
        rotatePlane(src, ySize, dst, ySize, imageWidth / 2, imageHeight / 2, rotate);
        rotatePlane(src, ySize + ySize / 4, dst, ySize + ySize / 4, imageWidth / 2, imageHeight / 2, rotate);
    }

    private static void rotatePlane(byte[] src, int srcOff, byte[] dst, int dstOff, int w, int h, int rotate) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int to;
                if (rotate == 90) {
                    to = x * h + (h - 1 - y);
                } else if (rotate == 180) {
                    to = (h - 1 - y) * w + (w - 1 - x);
                } else if (rotate == 270) {
                    to = (w - 1 - x) * h + y;
                } else {
                    to = y * w + x;
                }
                dst[dstOff + to] = src[srcOff + y * w + x];
            }
        }
    }

    @Implementation
    protected static void YUVNV21Mirror(byte[] src, int imageWidth, int imageHeight) {
        YuvUtils.NV21Mirror(src, imageWidth, imageHeight);
    }

    @Implementation
    protected static void addWatermark2(byte[] data, int dataW, int dataH, byte[] watermask, int ww, int wh, int strdis, int begis, int mode) {
        YuvUtils.addWatermark3(data, dataW, dataH, watermask, ww, wh, strdis, begis, mode);
    }
}
