/*
 * Turns integer error codes into readable messages for callers that hold an Android Context.
 * getErrorMessage covers the permission, service and client codes and the two firmware-info codes,
 * and hands every other value to ResultCode. getFirmwareErrorMessage covers only the firmware
 * codes 8 to 14 and returns an empty string for anything else. Both methods log a warning and
 * return an empty string when the context is null.
 */
package com.selvovel.glass3.platform;

import android.content.Context;

import com.selvovel.glass3.library.ResultCode;
import com.selvovel.glxss.common.utils.LogUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Codes run 1 to 14 with no gaps, so a new code needs an unused value; any value with a case in
 * getErrorMessage never reaches ResultCode.
 */
public class ErrorCode {

    /** 缺少存储访问权限 */
    public static final int NOT_PERMISSION_STORAGE = 1;

    /** 缺少录音权限 */
    public static final int NOT_PERMISSION_AUDIO = 2;

    /** 缺少悬浮窗权限  */
    public static final int NOT_PERMISSION_OVERLAY = 3;

    /** 缺少USB设备操作权限 */
    public static final int NOT_PERMISSION_USB = 4;

    /** 设备服务被占用 */
    public static final int SERVICE_OCCUPIED = 5;

    /** 连接服务失败 */
    public static final int SERVICE_NOT_BIND = 6;

    /** 客户端未发现 */
    public static final int CLIENT_NOT_FOUND = 7;

    /** 固件升级文件为空或者不存在 */
    public static final int FIRMWARE_FILE_NULL = 8;

    /** 固件升级写数据异常 */
    public static final int FIRMWARE_WRITE_ERROR = 9;

    /** 固件升级当前没有对应的硬件设备 */
    public static final int FIRMWARE_NO_DEVICE = 10;

    /** 固件升级超时 */
    public static final int FIRMWARE_TIMEOUT = 11;

    /** 固件升级未初始化 */
    public static final int FIRMWARE_BOOT_NOT_INIT = 12;

    /** 固件信息结构体为空 */
    public static final int FIRMWARE_INFO_NULL = 13;

    /** 不支持固件降级 */
    public static final int FIRMWARE_DOWNGRADE_UPSUPPORT = 14;

    /** 错误码 */
    private final int code;

    /**
     * The wrapped code is fixed here and cannot change afterwards.
     */
    public ErrorCode(int code) {
        this.code = code;
    }

    /**
     * 获取错误的描述信息
     * @param context 上下文对象
     * @param code 错误码
     * @return 错误的描述信息
     */
    public static String getErrorMessage(Context context, @ErrorCodeDef int code) {
        // Resource strings need a context, so a null context gives an empty string instead of an
        // exception.
        if (context == null) {
            LogUtil.w("getErrorMessage context is null");
            return "";
        }
        String msg = "";
        switch (code) {
            case NOT_PERMISSION_STORAGE:
                msg = context.getString(R.string.selvovel_platform_code_error_permission_storage);
                break;
            case NOT_PERMISSION_AUDIO:
                msg = context.getString(R.string.selvovel_platform_code_error_permission_audio);
                break;
            case NOT_PERMISSION_OVERLAY:
                msg = context.getString(R.string.selvovel_platform_code_error_permission_overlay);
                break;
            case NOT_PERMISSION_USB:
                msg = context.getString(R.string.selvovel_platform_code_error_permission_usb);
                break;
            case SERVICE_OCCUPIED:
                msg = context.getString(R.string.selvovel_platform_code_error_service_occupied);
                break;
            case SERVICE_NOT_BIND:
                msg = context.getString(R.string.selvovel_platform_code_error_service_not_bind);
                break;
            case CLIENT_NOT_FOUND:
                msg = context.getString(R.string.selvovel_platform_code_error_client_not_found);
                break;
            // These two codes use fixed English text rather than resources, so they are not
            // localized; getFirmwareErrorMessage repeats the same text, and both copies must be
            // changed together.
            case FIRMWARE_INFO_NULL:
                msg = "Can't read FirmwareInfo";
                break;
            case FIRMWARE_DOWNGRADE_UPSUPPORT:
                msg = "Can't downgrade Leion Pro's firmware below 10000030";
                break;
            // Codes 8 to 12 and unknown values land here, so passing FIRMWARE_TIMEOUT (11) returns
            // whatever ResultCode gives for 11, not the firmware text; use getFirmwareErrorMessage
            // for those.
            default:
                msg = ResultCode.getErrorMessage(context, code);
                break;
        }
        return msg;
    }

    /**
     * 获取固件升级相关错误的描述信息
     * @param context 上下文对象
     * @param code {@link ErrorCodeDef} 错误码
     * @return 错误的描述信息
     */
    public static String getFirmwareErrorMessage(Context context, @ErrorCodeDef int code) {
        if (context == null) {
            LogUtil.w("getErrorMessage context is null");
            return "";
        }
        String msg = "";
        // Only codes 8 to 14 have cases; permission and service codes are not resolved by this
        // method.
        switch (code) {
            case FIRMWARE_FILE_NULL:
                msg = context.getString(R.string.selvovel_platform_firmware_file_null);
                break;
            case FIRMWARE_WRITE_ERROR:
                msg = context.getString(R.string.selvovel_platform_firmware_write_error);
                break;
            case FIRMWARE_NO_DEVICE:
                msg = context.getString(R.string.selvovel_platform_firmware_no_device);
                break;
            case FIRMWARE_TIMEOUT:
                msg = context.getString(R.string.selvovel_platform_firmware_timeout);
                break;
            case FIRMWARE_BOOT_NOT_INIT:
                msg = context.getString(R.string.selvovel_platform_firmware_boot_not_init);
                break;
            case FIRMWARE_INFO_NULL:
                msg = "Can't read FirmwareInfo";
                break;
            case FIRMWARE_DOWNGRADE_UPSUPPORT:
                msg = "Can't downgrade Leion Pro's firmware below 10000030";
                break;
            // msg stays empty, so a call such as getFirmwareErrorMessage(ctx, SERVICE_NOT_BIND)
            // returns "".
            default:
                break;
        }
        return msg;
    }

    /**
     * Source retention means the marker exists only for compile-time tooling; it lists no allowed
     * values, so it labels the int parameters without limiting what callers pass.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ErrorCodeDef {}

}
