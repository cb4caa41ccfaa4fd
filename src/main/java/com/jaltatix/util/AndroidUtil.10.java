package com.jaltatix.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import com.jaltatix.MyApplication;
import com.jaltatix.R;

import dalvik.system.PathClassLoader;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class AndroidUtil {

    /**
     * Collects visible Spinner, EditText and other leaf views, plus whatever findFocusableView
     * returns for nested groups. Duplicates are skipped, and group views themselves are never
     * added. A null group gives an empty list.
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
     * Scans every contact for an exact, case-sensitive display-name match. A null name throws
     * NullPointerException. A matching contact without a phone number is skipped and the scan
     * continues.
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
                Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                if (phones.moveToNext()) {
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    Log.i("callByName", "phoneNumber:" + phoneNumber);
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    if (checkCallPhonePermission(context)) {
                        context.startActivity(phoneIntent);
                    }
                    // Returns true once a number is found, even when the permission check fails
                    // and no call is started.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same lookup as callByName, but returns the first number of the first matching contact that
     * has one, or null.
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
                    return phoneNumber;
                }
            }
        }
        return null;
    }

    public static void callPhone(Context context, String phoneNumber) {
        Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        if (checkCallPhonePermission(context)) {
            context.startActivity(phoneIntent);
        }
    }

    public static String getSyatemTouchUI() {
        String touchUI = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            // Calls SystemProperties.get(key, default) through reflection with "" as the default.
            // Passing the class as the receiver is fine because the method is static. Any failure
            // leaves the result as "".
            Method getMethod = systemProperties.getMethod("get", new Class<?>[]{String.class, String.class});
            touchUI = (String) getMethod.invoke(systemProperties, new Object[]{"ro.build.touchui", ""});
        } catch (Exception e) {
            Log.i("getSyatemTouchUI", "Exception:" + e.getMessage());
        }
        Log.i("getSyatemTouchUI", "touchUI:" + touchUI);
        return touchUI;
    }

    public static void setLocationMode(Context context, int mode) {
        try {
            boolean hasPermission = checkPermission(context, "android.permission.WRITE_SECURE_SETTINGS");
            if (hasPermission) {
                // LOCATION_MODE exists from API 19 on. Below that this is a silent no-op, and
                // without WRITE_SECURE_SETTINGS it only logs.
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

    public static void requestWriteSettings(Activity context) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                boolean hasPermission = android.provider.Settings.System.canWrite(context.getApplicationContext());
                if (!hasPermission) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    // The result arrives in the activity's onActivityResult with request code
                    // 1016. Nothing is launched below API 23 or when write access is already
                    // granted.
                    context.startActivityForResult(intent, 1016);
                }
            }
        } catch (Exception e) {
            Log.i("requestWriteSettings", "Exception:" + e.getMessage());
        }
    }

    public static boolean canWriteSettings(Activity context) {
        // Defaults to true below API 23, where there is no runtime check for writing system
        // settings. It also stays true if the check throws.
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

    public static void setE320OnKeyListener(View view) {
        // Matches the model string exactly and case-sensitively. On any other device the view is
        // not touched.
        if (Build.MODEL.equals("e320") && view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.i("onKey", "keyCode:" + event.getKeyCode());
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Key codes 25 and 24 are volume down and volume up. Here volume down
                        // sends D-pad up and volume up sends D-pad down, and only on key release.
                        // Returning false leaves the event unconsumed.
                        if (keyCode == 25) {
                            sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_UP);
                        } else if (keyCode == 24) {
                            sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_DOWN);
                        }
                    }
                    return false;
                }
            });
        }
    }

    public static boolean isGooglePowerSaveMode(Context context) {
        boolean powerSaveMode = false;
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService("power");
            // Catching Throwable covers platforms where isPowerSaveMode does not exist. In that
            // case the result stays false.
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
            // getDeclaredMethod plus invoke without setAccessible works only while the method is
            // accessible to this class. Catching Throwable also covers errors such as
            // NoSuchMethodError, and those are logged with the full stack trace.
            Method powerSaveMethod = PowerManager.class.getDeclaredMethod("setPowerSaveMode", Boolean.TYPE);
            powerSaveMethod.invoke(powerManager, value);
            Log.i("setGooglePowerSaveMode", "value:" + value);
        } catch (Throwable e) {
            Log.i("setGooglePowerSaveMode", CommonUtil.getStackTrace(e));
        }
    }

    public static boolean isMTKBgPowerSave(Context context) {
        boolean powerSaveMode = false;
        try {
            // Missing key reads as 0. Only the exact value 1 counts as enabled.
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

    public static void setMTKBgPowerSave(Context context, boolean value) {
        try {
            Settings.System.putInt(context.getContentResolver(), "background_power_saving_enable", value ? 1 : 0);
            Log.i("setMTKBgPowerSave", "value:" + value);
        } catch (Throwable e) {
            Log.i("setMTKBgPowerSave", "Exception:" + e.getMessage());
        }
    }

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
                    // Stops at the first encoder listing video/hevc. Any exception while
                    // enumerating codecs yields false.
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
                            // The break ensures a codec supporting both AVC and HEVC is added only
                            // once.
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

    public static void goToSleep(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        try {
            // getMethod finds public methods only. The current uptime is passed as the event time,
            // and any failure is only logged.
            Method goToSleepMethod = powerManager.getClass().getMethod("goToSleep", new Class<?>[]{long.class});
            goToSleepMethod.invoke(powerManager, new Object[]{SystemClock.uptimeMillis()});
        } catch (Exception e) {
            Log.i("goToSleep", "Exception:" + e.getMessage());
        }
    }

    public static void wakeUp(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        try {
            Method wakeUpMethod = powerManager.getClass().getMethod("wakeUp", new Class<?>[]{long.class});
            wakeUpMethod.invoke(powerManager, new Object[]{SystemClock.uptimeMillis()});
        } catch (Exception e) {
            Log.i("wakeUp", "Exception:" + e.getMessage());
        }
    }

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
        // ROTATION_0 and any unrecognized value both map to 0 degrees.
        return 0;
    }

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

    public static void setNetworkMode(Context context, int mode) {
        try {
            // The mode value is written unchanged. A rejected write, for example a
            // SecurityException, is logged and ignored.
            Settings.Secure.putInt(context.getContentResolver(), "preferred_network_mode", mode);
            Log.i("setNetworkMode", "mode:" + mode);
        } catch (Exception e) {
            Log.i("setNetworkMode", "Exception:" + e.getMessage());
        }
    }

    public static void initNativeDirectory(Application application) {
        // Only tries to extend the native search path when BaseDexClassLoader can be loaded. Any
        // failure is logged and swallowed, so startup continues either way.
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
        // Casts the app's own loader to PathClassLoader, so this throws ClassCastException under
        // any other loader. initNativeDirectory catches that along with every other failure.
        PathClassLoader pathClassLoader = (PathClassLoader) context.getClassLoader();
        Object dexElements = getPathList(pathClassLoader);
        Log.i("createNewNativeDir", "pathList:" + dexElements);
        // Despite its name, dexElements holds the loader's pathList object. getDeclaredField only
        // looks at that object's exact class, so a field declared on a superclass, or one with a
        // different name, throws NoSuchFieldException.
        Field field = (Field) dexElements.getClass().getDeclaredField("nativeLibraryDirectories");
        field.setAccessible(true);
        ArrayList<File> oldDirs = (ArrayList<File>) field.get(dexElements);
        File newNativeDir = context.getFilesDir();
        // The list is changed in place, and the same reference is written back on the next line.
        // Each call appends the files directory again, because nothing checks for an existing
        // entry.
        oldDirs.add(newNativeDir);
        field.set(dexElements, oldDirs);
        ArrayList<File> newDirs = (ArrayList<File>) field.get(dexElements);
        for (File path : newDirs) {
            Log.i("createNewNativeDir", "path:" + path);
        }
    }

    public static Object getPathList(Object baseClassLoader) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        // Reads the private field pathList declared on BaseDexClassLoader. This works for any
        // subclass instance passed in, because the lookup uses the declaring class rather than the
        // object's runtime class.
        return getField(baseClassLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    /**
     * The field must be declared directly on cl, not inherited, and obj must be an instance of cl.
     * setAccessible is what allows reading private fields here.
     */
    public static Object getField(Object obj, Class<?> cl, String field) throws NoSuchFieldException, IllegalAccessException {
        Field localField = cl.getDeclaredField(field);
        localField.setAccessible(true);
        return localField.get(obj);
    }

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

    public static void openFile(Context context, File file) {
        try {
            // A null or missing file shows a toast and starts nothing.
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

    public static Intent getPickFileIntent(Context context) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("*/*");
        intent.addCategory("android.intent.category.OPENABLE");
        // Returns null when no activity can handle the intent, so callers must check for null.
        if (hasActivity(context, intent)) {
            return intent;
        } else {
            return null;
        }
    }

    public static File getNewFile(File dir, File file) {
        String newPath = dir.getAbsolutePath() + "/" + file.getName();
        Log.i("getNewFile", "newPath:" + newPath);
        File newFile = new File(newPath);
        int i = 1;
        // Tries numbered names built from the base name and extension, counting up from 1, until
        // one does not exist. The file itself is not created here.
        while (newFile.exists()) {
            newPath = dir.getAbsolutePath() + "/" + CommonUtil.getFileNameNoEx(file.getName()) + "(" + i + ")." + CommonUtil.getFileNameEx(file.getName());
            Log.i("getNewFile", "newPath:" + newPath);
            newFile = new File(newPath);
            i++;
        }
        return newFile;
    }

    public static void SetStreamVolume(int streamType, int index, int flags) {
        try {
            // Uses the application-wide context, so no caller context is needed. Failures such as
            // a SecurityException are logged only.
            AudioManager audioManager = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(streamType, index, flags);
        } catch (Exception e) {
            Log.i("setStreamVolume", e.getMessage());
        }
    }

    public static void setLanguage(Context context, int langId) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Mapping is 1 for China, 2 for English and 3 for Portuguese. Every other value, including
        // 0, falls back to China. updateConfiguration changes the shared Resources in place.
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

    public static void setViewWeight(View view, float weight) {
        // The view's layout params must be LinearLayout.LayoutParams, meaning the parent is a
        // LinearLayout. Otherwise ClassCastException is thrown.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.weight = weight;
        view.setLayoutParams(lp);
    }

    /**
     * Maps only the digit keys 0 to 9. Any other key code gives null.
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
     * Gives the cap for a given height. Heights of 1080 and up are uncapped. 720 to 1079 caps at
     * 1080, 480 to 719 caps at 720, and anything lower, including zero or negative values, caps at
     * 480. For example, 800 gives 1080.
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
     * Only 320 is changed, to 240. Every other value is returned as is.
     */
    public static int getMinResolution(int resolution) {
        if (resolution == 320) {
            return 240;
        }
        return resolution;
    }

    /**
     * Clamps to the cap, for example (1080, 720) gives 720 and (480, 720) gives 480.
     */
    public static int getVideoResolution(int resolution, int maxResolution) {
        if (resolution >= maxResolution) {
            return maxResolution;
        }
        return resolution;
    }

    public interface AlertCallBack {
        void Callback();
    }
}
