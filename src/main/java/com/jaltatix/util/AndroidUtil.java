package com.jaltatix.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.entity.MyAlertDialog;
import com.jaltatix.manager.ParamsManager;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class AndroidUtil {

    public static final int UNKNOW_APP = 0;
    public static final int USER_APP = 1;
    public static final int SYSTEM_APP = 2;
    public static final int SYSTEM_UPDATE_APP = 4;
    /**
     * 6 equals SYSTEM_APP | SYSTEM_UPDATE_APP, so these values combine as bit flags.
     */
    public static final int SYSTEM_REF_APP = 6;
    private static final int Permissions_Request = 0;
    private static final int Permissions_Request_Record_Audio = 1;
    private static final int Permissions_Request_Location = 2;
    private static final int Permissions_Request_Storage = 3;
    private static final int Permissions_Request_Phone = 4;
    private static final int Permissions_Request_Camera = 5;
    private static final int Permissions_Request_Call_Phone = 6;
    private static final String[] PermissionsArray = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
    };

    public static final String DOC = "application/msword";

    public static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

    public static final String XLS = "application/vnd.ms-excel";

    public static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";


    public static final String PPT = "application/vnd.ms-powerpoint";

    public static final String PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";

    public static final String PDF = "application/pdf";

    public static final String TXT = "text/plain";

    private static PowerManager.WakeLock ScreenWakeLock;

    private static PowerManager.WakeLock ProximityScreenOffWakeLock;

    private static PowerManager.WakeLock CPUWakeLock;

    private static int Dpi;

    private static long LastPromptMemoryTime;

    private static Camera camera;

    private static String deviceInfo;

    private static int lastLedARGB;

    private static int lastLedOffMS;

    private static int lastLedOnMS;

    private static int statusBarHeight;

    private static Toast toast;

    private static MediaCodecInfo.VideoCapabilities videoCapabilities;

    private static ArrayList<MyAlertDialog> UndisplayAlertDialogList = new ArrayList<>();

    private static HashMap<Integer, Notification> notificationMap = new HashMap<>();

    private static Boolean IsMSM8909Cpu = null;

    private static boolean CanRequestPermission = false;

    /**
     * Creates one shared screen wake lock on first use and reuses it. If it is already held,
     * nothing is acquired again, so a later releaseScreen still frees it with a single release.
     */
    public static void ScreenOn(Context context, boolean immediateRelease){
        if(ScreenWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            ScreenWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ScreenOn");
        }
        Log.e("ScreenOn", "isHeld:" + ScreenWakeLock.isHeld());
        if(ScreenWakeLock.isHeld()){
            return;
        }

        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time. With immediateRelease the
        // lock is dropped straight away, so the screen only wakes and the normal timeout then
        // applies.
        ScreenWakeLock.acquire();
        Log.e("ScreenOn", "release:" + immediateRelease);
        if(immediateRelease){
            //屏幕就会只亮一下
            ScreenWakeLock.release();
        }
    }

    public static void ScreenOn(Context context) {
        ScreenOn(context, true);
    }

    public static void releaseScreen(){
        try {
            Log.e("releaseScreen", "isHeld：" + ScreenWakeLock.isHeld());
            if(ScreenWakeLock!=null && ScreenWakeLock.isHeld()){
                ScreenWakeLock.release();
            }
        }catch (Exception e){
            Log.e("releaseScreen", e.getMessage());
        }
    }

    public static void acquireProximityScreenOffWakeLock(Context context){
        try{
            if(ProximityScreenOffWakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                ProximityScreenOffWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "ProximityScreenOff");
            }
            Log.e("acquireProximityScreenOffWakeLock", "isHeld:" + ProximityScreenOffWakeLock.isHeld());
            if(ProximityScreenOffWakeLock.isHeld()){
                return;
            }

            ProximityScreenOffWakeLock.acquire();
        }catch (Exception e){

        }
    }

    public static void releaseProximityScreenOffWakeLock(){
        try {
            Log.e("releaseProximityScreenOffWakeLock", "isHeld：" + ProximityScreenOffWakeLock.isHeld());
            if(ProximityScreenOffWakeLock!=null && ProximityScreenOffWakeLock.isHeld()){
                ProximityScreenOffWakeLock.release();
            }
        } catch (Exception e) {
            Log.e("releaseProximityScreenOffWakeLock", "Exception:" + e.getMessage());
        }
    }


    /**
     * Writes to the "PocSettingFile" preferences, then mirrors the same key and value into
     * ParamsManager. For "Account" and "Password", a null or blank value is dropped unless Config
     * allows empty credentials, and any non-String value is always dropped.
     */
    public static <T> void saveSharedPreferences(Context context, String key, T b){
        //防止把Account之类的账号密码清空
        if (key.equals("Account")
                || key.equals("Password")) {
            if (b == null) {
                if (!Config.canSetEmptyAccountPassword()) {
                    Log.i("saveSharedPreferences", "can not set empty account or password");
                    return;
                }
            } else {
                if (b instanceof String) {
                    if (TextUtils.isEmpty(((String) b).trim())) {
                        if (!Config.canSetEmptyAccountPassword()) {
                            Log.i("saveSharedPreferences", "can not set empty account or password");
                            return;
                        }
                    }
                } else {
                    Log.i("saveSharedPreferences", "account or password error");
                    return;
                }
            }

        }

        // Password values are masked in the log, while other keys log their value as given.
        Log.i("saveSharedPreferences", "key:" + key + ",value:" + (key.equals("Password") ? "******" : b));
        SharedPreferences pref = context.getSharedPreferences("PocSettingFile", 0);
        SharedPreferences.Editor editor = pref.edit();
        // A value of any other type, such as Double, puts nothing into the editor. The commit
        // still runs and ParamsManager.save still receives the value.
        if (b == null) {
            editor.putString(key, null);
        } else if (b instanceof Integer) {
            editor.putInt(key, (Integer) b);
        } else if (b instanceof String) {
            editor.putString(key, (String) b);
        } else if (b instanceof Boolean) {
            editor.putBoolean(key, (Boolean) b);
        } else if (b instanceof Float) {
            editor.putFloat(key, (Float) b);
        } else if (b instanceof Long) {
            editor.putLong(key, (Long) b);
        }
        // commit() writes synchronously, so the value is on disk before ParamsManager is updated.
        editor.commit();
        ParamsManager.getInstance(context).save(key, b);
    }

    public static void delSharedPreferences(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("PocSettingFile", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.commit();
        ParamsManager.getInstance(context).del(key);
    }

    public static void clear(Context context){
        SharedPreferences pref = context.getSharedPreferences("PocSettingFile", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
        ParamsManager.getInstance(context).clear();
    }

    /**
     * The type of the default b selects the getter, and a null default reads the key as a String.
     * If the file lacks the key, ParamsManager supplies the value using the same default.
     */
    public static <T> T loadSharedPreferences(Context context, String key, T b) {
        try {
            SharedPreferences pref = context.getSharedPreferences("PocSettingFile", 0);
            if (!pref.contains(key)) {
                Log.i("loadSharedPreferences", "ParamsManager:getValue:" + key);
                return ParamsManager.getInstance(context).getValue(key, b);
            } else {
                Log.i("loadSharedPreferences", "getValue:" + key);
                if (b == null) {
                    return (T) pref.getString(key, null);
                } else if (b instanceof String) {
                    return (T) pref.getString(key, (String) b);
                } else if (b instanceof Boolean) {
                    return (T) (Boolean) pref.getBoolean(key, (Boolean) b);
                } else if (b instanceof Float) {
                    return (T) (Float) pref.getFloat(key, (Float) b);
                } else if (b instanceof Integer) {
                    return (T) (Integer) pref.getInt(key, (Integer) b);
                } else if (b instanceof Long) {
                    return (T) (Long) pref.getLong(key, (Long) b);
                }
            }
        } catch (Exception e) {
            // A failed read, such as a type mismatch with the stored value, returns fixed
            // fallbacks rather than b. These are null for String, true for Boolean and 0 for
            // numeric types.
            Log.i("loadSharedPreferences", "Exception:" + e.getMessage());
            if (b == null) {
                return null;
            } else if (b instanceof String) {
                return null;
            } else if (b instanceof Boolean) {
                return (T) (Boolean) true;
            } else if (b instanceof Float) {
                return (T) (Float) 0f;
            } else if (b instanceof Integer) {
                return (T) (Integer) 0;
            } else if (b instanceof Long) {
                return (T) (Long) 0l;
            }
        }
        // Reached when the key exists but b has an unsupported type.
        return null;
    }

    /**
     * With isChange false an existing target file is kept; with isChange true it is always
     * overwritten. Errors are only logged, so a partly written file can remain.
     */
    public static void copyFromAssetsToSdcard(Context context, boolean isChange, String fromPath, String toPath) {
        File file = new File(toPath);
        if (!isChange) {//不需要更新时，文件已存在就不复制
            if (isChange || file.exists()) {
                Log.i("copyFromAssetsToSdcard", "no need");
                return;
            }
        }
        InputStream myInput = null;
        FileOutputStream myOutput = null;
        try {
            myInput = context.getResources().getAssets().open(fromPath);
            myOutput = new FileOutputStream(toPath);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream. A read of 0 bytes writes nothing and the loop
            // continues.
            while ((length = myInput.read(buffer, 0, 1024)) >= 0) {
                myOutput.write(buffer, 0, length);
            }
            Log.i("copyFromAssetsToSdcard", "end");
        } catch (FileNotFoundException e) {
            Log.i("copyFromAssetsToSdcard", "Exception:" + e.getMessage());
        } catch (IOException e) {
            Log.i("copyFromAssetsToSdcard", "Exception:" + e.getMessage());
        } finally {
            try {
                if (myOutput != null) {
                    myOutput.close();
                }
            } catch (IOException e) {
                Log.i("copyFromAssetsToSdcard", "Exception:" + e.getMessage());
            }
            try {
                if (myInput != null) {
                    myInput.close();
                }
            } catch (IOException e) {
                Log.i("copyFromAssetsToSdcard", "Exception:" + e.getMessage());
            }
        }
    }


    /**
     * Scales each axis on its own, so aspect ratio is not kept. For example, 200x100 to 100x100
     * gives factors 0.5 and 1.0.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) dstWidth / width);
        float scaleHeight = ((float) dstHeight / height);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbmp;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("getVersionCode", "Exception:" + e.getMessage());
        }
        return versionCode;
    }

    /**
     * Returns "" when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("getVersionName", "Exception:" + e.getMessage());
        }
        return versionName;
    }

    public static boolean isNetWorkConnected(Context context) {
        // The RedPTT build always reports a connection without querying the system.
        if (Config.IsRedPTTVersion()) {
            return true;
        }
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                // Both checks must pass; a network that is available but not connected counts as
                // offline.
                if (mNetworkInfo.isAvailable() && mNetworkInfo.isConnected()) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.i("isNetWorkConnected", "Exception:" + e.getMessage());
        }
        return false;
    }

    public static void backHome(Application context) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // FLAG_ACTIVITY_NEW_TASK is required because this starts from an Application context, not
        // an Activity.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(homeIntent);
    }

    /**
     * Returns silently when the path is null, missing or a directory. "-r" replaces an installed
     * package. On API 24 and later, "-i" names packageName as installer and "--user 0" targets the
     * primary user.
     */
    public static void installSilently(String packageName, String path) {
        if (null == path) {
            return;
        }
        File apkFile = new File(path);
        if (!apkFile.exists() || apkFile.isDirectory()) {
            return;
        }
        String[] args;
        if (Build.VERSION.SDK_INT >= 24) {
            args = new String[]{"pm", "install", "-r", "-i", packageName, "--user", "0", path};
        } else {
            args = new String[]{"pm", "install", "-r", path};
        }
        Runtime runtime = Runtime.getRuntime();
        try {
            // The process is not waited on, so success or failure of the install is never seen
            // here.
            runtime.exec(args);
        } catch (IOException e) {
            Log.i("installSilently", "Exception:" + e.getMessage());
        }
    }

    public static void removeFirstChild(ViewGroup viewGroup) {
        if (viewGroup.getChildCount() <= 0) {
            return;
        }
        viewGroup.removeViewAt(0);
    }

    public static void installApk(Context context, String installer) {
        Log.i("installApk", "path:" + installer);
        File apkFile = new File(installer);
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        String type;

        if (Build.VERSION.SDK_INT >= 24) { // 判读版本是否在7.0以上
            Log.i("installApk", "7.0以上，正在安装apk...");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            data = getUriFromFile(context, apkFile);
            type = "application/vnd.android.package-archive";
        } else {
            Log.i("installApk", "7.0以下，正在安装apk...");
            data = Uri.fromFile(apkFile);
            type = "application/vnd.android.package-archive";
        }
        intent.setDataAndType(data, type);
        context.startActivity(intent);
    }

    /**
     * Partial wake lock that keeps the CPU running with the screen off and no timeout, until
     * releaseCPU is called.
     */
    public static void keepCPU(Context context) {

        try {
            if (CPUWakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                CPUWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "KeepCPU");
            }
            Log.e("keepCPU", "isHeld：" + CPUWakeLock.isHeld());
            // Wake locks are reference-counted by default. Skipping the acquire when already held
            // keeps one releaseCPU enough to free it.
            if (CPUWakeLock.isHeld()) {
                return;
            }

            CPUWakeLock.acquire();
        } catch (Exception e) {
            Log.e("keepCPU", e.getMessage());
        }
    }

    public static boolean isHeldCPU() {
        try {
            if (CPUWakeLock != null) {
                return CPUWakeLock.isHeld();
            }
        } catch (Exception e) {
            Log.e("isHeldCPU", e.getMessage());
        }
        return false;
    }

    public static void releaseCPU() {
        try {
            Log.e("releaseCPU", "isHeld：" + CPUWakeLock.isHeld());
            if (CPUWakeLock != null && CPUWakeLock.isHeld()) {
                CPUWakeLock.release();
            }
        } catch (Exception e) {
            Log.e("releaseCPU", e.getMessage());
        }
    }


    /**
     * Measuring with UNSPECIFIED lets the view take its natural size, which is then used for
     * layout before drawing.
     */
    public static Bitmap convertViewToBitmap(View view) {
        if (view == null) {
            return null;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Turning the cache off and back on drops any earlier cache, so the rebuild reflects the
        // current content.
        view.setDrawingCacheEnabled(false);
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    /**
     * Allocates a new bitmap at 4 bytes per pixel, so 100x50 takes 20000 bytes. A zero width or
     * height makes createBitmap throw.
     */
    public static Bitmap getViewBitmap(View v) {
        int[] size = getMeasuredSize(v);
        Bitmap bit = Bitmap.createBitmap(size[0], size[1], Bitmap.Config
                .ARGB_8888);
        v.draw(new Canvas(bit));
        return bit;
    }

    public static Bitmap getViewBitmap(View v, int width, int height) {
        Bitmap bit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bit));
        return bit;
    }

    /**
     * Returns true when overlay drawing is allowed or not needed: special-screen or no-screen
     * devices, or API below 23. Otherwise it shows a toast, opens the overlay settings and returns
     * false.
     */
    public static boolean checkFloatPermission(Activity activity) {

        if (Config.isSpecialScreen()) {
            return true;
        }
        if (Config.isNoScreenDevice()) {
            return true;
        }

        //6.0以下都默认有浮动窗口权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                final boolean canDrawOverlays = Settings.canDrawOverlays(activity);
                // On this model the settings page is never opened, so the current permission is
                // returned as is.
                if ("RG360".equals(android.os.Build.MODEL)) {
                    //该型号不跳转到权限设置页面
                    return canDrawOverlays;
                }
                if (canDrawOverlays) {
                    return true;
                }
                //无权限
                AndroidUtil.showToast(activity, activity.getString(R.string.needFloatPermission));
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                // The user's choice comes back through onActivityResult with request code 1014, so
                // callers must treat false as "wait", not "denied".
                activity.startActivityForResult(intent, 1014);
                return false;
            } catch (Exception e) {
                Log.e("checkFloatPermission", e.getMessage());
            }
            // Any exception while checking counts as no permission.
            return false;
        }
        return true;
    }

    /**
     * Same test as checkFloatPermission without toast or settings screen, so it can run from any
     * Context.
     */
    public static boolean hasFloatPermission(Context context) {


        //6.0以下都默认有浮动窗口权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return Settings.canDrawOverlays(context);
            } catch (Exception e) {
                Log.e("hasFloatPermission", e.getMessage());
            }
            return false;
        }
        return true;
    }


    /**
     * NEW_TASK lets these helpers start from a non-Activity context. Start failures such as a
     * missing activity are logged and swallowed.
     */
    public static void startActivity(Context context, Class<? extends Activity> cls) {
        try {
            Intent appIntent = new Intent(context, cls);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(appIntent);
        } catch (Exception e) {
            Log.e("startActivity", e.getMessage());
        }
    }

    public static void startActivity(Context context, String action) {
        try {
            Intent appIntent = new Intent(action);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(appIntent);
            Log.e("startActivity", action);
        } catch (Exception e) {
            Log.e("startActivity", e.getMessage());
        }
    }

    public static void startActivity(Context context, String packageName, String name) {
        Log.e("startActivity", "packageName:" + packageName + ",className" + name);
        // An empty package or class name returns without trying to start anything.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(name)) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClassName(packageName, name);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("startActivity", e.getMessage());
        }
    }

    public static void startMainActivity(Context context, String action) {
        startMainActivity(context, action, false);
    }

}
