package com.jaltatix;

import android.app.ActivityManager;
import android.app.IGotaKeyMonitor;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.database.DataBaseManager;
import com.jaltatix.device.handler.DeviceHandler;
import com.jaltatix.engine.MyBluetoothBLEManager;
import com.jaltatix.entity.StorageInfo;
import com.jaltatix.listener.GotaKeyListener;
import com.jaltatix.manager.AppListManager;
import com.jaltatix.manager.AppPasswordManager;
import com.jaltatix.manager.AudioSaveManager;
import com.jaltatix.manager.BlueToothSearchDialogManager;
import com.jaltatix.manager.CCTManager;
import com.jaltatix.manager.DetailMessageViewManager;
import com.jaltatix.manager.FangzoushiViewManager;
import com.jaltatix.manager.FireControlManager;
import com.jaltatix.manager.GroupViewManager;
import com.jaltatix.manager.LoginViewManager;
import com.jaltatix.manager.LogoLoginViewManager;
import com.jaltatix.manager.MainViewManager;
import com.jaltatix.manager.MapViewManager;
import com.jaltatix.manager.MediaMuxerManager;
import com.jaltatix.manager.MyFileManager;
import com.jaltatix.manager.Patrol2Manager;
import com.jaltatix.manager.SettingViewManager;
import com.jaltatix.manager.ShowImageManager;
import com.jaltatix.manager.ShowInfoManager;
import com.jaltatix.manager.SimpleLoginViewManager;
import com.jaltatix.manager.SimplePTTViewManager;
import com.jaltatix.manager.SimpleSettingViewManager;
import com.jaltatix.manager.SortMessageViewManager;
import com.jaltatix.manager.VideoRecoderManager;
import com.jaltatix.manager.VideoSessionManager;
import com.jaltatix.manager.WatchPositionViewManager;
import com.jaltatix.manager.WelcomeViewManager;
import com.jaltatix.manager.ZfyViewManager;
import com.jaltatix.session.VideoSession;
import com.jaltatix.specialview.SpecialViewManager;
import com.jaltatix.update.UpdateFileManager;
import com.jaltatix.update.UpdateManager;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CameraUtil;
import com.jaltatix.util.HandlerPost;
import com.jaltatix.util.Log;
import com.jaltatix.util.NetworkSpeedHandler;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Main activity. Self is set only in initData, which onCreate reaches directly or after the
 * welcome view, so Self can stay unset while the welcome view is showing.
 */
public class MainView extends FragmentActivity {

    // Forwards preference changes to the setting views
    class MyOnSharedPreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            Log.i(TAG, "onSharedPreferenceChanged, key=" + key);
            settingViewManager.onSharedPreferenceChanged(key);
            simpleSettingViewManager.onSharedPreferenceChanged(key);
        }
    }

    // Passes measured network speed on to the service
    class MyCalculateSpeedCallBack implements NetworkSpeedHandler.NetworkSpeedCallBack {
        @Override
        public void OnSpeed(float uploadSpeed, float downloadSpeed) {
            if (service != null) {
                service.updateNetworkSpeed(uploadSpeed, downloadSpeed);
            }
        }
    }

    /**
     * Static and shared by all instances; filled in initData with the full display size.
     */
    private static Point size = new Point();
    public static final int CAMERA_REQUEST_CODE = 1001;
    public static final int GALLERY_REQUEST_CODE = 1002;
    public static final int POSITION_REQUEST_CODE = 1003;
    public static final int CHECK_PICTURE_REQUEST_CODE = 1004;
    public static final int CHECK_PICTURE_REQUEST_CODE2 = 1005;
    public static final int CHECK_AUDIO_REQUEST_CODE = 1006;
    public static final int CHECK_AUDIO_REQUEST_CODE2 = 1007;
    public static final int CHECK_VIDEO_REQUEST_CODE = 1008;
    public static final int CHECK_VIDEO_REQUEST_CODE2 = 1009;
    public static final int UNIPROKEYBOARD_REQUEST_CODE = 1010;
    public static final int INPUT_REQUEST_CODE = 1011;
    public static final int SDCARDPERMISSION_REQUEST_CODE = 1012;
    public static final int FILE_REQUEST_CODE = 1013;
    public static final int REQUEST_IGNORE_BATTERY_CODE = 1013;
    public static final int FLOATPERMISSION_REQUEST_CODE = 1014;
    public static final int REQUEST_CHECK_TTS_DATA = 1015;
    public static final int REQUEST_WRITE_SETTINGS_CODE = 1016;
    public static final int REQUEST_LOCATION_PERMISSION_CODE = 1017;

    /**
     * Login states. currentStatus starts at -1, which matches none of them, until a real state is
     * set.
     */
    public static final int Status_Login = 0;
    public static final int Status_Logining = 1;
    public static final int Status_Online = 2;
    public static final int Status_Logouting = 3;

    private static final String TAG = "MainView";

    public static MainView Self;

    public PocService service;

    public View ContentView;


    private Drawable Drawable_userHead;

    private Drawable Drawable_groupHead;

    ProgressDialog ProgressDialog_uploadVideo;
    private File takePictureFile;
    private String lastTakePicturePath;

    private long lastKeyBackTime;
    private long lastClickTime;
    private long lastHasWindowFocusTime;
    private long lastPauseTime;
    private long lastResumeTime;

    private EditText activeEditText;
    private View lastFocusView;
    private int keyDownRepeatCount;
    private int loginFailCount;

    private SettingViewManager settingViewManager;
    private SimpleSettingViewManager simpleSettingViewManager;

    private GroupViewManager groupViewManager;
    private LoginViewManager loginViewManager;
    private DetailMessageViewManager detailMessageViewManager;

    private MainViewManager mainViewManager;
    private SimpleLoginViewManager simpleLoginViewManager;
    private LogoLoginViewManager logoLoginViewManager;
    private ZfyViewManager zfyViewManager;
    private SortMessageViewManager sortMessageViewManager;
    private MapViewManager mapViewManager;
    private BlueToothSearchDialogManager blueToothSearchDialogManager;
    private AppPasswordManager appPasswordManager;
    private UpdateManager updateManager;
    private UpdateFileManager updateFileManager;
    private VideoSessionManager videoSessionManager;

    private ShowInfoManager showInfoManager;
    private ShowImageManager showImageManager;
    private Patrol2Manager patrol2Manager;
    private FangzoushiViewManager fangzoushiViewManager;
    private SpecialViewManager specialViewManager;
    private SimplePTTViewManager simplePTTViewManager;
    private WatchPositionViewManager watchPositionViewManager;


    private FireControlManager fireControlManager;

    private DataBaseManager dataBaseManager;
    private DeviceHandler deviceHandler;
    private IGotaKeyMonitor keyMonitor;
    private HandlerPost postConnectServiceCallBack;


    private MediaMuxerManager mediaMuxerManager;
    private MediaMuxerManager patrolVideoMediaMuxerManager;
    private AudioSaveManager audioSaveManager;
    private AudioSaveManager patrolAudioSaveManager;
    private VideoRecoderManager videoRecoderManager;

    private MyBluetoothBLEManager myBluetoothEngine;


    private NetworkSpeedHandler networkSpeedUtil;

    private int dp2;
    private int dp5;
    private int dp10;
    private int dp20;
    private int dp25;
    private int dp30;
    private int dp35;
    private int dp40;
    private int dp50;
    private int dp60;
    private int dp70;
    private int dp80;
    private int dp100;
    private int dp150;
    private int dp200;


    private AppListManager appListManager;
    private MyFileManager myFileManager;

    private int currentStatus = -1;
    public boolean isExiting = false;
    private Handler handler = new Handler();
    private boolean isBound = false;
    /**
     * SimpleDateFormat is not thread-safe, so use this instance from one thread only.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private MyAdapterViewSelectedListener myAdapterViewSelectedListener = new MyAdapterViewSelectedListener();
    private NetworkSpeedHandler.NetworkSpeedCallBack calculateSpeedCallBack = new MyCalculateSpeedCallBack();
    private boolean hasTmpGroup = false;
    private boolean firstSelect_country_logo = true;
    private boolean firstSelect_country_simple = true;
    private boolean isShortPress = false;
    private boolean isShowWhenLocked = false;
    private Gson gson = new Gson();
    private boolean hasInitViewNeedService = false;
    private MyOnSharedPreferenceChangeListener myOnSharedPreferenceChangeListener = new MyOnSharedPreferenceChangeListener();
    private int lastCode = -1;
    private boolean needInterceptUniproBackKey = false;
    private boolean firstSelect_style = true;
    private boolean hasUpDownKey = false;
    private boolean hasDeleteEditTextContent = false;
    private boolean isKeyCodeEnterDown = false;
    private boolean hasHandleSoftLeftKey = false;
    private boolean isPause = false;
    private boolean isStart = false;
    private MySeekBarChangeListener mySeekBarChangeListener = new MySeekBarChangeListener();
    private MyCompondButtonCheckedChangeListener myCompondButtonCheckedChangeListener = new MyCompondButtonCheckedChangeListener();
    private boolean firstSelect_style_simple = true;
    private ArrayList<View> contentViewList = new ArrayList<>();
    private boolean needMoveFocus = false;
    private ArrayList<String> screenOnFlagArrayList = new ArrayList<>();
    private boolean hasKeyUpDownZeroRepeatCount = false;
    private boolean needHandleBackKey = true;
    private WelcomeViewManager welcomeViewManager;

    /**
     * The binder is cast to PocService.PocBinder, so this connection works only with a service
     * running in this process.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.i(TAG, "onServiceConnected");
            PocService service = ((PocService.PocBinder) binder).getService();
            MainView.this.onServiceConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOnCreate();
        if (Config.showWelcomeView()) {
            showWelcomeView();
        } else {
            init();
        }
        Log.t(this, TAG, "onCreate");
    }

    private void initOnCreate() {
        // requestWindowFeature must run before any content view is set, so this check has to stay
        // ahead of both init paths.
        if (Config.VersionType == 49) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        resetOrientation();
        initMap();
        welcomeViewManager = new WelcomeViewManager(this);
        // Only on this model. The top bit is ORed into the current flags and every other
        // visibility flag is kept as read.
        if (Build.MODEL.equals("e320")) {
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
            int newUiOptions = uiOptions;
            newUiOptions |= 0x80000000;
            getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        }
    }

    public void showWelcomeView() {
        welcomeViewManager.showWelcomeView();
    }

    private boolean isBigPTT;

    private boolean hasInit = false;

    /**
     * Order matters here. The dp sizes are read before the drawable bounds that use dp25, and the
     * setting managers exist before the preference listener is registered.
     */
    public void initData() {
        Log.t(this, TAG, "initData");
        ContentView = null;
        Self = this;
        Log.t(this, "MainView", "setMainView:" + "Self:" + Self);
        Log.e(TAG, "init manager");
        dataBaseManager = DataBaseManager.getInstance(this);
        myFileManager = new MyFileManager(this);
        appListManager = new AppListManager(this);
        videoRecoderManager = new VideoRecoderManager(this);
        mediaMuxerManager = new MediaMuxerManager(this, VideoSession.SceneType_Default);
        patrolVideoMediaMuxerManager = new MediaMuxerManager(this, VideoSession.SceneType_Patrol);
        audioSaveManager = new AudioSaveManager(this, VideoSession.SceneType_Default);
        patrolAudioSaveManager = new AudioSaveManager(this, VideoSession.SceneType_Patrol);

        // The callback runs through this activity's handler. That handler was created with the
        // field and is bound to the main looper.
        networkSpeedUtil = new NetworkSpeedHandler(handler, calculateSpeedCallBack);

        updateManager = new UpdateManager(this);
        updateFileManager = new UpdateFileManager(this);
        videoSessionManager = new VideoSessionManager(this);


        // Only some devices provide this system service. Where it is absent the result is null and
        // key-monitor setup is skipped below.
        keyMonitor = (IGotaKeyMonitor) getSystemService("gotakeymonitor");
        Log.e(TAG, "keyMonitor:" + keyMonitor);

        appPasswordManager = new AppPasswordManager(this);

        detailMessageViewManager = new DetailMessageViewManager(this);
        sortMessageViewManager = new SortMessageViewManager(this);
        loginViewManager = new LoginViewManager(this);
        groupViewManager = new GroupViewManager(this);

        settingViewManager = new SettingViewManager(this);
        simpleSettingViewManager = new SimpleSettingViewManager(this);

        mapViewManager = new MapViewManager(this);
        mainViewManager = new MainViewManager(this);
        simpleLoginViewManager = new SimpleLoginViewManager(this);
        logoLoginViewManager = new LogoLoginViewManager(this);
        zfyViewManager = new ZfyViewManager(this);
        blueToothSearchDialogManager = new BlueToothSearchDialogManager(this);
        showInfoManager = new ShowInfoManager(this);
        patrol2Manager = new Patrol2Manager(this);
        fangzoushiViewManager = new FangzoushiViewManager(this);
        showImageManager = new ShowImageManager(this);
        // Built only for special screens. Otherwise specialViewManager stays null and callers must
        // allow for that.
        if (Config.isSpecialScreen()) {
            specialViewManager = new SpecialViewManager(this);
        }
        simplePTTViewManager = new SimplePTTViewManager(this);
        watchPositionViewManager = new WatchPositionViewManager(this);
        fireControlManager = new FireControlManager(this);

        Log.e(TAG, "initDp");
        dp2 = getResources().getDimensionPixelOffset(R.dimen.dp2);
        dp5 = getResources().getDimensionPixelOffset(R.dimen.dp5);
        dp10 = getResources().getDimensionPixelOffset(R.dimen.dp10);
        dp20 = getResources().getDimensionPixelOffset(R.dimen.dp20);
        dp25 = getResources().getDimensionPixelOffset(R.dimen.dp25);
        dp35 = getResources().getDimensionPixelOffset(R.dimen.dp35);
        dp30 = getResources().getDimensionPixelOffset(R.dimen.dp30);
        dp40 = getResources().getDimensionPixelOffset(R.dimen.dp40);
        dp50 = getResources().getDimensionPixelOffset(R.dimen.dp50);
        dp60 = getResources().getDimensionPixelOffset(R.dimen.dp60);
        dp70 = getResources().getDimensionPixelOffset(R.dimen.dp70);
        dp200 = getResources().getDimensionPixelOffset(R.dimen.dp200);
        dp100 = getResources().getDimensionPixelOffset(R.dimen.dp100);
        dp150 = getResources().getDimensionPixelOffset(R.dimen.dp150);
        dp80 = getResources().getDimensionPixelOffset(R.dimen.dp80);

        isBigPTT = AndroidUtil.loadSharedPreferences(this, "BigPTT", Constant.getDefaultDisplayBigPTT(this));

        Drawable_userHead = getResources().getDrawable(R.drawable.message_user);
        // Gives both head icons a fixed dp25 square, so their size does not depend on the
        // drawable's intrinsic size.
        Drawable_userHead.setBounds(0, 0, dp25, dp25);
        Drawable_groupHead = getResources().getDrawable(R.drawable.group);
        Drawable_groupHead.setBounds(0, 0, dp25, dp25);

        // getRealSize measures the whole display, including areas covered by system bars.
        getWindowManager().getDefaultDisplay().getRealSize(size);
        Log.e(TAG, "getSize:" + size.x + "," + size.y);

        Log.e(TAG, "dpi:" + AndroidUtil.getScreenDPI(this));

        AndroidUtil.logMemorySize(this);
        Log.e(TAG, "isSystemApp:" + AndroidUtil.isSystemApp(this));
        Log.e(TAG, "INSTALL_PACKAGES:" + AndroidUtil.checkPermission(this, android.Manifest.permission.INSTALL_PACKAGES));

        CCTManager.loadData(this);
        // With the keyboard open, the window pans to keep the focused field visible instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (Config.useICCIDAsAccount()) {
            String iccid = AndroidUtil.getICCID(this);
            Log.e("iccid", iccid);
            // Only a 20-character ICCID is used. substring(6, 19) keeps the 13 characters at
            // indexes 6 to 18, dropping the first six and the last. For any other length, or null,
            // the stored account is left unchanged.
            if (iccid != null && iccid.length() == 20) {
                String account = iccid.substring(6, 19);
                Log.e("account", account);
                AndroidUtil.saveSharedPreferences(this, "Account", account);
                // The password is a fixed default, stored as its SHA-1 when password encryption is
                // enabled and as plain text otherwise.
                if (Config.EnableEncryptionPassword())
                    AndroidUtil.saveSharedPreferences(MainView.this, "Password", AndroidUtil.getSha1("111111"));
                else
                    AndroidUtil.saveSharedPreferences(MainView.this, "Password", "111111");
            }
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // 判断GPS是否正常启动
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.i(TAG, "GpsEnabled:" + gpsEnabled);
        dataBaseManager.updateUploadFailedMessages();
        PackageManager pm = getPackageManager();
        boolean usbHostSupport = pm.hasSystemFeature("android.hardware.usb.host");
        Log.i(TAG, "support usbhost:" + usbHostSupport);
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        if (Config.VersionType == 170) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The cast truncates 80% of the stream maximum. For example, a maximum of 15 gives 12
            // and a maximum of 7 gives 5.
            int volume = (int) (0.8*audioManager.getStreamMaxVolume(Config.getDefaultStreamType()));
            Log.i("setStreamVolume","volume:"+volume);
            AndroidUtil.SetStreamVolume(Config.getDefaultStreamType(), volume,AudioManager.FLAG_SHOW_UI);
        }

        if (Config.VersionType == 196) {
            keepScreenOn(Constant.KeepScreenOnFlag_Force);
        }
        // SharedPreferences holds its listeners only weakly. The listener is kept in a field so
        // that it is not collected and silently unregistered.
        AndroidUtil.getSharedPreferences(MainView.this).registerOnSharedPreferenceChangeListener(myOnSharedPreferenceChangeListener);
        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = mActivityManager.getMemoryClass();
        int LargememClass = mActivityManager.getLargeMemoryClass();
        Log.i(TAG, "memClass:" + memClass);
        Log.i(TAG, "LargememClass:" + LargememClass);
        AndroidUtil.loadSharedPreferences(this, "SkinType", Constant.getDefaultSkinType());
        loadGlobalValue();
        List<StorageInfo> lists = AndroidUtil.listAllStorage(this);
        for (StorageInfo storageInfo : lists){
            Log.e(TAG,storageInfo.toString());
        }
        // This list is taken from the full storage list read above, so it can only contain entries
        // that appear there.
        List<StorageInfo> avaliableStorage = AndroidUtil.getAvaliableStorage(lists);
        for (StorageInfo storageInfo : avaliableStorage){
            Log.e(TAG,storageInfo.toString());
        }
        String android_id = Settings.System.getString(MainView.this.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i(TAG, "ANDROID_ID"+android_id);
        int numberOfCameras =CameraUtil.getNumberOfCameras();
        // Camera ids run from 0 to the camera count minus one. A count of zero skips the loop.
        for (int cameraId = 0; cameraId < numberOfCameras; cameraId++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            Log.i(TAG, "cameraId:" + cameraId);
            Log.i(TAG, "facing:" + info.facing);
        }
        List<ApplicationInfo> all = AndroidUtil.getAllHomeLauncherApp(this);
        for (ApplicationInfo info : all) {
            Log.i(TAG, "homeApplicationInfo:" + info.packageName);
        }

        if (Config.enableUVCCamera()) {

            service.getUVCCameraManager().register(this);
        }
        // A RemoteException from the key service is only logged. Initialization continues without
        // the key handler.
        if (keyMonitor != null) {
            try {
                keyMonitor.setHandler(new GotaKeyListener(this));
            } catch (RemoteException e) {
                Log.v(TAG, "keyMonitor setHandler：" + e.getMessage());
            }
        } else {
            Log.v(TAG, "keyMonitor is null");
        }
        String account = AndroidUtil.loadSharedPreferences(this, "Account", null);
        String password = AndroidUtil.loadSharedPreferences(this, "Password", null);
        Log.i(TAG,"User Account:"+account);
        // The stored password itself is never written to the log
        Log.i(TAG,"User Password:"+(password != null ? "***" : null));

        Log.i(TAG, "isMSM8909Cpu:" + AndroidUtil.isMSM8909Cpu());
        Log.i("SDK_INT:", "" + android.os.Build.VERSION.SDK_INT);
        Log.i("DISPLAY", android.os.Build.DISPLAY);
        Log.i("CameraCount", "" + AndroidUtil.getCameraCount());
        Log.i("Build PRODUCT", android.os.Build.PRODUCT);
        Log.i("Build Model", android.os.Build.MODEL);
        Log.i("Build Board", android.os.Build.BOARD);
        Log.i("Build BRAND", android.os.Build.BRAND);
        Log.i("Build MANUFACTURER", android.os.Build.MANUFACTURER);
        Log.i("Build.DEVICE", Build.DEVICE);
        // Both slots are read, so getIMEI must return at least two entries.
        String[] imeis = AndroidUtil.getIMEI(this);
        Log.i("IMEI[0]", imeis[0]);
        Log.i("IMEI[1]", imeis[1]);
        Log.i("VersionName", AndroidUtil.getVersionName(this));
        Log.i("isTianHengDevice", "" + Config.isTianHengDevice());

        AndroidUtil.getProperties("test", "unknown");
        AndroidUtil.getProperties("test");
        AndroidUtil.getProperties("sys.usb.config");
        AndroidUtil.canWriteSettings(this);
        AndroidUtil.isMTKBgPowerSave(this);
        AndroidUtil.setMTKBgPowerSave(this, false);
        AndroidUtil.isGooglePowerSaveMode(this);

    }
}
