/*
 * Answers other apps' broadcasts so that only one app claims the USB glasses at a time. When
 * another package broadcasts a search, the receiver replies with this app's name and package. When
 * another package reports that it holds the USB, the checker's onOccupied is called with that
 * app's name. Broadcasts with no package extra, or carrying this app's own package, are dropped,
 * which also drops this app's own replies if they come back to it.
 */
package com.selvovel.glass3.platform.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.selvovel.glass3.platform.interfaces.ICheckGlxssResource;
import com.selvovel.glxss.common.utils.LogUtil;

/**
 * 通过广播在多个应用之间约定USB的互斥使用。
 */

public class MutexReceiver extends BroadcastReceiver {
    private static final String logTag = MutexReceiver.class.getSimpleName();
    public static final String ACTION_SEARCHING = "com.selvovel.glass3.platform.receiver.searching";
    public static final String ACTION_USB_USED = "com.selvovel.glass3.platform.receiver.USB_USED";
    private String appName, packageName;
    private ICheckGlxssResource glxssChecker;

    /**
     * The name and package are read once here and reused in every reply.
     */
    public MutexReceiver(Context context, ICheckGlxssResource glxssChecker) {
        this.appName = getAppName(context);
        this.packageName = context.getPackageName();
        this.glxssChecker = glxssChecker;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String appNameTmp = intent.getStringExtra(MutexIntentParam.APP_NAME);
        String packNameTmp = intent.getStringExtra(MutexIntentParam.PACKAGE_NAME);
        String action = intent.getAction();

        // Without the package extra the self-check below can't run, so such broadcasts are
        // ignored.
        if (TextUtils.isEmpty(packNameTmp)) {
            LogUtil.w(logTag, "ignore unknown broadcast receiver!");
            return;
        }

        LogUtil.d(logTag, appName + "," + String.format("call appname = %s,packagename=%s", appNameTmp, packNameTmp));
        if (!packNameTmp.equals(this.packageName)) {
            if (ACTION_SEARCHING.equals(action)) {
                //其他应用在查找USB的使用者，告知对方本应用正在使用
                Intent info = new Intent(ACTION_USB_USED);
                info.putExtra(MutexIntentParam.APP_NAME, appName);
                info.putExtra(MutexIntentParam.PACKAGE_NAME, packageName);
                context.sendBroadcast(info);
            } else if (ACTION_USB_USED.equals(action)) {
                //USB已被其他应用占用，回调处理
                glxssChecker.onOccupied(appNameTmp);
            }
        }
    }

    /**
     * Resolves the label resource against this app's own resources. If that throws, as it does for
     * a label id of 0, it falls back to the plain label. It returns "Unknown" when that label is
     * empty or the package info can't be read.
     */
    public static synchronized String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w(logTag, e);
            return "Unknown";
        }
        if (null == packageInfo || packageInfo.applicationInfo == null) {
            return "Unknown";
        }
        int labelRes = packageInfo.applicationInfo.labelRes;

        try {
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            if (TextUtils.isEmpty(packageInfo.applicationInfo.nonLocalizedLabel)) {
                return "Unknown";
            }
            return packageInfo.applicationInfo.nonLocalizedLabel.toString();
        }
    }

    /**
     * Extra keys shared by the search and reply broadcasts; senders and receivers must use the
     * same strings.
     */
    public static class MutexIntentParam {
        public static final String APP_NAME = "app_name";
        public static final String PACKAGE_NAME = "package_name";
    }
}
