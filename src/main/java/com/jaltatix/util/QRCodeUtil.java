package com.jaltatix.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Draws a QR code with the optional ZXing library (see DexUtil.isZxingDexExist). It is looked
 * up by name, so the app runs without it; then no image is made.
 */
public class QRCodeUtil {

    /**
     * Null when content is empty, ZXing is absent or encoding fails.
     */
    public static Bitmap createQRcodeImage(String content, int width, int height) {
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0 || !DexUtil.isZxingDexExist()) {
            return null;
        }
        try {
            Class<?> writerClass = Class.forName("com.google.zxing.qrcode.QRCodeWriter");
            Class<?> formatClass = Class.forName("com.google.zxing.BarcodeFormat");
            Object qrCode = formatClass.getField("QR_CODE").get(null);
            Method encode = writerClass.getMethod("encode", String.class, formatClass, int.class, int.class);
            Object bitMatrix = encode.invoke(writerClass.newInstance(), content, qrCode, width, height);
            Method get = bitMatrix.getClass().getMethod("get", int.class, int.class);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = (Boolean) get.invoke(bitMatrix, x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            Log.e("QRCodeUtil", "createQRcodeImage:" + e.getMessage());
            return null;
        }
    }
}
