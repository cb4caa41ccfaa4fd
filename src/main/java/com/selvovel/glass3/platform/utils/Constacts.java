/*
 * Holds shared numeric codes, config-key names and the external-storage folder layout for each
 * glasses model. The firmware-name keys are looked up in the sdkConfig asset that PropertiesUtils
 * loads and UpdateThread reads. The version and project keys follow the same per-model pattern.
 * All paths hang off one SELVOVEL_GLXSS root, and every model folder below it is built by string
 * concatenation when the class first loads.
 */
package com.selvovel.glass3.platform.utils;

import android.os.Environment;

import java.io.File;

public class Constacts {
    /**
     * Four int codes, 0x65 to 0x68 (101 to 104 in decimal), each a distinct value.
     */
    public static final int DOWNLOAD_G26FIRMWARE = 0x68;
    public static final int UPDATE_INTENT_CODE = 0x65;
    public static final int UPGRADE_FIRMWARE_VERSION = 0x66;
    public static final int SERVICE_OCCUPIED = 0x67;

    /**
     * Keys are matched by exact string, so these values, spelling included, must not change unless
     * every reader changes with them.
     */
    public static final String UPDATE_FRIMEWARE_INTENT = "update_frimware";
    public static final String UPDATE_INTENT_ERROR_CODE = "errorCode";
    public static final String USB_USED_FILE_LOCK = "usb_used";
    /**
     * Name of the properties asset opened by PropertiesUtils; the keys below are entries inside
     * it, with one firmware name per model.
     */
    public static final String SDK_CONFIG_NAME = "sdkConfig";
    public static final String SDK_CONFIG_FIRMWARE_NAME_R10 = "FirmwareNameR10";
    public static final String SDK_CONFIG_FIRMWARE_NAME_G26X = "FirmwareNameG26X";
    public static final String SDK_CONFIG_FIRMWARE_NAME_G30 = "FirmwareNameG30";
    public static final String SDK_CONFIG_FIRMWARE_NAME_G40 = "FirmwareNameG40";
    public static final String SDK_CONFIG_FIRMWARE_NAME_G26 = "FirmwareNameG26";

    /**
     * Per-model version and project-name keys, in the same R10, G40, G30, G26X and G26 set as the
     * firmware names, plus one device-level version key.
     */
    public static final String FIRMWAREVERSION_SDK_R10 = "FirmwareVersionR10";
    public static final String FIRMWAREVERSION_SDK_G40 = "FirmwareVersionG40";
    public static final String FIRMWAREVERSION_SDK_G30 = "FirmwareVersionG30";
    public static final String FIRMWAREVERSION_SDK_G26X = "FirmwareVersionG26X";
    public static final String FIRMWAREVERSION_SDK_G26 = "FirmwareVersionG26";
    public static final String FIRMWAREVERSION_DEVICE = "FirmwareVersionDevice";
    public static final String PROJECTNAME_SDK_R10 = "ProjectNameR10";
    public static final String PROJECTNAME_SDK_G40 = "ProjectNameG40";
    public static final String PROJECTNAME_SDK_G30 = "ProjectNameG30";
    public static final String PROJECTNAME_SDK_G26X = "ProjectNameG26X";
    public static final String PROJECTNAME_SDK_G26 = "ProjectNameG26";
    public static final String PLATFORMSERVICE_PRODUCTID = "productID";
    public static final String PLATFORMSERVICE_DEVICEID = "deviceID";

    /**
     * Holds the same "app_name" string as MutexReceiver.MutexIntentParam.APP_NAME.
     */
    public static final String APP_NAME = "app_name";
    /**
     * These paths are built once when the class loads, from the external storage root at that
     * moment. For example, a root of /sdcard gives /sdcard/SELVOVEL_GLXSS.
     */
    public static final String EXTERNAL_DIR = Environment.getExternalStorageDirectory() + File.separator + "SELVOVEL_GLXSS";
    /**
     * The lock and model folders repeat the root expression instead of reusing EXTERNAL_DIR, so a
     * change to the root name must be made in each of them.
     */
    public static final String EXTERNAL_DIR_LOCK = Environment.getExternalStorageDirectory() + File.separator + "SELVOVEL_GLXSS" + File.separator + "Lock";
    public static final String EXTERNAL_DIR_G25 = Environment.getExternalStorageDirectory() + File.separator + "SELVOVEL_GLXSS" + File.separator + "G25";
    /**
     * Every model folder has the same layout of .private, firmware and image. For example, G25
     * firmware lives in <root>/SELVOVEL_GLXSS/G25/firmware.
     */
    public static final String EXTERNAL_DIR_G25_PRIVATE = EXTERNAL_DIR_G25 + File.separator + ".private";
    public static final String EXTERNAL_DIR_G25_FIRMWARE = EXTERNAL_DIR_G25 + File.separator + "firmware";
    public static final String EXTERNAL_DIR_G25_IMAGE = EXTERNAL_DIR_G25 + File.separator + "image";
    //g26
    public static final String EXTERNAL_DIR_G26 = Environment.getExternalStorageDirectory() + File.separator + "SELVOVEL_GLXSS" + File.separator + "G26";
    public static final String EXTERNAL_DIR_G26_PRIVATE = EXTERNAL_DIR_G26 + File.separator + ".private";
    public static final String EXTERNAL_DIR_G26_FIRMWARE = EXTERNAL_DIR_G26 + File.separator + "firmware";
    public static final String EXTERNAL_DIR_G26_IMAGE = EXTERNAL_DIR_G26 + File.separator + "image";
    //r10
    public static final String EXTERNAL_DIR_R10 = Environment.getExternalStorageDirectory() + File.separator + "SELVOVEL_GLXSS" + File.separator + "R10";
    public static final String EXTERNAL_DIR_R10_PRIVATE = EXTERNAL_DIR_R10 + File.separator + ".private";
    public static final String EXTERNAL_DIR_R10_FIRMWARE = EXTERNAL_DIR_R10 + File.separator + "firmware";
    public static final String EXTERNAL_DIR_R10_IMAGE = EXTERNAL_DIR_R10 + File.separator + "image";
    /**
     * Only the R10, G26X and G30 folders get a crash sub-folder; G25 and G26 have none.
     */
    public static final String EXTERNAL_DIR_R10_CRASH = EXTERNAL_DIR_R10 + File.separator + "crash";
    //g26x
    public static final String EXTERNAL_DIR_G26X = Environment.getExternalStorageDirectory() + File.separator + "SELVOVEL_GLXSS" + File.separator + "G26X";
    public static final String EXTERNAL_DIR_G26X_PRIVATE = EXTERNAL_DIR_G26X + File.separator + ".private";
    public static final String EXTERNAL_DIR_G26X_FIRMWARE = EXTERNAL_DIR_G26X + File.separator + "firmware";
    public static final String EXTERNAL_DIR_G26X_IMAGE = EXTERNAL_DIR_G26X + File.separator + "image";
    public static final String EXTERNAL_DIR_G26X_CRASH = EXTERNAL_DIR_G26X + File.separator + "crash";
    //g30
    public static final String EXTERNAL_DIR_G30 = Environment.getExternalStorageDirectory() + File.separator + "SELVOVEL_GLXSS" + File.separator + "G30";
    public static final String EXTERNAL_DIR_G30_PRIVATE = EXTERNAL_DIR_G30 + File.separator + ".private";
    public static final String EXTERNAL_DIR_G30_FIRMWARE = EXTERNAL_DIR_G30 + File.separator + "firmware";
    public static final String EXTERNAL_DIR_G30_IMAGE = EXTERNAL_DIR_G30 + File.separator + "image";
    public static final String EXTERNAL_DIR_G30_CRASH = EXTERNAL_DIR_G30 + File.separator + "crash";

}
