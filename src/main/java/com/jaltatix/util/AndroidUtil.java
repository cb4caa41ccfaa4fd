/*
 * Static Android helpers for one app, covering wake locks, preferences, runtime permissions, alert
 * dialogs, notifications, storage volumes, media and picker intents, audio routing, codec queries
 * and view-tree searches. The class is never instantiated, so its static fields are shared by
 * every caller in the process: three lazily built wake locks, a reused Toast, a queue of dialogs
 * waiting for window focus, a map of posted notifications and several cached device values.
 * Preference writes go to the PocSettingFile SharedPreferences file and then to ParamsManager, and
 * reads fall back to ParamsManager when the file lacks the key. Dialog builders create an
 * AlertDialog and style its window, then either show it through showAlertDialog when the activity
 * has focus or park it in UndisplayAlertDialogList. Many methods catch their own exceptions, log
 * them and return a neutral default instead of throwing.
 */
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
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodecList;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DialogTitle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import com.bozhou.mode.ModeManager;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jaltatix.MainView;
import com.jaltatix.MyApplication;
import com.jaltatix.PocService;
import com.jaltatix.common.Constant;
import com.jaltatix.device.handler.MAX11;
import com.jaltatix.entity.StorageInfo;
import com.jaltatix.listener.MyAudioFocusChange;
import com.jaltatix.manager.AudioRecordManager;
import com.jaltatix.manager.LimitLocalFileMemoryManager;
import com.jaltatix.view.MarqueeTextViewInterface;
import com.serenegiant.usb.Size;
import dalvik.system.PathClassLoader;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Static helpers for launching the app, toasts, notifications, alert dialogs and runtime
 * permissions. All state here is static, so it is shared across the whole process. Permission
 * request codes in use are 0 location, 1 record audio, 3 storage, 4 phone state, 5 camera and 6
 * call phone; a result handler has to tell them apart by these values.
 * <p>
 * Android API 有关工具类
 * <p>
 * Static helpers for list sizing, visibility checks, launcher and package queries, resource lookup
 * by name, SIM counting and media picker intents. The only state is the cached CPU check and the
 * permission flag, both shared by the whole process.
 */
@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class AndroidUtil {

    /**
     * App type codes. getAppType returns 0 when its own package lookup fails, 1 for a user app and
     * 6 when either system flag is set; 6 equals SYSTEM_APP | SYSTEM_UPDATE_APP, that is 2 | 4.
     */
    public static final int UNKNOW_APP = 0;
    public static final int USER_APP = 1;
    public static final int SYSTEM_APP = 2;
    public static final int SYSTEM_UPDATE_APP = 4;
    public static final int SYSTEM_REF_APP = 6;
    private static final int Permissions_Request = 0;
    private static final int Permissions_Request_Record_Audio = 1;
    private static final int Permissions_Request_Location = 2;
    private static final int Permissions_Request_Storage = 3;
    private static final int Permissions_Request_Phone = 4;
    private static final int Permissions_Request_Camera = 5;
    private static final int Permissions_Request_Call_Phone = 6;
    /**
     * Nine runtime permissions that requestPermission asks for in one batch;
     * checkLocationPermission also walks this whole list when the app targets an SDK below 23.
     * getPermissionsarray hands out this same array object, so a caller that changes an element
     * changes what requestPermission asks for.
     */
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

    /**
     * MIME type strings for office documents, PDF and plain text, public for callers that build
     * view intents; openFile itself asks MediaFile for the type by file name.
     */
    public static final String DOC = "application/msword";

    public static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

    public static final String XLS = "application/vnd.ms-excel";

    public static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";


    public static final String PPT = "application/vnd.ms-powerpoint";

    public static final String PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";

    public static final String PDF = "application/pdf";

    public static final String TXT = "text/plain";

    /**
     * Bright screen wake lock built on first use by ScreenOn and reused by later calls and by
     * releaseScreen.
     */
    private static PowerManager.WakeLock ScreenWakeLock;

    /**
     * Created on first use by acquireProximityScreenOffWakeLock and kept for the process, so
     * releaseProximityScreenOffWakeLock acts on the same instance that was acquired.
     */
    private static PowerManager.WakeLock ProximityScreenOffWakeLock;

    /**
     * Partial wake lock built once by keepCPU; isHeldCPU and releaseCPU read this same instance,
     * so they only have something to act on after keepCPU has run.
     */
    private static PowerManager.WakeLock CPUWakeLock;

    /**
     * Cached densityDpi; 0 means not yet read, so getScreenDPI keeps querying resources until a
     * non-zero value has been stored.
     */
    private static int Dpi;

	/**
	 * Wall-clock millis of the last low-storage toast in isLowMemory. It starts at 0, so on the
	 * first low reading the difference from the current time is far above ten minutes and the
	 * prompt passes the gap test.
	 */
	private static long LastPromptMemoryTime = 0;

    /**
     * Back camera handle used by getSupportedVideoSizes only to read parameters; it is released
     * right after, but the field keeps the released object, which is why that method reopens the
     * camera when getParameters fails.
     */
    private static Camera camera = null;

    /**
     * Text built once by getDeviceInfo and returned unchanged by every later call for the life of
     * the process.
     */
    private static String deviceInfo;

    /**
     * LED colour and on/off timing remembered from the last NotifyNotification call with
     * changeLight true; calls with changeLight false reuse these three values.
     */
    private static int lastLedARGB;

    private static int lastLedOffMS;

    private static int lastLedOnMS;

    /**
     * Cached status bar height in pixels; 0 means unknown, so getStatusBarHeight repeats the
     * resource lookup until it resolves.
     */
    private static int statusBarHeight;

    /**
     * The one Toast reused by showToast: later messages replace the text of this instance instead
     * of queueing new toasts behind it.
     */
    private static Toast toast;

    private static MediaCodecInfo.VideoCapabilities videoCapabilities;

    /**
     * Dialogs built while their activity had no window focus or was finishing. The alert methods
     * append to it and getUndisplayAlertDialogList returns the live list; no method in this class
     * removes entries, so removal happens only through the returned list.
     */
    private static ArrayList<MyAlertDialog> UndisplayAlertDialogList = new ArrayList<MyAlertDialog>();

    /**
     * Last Notification posted per id by NotifyNotification. CancelNotification stores null for
     * the id rather than removing the key, so getNotification returns null for both cancelled and
     * never-posted ids.
     */
    private static HashMap<Integer, Notification> notificationMap = new HashMap<Integer, Notification>();

    /**
     * Three-state cache for isMSM8909Cpu: null until the first call scans the CPU info file, then
     * the fixed answer for the rest of the process.
     */
    private static Boolean IsMSM8909Cpu = null;

    /**
     * Gate for the single-permission check methods: they call requestPermissions only when this is
     * true and the system says a rationale should be shown, and otherwise they toast.
     * requestPermission sets it to false whenever it sends a batch request, and
     * setCanRequestPermission is the only way to turn it back on.
     */
    private static boolean CanRequestPermission = false;

    /**
     * Turns the screen on with a bright wake lock that carries ACQUIRE_CAUSES_WAKEUP. With
     * immediateRelease true the lock is released straight after acquire, so the screen wakes but
     * normal timeout applies; with false it stays held until releaseScreen.
     */
    public static void ScreenOn(Context context, boolean immediateRelease){
        if(ScreenWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            ScreenWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ScreenOn");
        }
        Log.e("ScreenOn", "isHeld:" + ScreenWakeLock.isHeld());
        // Wake locks count references by default, so acquiring an already held lock again would
        // need two releases; returning early keeps at most one acquisition outstanding.
        if(ScreenWakeLock.isHeld()){
            return;
        }

        ScreenWakeLock.acquire();
        Log.e("ScreenOn", "release:" + immediateRelease);
        if(immediateRelease){
            //屏幕就会只亮一下
            ScreenWakeLock.release();
        }
    }

    /**
     * Wake-only variant: acquires and releases at once, so the screen lights but is not held on.
     */
    public static void ScreenOn(Context context) {
        ScreenOn(context, true);
    }

    /**
     * Releases the bright screen lock only if it is currently held, so calling this when nothing
     * was acquired does not throw from release(). Exceptions are caught and logged.
     */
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

    /**
     * Holds a PROXIMITY_SCREEN_OFF_WAKE_LOCK, which lets the proximity sensor switch the screen
     * off while held. The lock is built once and not acquired a second time while held, matching
     * the single release in releaseProximityScreenOffWakeLock. Exceptions are swallowed without
     * logging.
     */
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

    /**
     * Releases the proximity lock only while held; errors are logged rather than thrown.
     */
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
     * Stores one value in PocSettingFile, choosing the typed put from the runtime class of b,
     * commits synchronously and then mirrors the same key and value into ParamsManager. Account
     * and Password are guarded: a null, blank or non-String value for either is dropped unless
     * Config.canSetEmptyAccountPassword() allows empty values.
     */
    public static <T> void saveSharedPreferences(Context context, String key, T b){
        //防止把Account之类的账号密码清空
        if (key.equals("Account")
                || key.equals("Password")) {
            // Null counts as empty here; it passes only when empty account or password values are
            // allowed.
            if (b == null) {
                if (!Config.canSetEmptyAccountPassword()) {
                    Log.i("saveSharedPreferences", "can not set empty account or password");
                    return;
                }
            } else {
                // A string of only spaces counts as empty because it is trimmed before the check.
                if (b instanceof String) {
                    if (TextUtils.isEmpty(((String) b).trim())) {
                        if (!Config.canSetEmptyAccountPassword()) {
                            Log.i("saveSharedPreferences", "can not set empty account or password");
                            return;
                        }
                    }
                } else {
                    // A non-String account or password is rejected even when empty values are
                    // allowed, since the typed branches below could otherwise store it as a number
                    // or boolean.
                    Log.i("saveSharedPreferences", "account or password error");
                    return;
                }
            }

        }

        // The password is masked in the log as six asterisks; every other value, account included,
        // is logged as given.
        Log.i("saveSharedPreferences", "key:" + key + ",value:" + (key.equals("Password") ? "******" : b));
        // Mode 0 is MODE_PRIVATE; every preference helper in this class opens this same file by
        // name.
        SharedPreferences pref = context.getSharedPreferences("PocSettingFile", 0);
        SharedPreferences.Editor editor = pref.edit();
        // A null value is stored as a null String. A type outside the five handled, such as
        // Double, writes nothing to the file but still commits and still goes to ParamsManager.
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
        // commit() blocks until the write finishes, so a loadSharedPreferences right after sees
        // the new value; ParamsManager is updated only after the file.
        editor.commit();
        ParamsManager.getInstance(context).save(key, b);
    }

    /**
     * Removes the key from both the file and ParamsManager, keeping the two stores in step;
     * otherwise loadSharedPreferences would fall back to ParamsManager's stale value.
     */
    public static void delSharedPreferences(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("PocSettingFile", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.commit();
        ParamsManager.getInstance(context).del(key);
    }

    /**
     * Wipes every key in PocSettingFile and then ParamsManager's copy, Account and Password
     * included, which saveSharedPreferences would otherwise protect from being emptied.
     */
    public static void clear(Context context){
        SharedPreferences pref = context.getSharedPreferences("PocSettingFile", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
        ParamsManager.getInstance(context).clear();
    }

    /**
     * Reads a key, using the runtime type of the default b to pick the typed getter. When the file
     * does not contain the key, ParamsManager's value for it is returned instead. A stored value
     * of another type makes the getter throw ClassCastException and the catch then returns a type
     * default; for example loading an int with default 0 where a String was stored returns 0.
     */
    public static <T> T loadSharedPreferences(Context context, String key, T b) {
        try {
            SharedPreferences pref = context.getSharedPreferences("PocSettingFile", 0);
            // The file has priority; ParamsManager only answers for keys the file never held or
            // that were removed.
            if (!pref.contains(key)) {
                Log.i("loadSharedPreferences", "ParamsManager:getValue:" + key);
                return ParamsManager.getInstance(context).getValue(key, b);
            } else {
                Log.i("loadSharedPreferences", "getValue:" + key);
                // A null default can only be read back as a String; a stored int under this key
                // would throw and end in the catch.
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
            Log.i("loadSharedPreferences", "Exception:" + e.getMessage());
            if (b == null) {
                return null;
            } else if (b instanceof String) {
                return null;
            } else if (b instanceof Boolean) {
                // On a read error a Boolean falls back to true, not to the default given by the
                // caller; numbers fall back to 0 and strings to null.
                return (T) (Boolean) true;
            } else if (b instanceof Float) {
                return (T) (Float) 0f;
            } else if (b instanceof Integer) {
                return (T) (Integer) 0;
            } else if (b instanceof Long) {
                return (T) (Long) 0l;
            }
        }
        // Reached for a default of an unhandled type, such as Double.
        return null;
    }

    /**
     * Copies an asset to toPath in 1 KB chunks. With isChange false an existing target is kept and
     * nothing is copied; with isChange true the target is overwritten. Errors are logged, both
     * streams are closed in finally, and an interrupted copy can leave a partly written file.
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
            // Asset paths are relative to the assets root, for example a file inside a subfolder
            // is named folder/name.
            myInput = context.getResources().getAssets().open(fromPath);
            myOutput = new FileOutputStream(toPath);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the asset, which stops the loop; a 0-byte read just
            // writes an empty chunk.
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
     * Scales to exactly dstWidth by dstHeight with filtering, stretching when aspect ratios
     * differ; for example 200x100 to 100x100 uses factors 0.5 and 1.0. A null bitmap gives null,
     * and the source bitmap is left for the caller to recycle.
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
     * Returns this app's versionCode, or 0 if its own package cannot be found.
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
     * Returns this app's versionName, or an empty string if the lookup fails.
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

    /**
     * With Config.IsRedPTTVersion() true the check is skipped and the network is reported as
     * connected. Otherwise the active network must be both available and connected; no active
     * network, or any exception, gives false.
     */
    public static boolean isNetWorkConnected(Context context) {
        if (Config.IsRedPTTVersion()) {
            return true;
        }
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                if (mNetworkInfo.isAvailable() && mNetworkInfo.isConnected()) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.i("isNetWorkConnected", "Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * Sends the user to the home screen. NEW_TASK is required because an Application context has
     * no task of its own to start an activity into.
     */
    public static void backHome(Application context) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(homeIntent);
    }

    /**
     * Runs pm install with -r (replace an existing install) as a separate process and neither
     * waits for it nor reads its output, so failure is not reported back. From API 24 the
     * installer package is passed with -i and the install is for user 0. A null path, a missing
     * file or a directory returns without action.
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
            runtime.exec(args);
        } catch (IOException e) {
            Log.i("installSilently", "Exception:" + e.getMessage());
        }
    }

    /**
     * Removes the child at index 0 if there is one; an empty group is left alone.
     */
    public static void removeFirstChild(ViewGroup viewGroup) {
        if (viewGroup.getChildCount() <= 0) {
            return;
        }
        viewGroup.removeViewAt(0);
    }

    /**
     * Opens the system installer for an APK on local storage and returns silently if the file does
     * not exist. From API 24 the file is passed through getUriFromFile with a read grant, because
     * a plain file URI cannot be handed to another app there; earlier releases use Uri.fromFile.
     */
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
     * Keeps the CPU running while the screen is off, using one partial wake lock. It is acquired
     * at most once until releaseCPU, because the lock is reference-counted and a second acquire
     * would need a second release.
     */
    public static void keepCPU(Context context) {

        try {
            if (CPUWakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                CPUWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "KeepCPU");
            }
            Log.e("keepCPU", "isHeld：" + CPUWakeLock.isHeld());
            if (CPUWakeLock.isHeld()) {
                return;
            }

            CPUWakeLock.acquire();
        } catch (Exception e) {
            Log.e("keepCPU", e.getMessage());
        }
    }

    /**
     * Reports whether keepCPU's lock is currently held; false when keepCPU never ran.
     */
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

    /**
     * Releases keepCPU's lock only while it is held; errors are logged rather than thrown.
     */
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
     * Measures the view without constraints, lays it out at that size and returns its drawing
     * cache bitmap. Switching the cache off and on first drops any stale cache. The bitmap belongs
     * to the view's cache, so it can be replaced when the cache is rebuilt or disabled; copy it to
     * keep it.
     */
    public static Bitmap convertViewToBitmap(View view) {
        if (view == null) {
            return null;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(false);
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its unconstrained measured size; the view is
     * measured but not laid out. A measured width or height of 0 makes createBitmap throw
     * IllegalArgumentException.
     */
    public static Bitmap getViewBitmap(View v) {
        int[] size = getMeasuredSize(v);
        Bitmap bit = Bitmap.createBitmap(size[0], size[1], Bitmap.Config
                .ARGB_8888);
        v.draw(new Canvas(bit));
        return bit;
    }

    /**
     * The caller picks the bitmap size; the view draws with its current layout, clipped to this
     * size.
     */
    public static Bitmap getViewBitmap(View v, int width, int height) {
        Bitmap bit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bit));
        return bit;
    }

    /**
     * Returns whether the app may draw over other apps. When it may not, it toasts and opens the
     * overlay settings page for this package with request code 1014, and returns false. Devices
     * flagged by Config.isSpecialScreen() or Config.isNoScreenDevice(), and every release before
     * 6.0, report true without checking.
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
                // On one device model the answer is returned without opening the settings page.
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
                activity.startActivityForResult(intent, 1014);
                return false;
            } catch (Exception e) {
                Log.e("checkFloatPermission", e.getMessage());
            }
            // An exception from the check counts as no permission.
            return false;
        }
        return true;
    }

    /**
     * Same overlay check with no toast and no settings page; before 6.0 it reports true, and an
     * exception reports false.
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
     * Each startActivity overload adds NEW_TASK so it works from a service or application context,
     * and logs a missing activity instead of throwing.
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

    /**
     * Starts whichever activity answers the implicit action.
     */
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

    /**
     * Starts an explicit component; an empty package or class name returns without trying.
     */
    public static void startActivity(Context context, String packageName, String name) {
        Log.e("startActivity", "packageName:" + packageName + ",className" + name);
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

    /**
     * The string is passed on as a package name, not an action, to the three-argument overload
     * with neglectType false.
     */
    public static void startMainActivity(Context context, String action) {
        startMainActivity(context, action, false);
    }

    /**
     * Launches packageName's launcher activity in a new task, brings it forward through
     * moveToFront and briefly turns the screen on. The flag expression groups as neglectType ||
     * (none of the four version types match), since && binds tighter than ||; so versions 139,
     * 168, VERSION_lg and VERSION_FireControl skip the launch unless neglectType is true.
     */
    public static void startMainActivity(Context context, String packageName,
                                         boolean neglectType) {

        // Some version types only start the activity when explicitly requested
        boolean needStartActivity = neglectType || Config.VersionType != 139
                && Config.VersionType != 168
                && Config.VersionType != Config.VERSION_lg
                && Config.VersionType != Config.VERSION_FireControl;
        // On one device model either private mode forces the skip, even when neglectType is true.
        if (Build.MODEL.equals("MAX11")) {
            if (MAX11.getCurrentMode() == ModeManager.Mode.SINGLE_PRIVATE
                    || MAX11.getCurrentMode() == ModeManager.Mode.MULTI_PRIVATE) {
                needStartActivity = false;
            }
        }
        Log.e("startActivity", "needStartActivity:" + needStartActivity);
        if (!needStartActivity)
            return;
        try {
            // getLaunchIntentForPackage returns null for a package without a launcher activity;
            // the exception from addFlags is then caught and logged, and moveToFront and ScreenOn
            // still run.
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
            Log.e("startMainActivity", e.getMessage());
        }
        // Runs after the direct start so an app whose task already exists is also brought to the
        // front.
        moveToFront(context, packageName);
        ScreenOn(context);
        Log.i("startMainActivity", "finish");

    }

    /**
     * Shows a message from any thread by posting the work to a handler. While the keyguard is up
     * the text goes to MainView.Self.showInfo instead of a toast; otherwise PocService.Self's
     * handler shows it. When the needed Self instance is null nothing is shown, and a null context
     * returns at once.
     */
    public static void showToast(final Context context, final String message) {
        if (context == null) {
            return;
        }

        if (isScreenLocked(context)) {
            if (MainView.Self != null) {
                MainView.Self.getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        MainView.Self.showInfo(message);
                    }
                });
            }
        } else {
            if (PocService.Self != null) {
                PocService.Self.getHandler().post(new Runnable() {

                    @Override
                    public void run() {

                        // The toast is built once on the application context and afterwards only
                        // its text changes, so a new message replaces the one on screen.
                        if (toast == null) {
                            toast = Toast.makeText(MyApplication.getContext(),
                                    message, Toast.LENGTH_LONG);
                        } else {
                            toast.setText(message);
                        }
                        // Text size 25 when Config.needEnlargeTextSize(), 13 on one board or for
                        // VERSION_Flyscale, otherwise the toast keeps its default size.
                        int textSize = 0;
                        if (Config.needEnlargeTextSize()) {
                            textSize = 25;
                        } else if (Build.BOARD.equals("DJ016")
                                || Config.VersionType == Config.VERSION_Flyscale) {
                            textSize = 13;
                        }
                        if (textSize > 0) {
                            try {
                                // Resizing relies on the toast's default view being a LinearLayout
                                // whose first child is the message TextView; any other layout
                                // throws, is logged, and the toast shows at its default size.
                                LinearLayout linearLayout = (LinearLayout) toast
                                        .getView();

                                TextView messageTextView = (TextView) linearLayout
                                        .getChildAt(0);
                                messageTextView.setTextSize(textSize);
                            } catch (Exception e) {
                                Log.e("showToast setTextSize", e.getMessage());
                            }
                        }

                        Log.i("showToast", message);
                        toast.show();
                    }
                });
            }
        }
    }

    /**
     * Posts an ongoing, non-auto-cancelling, high-priority notification under notificationId and
     * records it in notificationMap. On API 26 and later it is built for channelId, and the
     * platform needs that channel to exist already, for example from createNotificationChannel.
     * Below API 16 nothing is posted, and Config.noNeedNotifyNotification() turns the method off.
     * Tapping the notification opens this app's launch activity.
     */
    public static void NotifyNotification(Context context, int index,
                                          int notificationId, String contentTitle, String contentText,
                                          String tickerText, Bitmap largeIcon, int iconId,
                                          String channelId, int ledARGB, int ledOnMS, int ledOffMS,
                                          boolean changeLight) {

        boolean result = Config.noNeedNotifyNotification();
        Log.i("NotifyNotification", "noNeedNotifyNotification:" + result);
        if (result)
            return;
        try {
            if (Build.VERSION.SDK_INT >= 16) {
                Notification.Builder builder = new Notification.Builder(context);
                if (Build.VERSION.SDK_INT >= 26) {
                    builder = new Notification.Builder(context, channelId);
                }
                builder.setContentTitle(contentTitle).setContentText(contentText)
                        .setTicker(tickerText).setWhen(System.currentTimeMillis())
                        .setSmallIcon(iconId).setOngoing(true).setLargeIcon(largeIcon)
                        .setAutoCancel(false).setPriority(Notification.PRIORITY_HIGH);

                Notification prot = builder.build();
                // FLAG_SHOW_LIGHTS is always set, but LED colour and timing are filled in only
                // when an on-time above 0 is known.
                prot.flags |= Notification.FLAG_SHOW_LIGHTS;
                Log.i("NotifyNotification", "updateLed:" + changeLight + ",ledARGB:"
                        + ledARGB + ",ledOnMS:" + ledOnMS + ",ledOffMS:" + ledOffMS);
                // changeLight true stores the given values as the remembered ones even when
                // ledOnMS is 0, which stops later reuse; false reuses the remembered values.
                // Example: a call with colour C, 500 on, 1000 off and changeLight true, then one
                // with changeLight false, both get C blinking 500 ms on and 1000 ms off.
                if (changeLight) {
                    if (ledOnMS > 0) {
                        prot.ledARGB = ledARGB;
                        prot.ledOnMS = ledOnMS;
                        prot.ledOffMS = ledOffMS;
                        builder.setLights(ledARGB, ledOnMS, ledOffMS);
                    }
                    lastLedARGB = ledARGB;
                    lastLedOnMS = ledOnMS;
                    lastLedOffMS = ledOffMS;
                } else {
                    if (lastLedOnMS > 0) {
                        prot.ledARGB = lastLedARGB;
                        prot.ledOnMS = lastLedOnMS;
                        prot.ledOffMS = lastLedOffMS;
                        builder.setLights(lastLedARGB, lastLedOnMS, lastLedOffMS);
                    }
                }

                // Tapping opens this app's own launch intent, whatever notification was posted.
                Intent notificationIntent = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                // Request code 0 and flags 0 for every call, so notifications posted here share
                // one PendingIntent for the same launch intent.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                        notificationIntent, 0);

                prot.contentIntent = contentIntent;
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.notify(notificationId, prot);
                // Kept so getNotification can return what was last posted under this id.
                notificationMap.put(notificationId, prot);
                Log.i("NotifyNotification", "ledARGB:" + ledARGB + ",ledOnMS:" + ledOnMS
                        + ",ledOffMS:" + ledOffMS);
            }
        } catch (Exception e) {
            Log.e("NotifyNotification", e.getMessage());
        }
    }

    /**
     * Cancels the notification and stores null under its id, so getNotification reports it as
     * gone.
     */
    public static void CancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(notificationId);
        notificationMap.put(notificationId, null);
    }


    /**
     * Stops Bluetooth SCO first, because killProcess ends the process at once without further
     * cleanup in this code; str is only written to the log.
     */
    public static void exit(String str, Context context) {
        BluetoothUtil.stopBluetoothSco(context);
        Log.i("exit", "killProcess:" + str);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Looks up the platform dimension status_bar_height by name and caches the pixel value;
     * returns 0 when the resource is missing or the lookup throws.
     */
    public static int getStatusBarHeight(Context context) {
        try {
            if (statusBarHeight == 0) {
                int resourceId = context.getResources()
                        .getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = context.getResources()
                            .getDimensionPixelSize(resourceId);
                    Log.e("getStatusBarHeight", "statusBarHeight:" + statusBarHeight);
                }
            }
            return statusBarHeight;
        } catch (Exception e) {
            Log.e("getStatusBarHeight", e.getMessage());
        }
        return 0;
    }

    /**
     * Builds a map of this app's version name and code plus every static field declared on Build,
     * read by reflection and keyed by field name. A field whose value is null makes toString throw
     * inside the try, so that field is left out rather than stored as null.
     */
    public static HashMap<String, String> getDeviceInfoMap(Context context) {

        HashMap<String, String> infos = new HashMap<String, String>();
        infos.put("versionName", getVersionName(context));

        infos.put("versionCode", "" + getVersionCode(context));

        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
            }
        }
        return infos;
    }

    /**
     * Formats the map as key=value lines on the first call and caches the text. Lines follow
     * HashMap iteration order, which is unspecified, so the order is not meaningful.
     */
    public static String getDeviceInfo(Context context) {
        if (deviceInfo == null) {
            StringBuffer sb = new StringBuffer();
            HashMap<String, String> deviceInfoMap = AndroidUtil
                    .getDeviceInfoMap(context);
            Set<String> deviceInfoSet = deviceInfoMap.keySet();
            for (String object : deviceInfoSet) {
                sb.append(object + "=" + deviceInfoMap.get(object) + "\n");
            }
            deviceInfo = sb.toString();
        }
        return deviceInfo;
    }


    /**
     * Builds a message dialog with up to three buttons, adding a button only when its string
     * resource id is above 0. On a small screen the title and icon are left out. The dialog is
     * shown at once only when the activity has window focus and is not finishing; otherwise it is
     * queued in UndisplayAlertDialogList with no content view. Config.isProhibitAlertDialog()
     * suppresses it entirely.
     */
    public static void alert(Activity activity, String title, String message,
                             int neutralButtonStringRid,
                             DialogInterface.OnClickListener neutralListener,
                             int posButtonStringRid,
                             DialogInterface.OnClickListener posiListener,
                             int negButtonStringRid,
                             DialogInterface.OnClickListener negListener,
                             DialogInterface.OnDismissListener dismissListener) {

        if (Config.isProhibitAlertDialog()) {
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        // Without a title the icon is not set either, since AlertDialog shows the icon in the
        // title area.
        if (!isSmallScreen(activity) && title != null) {
            alertDialog.setTitle(title);
            alertDialog.setIcon(R.drawable.alert);
        }
        alertDialog.setMessage(message);
        if (negButtonStringRid > 0) {
            alertDialog.setNegativeButton(negButtonStringRid, negListener);
        }
        if (posButtonStringRid > 0) {
            alertDialog.setPositiveButton(posButtonStringRid, posiListener);
        }
        if (neutralButtonStringRid > 0) {
            alertDialog.setNeutralButton(neutralButtonStringRid, neutralListener);
        }
        AlertDialog dialog = alertDialog.create();
        // Window background styling only; this overload passes no tag and no builder flag.
        setAlertDialogWindow(dialog);
        if (dismissListener != null)
            dialog.setOnDismissListener(dismissListener);
        // hasWindowFocus is false while another window, such as a dialog, is on top, so in that
        // case the alert is queued instead of stacked.
        if (activity.hasWindowFocus() && !activity.isFinishing()) {
            showAlertDialog(activity, dialog, null);
        } else {
            addUndisplayAlertDialogList(new MyAlertDialog(activity, dialog, null));
        }
    }

    private static void addUndisplayAlertDialogList(MyAlertDialog myAlertDialog) {
        UndisplayAlertDialogList.add(myAlertDialog);
    }

    /**
     * Invoked when a custom alert closes. Both the dismiss and the cancel listener call it, and
     * dismissDialog triggers both, so one alert can reach it more than once.
     */
    static public interface AlertCallBack {

        public void Callback();

    }

    /**
     * Shows the OK button, uses no full-window sizing and no tag.
     */
    public static void alert(final Activity activity, String title,
                             String message, int color,
                             final AlertCallBack callback,
                             DialogInterface.OnKeyListener onKeyListener) {
        alert(activity, title, message, color, callback, onKeyListener, false);
    }

    /**
     * Shows the OK button with no tag; only the full-window flag is chosen by the caller.
     */
    public static void alert(final Activity activity, String title,
                             String message, int color,
                             final AlertCallBack callback,
                             DialogInterface.OnKeyListener onKeyListener, boolean needFullWindow) {
        alert(activity, title, message, color, callback, onKeyListener, needFullWindow, true, null);
    }

    /**
     * Inflates one of three message layouts, wires its OK button to dismissDialog, then shows or
     * queues the dialog like the other alert overloads and returns the wrapper so the caller can
     * close it with dismissMyAlertDialog. Layout choice, first match wins: the full-alert layout
     * when Config.enableFullAlert(activity, tag) holds, the black-and-white marquee layout for
     * VERSION_yl_blackwhite, the scrolling marquee layout on small screens, otherwise the plain
     * layout. Returns null only when alerts are prohibited.
     */
    public static MyAlertDialog alert(final Activity activity, String title,
                                      String message, int color,
                                      final AlertCallBack callback,
                                      DialogInterface.OnKeyListener onKeyListener, boolean needFullWindow,
                                      boolean makeOkButtonVisable, String tag) {

        if (Config.isProhibitAlertDialog()) {
            return null;
        }
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        // Small screens get neither title nor icon; on others a missing title falls back to the
        // prompt string.
        if (!isSmallScreen(activity)) {
            if (title != null) {
                alertDialog.setTitle(title);
            } else if (!isSmallScreen(activity)) {
                alertDialog.setTitle(activity.getString(R.string.prompt));

            }
            alertDialog.setIcon(R.drawable.alert);
        }

        View view;
        if (Config.enableFullAlert(activity, tag)) {
            view = LayoutInflater.from(activity).inflate(R.layout.alert_view,
                    null);
            TextView textView = (TextView) view.findViewById(
                    R.id.TextView_message);
            textView.setText(message);
        } else if (Config.VersionType == Config.VERSION_yl_blackwhite) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.alert_view_blackwhite, null);
            MarqueeTextViewInterface messageTextView = (MarqueeTextViewInterface) view
                    .findViewById(R.id.TextView_message);
            messageTextView.setText(message);
        } else if (isSmallScreen(activity)) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.alert_view_scroll, null);
            MarqueeTextViewInterface messageTextView = (MarqueeTextViewInterface) view
                    .findViewById(R.id.TextView_message);
            messageTextView.setText(message);
            messageTextView.setIsFocused(true);

        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.alert_view,
                    null);
            TextView textView = (TextView) view.findViewById(
                    R.id.TextView_message);
            textView.setText(message);
        }
        // The tag is stored on the content view so setAlertDialogWindow and showAlertDialog can
        // read it back and pick the full-alert styling; with a null tag they treat the alert as
        // ordinary.
        view.setTag(tag);
        alertDialog.setView(view);
        final AlertDialog dialog = alertDialog.create();
        // needFullWindow is passed as isBuilder, so only then are the window padding cleared and
        // its size set.
        setAlertDialogWindow(view, dialog, needFullWindow);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.i("alert", "onDismiss:" + dialog);
                if (callback != null) {
                    callback.Callback();
                }

            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i("alert", "OnCancelListener:" + dialog);
                if (callback != null) {
                    callback.Callback();
                }
            }
        });
        if (onKeyListener != null) {
            dialog.setOnKeyListener(onKeyListener);
        }

        // Every layout chosen above must contain a view with id Button_ok; otherwise findViewById
        // returns null and setBackgroundColor throws.
        Button okButton = (Button) view.findViewById(
                R.id.Button_ok);
        // color paints the OK button background only.
        okButton.setBackgroundColor(color);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(dialog);
            }
        });
        if (!makeOkButtonVisable) {
            okButton.setVisibility(View.GONE);

        }
        MyAlertDialog myDialog = new MyAlertDialog(activity, dialog, view);

        Log.i("alert", "hasWindowFocus:" + activity.hasWindowFocus());

        // Queued dialogs keep their listeners and OK button, so whoever shows them later gets the
        // same behaviour.
        if (activity.hasWindowFocus() && !activity.isFinishing()) {
            showAlertDialog(activity, dialog, view);
        } else {
            addUndisplayAlertDialogList(myDialog);
        }
        return myDialog;
    }

    /**
     * Returns the first child of the window's content frame, which is the dialog's own root
     * layout, or null when any step of the lookup fails.
     */
    public static View getAlertDialogRootView(AlertDialog dialog) {
        View view = null;
        try {
            view = ((ViewGroup) dialog.getWindow().getDecorView()
                    .findViewById(android.R.id.content)).getChildAt(0);
        } catch (Exception e) {
            Log.e("getAlertDialogRootView", "Exception:" + e.getMessage());
        }

        Log.e("getAlertDialogRootView", "view:" + view);
        return view;
    }


    /**
     * Returns whether RECORD_AUDIO is granted, and reports true below API 23. On a missing grant
     * it requests the permission with code 1 only when CanRequestPermission is on and a rationale
     * is due; otherwise it only toasts. For apps targeting below 23 the compat PermissionChecker
     * is used, since it also consults app-op state where checkSelfPermission would report the
     * permission as granted.
     */
    public static boolean checkRecordPermission(Activity activity) {
        boolean enabled = true;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0);

                if (packageInfo.applicationInfo.targetSdkVersion >= 23) {
                    enabled = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED;
                } else {
                    enabled = PermissionChecker.checkSelfPermission(activity,
                            Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                }

                Log.e("checkRecordPermission", "Permission_RECORD_AUDIO:" + enabled);
                if (!enabled) {
                    // shouldShowRequestPermissionRationale is false both before the first request
                    // and after the user chose not to be asked again, so in those cases only the
                    // toast appears; the batch in requestPermission is what asks for the
                    // permission then.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.RECORD_AUDIO) && CanRequestPermission) {

                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                1);
                    } else {

                        AndroidUtil.showToast(activity, activity.getString(R.string.needRecordPermission));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("checkRecordPermission", "Exception" + e.getMessage());
        }

        return enabled;
    }

    /**
     * Same flow as checkRecordPermission for READ_PHONE_STATE with request code 4.
     */
    public static boolean checkPhonePermission(Context context) {
        boolean enabled = true;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);

                if (packageInfo.applicationInfo.targetSdkVersion >= 23) {
                    enabled = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED;
                } else {
                    enabled = PermissionChecker.checkSelfPermission(context,
                            Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                }

                // The request or toast happens only for an Activity context; a service or
                // application context just gets the answer.
                if (!enabled && context instanceof Activity) {
                    Activity activity = (Activity) context;

                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.READ_PHONE_STATE) && CanRequestPermission) {

                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                4);
                    } else {

                        AndroidUtil.showToast(context, context.getString(R.string.needPhonePermission));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("checkPhonePermission", "Exception" + e.getMessage());
        }

        return enabled;
    }

    /**
     * Same flow for CALL_PHONE with request code 6; it reuses the phone-permission toast text.
     */
    public static boolean checkCallPhonePermission(Context context) {
        boolean enabled = true;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);

                if (packageInfo.applicationInfo.targetSdkVersion >= 23) {
                    enabled = context.checkSelfPermission(Manifest.permission.CALL_PHONE
                    ) == PackageManager.PERMISSION_GRANTED;
                } else {
                    enabled = PermissionChecker.checkSelfPermission(context,
                            Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                }

                if (!enabled && context instanceof Activity) {
                    Activity activity = (Activity) context;

                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.CALL_PHONE) && CanRequestPermission) {

                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CALL_PHONE},
                                6);
                    } else {

                        AndroidUtil.showToast(context, context.getString(R.string.needPhonePermission));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("checkCallPhonePermission", "Exception" + e.getMessage());
        }

        return enabled;
    }


    /**
     * Asks with request code 0 for whichever of the two location permissions is not yet granted.
     * It does not look at CanRequestPermission or the rationale flag, so it asks every time
     * something is missing.
     */
    public static void checkLocationPermission(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                List<String> PermissionList = new ArrayList<>();
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0);

                if (packageInfo.applicationInfo.targetSdkVersion >= 23) {
                    String[] Permissions = new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                    };

                    for (String permission : Permissions) {
                        boolean enabled = activity.checkSelfPermission(permission
                        ) == PackageManager.PERMISSION_GRANTED;
                        if (!enabled) {
                            PermissionList.add(permission);
                        }
                    }
                } else {
                    // For apps targeting below 23 the whole PermissionsArray is checked instead,
                    // so this request can include storage, SMS, contacts, camera and the rest, not
                    // only location.
                    for (String permission : PermissionsArray) {
                        boolean enabled = PermissionChecker.checkSelfPermission(activity,
                                permission) == PackageManager.PERMISSION_GRANTED;
                        if (!enabled) {
                            PermissionList.add(permission);
                        }
                    }
                }
                if (PermissionList.size() > 0) {

                    String[] temps = PermissionList.toArray(new String[0]);
                    Log.e("checkLocationPermission", "" + temps.length);
                    // Nothing is requested when every checked permission is granted.
                    ActivityCompat.requestPermissions(activity, temps, 0);
                }

            }

        } catch (Exception e) {
            Log.e("checkLocationPermission", e.getMessage());

        }
    }


    /**
     * Checks coarse location only; fine location is not consulted. Reports true below API 23 and
     * when an exception occurs.
     */
    public static boolean hasLocationPermission(Activity activity) {
        boolean enabled = true;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0);
                if (packageInfo.applicationInfo.targetSdkVersion >= 23) {
                    enabled = activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                } else {
                    enabled = PermissionChecker.checkSelfPermission(activity,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                }
            }
        } catch (Exception e) {
            Log.e("checkLocationPermission", "Exception" + e.getMessage());
        }
        return enabled;
    }

    /**
     * Same flow as checkRecordPermission for WRITE_EXTERNAL_STORAGE with request code 3.
     */
    public static boolean checkStoragePermission(Activity activity) {
        boolean enabled = true;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0);

                if (packageInfo.applicationInfo.targetSdkVersion >= 23) {
                    enabled = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED;
                } else {
                    enabled = PermissionChecker.checkSelfPermission(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                }

                if (!enabled) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) && CanRequestPermission) {

                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                3);
                    } else {

                        AndroidUtil.showToast(activity, activity.getString(R.string.needStoragePermission));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("checkStoragePermission", "Exception" + e.getMessage());
        }

        return enabled;
    }


    /**
     * Same flow for CAMERA with request code 5.
     */
    public static boolean checkCameraPermission(Activity activity) {
        boolean enabled = true;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0);

                if (packageInfo.applicationInfo.targetSdkVersion >= 23) {
                    enabled = activity.checkSelfPermission(Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED;
                } else {
                    enabled = PermissionChecker.checkSelfPermission(activity,
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                }

                if (!enabled) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.CAMERA) && CanRequestPermission) {

                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CAMERA},
                                5);
                    } else {

                        AndroidUtil.showToast(activity, activity.getString(R.string.needCameraPermission));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("checkCameraPermission", "Exception" + e.getMessage());
        }

        return enabled;
    }

    /**
     * Real metrics cover the whole display including system bars, so this can exceed the height an
     * app window actually gets.
     */
    public static int getScreenWidthPixels(Context context) {
        return getRealMetric(context).widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return getRealMetric(context).heightPixels;
    }

    
    /**
     * Caches densityDpi after the first non-zero read; returns 0 if resources cannot be read.
     */
    public static int getScreenDPI(Context context){
    	try {
    		if(Dpi==0) Dpi= context.getResources().getDisplayMetrics().densityDpi;
    		return Dpi;
		} catch (Exception e) {
			Log.e("getScreenWidthPixels", e.getMessage());
			return 0;
		}
	}  
    
	/**
	 * Returns whether the app is exempt from battery optimisation. If it is not, it starts the
	 * system request screen for this package with request code 1013 and returns false. Before 6.0,
	 * when alerts are prohibited, or when the check throws, it returns true or the last value
	 * without asking.
	 */
	public static boolean requestIgnoringBatteryOptimizations(Activity activity) {
		
		if(Config.isProhibitAlertDialog()) return  true;
		
		boolean isIgnoring=true;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				PowerManager pm = (PowerManager) activity.getSystemService(activity.POWER_SERVICE);
				isIgnoring = pm.isIgnoringBatteryOptimizations(activity.getPackageName());
				
				if(!isIgnoring){
					Intent intent=new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).setData(Uri.parse("package:" + activity.getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivityForResult(intent,1013);
				}
			}
		} catch (Exception e) {
			Log.e("requestIgnoringBatteryOptimizations", e.getMessage());			
		}
		
		return isIgnoring;
	}
    
    /**
     * Hides the soft keyboard attached to windowToken; a missing InputMethodManager is skipped.
     */
    public static void hideSoftInputFromWindow(Context context,IBinder windowToken){    	
    	InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm!=null)  
		  imm.hideSoftInputFromWindow(windowToken, 0); 
	}
    
    
	/**
	 * Sends an implicit broadcast with no extras; failures are logged only.
	 */
	public static void sendBroadcast(Context context,String action) {	
		try {
			context.sendBroadcast(new Intent(action));
			 Log.i("sendBroadcast",action);
		}
		catch (Exception ex) {
			Log.i("sendBroadcast","Exception:"+ex.getMessage());
		}	
	}
	
	
	/**
	 * Adds one String extra. For the gimbal-control action the intent is also addressed to a fixed
	 * component, which makes it an explicit broadcast that a manifest receiver still gets on
	 * releases that limit implicit broadcasts.
	 */
	public static void sendBroadcast(Context context,String action,String name,String value) {
		try {	
			Intent intent=new Intent(action);
			intent.putExtra(name, value);
			if(action.equals("com.gdu.gimbal_control")){
				Log.i("sendBroadcast","setComponent:com.gdu.server");
				intent.setComponent(new ComponentName("com.gdu.server", "com.gdu.server.GimbalControlReceiver"));
			}	 
			context.sendBroadcast(intent);
			
			 Log.i("sendBroadcast",action+":name:"+name+":value:"+value);
		}
		catch (Exception ex) {
			Log.i("sendBroadcast","Exception:"+ex.getMessage());
		}	
	}
	
	/**
	 * Adds one int extra and sends an implicit broadcast.
	 */
	public static void sendBroadcast(Context context,String action,String name,int value) {
		try {
			Intent intent=new Intent(action);
			intent.putExtra(name, value);
			context.sendBroadcast(intent);
			
			 Log.i("sendBroadcast",action+":name:"+name+":value:"+value);
		}
		catch (Exception ex) {
			Log.i("sendBroadcast","Exception:"+ex.getMessage());
		}
	}
	
	
	/**
	 * Pairs names and values by index. A values array shorter than names throws
	 * ArrayIndexOutOfBoundsException, which is caught and logged, so nothing is sent.
	 */
	public static void sendBroadcast(Context context,String action,String[] names,long[] values) {
		try {
			Intent intent=new Intent(action);
			for(int i=0;i<names.length;i++)
			{
				intent.putExtra(names[i], values[i]);
			}
			context.sendBroadcast(intent);
			
			Log.i("sendBroadcast",action);
		}
		catch (Exception ex) {
			Log.i("sendBroadcast","Exception:"+ex.getMessage());
		}	
	}
	
	/**
	 * Same pairing for String values; the extras are also collected into the log line.
	 */
	public static void sendBroadcast(Context context,String action,String[] names,String[] values) {
		try {
			Intent intent=new Intent(action);
			StringBuffer buffer=new StringBuffer();
			for(int i=0;i<names.length;i++)
			{
				intent.putExtra(names[i], values[i]);
				buffer.append(",name:"+names[i]+",value:"+values[i]);
			}
			context.sendBroadcast(intent);
			
			Log.i("sendBroadcast",action+buffer.toString());
		}
		catch (Exception ex) {
			Log.i("sendBroadcast","Exception:"+ex.getMessage());
		}	
	}

	
	
	/** 
     * get IMEI
     * return IMEI array
     */
	public static String[] getIMEI(Context context){
		
		// Returns two slots. Both are read through getImei(int) by reflection, so releases without
		// that method fall through to the fallbacks. Slot 0 then falls back to getDeviceId and
		// finally to the ANDROID_ID setting, while slot 1 has no fallback and can stay null.
		// Without READ_PHONE_STATE both slots are null.
		String[] IMEI=new String[2];

		// Also triggers the permission request or toast when context is an Activity.
		boolean isAuthorized=AndroidUtil.checkPhonePermission(context);
		if (isAuthorized) {		
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			
			try {
				Method method =TelephonyManager.class.getDeclaredMethod("getImei",int.class);	
				IMEI[0] = (String)method.invoke(tm, 0);
				IMEI[1]= (String)method.invoke(tm, 1);
								
				Log.i("IMEI0",IMEI[0]);
				Log.i("IMEI1",IMEI[1]); 
			} catch (Exception e) {
				Log.e("getIMEI", e.getMessage());
			}
			
			try {
				// Runs only when the reflective read left slot 0 empty.
				if(TextUtils.isEmpty(IMEI[0])){
					IMEI[0] = tm.getDeviceId();
					Log.i("IMEI0:DeviceId:",IMEI[0]);
				}				
			} catch (Exception e) {
				Log.e("getIMEI", e.getMessage());
			}
			
			// Last resort for slot 0: the device's ANDROID_ID value.
			if(TextUtils.isEmpty(IMEI[0])){
				IMEI[0]=android.provider.Settings.System.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);  
				Log.i("IMEI0:ANDROID_ID:",IMEI[0]);
			}			
		}
		
		return IMEI;
	} 
	
    /**
     * share method for the reflect  
     */
	public static Method[] GetClassMethods(Class<?> clazs){  
	    //get method list (public and private)
		Method[] declaredMethods = clazs.getDeclaredMethods();  
	    
	    // Logs each declared method of the class, any visibility and none inherited, with its
	    // parameter types, then returns that same array.
	    for(Method method : declaredMethods){
	    	 Log.i("getClassMethods","方法名："+method.getName());
	         //get the parameters of this method
	        Class<?>[] parameterTypes = method.getParameterTypes();
	        if(parameterTypes.length == 0)
	           Log.i("getClassMethods","此方法无参数");
	        for (Class<?> classz: parameterTypes) {
	        	Log.i("getClassMethods","参数类型："+classz.getName());
	        }
	    }  
	    return declaredMethods;  
	}  
	
	
	/**
	 * get ICCID
	 * catch all exceptions
	 */
	public static String getICCID(Context context) {	
		
		// Returns the SIM serial number, or an empty string without phone permission or on any
		// error.
		String iccid="";
		
		if (AndroidUtil.checkPhonePermission(context)) {	
			try {
				TelephonyManager telephonyManager =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				iccid=   telephonyManager. getSimSerialNumber();  
				Log.i("iccid",iccid);	

				// When the TelephonyManager gives no serial and at least one active subscription
				// exists, the ICCID of the subscription in slot 0 is used instead.
				if (TextUtils.isEmpty(iccid) && getAvailableSimCardCount(context)>0){
					SubscriptionManager Subscriptionmanager=SubscriptionManager.from(context);  					
					SubscriptionInfo subscribeInfo = Subscriptionmanager.getActiveSubscriptionInfoForSimSlotIndex(0);
					Log.i("iccid",iccid);
					if(subscribeInfo!=null)
						iccid=subscribeInfo.getIccId();
				} 
				
				// Normalises null to an empty string so callers get the same empty value for every
				// missing case.
				if (iccid==null) iccid="";
			} catch (Exception e) {
				Log.e("getICCID",e.getMessage());
				return "";
			}
		}
		return iccid;
	}

	
    /**
     * request all permission
     * @param activity
     */
	public static void requestPermission(Activity activity) {
		// Batch-requests every permission in PermissionsArray not yet granted, using request code
		// 0, and sets CanRequestPermission to false so the single-permission checks stop asking
		// until it is turned back on. Nothing happens below 6.0 or when all are granted.
		try {			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {		
				List<String> AllowedMissPermissions=new ArrayList<String>();;								
				int targetSdkVersion = activity.getPackageManager().getPackageInfo(  
						activity.getPackageName(), 0).applicationInfo.targetSdkVersion;  
				
				boolean isAuthorized=false;
				
				if (targetSdkVersion >= Build.VERSION_CODES.M) { 
					for(String permission:PermissionsArray){
					  isAuthorized = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;  
					  
					  if(!isAuthorized){
						  // On a big screen in a non-debuggable build the two location permissions
						  // are left out of the batch; apps targeting below 23 take the other
						  // branch and never skip them.
						  if(AndroidUtil.isBigScreen(activity)&&!AndroidUtil.isApkInDebug(activity)){
							  if(permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
								  ||permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
							  {  
								  continue;
							  }
						  }
						  AllowedMissPermissions.add(permission);					 
					  }
					}
				} else {     
					for(String permission:PermissionsArray){
						isAuthorized =PermissionChecker.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
					    if(!isAuthorized) AllowedMissPermissions.add(permission);
					}
				}  
					  
				if(AllowedMissPermissions.size()>0){
					// Cleared only when a request is actually sent.
					CanRequestPermission=false;
					String[] permissions=AllowedMissPermissions.toArray(new String[0]);
					Log.e("requestPermission",""+permissions.length);
					ActivityCompat.requestPermissions(activity, permissions, 0);		
				}
		    }
		} catch (Exception e) {
			Log.e("requestPermission", e.getMessage());
		}
	}
	

	/**
	 * If GPS is off, shows a dialog whose OK button opens location settings with request code
	 * 1003. The dialog is shown directly rather than queued, and is skipped when alerts are
	 * prohibited.
	 */
	public static void promptGPS(Activity activity) {
		
		if(Config.isProhibitAlertDialog()) return ;
		
		try {
			final Activity activityp=activity;
	        LocationManager locationManager=(LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
			boolean isOpen=locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		
			if(!isOpen){ 
				AlertDialog.Builder builder=new AlertDialog.Builder(activity);
				builder.setMessage(activityp.getString(R.string.opengps));  
				
				// If the location settings screen does not exist, the same intent is retargeted to
				// the general settings screen.
				builder.setPositiveButton(activityp.getString(R.string.ok),  
						 new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int which) {	
								 Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
								 try {
									 activityp.startActivityForResult(intent, 1003); 
								 } catch (ActivityNotFoundException e) {
									 Log.e("promptGPS", e.getMessage());
									 intent.setAction(Settings.ACTION_SETTINGS); 
									 try {
										 activityp.startActivityForResult(intent, 1003); 
									 } catch (Exception ex) {
										 Log.e("promptGPS", ex.getMessage()); 
									 }
								 }
							 }  
				 });
				builder.setNeutralButton(activityp.getString(R.string.cancel),  
						 new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int which) {	
							 }   
				 });
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {				
					@Override
					public void onDismiss(DialogInterface dialog) {
					}  
				});	  
				// Styling comes after show(), because the dialog's buttons and text views only
				// exist once it has been shown.
				AlertDialog alertDialog= builder.create(); 
				AndroidUtil.setAlertDialogWindow(alertDialog);
				alertDialog.show();	
				AndroidUtil.setAlertDialogButton(alertDialog);
				AndroidUtil.setAlertDialogTextSize(alertDialog);
			}
		} catch (Exception e) {
			Log.e("promptGPS",e.getMessage());
		}		
	}	
	
	
	/**
	 * Background-only styling: no builder flag, so no padding or size change, and no tag, so the
	 * ordinary colours are used.
	 */
	public static void setAlertDialogWindow(AlertDialog alertDialog){
		setAlertDialogWindow(null,alertDialog,false);
	}
	
	/**
	 * Styles the dialog window. With isBuilder true it clears the decor padding and sizes the
	 * window to full width, with full height for a full alert and wrap-content height otherwise.
	 * The alert type comes from customView's tag and defaults to Constant.AlertDialogType_None.
	 */
	public static void setAlertDialogWindow(View customView,AlertDialog alertDialog,boolean isBuilder){
		String alertDialogType=Constant.AlertDialogType_None;
		// The tag must be a String; any other tag type throws ClassCastException here.
		if(customView!=null&&customView.getTag()!=null)  	alertDialogType=(String)customView.getTag();		
	  	final Window win=  alertDialog.getWindow();		     
	  	if(isBuilder){
		  	win.getDecorView().setPadding(0, 0, 0, 0);
		  	if(!Config.enableFullAlert(alertDialog.getContext(), alertDialogType)){	 
		  		win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,   ViewGroup.LayoutParams.WRAP_CONTENT);
		  	}else{
		  		win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,   ViewGroup.LayoutParams.MATCH_PARENT);
		  	}
	  	}
	     
	     // One device model gets colorPrimaryDark; elsewhere white, or the danger colour for a
	     // full alert.
	     if(Build.MODEL.equals("FG800"))
		     win.setBackgroundDrawableResource(R.color.colorPrimaryDark);
	     else{
	    	 if(!Config.enableFullAlert(alertDialog.getContext(), alertDialogType))  
		    	 win.setBackgroundDrawableResource(android.R.color.white);
	    	 else 
	    		 win.setBackgroundDrawableResource(R.color.danger); 
	     }
		    	
	}
	
	public static void setAlertDialogButton(AlertDialog alertDialog){	  
		setAlertDialogButton(alertDialog,true);
	}
	
	/**
	 * Must run after show(), since getButton returns null before that and each null button is
	 * skipped. Colours every present button, gives each the key handling from
	 * setE320OnKeyListener, links focus among the visible buttons and applies device text sizes.
	 */
	public static void setAlertDialogButton(AlertDialog alertDialog,boolean hasRequestFocus){  
		Context context=alertDialog.getContext();
		Button buttonYes = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);  
	    Button buttonNeutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL); 
	    Button buttonNo = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);    
	    if (buttonYes != null) {
	    	buttonYes.setTextColor(context.getResources().getColor(R.color.info));
	    	setE320OnKeyListener(buttonYes);			    
		}
	    if (buttonNo != null) {
	    	buttonNo.setTextColor(context.getResources().getColor(R.color.info));
	    	setE320OnKeyListener(buttonNo);			    
		} 
	    if (buttonNeutral != null) {
	    	buttonNeutral.setTextColor(context.getResources().getColor(R.color.info));
	    	setE320OnKeyListener(buttonNeutral);			    
		} 
	    
	    // Visible buttons are linked in a ring so up and down keys cycle among them. With all
	    // three, down goes Yes to No to Neutral and back to Yes, and up runs the other way; with
	    // two, each points to the other in both directions.
	    if(hasRequestFocus){ 
		    if (buttonYes != null && buttonNo != null && buttonNeutral != null 
		    		&&buttonYes.isShown()&&buttonNo.isShown()&&buttonNeutral.isShown()) {
		    	buttonNo.setNextFocusUpId(buttonYes.getId());
		    	buttonNo.setNextFocusDownId(buttonNeutral.getId());			    	
		    	
		    	buttonNeutral.setNextFocusUpId(buttonNo.getId());
		    	buttonNeutral.setNextFocusDownId(buttonYes.getId());	
		    	
		    	buttonYes.setNextFocusUpId(buttonNeutral.getId());
		    	buttonYes.setNextFocusDownId(buttonNo.getId());			    	 
		    	
			} else if (buttonYes != null && buttonNo != null
					&&buttonYes.isShown()&&buttonNo.isShown()){
				buttonNo.setNextFocusUpId(buttonYes.getId());
		    	buttonNo.setNextFocusDownId(buttonYes.getId());			    	
		    	
		    	buttonYes.setNextFocusUpId(buttonNo.getId());
		    	buttonYes.setNextFocusDownId(buttonNo.getId());				    
			} else if(buttonYes != null && buttonNeutral != null 
					&&buttonYes.isShown()&&buttonNeutral.isShown()){
				
				buttonNeutral.setNextFocusUpId(buttonYes.getId());
		    	buttonNeutral.setNextFocusDownId(buttonYes.getId());			    	
		    	
		    	buttonYes.setNextFocusUpId(buttonNeutral.getId());
		    	buttonYes.setNextFocusDownId(buttonNeutral.getId());	
			}else if(buttonNo != null && buttonNeutral != null 
					&&buttonNo.isShown()&&buttonNeutral.isShown()){  
				
				buttonNo.setNextFocusUpId(buttonNeutral.getId());
		    	buttonNo.setNextFocusDownId(buttonNeutral.getId());			    	
		    	
		    	buttonNeutral.setNextFocusUpId(buttonNo.getId());
		    	buttonNeutral.setNextFocusDownId(buttonNo.getId());	
			}
	    }
	    
	    // Button text size: 13 when Config.isCtyonDevice(), 10 on one board, 25 when enlarging;
	    // the first match wins, and 0 leaves the default size.
	    int fontSize=0;
	    if (Config.isCtyonDevice()) {
			 fontSize=13;
		}else if(Build.BOARD.equals("DJ016")){
			fontSize=10;
		}else if(Config.needEnlargeTextSize()){
			fontSize=25;
		} 
	    if (fontSize>0) {
	    	if (buttonYes != null) buttonYes.setTextSize( fontSize);	
		    if (buttonNo != null) buttonNo.setTextSize( fontSize);	
		    if (buttonNeutral != null) buttonNeutral.setTextSize( fontSize);
		}
		    
	    // On the model that gets the colorPrimaryDark window background, every TextView in the
	    // dialog, buttons included, takes the info colour.
	    if(Build.MODEL.equals("FG800")){	    	
			ArrayList<TextView> allTextviews=findTextview((ViewGroup) alertDialog.getWindow().getDecorView());
			for(TextView textview:allTextviews){
				textview.setTextColor(alertDialog.getContext().getResources().getColor(R.color.info));
			}	         	
		}
	    

	}
	
	/**
	 * Requests transient focus on the configured default stream with the shared MyAudioFocusChange
	 * listener and returns the AudioManager result code. abandonAudioFocus releases it through
	 * that same listener object.
	 */
	public static int requestAudioFocus(Context context){
		AudioManager audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int result=audioManager.requestAudioFocus(MyAudioFocusChange.getInstance(), Config.getDefaultStreamType(), AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		
		return  result;
	}
	
	/**
	 * Returns the result of abandoning focus held by the shared listener.
	 */
	public static int abandonAudioFocus(Context context){
		int result=-1;
		AudioManager audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		result=audioManager.abandonAudioFocus(MyAudioFocusChange.getInstance());
		
		return result;
	}


	
	/**
	 * check app type
	 */
	public static int getAppType(Context context) {
		
		// Returns 6 when FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP is set, otherwise 1, and 0 if the
		// app's own package lookup fails.
		try {
			ApplicationInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo;
		    boolean isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		    boolean isSystemUpdateApp = (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;

		    if (isSystemApp || isSystemUpdateApp) {		        
			     return 6;
		    } else {
			     return 1;
		    }

		} catch (PackageManager.NameNotFoundException e ) {
			Log.e("getAppType", e.getMessage());
		    return 0;
		}
	}
	
	
	/**
	 * Counts the app as system only when it runs under uid 1000, the system uid; a preinstalled
	 * app with its own uid reports false.
	 */
	public static boolean isSystemApp(Context con){   
		Log.i("isSystemApp","uid:"+con.getApplicationInfo().uid);
		boolean isSystem=con.getApplicationInfo().uid==1000;
		Log.i("isSystemApp",""+isSystem);
       return isSystem;   
	}  
	
	
	/**
	 * 判断Listview已经滑到了底部
	 */
	public static boolean isListViewReachBottomEdge(final ListView listView) {
	    // True when the last adapter item is visible and its bottom edge lies within the list's
	    // height. For an empty list both getLastVisiblePosition and getCount() - 1 are -1,
	    // getChildAt(-1) returns null, and the result is true.
	    boolean result = false;
	    
	    /**
	     * If the grid is empty(with no data), do nothing.
	     */
	    if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
	        // The child index is relative to the first visible position, because the list only
	        // holds views for visible rows.
	        final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
	        if (null != bottomChildView) {
	            result = listView.getHeight() >= bottomChildView.getBottom() ? true : false;
	        } else {
	            result = true;
	        }
	    }
	    
	    return result;
	}
	
	/**
	 * Compares class names only, so a service with the same class name in another package also
	 * matches. From API 26 getRunningServices lists only the caller's own services.
	 */
	public static boolean isServiceRunning(Context context,String className) {

	    ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

	        if (service.service.getClassName().equals(className)) {

	            return true;
	        }

	    }
	    return false;
	} 
	
	
	/**
	 * Measures with UNSPECIFIED in both directions, giving the size the view asks for with no
	 * limit, and returns width then height; returns {0, 0} if measuring throws. The call
	 * overwrites the view's measured size until its next layout pass.
	 */
	public static  int[] getMeasuredSize(View view){
		int[] widthHeight={0,0};

		try {
			int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);  
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
			Log.e("getMeasuredSize",w+","+h);
			view.measure(w, h);   
			
			widthHeight[0]=view.getMeasuredWidth();
			widthHeight[1]=view.getMeasuredHeight();
			
			Log.e("getMeasuredSize",view.toString()+":"+widthHeight[0]+","+widthHeight[1]);
		} catch (Exception e) {
			Log.e("getMeasuredSize", e.getMessage());
		}

		return widthHeight;
	}
	
	/**
	 * Shows the popup over the activity's decor view and does nothing for a finishing activity.
	 */
	public static  void showAtLocation(Activity activity,PopupWindow popupWindow, int gravity, int x, int y){
		if(activity.isFinishing()) return;
		
		// For CENTER gravity y moves down by half the status bar height.
		if(gravity==Gravity.CENTER){
			y=y+AndroidUtil.getStatusBarHeight(activity)/2; 
			// For VERSION_zfy_jy gravity becomes TOP and y is computed so the popup sits centred
			// in the window; for example a window 800 high and a popup 300 high give y = 250.
			if(Config.VersionType==Config.VERSION_zfy_jy){
				gravity=Gravity.TOP;
				int windowHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
				popupWindow.getContentView().measure(0, 0);
				int popupHeight=popupWindow.getContentView().getMeasuredHeight();
				y=(windowHeight-popupHeight)/2;
			}
		}
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), 
				gravity,  
				x, y);
	}
	
	/**
	 * Shows the popup below anchor, skipping a finishing activity.
	 */
	public static void showAsDropDown(Activity activity,PopupWindow popupWindow,View anchor, int xOff, int yOff) {
		if(activity.isFinishing()) return;
		
		popupWindow.showAsDropDown(anchor, xOff, yOff);
	}
	
	public static String getCacheDir(Context context){
		String dir=null;
		try
		{
			// When external storage is unavailable getExternalCacheDir returns null, getPath
			// throws, and the catch leaves dir null so the internal cache dir is used.
			java.io.File externalCacheDir = context.getExternalCacheDir();
			dir=  externalCacheDir.getPath();
		} catch (Exception ex) {
			Log.e("getCacheDir", ex.getMessage());
		}
		if(dir==null){
			java.io.File internalCacheDir = context.getCacheDir();
			dir=internalCacheDir.getPath();	
		}
		return dir;
	}
	
	/**
	 * Returns the external files dir unless it is missing or the internal files dir has more free
	 * space.
	 */
	public static String getFilesDir(Context context){
		File externalFilesDir = null;		
		
		try {
			externalFilesDir = context.getExternalFilesDir(null);
		} catch (Exception ex) {
			Log.e("getFilesDir", ex.getMessage());
		}
		
		File filesDir = null;
		try {
			filesDir = context.getFilesDir();
		} catch (Exception ex) {
			Log.e("getFilesDir", ex.getMessage());
		}
		String path=null;	
		// A null external dir means external storage is not available right now.
		if(externalFilesDir==null){
			path=filesDir.getPath();
		}else{

			// Both sizes are divided down to whole megabytes before comparing, so differences
			// under 1 MB are ignored and ties go to external storage. Example: 500 MB external and
			// 800 MB internal return the internal path.
			long AvailableMemorySize_ExternalFilesDir=MemoryUtil.getAvailableMemorySize(externalFilesDir)/(1024*1024); 
			long AvailableMemorySize_FilesDir=MemoryUtil.getAvailableMemorySize(filesDir)/(1024*1024);
			Log.i("getFilesDir", "AvailableMemorySize_ExternalFilesDir:"+AvailableMemorySize_ExternalFilesDir);
			Log.i("getFilesDir", "AvailableMemorySize_FilesDir:"+AvailableMemorySize_FilesDir);
			
			if(AvailableMemorySize_ExternalFilesDir<AvailableMemorySize_FilesDir){
				path=filesDir.getPath();
			}else{
				path=externalFilesDir.getPath();
			}
		}
		Log.i("getFilesDir", "path:"+path);
		
		return path;
	}
	
	/**
	 * Returns the SHA-1 digest of the string's UTF-8 bytes as 40 lowercase hex characters, or null
	 * for null or empty input or when the digest is unavailable.
	 */
	@SuppressWarnings("unused")
	public static String getSha1(String str){  
		if(TextUtils.isEmpty(str)) return null;
		
	    char hexDigits[]={'0','1','2','3','4','5','6','7','8','9',  
		'a','b','c','d','e','f'};   	            
	    try {
	    	MessageDigest messagedigest = MessageDigest.getInstance("SHA1");
			messagedigest.update(str.getBytes("UTF-8"));
		    byte[] btInput = messagedigest.digest();
		    
		    int j = btInput.length;
		    char hexChars[] = new char[j*2];
		    int k = 0;  
		    for(byte b:btInput){
			    // b >>> 4 promotes the signed byte to an int with sign extension, but & 0xf keeps
			    // only the high nibble, so negative bytes still map correctly; for example -1
			    // (0xFF) gives f and f.
			    hexChars[k++] = hexDigits[b >>> 4 & 0xf]; 
			    hexChars[k++] = hexDigits[b & 0xf];
		    }
		    return new String(hexChars);
		} catch (NoSuchAlgorithmException e) {
			Log.e("getSha1", e.getMessage());
		} catch (UnsupportedEncodingException e) {
			Log.e("getSha1", e.getMessage());
		}  
	    
	    return null;
	} 
	
	/**
	 * Checks one permission without requesting it or toasting. Reports true below API 23 and when
	 * an exception occurs; apps targeting below 23 use the compat checker.
	 */
	public static boolean checkPermission(Context context,String permission){
		boolean isAuthorized=true;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { 
				
				int targetSdkVersion = context.getPackageManager().getPackageInfo(  
						context.getPackageName(), 0).applicationInfo.targetSdkVersion; 
				
				if (targetSdkVersion >= Build.VERSION_CODES.M) {     
					isAuthorized=context.checkSelfPermission(
							permission)== PackageManager.PERMISSION_GRANTED;
				} else { 
					isAuthorized =PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED; 
				
				}		        
		    } 
		} catch (Exception ex) {
			Log.e("checkPermission", ex.getMessage());
		}
		
		return isAuthorized;
	}

	/**
	 * Dismisses a showing dialog, then calls cancel(), which also runs the cancel listener; for
	 * dialogs built by alert that means the AlertCallBack is reached from both listeners. A null
	 * dialog is ignored.
	 */
	public static void dismissDialog(AlertDialog dialog) {
		Log.i("dismissDialog", "dialog:" + dialog);
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog.cancel();
			Log.i("dismissDialog", "end");
		}
	}

	/**
	 * Closes the wrapped dialog and marks the wrapper as dismissed so code holding it can see the
	 * dialog is gone; errors are logged.
	 */
	public static void dismissMyAlertDialog(MyAlertDialog myAlertDialog) {
		if (myAlertDialog != null) {
			try {
				dismissDialog(myAlertDialog.getAlertDialog());
				myAlertDialog.setDismiss(true);
			} catch (Exception e) {
				Log.i("dismissMyAlertDialog", "Exception:" + e.getMessage());
			}
		}
	}

	/**
	 * Dismisses only a non-null, showing popup.
	 */
	public static void dismissPopupWindow(PopupWindow popupWindow) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * True when any activity of this package answers the HOME intent, that is, the app is
	 * installed as a home screen option, whether or not it is the current default.
	 */
	public static boolean IsHome(Context context) { // 判断本应用是否注册为桌面
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resolveInfoList) {
			if (resolveInfo.activityInfo.packageName.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the package the system resolves HOME to. With several home apps and no default
	 * chosen, this can be the package of the system chooser rather than a home app.
	 */
	public static String resolveHomeActivity(Context context) {
		PackageManager manager = context.getPackageManager();
		Intent localIntent = new Intent("android.intent.action.MAIN");
		localIntent.addCategory("android.intent.category.HOME");
		ResolveInfo localResolveInfo = manager.resolveActivity(localIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (localResolveInfo != null)
			return localResolveInfo.activityInfo.packageName;
		else
			return null;
	}

	/**
	 * Only the UNKNOWN and ABSENT states count as no SIM; locked, not-ready and other states count
	 * as present.
	 */
	public static boolean HasSimCard(Context context) {
		boolean result = true;
		TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = mgr.getSimState();
		switch (simState) {
			case TelephonyManager.SIM_STATE_UNKNOWN :
				result = false;
				Log.e("HasSimCard", "SIM_STATE_UNKNOWN");
				break;
			case TelephonyManager.SIM_STATE_ABSENT :
				result = false; // 没有SIM卡
				Log.e("HasSimCard", "SIM_STATE_ABSENT");
				break;
		}
		return result;
	}

	/**
	 * Compares targetNo with both slots from getIMEI, so it can also match the ANDROID_ID fallback
	 * stored in slot 0.
	 */
	public static boolean isLocalMachine(Context context, String targetNo) {
		String[] ImeiSim = AndroidUtil.getIMEI(context);
		if (ImeiSim[0] != null && ImeiSim[0].equals(targetNo)) {
			return true;
		}
		if (ImeiSim[1] != null && ImeiSim[1].equals(targetNo)) {
			return true;
		}
		return false;
	}

	/**
	 * Only when Config.IsPuxingVersion() is true: parses Build.DISPLAY after dropping its first
	 * character, so V123 gives 123. Other builds and unparsable strings give 0.
	 */
	public static int getSystemVersion() {
		int version = 0;
		try {
			String display = android.os.Build.DISPLAY;
			Log.e("getSystemVersion", "DISPLAY:" + display);
			if (Config.IsPuxingVersion()) {
				version = Integer.valueOf(display.substring(1));
			}
		} catch (Exception e) {
			Log.e("getSystemVersion", e.getMessage());
		}
		Log.e("getSystemVersion", "version:" + version);
		return version;
	}

	/**
	 * Returns true when free external storage is below Config.getMinStorage(), and separately
	 * warns when it is below Config.getMinStoragePrompt(). Units are whatever MemoryUtil and
	 * Config use; nothing is converted here. Errors give false.
	 */
	public static boolean isLowMemory(final Context context) {
		try {
			long availableExternalMemorySize = 0;
			// With Config.isFangyuanVersion() the real external size is used and a warning is
			// posted 500 ms later on every low reading, with no ten-minute limit.
			if (Config.isFangyuanVersion()) {
				availableExternalMemorySize = MemoryUtil.getAvailableRealExternalMemorySize(context);
				Log.e("isLowMemory", "availableExternalMemorySize:" + availableExternalMemorySize);
				if (availableExternalMemorySize < Config.getMinStoragePrompt() && PocService.Self != null) {
					PocService.Self.getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							showToast(context, "数据空间不足，为保证数据安全有效请务必恢复空间再使用！");
						}
					}, 500);
				}
			} else {
				availableExternalMemorySize = MemoryUtil.getAvailableExternalMemorySize(context);
				Log.e("isLowMemory", "availableExternalMemorySize:" + availableExternalMemorySize);
				int PromptMemory = Config.getMinStoragePrompt();
				Log.i("isLowMemory", "PromptMemory:" + PromptMemory);
				if (availableExternalMemorySize < PromptMemory) {
					// Example: with the last prompt four minutes ago differTime is 240000, below
					// 600000, so no toast unless Config.IsZfyVersion() is true.
					long differTime = System.currentTimeMillis() - LastPromptMemoryTime;
					Log.i("isLowMemory", "differTime:" + differTime);
					if ((differTime > 10 * 60 * 1000 || Config.IsZfyVersion())
							&& PocService.Self != null) {
						PocService.Self.ShowToast(
								context.getString(R.string.InsufficientStorage));
						LastPromptMemoryTime = System.currentTimeMillis();
					}
				}
			}
			// The return value depends only on getMinStorage; the prompt threshold above affects
			// the warning alone.
			if (availableExternalMemorySize < Config.getMinStorage()) {
				return true;
			}
		} catch (Exception e) {
			Log.e("isLowMemory", "Exception:" + e.getMessage());
		}
		return false;
	}

	/**
	 * Returns, and creates if needed, a folder under the picture path named shopDevNo-group-userId
	 * for type 1 and shopDevNo-user-userId otherwise; for example shop A, user 7, type 1 gives
	 * A-group-7. A failed mkdirs is not reported.
	 */
	public static File getSendPicturesDir(Context context, String shopDevNo, long userId, int type) {
		String dirName = "";
		if (type == 1) { // 1为群
			dirName = shopDevNo + "-group-" + userId;
		} else {
			dirName = shopDevNo + "-user-" + userId;
		}
		File path = new File(Config.getPicturePath(context), dirName);
		if (!path.exists()) {
			path.mkdirs();
		}
		return path;
	}

	/**
	 * For a group the folder name uses destId, for a user it uses userId; the base path comes from
	 * Config.getPicturePath with its second argument true.
	 */
	public static File getRecvPicturesDir(Context context, String shopDevNo, long userId, int type,
			long destId) {
		String dirName = "";
		if (type == 1) { // 1为群
			dirName = shopDevNo + "-group-" + destId;
		} else {
			dirName = shopDevNo + "-user-" + userId;
		}
		File path = new File(Config.getPicturePath(context, true), dirName);
		if (!path.exists()) {
			path.mkdirs();
		}
		return path;
	}

	/**
	 * Apps running as the system uid and devices before 7.0 get file URIs. Others get a
	 * FileProvider URI under the authority packageName.provider, which the manifest must declare
	 * with paths covering the file, or getUriForFile throws.
	 */
	public static Uri getUriFromFile(Context context, File file) {
		Uri uri = null;
		if (AndroidUtil.isSystemApp(context)) {
			uri = Uri.fromFile(file);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(context,
						context.getPackageName() + ".provider", file);
				Log.i("getUriFromFile", "getUriForFile:" + uri);
				// One device model gets a file URI even on 7.0 and later.
				if (Build.MODEL.equals("MPT320")) {
					uri = Uri.fromFile(file);
					Log.i("getUriFromFile", "fromFile:" + uri);
				}
			} else {
				uri = Uri.fromFile(file);
				Log.i("getUriFromFile", "fromFile:" + uri);
			}
		}
		Log.d("getUriFromFile", uri.toString());
		return uri;
	}

	/**
	 * False for a missing path and when the check throws.
	 */
	public static boolean isFileExists(String Path) {
		try {
			File file = new File(Path);
			if (file.exists()) {
				return true;
			}
		} catch (Exception e) {
			Log.e("isFileExists", e.getMessage());
		}
		return false;
	}

	/**
	 * Starts the recorder app through startMainActivity, so the same version-type and mode gating
	 * applies.
	 */
	public static void localAudio(Context context) {
		AndroidUtil.startMainActivity(context, "com.android.soundrecorder");
	}

	/**
	 * Starts the camera app in still-image mode as a new task; failures are logged.
	 */
	public static void localPhoto(Context context) {
		try {
			Intent captureIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
			captureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(captureIntent);
		} catch (Exception e) {
			Log.e("localPhoto", e.getMessage());
		}
	}

	/**
	 * Starts the camera app in video mode as a new task; failures are logged.
	 */
	public static void localVideo(Context context) {
		try {
			Intent performVideoIntent = new Intent("android.media.action.VIDEO_CAMERA");
			performVideoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(performVideoIntent);
		} catch (Exception e) {
			Log.e("localPhoto", e.getMessage());
		}
	}

	/**
	 * Returns a frame of the video file, or null if it cannot be read. The retriever is released
	 * in finally in every case.
	 */
	public static Bitmap getFirstFrame(String videoPath) {
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			media.setDataSource(videoPath);
			long start = 2000000; // 取2秒（us）位置的frame
			// Asks for the sync frame closest to the 2 s point; sync frames decode without earlier
			// frames.
			bitmap = media.getFrameAtTime(start, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			// When nothing is found near that point, the retriever picks any representative frame.
			if (bitmap == null) {
				bitmap = media.getFrameAtTime();
			}
		} catch (Exception e) {
			Log.e("getFirstFrame", e.getMessage());
		} finally {
			try { media.release(); } catch (IOException e) {}
		}
		return bitmap;
	}

	/**
	 * Opens the file in a video viewer with read and write URI grants; a missing file only toasts.
	 */
	public static void playVideo(Context context, File file) {
		try {
			if (file != null && file.exists()) {
				Uri uri = AndroidUtil.getUriFromFile(context, file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setDataAndType(uri, "video/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				context.startActivity(intent);
			} else {
				AndroidUtil.showToast(context, context.getString(R.string.FileNotExist));
			}
		} catch (Exception e) {
			Log.e("playVideo", e.getMessage());
		}
	}

	/**
	 * Opens the file in an audio player with read and write URI grants; a missing file only
	 * toasts.
	 */
	public static void playAudio(Context context, File file) {
		try {
			if (file != null && file.exists()) {
				Uri uri = AndroidUtil.getUriFromFile(context, file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setDataAndType(uri, "audio/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				context.startActivity(intent);
			} else {
				AndroidUtil.showToast(context, context.getString(R.string.FileNotExist));
			}
		} catch (Exception e) {
			Log.e("playAudio", e.getMessage());
			// When no audio handler starts, the same file is retried as video.
			playVideo(context, file);
		}
	}

	/**
	 * Opens the file in an image viewer with read and write URI grants; a missing file only
	 * toasts.
	 */
	public static void openPhoto(Context context, File file) {
		try {
			if (file != null && file.exists()) {
				Uri uri = AndroidUtil.getUriFromFile(context, file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				intent.setDataAndType(uri, "image/*");
				context.startActivity(intent);
			} else {
				AndroidUtil.showToast(context, context.getString(R.string.FileNotExist));
			}
		} catch (Exception e) {
			Log.e("openPhoto", e.getMessage());
		}
	}

	/**
	 * Writes the bitmap to path as JPEG at quality 100, so any transparency is lost. Returns true
	 * only when compress, flush and close finish without an exception.
	 */
	public static boolean saveBitmapFile(Bitmap bitmap, String path) {
		boolean result = false;
		File fileImage = new File(path);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(fileImage));
			Log.e("saveBitmapFile", "compress");
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			Log.e("saveBitmapFile", "flush");
			bos.flush();
			bos.close();
			result = true;
		} catch (Exception e) {
			Log.e("saveBitmapFile", e.getMessage());
		} finally {
			if (bos != null) {
				try { bos.close(); } catch (IOException e) {}
			}
		}
		return result;
	}

	/**
	 * Writes the character 1 or 0 to an existing, non-directory file; any other int opens and
	 * flushes the file without writing a character. Nothing happens for a missing path.
	 */
	public static void writeToDevice(int data, String path) { // 向硬件写值
		File file = new File(path);
		if (file.exists() && !file.isDirectory()) { // 判断是文件是否存在，如果不存在，不进行写
			FileWriter writer = null;
			try { // 捕获写入过程中可能出现的异常
				writer = new FileWriter(file);
				if (data == 1) { // 在指定文件输入0或1的字符
					writer.write("1");
				} else if (data == 0) {
					writer.write("0");
				}
				writer.flush();
				Log.i("writeToDevice", "path:" + path + ",data:" + data);
			} catch (Exception e) {
				Log.e("writeToDevice", e.getMessage());
			} finally {
				try { // 关闭已经打开的写入器
					if (writer != null)
						writer.close();
				} catch (IOException e) {
					Log.e("writeToDevice", e.getMessage());
				}
			}
		}
	}

	/**
	 * Writes the raw bytes to an existing, non-directory file, replacing its content.
	 */
	public static void writeToDevice(byte[] data, String path) { // 向硬件写值
		File file = new File(path);
		if (file.exists() && !file.isDirectory()) { // 判断是文件是否存在，如果不存在，不进行写
			FileOutputStream writer = null;
			try { // 捕获写入过程中可能出现的异常
				writer = new FileOutputStream(file);
				writer.write(data);
				writer.flush();
				Log.i("writeToDevice", "path:" + path + ",data length:" + data.length);
			} catch (Exception e) {
				Log.e("writeToDevice", e.getMessage());
			} finally {
				try { // 关闭已经打开的写入器
					if (writer != null)
						writer.close();
				} catch (IOException e) {
					Log.e("writeToDevice", e.getMessage());
				}
			}
		}
	}

	/**
	 * Writes the string to an existing, non-directory file, replacing its content.
	 */
	public static void writeToDevice(String data, String path) { // 向硬件写值
		File file = new File(path);
		if (file.exists() && !file.isDirectory()) { // 判断是文件是否存在，如果不存在，不进行写
			FileWriter writer = null;
			try { // 捕获写入过程中可能出现的异常
				writer = new FileWriter(file);
				writer.write(data);
				writer.flush();
				Log.i("writeToDevice", "path:" + path + ",data:" + data);
			} catch (Exception e) {
				Log.e("writeToDevice", e.getMessage());
			} finally {
				try { // 关闭已经打开的写入器
					if (writer != null)
						writer.close();
				} catch (IOException e) {
					Log.e("writeToDevice", e.getMessage());
				}
			}
		}
	}

	/**
	 * Uses reflection on framework internals in two independent steps. The first only makes the
	 * PackageParser$Package(String) constructor accessible. The second sets
	 * ActivityThread.mHiddenApiWarningShown to true on the current ActivityThread. Each step that
	 * fails is logged and the other still runs.
	 */
	public static void closeAndroidPDialog() {
		try {
			Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
			Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			Log.e("closeAndroidPDialog", e.getMessage());
		}
		try {
			Class cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			Object activityThread =declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			Log.e("closeAndroidPDialog", e.getMessage());
		}
	}

	/**
	 * Matches a dotted IPv4 string with exactly four parts of 0 to 255 and no leading zeros except
	 * a lone 0; a part of 256 or 01 fails, and so does a trailing dot, which the lookahead
	 * rejects. A null argument throws.
	 */
	public static boolean IsIpAddress(String IpAddress) {
		return IpAddress.matches(
				"((25[0-5]|2[0-4]\\d|[1]{1}\\d{1}\\d{1}|[1-9]{1}\\d{1}|\\d{1})($|(?!\\.$)\\.)){4}");
	}

	public static String getResourcesUri(Context context, int id) {
		Resources r = context.getResources();
		return "android.resource://" + r.getResourcePackageName(id) + "/" + r.getResourceTypeName(id) + "/"
				+ r.getResourceEntryName(id);
	}

	/**
	 * PNG variant that keeps transparency; quality is ignored for PNG. A null bitmap returns false
	 * without touching the file.
	 */
	public static boolean saveBitmapFile(Bitmap bitmap, File file) {
		if (bitmap == null) {
			return false;
		}
		boolean result = false;
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
			result = true;
		} catch (IOException e) {
			Log.e("saveBitmapFile", e.getMessage());
		} finally {
			if (bos != null) {
				try { bos.close(); } catch (IOException e) {}
			}
		}
		return result;
	}

	/**
	 * Vibrates once for the given duration; skipped when Config.isTYT88Device() is true.
	 */
	public static void VibratorOnce(Context context, long milliseconds) {
		if (Config.isTYT88Device()) {
			return;
		}
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	/**
	 * True only for CALL_STATE_IDLE, meaning no call is ringing or active.
	 */
	public static boolean IsCallStateIDLE(Context context) {
		TelephonyManager telephonyManager =
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int callState = telephonyManager.getCallState();
		Log.e("IsCallStateIDLE", "CallState:" + callState);
		return callState == TelephonyManager.CALL_STATE_IDLE ? true : false;
	}

	/**
	 * Uses isInteractive from API 20 and the older isScreenOn before that.
	 */
	public static boolean isScreenOn(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = false;
		if (Build.VERSION.SDK_INT >= 20) { // API 20
			isScreenOn = powerManager.isInteractive();
		} else {
			isScreenOn = powerManager.isScreenOn();
		}
		Log.e("isScreenOn", isScreenOn + "");
		return isScreenOn;
	}

	/**
	 * True while the keyguard restricts input, that is, while the lock screen is up; showToast
	 * routes its message on this.
	 */
	public static boolean isScreenLocked(Context context) {
		KeyguardManager keyguardManager =
				(KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * Unboxes each element as a Long; an element of another type throws ClassCastException and a
	 * null element throws NullPointerException. A null list gives null.
	 */
	public static long[] getLongArray(List list) {
		if (list == null) {
			return null;
		}
		long[] array = new long[list.size()];
		for (int i = 0; i < list.size(); i++) {
			array[i] = (Long) list.get(i);
		}
		return array;
	}

	/**
	 * Renders the drawable at its intrinsic size. A drawable without one reports -1, which makes
	 * createBitmap throw.
	 */
	public static Bitmap DrawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Non-opaque drawables get ARGB_8888 to keep alpha; opaque ones use RGB_565, which takes
		// half the memory.
		boolean isARGB888 = drawable.getOpacity() != PixelFormat.OPAQUE;
		Log.w("DrawableToBitmap", "isARGB888:" + isARGB888);
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				isARGB888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * True when some activity resolves the intent.
	 */
	public static boolean hasActivity(Context context, Intent activity) {
		boolean flag = activity.resolveActivity(context.getPackageManager()) != null;
		Log.i("hasActivity", activity.getAction() + ":" + flag);
		return flag;
	}

	/**
	 * Logs the action and each extra. An intent without extras has a null bundle; the resulting
	 * exception is caught after the action line.
	 */
	public static void LogIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.i("LogIntent", "Action=" + intent.getAction());
		try {
			for (String key : bundle.keySet()) {
				Log.i("LogIntent", "Key=" + key + ",value=" + bundle.get(key));
			}
		} catch (Exception e) {
			Log.i("LogIntent", e.getMessage());
		}
	}

	public static void RefreshSystemAlbumFile(Context context, String FilePath) {
		try {
			// The scan is requested twice, through the legacy scan broadcast and then through
			// MediaScannerConnection.scanFile, and both carry the same path.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(FilePath));
			intent.setData(uri);
			context.sendBroadcast(intent);
			Log.i("RefreshSystemAlbumFile", uri.toString());
			MediaScannerConnection.scanFile(context, new String[] {FilePath}, null, null);
		} catch (Exception e) {
			Log.i("RefreshSystemAlbumFile", "Exception:" + e.getMessage());
		}
	}

    /**
     * Simple message dialog with an OK button that closes it; layout choice matches the callback
     * alert without the full-alert case, and there is no title, callback or tag.
     */
    public static void alert(final Activity activity, String msg) {
        if (Config.isProhibitAlertDialog()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view;
        if (Config.VersionType == Config.VERSION_yl_blackwhite) {
            view = LayoutInflater.from(activity).inflate(R.layout.alert_view_blackwhite, null);
            MarqueeTextViewInterface marqueeTextView_message = (MarqueeTextViewInterface) view.findViewById(R.id.TextView_message);
            marqueeTextView_message.setText(msg);
        } else if (isSmallScreen(activity)) {
            view = LayoutInflater.from(activity).inflate(R.layout.alert_view_scroll, null);
            MarqueeTextViewInterface marqueeTextView_message = (MarqueeTextViewInterface) view.findViewById(R.id.TextView_message);
            marqueeTextView_message.setText(msg);
            marqueeTextView_message.setIsFocused(true);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.alert_view, null);
            TextView textView_message = (TextView) view.findViewById(R.id.TextView_message);
            textView_message.setText(msg);
        }
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        setAlertDialogWindow(alertDialog);
        Button button_ok = (Button) view.findViewById(R.id.Button_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(alertDialog);
            }
        });
        final MyAlertDialog myAlertDialog = new MyAlertDialog(activity, alertDialog, view);
        if (activity.hasWindowFocus() && !activity.isFinishing()) {
            showAlertDialog(activity, alertDialog, view);
        } else {
            addUndisplayAlertDialogList(myAlertDialog);
        }
    }

    //创建通知通道
    public static void createNotificationChannel(Context context, String channelId, String channelName, boolean showLight, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Default importance, visible on the lock screen, allowed through Do Not Disturb, no
            // badge and no sound. The platform keeps a channel's behaviour once it exists, so a
            // later call with other lights or colour leaves the existing channel as it was.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(showLight);
            notificationChannel.setLightColor(color);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); //设置锁屏可见 VISIBILITY_PUBLIC=可见
            notificationChannel.setBypassDnd(true);
            notificationChannel.setShowBadge(false);
            notificationChannel.setSound(null,null);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Minimum width and height are cleared so the new padding can shrink the view below theme
     * minimums.
     */
    public static void setTextViewPadding(TextView textView, int left, int top, int right, int bottom) {
        textView.setPadding(left, top, right, bottom);
        textView.setMinHeight(0);
        textView.setMinWidth(0);
    }

    /**
     * For each NumberPicker under tl, in tree order, the first gets width dp40 and the later ones
     * dp20, with wrap-content height and no side padding.
     */
    public static void resizePikcer(Context context, FrameLayout tl, int topMargin) {
        ArrayList<View> list = findNumberPicker(tl);
        for (int i = 0; i < list.size(); i++) {
            View child = list.get(i);
            int width;
            if(i==0){
                width = context.getResources().getDimensionPixelOffset(R.dimen.dp40);
            }else{
                width = context.getResources().getDimensionPixelOffset(R.dimen.dp20);
            }

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            // topMargin is passed as the left margin; the existing top and bottom margins are kept
            // and the right margin becomes 0.
            setViewMargin(child, topMargin, params.topMargin, 0, params.bottomMargin);
            updateViewSize(child, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            child.setPadding(0, child.getPaddingTop(), 0, child.getPaddingBottom());
        }
    }

    /**
     * Depth-first search that treats a NumberPicker as a leaf, so pickers nested inside one are
     * not searched.
     */
    public static ArrayList<View> findNumberPicker(ViewGroup viewGroup) {
        ArrayList<View> views = new ArrayList<>();
        if (viewGroup != null) {
            for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    views.add((NumberPicker) child);
                } else if (child instanceof ViewGroup) {
                    ArrayList<View> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0) {
                        views.addAll(result);
                    }
                }
            }
        }
        return views;
    }


    /**
     * Needs MarginLayoutParams; with any other params type the cast fails and is logged.
     */
    public static void setViewMargin(View view, int left, int top, int right, int bottom) {
        try {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            marginLayoutParams.setMargins(left, top, right, bottom);
            view.setLayoutParams(marginLayoutParams);
        } catch (Exception e) {
            Log.e("resizeViewMargins", e.getMessage());
        }
    }

    public static int getNavigationBarHeight(Context context) {
        try {
            // Returns the navigation_bar_height dimension when the platform defines
            // config_showNavigationBar, otherwise 0.
            if(context.getResources().getIdentifier("config_showNavigationBar", "bool", "android") != 0){
                int resourceId = context.getResources().getIdentifier("navigation_bar_height","dimen","android");
                Log.i("getNavigationBarHeight", "resourceId:" + resourceId);
                int height = context.getResources().getDimensionPixelSize(resourceId);
                Log.i("getNavigationBarHeight", "height:" + height);
                return height;
            }
        } catch (Exception e) {
            Log.i("getNavigationBarHeight", e.getMessage());
        }
        return 0;
    }

    /**
     * Requests focus once, after the next layout pass.
     */
    public static void requestFocusAfterLayout(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so it runs only once.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Posted so the request runs after the current layout pass has finished.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setFocusable(true);
                        view.requestFocus();
                        Log.i("requestFocusAfterLayout", view.toString());
                    }
                });
            }
        });

    }

    /**
     * Once the image view has a non-zero size, reads only the image bounds from path, scales the
     * image width to the screen height, and lets Config.needSetCenterCropScaleType choose
     * CENTER_CROP or FIT_CENTER.
     */
    public static void setScaleTypeAfterLayout(final Activity activity, final String path, final ImageView imageView) {
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = imageView.getWidth();
                int height = imageView.getHeight();
                Log.e("setScaleTypeAfterLayout", "width:" + width);
                Log.e("setScaleTypeAfterLayout", "height:" + height);
                // The listener stays registered until the view has both sides above 0, so it can
                // run over several layout passes.
                if (width > 0 && height > 0) {
                    BitmapFactory.Options options = getBitmapOptions(path);
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        Log.e("setScaleTypeAfterLayout", "options.outWidth:" + options.outWidth);
                        Log.e("setScaleTypeAfterLayout", "options.outHeight:" + options.outHeight);
                        // Example: a 1000x500 image on a screen 720 high gives new_width 720 *
                        // 1000 / 500 = 1440.
                        int new_width = AndroidUtil.getScreenHeightPixels(activity) * options.outWidth / options.outHeight;
                        Log.e("setScaleTypeAfterLayout", "new_width:" + new_width);
                        if (Config.needSetCenterCropScaleType(AndroidUtil.getScreenWidthPixels(activity), AndroidUtil.getScreenHeightPixels(activity), new_width)) {
                            Log.e("setScaleTypeAfterLayout", "ScaleType:" + ImageView.ScaleType.CENTER_CROP);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {
                            Log.e("setScaleTypeAfterLayout", "ScaleType:" + ImageView.ScaleType.FIT_CENTER);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    }
                    // Removed once the view has a size, even when the image bounds could not be
                    // read and the scale type was not changed.
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

    }

    /**
     * Runs runnable once, posted after the next layout pass.
     */
    public static void postAfterLayout(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                view.post(runnable);
            }
        });
    }

    /**
     * After layout, decodes drawable resource id scaled to the view's size, sets it as the
     * background and fixes the layout size to match. A null view returns at once.
     */
    public static void setBackgroundResource(final View view, final int id, final boolean removeGlobalOnLayoutListener) {
        if (view == null) {
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int right = 0;
                int width = 0;
                // For a TextView the width is the measured text width, and dp20 is added only to
                // the layout width, so the view sizes to its text plus that margin; other views
                // keep their own width.
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    TextPaint paint = textView.getPaint();
                    String str = textView.getText().toString();
                    width = (int) paint.measureText(str);
                    right = view.getResources().getDimensionPixelOffset(R.dimen.dp20);
                } else {
                    width = view.getWidth();
                }

                int height = view.getHeight();
                Log.i("setBackgroundResource", "width:" + width);
                Log.i("setBackgroundResource", "height:" + height);
                if (width > 0 && height > 0) {
                    view.setBackground(createBitmapDrawable(view.getContext(), id, width, height));
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = width + right;
                    layoutParams.height = height;
                    view.setLayoutParams(layoutParams);
                    // With false the listener stays and repeats the decode on every later layout
                    // pass.
                    if (removeGlobalOnLayoutListener) {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * Same PocSettingFile file the save and load helpers use.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("PocSettingFile", context.MODE_PRIVATE);
    }

    /**
     * Returns the live queue, not a copy, so changes made through it affect later alerts.
     */
    public static ArrayList<MyAlertDialog> getUndisplayAlertDialogList() {
        return UndisplayAlertDialogList;
    }

    /**
     * Opens that settings app only while the screen is on and unlocked, using startMainActivity's
     * gating.
     */
    public static void openUniproSetting(Context context) {
        if (isScreenOn(context) && !isScreenLocked(context)) {
            startMainActivity(context.getApplicationContext(), "cc.unipro.usettings");
        }
    }

    /**
     * Reads a system property through SystemProperties.get by reflection; on any failure the given
     * default comes back unchanged.
     */
    public static String getProperties(String key, String value) {
        try {
            Class<?> classSystemProperties = Class.forName("android.os.SystemProperties");
            Method methodGet = classSystemProperties.getMethod("get", String.class, String.class);
            value = (String) methodGet.invoke(classSystemProperties, key, value);
            Log.e("getProperties", key + ":" + value);
        } catch (Exception e) {
            Log.e("getProperties", e.getMessage());
        }
        return value;
    }

    /**
     * One-argument form; returns null when reflection fails.
     */
    public static String getProperties(String key) {
        try {
            Class<?> classSystemProperties = Class.forName("android.os.SystemProperties");
            Method methodGet = classSystemProperties.getMethod("get", String.class);
            String value = (String) methodGet.invoke(classSystemProperties, key);
            Log.e("getProperties", key + ":" + value);
            return value;
        } catch (Exception e) {
            Log.e("getProperties", "Exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Build product property, or an empty string.
     */
    public static String getProduct() {
        return getProperties("ro.build.product", "");
    }

    public static void LogAvailableRAMSize(Context context){
        Log.e("LogAvailableRAMSize", "availableRAMSize:" + MemoryUtil.getAvailableRAMSize(context));
    }

    /**
     * Links the views for D-pad navigation: each view's up points to the previous one and down to
     * the next, with no wrap at the ends. Links use view ids, so every view needs its own id.
     */
    public static void refreshNextFocusUpDownId(ArrayList<View> focusableViewList) {
        Log.e("refreshNextFocusUpDownId", "focusableViewList:" + focusableViewList.size());
        for (View child : focusableViewList) {
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                Log.e("refreshNextFocusUpDownId", "child:" + child.getId() + textView.getText());
            } else {
                Log.e("refreshNextFocusUpDownId", "child:" + child.getId() + ",class:" + child.getClass().getSimpleName());
            }
        }
        for (int i = 0; i < focusableViewList.size(); i++) {
            View child = focusableViewList.get(i);
            if (i != 0) {
                View preChild = focusableViewList.get(i - 1);
                child.setNextFocusUpId(preChild.getId());
            }
            if (i < focusableViewList.size() - 1) {
                View nextChild = focusableViewList.get(i + 1);
                child.setNextFocusDownId(nextChild.getId());
            }
        }
    }

    /**
     * Same chaining as refreshNextFocusUpDownId for left and right.
     */
    public static void refreshNextFocusLeftRightId(ArrayList<View> focusableViewList) {
        Log.e("refreshNextFocusLeftRightId", "focusableViewList:" + focusableViewList.size());
        for (View child : focusableViewList) {
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                Log.e("refreshNextFocusLeftRightId", "child:" + child.getId() + textView.getText());
            } else {
                Log.e("refreshNextFocusLeftRightId", "child:" + child.getId() + ",class:" + child.getClass().getSimpleName());
            }
        }
        for (int i = 0; i < focusableViewList.size(); i++) {
            View child = focusableViewList.get(i);
            if (i != 0) {
                View preChild = focusableViewList.get(i - 1);
                child.setNextFocusLeftId(preChild.getId());
            }
            if (i < focusableViewList.size() - 1) {
                View nextChild = focusableViewList.get(i + 1);
                child.setNextFocusRightId(nextChild.getId());
            }
        }
    }

    /**
     * Depth-first collection of focusable, VISIBLE views with duplicates removed. Visibility is
     * read on each view alone, so a visible view inside a hidden container is still returned.
     * ViewGroups are searched but never added themselves.
     */
    public static ArrayList<View> findFocusableView(ViewGroup viewGroup) {
        ArrayList<View> focusableViewList = new ArrayList<>();
        if (viewGroup != null) {
            for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                View child = viewGroup.getChildAt(i);
                // Spinner is tested before ViewGroup because a Spinner is itself a ViewGroup; this
                // keeps it as a leaf and skips its children.
                if (child instanceof Spinner) {
                    Log.e("findFocusableView", "Spinner:" + child.toString());
                    Log.e("findFocusableView", "Spinner:" + child.isFocusable());
                    Log.e("findFocusableView", "Spinner:" + child.getVisibility());
                    if (child.isFocusable() && child.getVisibility() == View.VISIBLE && !focusableViewList.contains(child)) {
                        focusableViewList.add(child);
                    }
                } else if (child instanceof EditText) {
                    Log.e("findFocusableView", "EditText:" + child.toString());
                    Log.e("findFocusableView", "EditText:" + child.isFocusable());
                    Log.e("findFocusableView", "EditText:" + child.getVisibility());
                    if (child.isFocusable() && child.getVisibility() == View.VISIBLE && !focusableViewList.contains(child)) {
                        focusableViewList.add(child);
                    }
                } else if (child instanceof ViewGroup) {
                    ArrayList<View> result = findFocusableView((ViewGroup) child);
                    Log.e("findFocusableView", "childList:" + result.size());
                    for (int j = 0; j < result.size(); j++) {
                        if (!focusableViewList.contains(result.get(j))) {
                            focusableViewList.add(result.get(j));
                        }
                    }
                } else {
                    Log.e("findFocusableView", "child:" + child.toString());
                    Log.e("findFocusableView", "child:" + child.isFocusable());
                    Log.e("findFocusableView", "child:" + child.getVisibility());
                    if (child.isFocusable() && child.getVisibility() == View.VISIBLE) {
                        Log.e("findFocusableView", "child contains:" + focusableViewList.contains(child));
                        if (!focusableViewList.contains(child)) {
                            Log.e("findFocusableView", "child add");
                            focusableViewList.add(child);
                        }
                    }
                }
            }
        }
        return focusableViewList;
    }

    /**
     * Runs the task on ThreadPoolUtil's pool.
     */
    public static void submitTask(Runnable task) {
        ThreadPoolUtil.execute(task);
    }

    /**
     * Wraps the subsampled decode of resource id in a BitmapDrawable for the given resources.
     */
    public static BitmapDrawable createBitmapDrawable(Context context, int id, int width, int height) {
        Log.d("createBitmapDrawable", "Begin");
        Bitmap bitmap = getBitmap(context.getResources(), id, width, height);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        Log.d("createBitmapDrawable", "finish，BitmapDrawable " + ((null == bitmapDrawable) ? "==null" : "!=null"));
        return bitmapDrawable;
    }

    /**
     * Uses real display pixels. Landscape counts as small when width is below 280 or height below
     * 240, portrait when width is below 240 or height below 280; for example 240x240 is small in
     * landscape. Any other orientation value reports false.
     */
    public static boolean isSmallScreen(Context context) {
        int x = AndroidUtil.getScreenWidthPixels(context);
        int y = AndroidUtil.getScreenHeightPixels(context);
        Log.i("isSmallScreen", "x:" + x + ",y:" + y);
        int ori = AndroidUtil.getOrientation(context);
        Log.i("isSmallScreen", "ori:" + ori);
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            if (x < 280 || y < 240) {
                Log.i("isSmallScreen", "true");
                return true;
            }
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            if (x < 240 || y < 280) {
                Log.i("isSmallScreen", "true");
                return true;
            }
        }
        Log.i("isSmallScreen", "false");
        return false;
    }

    /**
     * Uses getSize, which leaves out some system bars, unlike isSmallScreen's real metrics. Either
     * side reaching its threshold counts, so 480x100 in landscape is big.
     */
    public static boolean isBigScreen(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        int ori = AndroidUtil.getOrientation(activity);
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            if (point.x >= 480 || point.y >= 320) {
                return true;
            }
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            if (point.x >= 320 || point.y >= 480) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as isBigScreen with 1280 and 720 thresholds.
     */
    public static boolean isLargeBigScreen(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        int ori = AndroidUtil.getOrientation(activity);
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            if (point.x >= 1280 || point.y >= 720) {
                return true;
            }
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            if (point.x >= 720 || point.y >= 1280) {
                return true;
            }
        }
        return false;
    }

    /**
     * VERSION_zfy_jy always reports landscape regardless of the configuration, which also steers
     * isSmallScreen, isBigScreen and isLargeBigScreen.
     */
    public static int getOrientation(Context context) {
        if (Config.VersionType == Config.VERSION_zfy_jy) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        int ori = context.getResources().getConfiguration().orientation;
        Log.e("getOrientation", "ori:" + ori);
        return ori;
    }

    /**
     * Logs every activity that answers the intent; errors are swallowed.
     */
    public static void LogActivity(Context context, Intent intent) {
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> result = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            for (ResolveInfo resolveInfo : result) {
                Log.i("LogActivity", resolveInfo.activityInfo.name);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Pre-order listing: each child is followed by all its descendants before its next sibling.
     */
    public static ArrayList<View> getAllChildViews(ViewGroup viewGroup) {
        ArrayList<View> allChildViews = new ArrayList<>();
        for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
            View view = viewGroup.getChildAt(i);
            allChildViews.add(view);
            if (view instanceof ViewGroup) {
                allChildViews.addAll(getAllChildViews((ViewGroup) view));
            }
        }
        return allChildViews;
    }

    /**
     * Starts text-to-speech settings by action string; failures are logged.
     */
    public static void startTextToSpeechSettingsActivity(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("startTextToSpeechSettingsActivity", e.getMessage());
        }
    }

    /**
     * Case-insensitive match over installed packages. From Android 11 the list only includes
     * packages this app is allowed to see.
     */
    public static boolean isPackageExist(Context context, String packageName) {
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfoList.size(); i++) {
            if (packageInfoList.get(i).packageName.equalsIgnoreCase(packageName)) {
                Log.e("isPackageExist", packageName + ":true");
                return true;
            }
        }
        Log.e("isPackageExist", packageName + ":false");
        return false;
    }

    /**
     * Reads the file as UTF-8 and joins its lines with no separator, so two lines a and b come
     * back as ab. Returns null for a missing path, a directory or a read error.
     */
    public static String readFromDevice(String path) {
        File file = new File(path);
        if (!(file.exists() && !file.isDirectory())) {
            return null;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            String value = buffer.toString();
            Log.e("readFromDevice", path + ":" + value);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("readFromDevice", e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Restarts the app: flushes ParamsManager to its file, turns the laser off, schedules the
     * launch intent one second ahead, stops PocService, cancels notification 1 and kills the
     * process.
     */
    public static void restartApp(Context context) {
        //即重启整个程序
        ParamsManager.getInstance(context).saveFile();
        if (PocService.Self != null) {
            PocService.Self.getDeviceManager().closeLaser();
        }
        //创建一个Intent
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // FLAG_ONE_SHOT, so the scheduled intent can be sent only once.
        PendingIntent restartIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // The alarm has to be set before exit, because nothing in this method runs after
        // killProcess.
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
                // Spinner is tested before ViewGroup because a Spinner is a ViewGroup; a match is
                // a leaf and its children are not searched.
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
        // Like findFocusableView but tests isClickable; only Spinner is treated as a leaf, so
        // EditTexts go through the generic branch.
        ArrayList<View> result = new ArrayList<>();

        if (pV != null) {
            for (int i = 0; i < pV.getChildCount(); i++) {
                View child = pV.getChildAt(i);
                if (child instanceof Spinner) {
                    Log.e("findFocusableView", "Spinner:" + child.isClickable());
                    Log.e("findFocusableView", "Spinner:" + child.getVisibility());
                    if (child.isClickable() && child.getVisibility() == View.VISIBLE && !result.contains(child)) {
                        result.add(child);
                    }
                } else if (child instanceof ViewGroup) {
                    ArrayList<View> childList = findClickableView((ViewGroup) child);
                    Log.e("findFocusableView", "childList:" + childList.size());
                    for (int j = 0; j < childList.size(); j++) {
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
        // Shows an arbitrary content view with title, icon and an OK button that only closes the
        // dialog; the dialog is shown or queued like the other alerts.
        if (Config.isProhibitAlertDialog()) {
            return;
        }
        //要先从ViewGroup中移除，否则报错 contentView.parent already has a parent
        if (contentView.getParent() != null)
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        // The content view must have no parent before setView, which is why it is detached above.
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

        if (activity.hasWindowFocus() && !activity.isFinishing()) {
            showAlertDialog(activity, alertDialog, contentView);
        } else {
            addUndisplayAlertDialogList(myAlertDialog);
        }
    }

    /**
     * No Config.isProhibitAlertDialog() check, title, buttons or window styling here; the content
     * view must offer its own way to close.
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

    /**
     * Returns the app's icon resource id, or 0 if the package lookup fails.
     */
    public static int getApplicationIconId(Context context) {
        int res = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            res = packageInfo.applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("getApplicationIconId", "Exception:" + e.getMessage());
        }

        return res;
    }

    /**
     * Last notification stored for the id; null after cancel or if none was posted.
     */
    public static Notification getNotification(int notificationId) {
        return notificationMap.get(notificationId);
    }

    /**
     * 更新音频模式
     */
    public static void updateAudioMode(Context context) {
        // A BluetoothPTTStatus of 0 turns this routing off, and nothing changes while a phone call
        // is active.
        int BluetoothPTTStatus = (int) loadSharedPreferences(context, "BluetoothPTTStatus", 1);
        Log.i("updateAudioMode", "BluetoothPTTStatus:" + BluetoothPTTStatus);
        if (BluetoothPTTStatus == 0) {
            return;
        }
        if (!IsCallStateIDLE(context)) {
            return;
        }

        AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));

        // SCO on gives MODE_IN_COMMUNICATION, except MODE_NORMAL while recording when
        // Config.needSetNormalAudioModeWhenStartSco() holds. SCO off gives in-communication for
        // ear mode or a wired headset, otherwise normal.
        int mode = AudioManager.MODE_NORMAL;
        Log.i("updateAudioMode", "isBluetoothScoOn:" + audioManager.isBluetoothScoOn());
        if (audioManager.isBluetoothScoOn()) {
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
        // setMode is called only on a change.
        if (audioManager.getMode() != mode) {
            Log.i("updateAudioMode", "setMode:" + mode);
            audioManager.setMode(mode);
        }
    }

    /**
     * 更新扬声器模式
     */
    public static void updateSpeakerphoneOn(Context context) {
        // Same gating as updateAudioMode: a BluetoothPTTStatus of 0 or an active call leaves the
        // speaker as it is.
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
        // For VERSION_puxing_speaker the speaker stays on. Otherwise Bluetooth A2DP or SCO turns
        // it off, except for VERSION_kirisun_T60, which keeps it on; ear mode or a wired headset
        // turns it off; with nothing attached it is on.
        if (Config.VersionType != Config.VERSION_puxing_speaker) {
            if (BluetoothUtil.isBluetoothA2dpOn(context) || audioManager.isBluetoothScoOn()) {
                if (Config.VersionType == Config.VERSION_kirisun_T60) {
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

        // Applied every time, even when unchanged; the read-back below only logs the result.
        audioManager.setSpeakerphoneOn(on);
        Log.i("updateSpeakerphoneOn", "setSpeakerphoneOn:" + on);

        boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        Log.i("updateSpeakerphoneOn", "isSpeakerphoneOn:" + isSpeakerphoneOn);
    }

    /**
     * Ear mode needs DisplaySoundMode true and SoundMode equal to 1; with the defaults false and 0
     * it is off.
     */
    public static boolean isEarMode(Context context) {
        boolean displaySoundMode = (boolean) loadSharedPreferences(context, "DisplaySoundMode", false);

        return displaySoundMode && (int) loadSharedPreferences(context, "SoundMode", 0) == 1;
    }

    /**
     * 是否支持触摸屏
     */
    public static boolean isSupportTouch(Context context) {
        // True when any of the four touchscreen features is declared.
        PackageManager pm = context.getPackageManager();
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
     * Returns the whole asset as bytes, or null when it cannot be opened or read.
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
        // Creates a player for the raw resource and starts it; playback runs on its own after this
        // method returns.
        Log.i("playRaw", "id:" + resId);
        MediaPlayer mPlayer = MediaPlayer.create(context, resId);
        mPlayer.start();
    }

    /**
     * Resolves the storage root from getExternalStorageDirectory. When it is writable, /DCIM/ is
     * appended, or /MCU/ when Config.isTianlongDevice(), except under Config.isFangyuanVersion(),
     * which keeps the root. When it is not writable the package-data variant is returned instead.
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
     * Chooses a storage root by the DefaultStorageLocation preference: 0 the internal volume, 1 a
     * removable volume with internal as fallback, 2 the path in the persist.sys.sd.defaultpath
     * property. Config.isFangyuanVersion() forces 1. Anything unresolved falls back to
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
        // The one-argument getProperties returns an empty string for an unset property, which is
        // not an existing directory, so case 2 then reaches the final fallback.
        if (defaultStorageLocation == 2) {
            String defaultPath = getProperties("persist.sys.sd.defaultpath");
            if (defaultPath != null) {
                Log.i("getExternalStorageDirectory", "defaultPath:" + defaultPath);
                File file = new File(defaultPath);
                if (file.exists() && file.isDirectory()) {
                    Log.i("getExternalStorageDirectory", "path:" + file.getAbsolutePath());
                    // The package-data path is used only when the configured path is the removable
                    // card's path.
                    String sdCardPath = getRemovableSdCardPath(context);
                    String path = file.getAbsolutePath();
                    if (sdCardPath != null && path.equals(sdCardPath)) {
                        if (usePackageData) {
                            path = defaultPath + "/Android/data/" + context.getPackageName();
                            file = new File(path);
                            Log.i("getExternalStorageDirectory", "exists /Android/data/:" + file.exists());
                            if (!file.exists()) {
                                // Only called when the folder is missing; its return value is not
                                // used.
                                getFilesDir(context);
                            }
                        }
                    }
                    Log.i("getExternalStorageDirectory", "" + file.toString());
                    return file;
                }
            }
        } else if (defaultStorageLocation == 0) {
            // Null when no mounted, non-removable volume is found, which leads to the final
            // fallback.
            storageInfo = getInternalStorage(context);
            Log.i("getExternalStorageDirectory", "InternalStorage:" + storageInfo);
        } else if (defaultStorageLocation == 1) {
            storageInfo = getExternalStorage(context);
            Log.i("getExternalStorageDirectory", "ExternalStorage:" + storageInfo);
            if (storageInfo != null) {
                if (usePackageData) {
                    // With usePackageData the removable root becomes
                    // root/Android/data/packageName.
                    storageInfo.path = storageInfo.path + "/Android/data/" + context.getPackageName();
                    File file = new File(storageInfo.path);
                    Log.i("getExternalStorageDirectory", "exists /Android/data/:" + file.exists());
                    if (!file.exists()) {
                        getFilesDir(context);
                    }
                }
            } else {
                // No mounted removable volume, so internal storage is used.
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
     * Reflects on StorageManager.getVolumeList and StorageVolume.getPath and isRemovable, and
     * returns the first removable volume's path whether or not it is mounted; null when none
     * exists or reflection fails.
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
        // When storage is low, starts the local-file limit through LimitLocalFileMemoryManager,
        // except under Config.isFangyuanVersion(), which only shows the warning from isLowMemory.
        boolean isLowMemory = isLowMemory(context);
        Log.e("CheckAudioMemory", "isLowMemory:" + isLowMemory);
        if (isLowMemory) {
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
        // Same check as CheckAudioMemory, with its own log tag.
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
        // Starts the manager's local-file limit for this context.
        LimitLocalFileMemoryManager.getInstance(context).startLimitLocalFile();
    }

    /**
     * Formats with 1024-based units and two decimals. 1536 gives 1.50 KB, 512 gives 512.00 B, and
     * 0 is special-cased to 0 B because the pattern would print .00 for it.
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
        // Hours are bare, minutes end in an apostrophe and seconds in a double prime; minutes and
        // seconds get a leading zero only after a higher unit. Examples: 3725 gives 1:02'05″, 65
        // gives 1'05″, 5 gives 5″, and 3605 gives 1:05″ because zero minutes are left out.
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
        // Lists each package with a launcher activity once, leaving out this app. A null or empty
        // packageNameList keeps every package; otherwise only listed packages are kept.
        ArrayList<ApplicationInfo> appInfoList = new ArrayList<>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> mAllApps = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        ArrayList<String> packageNameList2 = new ArrayList<>();
        for (ResolveInfo info : mAllApps) {
            // packageNameList2 tracks packages already added, since one package can have several
            // launcher activities.
            if (!packageNameList2.contains(info.activityInfo.applicationInfo.packageName) && !info.activityInfo.applicationInfo.packageName.equals(context.getPackageName())) {
                if (packageNameList == null || packageNameList.size() == 0 || packageNameList.contains(info.activityInfo.applicationInfo.packageName)) {
                    appInfoList.add(info.activityInfo.applicationInfo);
                    packageNameList2.add(info.activityInfo.applicationInfo.packageName);
                }
                Log.i("getAllLauncherApp", "packageName:" + info.activityInfo.applicationInfo.packageName);
            }
        }

        return appInfoList;
    }

    /**
     * Explicit SystemUI component; ActivityNotFoundException is not caught where the activity does
     * not exist.
     */
    public static void startUsbStorageActivity(Context context) {
        ComponentName componentName = new ComponentName("com.android.systemui", "com.android.systemui.usb.UsbStorageActivity");
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(componentName);
        context.startActivity(intent);
    }

    /**
     * Explicit Settings component; ActivityNotFoundException is not caught.
     */
    public static void startUsbSettingsActivity(Context context) {
        ComponentName componentName = new ComponentName("com.android.settings", "com.android.settings.UsbSettings");
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(componentName);
        context.startActivity(intent);
    }


    /**
     * Lists every volume from the reflective getVolumeList with path, state and removable flag. An
     * exception ends the loop and returns what was gathered so far.
     */
    public static List<StorageInfo> listAllStorage(Context context){
        ArrayList<StorageInfo> storageInfos = new ArrayList<StorageInfo>();
        try {
            StorageManager sm = (StorageManager)context.getSystemService(context.STORAGE_SERVICE);
            Object[] volumes = (Object[])StorageManager.class.getMethod("getVolumeList").invoke(sm);
            if(volumes != null){
                for(int i=0;i<volumes.length;i++){
                    Object obj = volumes[i];
                    String path = (String)obj.getClass().getMethod("getPath").invoke(obj);
                    String state = (String) StorageManager.class.getMethod("getVolumeState",String.class).invoke(sm, (String)path);
                    Boolean removable = (Boolean) obj.getClass().getMethod("isRemovable").invoke(obj);
                    StorageInfo info = new StorageInfo();
                    info.path = path;
                    info.state = state;
                    info.isRemoveable = removable;
                    storageInfos.add(info);
                }
            }
        }
        catch (Exception e){
            Log.e("listAllStorage", "Exception:" + e.toString());
        }
        // Shrinks the backing array to the entry count before returning.
        storageInfos.trimToSize();
        return storageInfos;
    }

    /**
     * Keeps only existing, mounted directories and fills in formatted free and total sizes,
     * changing the StorageInfo objects passed in.
     */
    public static List<StorageInfo> getAvaliableStorage(List<StorageInfo> storageInfos) {
        List<StorageInfo> storageInfosWithSize = new ArrayList<StorageInfo>();
        for(StorageInfo info : storageInfos) {
            File file = new File(info.path);
            if (file.exists() && file.isDirectory() && info.isMounted()) {
                StatFs fsStat = new StatFs(file.getPath());
                // The int getters are stored in long variables before multiplying, so the product
                // does not overflow int; for example 4096-byte blocks times 1,000,000 blocks is
                // above 2^31.
                long blockSize = fsStat.getBlockSize();
                long availaBlocks = fsStat.getAvailableBlocks();
                long totalBlocks = fsStat.getBlockCount();

                String availableSize = AndroidUtil.formatFileSize(availaBlocks * blockSize);
                String totalSize = AndroidUtil.formatFileSize(totalBlocks * blockSize);

                info.availableSize = availableSize;
                info.totalSize = totalSize;

                storageInfosWithSize.add(info);
            }
        }
        return storageInfosWithSize;
    }

    /**
     * Returns the first volume that is an existing directory, mounted and removable, with
     * formatted sizes; null if none or on a reflection error.
     */
    public static StorageInfo getExternalStorage(Context context){
        StorageInfo storageInfo = null;
        try {
            StorageManager sm = (StorageManager)context.getSystemService(context.STORAGE_SERVICE);
            Object[] volumes = (Object[])StorageManager.class.getMethod("getVolumeList").invoke(sm);
            if(volumes != null){
                for(int i=0;i<volumes.length;i++){
                    Object obj = volumes[i];
                    String path = (String)obj.getClass().getMethod("getPath").invoke(obj);
                    String state = (String) StorageManager.class.getMethod("getVolumeState",String.class).invoke(sm, (String)path);
                    Boolean removable = (Boolean) obj.getClass().getMethod("isRemovable").invoke(obj);

                    Log.i("getExternalStorage","path:"+path);
                    Log.i("getExternalStorage","state:"+state);
                    Log.i("getExternalStorage","removeable:"+removable);
                    File file = new File(path);
                    Log.i("getExternalStorage","exists:"+file.exists());
                    Log.i("getExternalStorage","isDirectory:"+file.isDirectory());
                    Log.i("getExternalStorage","canWrite:"+file.canWrite());
                    if (file.exists() && file.isDirectory()) {
                        // MEDIA_MOUNTED excludes read-only and unmounted cards.
                        if(Environment.MEDIA_MOUNTED.equals(state) && removable) {
                            storageInfo = new StorageInfo();
                            storageInfo.path = path;
                            storageInfo.state = state;
                            storageInfo.isRemoveable = removable;
                            StatFs fsStat = new StatFs(file.getPath());
                            long blockSize = fsStat.getBlockSize();
                            long availaBlocks = fsStat.getAvailableBlocks();
                            long totalBlocks = fsStat.getBlockCount();

                            String availableSize = AndroidUtil.formatFileSize(availaBlocks * blockSize);
                            String totalSize = AndroidUtil.formatFileSize(totalBlocks * blockSize);

                            storageInfo.availableSize = availableSize;
                            storageInfo.totalSize = totalSize;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e){
            Log.e("getExternalStorage", "Exception:" + e.toString());
        }
        return storageInfo;
    }

    /**
     * Same as getExternalStorage but for the first mounted non-removable volume.
     */
    public static StorageInfo getInternalStorage(Context context){
        StorageInfo storageInfo = null;
        try {
            StorageManager sm = (StorageManager)context.getSystemService(context.STORAGE_SERVICE);
            Object[] volumes = (Object[])StorageManager.class.getMethod("getVolumeList").invoke(sm);
            if(volumes != null){
                for(int i=0;i<volumes.length;i++){
                    Object obj = volumes[i];
                    String path = (String)obj.getClass().getMethod("getPath").invoke(obj);
                    String state = (String) StorageManager.class.getMethod("getVolumeState",String.class).invoke(sm, (String)path);
                    Boolean removable = (Boolean) obj.getClass().getMethod("isRemovable").invoke(obj);

                    Log.i("getInternalStorage","path:"+path);
                    Log.i("getInternalStorage","state:"+state);
                    Log.i("getInternalStorage","removeable:"+removable);
                    File file = new File(path);
                    if (file.exists() && file.isDirectory()) {
                        if(Environment.MEDIA_MOUNTED.equals(state) && !removable) {
                            storageInfo = new StorageInfo();
                            storageInfo.path = path;
                            storageInfo.state = state;
                            storageInfo.isRemoveable = removable;
                            StatFs fsStat = new StatFs(file.getPath());
                            long blockSize = fsStat.getBlockSize();
                            long availaBlocks = fsStat.getAvailableBlocks();
                            long totalBlocks = fsStat.getBlockCount();

                            String availableSize = AndroidUtil.formatFileSize(availaBlocks * blockSize);
                            String totalSize = AndroidUtil.formatFileSize(totalBlocks * blockSize);

                            storageInfo.availableSize = availableSize;
                            storageInfo.totalSize = totalSize;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e){
            Log.e("getInternalStorage", "Exception:" + e.toString());
        }
        return storageInfo;
    }


    /**
     * Maps the Wi-Fi signal to bars, or -1 when Wi-Fi is not connected. Examples: -45 dBm gives 4,
     * -60 gives 3, -75 gives 2, -90 gives 1, and readings outside those bands give 0.
     */
    public static int getWifiState(Context context){
        int wifiState = -1;
        if(AndroidUtil.isWifiConnect(context)) {
            try {
                WifiManager mWifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
                WifiInfo winfo = mWifiManager.getConnectionInfo();
                int rssi = winfo.getRssi();
                if (rssi > -50 && rssi < 0) {
                    wifiState = 4;
                    Log.d("getWifiState", "State:" + wifiState);
                } //满格
                else if (rssi > -70 && rssi < -50) {
                    wifiState = 3;
                    Log.d("getWifiState", "State:" + wifiState);
                }//三格
                else if (rssi > -80 && rssi < -70) {
                    wifiState = 2;
                    Log.d("getWifiState", "State:" + wifiState);
                }//二格
                else if (rssi > -100 && rssi < -80) {
                    wifiState = 1;
                    Log.d("getWifiState", "State:" + wifiState);
                }//一格
                else {
                    wifiState = 0;
                    Log.d("getWifiState", "State:" + wifiState);
                }//无信号
            } catch (Exception e) {
                Log.e("getWifiState", "Exception:" + e.toString());
            }
        }
        return wifiState;
    }

    /**
     * Reads TYPE_WIFI network info; a null result on a device without Wi-Fi throws, is caught, and
     * gives false.
     */
    public static boolean isWifiConnect(Context context){
        boolean isConnect = false;
        try{
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            isConnect = wifiInfo.isConnected();
        }catch (Exception e){
            Log.e("isWifiConnect", "Exception:" + e.toString());
        }
        return isConnect;
    }

    /**
     * False when the GPS provider is off or the check throws.
     */
    public static boolean isGPSOn(Context context){
        boolean on = false;
        try{
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            on = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch (Exception e){
            Log.e("isGPSOn", "Exception:" + e.toString());
        }
        Log.e("isGPSOn", "on:" + on);
        return on;
    }

    /**
     * Battery percentage 0 to 100 from BatteryManager; 0 on failure, which looks the same as an
     * empty battery.
     */
    public static int getBattery(Context context){
        int battery = 0;
        try{
            BatteryManager batteryManager = (BatteryManager)context.getSystemService(context.BATTERY_SERVICE);
            battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        catch (Exception e){
            Log.e("getBattery", "Exception:" + e.toString());
        }
        return battery;
    }

    /**
     * The HK, TW and CN checks read the default locale's country code, not its language.
     */
    public static boolean isHKLanguage(){
        if(Locale.getDefault().getCountry().equals("HK")){
            return true;
        }
        return false;
    }
    public static boolean isTWLanguage(){
        if(Locale.getDefault().getCountry().equals("TW")){
            return true;
        }
        return false;
    }
    public static boolean isCNLanguage(){
        if(Locale.getDefault().getCountry().equals("CN")){
            return true;
        }
        return false;
    }

    /**
     * Checks only the view's own visibility; a visible child of a hidden parent still counts as
     * visible.
     */
    public static boolean isVisible(View view)
    {
        if (view == null || view.getVisibility() != View.VISIBLE) return false;
        return true;
    }

    /**
     * Clicks the first focusable, visible descendant found by findFocusableView, or else the first
     * direct child. parentView must be a ViewGroup or the cast throws.
     */
    public static void performChildClick(View parentView)
    {
        ViewGroup vg = (ViewGroup)parentView;
        ArrayList<View> views = findFocusableView(vg);
        if(views.size() > 0) {
            Log.i("onChildClick", views.get(0).toString());
            views.get(0).performClick();
        }
        else{
            View childView = ((ViewGroup) parentView).getChildAt(0);
            if (childView != null) {
                childView.performClick();
            }
        }
    }

    /**
     * True when Build.SUPPORTED_64_BIT_ABIS lists arm64-v8a; always false below API 21.
     */
    public static boolean supportARM64()
    {
        boolean isARM64 = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                String[] abis = Build.SUPPORTED_64_BIT_ABIS;
                for (String abi : abis) {
                    if ("arm64-v8a".equals(abi)) {
                        isARM64 = true;
                        break;
                    }
                }
            }catch (Exception e){
                Log.i("supportARM64", e.getMessage());
            }
        }
        Log.i("supportARM64", "" + isARM64);
        return isARM64;
    }

    /**
     * Measures the longest item text in the note layout with dp15 side padding and widens the
     * spinner's drop-down when that text is wider than the spinner. Before layout getWidth is 0,
     * so the measured text width is used.
     */
    public static void setDropDownWidth(Activity activity,Spinner spinner,String[] items)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.note, null);
            TextView textNote = (TextView) view.findViewById(R.id.textNote);
            int padding = activity.getResources().getDimensionPixelOffset(R.dimen.dp15);
            textNote.setPadding(padding, 0, padding, 0);
            String text = CommonUtil.getMaxLengthString(items);
            textNote.setText(text);

            int[] result = AndroidUtil.getMeasuredSize(textNote);
            int dropdownWidth = spinner.getWidth();
            if (result[0] > dropdownWidth) {
                dropdownWidth = result[0];
            }
            spinner.setDropDownWidth(dropdownWidth);
        }
    }

    /**
     * Sets message and title to 20 sp, or 25 when enlarging, or 13 on one board. Like
     * setAlertDialogButton it needs a dialog that has been shown, so findViewById finds the views.
     */
    public static void setAlertDialogTextSize(AlertDialog dialog) {
        final int SMALL_TEXT_SIZE = 13;
        final int NORMAL_TEXT_SIZE = 20;
        final int BIG_TEXT_SIZE = 25;
        try {
            int size = NORMAL_TEXT_SIZE;
            if(Config.needEnlargeTextSize())
                size = BIG_TEXT_SIZE;
            else {
                if(Build.BOARD.equals("DJ016"))
                    size = SMALL_TEXT_SIZE;
            }

            setAlertDialogMessageTextSize(dialog,size);
            setAlertDialogTitleTextSize(dialog,size);
        }catch (Exception e){
            Log.i("setAlertDialogTextSize", e.getMessage());
        }
    }

    public static void setAlertDialogMessageTextSize(AlertDialog dialog, int size) {
        try {
            // Alerts built with a custom content view have no standard message view; the null
            // lookup throws and is logged.
            TextView messageText=(TextView)dialog.findViewById(android.R.id.message);
            messageText.setTextSize(size);
        }catch (Exception e){
            Log.i("setAlertDialogMessageTextSize", e.getMessage());
        }
    }

    public static void setAlertDialogMessageTextGravity(AlertDialog dialog, int gravity) {
        try {
            TextView messageText=(TextView)dialog.findViewById(android.R.id.message);
            messageText.setGravity(gravity);
        }catch (Exception e){
            Log.i("setAlertDialogMessageTextGravity", e.getMessage());
        }
    }

    public static void setAlertDialogTitleTextSize(AlertDialog dialog,int size)
    {
        try {
            // Throws and is logged when the dialog has no title, as on small screens.
            DialogTitle alertTitle=(DialogTitle)dialog.findViewById(R.id.alertTitle);
            alertTitle.setTextSize(size);
            Log.i("setAlertDialogTitleTextSize", "size:" + size);
        }catch (Exception e){
            Log.i("setAlertDialogTitleTextSize", e.getMessage());
        }
    }

    public static void setAlertDialogIconSize(AlertDialog dialog,int size)
    {
        try {
            // Resizes the title icon to a square of the given size.
            ImageView imageViewTitle=(ImageView)dialog.findViewById(R.id.icon);
            AndroidUtil.updateViewSize(imageViewTitle,size,size);
            Log.i("setAlertDialogIconSize", "size:" + size);
        }catch (Exception e){
            Log.i("setAlertDialogIconSize", e.getMessage());
        }
    }


    /**
     * Two-pass decode: the first pass reads only the image dimensions, calculateInSampleSize picks
     * a subsampling factor, and the second pass decodes at that factor. The decoder may round the
     * factor down to a power of two. Returns null when path is not a decodable image.
     */
    public static Bitmap getBitmap(String path, int width, int height){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Log.e("getBitmap","decodeFile:"+path);
        BitmapFactory.decodeFile(path, options);
        Log.e("getBitmap","calculateInSampleSize");
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Log.e("getBitmap","decodeFile");
        return BitmapFactory.decodeFile(path,options);
    }

    /**
     * Bounds-only decode; the decoder sets outWidth and outHeight to -1 when it cannot read the
     * file, which is why callers test for values above 0.
     */
    public static BitmapFactory.Options getBitmapOptions(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Log.e("getBitmap","decodeFile:"+path);
        BitmapFactory.decodeFile(path, options);
        Log.e("getBitmap","outWidth:"+options.outWidth);
        Log.e("getBitmap","outHeight:"+options.outHeight);
        return options;
    }

    /**
     * Same two-pass decode as the path variant, for a drawable or raw resource.
     */
    public static Bitmap getBitmap(Resources res, int resId, int reqWidth, int reqHeight) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // 调用calculateInSampleSize计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.outWidth = reqWidth;
        options.outHeight = reqHeight;
        // 使用获取到的inSampleSize值再次解析图片
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);

        return bitmap;
    }

    /**
     * Picks a subsampling factor for a decode. A requested width or height of 0 falls back to
     * 400x400. The factor starts at the smaller of the rounded height and width ratios, then grows
     * until the subsampled pixel count is at most twice the requested area. Example: 4000x3000
     * source and 400x400 request give ratios 8 and 10, so 8; 12,000,000 / 64 = 187,500, within the
     * 320,000 cap, so 8 stays.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (reqHeight == 0 || reqWidth == 0) {
            reqWidth = 400;
            reqHeight = 400;

        }
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A source that already fits the request in both sides keeps factor 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            // Pixel count shrinks with the square of the factor, since both sides are divided.
            while (totalPixels / (inSampleSize*inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        Log.i("calculateInSampleSize","outHeight:"+options.outHeight+",outWidth:"+options.outWidth+",reqWidth:"
                +reqWidth+",reqHeight:"+reqHeight+",inSampleSize:"+inSampleSize);
        return inSampleSize;
    }

    /**
     * Toggles mute with a 100 ms vibration; every error is swallowed.
     */
    public static void switchMute(Context context){
        try {
            AudioManager mAudioManager = (AudioManager)context.getSystemService("audio");
            // With Config.isTianlongDevice() the default stream toggles between 0 and the
            // LastVolume preference, and the level before muting is saved there. If nothing was
            // saved, the restore sets 0 and the stream stays silent.
            if(Config.isTianlongDevice()) {
                int volume = mAudioManager.getStreamVolume(Config.getDefaultStreamType());
                if (volume > 0) {
                    SetStreamVolume(Config.getDefaultStreamType(), 0, AudioManager.FLAG_SHOW_UI);
                    // 保存当前的音量以便恢复
                    saveSharedPreferences(context, "LastVolume", volume);
                } else {
                    int volume2 = AndroidUtil.loadSharedPreferences(context, "LastVolume", 0);
                    SetStreamVolume(Config.getDefaultStreamType(), volume2, AudioManager.FLAG_SHOW_UI);
                }
                AndroidUtil.VibratorOnce(context, 100);
            }else {
                // Elsewhere STREAM_MUSIC is toggled with ADJUST_TOGGLE_MUTE and the system volume
                // UI is shown.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.FLAG_SHOW_UI);
                AndroidUtil.VibratorOnce(context, 100);
            }
        }
        catch (Exception e){

        }
    }

    /**
     * Opens the back camera, reads its supported video sizes, releases it and filters the sizes
     * through getMediacodecSupportedPreviewSizes with camera 0's orientation. Returns null on
     * failure, for example when the camera is busy.
     */
    public static List<Camera.Size> getSupportedVideoSizes(Activity activity)
    {
        List<Camera.Size> supportedSizes = null;
        try {
            Log.e("getSupportedPreviewSizes", "open camera " + Camera.CameraInfo.CAMERA_FACING_BACK);
            // The field still holds the handle released by an earlier call, so getParameters on it
            // throws and the catch reopens the camera.
            if(camera == null)
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            Log.e("getSupportedPreviewSizes", "getParameters");
            Camera.Parameters parameters;
            try {
                parameters = camera.getParameters();
            }catch (Exception e){
                // 重开摄像头
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                parameters = camera.getParameters();
            }
            // 关闭摄像头
            camera.release();
            int cameraOritentation = CameraUtil.getCameraOrientation(activity,0);
            supportedSizes = getMediacodecSupportedPreviewSizes(parameters.getSupportedVideoSizes(),cameraOritentation);
        }catch (Exception e){
            Log.e("getSupportedPreviewSizes", e.getMessage());
        }
        return supportedSizes;
    }

    /**
     * 判断当前设备是否支持targetSize指定的分辨率
     */
    public static boolean isSupportedPreviewSize(List<Camera.Size> supportedSizes,int targetSize)
    {
        // True when any size falls in the range from minSize up to, but excluding, maxSize. The
        // size's value is the smaller of its two sides via getVideoResolution, maxSize comes from
        // getMaxResolution, and the lower bound drops 360 to 320 and 320 to 240. Example: target
        // 720 gives the range 720 to 1080, and 1280x720 has value 720, so it matches.
        boolean support = false;
        int maxSize = getMaxResolution(targetSize);
        int minSize = targetSize;
        if(minSize == 360)
            minSize = 320;
        else if(minSize == 320)
            minSize = 240;
        for(Camera.Size size : supportedSizes) {
            int videoResolution = getVideoResolution(size.width,size.height);
            if(videoResolution >= minSize && videoResolution < maxSize) {
                support = true;
                break;
            }
        }
        Log.i("isSupportedPreviewSize", "targetSize:"+targetSize+",maxSize:"+maxSize+",support:"+support);
        return support;
    }

    /**
     * 判断当前设备是否支持targetSize指定的分辨率
     */
    public static boolean isUVCCameraSupportedPreviewSize(List<com.serenegiant.usb.Size> supportedSizes,int targetSize)
    {
        // Same rule as isSupportedPreviewSize for USB camera sizes.
        boolean support = false;
        int maxSize = getMaxResolution(targetSize);
        int minSize = targetSize;
        if(minSize == 360)
            minSize = 320;
        else if(minSize == 320)
            minSize = 240;
        for(com.serenegiant.usb.Size size : supportedSizes) {
            int videoResolution = getVideoResolution(size.width,size.height);
            if(videoResolution >= minSize && videoResolution < maxSize) {
                support = true;
                break;
            }
        }
        Log.e("isUVCCameraSupportedPreviewSize", "targetSize:" + targetSize + ",maxSize:" + maxSize+ ",support:"+support);
        return support;
    }


    /**
     * Reads a Settings.Global string by reflection; null when unset or on failure.
     */
    public static String getGlobalValue(Context context,String key)
    {
        String value = null;
        try{
            Class clazz = Class.forName("android.provider.Settings$Global");
            Method method = clazz.getMethod("getString", ContentResolver.class, String.class);
            value = (String)method.invoke(clazz, context.getContentResolver(), key);
        }catch (Exception e){
            Log.i("getGlobalValue","Exception:"+e.getMessage());
        }
        return value;
    }

    public static boolean isUrl(String message)
    {
        if (message == null)
            return false;
        // Case-sensitive prefix test; an uppercase scheme does not count as a URL.
        return message.startsWith("http://") || message.startsWith("https://");
    }


    /**
     * Only URLs count as special messages.
     */
    public static boolean isSpecialMessage(String message)
    {
        if(isUrl(message))
            return true;
        return false;
    }

    /**
     * Logs each attached USB device with its interfaces' names and classes.
     */
    public static void LogUsbDevices(Context context)
    {
        try{
            UsbManager usbManager = (UsbManager)context.getSystemService("usb");
            HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
            if(usbDevices != null){
                Iterator<UsbDevice> iterator = usbDevices.values().iterator();
                while (iterator.hasNext()){
                    UsbDevice usbDevice = iterator.next();
                    Log.i("LogUsbDevices","usbDevice:"+usbDevice.toString());
                    int count = usbDevice.getInterfaceCount();
                    for(int i=0;i<count;i++){
                        Log.i("LogUsbDevices","interface:"+usbDevice.getInterface(i).getName()+",Class:"+usbDevice.getInterface(i).getInterfaceClass());
                    }
                }
            }
        }catch (Exception e){
            Log.i("LogUsbDevices","Exception:"+e.getMessage());
        }
    }

    /**
     * Camera count as reported by CameraUtil.
     */
    public static int getCameraCount()
    {
        return CameraUtil.getNumberOfCameras();
    }



    /**
     * Logs every installed package with its declared activities.
     */
    public static void logActivitys(Context context){
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
            for (PackageInfo packageInfo : packages) {
                Log.e("logActivitys","packageName:-----"+packageInfo.packageName+"-----");
                try {
                    if (packageInfo.activities != null)
                        for (ActivityInfo activity : packageInfo.activities)
                        {
                            Log.e("logActivitys","activityName:"+activity.name);
                        }
                }
                catch (Exception e){
                    Log.e("logActivitys",e.getMessage());
                }
            }
        }catch (Exception e){
            Log.e("logActivitys",e.getMessage());
        }
    }

    /**
     * True when any sensor reports TYPE_LIGHT.
     */
    public static boolean isSupportSensorLight(Context context)
    {
        SensorManager sensorManager=(SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor s : sensors) {
            if (s.getType() == Sensor.TYPE_LIGHT) {
                return  true;
            }
        }
        return false;
    }

    /**
     * Reverse-geocodes one result in the default locale. getFromLocation blocks on I/O, so it
     * belongs off the main thread. Null when no Geocoder is present, nothing is found or an I/O
     * error occurs.
     */
    public static Address getAddress(Context context,float latitude,float longitude) {
        Address address = null;
        Log.i("getAddress", "isPresent:" + Geocoder.isPresent());
        if (Geocoder.isPresent()) {
            Geocoder geocoder = new Geocoder(context,Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                Log.i("getAddress","addresses.size:"+addresses.size());
                if(addresses.size() > 0)
                    address = addresses.get(0);
            } catch (IOException e) {
                Log.i("getAddress","Exception:"+e.getMessage());
            }
        }
        return address;
    }

    /**
     * True when the app's FLAG_DEBUGGABLE is set.
     */
    public static boolean isApkInDebug(Context context) {
        boolean isDebug = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            isDebug =  ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }catch (Exception e){
            Log.i("isApkInDebug","Exception:"+e.getMessage());
        }
        Log.i("isApkInDebug","Debug:"+isDebug);
        return isDebug;
    }

    /**
     * Flag 1 is AudioManager.FLAG_SHOW_UI, so the system volume UI appears.
     */
    public static void RaiseVolume(Context context)
    {
        RaiseVolume(context, 1);
    }

	public static void RaiseVolume(Context context, int flag) {
		// At the maximum level the volume is not raised; PocService.Self.onVolumeChange(true) is
		// told instead, when the service exists.
		if (getVolumeLevel(context) == getMaxVolumeLevel(context)) {
			if (PocService.Self != null) {
				PocService.Self.onVolumeChange(true);
			}
		} else {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(Config.getDefaultStreamType(), AudioManager.ADJUST_RAISE, flag);
			Log.i("RaiseVolume", "volume:" + audioManager.getStreamVolume(Config.getDefaultStreamType()));
		}
	}

	/**
	 * Lowers the default stream by one step with the given flags.
	 */
	public static void LowerVolume(Context context, int flag) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.adjustStreamVolume(Config.getDefaultStreamType(), AudioManager.ADJUST_LOWER, flag);
		Log.i("LowerVolume", "volume:" + audioManager.getStreamVolume(Config.getDefaultStreamType()));
	}

	/**
	 * Sets the default stream's absolute level through SetStreamVolume, which uses the application
	 * context.
	 */
	public static void setStreamVolume(Context context, int value, int flag) {
		SetStreamVolume(Config.getDefaultStreamType(), value, flag);
		Log.i("setStreamVolume", "volume:" + value);
	}

	public static void LowerVolume(Context context) {
		LowerVolume(context, AudioManager.FLAG_SHOW_UI);
	}

	/**
	 * Logs every declared field of clazz and its value in obj, with no inherited ones; for static
	 * fields obj may be null. Each field's read error is logged separately.
	 */
	public static void logAllFields(Class<?> clazz, Object obj) {
		try {
			Field[] declaredFields = clazz.getDeclaredFields();
			Log.i("logAllFields", "共有" + declaredFields.length + "个属性");
			for (Field field : declaredFields) {
				field.setAccessible(true);
				try {
					Log.i("logAllFields", field.getName() + ":" + field.get(obj));
				} catch (Exception e) {
					Log.i("logAllFields", "Exception:" + e.getMessage());
				}
			}
		} catch (Exception e) {
			Log.i("logAllFields", "Exception:" + e.getMessage());
		}

	}

	/**
	 * Needs layout params, so the view must already have been given them; otherwise this throws.
	 */
	public static void updateViewSize(View view, int width, int height) {
		Log.i("updateViewSize", "view:" + width + "," + height);
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = height;
		layoutParams.width = width;
		view.setLayoutParams(layoutParams);
	}

	/**
	 * The view must be a LinearLayout child; other params types throw ClassCastException.
	 */
	public static void updateViewWeight(View view, float weight) {
		LinearLayout.LayoutParams layoutParam = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();
		layoutParam.weight = weight;
		view.setLayoutParams(layoutParam);
	}

	/**
	 * Language zh covers every Chinese region and script.
	 */
	public static boolean IsZhLanguage() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		if (language.equals("zh"))
			return true;

		return false;
	}

	/**
	 * Copies raw pixels in the bitmap's own config with no header, for example 4 bytes per pixel
	 * for ARGB_8888; the heap-backed buffer's array() is the whole copy.
	 */
	public static byte[] BitmapToBytes(Bitmap bitmap) {
		ByteBuffer buf = ByteBuffer.allocate(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(buf);
		byte[] data = buf.array();
		return data;
	}

	// 把128x64的单色位图按每8行一页打包成字节
	public static byte[] EncodeBitmapArray(byte[] bmpArr) {
		// Input is 8192 bytes, one per pixel in row-major order, with only bit 0 used. Output byte
		// page*128 + column holds that column's eight rows of the page, the top row in bit 0.
		// Example: the pixel at row 10, column 3 goes to result[131], bit 2.
		byte[] result = new byte[1024];

		for (int p = 0; p < 64; p += 8) {
			for (int i = 0; i < 128; i++) {
				byte data = 0;
				for (int j = 0; j < 8; j++) {
					data |= ((bmpArr[(p + j) * 128 + i] & 0x01) << j);
				}
				result[((p / 8) * 128) + i] = data;
			}
		}

		return result;
	}

	/**
	 * Replaces each ASCII digit with a word for the current language: Chinese numerals under zh, a
	 * space plus the English word under en, and otherwise a space before the digit. Example under
	 * en: A12 becomes A one two. Empty or null input is returned unchanged.
	 */
	public static String getZhName(String zhName) {
		if (!TextUtils.isEmpty(zhName)) {
			int number = 0;
			char zero;
			char one;
			char two;
			char three;
			char four;
			char five;
			char six;
			char seven;
			char eight;
			char night;

			Locale locale = Locale.getDefault();
			if (AndroidUtil.IsZhLanguage()) {
				zero = '零';
				one = '一';
				two = '二';
				three = '三';
				four = '四';
				five = '五';
				six = '六';
				seven = '七';
				eight = '八';
				night = '九';
				// Passes run in order from 0 to 9; the replacements contain no ASCII digits, so
				// later passes never touch earlier output.
				zhName = zhName.replace(String.valueOf(number), String.valueOf(zero));
				zhName = zhName.replace(String.valueOf(++number), String.valueOf(one));
				zhName = zhName.replace(String.valueOf(++number), String.valueOf(two));
				zhName = zhName.replace(String.valueOf(++number), String.valueOf(three));
				zhName = zhName.replace(String.valueOf(++number), String.valueOf(four));
				zhName = zhName.replace(String.valueOf(++number), String.valueOf(five));
				zhName = zhName.replace(String.valueOf(++number), String.valueOf(six));
				zhName = zhName.replace(String.valueOf(++number), String.valueOf(seven));
				zhName = zhName.replace(String.valueOf(++number), String.valueOf(eight));
				zhName = zhName.replace(String.valueOf(++number), String.valueOf(night));
			} else if (locale.getLanguage().equals("en")) {
				zhName = zhName.replace(String.valueOf(number), " zero");
				zhName = zhName.replace(String.valueOf(++number), " one");
				zhName = zhName.replace(String.valueOf(++number), " two");
				zhName = zhName.replace(String.valueOf(++number), " three");
				zhName = zhName.replace(String.valueOf(++number), " four");
				zhName = zhName.replace(String.valueOf(++number), " five");
				zhName = zhName.replace(String.valueOf(++number), " six");
				zhName = zhName.replace(String.valueOf(++number), " seven");
				zhName = zhName.replace(String.valueOf(++number), " eight");
				zhName = zhName.replace(String.valueOf(++number), " nine");
			} else {
				zhName = zhName.replace(String.valueOf(number), " 0");
				zhName = zhName.replace(String.valueOf(++number), " 1");
				zhName = zhName.replace(String.valueOf(++number), " 2");
				zhName = zhName.replace(String.valueOf(++number), " 3");
				zhName = zhName.replace(String.valueOf(++number), " 4");
				zhName = zhName.replace(String.valueOf(++number), " 5");
				zhName = zhName.replace(String.valueOf(++number), " 6");
				zhName = zhName.replace(String.valueOf(++number), " 7");
				zhName = zhName.replace(String.valueOf(++number), " 8");
				zhName = zhName.replace(String.valueOf(++number), " 9");
			}

			// On one board each Latin letter is followed by a space, which also spreads out the
			// English number words.
			if (Build.BOARD.equals("DJ016")) {// 每个字母后加空格
				zhName = zhName.replaceAll("[A-Za-z]", "$0 ");
			}
		}
		return zhName;
	}

	/**
	 * Builds an identifier of the form Build.MODEL-id, preferring a valid slot 0 IMEI, then slot
	 * 1, then the ICCID; null when none passes CommonUtil's checks.
	 */
	public static String getOnlySign(Context context) {
		String onlySign = null;
		String[] iMEI = getIMEI(context);
		if (CommonUtil.isAvailableIMEI(iMEI[0]))
			onlySign = Build.MODEL + "-" + iMEI[0];
		else if (CommonUtil.isAvailableIMEI(iMEI[1]))
			onlySign = Build.MODEL + "-" + iMEI[1];
		if (onlySign == null) {
			String sim = getICCID(context);
			if (CommonUtil.isAvailableICCID(sim))
				onlySign = Build.MODEL + "-" + sim;
		}
		Log.e("getOnlySign", onlySign);
		return onlySign;
	}

	/**
	 * Always mm:ss, with a two-digit hh: only when hours are above 0; 3725 gives 01:02:05 and 65
	 * gives 01:05.
	 */
	public static String getDuration(int seconds) {
		StringBuffer sb = new StringBuffer();

		int hour = seconds / (60 * 60);
		if (hour > 0 && hour < 10)
			sb.append("0" + hour + ":");
		else if (hour >= 10)
			sb.append(hour + ":");

		seconds = seconds % (60 * 60);
		int minute = seconds / 60;
		if (minute < 10)
			sb.append("0" + minute + ":");
		else
			sb.append(minute + ":");
		seconds = seconds % 60;
		if (seconds < 10)
			sb.append("0" + seconds);
		else
			sb.append(seconds);

		return sb.toString();
	}

	/**
	 * Sends the package's launch intent through a PendingIntent with NEW_TASK and CLEAR_TOP, which
	 * brings an existing task forward and clears activities above the target. A package without a
	 * launch intent is skipped.
	 */
	public static void moveToFront(Context context, String packageName) { // 置前应用
		try {
			Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (i != null) {
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent.getActivity(context, 0, i, 0).send();
			}
		} catch (Exception e) {
			Log.e("moveToFront", e.getMessage());
		}
	}

	/**
	 * Parses yyyy-MM-dd HH:mm:ss. A message from today shows HH:mm; otherwise MM-dd HH:mm, or with
	 * ShowType 1 the date and time on two lines. An unparsable string leaves the calendar at the
	 * current time, so it shows as today's current time.
	 */
	public static String getMessageTime(String messageTime, int ShowType) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd"); // 05-28\n00:43
		SimpleDateFormat sdfDateTime = new SimpleDateFormat("MM-dd HH:mm"); // 05-28 00:43
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm"); // 00:43

		Calendar c1 = new GregorianCalendar();
		try {
			c1.setTime(sdf1.parse(messageTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c2 = new GregorianCalendar();

		String result;
		if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
				&& c1.get(Calendar.DATE) == c2.get(Calendar.DATE)) {
			result = sdfTime.format(c1.getTime());
		} else if (ShowType == 1) {
			result = sdfDate.format(c1.getTime()) + "\n" + sdfTime.format(c1.getTime());
		} else {
			result = sdfDateTime.format(c1.getTime());
		}
		return result;
	}

	/**
	 * Returns the dimension in whole pixels, offset-rounded.
	 */
	public static int getDp(Context context, int id) {
		return context.getResources().getDimensionPixelOffset(id);
	}

	/**
	 * Returns the preview image path under the preview folder for FileName, creating it from the
	 * video's frame on first use; the path comes back even when creating the image failed. Null
	 * when the source file is missing.
	 */
	public static String getPreviewPicturePath(Context context, String FileName) {
		File file = new File(FileName);
		if (file.exists()) {
			String PreviewFileName = Config.getPreviewPicturePath(context) + "/" + file.getName() + ".png";
			if (!new File(PreviewFileName).exists()) {
				savePreviewPicture(context, FileName, PreviewFileName, false);
			}
			return PreviewFileName;
		}

		return null;
	}

	/**
	 * Creates an empty file at a timestamped path; two calls in the same second get the same file.
	 */
	public static File getTakePictureFile(Context context) {
		File file = new File(getPhotoPath(context));
		if (!file.exists()) {
			try {
				file.createNewFile();
				Log.d("getTmpPictureFile", "exists:" + file.exists());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * One fixed temporary picture file that every call reuses.
	 */
	public static File getTmpPictureFile(Context context) {
		File file = new File(Config.getPicturePath(context), "TmpPicture.jpg");
		if (!file.exists()) {
			try {
				file.createNewFile();
				Log.d("getTmpPictureFile", "exists:" + file.exists());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Centres position using the currently selected row's height as an estimate: a list 600 high
	 * and a row 100 high give a 250 px top offset. Without a selected view or with 0 sizes it
	 * falls back to plain setSelection.
	 */
	public static void setSelection(ListView ListView, int position) {
		Log.i("setSelection", "ListView:" + ListView + ",getSelectedView:" + ListView.getSelectedView());
		if (ListView.getSelectedView() != null) {
			int height = ListView.getHeight();
			int selectedViewHeight = ListView.getSelectedView().getHeight();
			if (height > 0 && selectedViewHeight > 0) {
				int selectionTop = (height - selectedViewHeight) / 2;

				ListView.setSelectionFromTop(position, selectionTop); // 设置当前显示项，相对于顶部的偏移位置
				return;
			}
		}

		ListView.setSelection(position);
		Log.i("setSelection", "ListView:" + ListView + ",position:" + position);
	}

	/**
	 * True only when Config enables that map for this context and the map SDK's entry class is on
	 * the class path.
	 */
	public static boolean isPresentMapbox(Context context) {
		if (Config.enableMapboxMap(context))
			return CommonUtil.isPresent("com.mapbox.mapboxsdk.Mapbox");
		else
			return false;
	}

	/**
	 * Instrumentation's synchronous key methods must not run on the main thread, so the injection
	 * goes through the pool.
	 */
	public static void sendKeyDownUpSync(final int keycode) {
		submitTask(new Runnable() {
			@Override
			public void run() {
				new Instrumentation().sendKeyDownUpSync(keycode);
			}
		});
	}

	/**
	 * Injects the given key event from a pool thread, for the same reason.
	 */
	public static void sendKeySync(final KeyEvent keyEvent) {
		submitTask(new Runnable() {
			@Override
			public void run() {
				new Instrumentation().sendKeySync(keyEvent);
			}
		});
	}

	/**
	 * Ignores a null view.
	 */
	public static void setViewVisibility(View view, int visibility) {
		if (view != null)
			view.setVisibility(visibility);
	}

	public static void setViewTag(View view, Object tag) {
		if (view != null)
			view.setTag(tag);
	}

	/**
	 * Applies the same four margins to every NumberPicker under numberPiker.
	 */
	public static void setPikcerMargin(ViewGroup numberPiker, int left, int top, int right, int bottom) {
		ArrayList<View> childs = findNumberPicker(numberPiker);
		for (int j = 0; j < childs.size(); j++) {
			AndroidUtil.setViewMargin(childs.get(j), left, top, right, bottom);
		}
	}

	/**
	 * Current level of the configured default stream.
	 */
	public static int getVolumeLevel(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int level = audioManager.getStreamVolume(Config.getDefaultStreamType());
		Log.i("getVolumeLevel", "level:" + level);
		return level;
	}

	/**
	 * Maximum level of the configured default stream; RaiseVolume compares against this.
	 */
	public static int getMaxVolumeLevel(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int maxLevel = audioManager.getStreamMaxVolume(Config.getDefaultStreamType());
		Log.i("getMaxVolumeLevel", "level:" + maxLevel);
		return maxLevel;
	}

	/**
	 * Minimum level of the default stream; getStreamMinVolume exists only from API 28.
	 */
	public static int getMinVolumeLevel(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int minLevel = audioManager.getStreamMinVolume(Config.getDefaultStreamType());
		Log.i("getMinVolumeLevel", "level:" + minLevel);
		return minLevel;
	}

	/**
	 * Detaches the view if attached; the parent must be a ViewGroup.
	 */
	public static void removeView(View view) {
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
	}

	/**
	 * Adds only when the view has no parent, so an attached view is left where it is.
	 */
	public static void addView(ViewGroup viewGroup, View view) {
		if (view.getParent() == null)
			viewGroup.addView(view);
	}

	/**
	 * Writes the secure accessibility settings directly. Enabling replaces the whole
	 * enabled-services list with this app's service alone and sets ACCESSIBILITY_ENABLED to 1;
	 * disabling empties the list and sets 0, which also turns off every other enabled service. A
	 * refused write is logged.
	 */
	public static void enableAccessibilityService(Context context, boolean enabled) {
		try {
			String serviceString = "com.jaltatix/com.jaltatix.MyAccessibilityService";
			Log.i("enableAccessibilityService", "serviceString:" + serviceString);
			String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			Log.i("enableAccessibilityService", "enabledServicesSetting:" + enabledServicesSetting);
			if (enabled) {
				// 需要 WRITE_SECURE_SETTINGS 权限
				Settings.Secure.putString(context.getContentResolver(),
						Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, serviceString);// 写入拥有无障碍服务的应用包名
				Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);// 开启无障碍服务
			} else {
				Settings.Secure.putString(context.getContentResolver(),
						Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");// 清空拥有无障碍服务的应用包名
				Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);// 关闭无障碍服务
			}
			Log.i("enableAccessibilityService", "ACCESSIBILITY_ENABLED");
		} catch (Exception e) {
			Log.i("enableAccessibilityService", "Exception:" + e.getMessage());
		}
	}

	/**
	 * Logs RAM, internal and external storage totals and free amounts from MemoryUtil.
	 */
	public static void logMemorySize(Context context) {
		long totalRAMSize, availableRAMSize, TotalInternalMemorySize, AvailableInternalMemorySize, TotalExternalMemorySize, AvailableExternalMemorySize;
		totalRAMSize = MemoryUtil.getTotalRAMSize(context);
		availableRAMSize = MemoryUtil.getAvailableRAMSize(context);
		TotalInternalMemorySize = MemoryUtil.getTotalInternalMemorySize();
		AvailableInternalMemorySize = MemoryUtil.getAvailableInternalMemorySize();
		TotalExternalMemorySize = MemoryUtil.getTotalExternalMemorySize(context);
		AvailableExternalMemorySize = MemoryUtil.getAvailableExternalMemorySize(context);
		Log.e("totalRAMSize", totalRAMSize + "");
		Log.e("availableRAMSize", availableRAMSize + "");
		Log.e("totalInternalMemorySize", TotalInternalMemorySize + "");
		Log.e("availableInternalMemorySize", AvailableInternalMemorySize + "");
		Log.e("totalExternalMemorySize", TotalExternalMemorySize + "");
		Log.e("availableExternalMemorySize", AvailableExternalMemorySize + "");
	}

	/**
	 * Asks PocService to close the speak channel keyed by the track's audio session id, stops the
	 * track only if it is playing, then releases it.
	 */
	public static void closeAudioTrack(AudioTrack audioTrack) {
		if (audioTrack != null) {
			try {
				if (PocService.Self != null)
					PocService.Self.closeDeviceSpeak("AudioTrack_" + audioTrack.getAudioSessionId());
				if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					audioTrack.stop();
				}
				audioTrack.release();
				Log.e("closeAudioTrack", "end");
			} catch (Exception e) {
				Log.e("closeAudioTrack", e.getMessage());
			}
		}
	}

	public static void openAppSettingActivity(Context context) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 否则使用ApplicationContext不能启动
		// From API 9 opens this app's details page; older releases use the legacy installed-app
		// details activity with the package name extra.
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			// 启动当前app的设置详情界面
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		} else if (android.os.Build.VERSION.SDK_INT <= 8) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
		}
		context.startActivity(intent);
	}

	/**
	 * Only ActivityNotFoundException is caught; other failures from startActivity propagate.
	 */
	public static void startManagePermissionsActivity(Context context) {
		Intent intent = new Intent("android.intent.action.MANAGE_APP_PERMISSIONS");
		intent.putExtra("android.intent.extra.PACKAGE_NAME", context.getPackageName());
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("startManagePermissionsActivity",
					"No app can handle android.intent.action.MANAGE_APP_PERMISSIONS");
		}
	}

	/**
	 * True when the message contains Permission denied; context is not used.
	 */
	public static boolean checkPermissionDeniedException(Context context, Exception e) {
		return e.getMessage() != null && e.getMessage().contains("Permission denied");
	}

	/**
	 * Patches a standard 44-byte WAV header in place: the RIFF size at offset 4 becomes
	 * pcmDataSize + 36 and the data size at offset 40 becomes pcmDataSize. Example: 16000 PCM
	 * bytes write 16036 and 16000. The layout relies on the data chunk starting right after a
	 * 16-byte fmt chunk.
	 */
	public static void updateWavDataLength(String wavFileName, int pcmDataSize) {
		RandomAccessFile randomAccessFile = null;
		try {
			Log.e("updateWavDataLength", wavFileName);
			Log.e("updateWavDataLength", "pcmDataSize:" + pcmDataSize);
			randomAccessFile = new RandomAccessFile(wavFileName, "rw");
			int fileSize = pcmDataSize + 44 - 8; // 整个文件大小(8byte为riff chunk不算在fileSize内)
			Log.e("updateWavDataLength", "fileSize:" + fileSize);
			// Lowest byte first, because WAV header fields are little-endian.
			byte[] fileSizeInt_eachBytes = new byte[] {
					(byte) (fileSize),
					(byte) (fileSize >> 8),
					(byte) (fileSize >> 16),
					(byte) (fileSize >> 24)};

			randomAccessFile.seek(4); // 表示在文件的这个位置上让后面的（读或写）操作开始
			randomAccessFile.write(fileSizeInt_eachBytes); // fileSize,设置int表示的总大小
			byte[] dataSizeInt_eachBytes = new byte[] {
					(byte) (pcmDataSize),
					(byte) (pcmDataSize >> 8),
					(byte) (pcmDataSize >> 16),
					(byte) (pcmDataSize >> 24)};
			randomAccessFile.seek(40);
			randomAccessFile.write(dataSizeInt_eachBytes); // dataSize,设置int表示的音频数据大小
			Log.e("updateWavDataLength", "end");
		} catch (IOException e) {
			Log.e("updateWavDataLength", e.getMessage());
		} finally {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					Log.e("updateWavDataLength", e.getMessage());
				}
			}
		}
	}

	/**
	 * 查询所有的AbsListView
	 * 
	 * @param viewGroup
	 * @return
	 */
	public static ArrayList<View> findAbsListView(ViewGroup viewGroup) {
		ArrayList<View> absListViews = new ArrayList<View>();
		if (viewGroup != null) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View childView = viewGroup.getChildAt(i);
				// AbsListView is tested before ViewGroup because lists are ViewGroups; their item
				// views are not searched.
				if (childView instanceof AbsListView)
					absListViews.add(childView);
				else if (childView instanceof ViewGroup) {
					ArrayList<View> childAbsListViews = findAbsListView((ViewGroup) childView);
					if (childAbsListViews.size() > 0)
						absListViews.addAll(childAbsListViews);
				}
			}
		}

		return absListViews;
	}

	public static void savePreviewPicture(Context context, String FileName, String PreviewFileName,
			boolean isPreview) {
		File file = new File(FileName);
		if (file.exists()) {
			// Extracts the video frame, saves it through the JPEG saver at PreviewFileName and
			// recycles the bitmap; nothing is written when the file is missing or no frame comes
			// back.
			Bitmap frame = getFirstFrame(FileName);
			if (frame != null) {
				saveBitmapFile(frame, PreviewFileName);
				frame.recycle();
			}
		}
	}

	/**
	 * Same naming rule as the picture folders, under the received-audio path.
	 */
	public static File getRecvAudioDir(Context context, String userName, long userId, int msgType, long fromId) {
		File file = new File(Config.getAudioPath(context, true), msgType == 1 ? userName + "-group-" + fromId
				: userName + "-user-" + userId);
		if (!file.exists())
			file.mkdirs();
		return file;
	}

	/**
	 * Same rule under the received-video path.
	 */
	public static File getRecvVideoDir(Context context, String userName, long userId, int msgType, long fromId) {
		File file = new File(Config.getVideoPath(context, true), msgType == 1 ? userName + "-group-" + fromId
				: userName + "-user-" + userId);
		if (!file.exists())
			file.mkdirs();
		return file;
	}

	/**
	 * Same rule under the received-file path.
	 */
	public static File getRecvFileDir(Context context, String userName, long userId, int msgType, long fromId) {
		File file = new File(Config.getFilePath(context, true), msgType == 1 ? userName + "-group-" + fromId
				: userName + "-user-" + userId);
		if (!file.exists())
			file.mkdirs();
		return file;
	}

	private static DisplayMetrics getRealMetric(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		// Real metrics give the full display size including system bars.
		windowManager.getDefaultDisplay().getRealMetrics(metric);
		return metric;
	}

	public static boolean GooglePlayServicesAvailable(Activity activity, boolean showErrorDialog) {
		boolean available = false;
		try {
			// Only calls into Play services when its classes are present in the app, so a build
			// without them reports false instead of failing.
			if (DexUtil.isGooglePlayServiceDexExist()) {
				int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
				// 0 is SUCCESS; any other code optionally shows the library's error dialog with
				// request code 0.
				if (resultCode != 0) {
					if (showErrorDialog) {
						Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 0);
						if (errorDialog != null)
							errorDialog.show();
					}
				} else
					available = true;
			}
		} catch (Exception e) {
			Log.e("GooglePlayServicesAvailable", "Exception:" + e.getMessage());
		} catch (Error e) {
			Log.e("GooglePlayServicesAvailable", "Error:" + e.getMessage());
		}

		Log.e("GooglePlayServicesAvailable", "Available:" + available);
		return available;
	}

	/**
	 * One fixed temporary video file that every call reuses.
	 */
	public static File getTmpVideoFile(Context context) {
		File file = new File(Config.getPreviewPicturePath(context), "TmpVideo.mp4");
		if (!file.exists()) {
			try {
				file.createNewFile();
				Log.d("getTmpPictureFile", "exists:" + file.exists());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Sets the list height to show up to maxVisibleSize rows. Row height comes from itemView, or
	 * from the adapter's first row when itemView is null, plus linearLayoutPadding; it is
	 * multiplied by the smaller of totalSize and maxVisibleSize, then dividers for totalSize - 1
	 * gaps and the list padding are added. Example: row 50 plus 10, total 8, max 5, divider 1,
	 * padding 0 gives 300 + 7 = 307.
	 */
	public static void setListViewHeight(ListView listView,int totalSize,int maxVisibleSize,View itemView,int linearLayoutPadding) {
		ListAdapter adapter=listView.getAdapter();   
	    if (adapter == null) {   
	        return;   
	    }	   
	    Log.i("setListViewHeight", "totalCount:" + totalSize);    
	    Log.i("setListViewHeight", "maxCount:" + maxVisibleSize); 	 
	    
	    int itemViewHeight = 0;
	    if (totalSize > 0) {
	    	
    		// Building row 0 from the adapter needs totalSize above 0, which the enclosing check
    		// ensures.
    		if (itemView == null) {
    		    itemViewHeight = AndroidUtil.getMeasuredSize(adapter.getView(0, null, listView))[1];
    		}else {
    		    itemViewHeight = AndroidUtil.getMeasuredSize(itemView)[1];
    		}
    		Log.i("setListViewHeight", "itemHeightOffSet:" + linearLayoutPadding); 	    		
    		Log.i("setListViewHeight", "itemHeight:" + itemViewHeight); 	

    		itemViewHeight = itemViewHeight + linearLayoutPadding;
    		int listViewHeight;
    		if (totalSize <= maxVisibleSize) {
    			listViewHeight = itemViewHeight * totalSize;
    		}else {
    		    if (totalSize > maxVisibleSize) {
    		    	listViewHeight = itemViewHeight * maxVisibleSize;
    		    }else {
    		    	listViewHeight = 0;
    		    }
    		}   
	    	int height = listViewHeight + listView.getDividerHeight() * (totalSize - 1 )+listView.getPaddingTop()+listView.getPaddingBottom();
	    	// The cast requires the list to sit inside a LinearLayout.
	    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
		    params.height = height;   
		    listView.setLayoutParams(params);
		    Log.i("setListViewHeight", "height:" + height);
	    }else {
	    	// With no items the list gets new LinearLayout params with 0 height and match_parent
	    	// width, replacing any margins it had.
	    	listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0)); 
	    	Log.i("setListViewHeight", "height:" +0);
		}
	}
	
	public static boolean isCover(View view) {
		Rect rect = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is on screen.
        boolean isCover=!view.getGlobalVisibleRect(rect);
	    if (!isCover) {
	    	int[] measuredSize = AndroidUtil.getMeasuredSize(view);
	    	int MeasuredWidth = measuredSize[0];
	        int MeasuredHeight = measuredSize[1];
	        Log.i("isCover", view.toString());
	        Log.i("isCover", "MeasuredWidth:" + MeasuredWidth + ",MeasuredHeight:" + MeasuredHeight);
	        Log.i("isCover", "rect.width:" + rect.width() + ",rect.height:" + rect.height());
	        // Partly visible counts as covered: the visible rectangle is smaller than the
	        // unconstrained measured size on either side.
	        isCover=rect.width()<MeasuredWidth || rect.height()<MeasuredHeight;
	    }
	    Log.i("isCover", ""+isCover);
		return isCover;
	}
	
	public static boolean isVerticalCover(View view) {
		Rect rect = new Rect();
        boolean isCover = !view.getGlobalVisibleRect( rect);
	    if (!isCover) {
	    	int[] measuredSize = AndroidUtil.getMeasuredSize(view);
	    	int MeasuredWidth = measuredSize[0];
	        int MeasuredHeight = measuredSize[1];
	        Log.i("isCover", view.toString());
	        Log.i("isCover", "MeasuredWidth:" + MeasuredWidth + ",MeasuredHeight:" + MeasuredHeight);
	        Log.i("isCover", "rect.width:" + rect.width() + ",rect.height:" + rect.height());
	        // Vertical-only variant with a 5 px tolerance; width is ignored.
	        isCover=rect.height()<MeasuredHeight-5;
	    }
	    Log.i("isCover", ""+isCover);
		return isCover;
	}
	
	/**
	 * Lists each package that answers HOME once, in query order.
	 */
	public static ArrayList<ApplicationInfo> getAllHomeLauncherApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN,null);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(intent,0);
		ArrayList<String> pkList = new ArrayList<String>();
		ArrayList<ApplicationInfo> applicationInfoList = new ArrayList<>();
		//判断应用程序的包名是否相同，这里只显示包名不同的launcher应用程序
		for (ResolveInfo resolveInfo : resolveinfoList){
			Log.i("getAllHomeLauncherApp", "packageName:" + resolveInfo.activityInfo.applicationInfo.packageName);
			if (pkList.contains(resolveInfo.activityInfo.applicationInfo.packageName)) {
				continue;
			}else {
				pkList.add(resolveInfo.activityInfo.applicationInfo.packageName);
				applicationInfoList.add(resolveInfo.activityInfo.applicationInfo);
			}
   	    }
		return applicationInfoList;
	}
	
	/**
	 * Returns the first HOME activity whose package name contains launcher; it does not ask the
	 * system which one is the default.
	 */
	public static ActivityInfo getDefaultHomeLauncherApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN,null);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(intent,0);
		for (ResolveInfo resolveInfo : resolveinfoList){
			if(resolveInfo.activityInfo.applicationInfo.packageName.contains("launcher")){
				Log.i("getDefaultHomeLauncherApp", "packageName:" + resolveInfo.activityInfo.applicationInfo.packageName);
				return resolveInfo.activityInfo;
			}
   	    }
		return null;
	}
	
	@TargetApi(Build.VERSION_CODES.O)
	public static boolean checkHasInstallPermissionWithO(Context context){
		boolean hasInstallPermission = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			 // On 8.0 and later, without permission to install packages it opens the
			 // unknown-sources settings; context must then be an Activity or the cast throws.
			 hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
			 if (!hasInstallPermission) {
				 Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
				 ((Activity)context).startActivity(intent);
			}
		}
		return hasInstallPermission;
	}

	/**
	 * Returns the CPU info file's whole text with newline-separated lines, or an empty string when
	 * it is missing or unreadable.
	 */
	public static String getCpuInfo() {
		String cpuInfoPath = "/proc/cpuinfo";
		String line = "";
		StringBuffer  sb=new StringBuffer();
		if (new File(cpuInfoPath).exists()) {
			try {
				FileReader fr = new FileReader(new File(cpuInfoPath));
				BufferedReader reader = new BufferedReader(fr);
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				reader.close();
			} catch (IOException e) {
				Log.i("getCpuInfo", "Exception:" + e.getMessage());
			}
		}
		return sb.toString();
	}
	
	public static boolean isMSM8909Cpu() {
		if (IsMSM8909Cpu==null) {
			// Set to false before reading, so a missing file or a read error gives a cached false
			// for the rest of the process.
			IsMSM8909Cpu=false;
			String cpuInfoPath = "/proc/cpuinfo";
			String line = "";			
			if (new File(cpuInfoPath).exists()) {
				try {
					FileReader fr = new FileReader(new File(cpuInfoPath));
					BufferedReader reader = new BufferedReader(fr);
					while ((line = reader.readLine()) != null) {
						if (line.contains("MSM8909")) {
							IsMSM8909Cpu=true;
							break;
						} 
					}
					reader.close();
				} catch (Exception e) {
					Log.i("isMSM8909Cpu", "Exception:" + e.getMessage());
				}
			}
		}
		return IsMSM8909Cpu;
		
	}
	
	public static void setImageResource(ImageView imageView,String fieldName){
		if (imageView!=null) {
			try {
				// Resolves a drawable id from its field name by reflection and leaves the image
				// unchanged when no such field exists.
				boolean hasField=CommonUtil.hasField(R.drawable.class, fieldName);
				Log.i("setImageResource", "hasField:" + "fieldname:" + fieldName);
				if (hasField) {
					imageView.setImageResource(R.drawable.class.getField(fieldName).getInt(null));
				}
			} catch (Exception e) {
				Log.i("setImageResource", "Exception:" + e.getMessage());
			}		
		}
	}
	
	/**
	 * Returns the drawable id for the field name, or the noimage drawable when the name is
	 * unknown.
	 */
	public static int getDrawableResourceId(String fieldName){
		try {
			boolean hasField=CommonUtil.hasField(R.drawable.class, fieldName);
			Log.i("getDrawableResourceId", "hasField:" + "fieldname:" + fieldName+","+hasField);
			if (hasField) {
				return R.drawable.class.getField(fieldName).getInt(null);
			}
		} catch (Exception e) {
			Log.i("getDrawableResourceId", "Exception:" + e.getMessage());
		}	
		return R.drawable.noimage;
	}
	
	/**
	 * Returns the raw id for the field name, or the error raw resource when the name is unknown.
	 */
	public static int getRawResourceId(String fieldName){
		try {
			boolean hasField=CommonUtil.hasField(R.raw.class, fieldName);
			Log.i("getRawResourceId", "hasField:" + "fieldname:" + fieldName+","+hasField);
			if (hasField) {
				return R.raw.class.getField(fieldName).getInt(null);
			}
		} catch (Exception e) {
			Log.i("getRawResourceId", "Exception:" + e.getMessage());
		}	
		return R.raw.error;
	}
	
	/**
	 * Error is caught as well, because a missing native library raises UnsatisfiedLinkError, which
	 * is not an Exception. A successful probe leaves the library loaded.
	 */
	public static boolean loadLibrary(String libraryName){
		 boolean existed = true; 
		 try {  
			 System.loadLibrary(libraryName);
			 Log.i("loadLibrary", "libraryName:" + libraryName);
		 }catch (Exception e) {
			 Log.i("loadLibrary", "Exception:" + e.getMessage());
			 existed = false;          
	     }catch (Error e) {
	    	 Log.i("loadLibrary", "Error:" + e.getMessage());
			 existed = false;          
	     }
		return existed;
	}
	
    /**
     * Probes the map SDK's native library by loading it.
     */
    public static boolean isBaiduMapLibraryExist() {
        return loadLibrary("BaiduMapSDK_base_v7_1_0");        
    }
    
    /**
     * Collects TextViews depth-first as leaves; Buttons and EditTexts are TextViews too, so they
     * are included.
     */
    public static ArrayList<TextView> findTextview(ViewGroup layout){
    	ArrayList<TextView> viewList=new ArrayList<>();
    	if (layout!=null) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof TextView) {
                	viewList.add((TextView)child); 
                } else if (child instanceof ViewGroup) {
                	ArrayList<TextView> viewList1=findTextview((ViewGroup)child);
                	if (viewList1.size()>0) {
                		viewList.addAll(viewList1);
					}
                }
            }
		}
		return viewList;
	}
    
    public static int getAvailableSimCardCount(Context context) {
        int count = 0;
        try {
            SubscriptionManager localSubscriptionManager = SubscriptionManager.from(context);
            // Counts slots 0 to getSimCardCount() - 1 with an active subscription; when the slot
            // count is 0 the loop never runs.
            for (int i = 0; i < getSimCardCount(context); i++) {
                SubscriptionInfo  sir = localSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(i);
                Log.i("getAvailableSimCardCount", "sir:" + sir);
                if (sir!=null) {
					count++;
				}
            }
            
            Log.i("getAvailableSimCardCount", "count:" + count);
		} catch (Exception e) {
			 Log.i("getAvailableSimCardCount", "Exception:" + count);
			
		} catch (Error e) {
			 Log.i("getAvailableSimCardCount", "Exception:" + count);
		}
		return count;
    }
    
	public static int getSimCardCount(Context context) {
		int count = 0;
		try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);	        
	        Class<?> telephonyManagerClazz = telephonyManager.getClass();	        
	        // getSimCount is read by reflection; when it is unavailable the count stays 0.
	        Method method_getSimCount = telephonyManagerClazz.getMethod("getSimCount");
	        method_getSimCount.setAccessible(true);
	        Object result_getSimCount = method_getSimCount.invoke(telephonyManager);
	        count = (Integer) result_getSimCount;                
	        Log.i("getSimCardCount", "count:" + count);
		} catch (Exception e) {
			Log.i("getSimCardCount", "Exception:" + e.getMessage());	
		} catch (Error e) {
			Log.i("getSimCardCount", "Exception:" + count);
		}	
		return count;
	}
	
    public static String getPhotoPath(Context context) {    	
    	  // Second resolution, so two photos in the same second get the same path.
    	  SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    	  Date date=new Date();
    	  String time= simpleDateFormat.format(date);        
          String path = Config.getPicturePath(context) + "/" + time + ".jpg";
          Log.i("getPhotoPath", "path:" + path);
        return path;
    }
    
    public static void exec(final String[] strings) {    	
		try {	
			// strings[2] is logged before running, so the array needs at least three elements; the
			// command starts without waiting and only IOException is caught.
			Log.i("exec", strings[2]);
			Runtime.getRuntime().exec(strings);
		} catch (IOException e) {
			 Log.i("exec", e.getMessage());
		}
	}  
    
    /**
     * Calls SystemProperties.set by reflection and returns false on any failure, a refused write
     * included.
     */
    public static boolean setSystemProperty(String key,String value) {    	
    	boolean result=true;		
    	try {  
    		final String SYSTEM_PROPERTIES_CLASS="android.os.SystemProperties";	                    
            Class SystemProperties = Class.forName(SYSTEM_PROPERTIES_CLASS); 
            Method set = SystemProperties.getMethod("set", new Class[] { String.class,
                    String.class });
            set.invoke(SystemProperties, new Object[] { key, value });
            Log.e("setProperty", key+":"+value);    
	   } catch (  final Exception e) {	       
	       Log.e("setProperty", e.getMessage());
	       result=false;
	   }
		return result;
		
	}
    public static boolean isCanRequestPermission() {
		return CanRequestPermission;
	}

	public static void setCanRequestPermission(boolean canRequestPermission) {
		CanRequestPermission = canRequestPermission;
	}
	
	/**
	 * Returns the internal array itself, not a copy.
	 */
	public static String[] getPermissionsarray() {
		return PermissionsArray;
	}
    
    /**
     * Returns a picker for one image, or null when nothing can handle it.
     */
    public static Intent getPickPictureIntent(Context context) {	
		// When one specific file-manager package is installed, its media picker activity is
		// returned without checking that it resolves.
		if (isPackageExist(context, "com.dahuatech.filemanager")) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			intent.setComponent(new ComponentName("com.dahuatech.filemanager", "com.dahuatech.filemanager.ui.OtherMediaFilesActivity"));
			Log.i("getPickPictureIntent", "OtherMediaFilesActivity:" + AndroidUtil.hasActivity(context, intent));
			return intent;
		}else if (AndroidUtil.getRemovableSdCardPath(context) == null) {
			// Without a removable card, ACTION_PICK on the external image store is tried first.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			boolean result= AndroidUtil.hasActivity(context, intent);
			Log.i("getPickPictureIntent", "ACTION_PICK:" + result);
			if (result) {
				return intent;
			}
		}  
		{
			// Reached when a removable card exists or the pick intent resolved to nothing.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			boolean result= AndroidUtil.hasActivity(context, intent);
			Log.i("getPickPictureIntent", "ACTION_GET_CONTENT:" + result);
			if (result) {
				return intent;
			}					
		}	
        return null;
    }    
    
    /**
     * Same order as getPickPictureIntent for video.
     */
    public static Intent getPickVideoIntent(Context context) {	
		if (isPackageExist(context, "com.dahuatech.filemanager")) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
			intent.setComponent(new ComponentName("com.dahuatech.filemanager", "com.dahuatech.filemanager.ui.OtherMediaFilesActivity"));
			Log.i("getPickVideoIntent", "OtherMediaFilesActivity:" + AndroidUtil.hasActivity(context, intent));
			return intent;
		}else if (AndroidUtil.getRemovableSdCardPath(context) == null) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
			boolean result= AndroidUtil.hasActivity(context, intent);
			Log.i("getPickVideoIntent", "ACTION_PICK:" + result);
			if (result) {
				return intent;
			}
		}
		{			
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			boolean result= AndroidUtil.hasActivity(context, intent);
			Log.i("getPickVideoIntent", "ACTION_GET_CONTENT:" + result);
			if (result) {
				return intent;
			}				
		} 
        return null;
    }
    
    /**
     * Returns a GET_CONTENT picker for audio, or null; one device model always gets null.
     */
    public static Intent getPickAudioIntent(Context context) {
    	if (Build.MODEL.equals("MPT320")) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("audio/*");
		if (AndroidUtil.hasActivity(context, intent)) {
			return intent;
		}
        return null;
    }
    
    /**
     * Shows the dialog, then styles buttons and text sizes, which needs the views show() creates.
     * For a full alert whose tag passes Config.enableFullAlert, it paints the content the danger
     * colour with white message text. Errors are logged, so a failed show does not throw to the
     * caller.
     */
    public static void showAlertDialog(final Activity activity, AlertDialog alertDialog,
    		final View t1InfoMessageView){
        try {
			alertDialog.show();
			AndroidUtil.setAlertDialogButton(alertDialog);
			AndroidUtil.setAlertDialogTextSize(alertDialog);
			if (t1InfoMessageView != null) {
				if (t1InfoMessageView.getTag()!=null && Config.enableFullAlert(activity, (String)	t1InfoMessageView.getTag())) {
		           	t1InfoMessageView.setBackgroundResource(R.color.danger);
		           	t1InfoMessageView.setBackgroundResource(R.color.danger);
		           	((TextView) t1InfoMessageView.findViewById(R.id.TextView_message)).setTextColor(activity.getResources().getColor(R.color.white));
		           		           	
		           	final View rootView=AndroidUtil.getAlertDialogRootView(alertDialog); 
		           	rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {				
					@Override
					public void onGlobalLayout() {
						int Width=rootView.getWidth();
						int Height=rootView.getHeight();
						// Waits for a layout with real size, then removes itself and pads the
						// root's top so the content sits vertically centred; a parent 800 high and
						// a root 300 high give 250.
						if (Width>0&&Height>0) {
							rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							  // center the dialog content vertically within its parent
							  int top=(((View)rootView.getParent()).getHeight()-rootView.getHeight())/2;
							  rootView.setPadding(0, top, 0, 0);
						}
					}
		           });	           	
	           }
	        }
		} catch (Exception e) {
			Log.e("showAlertDialog", "Exception\uff1a" + e.getMessage());
		}

    }
    
    /**
     * Runs chmod 777 on path as a separate process and does not wait for or read its result.
     */
    public static void chmodPath(final String path) {    	
		try {
			String[] command  =new String[]{"chmod", "777", path};
			Runtime.getRuntime().exec(command);
			
		} catch (IOException e) {
			Log.e("chmodPath", "Exception\uff1a" + e.getMessage());
		}catch (Error e) {
			Log.e("chmodPath", "Exception\uff1a" + e.getMessage());
		}
		
	}
    
    /**
     * Reads the system-wide font scale by copying the configuration from ActivityManagerNative; 0
     * on failure, where the usual value is 1.0.
     */
    public static float getFontSize(){
    	float fontSize = 0f;
    	try {    		
    		Configuration localConfiguration = new Configuration();
    		localConfiguration.updateFrom(ActivityManagerNative.getDefault().getConfiguration());
    		fontSize = localConfiguration.fontScale;
    	} catch (Exception e) {
    		Log.e("getFontSize", "Exception:" + e.getMessage());			
    	}
    	Log.i("getFontSize", "fontSize:" + fontSize);	
    	return fontSize;
    }
    
    public static void setTextSize(final TextView textView,int textSize) {
		if (textView!=null) {
			textView.setTextSize(textSize);
		}
	}
    
    /**
     * Compares the top task's package with packageName. From 5.0 getRunningTasks returns only the
     * caller's own tasks, so for another package this can report false.
     */
    public static boolean isRunningForeground(Context context,String packageName) {    	
    	Log.e("isRunningForeground", "packageName:"+packageName);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        Log.e("isRunningForeground", "runningTaskInfos:" + tasks);
        if(tasks != null && tasks.isEmpty() == false) {
            ActivityManager.RunningTaskInfo topTask = tasks.get(0);
            ComponentName topActivity = topTask.topActivity;
            String topPackage = topActivity.getPackageName();	        
	        Log.e("isRunningForeground", "runningTaskInfos:PackageName:" + topPackage);
	        if(packageName.equals(topPackage)) {	        	
				return true;				
			}
		}    	
		return false;
	}
    
    public static boolean isMediaCodecSizeSupported(int width,int height) {		
    	Log.e("isMediaCodecSizeSupported", width+","+height+":"+true);
		return true;
	}
    
    /**
     * Swaps width and height for 90 and 270 degree rotation before the size check, and keeps the
     * original Size objects in the result.
     */
    public static List<Camera.Size> getMediacodecSupportedPreviewSizes(List<Camera.Size> sizeList,int rotateDegree) {
    	List<Camera.Size> listSize=new ArrayList<>();
		for (Camera.Size size : sizeList) {
			int width=size.width,height=size.height;
			if (rotateDegree ==90 || rotateDegree ==270) {
				width=size.height;
			    height=size.width;
			}
			if (isMediaCodecSizeSupported(width,height)) {
				listSize.add(size);	
				}
		}
		for (Camera.Size size : listSize) {
			Log.e("getMediacodecSupportedPreviewSizes", size.width+","+size.height);
		}
		return listSize;
	}
    
    /**
     * Same filtering for USB camera sizes.
     */
    public static List<Size> getMediacodecSupportedUVCPreviewSizes(List<Size> sizeList,int rotateDegree) {
    	List<Size> listSize=new ArrayList<>();
		for (Size size : sizeList) {
			int width=size.width,height=size.height;
			if (rotateDegree ==90 || rotateDegree ==270) {
				width=size.height;
			    height=size.width;
			}
			if (isMediaCodecSizeSupported(width,height)) {
				listSize.add(size);	
				}
		}
		for (Size size : listSize) {
			Log.e("getMediacodecSupportedUVCPreviewSizes", size.width+","+size.height);
		}
		return listSize;
	}
    
    /**
     * Same filtering for this camera library's size type.
     */
    public static List<com.selvovel.glass3.library.camera.entity.Size> getMediacodecSupportedSelvoVelPreviewSizes(List<com.selvovel.glass3.library.camera.entity.Size> sizeList,int rotateDegree) {
    	List<com.selvovel.glass3.library.camera.entity.Size> listSize=new ArrayList<>();
		for (com.selvovel.glass3.library.camera.entity.Size size : sizeList) {
			int width=size.width,height=size.height;
			if (rotateDegree ==90 || rotateDegree ==270) {
				width=size.height;
			    height=size.width;
			}
			if (isMediaCodecSizeSupported(width,height)) {
				listSize.add(size);	
				}
		}
		for (com.selvovel.glass3.library.camera.entity.Size size : listSize) {
			Log.e("getMediacodecSupportedSelvoVelPreviewSizes", size.width+","+size.height);
		}
		return listSize;
	}

    /**
     * Collects VISIBLE direct children without checking focusability, with duplicates removed.
     * Nested groups are handed to findFocusableView, so deeper views must also be focusable to be
     * returned.
     */
    public static ArrayList<View> findVisibleView(ViewGroup vg) {
        ArrayList<View> views = new ArrayList<View>();
        if (vg != null) {
            for (int i = 0; i < vg.getChildCount(); i++) {
                View view = vg.getChildAt(i);
                if (view instanceof Spinner) {
                    Log.e("findFocusableView", "Spinner:" + view.toString());
                    Log.e("findFocusableView", "Spinner:" + view.isFocusable());
                    Log.e("findFocusableView", "Spinner:" + view.getVisibility());
                    if (view.getVisibility() == View.VISIBLE) {
                        if (!views.contains(view))
                            views.add(view);
                    }
                } else if (view instanceof EditText) {
                    Log.e("findFocusableView", "EditText:" + view.toString());
                    Log.e("findFocusableView", "EditText:" + view.isFocusable());
                    Log.e("findFocusableView", "EditText:" + view.getVisibility());
                    if (view.getVisibility() == View.VISIBLE) {
                        if (!views.contains(view))
                            views.add(view);
                    }
                } else if (view instanceof ViewGroup) {
                    ViewGroup vg2 = (ViewGroup) view;
                    ArrayList<View> childList = findFocusableView(vg2);
                    Log.e("findFocusableView", "childList:" + childList.size());
                    for (int j = 0; j < childList.size(); j++) {
                        if (!views.contains(childList.get(j)))
                            views.add(childList.get(j));
                    }
                } else {
                    Log.e("findFocusableView", "child:" + view.toString());
                    Log.e("findFocusableView", "child:" + view.isFocusable());
                    Log.e("findFocusableView", "child:" + view.getVisibility());
                    if (view.getVisibility() == View.VISIBLE) {
                        Log.e("findFocusableView", "child contains:" + views.contains(view));
                        if (!views.contains(view)) {
                            Log.e("findFocusableView", "child add");
                            views.add(view);
                        }
                    }
                }
            }
        }
        return views;
    }

    /**
     * Scans every contact for an exact display-name match and takes the first phone number of the
     * first match that has one. The call starts only if CALL_PHONE is granted, but true is
     * returned as soon as a number is found. Both cursors are closed on each path.
     */
    public static boolean callByName(Context context, String name) {
        String contactId;
        String contactName;
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            Log.i("callByName", "contactId:" + contactId);
            Log.i("callByName", "contactName:" + contactName);
            if (name.equals(contactName)) {
                // The contact id comes from the contacts cursor and is placed straight into the
                // selection string.
                Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                if (phones.moveToNext()) {
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    Log.i("callByName", "phoneNumber:" + phoneNumber);
                    phones.close();
                    cursor.close();
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    if (checkCallPhonePermission(context)) {
                        context.startActivity(phoneIntent);
                    }
                    return true;
                }
                phones.close();
            }
        }
        cursor.close();
        return false;
    }

    /**
     * Same scan as callByName, returning the number instead of calling; null when no match has a
     * number.
     */
    public static String getPhoneNumberByName(Context context, String name) {
        String contactId;
        String contactName;
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            Log.i("callByName", "contactId:" + contactId);
            Log.i("callByName", "contactName:" + contactName);
            if (name.equals(contactName)) {
                Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                if (phones.moveToNext()) {
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    Log.i("callByName", "phoneNumber:" + phoneNumber);
                    phones.close();
                    cursor.close();
                    return phoneNumber;
                }
                phones.close();
            }
        }
        cursor.close();
        return null;
    }

    /**
     * ACTION_CALL places the call directly, so it runs only when checkCallPhonePermission reports
     * the grant.
     */
    public static void callPhone(Context context, String phoneNumber) {
        Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        if (checkCallPhonePermission(context)) {
            context.startActivity(phoneIntent);
        }
    }

    /**
     * Reads the ro.build.touchui property by reflection, with an empty string as default.
     */
    public static String getSyatemTouchUI() {
        String touchUI = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getMethod("get", new Class<?>[]{String.class, String.class});
            touchUI = (String) getMethod.invoke(systemProperties, new Object[]{"ro.build.touchui", ""});
        } catch (Exception e) {
            Log.i("getSyatemTouchUI", "Exception:" + e.getMessage());
        }
        Log.i("getSyatemTouchUI", "touchUI:" + touchUI);
        return touchUI;
    }

    /**
     * Writes LOCATION_MODE only when WRITE_SECURE_SETTINGS is held and on API 19 or later.
     */
    public static void setLocationMode(Context context, int mode) {
        try {
            boolean hasPermission = checkPermission(context, "android.permission.WRITE_SECURE_SETTINGS");
            if (hasPermission) {
                if (android.os.Build.VERSION.SDK_INT >= 19) {
                    Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
                    Log.i("setLocationMode", "mode:" + mode);
                }
            } else {
                Log.i("setLocationMode", "no permission");
            }
        } catch (Exception e) {
            Log.i("setLocationMode", "Exception:" + e.getMessage());
        }
    }

    /**
     * Opens the system settings write-permission page for this package with request code 1016 when
     * the permission is missing; nothing happens before 6.0.
     */
    public static void requestWriteSettings(Activity context) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                boolean hasPermission = android.provider.Settings.System.canWrite(context.getApplicationContext());
                if (!hasPermission) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivityForResult(intent, 1016);
                }
            }
        } catch (Exception e) {
            Log.i("requestWriteSettings", "Exception:" + e.getMessage());
        }
    }

    /**
     * True before 6.0 or when an error occurs.
     */
    public static boolean canWriteSettings(Activity context) {
        boolean hasPermission = true;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                hasPermission = android.provider.Settings.System.canWrite(context.getApplicationContext());
            }
        } catch (Exception e) {
            Log.i("canWriteSettings", "Exception:" + e.getMessage());
        }
        Log.i("canWriteSettings", "" + hasPermission);
        return hasPermission;
    }

    /**
     * On the model named in the method, makes the view focusable and maps volume keys to D-pad
     * keys on release: keycode 25 (volume down) sends DPAD_UP and 24 (volume up) sends DPAD_DOWN.
     */
    public static void setE320OnKeyListener(View view) {
        if (Build.MODEL.equals("e320") && view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.i("onKey", "keyCode:" + event.getKeyCode());
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == 25) {
                            sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_UP);
                        } else if (keyCode == 24) {
                            sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_DOWN);
                        }
                    }
                    // Returning false lets the original key event go on to its normal handling.
                    return false;
                }
            });
        }
    }

    /**
     * Reads the platform battery saver state; any Throwable gives false.
     */
    public static boolean isGooglePowerSaveMode(Context context) {
        boolean powerSaveMode = false;
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService("power");
            powerSaveMode = powerManager.isPowerSaveMode();
            Log.i("isGooglePowerSaveMode", "" + powerManager.isPowerSaveMode());
        } catch (Throwable e) {
            Log.i("isGooglePowerSaveMode", "Exception:" + e.getMessage());
        }
        return powerSaveMode;
    }

    public static void setGooglePowerSaveMode(Context context, boolean value) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService("power");
            // The platform setPowerSaveMode(boolean) is found by reflection and invoked; any
            // Throwable is logged with its stack trace.
            Method powerSaveMethod = PowerManager.class.getDeclaredMethod("setPowerSaveMode", Boolean.TYPE);
            powerSaveMethod.invoke(powerManager, value);
            Log.i("setGooglePowerSaveMode", "value:" + value);
        } catch (Throwable e) {
            Log.i("setGooglePowerSaveMode", CommonUtil.getStackTrace(e));
        }
    }

    /**
     * Reads the system setting background_power_saving_enable; only the value 1 counts as on.
     */
    public static boolean isMTKBgPowerSave(Context context) {
        boolean powerSaveMode = false;
        try {
            int bgPowerSave = Settings.System.getInt(context.getContentResolver(), "background_power_saving_enable", 0);
            if (bgPowerSave == 1) {
                powerSaveMode = true;
            }
        } catch (Throwable e) {
            Log.i("isMTKBgPowerSave", "Exception:" + e.getMessage());
        }
        Log.i("isMTKBgPowerSave", "" + powerSaveMode);
        return powerSaveMode;
    }

    /**
     * Writes 1 or 0 to background_power_saving_enable; a refused write is logged.
     */
    public static void setMTKBgPowerSave(Context context, boolean value) {
        try {
            Settings.System.putInt(context.getContentResolver(), "background_power_saving_enable", value ? 1 : 0);
            Log.i("setMTKBgPowerSave", "value:" + value);
        } catch (Throwable e) {
            Log.i("setMTKBgPowerSave", "Exception:" + e.getMessage());
        }
    }

    /**
     * True when any encoder advertises video/hevc; every codec's types are logged along the way.
     */
    public static boolean isH265EncoderSupport() {
        try {
            int infoCount = MediaCodecList.getCodecCount();
            for (int i = 0; i < infoCount; i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                String name = info.getName();
                boolean isEncoder = info.isEncoder();
                Log.i("isH265EncoderSupport", "name:" + name + ",isEncoder:" + isEncoder);
                String[] supportedTypes = info.getSupportedTypes();
                for (String type : supportedTypes) {
                    Log.i("isH265EncoderSupport", "supportedType:" + type);
                    if (isEncoder && type.equals("video/hevc")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.i("isH265EncoderSupport", "Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * Lists encoders supporting AVC or HEVC, each codec once thanks to the break.
     */
    public static ArrayList<MediaCodecInfo> getEncoders() {
        ArrayList<MediaCodecInfo> infos = new ArrayList<MediaCodecInfo>();
        try {
            int infoCount = MediaCodecList.getCodecCount();
            for (int i = 0; i < infoCount; i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                boolean isEncoder = info.isEncoder();
                if (isEncoder) {
                    String[] supportedTypes = info.getSupportedTypes();
                    for (String type : supportedTypes) {
                        if (type.equals("video/avc") || type.equals("video/hevc")) {
                            infos.add(info);
                            Log.i("getEncoders", "name:" + info.getName());
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.i("getEncoders", "Exception:" + e.getMessage());
        }
        return infos;
    }

    /**
     * Lists decoders supporting AVC or HEVC, each codec once.
     */
    public static ArrayList<MediaCodecInfo> getDecoders() {
        ArrayList<MediaCodecInfo> infos = new ArrayList<MediaCodecInfo>();
        try {
            int infoCount = MediaCodecList.getCodecCount();
            for (int i = 0; i < infoCount; i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                boolean isEncoder = info.isEncoder();
                if (!isEncoder) {
                    String[] supportedTypes = info.getSupportedTypes();
                    for (String type : supportedTypes) {
                        if (type.equals("video/avc") || type.equals("video/hevc")) {
                            infos.add(info);
                            Log.i("getDecoders", "name:" + info.getName());
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.i("getDecoders", "Exception:" + e.getMessage());
        }
        return infos;
    }

    /**
     * Invokes PowerManager.goToSleep(long) by reflection with the current uptime; a failure,
     * including a missing permission, is logged.
     */
    public static void goToSleep(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        try {
            Method goToSleepMethod = powerManager.getClass().getMethod("goToSleep", new Class<?>[]{long.class});
            goToSleepMethod.invoke(powerManager, new Object[]{SystemClock.uptimeMillis()});
        } catch (Exception e) {
            Log.i("goToSleep", "Exception:" + e.getMessage());
        }
    }

    /**
     * Invokes PowerManager.wakeUp(long) by reflection with the current uptime; failures are
     * logged.
     */
    public static void wakeUp(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        try {
            Method wakeUpMethod = powerManager.getClass().getMethod("wakeUp", new Class<?>[]{long.class});
            wakeUpMethod.invoke(powerManager, new Object[]{SystemClock.uptimeMillis()});
        } catch (Exception e) {
            Log.i("wakeUp", "Exception:" + e.getMessage());
        }
    }

    /**
     * Converts the display's Surface rotation constant to degrees; ROTATION_0 and unknown values
     * give 0.
     */
    public static int getDisplayRotation(Activity context) {
        int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * The 2G, 3G, 4G and 2G3G labels are localised only for zh; every other language gets the
     * short form.
     */
    public static String get2GString() {
        if (IsZhLanguage()) {
            return "移动网络2G";
        }
        return "2 G";
    }

    public static String get3GString() {
        if (IsZhLanguage()) {
            return "移动网络3G";
        }
        return "3 G";
    }

    public static String get4GString() {
        if (IsZhLanguage()) {
            return "移动网络4G";
        }
        return "4 G";
    }

    public static String get2G3GString() {
        if (IsZhLanguage()) {
            return "移动网络2G3G";
        }
        return "2G , 3 G";
    }

    /**
     * Writes preferred_network_mode to secure settings; a refused write is logged.
     */
    public static void setNetworkMode(Context context, int mode) {
        try {
            Settings.Secure.putInt(context.getContentResolver(), "preferred_network_mode", mode);
            Log.i("setNetworkMode", "mode:" + mode);
        } catch (Exception e) {
            Log.i("setNetworkMode", "Exception:" + e.getMessage());
        }
    }

    public static void initNativeDirectory(Application application) {
        // Extends the native library path only when BaseDexClassLoader exists.
        if (hasDexClassLoader()) {
            try {
                createNewNativeDir(application);
            } catch (Exception e) {
                Log.i("initNativeDirectory", "Exception:" + e.getMessage());
            }
        }
    }

    // Appends the app's files directory to the class loader's native library search path via reflection.
    public static void createNewNativeDir(Context context) throws Exception {
        PathClassLoader pathClassLoader = (PathClassLoader) context.getClassLoader();
        Object pathList = getPathList(pathClassLoader);
        Log.i("createNewNativeDir", "pathList:" + pathList);
        // getDeclaredField only
        // looks at that object's exact class, so a field declared on a superclass, or one with a
        // different name, throws NoSuchFieldException.
        Field field = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
        field.setAccessible(true);
        // The list object is modified in place, so the field set below stores the same object it
        // already held.
        ArrayList<File> oldDirs = (ArrayList<File>) field.get(pathList);
        File newNativeDir = context.getFilesDir();
        oldDirs.add(newNativeDir);
        field.set(pathList, oldDirs);
        ArrayList<File> newDirs = (ArrayList<File>) field.get(pathList);
        for (File path : newDirs) {
            Log.i("createNewNativeDir", "path:" + path);
        }
    }

    /**
     * Reads BaseDexClassLoader's private pathList field from the given loader.
     */
    public static Object getPathList(Object baseClassLoader) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        return getField(baseClassLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    /**
     * Reads a declared field of cl from obj, making it accessible first.
     */
    public static Object getField(Object obj, Class<?> cl, String field) throws NoSuchFieldException, IllegalAccessException {
        Field localField = cl.getDeclaredField(field);
        localField.setAccessible(true);
        return localField.get(obj);
    }

    /**
     * True when dalvik.system.BaseDexClassLoader can be loaded.
     */
    public static boolean hasDexClassLoader() {
        boolean hasDexClassLoader = true;
        try {
            Class.forName("dalvik.system.BaseDexClassLoader");
        } catch (ClassNotFoundException localClassNotFoundException) {
            Log.i("hasDexClassLoader", "Exception:" + localClassNotFoundException.getMessage());
            hasDexClassLoader = false;
        }
        Log.i("hasDexClassLoader", "hasDexClassLoader:" + hasDexClassLoader);
        return hasDexClassLoader;
    }

    /**
     * Opens the file with a read grant in whichever app handles its type; a missing file only
     * toasts.
     */
    public static void openFile(Context context, File file) {
        try {
            if (file == null || !file.exists()) {
                showToast(context, context.getString(R.string.FileNotExist));
                return;
            }
            Uri uri = getUriFromFile(context, file);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String type = MediaFile.getMimeTypeForFile(file.getName());
            if (type != null) {
                intent.setDataAndType(uri, type);
            } else {
                intent.setDataAndType(uri, "*/*");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("openFile", e.getMessage());
        }
    }

    /**
     * Returns a GET_CONTENT picker for any openable file, or null when nothing handles it.
     */
    public static Intent getPickFileIntent(Context context) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("*/*");
        intent.addCategory("android.intent.category.OPENABLE");
        if (hasActivity(context, intent)) {
            return intent;
        } else {
            return null;
        }
    }

    /**
     * Returns a file in dir that does not exist yet, adding (1), (2) and so on before the
     * extension; with a.txt and a(1).txt present it gives a(2).txt. The file is not created.
     */
    public static File getNewFile(File dir, File file) {
        String newPath = dir.getAbsolutePath() + "/" + file.getName();
        Log.i("getNewFile", "newPath:" + newPath);
        File newFile = new File(newPath);
        int i = 1;
        while (newFile.exists()) {
            newPath = dir.getAbsolutePath() + "/" + CommonUtil.getFileNameNoEx(file.getName()) + "(" + i + ")." + CommonUtil.getFileNameEx(file.getName());
            Log.i("getNewFile", "newPath:" + newPath);
            newFile = new File(newPath);
            i++;
        }
        return newFile;
    }

    /**
     * Uses the application context's AudioManager, so it works without a caller context; failures
     * are logged.
     */
    public static void SetStreamVolume(int streamType, int index, int flags) {
        try {
            AudioManager audioManager = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(streamType, index, flags);
        } catch (Exception e) {
            Log.i("setStreamVolume", e.getMessage());
        }
    }

    /**
     * Maps 1 to Chinese (China), 2 to English, 3 to Portuguese and anything else to Chinese, then
     * updates this Resources object. Views already inflated keep their old strings until
     * recreated.
     */
    public static void setLanguage(Context context, int langId) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        if (langId == 1) {
            config.locale = Locale.CHINA;
        } else if (langId == 2) {
            config.locale = Locale.ENGLISH;
        } else if (langId == 3) {
            config.locale = new Locale("pt");
        } else {
            config.locale = Locale.CHINA;
        }
        Log.i("setLanguage", "type:" + langId);
        resources.updateConfiguration(config, dm);
    }

    /**
     * Same as updateViewWeight: the view must be a LinearLayout child.
     */
    public static void setViewWeight(View view, float weight) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.weight = weight;
        view.setLayoutParams(lp);
    }

    /**
     * Maps digit key codes to their character; every other key gives null.
     */
    public static String getKeyboardChar(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_0) {
            return "0";
        }
        if (keyCode == KeyEvent.KEYCODE_1) {
            return "1";
        }
        if (keyCode == KeyEvent.KEYCODE_2) {
            return "2";
        }
        if (keyCode == KeyEvent.KEYCODE_3) {
            return "3";
        }
        if (keyCode == KeyEvent.KEYCODE_4) {
            return "4";
        }
        if (keyCode == KeyEvent.KEYCODE_5) {
            return "5";
        }
        if (keyCode == KeyEvent.KEYCODE_6) {
            return "6";
        }
        if (keyCode == KeyEvent.KEYCODE_7) {
            return "7";
        }
        if (keyCode == KeyEvent.KEYCODE_8) {
            return "8";
        }
        if (keyCode == KeyEvent.KEYCODE_9) {
            return "9";
        }
        return null;
    }

    /**
     * Exclusive upper bound for the resolution range: 1080 and up has no bound, 720 and up gives
     * 1080, 480 and up gives 720, and anything lower gives 480.
     */
    public static int getMaxResolution(int height) {
        if (height >= 1080) {
            return Integer.MAX_VALUE;
        } else if (height >= 720) {
            return 1080;
        } else if (height >= 480) {
            return 720;
        } else {
            return 480;
        }
    }

    /**
     * Lowers 320 to 240 and returns other values unchanged.
     */
    public static int getMinResolution(int resolution) {
        if (resolution == 320) {
            return 240;
        }
        return resolution;
    }

    /**
     * Returns the smaller of its two arguments; isSupportedPreviewSize passes width and height to
     * get a size's shorter side.
     */
    public static int getVideoResolution(int resolution, int maxResolution) {
        if (resolution >= maxResolution) {
            return maxResolution;
        }
        return resolution;
    }

}
