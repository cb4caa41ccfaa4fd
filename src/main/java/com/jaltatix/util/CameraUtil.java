/*
 * Looks up camera ids by facing direction through the legacy android.hardware.Camera API, decides
 * which camera gets night vision or flash, applies small parameter changes to an open Camera, and
 * works out preview rotation angles. Each id lookup scans ids 0 to count-1 with
 * Camera.getCameraInfo and returns the first or second match, or -1 when there is none. As a
 * result, the Is* checks, HasFrontAndBackCamera, isSupport* and the orientation methods re-run a
 * scan on every call. The orientation methods start from the sensor angle and the display
 * rotation, then apply fixed overrides chosen by Build.MODEL and Config build flags.
 */
package com.jaltatix.util;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.os.Build;

import com.jaltatix.common.Config;

public class CameraUtil {
    private static final String TAG = CameraUtil.class.getSimpleName();

    /**
     * 是否是后第一摄像头
     */
    public static boolean IsFirstBackCamera(int id) {
        // A negative id is rejected before the scan, so -1 never matches the -1 that
        // getFirstBackCameraId returns when no back camera exists.
        return id >= 0 && id == getFirstBackCameraId();
    }

    /**
     * 是否是前第一摄像头
     */
    public static boolean IsFirstFrontCamera(int id) {
        // Same guard as above: without id >= 0, passing -1 on a device with no front camera would
        // return true.
        return id >= 0 && id == getFirstFrontCameraId();
    }

    public static boolean IsSecondFrontCamera(int id) {
        // The guard is id > 0 because a second front camera can never be at index 0; it also keeps
        // -1 from matching the not-found result.
        return id >0&& id == getSecondFrontCameraId();
    }

    public static boolean IsSecondBackCamera(int id) {
        return id >0&& id == getSecondBackCameraId();
    }

    /**
     * Returns the first front camera, else the first back camera, else -1; for example, id 0 back
     * and id 1 front give 1, and a back-only device gives 0.
     */
    public static int getPriorityFrontCameraId() {
        int id = CameraUtil.getFirstFrontCameraId();
        if (id < 0)
            id = CameraUtil.getFirstBackCameraId();
        return id;
    }

    /**
     * 前第一摄像头
     */
    public static int getFirstFrontCameraId() {
        try{
            // The loop bound comes from AndroidUtil.getCameraCount, not from getNumberOfCameras in
            // this class.
            int numberOfCameras = AndroidUtil.getCameraCount();
            Log.e("getFirstBackCameraId","cameraCount:"+numberOfCameras);
            for (int i = 0; i < numberOfCameras; i++) {
                // A fresh CameraInfo per id is filled in by getCameraInfo; ids are checked in
                // ascending order and the first front-facing one wins.
                CameraInfo info = new CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    Log.e(TAG,"getFirstFrontCameraId:"+i);
                    return i;
                }
            }
        }catch (Exception e){
            // Any exception, such as getCameraInfo rejecting an id, is logged and ends in the same
            // -1 as "not found".
            Log.e(TAG, "Exception:" + e.getMessage());
        }
        Log.e(TAG,"getFirstFrontCameraId:-1");
        return -1;
    }

    /**
     * 前第二摄像头
     */
    public static int getSecondFrontCameraId() {
        try{
            int count = 0;
            int numberOfCameras = AndroidUtil.getCameraCount();
            Log.e(TAG,"getSecondFrontCameraId,cameraCount:"+numberOfCameras);
            for (int i = 0; i < numberOfCameras; i++) {
                CameraInfo info = new CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    // count numbers the front cameras seen so far; with facings back, front, back,
                    // front the second front camera is id 3.
                    count++;
                    if (count == 2) {
                        Log.e(TAG,"getSecondFrontCameraId:"+i);
                        return i;
                    }
                }
            }
        }catch (Exception e){
            Log.e(TAG, "getSecondFrontCameraId:" + e.getMessage());
        }
        Log.e(TAG,"getSecondFrontCameraId:-1");
        return -1;
    }

    /**
     * 是否有前后摄像头
     */
    public static boolean HasFrontAndBackCamera() {
        // Each operand runs its own scan, and && skips the back scan when no front camera is
        // found.
        return getFirstFrontCameraId() >= 0
                && getFirstBackCameraId() >= 0;
    }

    /**
     * 获取第一后摄像头
     */
    public static int getFirstBackCameraId() {
        try {
            int numberOfCameras = AndroidUtil.getCameraCount();
            Log.e("getFirstBackCameraId","cameraCount:"+numberOfCameras);
            for (int i = 0; i < numberOfCameras; i++) {
                CameraInfo info = new CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                    Log.e(TAG,"getFirstBackCameraId:"+i);
                    return i;
                }
            }
        }catch (Exception e){
            Log.e(TAG, "getFirstBackCameraId:" + e.getMessage());
        }
        Log.e(TAG,"getFirstBackCameraId:-1");
        return -1;
    }

    /**
     * 第二后摄像头
     */
    public static int getSecondBackCameraId() {
        // There is no try block here, so an exception from AndroidUtil.getCameraCount or
        // Camera.getCameraInfo reaches the caller, including through IsSecondBackCamera and the
        // T11 branches of isSupportNightVision and isSupportFlash.
        int count = 0;
        int numberOfCameras = AndroidUtil.getCameraCount();
        for (int i = 0; i < numberOfCameras; i++) {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                count++;
                if (count == 2) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Read-modify-write: the current Parameters are fetched, one field is changed and the whole
     * set is written back, so other settings keep their values. A null camera is ignored, and an
     * exception from setParameters, such as for an effect the camera rejects, is only logged.
     */
    public static void setColorEffect(Camera mCamera, String colorEffect) {
        if (mCamera != null) {
            try {
                Log.i(TAG, "setColorEffect:" + colorEffect);
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setColorEffect(colorEffect);
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                Log.i(TAG, "setColorEffect:" + e.getMessage());
            }
        }
    }

    /**
     * Any failure of getCameraInfo, such as an out-of-range id, yields false instead of throwing,
     * so false also covers an unknown id.
     */
    public static boolean isFrontCamera(int cameraId) {
        try {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Same as isFrontCamera but for back facing; a failed lookup also yields false.
     */
    public static boolean isBackCamera(int cameraId) {
        try {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns 2 for model MPT320 and 1 for C71 or X300 without asking the platform. It returns 0
     * for UAV or Flyscale builds and model ch004_ek, and otherwise Camera.getNumberOfCameras().
     * The Config check comes before the C71/X300 test, so a UAV build on an X300 still reports 0.
     */
    public static int getNumberOfCameras() {
        int cameraCount = 0;
        try {
            if (Build.MODEL.equals("MPT320")) {
                cameraCount = 2;
            } else if (Config.isUAVVersion()|| Config.VersionType ==
                    Config.VERSION_Flyscale) {
            } else if(Build.MODEL.equals("C71")||Build.MODEL.equals("X300")) {
                cameraCount = 1;
            }else if(Build.MODEL.equals("ch004_ek")){

            } else {
                Log.i(TAG,"getNumberOfCameras");
                cameraCount = Camera.getNumberOfCameras();
            }
        } catch (Exception e) {
            // Error is caught as well as Exception, so any throwable from the platform call leaves
            // the count at 0.
            Log.i(TAG, "getNumberOfCameras:" + e.getMessage());
        }catch (Error e) {
            Log.i(TAG, "getNumberOfCameras:" + e.getMessage());
        }

        Log.i(TAG, "getNumberOfCameras:" + cameraCount);
        return cameraCount;
    }

    /**
     * Uses the same read-modify-write as setColorEffect to set the raw parameter key "uv_vs" to 1;
     * a null camera is skipped and failures are only logged.
     */
    public static void openShakeProof(Camera mCamera) {
        if (mCamera != null) {
            try {
                Parameters camParams = mCamera.getParameters();
                camParams.set("uv_vs", 1);
                mCamera.setParameters(camParams);
                Log.e( TAG,"openShakeProof");
            } catch (Exception e) {
                Log.e( TAG,"openShakeProof:" + e.getMessage());
            }
        }
    }

    /**
     * T11 ties the feature to the second back camera, X300 to the fixed id 2, and every other
     * model to the first back camera; isSupportFlash below applies the identical rule.
     */
    public static boolean isSupportNightVision(int cameraId) {
        boolean flag = false;
        if (Build.MODEL.equals("T11")) {
                flag = IsSecondBackCamera(cameraId);
        }else if(Build.MODEL.equals("X300")){
            flag = cameraId == 2;
        }else {
            flag = IsFirstBackCamera(cameraId);
        }
        Log.i(TAG, "isSupportNightVision:" + flag);
        return flag;
    }

    public static boolean isSupportFlash(int cameraId) {
        boolean flag = false;
        if (Build.MODEL.equals("T11")) {
                flag = IsSecondBackCamera(cameraId);
        }else if(Build.MODEL.equals("X300")){
            flag = cameraId == 2;
        }else {
            flag = IsFirstBackCamera(cameraId);
        }
        Log.i(TAG, "isSupportFlash:" + flag);
        return flag;
    }


    /**
     * Computes the camera rotation relative to the display: (sensor + display) mod 360 for a front
     * camera and (sensor - display + 360) mod 360 for a back camera. For example, back sensor 90
     * with display 90 gives 0, and front sensor 270 with display 90 gives 0. Model and Config
     * overrides then replace the computed value.
     */
    public static int getCameraOrientation(Activity activity, int cameraId) {
        Log.i(TAG, "getCameraOrientation:" + cameraId);
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        // Throws for an id the platform rejects; nothing in this method catches it.
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int degrees = AndroidUtil.getDisplayRotation(activity);
        int orientation = info.orientation;
        Log.i(TAG, "getCameraOrientation:degrees：" + degrees);
        Log.i(TAG, "getCameraOrientation:orientation：" + orientation);
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            orientation = (info.orientation + degrees) % 360;
            if (Build.MODEL.equals("DSJ-HISZ2A1")){
                orientation=180;
            }
            // On DSJT1 devices and B350, every front camera other than the first is forced to 270.
            if ((Config.isDSJT1Devices()||Build.MODEL.equals("B350"))
                    &&cameraId!=CameraUtil.getFirstFrontCameraId()){
                orientation=270;
            }
        } else { // back-facing
            // Adding 360 keeps the value non-negative before the modulo; for example, sensor 0
            // with display 270 gives (0-270+360)%360 = 90.
            orientation = (info.orientation - degrees + 360) % 360;
            if (Build.MODEL.equals("PTM9200")||Build.MODEL.equals("DSJ-HISZ2A1")||Build.MODEL.equals("5V")
                    ||Config.VersionType == Config.VERSION_zfy_jy||Config.VersionType ==
                    Config.VERSION_zfy_jw||Config.VersionType ==Config.VERSION_zfy_haixin
                    ||Build.MODEL.equals("DSJ-5S")||Config.VersionType == Config.VERSION_zfy_hda
                    ||Config.VersionType==Config.VERSION_zfy_aqy
                    ||Config.VersionType == Config.VERSION_zfy_gaoxinxing){
                orientation=0;
            }

            // On DSJT1 devices and B350 only the first back camera is forced to 0; other back
            // cameras keep their value unless a later rule changes it.
            if((Config.isDSJT1Devices()||Build.MODEL.equals("B350"))
                    &&cameraId==CameraUtil.getFirstBackCameraId()){
                orientation=0;
            }

            // These model checks run after the lists above, so for back cameras they win over
            // them.
            if(Build.MODEL.equals("T8L")){
                orientation=0;
            }else if(Build.MODEL.equals("X8L")){
                orientation=270;
            }
        }

        // The empty Q878 branch exempts that model from the final block, which forces 0 for both
        // facings on the listed models and builds and overrides everything above.
        if(Build.MODEL.equals("Q878")){

        }
        else if(Build.MODEL.equals("PTMZ01")||Config.VersionType
                ==Config.VERSION_zfy_fl
                ||Config.VersionType == Config.VERSION_zfy_klx
                ||Build.MODEL.equals("PNC380")||Build.MODEL.equals("DSJ-U2-LP")
                ||Config.isKlxM9Device()
                ||Config.VersionType == Config.VERSION_Bitexing_I8
                ||Build.MODEL.equals("X300")){
            orientation=0;
        }

        return orientation;
    }

    /**
     * Gives the rotation to apply to the preview. For a front camera the sum is subtracted from
     * 360 to undo mirroring: sensor 270 with display 90 gives 0, and sensor 270 with display 0
     * gives 90. Back cameras use the same formula as getCameraOrientation.
     */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        Log.i(TAG, "getCameraDisplayOrientation:" + cameraId);
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int degrees = AndroidUtil.getDisplayRotation(activity);
        Log.i(TAG, "getCameraDisplayOrientation:degrees:" + degrees);
        Log.i(TAG, "getCameraDisplayOrientation:orientation:" + info.orientation);
        Log.i(TAG, "getCameraDisplayOrientation:facing:" + info.facing);
        int result = 0;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // The outer % 360 turns 360 back into 0 when the inner sum is a multiple of 360.
            result = (360 - (info.orientation + degrees) % 360) % 360;
            if (Build.MODEL.equals("DSJ-HISZ2A1")){
                result=180;
            }
            // Here the DSJT1/B350 rule matches only the second front camera and sets 90, whereas
            // getCameraOrientation sets 270 for any front camera other than the first.
            if ((Config.isDSJT1Devices()||Build.MODEL.equals("B350"))
                    &&cameraId==CameraUtil.getSecondFrontCameraId()){
                result=90;
            }
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
            // PTMZ01 is in this back-camera list, while getCameraOrientation zeroes it in its
            // final block, so a front camera on PTMZ01 keeps its computed value here.
            if (Build.MODEL.equals("PTM9200")||Build.MODEL.equals("DSJ-HISZ2A1")||Build.MODEL.equals("5V")
                    ||Build.MODEL.equals("PTMZ01")
                    ||Config.VersionType == Config.VERSION_zfy_jy||Config.VersionType ==
                    Config.VERSION_zfy_jw
                    ||Config.VersionType==Config.VERSION_zfy_haixin||Build.MODEL.equals("DSJ-5S")
                    ||Config.VersionType == Config.VERSION_zfy_hda
                    ||Config.VersionType==Config.VERSION_zfy_aqy
                    ||Config.VersionType == Config.VERSION_zfy_gaoxinxing){
                result=0;
            }
            if ((Config.isDSJT1Devices()||Build.MODEL.equals("B350"))
                    &&cameraId==CameraUtil.getFirstBackCameraId()){
                result=0;
            }

            if(Build.MODEL.equals("T8L")){
                result=0;
            }else if(Build.MODEL.equals("X8L")){
                result=270;
            }
        }

        // As in getCameraOrientation, Q878 is exempt, and the listed models and builds end at 0
        // whatever the facing.
        if(Build.MODEL.equals("Q878")){

        }
        else if(Config.VersionType == Config.VERSION_zfy_klx
                ||Config.VersionType==Config.VERSION_zfy_fl
                ||Build.MODEL.equals("PNC380")
                ||Build.MODEL.equals("DSJ-U2-LP")
                ||Config.VersionType ==Config.VERSION_Bitexing_I8
                ||Config.isKlxM9Device()
                ||Build.MODEL.equals("X300")){
            result=0;
        }

        return result;
    }
}
