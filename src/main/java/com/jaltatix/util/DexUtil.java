/*
 * Answers presence checks for five fixed fully qualified class names, one per method, by passing
 * the name to CommonUtil.isPresent and returning the same boolean. Callers can use these to gate
 * features that depend on those packages; the if/else in each method adds nothing beyond
 * CommonUtil's answer, and no result is cached, so every call asks again.
 */
package com.jaltatix.util;

public class DexUtil {
    public static boolean isLanyingwuDexExist(){
        if (CommonUtil.isPresent("com.blueparrott.blueparrottsdk.BPSdk")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isGooglePlayServiceDexExist(){
        if (CommonUtil.isPresent("com.google.android.gms.common.GoogleApiAvailability")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isBaiduMapDexExist(){
        if (CommonUtil.isPresent("com.baidu.mapapi.model.LatLng")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isBaiduTtsDexExist(){
        if(CommonUtil.isPresent("com.baidu.tts.client.TtsMode")){
            return true;
        } else {
            return false;
        }
    }

    public static boolean isZxingDexExist(){
        if(CommonUtil.isPresent("com.google.zxing.qrcode.QRCodeWriter")){
            return true;
        } else {
            return false;
        }
    }
}
