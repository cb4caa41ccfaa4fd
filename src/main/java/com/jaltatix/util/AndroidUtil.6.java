package com.jaltatix.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.entity.MyAlertDialog;
import com.jaltatix.entity.StorageInfo;
import com.jaltatix.manager.AudioRecordManager;
import com.jaltatix.manager.LimitLocalFileMemoryManager;
import com.jaltatix.manager.ParamsManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Android API 有关工具类
 */
@SuppressWarnings("deprecation")
public class AndroidUtil {
    private static HashMap<Integer, Notification> notificationMap = new HashMap<>();

    /**
     * Restarts the whole app. Parameters are saved first so nothing is lost when the process
     * exits. Notification 1 is cancelled so no stale notification is left behind.
     */
    public static void restartApp(Context context) {
        //即重启整个程序
        ParamsManager.getInstance(context).saveFile();
        if (PocService.Self != null) {
            PocService.Self.getDeviceManager().closeLaser();
        }
        //创建一个Intent
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // FLAG_ONE_SHOT lets the relaunch intent fire only once. It is scheduled before the
        // service is stopped and the process exits, so the alarm is already set with the system
        // when this process dies.
        PendingIntent restartIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //1秒钟后重启应用
        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, restartIntent);
        context.stopService(new Intent(context, PocService.class));
        CancelNotification(context, 1);
        AndroidUtil.exit("restartApp", context);
    }

    /**
     * 递归查找下拉菜单
     */
    public static List<View> findSpinner(ViewGroup pV) {
        List<View> sV = new ArrayList<>();
        if (pV != null) {
            for (int i = 0; i < pV.getChildCount(); i++) {
                View child = pV.getChildAt(i);
                // Spinner is itself a ViewGroup, so it must be tested first. Otherwise the search
                // would descend into its item views instead of returning the Spinner.
                if (child instanceof Spinner) {
                    sV.add(child);
                } else if (child instanceof ViewGroup) {
                    List<View> result = findSpinner((ViewGroup) child);
                    if (result.size() > 0) {
                        sV.addAll(result);
                    }
                }
            }
        }
        return sV;
    }

    /**
     * 递归查找CompoundButton
     */
    public static List<View> findCompoundButton(ViewGroup pV) {
        List<View> sV = new ArrayList<>();
        if (pV != null) {
            for (int i = 0; i < pV.getChildCount(); i++) {
                View child = pV.getChildAt(i);
                if (child instanceof CompoundButton) {
                    sV.add(child);
                } else if (child instanceof ViewGroup) {
                    List<View> result = findCompoundButton((ViewGroup) child);
                    if (result.size() > 0) {
                        sV.addAll(result);
                    }
                }
            }
        }
        return sV;
    }

    /**
     * 递归查找可以点击的view
     */
    public static ArrayList<View> findClickableView(ViewGroup pV) {
        ArrayList<View> result = new ArrayList<>();

        if (pV != null) {
            for (int i = 0; i < pV.getChildCount(); i++) {
                View child = pV.getChildAt(i);
                // Spinner is tested before ViewGroup because Spinner is a ViewGroup. A Spinner is
                // collected as one clickable view, not searched for clickable children.
                if (child instanceof Spinner) {
                    Log.e("findFocusableView", "Spinner:" + child.isClickable());
                    Log.e("findFocusableView", "Spinner:" + child.getVisibility());
                    if (child.isClickable() && child.getVisibility() == View.VISIBLE && !result.contains(child)) {
                        result.add(child);
                    }
                } else if (child instanceof ViewGroup) {
                    // Other ViewGroups are only searched, never added themselves, even when they
                    // are clickable.
                    ArrayList<View> childList = findClickableView((ViewGroup) child);
                    Log.e("findFocusableView", "childList:" + childList.size());
                    for (int j = 0; j < childList.size(); j++) {
                        // The contains checks keep each view once. This makes the cost quadratic
                        // in the number of views found.
                        if (!result.contains(childList.get(j))) {
                            result.add(childList.get(j));
                        }
                    }
                } else {
                    Log.e("findFocusableView", "child:" + child.isClickable());
                    Log.e("findFocusableView", "child:" + child.getVisibility());
                    if (child.isClickable() && child.getVisibility() == View.VISIBLE) {
                        if (!result.contains(child)) {
                            result.add(child);
                        }
                        if (child instanceof TextView) {
                            Log.e("findFocusableView", "child:" + child.getId() + ((TextView) child).getText());
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 对话框显示
     */
    public static void alert(final Activity activity, String title, View contentView) {
        // When alert dialogs are prohibited by config, nothing is shown or queued.
        if (Config.isProhibitAlertDialog()) {
            return;
        }
        //要先从ViewGroup中移除，否则报错 contentView.parent already has a parent
        if (contentView.getParent() != null)
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.alert);
        builder.setTitle(title);
        builder.setView(contentView);
        builder.setPositiveButton(activity.getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog alertDialog = builder.create();
        setAlertDialogWindow(alertDialog);
        MyAlertDialog myAlertDialog = new MyAlertDialog(activity, alertDialog, contentView);

        // A dialog cannot be shown while the activity has no window focus or is finishing. Such
        // dialogs are queued to be shown later instead of being dropped.
        if (activity.hasWindowFocus() && !activity.isFinishing()) {
            showAlertDialog(activity, alertDialog, contentView);
        } else {
            addUndisplayAlertDialogList(myAlertDialog);
        }
    }

    /**
     * Unlike the titled overload, this builds a bare dialog with no icon, title or OK button. It
     * does not call setAlertDialogWindow.
     */
    public static void alert(final Activity activity, View contentView) {
        //要先从ViewGroup中移除，否则报错 contentView.parent already has a parent
        if (contentView.getParent() != null)
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(contentView);

        AlertDialog alertDialog = builder.create();
        MyAlertDialog myAlertDialog = new MyAlertDialog(activity, alertDialog, contentView);

        if (activity.hasWindowFocus() && !activity.isFinishing()) {
            showAlertDialog(activity, alertDialog, contentView);
        } else {
            addUndisplayAlertDialogList(myAlertDialog);
        }
    }

    public static int getApplicationIconId(Context context) {
        int res = 0;
        try {
            // Returns 0 when the package lookup fails.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            res = packageInfo.applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("getApplicationIconId", "Exception:" + e.getMessage());
        }

        return res;
    }

    public static Notification getNotification(int notificationId) {
        // Returns null for an id that has no stored notification.
        return notificationMap.get(notificationId);
    }

    /**
     * 更新音频模式
     */
    public static void updateAudioMode(Context context) {
        // A missing preference counts as 1. Only an explicit 0 leaves the audio routing untouched.
        int BluetoothPTTStatus = (int) loadSharedPreferences(context, "BluetoothPTTStatus", 1);
        Log.i("updateAudioMode", "BluetoothPTTStatus:" + BluetoothPTTStatus);
        if (BluetoothPTTStatus == 0) {
            return;
        }
        // The mode is not changed while the call state is not idle, so a phone call's routing is
        // left alone.
        if (!IsCallStateIDLE(context)) {
            return;
        }

        AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));

        int mode = AudioManager.MODE_NORMAL;
        Log.i("updateAudioMode", "isBluetoothScoOn:" + audioManager.isBluetoothScoOn());
        if (audioManager.isBluetoothScoOn()) {
            // When the config requires it, the mode stays NORMAL while recording over SCO.
            // Otherwise SCO uses MODE_IN_COMMUNICATION.
            if (AudioRecordManager.IsRecording && Config.needSetNormalAudioModeWhenStartSco()) {
                mode = AudioManager.MODE_NORMAL;
            } else {
                mode = AudioManager.MODE_IN_COMMUNICATION;
            }
        } else {
            if (isEarMode(context)) {
                //耳话模式为响筒模式
                mode = AudioManager.MODE_IN_COMMUNICATION;
            } else {
                boolean isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
                Log.i("updateAudioMode", "isWiredHeadsetOn:" + isWiredHeadsetOn);
                if (isWiredHeadsetOn) {
                    mode = AudioManager.MODE_IN_COMMUNICATION;
                } else {
                    mode = AudioManager.MODE_NORMAL;
                }
            }
        }
        Log.i("updateAudioMode", "mode:" + mode);
        // setMode is called only when the mode differs, avoiding redundant routing changes.
        if (audioManager.getMode() != mode) {
            Log.i("updateAudioMode", "setMode:" + mode);
            audioManager.setMode(mode);
        }
    }

    /**
     * 更新扬声器模式
     */
    public static void updateSpeakerphoneOn(Context context) {
        int BluetoothPTTStatus = (int) loadSharedPreferences(context, "BluetoothPTTStatus", 1);
        Log.i("updateSpeakerphoneOn", "BluetoothPTTStatus:" + BluetoothPTTStatus);
        if (BluetoothPTTStatus == 0) {
            return;
        }
        if (!IsCallStateIDLE(context)) {
            return;
        }

        boolean on = true;
        AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // VersionType 105 always keeps the speaker on. With VersionType 237, the speaker also
        // stays on while Bluetooth audio is connected.
        if (Config.VersionType != 105) {
            if (BluetoothUtil.isBluetoothA2dpOn(context) || audioManager.isBluetoothScoOn()) {
                if (Config.VersionType == 237) {
                    on = true;
                } else {
                    on = false;
                }
            } else {
                if (isEarMode(context)) {
                    on = false;
                } else {
                    boolean isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
                    Log.i("updateSpeakerphoneOn", "isWiredHeadsetOn:" + isWiredHeadsetOn);
                    if (isWiredHeadsetOn) {
                        on = false;
                    } else {
                        on = true;
                    }
                }
            }
        }

        audioManager.setSpeakerphoneOn(on);
        Log.i("updateSpeakerphoneOn", "setSpeakerphoneOn:" + on);

        // Read back only for logging, to show whether the platform accepted the setting.
        boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        Log.i("updateSpeakerphoneOn", "isSpeakerphoneOn:" + isSpeakerphoneOn);
    }

    public static boolean isEarMode(Context context) {
        boolean displaySoundMode = (boolean) loadSharedPreferences(context, "DisplaySoundMode", false);

        // Ear mode needs both the DisplaySoundMode switch and SoundMode == 1. Missing preferences
        // default to off and 0.
        return displaySoundMode && (int) loadSharedPreferences(context, "SoundMode", 0) == 1;
    }

    /**
     * 是否支持触摸屏
     */
    public static boolean isSupportTouch(Context context) {
        PackageManager pm = context.getPackageManager();
        // Any one of the four touchscreen features counts as touch support.
        boolean isSupport_TOUCHSCREEN = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        boolean isSupport_TOUCHSCREEN_MULTITOUCH = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        boolean isSupport_TOUCHSCREEN_MULTITOUCH_DISTINCT = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
        boolean isSupport_TOUCHSCREEN_MULTITOUCH_JAZZHAND = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND);
        Log.i("isSupportTouch", "isSupport_TOUCHSCREEN:" + isSupport_TOUCHSCREEN);
        Log.i("isSupportTouch", "isSupport_TOUCHSCREEN_MULTITOUCH:" + isSupport_TOUCHSCREEN_MULTITOUCH);
        Log.i("isSupportTouch", "isSupport_TOUCHSCREEN_MULTITOUCH_DISTINCT:" + isSupport_TOUCHSCREEN_MULTITOUCH_DISTINCT);
        Log.i("isSupportTouch", "isSupport_TOUCHSCREEN_MULTITOUCH_JAZZHAND:" + isSupport_TOUCHSCREEN_MULTITOUCH_JAZZHAND);
        return isSupport_TOUCHSCREEN || isSupport_TOUCHSCREEN_MULTITOUCH ||
                isSupport_TOUCHSCREEN_MULTITOUCH_DISTINCT || isSupport_TOUCHSCREEN_MULTITOUCH_JAZZHAND;
    }

    /**
     * Returns null when the asset cannot be opened or read. The input stream is closed in every
     * case.
     */
    public static byte[] readAssets(Context context, String name) {
        Log.i("readAssets", "fileName:" + name);
        byte[] result = null;
        InputStream is = null;
        ByteArrayOutputStream outStream = null;
        try {
            is = context.getResources().getAssets().open(name);

            outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }

            outStream.flush();
            result = outStream.toByteArray();
        } catch (Exception ex) {
            Log.i("readAssets", "exception:" + ex.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Log.i("readAssets", "exception:" + ex.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * 播放声音
     */
    public static void playRaw(Context context, int resId) {
        Log.i("playRaw", "id:" + resId);
        MediaPlayer mPlayer = MediaPlayer.create(context, resId);
        mPlayer.start();
    }

    /**
     * A writable root gets a fixed subfolder (/MCU/ or /DCIM/), and Fangyuan builds use the root
     * itself. A root that cannot be written falls back to the app's package-data folder on the
     * chosen storage.
     */
    public static File getSaveExternalStorageDirectory(Context context) {
        File file = getExternalStorageDirectory(context);
        Log.i("getExternalStorageDirectory", "canWrite:" + file.canWrite());
        if (file.canWrite()) {
            if (!Config.isFangyuanVersion()) {
                if (Config.isTianlongDevice()) {
                    file = new File(file.getAbsolutePath() + "/MCU/");
                } else {
                    file = new File(file.getAbsolutePath() + "/DCIM/");
                }
            }
        } else {
            file = getExternalStorageDirectory(context, true);
        }
        Log.i("getExternalStorageDirectory", "path:" + file);
        return file;
    }

    public static File getExternalStorageDirectory(Context context) {
        return getExternalStorageDirectory(context, false);
    }

    /**
     * DefaultStorageLocation selects the root: 0 for internal storage, 1 for external SD with an
     * internal fallback, 2 for the path in the persist.sys.sd.defaultpath property. Any other
     * value, a missing property or a path that is not a directory falls through to
     * Environment.getExternalStorageDirectory().
     */
    public static File getExternalStorageDirectory(Context context, boolean usePackageData) {
        int defaultStorageLocation = (int) loadSharedPreferences(context, "DefaultStorageLocation", Constant.getDefaultStorageLocation());
        Log.i("getExternalStorageDirectory", "DefaultStorageLocation:" + defaultStorageLocation);
        if (Config.isFangyuanVersion()) {
            //芳远设备默认为外置SD卡
            defaultStorageLocation = 1;
        }
        StorageInfo storageInfo = null;
        if (defaultStorageLocation == 2) {
            String defaultPath = getProperties("persist.sys.sd.defaultpath");
            if (defaultPath != null) {
                Log.i("getExternalStorageDirectory", "defaultPath:" + defaultPath);
                File file = new File(defaultPath);
                if (file.exists() && file.isDirectory()) {
                    Log.i("getExternalStorageDirectory", "path:" + file.getAbsolutePath());
                    String sdCardPath = getRemovableSdCardPath(context);
                    String path = file.getAbsolutePath();
                    // The package-data subfolder is used only when the configured path is the
                    // removable SD card itself.
                    if (sdCardPath != null && path.equals(sdCardPath)) {
                        if (usePackageData) {
                            path = defaultPath + "/Android/data/" + context.getPackageName();
                            file = new File(path);
                            Log.i("getExternalStorageDirectory", "exists /Android/data/:" + file.exists());
                            if (!file.exists()) {
                                // getFilesDir is called only for its side effect when the package
                                // folder is missing. Its return value is discarded.
                                getFilesDir(context);
                            }
                        }
                    }
                    Log.i("getExternalStorageDirectory", "" + file.toString());
                    return file;
                }
            }
        } else if (defaultStorageLocation == 0) {
            storageInfo = getInternalStorage(context);
            Log.i("getExternalStorageDirectory", "InternalStorage:" + storageInfo);
        } else if (defaultStorageLocation == 1) {
            storageInfo = getExternalStorage(context);
            Log.i("getExternalStorageDirectory", "ExternalStorage:" + storageInfo);
            if (storageInfo != null) {
                if (usePackageData) {
                    storageInfo.path = storageInfo.path + "/Android/data/" + context.getPackageName();
                    File file = new File(storageInfo.path);
                    Log.i("getExternalStorageDirectory", "exists /Android/data/:" + file.exists());
                    if (!file.exists()) {
                        getFilesDir(context);
                    }
                }
            } else {
                storageInfo = getInternalStorage(context);
                Log.i("getExternalStorageDirectory", "InternalStorage:" + storageInfo);
            }
        }
        if (storageInfo != null) {
            Log.i("getExternalStorageDirectory", "path:" + storageInfo.path);
            return new File(storageInfo.path);
        } else {
            Log.i("getExternalStorageDirectory", "use interval storage");
            return Environment.getExternalStorageDirectory();
        }
    }

    /**
     * Lists volumes through the hidden StorageManager.getVolumeList by reflection and returns the
     * first removable one. Returns null when there is none or when any reflective call fails.
     */
    public static String getRemovableSdCardPath(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(storageManager);
            int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                Log.i("StorageVolume", "path:" + path);
                if ((Boolean) isRemovable.invoke(storageVolumeElement)) {
                    return path;
                }
            }
        } catch (Exception e) {
            Log.e("getRemovableSdCardPath", "Exception:" + e.getMessage());
        }
        return null;
    }

    /**
     * 校验音频内存是否够
     */
    public static void CheckAudioMemory(Context context) {
        boolean isLowMemory = isLowMemory(context);
        Log.e("CheckAudioMemory", "isLowMemory:" + isLowMemory);
        if (isLowMemory) {
            // On Fangyuan builds low memory is only logged, and local files are not limited.
            if (Config.isFangyuanVersion()) {
                return;
            }
            limitLocalFileMemory(context);
        }
    }

    /**
     * 校验视频内存是否够
     */
    public static void CheckVideoMemory(Context context) {
        boolean isLowMemory = isLowMemory(context);
        Log.e("CheckVideoMemory", "isLowMemory:" + isLowMemory);
        if (isLowMemory) {
            if (Config.isFangyuanVersion()) {
                return;
            }
            limitLocalFileMemory(context);
        }
    }

    /**
     * 限制本地文件的内存
     */
    public static void limitLocalFileMemory(Context context) {
        LimitLocalFileMemoryManager.getInstance(context).startLimitLocalFile();
    }

    /**
     * Thresholds are powers of 1024, e.g. 1536 gives "1.50 KB" and 3145728 gives "3.00 MB". Zero
     * is special-cased because "#.00" would render it as ".00". Negative sizes fall into the byte
     * branch.
     */
    public static String formatFileSize(long fileS) {// 转换文件大小
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString;
        if (fileS < 1024) {
            fileSizeString = fileS == 0 ? "0 B" : df.format((double) fileS) + " B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + " KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + " MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + " GB";
        }
        return fileSizeString;
    }

    /**
     * 音频时间格式化
     *
     * @param second 秒数
     */
    public static String formatAudioTime(long second) {
        long h = second / 3600;
        long l = second % 3600;
        long m = l / 60;
        long s = l % 60;

        StringBuffer buffer = new StringBuffer();
        if (h > 0) {
            buffer.append(h + ":");
        }
        if (m > 0) {
            if (buffer.length() > 0 && m < 10) {
                buffer.append("0");
            }
            buffer.append(m + "'");
        }
        if (buffer.length() > 0 && s < 10) {
            buffer.append("0");
        }
        buffer.append(s + "\u2033");
        return buffer.toString();
    }

    /**
     * 获取所有Launcher的app
     */
    public static ArrayList<ApplicationInfo> getAllLauncherApp(Context context, ArrayList<String> packageNameList) {
        ArrayList<ApplicationInfo> appInfoList = new ArrayList<>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> mAllApps = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        ArrayList<String> packageNameList2 = new ArrayList<>();
        for (ResolveInfo info : mAllApps) {
            // Each package is listed once even when it has several launcher activities, and this
            // app's own package is always left out.
            if (!packageNameList2.contains(info.activityInfo.applicationInfo.packageName) && !info.activityInfo.applicationInfo.packageName.equals(context.getPackageName())) {
                // A null or empty filter list means every launcher app is returned.
                if (packageNameList == null || packageNameList.size() == 0 || packageNameList.contains(info.activityInfo.applicationInfo.packageName)) {
                    appInfoList.add(info.activityInfo.applicationInfo);
                    packageNameList2.add(info.activityInfo.applicationInfo.packageName);
                }
                Log.i("getAllLauncherApp", "packageName:" + info.activityInfo.applicationInfo.packageName);
            }
        }

        return appInfoList;
    }

    public static void startUsbStorageActivity(Context context) {
        ComponentName componentName = new ComponentName("com.android.systemui", "com.android.systemui.usb.UsbStorageActivity");
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity. startActivity
        // throws ActivityNotFoundException when this system component is absent on the device.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(componentName);
        context.startActivity(intent);
    }

    public static void startUsbSettingsActivity(Context context) {
        ComponentName componentName = new ComponentName("com.android.settings", "com.android.settings.UsbSettings");
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(componentName);
        context.startActivity(intent);
    }

}
