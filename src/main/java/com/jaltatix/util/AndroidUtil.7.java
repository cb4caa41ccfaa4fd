package com.jaltatix.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DialogTitle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.entity.StorageInfo;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AndroidUtil {

    /**
     * A single shared back camera handle. It is released after each use but never set back to
     * null, so later calls reach the reopen path below.
     */
    private static Camera camera = null;


    /**
     * Lists every volume through the reflected StorageManager.getVolumeList. Never returns null.
     * If reflection fails partway, the volumes read so far are kept and the rest are skipped.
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
        storageInfos.trimToSize();
        return storageInfos;
    }

    /**
     * Keeps only volumes whose path is an existing, mounted directory. It fills the size fields on
     * the caller's StorageInfo objects in place and returns those same objects.
     */
    public static List<StorageInfo> getAvaliableStorage(List<StorageInfo> storageInfos) {
        List<StorageInfo> storageInfosWithSize = new ArrayList<StorageInfo>();
        for(StorageInfo info : storageInfos) {
            File file = new File(info.path);
            if (file.exists() && file.isDirectory() && info.isMounted()) {
                StatFs fsStat = new StatFs(file.getPath());
                long blockSize = fsStat.getBlockSize();
                long availaBlocks = fsStat.getAvailableBlocks();
                long totalBlocks = fsStat.getBlockCount();

                // The block counts and block size are held as long before multiplying, so sizes of
                // 2 GB or more don't overflow int.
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
     * Returns the first mounted, removable volume whose path is an existing directory, or null if
     * there is none or reflection fails.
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
     * Same search as getExternalStorage, but for the first mounted volume that is not removable.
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
     * Maps RSSI to 0–4 bars, and returns -1 when Wi-Fi is not connected or the lookup fails.
     */
    public static int getWifiState(Context context){
        int wifiState = -1;
        if(AndroidUtil.isWifiConnect(context)) {
            try {
                WifiManager mWifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
                WifiInfo winfo = mWifiManager.getConnectionInfo();
                int rssi = winfo.getRssi();
                // The bounds are strict, so exactly -50, -70, -80 or -100, and any RSSI of 0 or
                // above, match no range and fall to 0.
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
     * Returns false on any exception. That includes a device with no Wi-Fi network info, where
     * getNetworkInfo gives null.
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
     * Battery percentage from BatteryManager. It gives 0 when the property can't be read, so 0
     * does not always mean an empty battery.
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
     * Checks only the region code of the default locale, not the language.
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

    public static boolean isVisible(View view)
    {
        if (view == null || view.getVisibility() != View.VISIBLE) return false;
        return true;
    }

    /**
     * parentView must be a ViewGroup. The first view from findFocusableView is clicked; if there
     * is none, the first child is clicked. An empty group gets no click.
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
     * SUPPORTED_64_BIT_ABIS exists only from Lollipop, so older devices always report false.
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
     * Widens the spinner's drop-down to fit the longest item, measured in the note layout with the
     * same 15dp side padding. It never goes narrower than the spinner's current width. Below Jelly
     * Bean nothing changes, since setDropDownWidth is not available there.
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
     * The enlarged size takes priority over the board-specific small size. Sizes are in sp. The
     * dialog's views only exist once it has been shown; before that, the lookup fails and is
     * logged.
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
            ImageView imageViewTitle=(ImageView)dialog.findViewById(R.id.icon);
            AndroidUtil.updateViewSize(imageViewTitle,size,size);
            Log.i("setAlertDialogIconSize", "size:" + size);
        }catch (Exception e){
            Log.i("setAlertDialogIconSize", e.getMessage());
        }
    }


    /**
     * The first decode only fills outWidth and outHeight and returns no bitmap. The same options
     * object is reused, so inJustDecodeBounds must be reset to false before the real decode.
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
     * Returns bounds only, with no pixel data. outWidth and outHeight are -1 when the file can't
     * be decoded.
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
     * Two passes, as in getBitmap(String, int, int): the first reads the size, and the second
     * decodes with the computed sample step.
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
     * Picks a power-free sample step so the decoded image is near the requested size; a zero width
     * or height falls back to 400x400. Returns 1 when the image already fits both bounds.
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

        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            // Raise the step until the result has at most twice the requested pixel count. With
            // 4000x3000 at 800x600, 12,000,000 / 25 = 480,000, which is under 960,000, so 5 stays.
            // A step of 0 divides to Infinity, so it is always lifted to at least 1. For example,
            // 100x2000 at 400x400 gives 0, then 1.
            while (totalPixels / (inSampleSize*inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        Log.i("calculateInSampleSize","outHeight:"+options.outHeight+",outWidth:"+options.outWidth+",reqWidth:"
                +reqWidth+",reqHeight:"+reqHeight+",inSampleSize:"+inSampleSize);
        return inSampleSize;
    }

    /**
     * On Tianlong devices, mute saves the current volume under LastVolume, and unmute restores it.
     * If nothing was ever saved, unmute restores 0 and the stream stays silent. Other devices
     * toggle STREAM_MUSIC mute. Failures are swallowed without a log.
     */
    public static void switchMute(Context context){
        try {
            AudioManager mAudioManager = (AudioManager)context.getSystemService("audio");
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
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.FLAG_SHOW_UI);
                AndroidUtil.VibratorOnce(context, 100);
            }
        }
        catch (Exception e){

        }
    }

    public static List<Camera.Size> getSupportedVideoSizes(Activity activity)
    {
        List<Camera.Size> supportedSizes = null;
        try {
            Log.e("getSupportedPreviewSizes", "open camera " + Camera.CameraInfo.CAMERA_FACING_BACK);
            if(camera == null)
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            Log.e("getSupportedPreviewSizes", "getParameters");
            Camera.Parameters parameters;
            try {
                // On a handle that has already been released, this throws, and the catch opens the
                // camera again. If another owner holds the camera, open fails and the method
                // returns null.
                parameters = camera.getParameters();
            }catch (Exception e){
                // 重开摄像头
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                parameters = camera.getParameters();
            }
            // 关闭摄像头
            camera.release();
            int cameraOritentation = CameraUtil.getCameraOrientation(activity,0);
            // getSupportedVideoSizes returns null when the device has no video sizes separate from
            // its preview sizes.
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
     * Settings.Global is reached through reflection; null is returned when the class, the key or
     * the call is unavailable. The clazz receiver is ignored because getString is static.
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
        return message.startsWith("http://") || message.startsWith("https://");
    }


    /**
     * At present only URLs count as special messages.
     */
    public static boolean isSpecialMessage(String message)
    {
        if(isUrl(message))
            return true;
        return false;
    }

    /**
     * Logging only: each attached USB device with its interface names and classes.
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

    public static int getCameraCount()
    {
        return CameraUtil.getNumberOfCameras();
    }



    /**
     * The inner try keeps one package's failure from stopping the rest of the listing.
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
     * getFromLocation blocks on I/O. The float coordinates are widened to double. A latitude
     * outside -90..90 or a longitude outside -180..180 throws IllegalArgumentException, which is
     * not caught here. Returns null when no geocoder is present, nothing is found, or I/O fails.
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
     * Reads FLAG_DEBUGGABLE from the installed application info, not from a build constant.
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
     * Raises the volume by one step.
     */
    public static void RaiseVolume(Context context)
    {
        RaiseVolume(context, 1);
    }
}
