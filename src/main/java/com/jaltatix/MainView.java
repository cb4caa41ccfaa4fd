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
import android.Manifest;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.bozhou.mode.ModeManager;
import com.bozhou.mode.config.GlobalConfig;
import com.google.android.gms.maps.MapsInitializer;
import com.jaltatix.api.ActionCallbackListener;
import com.jaltatix.api.AppAction;
import com.jaltatix.callback.CallPhoneCallback;
import com.jaltatix.device.handler.AoYouM5;
import com.jaltatix.device.handler.B5;
import com.jaltatix.device.handler.BaoJie;
import com.jaltatix.device.handler.CtyonGT;
import com.jaltatix.device.handler.D03;
import com.jaltatix.device.handler.DJ010;
import com.jaltatix.device.handler.DJ015;
import com.jaltatix.device.handler.DJ035;
import com.jaltatix.device.handler.DJ083;
import com.jaltatix.device.handler.E690;
import com.jaltatix.device.handler.FireControl;
import com.jaltatix.device.handler.Freeme3288T;
import com.jaltatix.device.handler.G715;
import com.jaltatix.device.handler.G720A;
import com.jaltatix.device.handler.G750;
import com.jaltatix.device.handler.GaoDaE320;
import com.jaltatix.device.handler.JJCCN96;
import com.jaltatix.device.handler.LB01;
import com.jaltatix.device.handler.MAX11;
import com.jaltatix.device.handler.MPT320;
import com.jaltatix.device.handler.NFT10;
import com.jaltatix.device.handler.OuBiao;
import com.jaltatix.device.handler.T3801;
import com.jaltatix.device.handler.T5;
import com.jaltatix.device.handler.T522A;
import com.jaltatix.device.handler.T60;
import com.jaltatix.device.handler.TalkpodNoScreenDevice;
import com.jaltatix.device.handler.TalkpodTouchScreenDevice;
import com.jaltatix.device.handler.Tid;
import com.jaltatix.device.handler.UnionHelmet;
import com.jaltatix.device.handler.WLTQ6000;
import com.jaltatix.device.handler.ZfyB350;
import com.jaltatix.device.handler.ZfyBitexing;
import com.jaltatix.device.handler.ZfyDsjP2;
import com.jaltatix.device.handler.ZfyHIKN1A1;
import com.jaltatix.device.handler.ZfyHuadean;
import com.jaltatix.device.handler.ZfyKLXM9;
import com.jaltatix.device.handler.ZfyT11;
import com.jaltatix.device.handler.ZfyTianlongshiji;
import com.jaltatix.device.handler.ZfyV5A1;
import com.jaltatix.device.handler.ZfyVT980;
import com.jaltatix.device.handler.ZfyX300;
import com.jaltatix.device.handler.Ziver;
import com.jaltatix.engine.MyBluetoothSPPManager;
import com.jaltatix.entity.CountryMap;
import com.jaltatix.entity.Group;
import com.jaltatix.entity.ListItem;
import com.jaltatix.entity.ListViewItem;
import com.jaltatix.entity.MessageTag;
import com.jaltatix.entity.MyAlertDialog;
import com.jaltatix.entity.MyMessage;
import com.jaltatix.entity.User;
import com.jaltatix.listener.MyActivityLifecycleCallbacks;
import com.jaltatix.log.LogUtils;
import com.jaltatix.manager.AudioRecordManager;
import com.jaltatix.manager.CallPhoneManager;
import com.jaltatix.manager.ExitAPPManager;
import com.jaltatix.manager.FanManager;
import com.jaltatix.manager.MySensorManager;
import com.jaltatix.manager.NtdzZfyManager;
import com.jaltatix.manager.ParamsManager;
import com.jaltatix.manager.ShowDialogManager;
import com.jaltatix.manager.TE390Manager;
import com.jaltatix.manager.zfyadapter.VersionZfyAdapterFactory;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.DexUtil;
import com.jaltatix.util.DocumentsUtils;
import com.jaltatix.util.MediaFile;
import com.jaltatix.util.QRCodeUtil;
import com.jaltatix.util.UriToFilePath;
import com.mapbox.mapboxsdk.Mapbox;
import java.util.Date;
import java.util.Iterator;

/**
 * Main activity. Self is set only in initData, which onCreate reaches directly or after the
 * welcome view, so Self can stay unset while the welcome view is showing.
 * <p>
 * Activity that swaps its content view as the login state changes. currentStatus is -1 until the
 * first view is built, and Config decides which manager builds each screen.
 * <p>
 * Main activity: switches screens, keeps focus, dispatches activity results
 * and starts message, call and video actions.
 * <p>
 * Activity that forwards most calls to one manager per screen or feature. Handlers that take a
 * View read their data from the view's tag, so that tag must hold the expected type.
 */
public class MainView extends FragmentActivity {

    // Forwards preference changes to the setting views
    class MyOnSharedPreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Registered on the app's shared preferences near the end of initData, so writes made
         * before that point reach neither setting view. Every changed key goes to both the full
         * and the simple setting manager, which decide for themselves whether the key concerns
         * them.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            Log.i(TAG, "onSharedPreferenceChanged, key=" + key);
            settingViewManager.onSharedPreferenceChanged(key);
            simpleSettingViewManager.onSharedPreferenceChanged(key);
        }
    }

    // Passes measured network speed on to the service
	class MyCalculateSpeedCallBack implements
			NetworkSpeedHandler.NetworkSpeedCallBack {
		/**
		 * Called by the NetworkSpeedHandler built in initData with the activity's handler.
		 * Measurements that arrive while no service is bound are dropped rather than queued, so
		 * the service only ever sees the latest speed after it connects.
		 */
		@Override
		public void OnSpeed(float uploadSpeed, float downloadSpeed) {
			if (service != null) {
				service.updateNetworkSpeed(uploadSpeed, downloadSpeed);
			}
		}
	}

    /**
     * Filled once in initData with getRealSize, so it is the full physical display size including
     * system bars. It is static and so shared by every instance; mapUp, mapDown, mapLeft and
     * mapRight pan by half of it, for example 360 pixels left or right on a 720-pixel-wide screen.
     */
    private static Point size = new Point();// 当前显示屏幕大小
    /**
     * Request codes for startActivityForResult. onActivityResult and the calls that start
     * activities use the literal numbers rather than these names (for example 1002 for the gallery
     * pick and 1013 for the file pick), so changing a value here alone does not change which
     * branch handles a result.
     */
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
     * Screen states matching both the values ConstructView switches on and those kept in
     * currentStatus. Most of the class compares against the literals 0 to 3 instead of these
     * names, so the numbers must not be changed here alone.
     */
    public static final int Status_Login = 0;
    public static final int Status_Logining = 1;
    public static final int Status_Online = 2;
    public static final int Status_Logouting = 3;

    private static final String TAG = "MainView";

    /**
     * Static handle to the activity for code that holds no reference to it. It is assigned only in
     * initData; destroy compares it with this so that only the instance that last set it closes
     * the log and stops the infrared timer.
     */
    public static MainView Self;

    /**
     * Bound service; null until onServiceConnected runs, whether from mConnection or from the
     * polling fallback. Disconnection does not clear it. Many handlers below use it without a null
     * check and therefore rely on being reached only after hasInit is true.
     */
    public PocService service;

    /**
     * The view last passed to super.setContentView by the override below. Every "is this screen
     * showing" test (isShowingMap, isShowingGroupView, currentIsOfflineView and the long chain in
     * handleBackKey) compares it by identity with a manager's getView(), so managers must return
     * the same view object every time.
     */
    public View ContentView;


    /**
     * Sized to a 25dp square in initData, together with the group head drawable below, so both
     * icons draw at the same bounds.
     */
    private Drawable Drawable_userHead;

    private Drawable Drawable_groupHead;

    ProgressDialog ProgressDialog_uploadVideo;
    /**
     * File handed to the camera app through EXTRA_OUTPUT in OnMessageMoreFunctionsfilming;
     * onActivityResult reads it back for request 1001 and sends it only if the file exists and the
     * chat screen is still showing.
     */
    private File takePictureFile;
    /**
     * Path of the most recent photo recorded by handleTakePicture. selectPhoto sends it and then
     * clears it; cancelPhoto deletes the file it names.
     */
    private String lastTakePicturePath;

    /**
     * Time of the last handled back key-up; onKeyUp swallows a second back key-up arriving within
     * 100 ms, so a doubled event from the hardware cannot pop two screens.
     */
    private long lastKeyBackTime;
    /**
     * Shared by checkClickTime for every button handler that uses it, so a tap on one button also
     * blocks taps on any other guarded button for 300 ms.
     */
    private long lastClickTime;
    /**
     * Set on each window focus gain; handleUniproBackKey ignores a back press that arrives within
     * 100 ms of it, as the press is then taken to belong to the window that just closed.
     */
    private long lastHasWindowFocusTime;
    /**
     * Recorded in onPause; onResume moves lastResumeTime forward only when the pause lasted more
     * than 100 ms, so a very brief pause and resume does not restart the one-second back-key block
     * in handleBackKey.
     */
    private long lastPauseTime;
    private long lastResumeTime;

    /**
     * EditText set by setActiveEditText and filled once by setEditText, which then clears it, so a
     * second setEditText call without a new setActiveEditText does nothing.
     */
    private EditText activeEditText;
    /**
     * Focused view captured in onPause and refocused after layout in onResume, so returning to the
     * activity puts the keypad cursor back where it was.
     */
    private View lastFocusView;
    /**
     * Repeat count of the latest key-down; on huafei versions the F4 key-up shows the menu only
     * when this stayed below 5, so a long press that opened settings in onKeyDown does not also
     * open the menu.
     */
    private int keyDownRepeatCount;
    /**
     * Counts calls to showErrorView since the last hideErrorView; the error banners appear only
     * from the second call, so one failed attempt stays silent.
     */
    private int loginFailCount;

    /**
     * The full and simple setting managers receive the same preference changes and setting
     * refreshes; whichever layout is in use is kept up to date without the other needing to be
     * visible.
     */
    private SettingViewManager settingViewManager;
    private SimpleSettingViewManager simpleSettingViewManager;

    /**
     * These managers, and all others except welcomeViewManager, are created in initData and stay
     * null before it; methods that use them without a null check rely on initData having already
     * run.
     */
    private GroupViewManager groupViewManager;
    private LoginViewManager loginViewManager;
    private DetailMessageViewManager detailMessageViewManager;

	// view manager
    private MainViewManager mainViewManager;
    /**
     * Login, logo-login, simple, zfy, PTT, watch and fire-control managers each build a complete
     * variant of the screens; Config flags decide which one ConstructLoginView,
     * ConstructLoginingView and ConstructMainView ask for.
     */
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
    /**
     * Created only when Config.isSpecialScreen() is true and null otherwise. With that flag set,
     * dispatchKeyEvent hands every key to it and setContentView always shows its view in place of
     * the one requested.
     */
    private SpecialViewManager specialViewManager;
    private SimplePTTViewManager simplePTTViewManager;
    private WatchPositionViewManager watchPositionViewManager;


    private FireControlManager fireControlManager;

    /**
     * Singleton obtained from DataBaseManager.getInstance in initData; holds the messages that the
     * upload, alarm and clear handlers add and delete.
     */
    private DataBaseManager dataBaseManager;
    /**
     * Chosen once by InitDeviceHandler; stays null on devices that match none of its branches, in
     * which case key handling, stop handling and the infrared light timers simply skip it.
     */
    private DeviceHandler deviceHandler;
    /**
     * Read from a system service registered under the name "gotakeymonitor"; null on platforms
     * that do not provide it, which initData logs and otherwise ignores.
     */
    private IGotaKeyMonitor keyMonitor;
    /**
     * Created on the first call to postConnectServiceCallBack and reused afterwards; its callbacks
     * are removed from the handler in onServiceConnected and in destroy so the polling stops once
     * a service is held or the activity goes away.
     */
    private HandlerPost postConnectServiceCallBack;


    /**
     * One muxer and one AAC saver per scene type, default and patrol. handleRecordData and
     * handlePCMData feed every one whose isSaving is true, so a default recording and a patrol
     * recording can be written from the same encoder stream at the same time.
     */
    private MediaMuxerManager mediaMuxerManager;
    private MediaMuxerManager patrolVideoMediaMuxerManager;
    private AudioSaveManager audioSaveManager;
    private AudioSaveManager patrolAudioSaveManager;
    /**
     * Returned by getVideoRecoderManager; notifyUvcCameraConnect restarts its recording on another
     * camera for T706 devices.
     */
    private VideoRecoderManager videoRecoderManager;

    /**
     * Taken from the service in initViewNeedService and handed out by getBluetoothEngine; null
     * until then.
     */
    private MyBluetoothBLEManager myBluetoothEngine;


	// NetworkSpeedHandler
    private NetworkSpeedHandler networkSpeedUtil;

    /**
     * Pixel offsets read from the dimension resources in initData; they stay zero before initData
     * runs.
     */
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


    /**
     * App list and file browser screens; both are pushed onto the back stack through
     * setContentView and popped by handleBackKey through removeTopContentView.
     */
    private AppListManager appListManager;
    private MyFileManager myFileManager;

	/**
	 * Starts at -1, which matches no state handled by ConstructView. 2 is the state that builds
	 * the main view.
	 */
    // 0: login view, 1: logging in, 2: online, 3: logging out
	private int currentStatus = -1;// 当前状态
    /**
     * Set by closeApplication. While true, ConstructLoginView calls exit() as soon as the login
     * screen would be built, and ConstructLogoutingView shows or speaks the exiting text instead
     * of the logging-out text.
     */
    public boolean isExiting = false;
    /**
     * Created with the activity, so it posts to the thread that created it; all delayed UI work
     * here (view refreshes, map resume, photo handling, service polling) runs through it.
     */
    private Handler handler = new Handler();
    /**
     * True between bindService and unbindService; it keeps the repeated doBindService calls from
     * onStart, onRestart and onResume from binding more than once.
     */
    private boolean isBound = false;
    /**
     * Timestamp format for messages created locally in callAlarm, handleTakePicture and
     * uploadFiles.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private MyAdapterViewSelectedListener myAdapterViewSelectedListener = new MyAdapterViewSelectedListener();
    private NetworkSpeedHandler.NetworkSpeedCallBack calculateSpeedCallBack = new MyCalculateSpeedCallBack();
    /**
     * Whether the previous UpdateGroup saw a temporary group; comparing it with the current state
     * lets UpdateGroup act only on the change into or out of a temporary group.
     */
    private boolean hasTmpGroup = false;
    /**
     * Spinners call onItemSelected once when first populated; each of these flags lets that first
     * callback be skipped for one spinner, except on the models and versions where
     * firstSpinnerDelete is false.
     */
    private boolean firstSelect_country_logo = true;
    private boolean firstSelect_country_simple = true;
    /**
     * Long-press tracker shared by several keys in dispatchKeyEvent: set on the first key-down,
     * cleared when the repeat count reaches that key's threshold, and a key-up that still finds it
     * set is treated as a short press.
     */
    private boolean isShortPress = false;
    /**
     * Set by setShowWhenLocked when the window was shown over the lock screen; handleBackKey
     * clears it and sends the task to the back instead of navigating.
     */
    private boolean isShowWhenLocked = false;
    private Gson gson = new Gson();
    /**
     * Ensures initViewNeedService does its work once, even though onServiceConnected can run
     * several times.
     */
    private boolean hasInitViewNeedService = false;
    private MyOnSharedPreferenceChangeListener myOnSharedPreferenceChangeListener = new MyOnSharedPreferenceChangeListener();
    /**
     * Login result code from the last ConstructLoginView; ConstructView(0) passes it back in so
     * the same message is shown again after a rebuild.
     */
    private int lastCode = -1;
    /**
     * Set when a back press deleted a character from an EditText; handleUniproBackKey then ignores
     * the matching back so the deletion does not also leave the screen.
     */
    private boolean needInterceptUniproBackKey = false;
    private boolean firstSelect_style = true;
    /**
     * Becomes true on the first up or down key event and is never reset; that first event also
     * refreshes the group list once.
     */
    private boolean hasUpDownKey = false;
    /**
     * True after a back key-down deleted a character, so the following key-up is swallowed even if
     * the field is now empty.
     */
    private boolean hasDeleteEditTextContent = false;
    /**
     * Tracks whether Enter is held on Hytera PNC devices; soft-left events are swallowed while it
     * is.
     */
    private boolean isKeyCodeEnterDown = false;
    /**
     * Marks that a soft-left key-down was seen, so a soft-left key-up without its own down (for
     * example after a focus change) does not click a list item.
     */
    private boolean hasHandleSoftLeftKey = false;
    /**
     * True between onPause and onResume; other classes read it through isPause() and may set it
     * through setPause().
     */
    private boolean isPause = false;
    private boolean isStart = false;// 是否是刚启动
    private MySeekBarChangeListener mySeekBarChangeListener = new MySeekBarChangeListener();
    private MyCompondButtonCheckedChangeListener myCompondButtonCheckedChangeListener = new MyCompondButtonCheckedChangeListener();
    private boolean firstSelect_style_simple = true;
    /**
     * Back stack of content views. setContentView pushes the shown view unless it is already on
     * top; removeTopContentView pops and shows the view beneath. Example: main, then map, then
     * settings gives [main, map, settings]; one back shows map, a second shows main.
     */
    private ArrayList<View> contentViewList = new ArrayList<>();
    /**
     * Set by an up or down key-down when the EditText cursor is at the edge; the matching key-up
     * only moves focus if this is still set.
     */
    private boolean needMoveFocus = false;
    /**
     * Reasons for keeping the screen on. keepScreenOn adds one and sets FLAG_KEEP_SCREEN_ON;
     * cancelKeepScreenOn removes one and clears the flag only when none remain. Example: TmpGroup
     * and AllTime added, then TmpGroup removed, leaves the flag set.
     */
    private ArrayList<String> screenOnFlagArrayList = new ArrayList<>();
    /**
     * Set by an up or down key-down with repeat count 0 and cleared by the key-up; later downs are
     * dropped while it is false, see dispatchKeyEvent.
     */
    private boolean hasKeyUpDownZeroRepeatCount = false;
    /**
     * Lets other code turn off back-key handling in onKeyUp through setNeedHandleBackKey; when
     * false the back key-up is passed on unhandled.
     */
    private boolean needHandleBackKey = true;
    /**
     * The only manager created in initOnCreate rather than initData, because the welcome screen is
     * shown before the service is bound and before initData has run.
     */
    private WelcomeViewManager welcomeViewManager;

    /**
     * Binder connection to PocService. Connection hands the service to onServiceConnected;
     * disconnection only logs, so service keeps pointing at the old instance.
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

    /**
     * Without a welcome view the service is started and bound at once; with one, binding waits,
     * since doBindService does nothing while the welcome view is showing.
     */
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

    /**
     * Sets window features and orientation before any content view exists, because
     * requestWindowFeature must be called before content is added to the window.
     */
    private void initOnCreate() {
        if (Config.VersionType == Config.VERSION_L5) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Applies the orientation stored in preferences, or the device default, before the first
        // view is shown.
        resetOrientation();
        // Initialises whichever map SDKs are present, before any map view can be built by the
        // managers.
        initMap();
        welcomeViewManager = new WelcomeViewManager(this);
        // On model e320 one extra bit is ORed into the decor view's system UI visibility while
        // keeping the bits already set.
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
     * Runs once, from onServiceConnected before hasInit becomes true, so service is already set
     * when it starts. It sets Self, creates every manager, reads dimensions, applies
     * device-specific settings, migrates stored credentials and logs device facts.
     */
    public void initData() {
        Log.t(this, TAG, "initData");
        // Cleared so that screen checks such as isShowingMap and currentIsOfflineView see no view
        // until the first setContentView after initialisation.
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

        // Only built here; measuring starts when the network-speed switch is turned on and stops
        // in destroy or when it is turned off.
        networkSpeedUtil = new NetworkSpeedHandler(handler, calculateSpeedCallBack);

        updateManager = new UpdateManager(this);
        updateFileManager = new UpdateFileManager(this);
        videoSessionManager = new VideoSessionManager(this);


        // Looked up by name through getSystemService; the result is null where the platform
        // registers no such service.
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
        // Only special-screen builds get a SpecialViewManager; on every other build the field
        // stays null and each use is guarded by Config.isSpecialScreen().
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

        // Read once per start, so toggling the big PTT switch only takes effect at the next start,
        // as its toast says.
        isBigPTT = AndroidUtil.loadSharedPreferences(this, "BigPTT", Constant.getDefaultDisplayBigPTT(this));

        Drawable_userHead = getResources().getDrawable(R.drawable.message_user);
        Drawable_userHead.setBounds(0, 0, dp25, dp25);
        Drawable_groupHead = getResources().getDrawable(R.drawable.group);
        Drawable_groupHead.setBounds(0, 0, dp25, dp25);

        // Stored in the static size field; the map pan methods move half of these dimensions.
        getWindowManager().getDefaultDisplay().getRealSize(size);
        Log.e(TAG, "getSize:" + size.x + "," + size.y);

        Log.e(TAG, "dpi:" + AndroidUtil.getScreenDPI(this));

        AndroidUtil.logMemorySize(this);
        Log.e(TAG, "isSystemApp:" + AndroidUtil.isSystemApp(this));
        Log.e(TAG, "INSTALL_PACKAGES:" + AndroidUtil.checkPermission(this, android.Manifest.permission.INSTALL_PACKAGES));

        CCTManager.loadData(this);
        // Adjust-pan moves the window up to keep the focused field visible when the soft keyboard
        // opens, instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // When the ICCID is exactly 20 characters, substring(6, 19), the 13 characters from index
        // 6 to 18, becomes the stored account, and a fixed default password is stored with it,
        // hashed with SHA-1 when password encryption is on. Any other ICCID length leaves the
        // stored credentials untouched.
        if (Config.useICCIDAsAccount()) {
            String iccid = AndroidUtil.getICCID(this);
            Log.e("iccid", iccid);
            if (iccid != null && iccid.length() == 20) {
                String account = iccid.substring(6, 19);
                Log.e("account", account);
                AndroidUtil.saveSharedPreferences(this, "Account", account);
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
        // Updates messages whose upload failed in an earlier run, before any message list is
        // shown.
        dataBaseManager.updateUploadFailedMessages();
        PackageManager pm = getPackageManager();
        boolean usbHostSupport = pm.hasSystemFeature("android.hardware.usb.host");
        Log.i(TAG, "support usbhost:" + usbHostSupport);
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        // VersionType 170 sets the default stream to 80% of its maximum at start. Example: maximum
        // 15 gives (int)(0.8 × 15) = 12.
        if (Config.VersionType == 170) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int volume = (int) (0.8*audioManager.getStreamMaxVolume(Config.getDefaultStreamType()));
            Log.i("setStreamVolume","volume:"+volume);
            AndroidUtil.SetStreamVolume(Config.getDefaultStreamType(), volume,AudioManager.FLAG_SHOW_UI);
        }

        // These devices keep the screen on permanently, under the Force reason, so
        // cancelKeepScreenOn for other reasons never clears the flag.
        if (Config.VersionType == Config.VERSION_inrico_bright) {
            keepScreenOn(Constant.KeepScreenOnFlag_Force);
        }
        AndroidUtil.getSharedPreferences(MainView.this).registerOnSharedPreferenceChangeListener(myOnSharedPreferenceChangeListener);
        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = mActivityManager.getMemoryClass();
        int LargememClass = mActivityManager.getLargeMemoryClass();
        Log.i(TAG, "memClass:" + memClass);
        Log.i(TAG, "LargememClass:" + LargememClass);
        AndroidUtil.loadSharedPreferences(this, "SkinType", Constant.getDefaultSkinType());
        // May copy account, password and dealer password from global settings into local storage
        // before the login view reads them.
        loadGlobalValue();
        List<StorageInfo> lists = AndroidUtil.listAllStorage(this);
        for (StorageInfo storageInfo : lists){
            Log.e(TAG,storageInfo.toString());
        }
        List<StorageInfo> avaliableStorage = AndroidUtil.getAvaliableStorage(lists);
        for (StorageInfo storageInfo : avaliableStorage){
            Log.e(TAG,storageInfo.toString());
        }
        String android_id = Settings.System.getString(MainView.this.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i(TAG, "ANDROID_ID"+android_id);
        int numberOfCameras =CameraUtil.getNumberOfCameras();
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

        // Calls through service without a null check, which holds because initData is reached only
        // from onServiceConnected after service is set.
        if (Config.enableUVCCamera()) {

            service.getUVCCameraManager().register(this);
        }
        // Gives the platform key monitor a listener bound to this activity, so keys it intercepts
        // reach the app; a RemoteException is logged and otherwise ignored.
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
        // Turns the MTK background power-save setting off for this app at every start.
        AndroidUtil.setMTKBgPowerSave(this, false);
        AndroidUtil.isGooglePowerSaveMode(this);

    }
	
	/**
	 * Chooses one DeviceHandler by testing board name, model name and Config flags in a fixed
	 * order; the first match wins, so a device that satisfies two tests gets the earlier one. It
	 * does nothing once a handler exists, and it passes service to the handler, so it must run
	 * after onServiceConnected has set it.
	 */
	public void InitDeviceHandler()
	{
		if (deviceHandler == null)
		{
			Log.e("MainView", "InitDeviceHandler");
			if (Build.BOARD.equals("DJ015"))
			{
				deviceHandler = new DJ015(service);
			}
			else if(Build.BOARD.equals("DJ035"))
			{
				deviceHandler = new DJ035(service);		
			}
			else if (Config.VersionType == Config.VERSION_tid || Config.VersionType == Config.VERSION_TID_Halo)
			{
				deviceHandler = new Tid(service);
			}
			else if (Config.VersionType == Config.VERSION_yl_noscreen)
			{
				deviceHandler = new BaoJie(service);
			}
			else if (Build.BOARD.equals("DJ010"))
			{
				deviceHandler = new DJ010(service);
			}
			else if (Build.MODEL.equals("D03"))
			{
				deviceHandler = new D03(service);
			}
			else if (Config.VersionType == Config.VERSION_t5)
			{
				deviceHandler = new T5(service);
			}
			else if (Config.VersionType == 170 || Config.VersionType == 183)
			{
				deviceHandler = new OuBiao(service);
			}
			else if (Build.MODEL.equals("N56A") || Build.MODEL.equals("N57A") || Build.MODEL.equals("N58A") || Build.MODEL.equals("N59A"))
			{
				deviceHandler = new TalkpodTouchScreenDevice(service);
			}
			else if (Build.MODEL.equals("N50A"))
			{
				deviceHandler =new TalkpodNoScreenDevice(service);
			}
			else if (Config.isUnionHelmetDevice())
			{
				deviceHandler =new UnionHelmet(service);
			}
			else if (Build.MODEL.equals("n96"))
			{
				deviceHandler =new JJCCN96(service);
			}
			else if (Build.MODEL.equals("e320"))
			{
				deviceHandler =new GaoDaE320(service);
			}
			else if (Build.MODEL.equals("X300"))
			{
				deviceHandler =new ZfyX300(service);
			}
			else if (Config.VersionType == Config.VERSION_zfy_bitexing)
			{
				deviceHandler =new ZfyBitexing(service);
			}
			else if (Config.VersionType == 374) //G715
			{
				deviceHandler =new G715(service);
			}
			else if (Config.VersionType == Config.VERSION_G720A) //G720A
			{
				deviceHandler =new G720A(service);
			}
			else if (Build.MODEL.equals("B350")) 
			{
				deviceHandler =new ZfyB350(service);
			}
			else if (Build.MODEL.equals("tvz580"))
			{
				deviceHandler =new ZfyV5A1(service);
			}
			else if (Config.IsT522ADevice())
			{
				deviceHandler =new T522A(service);
			}
			else if (Config.VersionType == Config.VERSION_kirisun_T60)
			{
				deviceHandler =new T60(service);
			}
			else if (Config.isTianlongDevice())
			{
				deviceHandler =new ZfyTianlongshiji(service);
			}
			else if (Build.MODEL.equals("MAX11"))
			{
				deviceHandler =new MAX11(service);
			}
			else if (Config.VersionType == Config.VERSION_zfy_vt980)
			{
				deviceHandler =new ZfyVT980(service);
			}
			else if (Config.VersionType == 351) //G750
			{
				deviceHandler =new G750(service);
			}
			else if (Config.VersionType == Config.VERSION_Ctyon_GT) //CtyonGT
			{
				deviceHandler =new CtyonGT(service);
			}
			else if (Config.VersionType == Config.VERSION_zfy_hda) //Huadean
			{
				deviceHandler =new ZfyHuadean(service);
			}
			else if (Build.MODEL.equals("MPT320"))
			{
				deviceHandler =new MPT320(service);
			}
			else if (Build.MODEL.equals("T11"))
			{
				deviceHandler =new ZfyT11(service);
			}
			else if (Config.isKlxM9Device())
			{
				deviceHandler =new ZfyKLXM9(service);
			}
			else if (Config.VersionType == Config.VERSION_WLT) //WLTQ6000
			{
				deviceHandler =new WLTQ6000(service);
			}
			else if (Build.MODEL.equals("T3801"))
			{
				deviceHandler =new T3801(service);
			}
			else if (Build.MODEL.equals("DSJ-HIKN1A1"))
			{
				deviceHandler =new ZfyHIKN1A1(service);
			}
			else if (Build.MODEL.equals("e690"))
			{
				deviceHandler =new E690(service);
			}
			else if (Config.VersionType == Config.VERSION_ZIVER)
			{
				deviceHandler =new Ziver(service);
			}
			else if (Build.MODEL.equals("LB01"))
			{
				deviceHandler =new LB01(service);
			}
			else if (Build.MODEL.equals("M5"))
			{
				deviceHandler =new AoYouM5(service);
			}
			else if (Build.BOARD.equals("DJ083"))
			{
				deviceHandler =new DJ083(service);
			}
			else if (Build.MODEL.equals("dsj_p2"))
			{
				deviceHandler =new ZfyDsjP2(service);
			}
			else if (Build.MODEL.equals("3288T"))
			{
				deviceHandler =new Freeme3288T(service);
			}
			else if (Config.VersionType == Config.VERSION_FireControl)
			{
				deviceHandler =new FireControl(service);
			}
			else if (Build.MODEL.equals("NFT10"))
			{
				deviceHandler =new NFT10(service);
			}
			else if (Config.VersionType == 443)
			{
				deviceHandler =new B5(service);
			}
		}
	}
	
	/**
	 * Returns null before InitDeviceHandler has run and on devices that match none of its
	 * branches.
	 */
	public DeviceHandler GetDeviceHandler()
	{
		return deviceHandler;
	}

	/**
	 * Runs once after initData: refreshes the account and password fields and locks them when the
	 * build requires a locked account.
	 */
	public void initView()
	{
		Log.t(this, "MainView", "initView");
		updateAccountPwdTextView();
		if (Config.needLockAccount())
		{
			lockAccount();
		}
		
		if (Build.BOARD.equals("DJ033")) //该设备需要屏幕常亮
			keepScreenOn(Constant.KeepScreenOnFlag_Force);
	}

	public boolean isSmallScreen() {
		return AndroidUtil.isSmallScreen(this);
	}
	
	public boolean isBigScreen() {
		return AndroidUtil.isBigScreen(this);
	}
	
	/**
	 * The simple setting view shows the stored account, or the Empty string resource when none is
	 * stored.
	 */
	public void updateAccountPwdTextView() {
		loginViewManager.updateAccountPwdTextView();
		simpleSettingViewManager.setAccountTextView(AndroidUtil.loadSharedPreferences(this, "Account", getString(R.string.Empty)));
	}

	/**
	 * Runs on every start, not just the first, so the video sessions, binding, volume stream and
	 * fire-control recording are all re-applied each time the activity becomes visible.
	 */
	@Override
    public void onStart() {
		Log.i("MainView", "MainView.onStart():" + this);
		super.onStart();
		isStart = true;
		
		if (videoSessionManager != null)
			videoSessionManager.onStart();
		// Safe to call repeatedly; doBindService only binds when not already bound and the welcome
		// view is not showing.
		doBindService();
		
		// Makes the hardware volume keys adjust the stream the app plays on while this activity is
		// in front.
		setVolumeControlStream(Config.getDefaultStreamType());
		
		if (Config.VersionType == Config.VERSION_lg) {
			if (groupViewManager != null) {
				groupViewManager.selectFirstItem();
			}
		}
		
		// Forces a redraw of the current content view 300 ms after start; the check runs when the
		// runnable fires, so a view replaced in the meantime is the one redrawn.
		if (handler != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (ContentView != null) {
						ContentView.invalidate();//强制View重绘
					}
				}
			}, 300);
		}
		
		if (service != null) {
			service.getFloatWindowManager().showBlueCamView();
		}
		
		// Fire-control builds record video whenever the activity is started; onStop stops the
		// recording again.
		if (Config.VersionType == Config.VERSION_FireControl) {
			if (videoSessionManager != null)
				videoSessionManager.recordVideo(false, false);
		}
	}
	
	@Override
	protected void onRestart() {
		Log.i("MainView", "MainView.onRestart():" + this);
		super.onRestart();
		
		// Rebinds in case onStop or something else unbound the service, then refreshes the main
		// pager's data.
		doBindService();
		if (mainViewManager != null) {
			mainViewManager.notifyDataSetChanged();
		}
	}

	//程序已经在后台执行，再次点击app的图标，会导致执行此函数
	@Override
    protected void onResume()
	{
		super.onResume();
		Log.i("MainView", "MainView.onResume():" + this);
		
		// Only a pause longer than 100 ms counts as a real resume. Example: paused at time t and
		// resumed at t+50 ms keeps the old lastResumeTime, so handleBackKey does not block the
		// back key again.
		if (System.currentTimeMillis() - lastPauseTime > 100) {
			lastResumeTime = System.currentTimeMillis();
		}
		
		isPause = false;
		
		doBindService();
		// Re-shows floating windows, which depend on currentStatus and on whether the app is in
		// the foreground.
		showFloatView();
		if (isShowingMap()) {
			mapViewManager.resumeMap();
		}
		
		if (mainViewManager != null) {
			mainViewManager.adjustBottomBar();
		}

		// Refreshes the patrol upload list on return, since files chosen or recorded elsewhere may
		// have been added while the activity was paused.
		if (patrol2Manager != null && isShowingPatrolView() && patrol2Manager.isShowingRequestView()) {
			patrol2Manager.notifyDataSetChangedPatrolUploadFileList();
		}
		
		// The floating microphone is removed while the activity is in front (onPause shows it
		// again when online); watch builds keep it visible.
		if (service != null && Config.VersionType != Config.VERSION_watch){
			service.removeMicrophone();
		}
		
		Log.i("onResume", "lastFocusView:" + lastFocusView);
		// Restores the focus saved in onPause once layout has finished; focus requested before
		// layout could be lost.
		if (lastFocusView != null) {
			AndroidUtil.requestFocusAfterLayout(lastFocusView);
		}
		
		View currentFocus = getCurrentFocus();
		Log.i("onResume", "currentFocus:" + currentFocus);
		// If nothing holds focus after resume, the group list takes it so keypad devices always
		// have a selectable item.
		if (currentFocus == null) {
			if (groupViewManager != null) {
				groupViewManager.listViewRequestFocus();
			}
		}
	}
	
	//应用退出到后台，得执行此函数
	@Override
	protected void onPause()
	{
		Log.i("MainView", "MainView.onPause():" + this);
		// Set before super.onPause so anything that checks isPause during the rest of the pause
		// already sees true.
		isPause = true;
		
		lastPauseTime = System.currentTimeMillis();
		
		if (mapViewManager != null) {
			mapViewManager.pauseMap();
		}
		
		// Shows the floating microphone only when online, so push-to-talk stays reachable while
		// the app is in the background.
		if (service != null && currentStatus == 2) {
			service.showMicrophone();
		}
		
		// Captured here and restored in onResume.
		lastFocusView = getCurrentFocus();
		Log.v("MainView", "lastFocusView:" + lastFocusView);
		
		super.onPause();
	}

	@Override
	protected void onStop () {
		Log.i("MainView", "MainView.onStop():" + this);
		// Cleared before the video session manager is notified, so isStart() already reports false
		// during onStop handling.
		isStart = false;
		
		if (videoSessionManager != null)
			videoSessionManager.onStop();
		
		// For VERSION_lg, an existing temporary group is invited again when the activity stops.
		if (Config.VersionType == Config.VERSION_lg) {
			if (service != null && service.HasTmpGroup()) {
				service.inviteTmpGroup();
			}
		}
		
		// Lets the device-specific handler release whatever it holds while the activity is
		// stopped.
		if (deviceHandler != null)
		{
			deviceHandler.onStop();
		}
		
		// Ends the recording that onStart begins on fire-control builds.
		if (Config.VersionType == Config.VERSION_FireControl) {
			if (videoSessionManager != null)
				videoSessionManager.stopRecordVideo();
		}
		
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// All teardown lives in destroy(), which runs before super.onDestroy so managers and the
		// service are released while the activity is still valid.
		destroy();
		
		super.onDestroy();
	}
	
	/**
	 * Releases sessions, maps, timers, dialogs and floating views, then unbinds. The whole body is
	 * inside one catch-all, so an exception in one step skips every step after it but is never
	 * thrown out of onDestroy.
	 */
	public void destroy() {
		try
		{
			Log.t(this, "MainView", "MainView.onDestroy:" + this);
			Log.t(this, "MainView", "MainView.onDestroy:Self:" + Self);
			// Only the instance that still owns Self closes the log and stops the infrared timer,
			// so an older instance destroyed after a newer one has set Self leaves them running.
			if(Self == this)
			{
				LogUtils.close();
				if (deviceHandler != null)
				{
					deviceHandler.stopInfraredLightTimer();
				}
			 }
	        
			if (videoSessionManager != null)
			{
				videoSessionManager.endAllVideoSession();
			}
			if (mapViewManager !=null) {
				mapViewManager.destroyMap();
			}
			
			if (networkSpeedUtil != null) {
				networkSpeedUtil.stopCalculateSpeed();
			}
			
			dismissPopupWindow();
	        
	        Log.i("MainView", "service：" + service);
	        if (service != null && service.getFloatWindowManager() != null) {
	        	service.getFloatWindowManager().removeAllView();
	        } 
	        
	        // Pending dialogs are dismissed and removed while iterating, using the iterator's
	        // remove, so the shared list is empty afterwards.
	        List<MyAlertDialog> list = AndroidUtil.getUndisplayAlertDialogList();
	        Iterator<MyAlertDialog> iterator = list.iterator();
	        while (iterator.hasNext()) {
	        	MyAlertDialog myAlertDialog = iterator.next();
	        	AndroidUtil.dismissMyAlertDialog(myAlertDialog);
	        	iterator.remove();
	        } 
	        
	        // Loop sounds, SOS alerts and data-message alerts belong to the service; they are
	        // stopped here so they do not outlive the screen that shows them.
	        if (service != null) {
	        service.getSoundPlayManager().stopAllLoopPlay();
	        
	        service.getMessageManager().removeAllSOSAlertDialog();
	        service.getDataMessageManager().clearAlertDialog();
	        }
	        
	        // Stops the connection polling before unbinding, so a late poll cannot call
	        // onServiceConnected on a destroyed activity.
	        handler.removeCallbacks(postConnectServiceCallBack);
	        doUnbindService();
	        
	        // Tianlong devices restart the app whenever this activity is destroyed.
	        if (Config.isTianlongDevice()) {
	        	AndroidUtil.restartApp(getApplicationContext());
	        }
		}
		catch(Exception e)
		{
			Log.i("destroy", "Exception:" + e.getMessage());
		}
	}

	/**
	 * On focus gain, does the first-time work that needs focus and a service, shows at most one
	 * pending dialog and clears unread counts for a visible message screen.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		Log.i("onWindowFocusChanged", "hasFocus:" + hasFocus);

		if (hasFocus) {

			HasWindowFocusAndService();
			
			// Shows at most one pending dialog per focus gain. Entries for another activity, or
			// already dismissed, or met while finishing, are dropped; the first eligible one is
			// shown, removed, and the loop stops. Example: [other-activity dialog, A, B] drops the
			// first, shows A and leaves B for the next focus gain.
			List<MyAlertDialog> list = AndroidUtil.getUndisplayAlertDialogList();
			Iterator<MyAlertDialog> iterator = list.iterator();
			Log.i("onWindowFocusChanged", "this:" + this);
			while (iterator.hasNext()) {
				MyAlertDialog myAlertDialog = iterator.next();
				Log.i("onWindowFocusChanged", "getActivity:" + myAlertDialog.getActivity());
				if (!isFinishing() && !(myAlertDialog.isDismiss()) && myAlertDialog.getActivity() == this) {
					Log.e("MainView", "onWindowFocusChanged:showAlertDialog");
					AndroidUtil.showAlertDialog(this, myAlertDialog.getAlertDialog(), myAlertDialog.getView());
					iterator.remove();
					break;
				} else 
					iterator.remove();
			}
			
			lastHasWindowFocusTime = System.currentTimeMillis();
			
			// Messages seen on a focused message screen count as read, so the unread count is
			// reset here as well as when the screen is shown.
			if (isShowingSortMessageView()) {
				resetUnreadMessageCount();
			} else if (isShowingDetailMessageView()) {
				detailMessageViewManager.resetUnreadMessageCount();
			}
		}
	}

	/**
	 * Called both from focus gain and from onServiceConnected. The first-time work needs both a
	 * focused window and a service, so whichever arrives last triggers it, once per service,
	 * through the service's flag.
	 */
	public void HasWindowFocusAndService() {
		
		if (hasWindowFocus()) {
			if (service != null) {
				if (service.isFirstHasWindowFocusAndService())
				{
					Log.e("MainView", "FirstHasWindowFocusAndService");
					service.setFirstHasWindowFocusAndService(false);
					checkUpdate(true);
					checkFileUpdate(true);
					requestPermissions();
				}

				// Refreshes left and right focus links on every call, as the set of pages can
				// differ once the service is known.
				mainViewManager.refreshMainNextFocusLeftRightId();
			}
		}
	}
	
	/**
	 * Requests permissions and system settings the app needs to keep running, once the window has
	 * focus.
	 */
	public void requestPermissions() {
		Log.d("MainView", "requestPermissions");
		
		//未获取到定位权限，请求权限
		if (!AndroidUtil.hasLocationPermission(this) && AndroidUtil.isBigScreen(this)) {
			// The location request opens RequestLocationPermissionActivity with request code 1017
			// (the value of REQUEST_LOCATION_PERMISSION_CODE), only on big screens and never in
			// debug builds.
			if (!AndroidUtil.isApkInDebug(this))
				startActivityForResult(new Intent(this, RequestLocationPermissionActivity.class), 1017);
		}
		
		// Write-settings access is requested only where MTK background power saving is on;
		// onActivityResult 1016 then turns that saving off.
		if (AndroidUtil.isMTKBgPowerSave(this))
			AndroidUtil.requestWriteSettings(this);
		
		AndroidUtil.checkFloatPermission(this);
		
		//允许后台运行
		AndroidUtil.requestPermission(this);
		AndroidUtil.requestIgnoringBatteryOptimizations(this);
	}
	
	/**
	 * Button handler for a manual update check; passing false lets the update manager treat the
	 * check as user-requested rather than automatic.
	 */
	public void updateVersion(View v)
	{
		checkUpdate(false);
	}
	
	/**
	 * Does nothing without storage permission; onNetworkConnectedChanged calls it again later when
	 * the previous check has not succeeded.
	 */
	public void checkUpdate(boolean isAutoCheck) {
		if (AndroidUtil.checkStoragePermission(this)) {
			updateManager.checkUpdate(isAutoCheck);
		}
	}
	
	public void checkFileUpdate(boolean isAutoCheck) {
		if (AndroidUtil.checkStoragePermission(this)) {
			updateFileManager.checkUpdate(isAutoCheck);
		}
	}
	
	public void needUpdate(boolean bool, boolean update_flag) {
		settingViewManager.needUpdate(bool, update_flag);
	}
	
	public void updateMqttUrl(View v)
	{
		settingViewManager.setMqttUrl();
	}
	
	/**
	 * Maps a service state to its screen builder. Without a service, or for an unknown state,
	 * nothing happens; state 0 passes lastCode so the previous login message is shown again.
	 */
	private void ConstructView(int state)
	{
		Log.d("poc", "ConstructView");
		if(service == null)
		{
			return;
		}
		switch (state)
		{
		case 1:
			ConstructLoginingView();
			break;
		case 2:
			ConstructMainView();
			break;
		case 3:
			ConstructLogoutingView();
			break;
		case 0:
			ConstructLoginView(lastCode);
			break;
		default:
			return;
		}
	}


    // A构造登录界面
    public void ConstructLoginView(int code) {
        // lastCode is stored first so that a later ConstructView(0) repeats this same message.
        Log.i("poc", "ConstructLoginView:" + code);
        lastCode = code;
        // A code outside the string table, such as -1 from CancelLogin, clears the login info
        // line; a valid index shows that service string.
        if (code < 0 || code >= service.getPocStrings().length) {
            setLoginInfo(null);
        } else {
            setLoginInfo(service.getPocStrings()[code]);
        }
        currentStatus = 0;

        // When exiting, exit() stops the service and finishes the activity, but this method still
        // runs to the end and builds the login screen.
        if (isExiting) {
            exit();
        }

        if (Config.isSimpleViewVersion()) {
            simpleLoginViewManager.ConstructLoginView();
        } else if (Config.IsLogoLoginViewVersion()) {
            logoLoginViewManager.ConstructLoginView();
        } else {

            service.showSpeakerView(null);

            if (getCurrentFocus() == null) {
                loginViewManager.requestFocus();
            }

            // When PocService.Status_Current equals 2, the same value as Status_Online, the main
            // screen is kept (zfy builds keep theirs only while offline-type screens show) and
            // showErrorView is counted, so the error banner appears from the second such drop.
            if (PocService.Status_Current == 2) {
                showErrorView();
                if (Config.IsZfyVersion()) {
                    if (currentIsOfflineView()) {
                        zfyViewManager.ConstructLoginView();
                    }
                } else {
                    if (Config.IsSimplePTTViewVersion()) {
                        simplePTTViewManager.ConstructMainView();
                    } else if (Config.VersionType == Config.VERSION_watch_position) {
                        watchPositionViewManager.ConstructMainView();
                    } else if (Config.VersionType == Config.VERSION_FireControl) {
                        fireControlManager.ConstructMainView();
                    } else {
                        setContentView(mainViewManager.getView());
                    }
                }
            } else {
                // Without that state, the main screen is still kept when auto-login is on, both
                // credentials are stored and the service asks for it; otherwise the login form is
                // shown, except on fire-control builds, which always show their own main view.
                service.setPreOfflineOrOnlineStatus(1);
                String currentAccount = AndroidUtil.loadSharedPreferences(this, "Account", null);
                String currentPassword = AndroidUtil.loadSharedPreferences(this, "Password", null);
                Boolean autoLogin = AndroidUtil.loadSharedPreferences(this, "AutoLogin", Constant.getAutoLogin(this));
                Log.e("ConstructLoginView", "autoLogin:" + autoLogin);
                Log.e("ConstructLoginView", "isNeedShowMainView:" + service.needShowMainViewWhenOffline());
                if (autoLogin && !TextUtils.isEmpty(currentAccount) && !TextUtils.isEmpty(currentPassword) && service.needShowMainViewWhenOffline()) {
                    if (Config.IsZfyVersion()) {
                        zfyViewManager.ConstructLoginView();
                    } else {
                        if (Config.IsSimplePTTViewVersion()) {
                            simplePTTViewManager.ConstructMainView();
                        } else if (Config.VersionType == Config.VERSION_watch_position) {
                            watchPositionViewManager.ConstructMainView();
                        } else if (Config.VersionType == Config.VERSION_FireControl) {
                            fireControlManager.ConstructMainView();
                        } else {
                            setContentView(mainViewManager.getView());
                        }
                    }
                } else {
                    if (Config.VersionType == Config.VERSION_FireControl) {
                        fireControlManager.ConstructMainView();
                    } else {
                        setContentView(loginViewManager.getView());
                    }
                }
            }
        }
        // The steps below run for every build variant: they clear the popup, refresh privileges
        // and remove the SOS, speaker-group, hang-up and JTKD floating views that only make sense
        // online.
        groupViewManager.setNeedVoiceBuddyList(false);

        dismissPopupWindow();

        UpdatePrivilege();

        groupViewManager.updateVideoImageViewVisibility();

        settingViewManager.onOffline();
        service.getFloatWindowManager().removeSOSView();
        service.getFloatWindowManager().removeEnterSpeakerGroupView();
        service.getFloatWindowManager().removeHangUpGroupView();
        service.removeJTKDAlamrView();
        settingViewManager.updateSettingItems();
        // Lets the IMEI account lookup decide whether the account field may be edited while
        // offline.
        service.getGetAccountByIMEIManager().checkCannotEditAccount();

        if (specialViewManager != null) {
            specialViewManager.updateName();
        }
    }

    public void dismissPopupWindow() {
        if (groupViewManager != null) {
            groupViewManager.dismissPopupWindow();
        }
        if (showInfoManager != null) {
            showInfoManager.dismissPopupWindow();
        }
    }

    // A设置登录信息
    public void setLoginInfo(String info) {
        // An empty or null info clears the login view lines but leaves the setting name and the
        // simple login view showing their previous text.
        updateSpecialViewContent(info);
        loginViewManager.setLoginInfo(info);
        logoLoginViewManager.setLoginInfo(info);
        if (!TextUtils.isEmpty(info)) {
            settingViewManager.setNameTextView(info);
            // Login info shown in the setting view's name line uses the danger colour; UpdateName
            // later replaces it with the user's name once online.
            settingViewManager.setNameTextViewTextColor(getResources().getColor(R.color.danger));
            simpleLoginViewManager.setLoginInfo(info);
        }
    }

    // A构造登录提示界面
    public void ConstructLoginingView() {
        Log.i("poc", "ConstructLoginingView");
        // Repeated calls while already in state 1 return at once, so the screen is not rebuilt on
        // every progress callback.
        if (currentStatus == 1) {
            return;
        }
        currentStatus = 1;

        if (Config.isSimpleViewVersion()) {
            simpleLoginViewManager.ConstructLoginingView();
        } else if (Config.IsLogoLoginViewVersion()) {
            logoLoginViewManager.ConstructLoginingView();
        } else {
            if (Config.IsZfyVersion()) {
                zfyViewManager.ConstructLoginingView();
            } else {
                if (Config.IsSimplePTTViewVersion()) {
                    simplePTTViewManager.ConstructMainView();
                } else if (Config.VersionType == Config.VERSION_watch_position) {
                    watchPositionViewManager.ConstructMainView();
                } else if (Config.VersionType == Config.VERSION_FireControl) {
                    fireControlManager.ConstructMainView();
                } else {
                    setContentView(mainViewManager.getView());
                }
            }
            // Non-simple builds show "logging in" in the floating speaker view rather than on the
            // login form.
            service.showSpeakerView(getString(R.string.logining));
        }
    }

    /**
     * When the service is in state 2 it logs out and shows an exiting or logging-out message.
     * Otherwise there is nothing to log out: when exiting, the exit text is spoken and exit() runs
     * 2 s later; when not, CancelLogin returns to the login screen.
     */
    public void ConstructLogoutingView() {
        Log.i("poc", "ConstructLogoutingView");
        // Guarded like the other builders, so a second logout request while already logging out
        // does nothing.
        if (currentStatus == 3) {
            return;
        }
        currentStatus = 3;

        if (service.GetCurrentState() == 2) {
            service.LogOut();
            if (isExiting) {
                if (Config.isSimpleViewVersion()) {
                    setLoginInfo(getString(R.string.exiting));
                } else if (Config.IsLogoLoginViewVersion()) {
                    setLoginInfo(getString(R.string.exiting));
                } else {
                    service.showSpeakerView(getString(R.string.exiting));
                }
            } else {
                if (Config.isSimpleViewVersion()) {
                    setLoginInfo(getString(R.string.logouting));
                } else if (Config.IsLogoLoginViewVersion()) {
                    setLoginInfo(getString(R.string.logouting));
                } else {
                    service.showSpeakerView(getString(R.string.logouting));
                }
            }

        } else {
            if (isExiting) {
                voiceBroadcast(getString(R.string.exiting), true);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        exit();
                    }
                }, 2000);
            } else {
                CancelLogin();
            }
        }
        // The zfy grid is refreshed on every path, including the early ones that only change text.
        zfyViewManager.notifyDataSetChanged();
    }

    // A构造用户列表界面
    public void ConstructMainView() {
        Log.i("poc", "ConstructUserListView");
        // The map resume is posted before the state guard, so it runs even when the main view is
        // already built; it checks again after 1 s whether the map is still showing.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isShowingMap()) {
                    mapViewManager.resumeMap();
                }
            }
        }, 1000);

        // Repeated online notifications return here, so the view, focus and floating windows are
        // built once per login.
        if (currentStatus == 2) {
            return;
        }
        currentStatus = 2;

        // Clears the login info line so stale error text does not reappear on the next logout.
        loginViewManager.setLoginInfo(null);
        logoLoginViewManager.setLoginInfo(null);

        if (Config.isSimpleViewVersion()) {
            simpleLoginViewManager.ConstructMainView();
        } else {
            if (Config.IsZfyVersion()) {
                zfyViewManager.ConstructMainView();
            } else {
                if (Config.IsSimplePTTViewVersion()) {
                    simplePTTViewManager.ConstructMainView();
                } else if (Config.VersionType == Config.VERSION_watch_position) {
                    watchPositionViewManager.ConstructMainView();
                } else if (Config.VersionType == Config.VERSION_FireControl) {
                    fireControlManager.ConstructMainView();
                } else {
                    setContentView(mainViewManager.getView());
                }
            }

            service.showSpeakerView(null);

            // Unread messages are counted under the preference key "message_" plus the user id;
            // any count above zero shows the badge on the main and zfy views.
            if (AndroidUtil.loadSharedPreferences(this, "message_" + service.GetId(), 0) > 0) {
                mainViewManager.setMessageNumberImageViewVisibility(View.VISIBLE);
                zfyViewManager.setMessageNumberImageViewVisibility(View.VISIBLE);
            }

            // A successful login resets loginFailCount and hides the error banners shown by
            // showErrorView.
            hideErrorView();

            onBlueToothStateChange();

            if (Config.needLockAccount()) {
                lockAccount();
            }
        }

        settingViewManager.onOnline();

        // Selections from a previous session are cleared so multi-user actions start empty.
        service.getCheckedUserIds().clear();
        onChangeUserListShow(PocService.ShowType, false);
        UpdateGroup();

        // Requested after layout, because the list may have no laid-out children yet when this
        // runs.
        AndroidUtil.requestFocusAfterLayout(groupViewManager.getListView());

        if (Config.VersionType == Config.VERSION_zfy_jw && PocService.IsFirstShowMain2View) {
            PocService.IsFirstShowMain2View = false;
        }

        // Posted to run after this call returns, so the pager and PTT button are set up against
        // the view just installed.
        handler.post(new Runnable() {

            @Override
            public void run() {
                mainViewManager.setPageViewList();
                mainViewManager.showOrDismissPTTButton();
            }
        });

        // Privileges are refreshed again after one second, since they can arrive from the server
        // shortly after login.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                UpdatePrivilege();
            }
        }, 1000);

        // Closes a keyboard left open from the login form.
        hideSoftInputFromWindow();

        // These floating views are the ones ConstructLoginView removes; each manager call checks
        // its own display setting.
        service.getFloatWindowManager().showSOSView();
        service.getFloatWindowManager().showEnterSpeakerGroupView();
        service.getFloatWindowManager().showHangUpGroupViewView();
        if (Config.VersionType == Config.VERSION_JTKD) {
            service.showJTKDAlamrView();
        }
        groupViewManager.updateVideoImageViewVisibility();

        AndroidUtil.logMemorySize(this);

        if (specialViewManager != null) {
            specialViewManager.updateName();
        }
        Log.i("MainView", "ConstructMainView:this:" + this + ",VideoSessionManager:" + videoSessionManager);
    }

    /**
     * The view tag must be a Long user id. That user is added to the service's checked list unless
     * already present, and the action then applies to every checked user; the tag-to-checked-list
     * pattern repeats in the handlers below.
     */
    public void forceExit(View v) {
        buttonTone();
        if (v.getTag() != null) {
            long userId = (Long) v.getTag();
            if (!service.getCheckedUserIds().contains(userId)) {
                service.getCheckedUserIds().add(userId);
            }
        }
        service.forceExitUser();
        groupViewManager.dismissPopupWindow();
    }

    /**
     * Only acts in the group list (ShowType 1) and needs privilege bit 64; the tag must be a Long
     * group id, and the group's monitoring is toggled on or off.
     */
    public void monitorGroup(View v) {
        buttonTone();
        if (PocService.ShowType == 1) {
            if (service.hasPrivilege(64)) {
                long groupId = (Long) v.getTag();
                if (service.hasMonitorGroup(groupId)) {
                    service.RemoveMonitorGroup(groupId);
                } else {
                    service.AddMonitorGroup(groupId);
                }
            } else {
                AndroidUtil.showToast(this, getString(R.string.noPrivilege));
            }
        }
        groupViewManager.dismissPopupWindow();
    }

    /**
     * Adds the tagged user to the checked list and invites all checked users into a temporary
     * group.
     */
    public void inviteTmpGroup(View v) {
        buttonTone();
        if (v.getTag() != null) {
            long userId = (Long) v.getTag();
            if (!service.getCheckedUserIds().contains(userId)) {
                service.getCheckedUserIds().add(userId);
            }
        }
        service.inviteTmpGroup();
        groupViewManager.dismissPopupWindow();
    }

    /**
     * Adds the tagged user to the checked list and pulls all checked users into the current group.
     */
    public void pullUsersToGroup(View v) {
        buttonTone();
        if (v.getTag() != null) {
            long userId = (Long) v.getTag();
            if (!service.getCheckedUserIds().contains(userId)) {
                service.getCheckedUserIds().add(userId);
            }
        }
        service.pullUsersToGroup();
        groupViewManager.dismissPopupWindow();
    }

    /**
     * Adds the tagged user to the checked list and asks the service to remove all checked users
     * from the group.
     */
    public void froceUserOutGroup(View v) {
        buttonTone();
        if (v.getTag() != null) {
            long userId = (Long) v.getTag();
            if (!service.getCheckedUserIds().contains(userId)) {
                service.getCheckedUserIds().add(userId);
            }
        }
        service.disJoinUser();
        groupViewManager.dismissPopupWindow();
    }

    public void showInfo(String info) {
        showInfoManager.showInfo(info);
    }

    /**
     * A null talker means nobody is speaking: the standby button image is shown and the speaker
     * view cleared. Otherwise the image shows whether the speaker is this user or someone else.
     */
    void showTalker(long speakerId, String talker) {
        if (talker == null) {
            mainViewManager.setSpeakButtonBackgroundResource(AndroidUtil.getDrawableResourceId("iptalkie_standby"));
            service.showSpeakerView(talker);
        } else {
            if (speakerId == service.GetId()) {
                mainViewManager.setSpeakButtonBackgroundResource(AndroidUtil.getDrawableResourceId("iptalkie_ptt"));
            } else {
                mainViewManager.setSpeakButtonBackgroundResource(AndroidUtil.getDrawableResourceId("iptalkie_receivecall"));
            }
            // cct builds never show the talker's name in the floating speaker view.
            if (Config.VersionType != Config.VERSION_cct) {
                service.showSpeakerView(talker);
            }
            // The stored FocusOnSpeaker preference makes the map follow the current speaker.
            if (AndroidUtil.loadSharedPreferences(this, "FocusOnSpeaker", false)) {
                mapViewManager.setNeedFocusOnSpeaker(true);
            }
        }
        if (Config.isSimpleViewVersion()) {
            simpleLoginViewManager.setTalker(talker);
        }

        mapViewManager.updateSpeakerAndSOSMarker();

    }

    /**
     * Only sees events that dispatchKeyEvent passed to super; returning true consumes the key.
     * Ignored until hasInit. Device-specific branches run first, then the user-defined keys read
     * from preferences, then generic keys; most branches return, a few fall through to the
     * user-list filter at the end.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("onKeyDown", "hasInit:" + hasInit);
        if (!hasInit) {
            return false;
        }

        keyDownRepeatCount = event.getRepeatCount();
        Log.i("onKeyDown", "keyCode: " + keyCode + " keyDownRepeatCount:" + keyDownRepeatCount);
        Log.i("MODEL", Build.MODEL);

        // Key 229 on VersionType 7 sends SOS data on its first down only, and does not return, so
        // the key then goes through the checks below as well.
        if (Config.VersionType == 7 && keyCode == 229) {
            if (event.getRepeatCount() > 0)
                return false;
            service.sendSOSData();
        }

        // PNC 370 function keys: most versions use F1 for the map, F2 for settings and F3 for
        // messages; Crelosa and MobileNet54 use F1 to go back a group or show groups, F2 for the
        // next group and F3 for messages.
        if (Build.MODEL.equals("PNC 370")) {
            if (Config.VersionType != Config.VERSION_Crelosa && Config.VersionType != Config.VERSION_MobileNet54) {
                if (keyCode == KeyEvent.KEYCODE_F1) {
                    if (currentStatus == 2) {
                        if (mainViewManager.contains(mapViewManager.getView())) {
                            mainViewManager.setCurrentItem(MainViewManager.Page_Map);
                        } else {
                            AndroidUtil.showToast(this, getString(R.string.noPrivilege));
                        }
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_F2) {
                    setCurrentItem(MainViewManager.Page_Setting);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_F3) {
                    if (currentStatus == 2) {
                        mainViewManager.setCurrentItem(MainViewManager.Page_Message);
                    }
                    return true;
                }
            } else {
                if (keyCode == KeyEvent.KEYCODE_F1) {
                    if (currentStatus == 2) {
                        if (mainViewManager.getCurrentItem() == MainViewManager.Page_Group
                                && PocService.ShowType == 1) {
                            service.enterPreviousGroup();
                        } else {
                            service.changeShowType(1);
                        }
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_F2) {
                    if (currentStatus == 2) {
                        service.enterNextGroup();
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_F3) {
                    if (currentStatus == 2) {
                        mainViewManager.setCurrentItem(MainViewManager.Page_Message);
                    }
                    return true;
                }
            }
        }
        // On board DJ016, F2 on the group page invites a temporary group; elsewhere the key
        // continues below.
        if (Build.BOARD.equals("DJ016") && keyCode == KeyEvent.KEYCODE_F2) {
            if (mainViewManager.getCurrentItem() == MainViewManager.Page_Group) {
                service.inviteTmpGroup();
                return true;
            }
        }

        // On model SC2, F6 and F7 step a focused SeekBar on the settings page by one.
        if (Build.MODEL.equals("SC2")) {
            if (keyCode == KeyEvent.KEYCODE_F6) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && mainViewManager.getCurrentItem() == MainViewManager.Page_Setting) {
                    View view = getCurrentFocus();
                    if (view != null && view instanceof SeekBar) {
                        SeekBar seekBar = (SeekBar) view;
                        seekBar.setProgress(seekBar.getProgress() - 1);
                        return true;
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_F7) {
                if (Build.MODEL.equals("SC2")) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && mainViewManager.getCurrentItem() == MainViewManager.Page_Setting) {
                        View view = getCurrentFocus();
                        if (view != null && view instanceof SeekBar) {
                            SeekBar seekBar = (SeekBar) view;
                            seekBar.setProgress(seekBar.getProgress() + 1);
                            return true;
                        }
                    }
                }
            }
        }

        // ST devices use the pound key as PTT; onKeyUp ends it on key code 18, the value of
        // KEYCODE_POUND.
        if (Constant.isSTDevice() && keyCode == KeyEvent.KEYCODE_POUND) {
            OnStartPtt();
            return true;
        }

        // Read on every key press so changes made by the customise dialogs apply immediately. The
        // default -1 is not a valid key code, so an unset custom key never matches.
        int customPTTKeyCode = AndroidUtil.loadSharedPreferences(this, "CustomPTTKeyCode", -1);
        int customSOSKeyCode = AndroidUtil.loadSharedPreferences(this, "CustomSOSKeyCode", -1);
        int customLastVoiceKeyCode = AndroidUtil.loadSharedPreferences(this, "CustomLastVoiceKeyCode", -1);

        // Every repeated down of the custom PTT key calls OnStartPtt again; onKeyUp ends it.
        if (keyCode == customPTTKeyCode) {
            OnStartPtt();
            return true;
        } else if (keyCode == customSOSKeyCode) {
            if (event.getRepeatCount() > 0)
                return true;
            if (service != null) {
                service.getSOSManager().post();
            }
            return true;
        } else if (keyCode == customLastVoiceKeyCode) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_F7 || keyCode == 228
                || keyCode == 230 || keyCode == 260) {
            if (Config.handleOtherPTTKeyCode()) {
                OnStartPtt();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && mainViewManager.getCurrentItem() == MainViewManager.Page_Setting) {
                View view = getCurrentFocus();
                if (view != null && view instanceof SeekBar) {
                    SeekBar seekBar = (SeekBar) view;
                    seekBar.setProgress(seekBar.getProgress() - 1);
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && mainViewManager.getCurrentItem() == MainViewManager.Page_Setting) {
                View view = getCurrentFocus();
                if (view != null && view instanceof SeekBar) {
                    SeekBar seekBar = (SeekBar) view;
                    seekBar.setProgress(seekBar.getProgress() + 1);
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (ContentView == groupViewManager.getView()
                    || isSmallScreen() && ContentView == mainViewManager.getView()
                    && mainViewManager.getCurrentItem() == MainViewManager.Page_Group) {
                groupViewManager.selectPrevious();
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (ContentView == groupViewManager.getView()
                    || isSmallScreen() && ContentView == mainViewManager.getView()
                    && mainViewManager.getCurrentItem() == MainViewManager.Page_Group) {
                groupViewManager.selectNext();
            }
        } else if (keyCode == KeyEvent.KEYCODE_F4) {
            if (Config.VersionType == Config.VERSION_kirisun_T60) {
                return false;
            }
            // On huafei versions F4 held until repeat 5 opens settings; the key is never consumed
            // here, and its key-up shows the menu only for shorter presses.
            if (Config.VersionType == Config.VERSION_huafei || Config.VersionType == Config.VERSION_huafei2) {
                if (event.getRepeatCount() >= 5) {
                    setCurrentItem(MainViewManager.Page_Setting);
                }
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_F5) {
            if (Config.isYiLianVersion() || Config.VersionType == Config.VERSION_huafei || Config.VersionType == Config.VERSION_huafei2) {
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_STAR) {
            if (event.getRepeatCount() > 0)
                return false;
            if (AndroidUtil.IsHome(this)) {
                View focus = getCurrentFocus();
                if (focus == null || !(focus instanceof EditText)) {
                    toSystemSetting(null);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_0) {
            if (Build.BOARD.equals("DJ027") || Build.BOARD.equals("DJ029")) {
                return false;
            }
            if (event.getRepeatCount() > 0)
                return false;

            View focus = getCurrentFocus();
            if ((focus == null || !(focus instanceof EditText)) && currentStatus == 2) {
                setCurrentItem(MainViewManager.Page_Message);
                sortMessageViewManager.listViewRequestFocus();
            }
        } else if (keyCode == KeyEvent.KEYCODE_POUND) {
            if (event.getRepeatCount() > 0)
                return false;
            if (Config.VersionType == Config.VERSION_kirisun_M50) {
                CallPhoneManager.getInstance(this).showCallPhoneDialog();
                return true;
            }

            View focus = getCurrentFocus();
            if (focus == null || !(focus instanceof EditText)) {
                openSettings(null);
            }
        } else if (keyCode == 348 || keyCode == KeyEvent.KEYCODE_HOME) {
            if (currentIsOfflineView()) {

            }
            return true;
        }
        // In a member list, a digit key adds to the list's filter (taken with filter type 1 only).
        String filterChar = AndroidUtil.getKeyboardChar(keyCode);
        if (filterChar != null && isShowingGroupView() && (PocService.ShowType == 2 || PocService.ShowType == 3)) {
            addUserListFilterCode(filterChar.charAt(0));
        }
        Log.i("onKeyDown", "end");
        return false;
    }

    /**
     * First stop for every key event; onKeyDown and onKeyUp see the event only if it reaches
     * super.dispatchKeyEvent at the end. Branches run in a fixed order and the first one that
     * returns decides, so a new device rule placed after a catch-all branch (for example DJ051 or
     * special screens) never runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        Log.i("dispatchKeyEvent", "hasInit:" + hasInit);
        Log.i("dispatchKeyEvent", "KeyCode:" + event.getKeyCode());
        Log.i("dispatchKeyEvent", "Action:" + event.getAction());
        Log.i("dispatchKeyEvent", "RepeatCount:" + event.getRepeatCount());
        final View currentFocus = getCurrentFocus();
        Log.i("dispatchKeyEvent", "currentFocus:" + currentFocus);
        // Before initialisation every key is refused, including back, so nothing can reach
        // managers that do not exist yet.
        if (!hasInit) {
            return false;
        }
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        int repeatCount = event.getRepeatCount();
        // An up or down key-down gets through only if a repeat-0 down has been seen since the last
        // key-up. Example: down(0) and down(1) pass and the key-up resets; a later burst starting
        // at down(3) without a fresh down(0) is dropped entirely.
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (repeatCount == 0) {
                    hasKeyUpDownZeroRepeatCount = true;
                }
                Log.i("MainView", "hasKeyUpDownZeroRepeatCount:" + hasKeyUpDownZeroRepeatCount);
                if (!hasKeyUpDownZeroRepeatCount) {
                    return true;
                }
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                Log.i("dispatchKeyEvent", "reset hasKeyUpDownZeroRepeatCount");
                hasKeyUpDownZeroRepeatCount = false;
            }
        }
        // On VT880 builds the centre key is consumed here and does nothing.
        if (Config.VersionType == Config.VERSION_VT880) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                return true;
            }
        }
        if (Build.BOARD.equals("DJ081")) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                return true;
            }
        }

        // Builds without a D-pad drop all four direction keys.
        if (Config.noDpadKey()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return true;
            }
        }

        // Special-screen builds give every key to SpecialViewManager and skip everything below,
        // including onKeyDown, onKeyUp and the back-key handling.
        if (Config.isSpecialScreen()) {
            return specialViewManager.onKeyDown(keyCode, event);
        }
        if (Build.MODEL.equals("DATANG T31")) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                return true;
            }
        }
        // While a video view is maximised, its manager gets each key first; keys it does not
        // handle continue below.
        if (service != null && service.getFloatWindowManager().isMaximizeVideoView()) {
            if (videoSessionManager.dispatchKeyEvent(event)) {
                return true;
            }
        }
        if (action == KeyEvent.ACTION_DOWN) {
            keyDownRepeatCount = event.getRepeatCount();
        }
        // On the map, digit key-ups act like a numeric pad: 1 zooms out, 3 zooms in, 2, 4, 6 and 8
        // pan up, left, right and down, and 5 centres on the user. These calls go through
        // checkClickTime, so two within 300 ms only act once, and the key still continues below.
        if (isShowingMap()) {
            if (action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_1) {
                    mapZoomOut(null);
                } else if (keyCode == KeyEvent.KEYCODE_3) {
                    mapZoomIn(null);
                } else if (keyCode == KeyEvent.KEYCODE_2) {
                    mapUp(null);
                } else if (keyCode == KeyEvent.KEYCODE_4) {
                    mapLeft(null);
                } else if (keyCode == KeyEvent.KEYCODE_6) {
                    mapRight(null);
                } else if (keyCode == KeyEvent.KEYCODE_8) {
                    mapDown(null);
                } else if (keyCode == KeyEvent.KEYCODE_5) {
                    toMyPosition(null);
                }
            }
        }
        // Back and up/down first get a chance to edit or leave a focused EditText; if that
        // consumes the key, nothing else sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (handleKeyOnEditText(keyCode, action, repeatCount)) {
                return true;
            }
        }

        // Menu is always consumed. A press that reaches repeat 5 plays the last voice instead; a
        // shorter press opens settings on V128, the system settings on YiLian builds, or the group
        // menu otherwise. qmstar ignores the key.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (Config.VersionType == Config.VERSION_qmstar) {
                return true;
            }
            if (action == KeyEvent.ACTION_DOWN) {
                if (event.getRepeatCount() == 0) {
                    isShortPress = true;
                } else if (event.getRepeatCount() == 5) {
                    isShortPress = false;
                    if (getService() != null) {
                        getService().playLastVoice();
                    }
                }
            } else {
                if (isShortPress) {
                    isShortPress = false;
                    if (Config.VersionType == Config.VERSION_V128) {
                        setCurrentItem(MainViewManager.Page_Setting);
                        return true;
                    } else {
                        if (Config.isYiLianVersion()) {
                            AndroidUtil.startActivity(getApplicationContext(), "android.settings.SETTINGS");
                            return true;
                        } else {
                            groupViewManager.showMenu();
                        }
                    }
                }
            }
            return true;
        }
        // Model T1Y blocks the up key, and uses the camera key and F4 as short presses to move to
        // the previous and next group; both keys are then passed on unconsumed.
        if (Build.MODEL.equals("T1Y")) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_CAMERA) {
                if (action == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        isShortPress = true;
                    } else if (event.getRepeatCount() == 1) {
                        isShortPress = false;
                    }
                } else {
                    if (isShortPress) {
                        isShortPress = false;
                        if (service != null) {
                            service.enterPreviousGroup();
                        }
                    }
                }
                return false;
            } else if (keyCode == KeyEvent.KEYCODE_F4) {
                if (action == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        isShortPress = true;
                    } else if (event.getRepeatCount() == 1) {
                        isShortPress = false;
                    }
                } else {
                    if (isShortPress) {
                        isShortPress = false;
                        if (service != null) {
                            service.enterNextGroup();
                        }
                    }
                }
                return false;
            }
        }

        // On Iradio builds up and down are dropped while the broadcast receiver reports a long
        // press in progress.
        if (Config.VersionType == Config.VERSION_Iradio
                && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            if (MyDynamicBroadcastReceiver.handleLongPress) {
                return true;
            }
        }

        // On board DJ057, up and down events are dropped unless their source equals 100.
        if (Build.BOARD.equals("DJ057")) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                int source = event.getSource();
                Log.d("MainView", "source:" + source);
                if (source != 100) {
                    return true;
                }
            }
        }

        // Hytera PNC devices: soft-left acts as a select key (short press clicks the selected
        // group row, repeat 10 opens the menu) and is ignored while Enter is held.
        if (Config.isHyteraPNCDevices()) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (action == KeyEvent.ACTION_DOWN) {
                    isKeyCodeEnterDown = true;
                } else {
                    isKeyCodeEnterDown = false;
                }
            }
            if (keyCode == KeyEvent.KEYCODE_SOFT_LEFT) {
                if (isKeyCodeEnterDown) {
                    return true;
                }
                if (action == KeyEvent.ACTION_UP) {
                    if (hasHandleSoftLeftKey) {
                        if (isShortPress) {
                            isShortPress = false;
                            if (groupViewManager.getListView().hasFocus()) {
                                View view = groupViewManager.getListView().getSelectedView();
                                int position = groupViewManager.getListView().getSelectedItemPosition();
                                if (view != null) {
                                    groupViewManager.getListView().performItemClick(view, position, view.getId());
                                }
                            }
                        }
                    }
                    hasHandleSoftLeftKey = false;
                } else if (action == KeyEvent.ACTION_DOWN) {
                    hasHandleSoftLeftKey = true;
                    if (event.getRepeatCount() == 0) {
                        isShortPress = true;
                    } else if (event.getRepeatCount() == 10) {
                        isShortPress = false;
                        groupViewManager.showMenu();
                    }
                }
                return true;
            }
            // A down key-up on the last row of a list moves focus to the tab bar or the bottom
            // controls, but only when that list's last selection change was more than 300 ms
            // earlier.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (action == KeyEvent.ACTION_UP) {
                    if (groupViewManager.getListView().hasFocus() && (System.currentTimeMillis() - groupViewManager.getLastSelectItemTime()) > 300) {
                        int position = groupViewManager.getListView().getSelectedItemPosition();
                        if (position == groupViewManager.getListView().getCount() - 1) {
                            mainViewManager.requestTabFocus();
                        }
                    } else if (sortMessageViewManager.getListView().hasFocus() && (System.currentTimeMillis() - sortMessageViewManager.getLastSelectItemTime()) > 300) {
                        int position = sortMessageViewManager.getListView().getSelectedItemPosition();
                        if (position == sortMessageViewManager.getListView().getCount() - 1) {
                            mainViewManager.requestTabFocus();
                        }
                    } else if (detailMessageViewManager.getListView().hasFocus() && (System.currentTimeMillis() - detailMessageViewManager.getLastSelectItemTime()) > 300) {
                        int position = detailMessageViewManager.getListView().getSelectedItemPosition();
                        if (position == detailMessageViewManager.getListView().getCount() - 1) {
                            detailMessageViewManager.requestBottomFocus();
                        }
                    } else if (patrol2Manager.getListView().hasFocus() && (System.currentTimeMillis() - patrol2Manager.getLastSelectItemTime()) > 300) {
                        int position = patrol2Manager.getListView().getSelectedItemPosition();
                        int count = patrol2Manager.getListView().getCount();
                        Log.i("MainView", "position:" + position);
                        Log.i("MainView", "count:" + count);
                        if (position == count - 1) {
                            patrol2Manager.requestBottomFocus();
                        }
                    }
                }
            }
        }
        // The first up or down key seen refreshes the group list once; hasUpDownKey then stays
        // true.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (!hasUpDownKey) {
                hasUpDownKey = true;
                groupViewManager.notifyDataSetChanged();
            }
        }
        // On L243 Front the volume-up key is consumed: a short press raises the volume with UI and
        // sound, and holding it to repeat 10 sends SOS instead.
        if (Config.VersionType == Config.VERSION_L243_Front) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

                if (action == KeyEvent.ACTION_UP) {
                    if (isShortPress) {
                        isShortPress = false;
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        audioManager.adjustStreamVolume(
                                Config.getDefaultStreamType(),
                                AudioManager.ADJUST_RAISE,
                                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    }
                } else if (action == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        isShortPress = true;
                    } else if (event.getRepeatCount() == 10) {
                        isShortPress = false;
                        if (service != null) {
                            service.sendSOSData();
                        }
                    }
                }
                return true;
            }
        }
        // Model T8_K51 uses right and left to raise and lower the default stream volume.
        if (Build.MODEL.equals("T8_K51")) {
            if (action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.adjustStreamVolume(
                            Config.getDefaultStreamType(),
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.adjustStreamVolume(
                            Config.getDefaultStreamType(),
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    return true;
                }
            }
        }
        // On board DJ059, up and down key-downs are dropped unless the broadcast receiver reports
        // a short press.
        if (Build.BOARD.equals("DJ059")) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (action == KeyEvent.ACTION_DOWN) {
                    if (!MyDynamicBroadcastReceiver.isShortPress()) {
                        return true;
                    }
                }
            }
        }
        // No-screen yl builds speak a hint after an up or down in the group view: no group, no
        // online user, or not logged in.
        if (Config.VersionType == Config.VERSION_yl_noscreen) {
            if (ContentView == groupViewManager.getView()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (action == KeyEvent.ACTION_UP) {
                        if (service.isOnLine()) {
                            if (PocService.ShowType == 1) {
                                if (PocService.FilterGroupList.size() == 0) {
                                    service.voice(service.getString(R.string.noGroup), true);
                                }
                            } else {
                                if (PocService.UserList.size() == 0) {
                                    service.voice(service.getString(R.string.noOnlineUser), true);
                                }
                            }
                        } else {
                            service.voice(service.getString(R.string.nowIsNotLogged), true);
                        }
                    }
                }
            }
        }
        // On simple_motolora, back on the simple login view switches to the group view instead of
        // going back.
        if (Config.VersionType == Config.VERSION_simple_motolora) {
            if (action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (ContentView == simpleLoginViewManager.getView()) {
                        setContentView(groupViewManager.getView());
                        return true;
                    }
                }
            }
        }
        // VersionType 172 maps F1 to F3 to the group, user and third list types, and F4 to
        // settings, on key-up.
        if (Config.VersionType == 172) {
            if (action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_F1) {
                    service.changeShowType(1);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_F2) {
                    service.changeShowType(2);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_F3) {
                    service.changeShowType(3);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_F4) {
                    setCurrentItem(MainViewManager.Page_Setting);
                    return true;
                }
            }
        }
        // kirisun_M50 turns left and right into a synthetic key two codes lower: DPAD_LEFT (21)
        // becomes DPAD_UP (19) and DPAD_RIGHT (22) becomes DPAD_DOWN (20). On the settings page
        // the volume keys step a focused SeekBar.
        if (Config.VersionType == Config.VERSION_kirisun_M50) {
            if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                    && action == KeyEvent.ACTION_DOWN) {
                AndroidUtil.sendKeyDownUpSync(keyCode - 2);
                return true;
            }
            if (mainViewManager.getCurrentItem() == MainViewManager.Page_Setting) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (setSeekBarProgress(-1)) {
                        return true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (setSeekBarProgress(1)) {
                        return true;
                    }
                }
            }
        }
        // Board DJ051 consumes every key here, so nothing below, onKeyDown or onKeyUp ever runs on
        // it; centre key-ups clear the service's selection mode.
        if (Build.BOARD.equals("DJ051")) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (action == KeyEvent.ACTION_UP) {
                    if (service != null) {
                        service.clearSelectMode(-1, true);
                    }
                }
            }
            return true;
        }
        // On board DJ016, a centre key-up on a focused EditText outside touch mode opens an
        // external input activity with request code 1010; onActivityResult copies its result into
        // the focused field.
        if (Build.BOARD.equals("DJ016")) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (action == KeyEvent.ACTION_UP) {
                    View view = getCurrentFocus();
                    if (view != null && view instanceof EditText) {
                        EditText editText = (EditText) view;
                        if (!editText.isInTouchMode()) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.setComponent(new ComponentName("cc.unipro.nasim", "cc.unipro.nasim.Main"));
                                startActivityForResult(intent, 1010);
                                return true;
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        }
        // VersionType 178 maps F7 to the previous voice, menu to the user list (repeat 10 gives
        // the third list type), and call and star to the message page.
        if (Config.VersionType == 178) {
            if (keyCode == KeyEvent.KEYCODE_F7) {
                if (action == KeyEvent.ACTION_UP) {
                    if (isShortPress) {
                        isShortPress = false;
                        if (service != null) {
                            service.playPreviousVoice();
                        }
                    }
                } else {
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (event.getRepeatCount() == 0) {
                            isShortPress = true;
                        }
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (action == KeyEvent.ACTION_UP) {
                    if (isShortPress) {
                        isShortPress = false;
                        if (service != null) {
                            service.changeShowType(2);
                        }
                    }
                } else {
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (event.getRepeatCount() == 0) {
                            isShortPress = true;
                        } else if (event.getRepeatCount() == 10) {
                            isShortPress = false;
                            if (service != null) {
                                service.changeShowType(3);
                            }
                        }
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_CALL) {
                if (action == KeyEvent.ACTION_UP) {
                    if (currentStatus == 2) {
                        setCurrentItem(MainViewManager.Page_Message);
                        sortMessageViewManager.listViewRequestFocus();
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (action == KeyEvent.ACTION_UP) {
                    setCurrentItem(MainViewManager.Page_Setting);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_STAR) {
                if (action == KeyEvent.ACTION_UP) {
                    if (currentStatus == 2) {
                        setCurrentItem(MainViewManager.Page_Message);
                        sortMessageViewManager.listViewRequestFocus();
                    }
                }
                return true;
            }
        }

        // On yl_blackwhite the group list wraps around outside the settings page. Example with 5
        // rows: up from row 0 selects row 4, down from row 4 selects row 0; repeats are swallowed.
        if (Config.VersionType == Config.VERSION_yl_blackwhite) {
            if (ContentView == mainViewManager.getView()) {
                if (mainViewManager.getCurrentItem() != MainViewManager.Page_Setting) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (action == KeyEvent.ACTION_DOWN) {
                            if (event.getRepeatCount() > 0) {
                                return true;
                            }
                            int position = groupViewManager.getListView().getSelectedItemPosition();
                            position--;
                            if (position < 0) {
                                position = groupViewManager.getListView().getCount() - 1;
                            }
                            groupViewManager.getListView().requestFocusFromTouch();
                            AndroidUtil.setSelection(groupViewManager.getListView(), position);
                            Log.i("VERSION_yl_blackwhite", "setSelection:" + position);
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (action == KeyEvent.ACTION_DOWN) {
                            if (event.getRepeatCount() > 0) {
                                return true;
                            }
                            int position = groupViewManager.getListView().getSelectedItemPosition();
                            position++;
                            if (position < groupViewManager.getListView().getCount()) {

                            } else {
                                position = 0;
                            }
                            groupViewManager.getListView().requestFocusFromTouch();
                            AndroidUtil.setSelection(groupViewManager.getListView(), position);
                            Log.i("VERSION_yl_blackwhite", "setSelection:" + position);
                            return true;
                        }
                    }
                }
            }
        }
        // On DSJ-5S the centre key is consumed and does nothing.
        if (Build.MODEL.equals("DSJ-5S")) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                return true;
            }
        }
        // The device handler sees only keys that no rule above has consumed.
        if (deviceHandler != null) {
            if (deviceHandler.handleKey(event)) {
                return true;
            }
        }
        // VERSION_zfy_jy drops the down key entirely.
        if (Config.VersionType == Config.VERSION_zfy_jy) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return true;
            }
        }
        // volume keys step a focused SeekBar
        if (currentFocus != null && action == KeyEvent.ACTION_DOWN) {
            if (currentFocus != null && currentFocus instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) currentFocus;
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    seekBar.setProgress(seekBar.getProgress() - 1);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    seekBar.setProgress(seekBar.getProgress() + 1);
                    return true;
                }
            }
        }
        Log.i("dispatchKeyEvent", "end");
        // Anything not consumed above reaches the normal dispatch, and from there onKeyDown and
        // onKeyUp.
        return super.dispatchKeyEvent(event);
    }
    /**
     * Makes back delete one character and up or down leave an EditText at its edges, for keypad
     * devices. Decisions are taken on key-down and carried out on the matching key-up; a fresh
     * down with repeat 0 resets all three flags. Example: "abc" and back down gives "ab" with the
     * cursor at the end.
     */
    private boolean handleKeyOnEditText(int keyCode, int action, int repeatCount) {
        if (action == KeyEvent.ACTION_DOWN && repeatCount == 0) {
            hasDeleteEditTextContent = false;
            needInterceptUniproBackKey = false;
            needMoveFocus = false;
        }
        final View currentFocus = getCurrentFocus();
        if (currentFocus != null && currentFocus instanceof EditText) {
            EditText editText = (EditText) currentFocus;
            if (editText.isEnabled()) {
                String text = editText.getText().toString();
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (text.length() > 0) {
                            Log.d("MainView", "Focus EditText:" + text);
                            text = text.substring(0, text.length() - 1);
                            editText.setText(text);
                            editText.setSelection(text.length());

                            hasDeleteEditTextContent = true;
                            needInterceptUniproBackKey = true;
                            return true;
                        }
                    } else {
                        // On key-up, back is consumed while text remains or a character was
                        // deleted in this press, so only a back on an empty field that deleted
                        // nothing leaves the screen.
                        if (text.length() > 0) {
                            return true;
                        }
                        if (hasDeleteEditTextContent) {
                            return true;
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Up leaves the field only when the cursor sits at position 0 on both the down
                    // and the up; focus moves to the view named by nextFocusUpId, and nothing
                    // moves if no such view exists.
                    if (action == KeyEvent.ACTION_DOWN) {
                        int position = editText.getSelectionStart();
                        if (position == 0) {
                            needMoveFocus = true;
                            return true;
                        }
                    } else if (action == KeyEvent.ACTION_UP) {
                        if (needMoveFocus) {
                            int position = editText.getSelectionStart();
                            if (position == 0) {
                                View view = findViewById(editText.getNextFocusUpId());
                                if (view != null) {
                                    view.requestFocus();
                                }
                                return true;
                            }
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // Down leaves the field the same way, but only with the cursor at the end of
                    // the text, moving to nextFocusDownId.
                    if (action == KeyEvent.ACTION_DOWN) {
                        int position = editText.getSelectionStart();
                        if (position == text.length()) {
                            needMoveFocus = true;
                            return true;
                        }
                    } else if (action == KeyEvent.ACTION_UP) {
                        if (needMoveFocus) {
                            int position = editText.getSelectionStart();
                            if (position == text.length()) {
                                View view = findViewById(editText.getNextFocusDownId());
                                if (view != null) {
                                    view.requestFocus();
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * Pages switch inside the main view when it is showing; outside it only the settings page has
     * a fallback, shown as its own screen, and other positions are ignored.
     */
    public void setCurrentItem(int position) {
        if (ContentView == mainViewManager.getView()) {
            mainViewManager.setCurrentItem(position);
        } else {
            if (position == MainViewManager.Page_Setting) {
                setContentView(settingViewManager.getView());
            }
        }
    }

    /**
     * When this app is the home launcher there is no screen behind it, so back moves focus between
     * the group and message lists instead, or on Ctyon GT sends a lock broadcast; otherwise the
     * task goes to the background or the device goes home.
     */
    public void moveTaskToBack() {
        if (AndroidUtil.IsHome(this)) {
            if (Config.VersionType == Config.VERSION_Ctyon_GT) {
                AndroidUtil.sendBroadcast(this, "com.ctyon.lock");
                Log.e("MainView", "moveTaskToBack:lock");
            } else {
                View view = null;
                if (groupViewManager.getListView().hasFocus()) {
                    view = groupViewManager.getListView().focusSearch(View.FOCUS_RIGHT);
                } else if (sortMessageViewManager.getListView().hasFocus()) {
                    view = sortMessageViewManager.getListView().focusSearch(View.FOCUS_LEFT);
                }
                if (view != null) {
                    Log.e("MainView", "moveTaskToBack:requestFocus");
                    view.setFocusable(true);
                    view.requestFocus();
                }
            }
        } else {
            if (Config.VersionType == Config.VERSION_NTXT) {
                AndroidUtil.backHome(getApplication());
            } else {
                try {
                    Log.e("MainView", "moveTaskToBack");
                    moveTaskToBack(true);
                } catch (Exception ex) {
                    Log.e("moveTaskToBack", ex.getMessage());
                }
            }
        }
    }


	/**
	 * Ends actions started in onKeyDown and handles back and call on key-up. Ignored until
	 * hasInit.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i("onKeyUp", "begin");
		if (!hasInit) return false;
		// Key code 18 is KEYCODE_POUND, pairing with the pound PTT start in onKeyDown on ST
		// devices.
		if (Constant.isSTDevice() && keyCode == 18)
		{
			OnEndPtt();
			return true;
		}
		int CustomPTTKeyCode=AndroidUtil.loadSharedPreferences(this, "CustomPTTKeyCode",-1);
		int CustomSOSKeyCode=AndroidUtil.loadSharedPreferences(this, "CustomSOSKeyCode",-1);
		int CustomLastVoiceKeyCode=AndroidUtil.loadSharedPreferences(this, "CustomLastVoiceKeyCode",-1);
		// Ends the custom PTT, removes the SOS post made on key-down, and plays the last voice;
		// all three keys are consumed.
		if (keyCode==CustomPTTKeyCode){
			OnEndPtt();
			return true;
		}else if (keyCode==CustomSOSKeyCode){
			if (service!=null)
				service.getSOSManager().remove();
			return true;
		}else if (keyCode==CustomLastVoiceKeyCode){
			if (service!=null)
				service.playLastVoice();
			return true;
		}
		// Other PTT key codes
		if (keyCode == 137 || keyCode == 228
				|| keyCode == 230
				|| keyCode == 260) {
			// Same codes as onKeyDown's other-PTT list, where KEYCODE_F7 is 137; PTT ends only
			// when Config.handleOtherPTTKeyCode() allows, but the key is consumed either way.
			if (Config.handleOtherPTTKeyCode())
				OnEndPtt();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_F4) {
			if (Config.VersionType==Config.VERSION_huafei||Config.VersionType==Config.VERSION_huafei2){
				//当长按菜单时不显示menu notwindow，只有短按才弹出下面的窗口
				if (keyDownRepeatCount<5)
				{
					groupViewManager.showMenu();
				}
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			try {
				if (isShowingGroupView() && PocService.ShowType == 2) {
					View view = groupViewManager.getListView().getSelectedView();
					Log.i("onKeyUp","SelectedView:"+view);
					if (view != null) {
						User user = (User) view.getTag();
						Log.i("onKeyUp","user:"+user);
						String name = user.getName();
						Log.i("onKeyUp","name:"+name);
						String phoneNumber=AndroidUtil.getPhoneNumberByName(this, name);
						if (phoneNumber!=null){
							callPhone(phoneNumber);
						}else{
							AndroidUtil.showToast(this,getString(R.string.PleaseWait));
							if (AndroidUtil.loadSharedPreferences(this, Constant.EnableCallPhone, Constant.getDefaultEnableCallPhone())){
								AppAction.getInstance(this).getTel(user.getId(), new ActionCallbackListener<String>() {
									
									@Override
									public void onSuccess(String data) {
										if (data.equals("-1")) return;

										callPhone(data);
									}
									
									@Override
									public void onFailure(String message) {
										AndroidUtil.showToast(MainView.this, message);
									}
								});
							}
						}
					}
				}
			}catch(Exception e)
			{
				Log.i("onKeyUp", "Exception:"+e.getMessage());
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back key-up: qmstar ignores long presses, a second back within 100 ms is dropped,
			// DJ008 and n96 always handle it, and other devices handle it unless they are Unipro
			// or Iradio or handling was turned off; Unipro devices go through handleUniproBackKey
			// instead.
			if (Config.VersionType==Config.VERSION_qmstar&&!MyDynamicBroadcastReceiver.isShortPress())
			{
				return true;
			}
			if (System.currentTimeMillis() - lastKeyBackTime < 100) {
				return true;
			}
			lastKeyBackTime = System.currentTimeMillis();
			if (Build.BOARD.equals("DJ008")||Build.MODEL.equals("n96")){
				return handleBackKey(keyCode,event);
			}
			if (!Config.isUniproDevice()&&Config.VersionType!=Config.VERSION_Iradio&&needHandleBackKey){
				return handleBackKey(keyCode,event);
			}else{
				return false;
			}
		}
		Log.i("onKeyUp", "end");
		return false;
	}


	/**
	 * The number string may hold two numbers joined by "-": one part dials directly, two parts
	 * open a chooser dialog listing both, and any other number of parts does nothing. Example:
	 * "123-456" lists "123" and "456".
	 */
	private void callPhone(String phoneNumber) {
		Log.i("MainView", "callPhone:" + phoneNumber);
		String[] phones = phoneNumber.split("-");
		if (phones.length == 1) {
			Log.i("MainView", "callPhone:" + phones[0]);
			AndroidUtil.callPhone(this, phones[0]);
		} else if (phones.length == 2) {
			final ShowDialogManager showDialog = new ShowDialogManager(this, getString(R.string.Call), R.drawable.answer, null, getString(R.string.cancel));
			showDialog.setNegativeClickCallBack(new Runnable() {

				@Override
				public void run() {
					showDialog.dismissDialog();
				}
			});
			final CallPhoneCallback listItemCallback = new CallPhoneCallback(MainView.this);
			showDialog.setListItemClickCallBack(listItemCallback);
			// In the chooser, a call or centre key-up dials the selected row's ListItem; the
			// listener returns false, so the list still handles the key normally.
			showDialog.setListItemKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					Log.i("MainView", "callPhone:onKey" + event.getKeyCode());
					if ((event.getKeyCode() == KeyEvent.KEYCODE_CALL || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) && event.getAction() == KeyEvent.ACTION_UP) {
						View view = ((ListView) v).getSelectedView();
						Log.i("MainView", "callPhone:SelectedView:" + view);
						if (view != null && view.getTag() != null) {
							listItemCallback.setListItem((ListItem) view.getTag());
							listItemCallback.run();
						}
					}
					return false;
				}
			});
			ArrayList<ListItem> listPhone = new ArrayList<ListItem>();
			listPhone.add(new ListItem(phones[0], R.drawable.contact, null));
			listPhone.add(new ListItem(phones[1], R.drawable.contact, null));
			showDialog.setListData(listPhone);
			showDialog.show();
			Log.i("MainView", "callPhone:showDialog");
		}
	}
	/**
	 * Returns true to consume the back key. Checks run in order: ignore for one second after a
	 * resume, shorten the user filter, leave a show-when-locked session, cancel a login in
	 * progress, then per-screen back behaviour, where most screens pop the back stack and the main
	 * screens go to the background.
	 */
	private boolean handleBackKey(int keyCode,KeyEvent event){
		Log.i("MainView","handleBackKey");
		long current=System.currentTimeMillis();
		long duration=current-lastResumeTime;
		Log.i("MainView","handleBackKey:duration:"+duration);
		// Example: a back press 400 ms after a real resume is consumed and ignored, so the press
		// that woke or reopened the app does not also leave it.
		if (duration<1000){
			return true;
		}
		// With filter type 1, back first removes a character from the user-list filter; only an
		// empty filter lets back continue.
		if (Config.getFilterType(this)==1&&CutUserListFilter()){
			return true;
		}
		// FLAG_SHOW_WHEN_LOCKED is cleared on every back that gets this far, whether or not the
		// device is locked.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		KeyguardManager keyguardManager=(KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		boolean isLocked=keyguardManager.inKeyguardRestrictedInputMode();
		Log.i("MainView","handleBackKey:isLocked:"+isLocked);
		Log.i("MainView","isShowWhenLocked:"+isShowWhenLocked);
		// Shown over the lock screen and still locked: back only sends the task to the background,
		// and returns false so the event is not consumed.
		if (isShowWhenLocked&&isLocked){//点击back键处理
			isShowWhenLocked=false;
			moveTaskToBack();
			return false;
		}
		Log.i("MainView","currentStatus:"+currentStatus);
        // While logging in, back on the login-progress screen cancels the attempt; on the
        // Fangzoushi build it is consumed without cancelling.
        if (currentStatus==1){
        	if (Config.IsZfyVersion()){
        		if (ContentView==zfyViewManager.getView()){
        			CancelLogin();
        			return true;
        		}
        	}else
        	if (Config.isSimpleViewVersion())
        	{
        		if (ContentView==simpleLoginViewManager.getView()){
        			CancelLogin();
        			return true;
        		}
        	}else{
        	if (ContentView==mainViewManager.getView())
        	{
        		if (Config.VersionType==Config.VERSION_Fangzoushi)
        			return true;
        		CancelLogin();
        		return true;
        		}
        	}
        }
        // Simple-view builds never pass back on: every case consumes it, including when there is
        // no content view or no window focus.
        if (Config.isSimpleViewVersion()){
        	if (ContentView==null){
        		return true;
        	}
        	if (!hasWindowFocus())
        		return true;
        	// In the group view a temporary group is left first; otherwise the group list pops the
        	// stack, the third list type pops when friends are hidden or else returns to groups,
        	// and the user list returns to groups.
        	if (ContentView==groupViewManager.getView()){
        		if (service.HasTmpGroup())
        			service.LeaveGroup();
        		else{
        			if (PocService.ShowType==1)
        			{
        				removeTopContentView();
        			}else if (PocService.ShowType==3){
						if (Config.needHideFriend()) {
							removeTopContentView();
						} else {
							service.changeShowType(1);
						}
        			}else if (PocService.ShowType==2){
        				service.changeShowType(1);
        			}
        		}
        	}else if (ContentView==simpleSettingViewManager.getView()||ContentView==sortMessageViewManager.getView()||
        			ContentView==settingViewManager.getView()){
        		removeTopContentView();
        	}else if (ContentView==detailMessageViewManager.getView()){
        		// On the chat screen back first closes a full-screen picture; only a second back
        		// leaves the chat and ends a photo request.
        		if (detailMessageViewManager.dismissFullScreenPicture()){
        			return true;
        		}else{
        			detailMessageViewManager.handleBackKeyOnMainView();
					if (videoSessionManager!=null) videoSessionManager.endGetPhoto();
        		}
        	}else if (ContentView==patrol2Manager.getView()){
        		patrol2Manager.handleBackKeyOnPatrol2Manager();
        	}else{
        		moveTaskToBack();
        	}
        	return true;
        }
        else if (ContentView==zfyViewManager.getView()){
        	moveTaskToBack();
        }else if (ContentView==groupViewManager.getView()){
        	groupViewManager.handleBackKeyOnGroupView();
        }else if (ContentView==myFileManager.getView()){
        	removeTopContentView();
        }else if (ContentView==mapViewManager.getView()){
        	removeTopContentView();
        }else if (ContentView==sortMessageViewManager.getView()){
        	removeTopContentView();
        }else if (ContentView == detailMessageViewManager.getView()){
        	detailMessageViewManager.handleBackKeyOnMainView();
		}
        else if (ContentView==settingViewManager.getView()){
        	removeTopContentView();
        }
        else if (ContentView==loginViewManager.getView()){
        	loginViewManager.handleBackKeyOnLoginView();
        }
        else if (ContentView==mainViewManager.getView()){
        	mainViewManager.handleBackKeyOnMainView();
        }
        else if (ContentView==appListManager.getView()){
        	removeTopContentView();
        }
        else if (ContentView==fangzoushiViewManager.getView()){
        	fangzoushiViewManager.handleBackKeyOnFangzoushiView();
        }
        else if (ContentView==patrol2Manager.getView()){
        	patrol2Manager.handleBackKeyOnPatrol2Manager();
        }
        else if (ContentView==simplePTTViewManager.getView()){
        	moveTaskToBack();
        }
        else if (ContentView==watchPositionViewManager.getView()){
        	moveTaskToBack();
        }
        else {
        	removeTopContentView();
        }
        return true;
	}

	/**
	 * needShowMainViewWhenOffline is cleared first so ConstructLoginView shows the login form
	 * rather than keeping the main screen, and -1 clears the login info line.
	 */
	public void CancelLogin() {
		service.setNeedShowMainViewWhenOffline(false);
		service.CancelLogin();
		ConstructLoginView(-1);
	}

	public void OnLogin() {
		loginViewManager.OnLogin();	
	} 

	/**
	 * Forwards to the service; used by both hardware PTT keys and on-screen buttons.
	 */
	public void OnStartPtt() {
		service.OnStartPtt();
	}

	public void OnEndPtt() {
		if (service!=null) service.OnEndPtt();
	}

	/**
	 * The name argument is not used; the displayed name is read from the service, and nothing
	 * happens unless online.
	 */
	public void UpdateName(String name) {
		if (currentStatus == 2) {
			settingViewManager.setNameTextView(getString(R.string.name) + ":" + service.GetSelfName());
			zfyViewManager.UpdateName();
			UpdateGroup();
		}
	}

	/**
	 * Only acts while online. Entering a temporary group closes the group popup, and on VERSION_lg
	 * keeps the screen on until the group ends; the flag makes both happen once per change.
	 */
	public void UpdateGroup() {
		if (currentStatus == 2) {
			updateTitle();
			UpdateUserList();
			if (service.HasTmpGroup()){
				if (hasTmpGroup==false){
					groupViewManager.dismissPopupWindow();
					if (Config.VersionType==Config.VERSION_lg)//当有临时组呼时，屏幕常量。
						keepScreenOn(Constant.KeepScreenOnFlag_TmpGroup);
				}
				hasTmpGroup=true;
			}else{
				if (hasTmpGroup==true){
					if (Config.VersionType==Config.VERSION_lg)
						cancelKeepScreenOn(Constant.KeepScreenOnFlag_TmpGroup);
				}
				hasTmpGroup=false;
			}
		}
	}
	public void updateTitle(){
		simpleLoginViewManager.updateTitle();
		zfyViewManager.updateTitle();
		groupViewManager.updateTitle();
		simplePTTViewManager.updateTitle();
	}

	/**
	 * Refreshes every list that shows users: the group list, the map spinner, special screens, the
	 * chat title and the simple PTT list.
	 */
	public void UpdateUserList() {
		Log.i("poc", "UpdateUserList");
		groupViewManager.notifyDataSetChanged();
		mapViewManager.updateSpinnerUser();
		updateSpecialViewContent(null);
		if (isShowingDetailMessageView())
			detailMessageViewManager.updateTitle();
		if (Config.IsSimplePTTViewVersion()) simplePTTViewManager.notifyDataSetChanged();
	}

	/**
	 * The talking flag is not used; a null group name means nobody is talking, see showTalker.
	 */
	public void SetTalker(long from, String groupName, boolean talking) {
		if (currentStatus == 2) {
			showTalker(from, groupName);
		}
	}

	/**
	 * Only codes from 1 to length − 1 of the service's string table show text; 0 and any
	 * out-of-range code clear the info line. Nothing happens unless online.
	 */
	public void SetInfo(int errorCode) {
		if (currentStatus == 2) {
			if (errorCode > 0 && errorCode < service.getPocStrings().length) {
				showInfo(service.getPocStrings()[errorCode]);
			} else {
				showInfo(null);
			}
		}
	}

	/**
	 * Offers logout, cancel and, when Config.canExitApp allows, exit; the title is left out on
	 * small screens to save space.
	 */
	public void OnLogout(View view) {
		buttonTone();
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		if (!isSmallScreen()) {
			dialog.setTitle(getString(R.string.logout));
		}
		dialog.setMessage(getString(R.string.sureOper));
		dialog.setIcon(R.drawable.alert);
		dialog.setNeutralButton(R.string.logout, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				logout(null);
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
		});
		if (Config.canExitApp(this)) {
		    dialog.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					closeApplication(null);
				}
			});
		}
		AlertDialog alert = dialog.create();
		AndroidUtil.setAlertDialogWindow(alert);
		alert.show();
		AndroidUtil.setAlertDialogButton(alert);
		AndroidUtil.setAlertDialogTextSize(alert);
	}

	/**
	 * Check-in is a card push with empty input for group 1; pushCard returns at once when the
	 * patrol manager refuses that group.
	 */
	public void OnCheckIn(View v) {
		pushCard("", 1);
	}

	/**
	 * Reached from the binder or from the polling fallback, possibly both, so each step guards
	 * itself. GetCurrentState can throw UnsatisfiedLinkError when its native code is missing;
	 * state then stays 0 and the login screen is built.
	 */
	public void onServiceConnected(PocService service) {
		Log.i("MainView", "onServiceConnected");
		// Stops polling at once, so the fallback does not call this method again after a service
		// is held.
		handler.removeCallbacks(postConnectServiceCallBack);
		this.service = service;
		// Gives the service this activity, so its UI callbacks reach the instance that connected
		// last.
		service.setMainView(this);
		Log.e("MainView", "onServiceConnected,hasInit:" + hasInit);
		// initData and initView run only before the first full connection; a later reconnect only
		// rebuilds the screen for the current state.
		if (!hasInit) {
			initData();
			initView();
		}
		int state = 0;
		try {
			state = service.GetCurrentState();
		} catch (UnsatisfiedLinkError e) {
			Log.e("GetCurrentState", e.getMessage());
		}
		Log.e("MainView", "onServiceConnected,state:" + state);
		ConstructView(state);
		initViewNeedService();
		HasWindowFocusAndService();
		InitDeviceHandler();
		// hasInit is set last, so key handling starts only after managers, screen and device
		// handler all exist.
		hasInit = true;
	}

	/**
	 * Runs once per activity: binds setting views to service values, tries the Bluetooth SPP
	 * device, shows the sound-mode and camera floating views, and takes the BLE engine from the
	 * service.
	 */
	public void initViewNeedService() {
		if (!hasInitViewNeedService) {
			hasInitViewNeedService = true;
			Log.e("MainView", "initViewNeedService");
			loginViewManager.initViewNeedService();
			logoLoginViewManager.initViewNeedService();
			settingViewManager.initViewNeedService();
			simpleSettingViewManager.initViewNeedService();
			updateSettingChecked();
			MyBluetoothSPPManager.getInstance(service).tryConnectDevice();
			updateSoundModeDisplay();
			service.getFloatWindowManager().showBlueCamView();
			myBluetoothEngine = service.getBluetoothEngine();
		}
	}

	public void onBlueToothStateChange() {
		blueToothSearchDialogManager.onBlueToothStateChange();
	}

	/**
	 * Starting the service before binding keeps it running after the activity unbinds in destroy.
	 */
	public void init() {
		startService(new Intent(this, PocService.class));
		doBindService();
	}

	/**
	 * Binding is skipped while the welcome view shows; when the service is still unknown after
	 * binding, polling for PocService.Self begins as a fallback.
	 */
	void doBindService() {
		if (!isBound && !welcomeViewManager.isShowing()) {
			Log.i("MainView", "bindService");
			bindService(new Intent(this, PocService.class), mConnection, Context.BIND_AUTO_CREATE);
			isBound = true;
			if (service == null) {
				postConnectServiceCallBack();
			}
		}
	}

	// Retries every second until the service is available; restarts the app after the fifth try.
	public void postConnectServiceCallBack() {
		Log.i("MainView", "postConnectServiceCallBack");
		if (postConnectServiceCallBack == null) {
			postConnectServiceCallBack = new HandlerPost(handler, 1000, 5, new HandlerPost.HandlerCallBack() {

				@Override
				public void run() {
					Log.i("MainView", "postConnectServiceCallBack:CurrentRunTime" + postConnectServiceCallBack.getCurrentRunTime());
					// The fallback uses the service's static instance and goes through the same
					// onServiceConnected as the binder path; on the fifth run without one, the app
					// restarts.
					if (PocService.Self != null) {
						Log.i("MainView", "postConnectServiceCallBack:onServiceConnected");
						onServiceConnected(PocService.Self);
					} else if (postConnectServiceCallBack.getCurrentRunTime() == 5) {
						Log.i("MainView", "postConnectServiceCallBack:restartApp");
						AndroidUtil.restartApp(getApplicationContext());
					}
				}

				@Override
				public void onEnd() {

				}
			});
		}
		// Each call queues another run one second later through the shared HandlerPost.
		postConnectServiceCallBack.postDelayed(1000);
	}

	/**
	 * Unbinds only when bound, so destroy can call it even if binding never happened.
	 */
	void doUnbindService() {
		if (isBound) {
			unbindService(mConnection);
			isBound = false;
		}
	}

	/**
	 * The UI_ methods are the callbacks the service invokes; each logs and delegates to the
	 * matching builder or update method.
	 */
	public void UI_ShowUserListView() {
		Log.i("poc", "UI_ShowUserListView:");
		ConstructMainView();
	}

	public void UI_ShowLogoutView() {
		Log.i("poc", "UI_ShowLogoutView:");
		ConstructLogoutingView();
	}

	public void UI_ShowLoginView(int lastCode) {
		Log.i("poc", "UI_ShowLoginView:");
		ConstructLoginView(lastCode);
	}

	public void UI_ShowLoginingView() {
		Log.i("poc", "UI_ShowLoginingView:");
		ConstructLoginingView();
	}

	public void UI_UpdateUserList() {
		Log.i("poc", "UI_UpdateUserList:");
		UpdateUserList();
	}

	public void UI_SetTalker(long from, String groupName, boolean talking) {
		Log.i("poc", "UI_SetTalker:" + groupName);
		SetTalker(from, groupName, talking);
	}

	public void UI_SetInfo(int errorCode) {
		Log.i("poc", "UI_SetInfo:");
		SetInfo(errorCode);
	}

	public void UI_UpdateGroup() {
		Log.i("poc", "UI_UpdateGroup:");
		UpdateGroup();
	}

	public void UI_UpdateName(String name) {
		Log.i("poc", "UI_UpdateName:");
		UpdateName(name);
	}

	/**
	 * The long id is narrowed to int, but UpdateMonitor ignores it and only refreshes the user
	 * list.
	 */
	public void UI_UpdateMonitor(long monitorId) {
		Log.i("poc", "UI_UpdateMonitor:");
		UpdateMonitor((int) monitorId);
	}

	public void UI_NotifyMsg(MyMessage msg) {
		Log.i("poc", "UI_NotifyMsg:");
		NotifyMsg(msg);
	}

    // 收到消息后更新消息列表
    public void updateMessageList(final MyMessage msg, boolean needSort) {
        Log.i("MainView", "UI_UpdateMsg");

        // Conversation key: a positive group id gives MessageTag(groupId, 1); otherwise
        // MessageTag(otherId, 0). Example: group 7 gives (7, 1); group 0 with sender 42 gives (42,
        // 0).
        MessageTag messageTag = msg.getGroupId() > 0 ? new MessageTag(msg.getGroupId(), 1) : new MessageTag(msg.getOtherId(), 0);
        updateMessageByMessageTag(messageTag, needSort);
    }

    public void UI_NotifyData(MyMessage msg) {
        Log.i("poc", "UI_NotifyData:");

        NotifyData(msg);
    }

    /**
     * Refreshes the message lists and, for messages from another user (otherId > 0), may jump to
     * the map on SOS text and updates the unread counters unless the user is already looking at
     * that conversation.
     */
    public void NotifyMsg(final MyMessage msg) {
        long otherId = msg.getOtherId();
        long groupId = msg.getGroupId();

        MessageTag messageTag = groupId > 0 ? new MessageTag(msg.getGroupId(), 1) : new MessageTag(msg.getOtherId(), 0);
        updateMessageByMessageTag(messageTag, true);

        if (otherId > 0) {
            // 用户消息
            boolean hasWindowFocus = false;

            // 收到SOS消息时跳转到地图界面显示SOS位置
            if (msg.getContentType() == 1 && msg.getMessage().toUpperCase().contains("SOS")) {
                if (service.getActiveGroupUser(otherId) != null) {
                    if (needShowMap()) {
                        if (Config.IsZfyVersion()) {
                            showMapView();
                        } else {
                            mainViewManager.showMapView();
                        }
                        mapViewManager.setNeedFocusOnSOS(true);
                        mapViewManager.updateSpeakerAndSOSMarker();
                        mapViewManager.routePlanSearch(otherId);
                    }
                }
            }

            // The conversation's unread count grows unless its chat screen is showing and focused;
            // a group message is matched by group id, a user message by sender id.
            if (msg.getGroupId() > 0) {
                // 群组消息，正在查看该群组的聊天界面时不计未读
                if (isShowingDetailMessageView() && detailMessageViewManager.getMessageTag().getType() == 1 && detailMessageViewManager.getMessageTag().getId() == msg.getGroupId() && hasWindowFocus()) {
                    hasWindowFocus = true;
                }

                if (!hasWindowFocus) {
                    service.updateUnreadGroupMessageNumber(msg.getGroupId());
                }
            } else {
                // 用户消息，正在查看与该用户的聊天界面时不计未读
                if (isShowingDetailMessageView() && detailMessageViewManager.getMessageTag().getType() == 0 && detailMessageViewManager.getMessageTag().getId() == msg.getOtherId() && hasWindowFocus()) {
                    hasWindowFocus = true;
                }

                if (!hasWindowFocus) {
                    service.updateUnreadUserMessageNumber(msg.getOtherId());
                }
            }

            // The total unread count and badges grow unless some message screen is showing with
            // focus.
            if (!isShowingMessageView() || !hasWindowFocus()) {
                Log.e("MainView", "updateUnreadTotalMessageNumber");
                service.updateUnreadTotalMessageNumber();
                mainViewManager.setMessageNumberImageViewVisibility(View.VISIBLE);
                zfyViewManager.setMessageNumberImageViewVisibility(View.VISIBLE);
                settingViewManager.updateMessageNum();
            }
        }
    }

    /**
     * True only when the chat screen is the content view itself; a chat inside the main pager does
     * not count.
     */
    public boolean isShowingDetailMessageView() {
        return this.detailMessageViewManager != null && this.ContentView == detailMessageViewManager.getView();
    }

    /**
     * True for the group screen on its own, or for the main view when its pager shows the group
     * page.
     */
    public boolean isShowingGroupView() {
        return this.groupViewManager != null && (this.ContentView == groupViewManager.getView() || (this.ContentView == mainViewManager.getView() && mainViewManager.getCurrentItem() == MainViewManager.Page_Group));
    }

    /**
     * Refreshes the lists, and on MAX11 counts unread audio messages (content type 2) from other
     * users while the device is in MULTI_PRIVATE mode with the "message" notify pattern.
     */
    public void NotifyData(MyMessage msg) {
        MessageTag messageTag = msg.getGroupId() > 0 ? new MessageTag(msg.getGroupId(), 1) : new MessageTag(msg.getOtherId(), 0);
        updateMessageByMessageTag(messageTag, true);

        if (Build.MODEL.equals("MAX11") && msg.getContentType() == 2) {
            String notifyPattern = MAX11.getNotifyPattern();

            if (MAX11.getCurrentMode() == ModeManager.Mode.MULTI_PRIVATE && notifyPattern.equals("message") && msg.getOtherId() > 0) {
                // 用户消息
                boolean hasWindowFocus = false;
                if (msg.getGroupId() > 0) {
                    // 群消息
                    if (isShowingDetailMessageView() && detailMessageViewManager.getMessageTag().getType() == 1 && detailMessageViewManager.getMessageTag().getId() == msg.getGroupId() && hasWindowFocus()) {
                        hasWindowFocus = true;
                    }

                    if (!hasWindowFocus) {
                        service.updateUnreadGroupMessageNumber(msg.getGroupId());
                    }
                } else {
                    // 用户消息
                    if (isShowingDetailMessageView() && detailMessageViewManager.getMessageTag().getType() == 0 && detailMessageViewManager.getMessageTag().getId() == msg.getOtherId() && hasWindowFocus()) {
                        hasWindowFocus = true;
                    }

                    if (!hasWindowFocus) {
                        service.updateUnreadUserMessageNumber(msg.getOtherId());
                    }
                }

                if (!isShowingMessageView() || !hasWindowFocus()) {
                    Log.e("MainView", "updateUnreadTotalMessageNumber");
                    service.updateUnreadTotalMessageNumber();
                    mainViewManager.setMessageNumberImageViewVisibility(View.VISIBLE);
                    zfyViewManager.setMessageNumberImageViewVisibility(View.VISIBLE);
                    settingViewManager.updateMessageNum();

                    // The audio unread count is stored per user under "message_audio_" plus the id
                    // and mirrored to GlobalConfig. Example: a stored 3 becomes 4;
                    // resetUnreadMessageCount sets both back to 0.
                    int audioMessageNumber = AndroidUtil.loadSharedPreferences(service, "message_audio_" + service.GetId(), 0) + 1;
                    Log.i("MainView", "audioMessageNumber:" + audioMessageNumber);
                    AndroidUtil.saveSharedPreferences(service, "message_audio_" + service.GetId(), audioMessageNumber);
                    GlobalConfig.setUnreadCount(this, audioMessageNumber);
                }
            }
        }
    }

    public void UpdateMonitor(int type) {
        UpdateUserList();
    }

    // 获取当前地图的轨迹
    public void getTrack(View v) {
        mapViewManager.getTrack();
    }

    // 获取某一用户的轨迹
    public void getUserTrack(View v) {
        // The tag must hold a Long user id; the map is shown before the track is requested so the
        // track is drawn where the user sees it.
        buttonTone();
        showMapView();
        long userId = (long) v.getTag();

        mapViewManager.getUserTrack(userId);
        groupViewManager.dismissPopupWindow();
    }

    /**
     * Reads the DisplaySoundMode preference and shows or removes the floating sound-mode view;
     * nothing happens without a service.
     */
    public void updateSoundModeDisplay() {
        Boolean displaySoundMode = AndroidUtil.loadSharedPreferences(this, "DisplaySoundMode", false);

        if (service != null) {
            if (displaySoundMode) {
                service.showSoundModeView();
            } else {
                service.removeSoundModeView();
            }
        }
    }

    /**
     * Only Rongqia builds play a tone for buttons.
     */
    public void buttonTone() {
        if (Config.VersionType == Config.VERSION_Rongqia) {
            service.playVoice(9);
        }
    }

    // 清空消息
    public void clearMessage(View view) {
        // Inside a chat only that conversation is deleted; elsewhere every message of the current
        // user. Zfy builds delete message rows but keep the files.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!isSmallScreen()) {
            builder.setTitle(getString(R.string.clear));
            builder.setIcon(R.drawable.question);
        }
        builder.setMessage(getString(R.string.sureClear));

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i("clearMessage", "isShowingDetailMessageView:" + isShowingDetailMessageView());
                if (isShowingDetailMessageView()) {
                    if (detailMessageViewManager.getMessageTag().getType() == 1) {
                        if (!Config.IsZfyVersion()) {
                            dataBaseManager.deleteGroupMessageFile(detailMessageViewManager.getMessageTag().getId(), getService().GetId());
                        }
                        dataBaseManager.deleteGroupMessages(detailMessageViewManager.getMessageTag().getId(), getService().GetId());
                    } else {
                        if (!Config.IsZfyVersion()) {
                            dataBaseManager.deleteUserMessageFile(detailMessageViewManager.getMessageTag().getId(), getService().GetId());
                        }
                        dataBaseManager.deleteUserMessages(detailMessageViewManager.getMessageTag().getId(), getService().GetId());
                    }
                    detailMessageViewManager.notifyClearMessage();
                } else {
                    if (!Config.IsZfyVersion()) {
                        dataBaseManager.deleteMessageFile(getService().GetId());
                    }
                    dataBaseManager.deleteMessages(getService().GetId());
                    sortMessageViewManager.notifyClearMessage();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        AndroidUtil.setAlertDialogWindow(dialog);
        dialog.show();
        AndroidUtil.setAlertDialogButton(dialog);
        AndroidUtil.setAlertDialogTextSize(dialog);
    }

    // 退出程序
    public void exit() {
        // Stops the service before finishing, then cancels notification 1 and ends the process
        // through AndroidUtil.exit.
        stopService(new Intent(this, PocService.class));
        finish();
        AndroidUtil.CancelNotification(this, 1);
        AndroidUtil.exit("MainView", this);
    }

    /**
     * The tag must be a MessageTag; a null tag only closes the popup.
     */
    public void openMessagePopup(View v) {
        MessageTag messageTag = (MessageTag) v.getTag();

        if (messageTag != null) {
            showDetailMessageView(messageTag);
        }
        groupViewManager.dismissPopupWindow();
    }

    public void sendMessage(View v) {
        MessageTag messageTag = (MessageTag) v.getTag();
        detailMessageViewManager.sendMessage(messageTag);
    }

    /**
     * Posted to the activity handler, so service callbacks on other threads can call it; the
     * conversation list is refreshed only while it shows, the chat manager always.
     */
    public void updateMessageByMessageTag(final MessageTag messageTag, boolean needSort) {
        handler.post(new Runnable() {
            public void run() {
                if (isShowingSortMessageView()) {
                    Log.i("MainView", "updateMessageByMessageTag:" + "SortMessage");
                    sortMessageViewManager.updateListView();
                }
                detailMessageViewManager.updateListView(messageTag, needSort);
            }
        });
    }

    public void clearAccount(View view) {
        // Guarded by checkClickTime, so a double tap within 300 ms clears only once.
        if (!checkClickTime()) return;
        loginViewManager.clearAccount();
    }

    public void clearPassword(View view) {
        if (!checkClickTime()) return;
        loginViewManager.clearPassword();
    }

    public void showGroupMenu(View view) {
        if (!checkClickTime()) return;
        groupViewManager.showMenu(null, -1, 2);
    }

    /**
     * Switches the group list between groups (1) and user lists. For groups the filter is cleared
     * and the previous group selection restored; for users it is cleared only in a temporary
     * group.
     */
    public void onChangeUserListShow(int showType, boolean viewClick) {
        Log.i("onChangeUserListShow", "type:" + showType);

        if (viewClick) {
            mainViewManager.setCurrentItem(MainViewManager.Page_Group);
        }

        int position = 0;
        if (showType == 1) {
            groupViewManager.setBackImageViewVisibility(View.GONE);
            groupViewManager.updateVideoImageViewVisibility();
            groupViewManager.dismissPopupWindow();
            position = groupViewManager.getGroupSelectedPosition();
            ClearUserListFilter();
        } else {
            groupViewManager.setBackImageViewVisibility(View.VISIBLE);
            groupViewManager.dismissPopupWindow();
            groupViewManager.updateVideoImageViewVisibility();
            if (service.HasTmpGroup()) {
                ClearUserListFilter();
            }
        }

        // The selection is clamped to the list. Example: position 7 with 5 rows selects row 4; an
        // empty list gives -1.
        int selectChannel = 0;
        int visibleChannels = groupViewManager.getListView().getCount();
        if (position < visibleChannels) {
            selectChannel = position;
        } else {
            selectChannel = visibleChannels - 1;
        }
        groupViewManager.setUserListSelection(selectChannel);
        groupViewManager.postDelayedVoiceSelectedItemCallBack();
        groupViewManager.updateFilter();
    }

    /**
     * Re-enables permission requests, then reacts to each granted permission: location restarts
     * Baidu and platform location, phone state fetches the account by IMEI, storage reads the
     * stored parameter file.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.i("MainView", "onRequestPermissionsResult:" + permissions.length);
        AndroidUtil.setCanRequestPermission(true);
        for (int i = 0; i < permissions.length; i++) {
            Log.i("MainView", "onRequestPermissionsResult:" + permissions[i] + "," + grantResults[i]);
            if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                if (service != null) {
                    service.getLocationManager().restartBaiduLocation();
                    service.getLocationManager().requestLocationUpdates();
                }
            } else if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                if (service != null) {
                    service.getAccountByIMEI(true);
                }
            } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                try {
                    ParamsManager.getInstance(this).readParams();
                    SharedPreferences sharedPreferences = getSharedPreferences("PocSettingFile", Context.MODE_PRIVATE);
                    String account = sharedPreferences.getString("Account", null);
                    String paramAccount = ParamsManager.getInstance(this).getValue("Account", null);
                    Log.i("MainView", "onRequestPermissionsResult:account:" + account);
                    Log.i("MainView", "onRequestPermissionsResult:paramAccount:" + paramAccount);
                    // If the parameter file holds an account while preferences have none, the app
                    // restarts so startup reads the newly readable account.
                    if (account == null && paramAccount != null) {
                        AndroidUtil.restartApp(getApplicationContext());
                    }
                } catch (Exception e) {
                    Log.i("MainView", "onRequestPermissionsResult:" + e.getMessage());
                }
            }
        }
    }

    public void onReceiveLocation(float x, float y) {
        mapViewManager.onReceiveLocation(x, y);
    }

    public void onReceiveBaiduLocation(BDLocation bdLocation) {
        mapViewManager.onReceiveBaiduLocation(bdLocation);
    }

    // 自定义PTT键
    public void customizePTTButton(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.customizePTTButton));
        builder.setMessage(getString(R.string.pressButton));
        builder.setIcon(R.drawable.alert);

        // The positive button removes the custom key rather than setting one; setting happens in
        // the key listener below.
        builder.setPositiveButton(R.string.cancelCustomize, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AndroidUtil.delSharedPreferences(MainView.this, "CustomPTTKeyCode");
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog Dialog_customizePTTButton = builder.create();
        AndroidUtil.setAlertDialogWindow(Dialog_customizePTTButton);
        Dialog_customizePTTButton.show();
        AndroidUtil.setAlertDialogButton(Dialog_customizePTTButton);
        AndroidUtil.setAlertDialogTextSize(Dialog_customizePTTButton);
        // The next key-up that is not a navigation, select or back key becomes the custom PTT key
        // and closes the dialog; navigation keys return false so the dialog itself still works.
        Dialog_customizePTTButton.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_MENU
                        || keyCode == KeyEvent.KEYCODE_SOFT_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return false;
                } else {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        AndroidUtil.saveSharedPreferences(MainView.this, "CustomPTTKeyCode", keyCode);
                        AndroidUtil.dismissDialog(Dialog_customizePTTButton);
                    }
                    return true;
                }
            }
        });
    }

    // 自定义上一条语音键
    public void customizeLastVoiceButton(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.customizeLastVoiceButton));
        builder.setMessage(getString(R.string.pressButton));
        builder.setIcon(R.drawable.alert);

        builder.setPositiveButton(R.string.cancelCustomize, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AndroidUtil.delSharedPreferences(MainView.this, "CustomLastVoiceKeyCode");
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog Dialog_customizeLastVoiceButton = builder.create();
        AndroidUtil.setAlertDialogWindow(Dialog_customizeLastVoiceButton);
        Dialog_customizeLastVoiceButton.show();
        AndroidUtil.setAlertDialogButton(Dialog_customizeLastVoiceButton);
        AndroidUtil.setAlertDialogTextSize(Dialog_customizeLastVoiceButton);
        Dialog_customizeLastVoiceButton.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_MENU
                        || keyCode == KeyEvent.KEYCODE_SOFT_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return false;
                } else {
                    // Choosing a last-voice key also turns recording on when local audio saving is
                    // off, and moves the save-audio spinner to position 1, which stands for
                    // recording without local saving.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        AndroidUtil.saveSharedPreferences(MainView.this, "CustomLastVoiceKeyCode", keyCode);
                        Boolean saveAudioLocal = AndroidUtil.loadSharedPreferences(MainView.this, "SaveAudioLocal", Constant.getDefaultSaveAudioLocal());
                        if (!saveAudioLocal) {
                            AndroidUtil.saveSharedPreferences(MainView.this, "RecordAudio", true);
                            settingViewManager.setSaveAudioSpinnerSelection(1);
                        }

                        AndroidUtil.dismissDialog(Dialog_customizeLastVoiceButton);
                    }
                    return true;
                }
            }
        });
    }

    // SOS键
    public void customizeSOSButton(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.customizeSOSButton));
        builder.setMessage(getString(R.string.pressButton));
        builder.setIcon(R.drawable.alert);

        builder.setPositiveButton(R.string.cancelCustomize, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AndroidUtil.delSharedPreferences(MainView.this, "CustomSOSKeyCode");
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog Dialog_customizeSOSButton = builder.create();
        AndroidUtil.setAlertDialogWindow(Dialog_customizeSOSButton);
        Dialog_customizeSOSButton.show();
        AndroidUtil.setAlertDialogButton(Dialog_customizeSOSButton);
        AndroidUtil.setAlertDialogTextSize(Dialog_customizeSOSButton);
        Dialog_customizeSOSButton.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_MENU
                        || keyCode == KeyEvent.KEYCODE_SOFT_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return false;
                } else {
                    // The key-up stores the code under CustomSOSKeyCode, which onKeyDown posts SOS
                    // for and onKeyUp removes it for.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        AndroidUtil.saveSharedPreferences(MainView.this, "CustomSOSKeyCode", keyCode);
                        AndroidUtil.dismissDialog(Dialog_customizeSOSButton);
                    }
                    return true;
                }
            }
        });
    }

    public void onBluetoothDisConnected() {
        blueToothSearchDialogManager.onBluetoothDisConnected();
        settingViewManager.updateSettingItems();
    }

    public void onVolumeChange() {
        settingViewManager.onVolumeChange();
    }

    /**
     * Back from the chat goes through the chat manager, which decides what to show; back from the
     * conversation list pops the back stack.
     */
    public void OnMessageBack(View view) {
        if (!checkClickTime()) return;

        if (ContentView == detailMessageViewManager.getView()) {
            detailMessageViewManager.handleBackKeyOnMainView();
        } else if (ContentView == sortMessageViewManager.getView()) {
            removeTopContentView();
        }
    }

    // 清除SOS用户及地图上的轨迹和路线
    public void clearSOS(View view) {
        // Clears the SOS users as well as the map track, markers and route drawn for them.
        service.getSOSUserIds().clear();
        mapViewManager.clearTrack();
        mapViewManager.updateSpeakerAndSOSMarker();
        mapViewManager.clearRouteOverlay();
    }

    public void mapUp(View view) {
        if (!checkClickTime()) return;
        // Pans by half the stored screen height. Example: on a 1280-pixel-tall screen, up moves by
        // -640 and down by 640.
        mapViewManager.mapScrollBy(0, -size.y / 2);
    }

    public void mapDown(View view) {
        if (!checkClickTime()) return;
        mapViewManager.mapScrollBy(0, size.y / 2);
    }

    public void mapLeft(View view) {
        if (!checkClickTime()) return;
        mapViewManager.mapScrollBy(-size.x / 2, 0);
    }

    public void mapRight(View view) {
        if (!checkClickTime()) return;
        mapViewManager.mapScrollBy(size.x / 2, 0);
    }

	/**
	 * Locks the login fields only when both an account and a password are stored, so an empty
	 * login form stays editable.
	 */
	public void lockAccount() {
		String account = AndroidUtil.loadSharedPreferences(this, "Account", null);
		String password = AndroidUtil.loadSharedPreferences(this, "Password", null);
		if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
			loginViewManager.lockAccount();
		}
	}

	/**
	 * Every screen change goes through here. It may substitute another view, detaches the view
	 * from any old parent, sets full screen only for the welcome view, applies forced orientation,
	 * saves the outgoing focus, pushes onto the back stack, ends photo or patrol sessions when
	 * their screens are left and runs on-show hooks. An exception skips the remaining steps and is
	 * only logged.
	 */
	@Override
	public void setContentView(View view) {
		if(view != null) {
			try {
				// Fangzoushi builds show their own view in place of any requested view other than
				// settings and login.
				if(Config.VersionType == Config.VERSION_Fangzoushi && (settingViewManager == null || view != settingViewManager.getView())
						&& (loginViewManager == null || view != loginViewManager.getView())
						&& fangzoushiViewManager != null) {
					view = fangzoushiViewManager.getView();
				}
				// Abell_Kom builds show the welcome view wherever the login view is requested.
				if(Config.VersionType == Config.VERSION_Abell_Kom && loginViewManager != null && view == loginViewManager.getView()) {
					view = welcomeViewManager.getView();
				}
				// The simple login view is refused outside simple-view builds; the call returns
				// without changing the screen.
				if(simpleLoginViewManager != null && view == simpleLoginViewManager.getView()
						&& !Config.isSimpleViewVersion()) {
					return;
				}
				// A view can have only one parent, so a view reused from the back stack is
				// detached from its old parent before being set again.
				ViewGroup parent = (ViewGroup) view.getParent();
				Log.e("MainView", "setContentView:parent:" + parent);
				if(parent != null) {
					parent.removeView(view);
				}
				if(view == welcomeViewManager.getView()) {
					Log.e("MainView", "setContentView:setFullScreen");
					setFullScreen();
				} else {
					Log.e("MainView", "setContentView:cancelFullScreen");
					cancelFullScreen();
				}
				// Forced orientations use the ActivityInfo values: 0 landscape, 1 portrait, 6
				// sensor landscape, 9 reverse portrait.
				if(Config.isForceLandScape()) {
					setOrientation(0);
				} else if(Config.isForcePortrait()) {
					setOrientation(1);
				} else if(Config.isForceSensorLandScape()) {
					setOrientation(6);
				} else if(Config.isForceReversePortrait()) {
					setOrientation(9);
				}
				// Special screens always show their own view full screen, whatever view was
				// requested.
				if(Config.isSpecialScreen() && specialViewManager != null) {
					setFullScreen();
					view = specialViewManager.getView();
				}
				Log.e("MainView", "setContentView:saveFocus");
				// Runs before the switch, while the top of the back stack is still the outgoing
				// view, so its focused child is saved for refreshFocus.
				saveFocus();
				Log.e("MainView", "setContentView:" + view);
				super.setContentView(view);
				ContentView = view;
				// A view already on top is not pushed again, so removeTopContentView, which
				// re-shows the new top, does not duplicate it.
				if(contentViewList.size() == 0 || contentViewList.get(contentViewList.size() - 1) != ContentView) {
					contentViewList.add(ContentView);
					for(int i = 0; i < contentViewList.size(); i++) {
						Log.i("MainView", "contentViewList:" + i + ":" + String.valueOf(contentViewList.get(i)));
					}
				}
				// Leaving the chat screen ends a photo session started from a message
				if(view != detailMessageViewManager.getView() && videoSessionManager != null) {
					VideoSession photoSession = videoSessionManager.getVideoSessionByMode(VideoSession.VIDEO_MODE_GETPHOTO);
					if(photoSession != null && photoSession.getSceneType() == VideoSession.SceneType_Message) {
						videoSessionManager.endGetPhoto();
					}
				}
				// Leaving the patrol screen ends its photo and video sessions
				if(view != patrol2Manager.getView() && videoSessionManager != null) {
					VideoSession photoSession = videoSessionManager.getVideoSessionByMode(VideoSession.VIDEO_MODE_GETPHOTO);
					if(photoSession != null && photoSession.getSceneType() == VideoSession.SceneType_Patrol) {
						videoSessionManager.endGetPhoto();
					}
					VideoSession patrolVideoSession = videoSessionManager.getVideoSessionByMode(VideoSession.VIDEO_MODE_PatrolVideo);
					if(patrolVideoSession != null) {
						videoSessionManager.endVideoSession(patrolVideoSession, true, true);
					}
					VideoSession patrolAudioSession = videoSessionManager.getVideoSessionByMode(VideoSession.VIDEO_MODE_PatrolAudio);
					if(patrolAudioSession != null) {
						videoSessionManager.endVideoSession(patrolAudioSession, true, true);
					}
				}
				// Per-screen hooks: focus for zfy and login, focus links and message reset for the
				// main view, list focus for groups and messages, notifications for chat and
				// settings.
				if(zfyViewManager != null && view == zfyViewManager.getView()) {
					AndroidUtil.requestFocusAfterLayout(zfyViewManager.getGridView());
				} else if(loginViewManager != null && view == loginViewManager.getView()) {
					loginViewManager.refreshLoginNextFocusUpDownId();
				} else if(mainViewManager != null && view == mainViewManager.getView()) {
					mainViewManager.refreshMainNextFocusLeftRightId();
					if(isShowingSortMessageView()) {
						doOnShowMessage();
					}
				} else if(groupViewManager != null && view == groupViewManager.getView()) {
					doOnShowGroup();
				} else if(sortMessageViewManager != null && view == sortMessageViewManager.getView()) {
					doOnShowMessage();
				} else if(detailMessageViewManager != null && view == detailMessageViewManager.getView()) {
					detailMessageViewManager.notifyShowView();
				} else if(settingViewManager != null && view == settingViewManager.getView()) {
					doOnShowSetting();
				}
				// The map resumes only while visible and is paused on every other screen.
				if(isShowingMap()) {
					doOnShowMap();
				} else {
					mapViewManager.pauseMap();
				}
			} catch (Exception e) {
				Log.e("setContentView", e.getMessage());
			}
		}
	}

	/**
	 * Stores the focused child of the top view in the view's tag under R.id.tag1, where
	 * refreshFocus reads it back; nothing is stored if no child has focus.
	 */
	public void saveFocus() {
		if(contentViewList.size() > 0) {
			View lastView = contentViewList.get(contentViewList.size() - 1);
			View focusedView = lastView.findFocus();
			Log.i("MainView", "LastView setTag:" + focusedView);
			if(focusedView != null) {
				lastView.setTag(R.id.tag1, focusedView);
			}
		}
	}

	public void leaveGroup(View v) {
		groupViewManager.dismissPopupWindow();
		// Does nothing when the user is not in a group.
		if(service.isNotInGroup()) {
			return;
		}
		service.LeaveGroup();
	}

	/**
	 * Logs out and calls exit() after 3 s whatever the logout does; ConstructLogoutingView may
	 * already exit after 2 s when no logout was needed.
	 */
	public void closeApplication(View v) {
		groupViewManager.dismissPopupWindow();
		isExiting = true;
		logout(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MainView.this.exit();
			}
		}, 3000);
	}

	public void logout(View v) {
		groupViewManager.dismissPopupWindow();
		ConstructLogoutingView();
	}

	/**
	 * The tag must be a Long user id; mode 10 is used here, while the other invite handlers use
	 * modes 16, 11, 26, 12, 13, 15 and 17.
	 */
	public void InviteVideo(View v) {
		if(v.getTag() != null) {
			long userId = (Long) v.getTag();
			String userName = service.getUserName(userId);
			videoSessionManager.InviteVideo(userId, userName, 10, true);
		}
	}

	public void InviteAudioAutoChat(View v) {
		if(v.getTag() != null) {
			long userId = (Long) v.getTag();
			String userName = service.getUserName(userId);
			videoSessionManager.InviteVideo(userId, userName, 16, true);
		}
	}

	/**
	 * The voice-call FEC preference is applied to the service first, then the new audio protocol
	 * setting picks mode 26 or mode 11.
	 */
	public void InviteAudio(View v) {
		if(AndroidUtil.loadSharedPreferences(this, Constant.VoiceCallFec, Constant.getDefaultVoiceCallFec()).booleanValue()) {
			service.setVoiceCallFec(true);
		} else {
			service.setVoiceCallFec(false);
		}
		if(v.getTag() != null) {
			long userId = (Long) v.getTag();
			String userName = service.getUserName(userId);
			if(AndroidUtil.loadSharedPreferences(this, Constant.EnableNewAudioProtocol,
					Constant.getDefaultEnableNewAudioProtocol()).booleanValue()) {
				videoSessionManager.InviteVideo(userId, userName, 26, true);
			} else {
				videoSessionManager.InviteVideo(userId, userName, 11, true);
			}
		}
	}

	public void NotifyInviteVideo(long userId, String userName, int mode) {
		videoSessionManager.NotifyInviteVideo(userId, userName, mode);
	}

	public void NotifyVideoEnd(long userId, boolean flag) {
		videoSessionManager.NotifyVideoEnd(userId, flag);
	}

	public void NotifyVideoStart(long userId) {
		videoSessionManager.NotifyVideoStart(userId, false);
	}

	public void voiceBroadcast(String text, boolean flag) {
		if(service != null) {
			service.voice(text, flag);
		}
	}

	/**
	 * Sets FLAG_FULLSCREEN; used for the welcome view and special screens.
	 */
	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * The mask covers only FLAG_FULLSCREEN, so this clears that flag; the FORCE_NOT_FULLSCREEN bit
	 * lies outside the mask and is not set.
	 */
	private void cancelFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * When the network returns, update checks that have not yet succeeded run again. ZIVER builds
	 * start recording video when the network is lost and no recording is running.
	 */
	public void onNetworkConnectedChanged(boolean isConnected) {
		if(isConnected) {
			if(!updateManager.isCheckUpdateSuccess()) {
				checkUpdate(true);
			}
			if(!updateFileManager.isCheckUpdateSuccess()) {
				checkFileUpdate(true);
			}
		}
		if(!isConnected && Config.VersionType == Config.VERSION_ZIVER && videoSessionManager.getVideoSessionByMode(VideoSession.VIDEO_MODE_VIDEORECORD) == null) {
			recordVideo();
		}
	}
	
	public void showSimpleSetting(View v) {
		setContentView(simpleSettingViewManager.getView());
	}

	public void setCurrentBackMode(int backMode) {
		mainViewManager.setCurrentBackMode(backMode);
	}

	/**
	 * Picks a photo either with the in-app file manager (mode 3 when sending files is enabled,
	 * otherwise 2) or with the system picker, whose result comes back as request 1002.
	 */
	public void OnMessageMoreFunctionsPhoto(View v) {
		if (!checkClickTime()) {
			return;
		}

		try {
			if (Config.EnablePickPhotoOnMessage(this)) {
				boolean enableSendFile = AndroidUtil.loadSharedPreferences(this, Constant.EnableSendFile, Constant
						.getDefaultEnableSendFile());
				int mode = enableSendFile ? 3 : 2;
				getFileManager().showView(true, 1, mode, false, false);
			} else {
				Intent intent = AndroidUtil.getPickPictureIntent(this);
				if (intent != null) {
					startActivityForResult(intent, 1002);
				}
			}
		} catch (Exception e) {
			Log.e("MainView", "OnMessageMoreFunctionsPhoto:" + e.getMessage());
		}
	}

	/**
	 * Takes a photo with the in-app camera session for messages, or with the camera app writing to
	 * takePictureFile, whose result comes back as request 1001.
	 */
	public void OnMessageMoreFunctionsfilming(View v) {
		if (!checkClickTime()) {
			return;
		}

		try {
			if (Config.EnableGetPhotoOnMessage(this)) {
				getPhoto(VideoSession.SceneType_Message);
			} else {
				takePictureFile = AndroidUtil.getTakePictureFile(this);
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uri = AndroidUtil.getUriFromFile(this, takePictureFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 1001);
			}
		} catch (Exception e) {
			Log.e("MainView", "OnMessageMoreFunctionsfilming：" + e.getMessage());
		}

	}

	public void onShowMessageFullPicture(View v) {
		MyMessage message = (MyMessage) v.getTag();
		detailMessageViewManager.onShowMessageFullPicture(message);
	}
	
	/**
	 * Each request code is handled in the switch; camera request 1001 is handled after it, and
	 * every result is also handed to the patrol manager.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("poc", "onActivityResult: requestCode:" + requestCode + " resultCode:" + resultCode + " intent:" + data);
		switch (requestCode) {
			case 1002:
				// Gallery picks are sent only when the content URI resolves to an existing file
				// path; sendFile then sends only while a chat is showing.
				if (resultCode == RESULT_OK && data != null) {
					Uri uri = data.getData();
					Log.i("GALLERY_REQUEST", "uri:" + uri);
					String path = UriToFilePath.getPath(MainView.this, uri);
					Log.i("GALLERY_REQUEST", "path:" + uri);
					if(path != null) {
						File file = new File(path);
						if (file.exists()) {
							Log.i("GALLERY_REQUEST", "isImageFileType:" + MediaFile.isImageFileType(path));
							sendFile(file);
						}
					}
				}
				break;
			case 1013:
				// Picked files larger than MaxSendFileLength megabytes are refused with a toast.
				// Example: a limit of 10 allows 10 × 1024 × 1024 = 10,485,760 bytes.
				if (resultCode == RESULT_OK && data != null) {
					Uri uri = data.getData();
					Log.i("FILE_REQUEST", "uri:" + uri);
					String path = UriToFilePath.getPath(MainView.this, uri);
					Log.i("FILE_REQUEST", "path:" + uri);
					if(path != null) {
						File file = new File(path);
						if (file.exists()) {
							int MaxSendLength = AndroidUtil.loadSharedPreferences(this,
									Constant.MaxSendFileLength, Constant.getDefaultMaxSendFileLength());
							if (file.length() <= MaxSendLength * 1024 * 1024) {
								sendFile(file);
							} else {
								AndroidUtil.showToast(this, getString(R.string.SendFileTooLarge));
							}
						}
					}
				}
				break;
			case 1003:
				LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
				locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				break;
			case 1010:
				// Copies the external input activity's "input results" into the focused EditText
				// and moves the cursor to its end.
				if (data != null) {
					String result = data.getStringExtra("input results");
					View v = getCurrentFocus();
					if (v != null && v instanceof EditText) {
						EditText editText = (EditText) getCurrentFocus();
						editText.setText(result);
						editText.setSelection(result.length());
					}
				}
				break;
			case 1015:
				Log.i("MainView", "REQUEST_CHECK_TTS_DATA:" + resultCode);
				// Only logs the voices the TTS engine reports as available.
				if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
					Log.i("MainView", "REQUEST_CHECK_TTS_DATA:CHECK_VOICE_DATA_PASS");
					ArrayList<String> locations = data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);

					for (String location : locations) {
						Log.i("MainView", "REQUEST_CHECK_TTS_DATA:" + location);
					}
				} else {
					Log.i("MainView", "REQUEST_CHECK_TTS_DATA:ERROE");
				}
				break;
			case 1014:
				if(settingViewManager != null) {
					settingViewManager.onFloatPermissionResult();
				}
				Log.i("MainView", "FLOATPERMISSION_REQUEST_CODE");
				break;
			// Saves the granted document-tree URI for the removable SD card path, so later writes
			// to the card can use it.
			case 1012:
				if(data != null) {
					if(data.getData() != null) {
						Uri uri= data.getData();
						DocumentsUtils.saveTreeUri(this, AndroidUtil.getRemovableSdCardPath(this), uri);
						Log.i("showOpenDocumentTree", "uri:" + uri);
					}
				}
				break;
			// With write-settings access, MTK background power saving is turned off and the
			// rotation setting is applied again.
			case 1016:
				Log.i("MainView", "REQUEST_WRITE_SETTINGS_CODE:" + resultCode);
				if(AndroidUtil.canWriteSettings(this)) {
					AndroidUtil.setMTKBgPowerSave(this, false);
					updateAutomaticRotation(false);
				}
				break;
			case 1017:
				Log.i("MainView", "REQUEST_LOCATION_PERMISSION_CODE:" + resultCode);
				// A result code of 1 from RequestLocationPermissionActivity triggers the system
				// location permission check.
				if(resultCode == 1) {
					AndroidUtil.checkLocationPermission(this);
				}
				break;
		}

		// A picture taken with the camera app is sent to the open chat
		if(requestCode == 1001 && resultCode == RESULT_OK) {
			Log.i("poc", "onActivityResult RESULT_OK");
			// Sent only if the camera produced the file and the chat is still showing; the current
			// chat's tag decides the receiver.
			if (takePictureFile != null && takePictureFile.exists() && isShowingDetailMessageView()) {
				service.compressAndSendPicture(takePictureFile, detailMessageViewManager.getMessageTag().getId(), detailMessageViewManager.getMessageTag().getType(), true);
			}
		}

		if(patrol2Manager != null) {
			patrol2Manager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void setActiveEditText(EditText editText) {
		this.activeEditText = editText;
	}

	/**
	 * Lets a click through only when more than 300 ms have passed since the last accepted one.
	 * Example: accepted at 1000 ms, a click at 1200 is rejected without updating the time, and one
	 * at 1350 is accepted.
	 */
	private boolean checkClickTime() {
		if(System.currentTimeMillis() - lastClickTime > 300) {
			lastClickTime = System.currentTimeMillis();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		Log.i("onConfigurationChanged", config.toString());
		Log.i("onConfigurationChanged", "ScreenWidth:" + AndroidUtil.getScreenWidthPixels(this));
		Log.i("onConfigurationChanged", "ScreenHeight:" + AndroidUtil.getScreenHeightPixels(this));
		super.onConfigurationChanged(config);
		
		if(zfyViewManager != null) {
			zfyViewManager.onConfigurationChanged();
		}
		
		if(videoSessionManager != null) {
			videoSessionManager.onConfigurationChanged();
		}
	}

	public void requestFocus() {
		if(ContentView != null) {
			ContentView.requestFocus();
		}
	}

	/**
	 * The tag must be a MessageTag naming a user. Needs a network; builds an outgoing text with
	 * the call-alarm content, stores it, plays a tone, sends it and refreshes that conversation.
	 */
	public void callAlarm(View v) {
		groupViewManager.dismissPopupWindow();
		if(!service.checkNetWork(true)) {
			return;
		}
		MessageTag messageTag = (MessageTag) v.getTag();
		long userId = messageTag.getId();
		User user = service.getUser(userId);
		if(user != null) {
			MyMessage message = new MyMessage();
			message.setMyId(service.GetId());
			message.setMessage(getString(R.string.CallAlarmContent));
			message.setTime(dateFormat.format(System.currentTimeMillis()));
			message.setType(1);
			message.setData(null);
			message.setContentType(1);
			message.setGroupId(0L);
			message.setOtherId(userId);
			message.setOtherName(user.getName());
			service.playVoice(5);
			long messageId = dataBaseManager.addMessage(message);
			service.SendUserMsg(messageId, userId, getString(R.string.CallAlarmContent));
			updateMessageByMessageTag(messageTag, true);
		}
	}

	/**
	 * Sends video to the VideoDispatcher user (mode 15) when that user exists and has a status
	 * other than 1; otherwise it uses mode 17 with a fixed id and the VideoUpload label.
	 */
	public void uploadVideo() {
		long dispatcherId = AndroidUtil.loadSharedPreferences(this, "VideoDispatcher", 0L).longValue();
		Log.i("uploadVideo", "VideoDispatcher:" + dispatcherId);
		if(dispatcherId > 0) {
			User user = service.getUser(dispatcherId);
			if(user != null && user.getStatus() != 1) {
				videoSessionManager.InviteVideo(dispatcherId, user.getName(), 15, true);
				return;
			}
		}
		videoSessionManager.InviteVideo(4294967295L, getString(R.string.VideoUpload), 17, true);
	}

	public void uploadVideo(View v) {
		uploadVideo();
	}

	/**
	 * Shows the chat for the tag and selects the message page, so going back lands on messages.
	 */
	public void showDetailMessageView(MessageTag messageTag) {
		setContentView(detailMessageViewManager.getView());
		detailMessageViewManager.notifyOpenView(messageTag);
		mainViewManager.setCurrentItem(MainViewManager.Page_Message);
	}

	/**
	 * Zfy builds show the map as its own screen; others select the map page, but only if the main
	 * pager contains the map.
	 */
	public void showMapView() {
		if(Config.IsZfyVersion()) {
			setContentView(mapViewManager.getView());
		} else if(mainViewManager.contains(mapViewManager.getView())) {
			mainViewManager.setCurrentItem(MainViewManager.Page_Map);
		}
	}

	public void returnMainView() {
		Log.i("MainView", "returnMainView");
		if(Config.IsZfyVersion()) {
			setContentView(zfyViewManager.getView());
		} else {
			setContentView(mainViewManager.getView());
		}
	}

    /**
     * Hides the badges and zeroes the stored count under "message_" plus the user id, and on MAX11
     * also the audio count; service must be set.
     */
    public void resetUnreadMessageCount() {
        mainViewManager.setMessageNumberImageViewVisibility(View.GONE);
        zfyViewManager.setMessageNumberImageViewVisibility(View.GONE);
        AndroidUtil.saveSharedPreferences(this, "message_" + service.GetId(), 0);
        settingViewManager.updateMessageNum();
        if (Build.MODEL.equals("MAX11")) {
            AndroidUtil.saveSharedPreferences(service, "message_audio_" + service.GetId(), 0);
            GlobalConfig.setUnreadCount(this, 0);
        }
    }

    /**
     * Each manager rebuilds the parts that depend on privileges; the main view also rebuilds its
     * page list.
     */
    public void UpdatePrivilege() {
        settingViewManager.onUpdatePrivilege();
        groupViewManager.onUpdatePrivilege();
        mainViewManager.setPageViewList();
        simpleSettingViewManager.onUpdatePrivilege();
    }

    private void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void OnBack(View view) {
        if (!checkClickTime()) {
            return;
        }
        removeTopContentView();
    }

    public Handler getHandler() {
        return handler;
    }

    public void playVoice(int voiceid) {
        service.playVoice(voiceid);
    }

    public void openFile(View view) {
        // Opens the file manager with its mode flags set for file upload; openFileUpload passes
        // the same arguments.
        myFileManager.showView(true, 0, 15, true, true);
    }

    /**
     * Non-patrol uploads also open the conversation MessageTag(1, 0), the one uploadFiles records
     * every upload under (otherId 1).
     */
    public void uploadFile(List<File> files, boolean isPatrol) {
        uploadFiles(files, isPatrol);
        if (!isPatrol) {
            showDetailMessageView(new MessageTag(1L, 0));
        }
    }

    public PocService getService() {
        return service;
    }

    public String getAccount() {
        return service.GetAccount();
    }

    public String getName() {
        return service.GetSelfName();
    }

    public void toSystemSetting(View view) {
        if (Config.isUniproDevice()) {
            AndroidUtil.openUniproSetting(this);
        } else {
            AndroidUtil.startActivity(getApplicationContext(), "android.settings.SETTINGS");
        }
    }

    /**
     * Example: the first call only counts; the second and later calls show the error on the zfy
     * and main views, until hideErrorView resets the count.
     */
    public void showErrorView() {
        loginFailCount++;

        if (loginFailCount >= 2) {
            zfyViewManager.showErrorView();
            mainViewManager.showErrorView();
        }
    }

    public void hideErrorView() {
        loginFailCount = 0;
        zfyViewManager.hideErrorView();
        mainViewManager.hideErrorView();
    }

    public void showSystemSetting(View view) {
        toSystemSetting(null);
    }

    /**
     * Back handling for Unipro devices, whose back key-ups onKeyUp passes on. It runs only with
     * window focus, not just after a deletion in an EditText, not within 100 ms of focus gain and
     * not while the soft keyboard shows; it then acts like a back key-up.
     */
    public void handleUniproBackKey() {
        Log.i("MainView", "handleUniproBackKey:hasWindowFocus:" + hasWindowFocus());
        if (hasWindowFocus()) {
            Log.i("MainView", "handleUniproBackKey:needInterceptUniproBackKey:" + needInterceptUniproBackKey);
            if (needInterceptUniproBackKey) {
                needInterceptUniproBackKey = false;
                return;
            }
            Log.i("MainView", "handleUniproBackKey:lastHasWindowFocusTime:" + (System.currentTimeMillis() - lastHasWindowFocusTime));
            if ((System.currentTimeMillis() - lastHasWindowFocusTime) < 100) {
                return;
            }
            Log.i("MainView", "handleUniproBackKey:isSoftShowing:" + isSoftShowing());
            if (isSoftShowing()) {
                return;
            }
            handleBackKey(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    public void openSettings(View v) {
        setCurrentItem(MainViewManager.Page_Setting);
        groupViewManager.dismissPopupWindow();
    }

    /**
     * True when no view has been set yet or one of the login-type or welcome views is showing.
     */
    public boolean currentIsOfflineView() {
        if (ContentView != null && ContentView != loginViewManager.getView() && ContentView != welcomeViewManager.getView() && ContentView != logoLoginViewManager.getView()
                && ContentView != simpleLoginViewManager.getView()) {
            Log.e("ConstructLoginingView", "currentIsOfflineView:false");
            return false;
        }
        Log.e("ConstructLoginingView", "currentIsOfflineView:true");
        return true;
    }

    public void setOrientation(int orientation) {
        // Zfy builds ignore -1 (SCREEN_ORIENTATION_UNSPECIFIED) and keep the orientation they
        // have.
        if (Config.IsZfyVersion() && orientation == -1) {
            return;
        }
        setRequestedOrientation(orientation);
        Log.i("setOrientation", "orientation:" + orientation);
    }

    /**
     * Sends video to every checked user with mode 15; only the last one gets isVoice true.
     * Example: checked [5] and tag 9 gives 5 with false and 9 with true. The checked list is
     * cleared afterwards.
     */
    public void videoBackhaul(View v) {
        if (v.getTag() != null) {
            long userId = (Long) v.getTag();
            if (!service.getCheckedUserIds().contains(userId)) {
                service.getCheckedUserIds().add(Long.valueOf(userId));
            }
            for (int i = 0; i < service.getCheckedUserIds().size(); i++) {
                long id = (Long) service.getCheckedUserIds().get(i);
                String title = service.getUserName(id);
                boolean isVoice = false;
                if (i == (service.getCheckedUserIds().size() - 1)) {
                    isVoice = true;
                }
                videoSessionManager.InviteVideo(id, title, 15, isVoice);
            }
            service.getCheckedUserIds().clear();
        }
    }

    /**
     * Only filter type 1 uses typed characters; the service keeps the filter and the group list
     * re-applies it.
     */
    public void addUserListFilterCode(char c) {
        if (Config.getFilterType(this) == 1 && service != null) {
            service.AddUserFilterCode("" + (c));
            groupViewManager.UpdateUserListFilter();
        }
    }

    public void ClearUserListFilter() {
        if (Config.getFilterType(this) == 1 && service != null) {
            service.ClearUserFilter();
            groupViewManager.UpdateUserListFilter();
        }
    }

    /**
     * Returns the service's result, which handleBackKey treats as "back consumed"; false when
     * filtering is off, the list is not a user list or there is no service.
     */
    public boolean CutUserListFilter() {
        boolean ret = false;
        if (Config.getFilterType(this) == 1) {
            if (PocService.ShowType == 3 || PocService.ShowType == 2) {
                if (service != null) {
                    ret = service.CutUserFilter();
                    groupViewManager.UpdateUserListFilter();
                }
            }
        }
        return ret;
    }

    /**
     * Only shows positions while the map is visible.
     */
    public void checkShowUsersPosition() {
        if (isShowingMap()) {
            Log.e("MainView", "checkShowUsersPosition");
            mapViewManager.showUsersPosition();
        }
    }

    public void toMyPosition(View v) {
        if (!checkClickTime()) {
            return;
        }
        mapViewManager.toMyPosition();
    }

    public void mapZoomIn(View v) {
        if (!checkClickTime()) {
            return;
        }
        mapViewManager.mapZoomIn();
    }

    public void mapZoomOut(View v) {
        if (!checkClickTime()) {
            return;
        }
        mapViewManager.mapZoomOut();
    }

    public void showMessageView() {
        setContentView(sortMessageViewManager.getView());
        sortMessageViewManager.listViewRequestFocus();
    }

    /**
     * Waits 500 ms for the file, then refreshes the gallery, remembers the path and notifies the
     * video sessions. Outside a get-photo session, with privilege 16384 and UploadPhoto on (the
     * default), the photo is stored as an upload message and sent if online; offline it is only
     * stored.
     */
    public void handleTakePicture(String filepath) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                File file = new File(filepath);
                if (!file.exists()) {
                    return;
                }
                AndroidUtil.RefreshSystemAlbumFile(MainView.this, filepath);

                lastTakePicturePath = filepath;

                videoSessionManager.handleTakePicture(filepath);

                if (videoSessionManager.getSelectVideoSession() == null || videoSessionManager.getSelectVideoSession().getMode() != VideoSession.VIDEO_MODE_GETPHOTO) {
                    if (service.hasPrivilege(16384)) {
                        if (AndroidUtil.loadSharedPreferences(MainView.this, "UploadPhoto", true)) {
                            MyMessage message = new MyMessage();
                            message.setMyId(service.GetId());
                            message.setTime(dateFormat.format(System.currentTimeMillis()));
                            message.setType(1);
                            message.setData(null);
                            message.setOtherId(1L);
                            message.setOtherName(getString(R.string.MyUpload));
                            message.setContentType(3);
                            message.setUriString(filepath);
                            message.setState(1);
                            message.setSize(file.length());
                            long id = dataBaseManager.addMessage(message);
                            MessageTag messageTag = new MessageTag(1L, 0);
                            updateMessageByMessageTag(messageTag, true);
                            if (currentStatus == 2) {
                                service.SendPhotoUser(1L, file, id);
                            }
                        }
                    }
                }
            }
        }, 500);
    }

    public void openFullPhoto(View v) {
        videoSessionManager.openFullPhoto();
    }

    /**
     * Each file is stored as a message to conversation 1 and queued with the message manager;
     * missing or null files are skipped. Content type comes from the extension: image 3, audio 2,
     * video 4, anything else 5.
     */
    public void uploadFiles(List<File> files, boolean isPatrol) {
        Log.i("MainView", "uploadFiles:files:" + files.size() + ",silent:" + isPatrol);
        for (int j = 0; j < files.size(); j++) {
            File file = files.get(j);
            if (file == null || !file.exists()) {
                continue;
            }

            int contentType = 5;
            if (MediaFile.isImageFileType(file.getPath())) {
                contentType = 3;
            } else if (MediaFile.isAudioFileType(file.getPath())) {
                contentType = 2;
            } else if (MediaFile.isVideoFileType(file.getPath())) {
                contentType = 4;
            }

            MyMessage message = new MyMessage();
            message.setMyId(service.GetId());
            message.setTime(dateFormat.format(System.currentTimeMillis()));
            message.setType(1);
            message.setData(null);
            message.setOtherId(1L);
            message.setOtherName(getString(R.string.MyUpload));
            message.setContentType(contentType);
            message.setUriString(file.getAbsolutePath());
            message.setState(6);
            message.setSize(file.length());
            long id = dataBaseManager.addMessage(message);
            updateMessageByMessageTag(new MessageTag(1L, 0), true);

            service.getMessageManager().sendFile(file, id, isPatrol);
        }

        // Non-patrol uploads are announced once for the whole batch; patrol uploads stay silent.
        if (!isPatrol) {
            service.voice(getString(R.string.Start) + " " + getString(R.string.FileUpload), false);
            AndroidUtil.showToast(this, getString(R.string.AlreadyAddedToTheUploadQueue));
        }
    }

    /**
     * Only switches the screen and brings the app forward when the screen is on and unlocked.
     */
    public void showSimpleLoginView() {
        boolean isScreenOn = AndroidUtil.isScreenOn(this);
        boolean isScreenLocked = AndroidUtil.isScreenLocked(this);
        if (isScreenOn && !isScreenLocked) {
            setContentView(simpleLoginViewManager.getView());
            AndroidUtil.startMainActivity(getApplicationContext(), getPackageName());
        }
    }

    public void resetLastVoiceItemName() {
        groupViewManager.resetLastVoiceItemName();
    }

    /**
     * The selected row's tag must be a Group; with no selection, or the group already active, the
     * service only speaks a prompt.
     */
    public void enterSelectedGroup() {
        if (groupViewManager.getListView().getSelectedView() == null) {
            service.voiceNoSelect(true);
            return;
        }

        Group selectGroup = (Group) groupViewManager.getListView().getSelectedView().getTag();

        if (selectGroup.getGroupId() == service.GetActiveGroupId()) {
            service.voiceAlreadyInTheGroup(true);
        } else {
            service.EnterGroup(selectGroup.getGroupId(), false);
        }
    }

    /**
     * The selected row's tag must be a User; with no selection the service speaks a prompt.
     */
    public void singleCall() {
        if (groupViewManager.getListView().getSelectedView() == null) {
            service.voiceNoSelect(true);
            return;
        }

        User selectUser = (User) groupViewManager.getListView().getSelectedView().getTag();

        service.setSelectedUserId(selectUser.getId());
        service.singleCallSelectedUser();
    }

    /**
     * Posted to the activity handler so the view updates run on its thread. On T706 devices a
     * running recording restarts on camera id 10 and the audio source is checked again 5 s later.
     */
    public void notifyUvcCameraConnect(final boolean isConnected) {
        Log.e("MainView", "notifyUvcCameraConnect:" + isConnected);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentStatus == 2) {
                    groupViewManager.updateVideoImageViewVisibility();
                }
                settingViewManager.setVideoSize();
                UpdatePrivilege();

                if (Config.isT706Device()) {
                    if (videoRecoderManager.isHasStartVideoRecord()) {
                        Log.e("MainView", "notifyCameraConnect restartVideo");
                        videoRecoderManager.setCurrentCameraId(10);
                        Log.i("MainView", "convertCamera:restartVideoRecord");
                        videoRecoderManager.restartVideoRecord();
                        getVideoSessionManager().updateVideoView();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AudioRecordManager.getInstance(service).checkAudioSource();
                            }
                        }, 5000);
                    }
                }
            }
        });
    }

    /**
     * Posted so the keyboard is hidden after the current view change has been laid out.
     */
    public void hideSoftInputFromWindow() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AndroidUtil.hideSoftInputFromWindow(MainView.this, getWindow().getDecorView().getWindowToken());
            }
        });
    }

    public void hideSoftInputFromWindow(final IBinder windowToken) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AndroidUtil.hideSoftInputFromWindow(MainView.this, windowToken);
            }
        });
    }

    /**
     * Removing a reason that is not in the list changes nothing; the flag is cleared only when no
     * reason remains.
     */
    public void cancelKeepScreenOn(String flag) {
        screenOnFlagArrayList.remove(flag);
        Log.el("cancelKeepScreenOn", screenOnFlagArrayList);
        if (screenOnFlagArrayList.size() == 0) {
            Log.e("MainView", "cancelKeepScreenOn:clearFlags");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void updateBillExpireTime(String data) {
        settingViewManager.updateBillExpireTime(data);
    }

    public void onLocaleChanged() {
        settingViewManager.updateTTSEngineVisibility();
    }

    public void OnSimpleSettingClick(View view) {
        AndroidUtil.performChildClick(view);
    }

    public void notifyBluetoothSppConnecting(String data) {
        settingViewManager.notifyBluetoothSppConnecting(data);
    }

    public void notifyBluetoothSppConnected(String data) {
        settingViewManager.notifyBluetoothSppConnected(data);
    }

    public void notifyBluetoothSppDisConnected() {
        settingViewManager.notifyBluetoothSppDisConnected();
    }

    public void onBluetoothConnected() {
        settingViewManager.onBluetoothConnected();
    }

    /**
     * && binds tighter than ||: true when the map is the content view, or when the main view shows
     * its map page.
     */
    public boolean isShowingMap() {
        return mapViewManager != null && (ContentView == mapViewManager.getView() || ContentView == mainViewManager.getView()
                && mainViewManager.getCurrentItem() == MainViewManager.Page_Map);
    }

    /**
     * Same pattern as isShowingMap: the message list alone, or the main view on its message page.
     */
    public boolean isShowingSortMessageView() {
        return sortMessageViewManager != null && (ContentView == sortMessageViewManager.getView() || ContentView == mainViewManager.getView()
                && mainViewManager.getCurrentItem() == MainViewManager.Page_Message);
    }

    public boolean isShowingMessageView() {
        return isShowingSortMessageView() || isShowingDetailMessageView();
    }

    /**
     * Undoes notifyStartRecordVideo: unregisters both sensors, stops the infrared timer, writes 0
     * to the OTG node on T706 and notifies the sessions.
     */
    public void notifyStopRecordVideo() {
        MySensorManager.getInstance(service).unregisterLightSensorListener(Constant.SensorFlag_Video);
        MySensorManager.getInstance(service).unregisterAccSensorListener(Constant.SensorFlag_Video);
        if (deviceHandler != null) {
            deviceHandler.stopInfraredLightTimer();
        }
        if (Config.isT706Device()) {
            AndroidUtil.writeToDevice(0, "/sys/devices/virtual/phone_miscdrv/phone_misc/otg");
        }
        videoSessionManager.notifyStopRecordVideo();
    }

    public void closePhoto(View v) {
        if (!checkClickTime()) {
            return;
        }
        videoSessionManager.closePhoto();
    }

    /**
     * Synchronized so savers and muxers get chunks in order if called from more than one thread.
     * Audio chunks also go to each AAC saver that is saving; every chunk goes to each saving
     * muxer.
     */
    public synchronized void handleRecordData(MediaFormat format, byte[] data, boolean isVideo, boolean isSync, int size) {
        if (!isVideo) {
            if (audioSaveManager.isSaving()) {
                audioSaveManager.handleAACData(data);
            }
            if (patrolAudioSaveManager.isSaving()) {
                patrolAudioSaveManager.handleAACData(data);
            }
        }
        if (mediaMuxerManager.isSaving()) {
            mediaMuxerManager.handleRecordData(format, data, isVideo, isSync, size);
        }
        if (patrolVideoMediaMuxerManager.isSaving()) {
            patrolVideoMediaMuxerManager.handleRecordData(format, data, isVideo, isSync, size);
        }
    }

    /**
     * Nanfeng builds always copy the global account, and the password when one exists. Other
     * builds copy them only when the stored account or password is empty, and write the dealer
     * password file only when it is empty. A password not 40 characters long, the length of a
     * SHA-1 hex string, is hashed when encryption is on.
     */
    private void loadGlobalValue() {
        String account = AndroidUtil.loadSharedPreferences(this, "Account", null);
        String password = AndroidUtil.loadSharedPreferences(this, "Password", null);
        String localDealerPassword = CommonUtil.readFileContent(Config.getLocalDealearPasswordFilePath(this));
        String global_account = AndroidUtil.getGlobalValue(this, "zzd_account");
        String global_password = AndroidUtil.getGlobalValue(this, "zzd_password");
        String global_dealerPassword = AndroidUtil.getGlobalValue(this, "zzd_dealerPassword");
        Log.i("MainView", "global_account:" + global_account);
        // only whether the passwords are set is logged, never their values
        Log.i("MainView", "global_password:" + !TextUtils.isEmpty(global_password));
        Log.i("MainView", "global_dealerPassword:" + !TextUtils.isEmpty(global_dealerPassword));
        if (Config.VersionType == Config.VERSION_nanfeng) {
            AndroidUtil.saveSharedPreferences(this, "Account", global_account);
            if (!TextUtils.isEmpty(global_password)) {
                if (Config.EnableEncryptionPassword() && global_password.length() != 40) {
                    AndroidUtil.saveSharedPreferences(this, "Password", AndroidUtil.getSha1(global_password));
                } else {
                    AndroidUtil.saveSharedPreferences(this, "Password", global_password);
                }
            }
        } else {
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                if (!TextUtils.isEmpty(global_account)) {
                    AndroidUtil.saveSharedPreferences(this, "Account", global_account);
                }
                if (!TextUtils.isEmpty(global_password)) {
                    if (Config.EnableEncryptionPassword() && global_password.length() != 40) {
                        AndroidUtil.saveSharedPreferences(this, "Password", AndroidUtil.getSha1(global_password));
                    } else {
                        AndroidUtil.saveSharedPreferences(this, "Password", global_password);
                    }
                }
            }
            if (TextUtils.isEmpty(localDealerPassword)) {
                if (!TextUtils.isEmpty(global_dealerPassword)) {
                    CommonUtil.writeFileContent(Config.getLocalDealearPasswordFilePath(this), global_dealerPassword);
                }
            }
        }
    }

    /**
     * Registers the light sensor for night vision and the acceleration sensor when the build needs
     * them, starts the infrared timer, writes 1 to the OTG node on T706, and wakes the screen.
     */
    public void notifyStartRecordVideo() {
        if (Config.isSupportNightVision()) {
            MySensorManager.getInstance(service).registerLightSensorListener(Constant.SensorFlag_Video);
        }
        if (deviceHandler != null) {
            deviceHandler.startInfraredLightTimer();
        }
        if (Config.needRegisterAccSensorListener()) {
            MySensorManager.getInstance(service).registerAccSensorListener(Constant.SensorFlag_Video);
        }
        if (Config.isT706Device()) {
            AndroidUtil.writeToDevice(1, "/sys/devices/virtual/phone_miscdrv/phone_misc/otg");
        }
        videoSessionManager.notifyStartRecordVideo();
        AndroidUtil.ScreenOn(this);
    }

    public void doOnShowGroup() {
        groupViewManager.listViewRequestFocus();
        mapViewManager.pauseMap();
    }

    /**
     * Map settings, centre and positions are applied at once; the resume is posted and checks
     * again, since the screen may have changed by then.
     */
    public void doOnShowMap() {
        mapViewManager.setMap();
        mapViewManager.firstSetCenter();
        mapViewManager.showUsersPosition();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isShowingMap()) {
                    mapViewManager.resumeMap();
                }
            }
        });
    }

    /**
     * Showing the message list counts as reading it, so the unread count is reset here.
     */
    public void doOnShowMessage() {
        sortMessageViewManager.updateListView();
        sortMessageViewManager.listViewRequestFocus();
        mapViewManager.pauseMap();
        resetUnreadMessageCount();
    }

    public void doOnShowSetting() {
        mapViewManager.pauseMap();
        settingViewManager.doOnShowSetting();
    }

    /**
     * TE390 devices and special screens show the text; other builds ignore it.
     */
    public void updateSpecialViewContent(String contentText) {
        if (Config.isTE390Device()) {
            TE390Manager.getInstance(service).updateContentView(contentText);
        }

        if (Config.isSpecialScreen()) {
            specialViewManager.updateContentView(contentText);
        }
    }

    public void updateSpecialViewStatusBar() {
        if (Config.isSpecialScreen()) {
            specialViewManager.updateStatusBarView();
        }
    }

    public void openAppList(View v) {
        appListManager.showView();
    }

    /**
     * Preselects users whose id appears in the comma-separated PromptedUser preference; entries
     * that do not parse as a long are skipped. Example: "12,34" checks users 12 and 34, and OK
     * saves the checked ids joined by commas in list order.
     */
    public void setPromptedUser(View v) {
        service.updateAllUserItemlList();
        final String name[] = new String[PocService.AllUserList.size()];

        final long[] ids = new long[PocService.AllUserList.size()];
        final boolean[] selects = new boolean[PocService.AllUserList.size()];
        String selectedIds = AndroidUtil.loadSharedPreferences(this, "PromptedUser", "");
        final String[] ss = selectedIds.split(",");
        Log.e("setPromptedUser", "selectedIds:" + selectedIds);

        for (int i = 0; i < name.length; i++) {
            name[i] = PocService.AllUserList.get(i).getName();
            ids[i] = PocService.AllUserList.get(i).getId();
            for (int j = 0; j < ss.length; j++) {
                try {
                    if (Long.parseLong(ss[j]) == PocService.AllUserList.get(i).getId()) {// 已经被选中
                        selects[i] = true;
                    }
                } catch (Exception e) {}
            }

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.PleaseSelectUser));
        builder.setMultiChoiceItems(name, selects, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                selects[which] = isChecked;
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuilder sb = new StringBuilder();
                int selectCount = 0;
                for (int i = 0; i < name.length; i++) {
                    if (selects[i]) {
                        if (selectCount > 0) {
                            sb.append(",");
                        }
                        sb.append(ids[i]);
                        selectCount++;
                    }
                }
                AndroidUtil.saveSharedPreferences(MainView.this, "PromptedUser", sb.toString());
                Log.e("setPromptedUser", sb.toString());

            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Online builds show the microphone in the background (always on watch), plus SOS,
     * speaker-group, hang-up and JTKD views; sound mode and network speed show whenever a service
     * exists.
     */
    public void showFloatView() {
        if (service != null) {
            if (currentStatus == 2) {
                if (!MyActivityLifecycleCallbacks.getInstance().isForground() || Config.VersionType == Config.VERSION_watch) {
                    service.showMicrophone();
                }
                service.getFloatWindowManager().showSOSView();
                service.getFloatWindowManager().showEnterSpeakerGroupView();
                service.getFloatWindowManager().showHangUpGroupViewView();
                if (Config.VersionType == Config.VERSION_JTKD) {
                    service.showJTKDAlamrView();
                }

            }
            service.showSoundModeView();
            service.showNetworkSpeedView();
        }
    }

    public void clickDetailTextMessage(View v) {
        ListViewItem item = (ListViewItem) v.getTag();
        detailMessageViewManager.clickDetailTextMessage(item);
    }

    public void onBluetoothBatteryChange(final int battery) {
        settingViewManager.onBluetoothBatteryChange(battery);
    }

    /**
     * Posted to the activity handler, so the location callback may come from another thread.
     */
    public void notifyRealSetGps(final float iLastLng, final float iLastLat) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                settingViewManager.notifyRealSetGps(iLastLng, iLastLat);
                if (Config.VersionType == Config.VERSION_watch_position) {
                    watchPositionViewManager.notifyRealSetGps(iLastLng, iLastLat);
                }

            }
        });
    }

    public void editDealearPassword(View v) {
        if (!checkClickTime()) {
            return;
        }
        loginViewManager.editDealearPassword();
    }

    /**
     * Pinning gives the group one more than the highest index used so far, so the latest pinned
     * group gets the largest index. Example: MaxGroupTopIndex 3 gives this group 4. removeFromTop
     * sets 0.
     */
    public void stickyOnTop(View v) {
        long groupId = (Long) v.getTag();
        Log.e("stickyOnTop", "groupId:" + groupId);
        int index = AndroidUtil.loadSharedPreferences(this, "MaxGroupTopIndex", 0);
        index++;
        Log.e("stickyOnTop", "MaxGroupTopIndex:" + index);
        AndroidUtil.saveSharedPreferences(this, "MaxGroupTopIndex", index);
        AndroidUtil.saveSharedPreferences(this, "GroupTopIndex-" + groupId, index);
        service.updateGroupList();
        service.updateGroupAndUserList();
        groupViewManager.dismissPopupWindow();
    }

    public void removeFromTop(View v) {
        long groupId = (Long) v.getTag();
        Log.e("removeFromTop", "groupId:" + groupId);
        AndroidUtil.saveSharedPreferences(this, "GroupTopIndex-" + groupId, 0);
        service.updateGroupList();
        service.updateGroupAndUserList();
        groupViewManager.dismissPopupWindow();
    }

    public void openMap(View v) {
        // Only online users may open the map; otherwise a toast and a spoken message say they are
        // not logged in.
        if (currentStatus != 2) {
            AndroidUtil.showToast(this, getString(R.string.nowIsNotLogged));
            voiceBroadcast(getString(R.string.nowIsNotLogged), true);
            return;
        } else {
            setContentView(mapViewManager.getView());
        }
    }

    public void openFileUpload(View v) {
        myFileManager.showView(true, 0, 15, true, true);
    }

    // 结束所有在线视频
    public void endAllOnlineVideoSession() {
        videoSessionManager.endAllOnlineVideoSession();
    }

    // 接收视频请求
    public void acceptVideoSession(View v) {
        videoSessionManager.acceptVideoSession();
    }

    // 结束视频请求
    public void endVideoSession(View v) {
        Log.e("MainView", "endVideoSession,view:" + v);
        videoSessionManager.endVideoSession();
    }

    // 视频请求
    public void videoCall(View v) {
        if (v.getTag() != null) {
            long userId = (Long) v.getTag();
            if (!service.getCheckedUserIds().contains(userId)) {
                service.getCheckedUserIds().add(userId);
            }
            // Every checked user is invited with mode 13; only the last one in the list asks for
            // video. Example: checked [5] plus tag 9 gives 5 without video and 9 with video.
            for (int i = 0; i < service.getCheckedUserIds().size(); i++) {
                long checkedUserId = service.getCheckedUserIds().get(i);
                String name = service.getUserName(checkedUserId);
                // 最后添加的线程是画面通道，其它线程是音频通道；
                boolean needVideo = i == service.getCheckedUserIds().size() - 1;
                videoSessionManager.InviteVideo(checkedUserId, name, 13, needVideo);
            }
            service.getCheckedUserIds().clear();
        }
    }

    // 视频监控
    public void videoMonitor(View v) {
        if (v.getTag() != null) {
            long userId = (Long) v.getTag();
            if (!service.getCheckedUserIds().contains(userId)) {
                service.getCheckedUserIds().add(userId);
            }

            // Same pattern as videoCall with mode 12; the checked list is cleared afterwards.
            for (int i = 0; i < service.getCheckedUserIds().size(); i++) {
                long checkedUserId = service.getCheckedUserIds().get(i);
                String name = service.getUserName(checkedUserId);
                // 最后添加的线程是画面通道，其它线程是音频通道；
                boolean needVideo = i == service.getCheckedUserIds().size() - 1;
                videoSessionManager.InviteVideo(checkedUserId, name, 12, needVideo);
            }
            service.getCheckedUserIds().clear();
        }
    }

    /**
     * Only shows over the lock screen when the device is actually locked; handleBackKey later
     * undoes it.
     */
    public void setShowWhenLocked() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            isShowWhenLocked = true;
        }
    }

    /**
     * Adding the same reason twice keeps one entry; the screen is woken and the flag set on every
     * call.
     */
    public void keepScreenOn(String flag) {
        if (!screenOnFlagArrayList.contains(flag)) {
            screenOnFlagArrayList.add(flag);
            Log.el("keepScreenOn", screenOnFlagArrayList);
        }
        AndroidUtil.ScreenOn(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.e("MainView", "keepScreenOn:addFlags");
    }

    public void NotifyReceiveFecVideoData(long callId, byte[] data, char receiveCount) {
        videoSessionManager.NotifyReceiveFecVideoData(callId, data, receiveCount);
    }

    public void HandleInviteVideo(long callId, int sourceId, int videoType) {
        videoSessionManager.HandleInviteVideo(callId, sourceId, videoType);
    }

    public void NotifyReceiveVideoData(long callId, byte[] data) {
        videoSessionManager.NotifyReceiveVideoData(callId, data);
    }

    public void NotifyVideoDataTimeOut(long callId) {
        videoSessionManager.NotifyVideoDataTimeOut(callId);
    }

    public void HandleReplyVideo(long callId, char result, int position) {
        videoSessionManager.HandleReplyVideo(callId, result, position);
    }

    public void HandleSendVideoControl(long callId, int eventCode, int eventValue) {
        videoSessionManager.HandleSendVideoControl(callId, eventCode, eventValue);
    }

    public void HandleEndVideo(long callId, int sourceId) {
        videoSessionManager.HandleEndVideo(callId, sourceId);
    }

    public void NotifyVideoControl(long callId, byte[] data) {
        videoSessionManager.NotifyVideoControl(callId, data);
    }

    public void NotifyVideoControlAck(long callId, byte[] data) {
        videoSessionManager.NotifyVideoControlAck(callId, data);
    }

    public void recordVideo() {
        // Without a video path the user is alerted and told by voice to insert a storage card, and
        // nothing is recorded.
        if (Config.getVideoPath(this) == null) {// 录像保存路径为空不提供该功能
            Log.i("MainView", "请插入存储卡");
            service.alert("请插入存储卡");
            service.voice("请插入存储卡");
            return;
        }
        videoSessionManager.recordVideo(false, true);
    }

    public void recordAudio() {
        videoSessionManager.recordAudio();
    }

    public void switchRecordAudio() {
        videoSessionManager.switchRecordAudio();
    }

    // 切换夜视
    public void switchNightVision(View v) {
        // The stored NightVision value picks the next step: 0 opens night vision, 1 moves to 2
        // when the sensor light is supported, and any other value closes it.
        int currentNightVision = AndroidUtil.loadSharedPreferences(this, "NightVision", Constant.getDefaultNightVision());
        if (currentNightVision == 0) {
            service.openNightVision(true);
        } else if (currentNightVision == 1 && Config.isSupportSensorLight(this)) {
            AndroidUtil.saveSharedPreferences(this, "NightVision", 2);
            notifyNightVisionStatusChange();
            if (Config.VersionType == Config.VERSION_zfy_ntdz) {
                // On zfy_ntdz the adapter must be an NtdzZfyManager; its light callback is removed
                // and night handling is run again.
                NtdzZfyManager zfyAdapter = (NtdzZfyManager) VersionZfyAdapterFactory.getInstance(service).getZfyAdapter();
                zfyAdapter.removeLightCallBack();
                zfyAdapter.dealNight();
            }
        } else {
            service.closeNightVision(true);
        }
    }

    public void takePhoto() {
        videoSessionManager.takePhoto();
    }

    public void takePhoto(View v) {
        videoSessionManager.takePhoto();
    }

    public void getPhoto(int cameraType) {
        videoSessionManager.getPhoto(cameraType);
    }

    public void pauseVideoSession(View v) {
        videoSessionManager.pauseVideoSession();
    }

    public void markImportantVideo() {
        videoSessionManager.markImportantVideo();
    }

    public void convertCamera(View v) {
        if (!checkClickTime()) {
            return;
        }
        videoSessionManager.convertCamera();
    }

    public void switchVideoSessionMute(View v) {
        videoSessionManager.switchVideoSessionMute();
    }

    public void minimizeVideo(View v) {
        videoSessionManager.minimizeVideo();
    }

    public void cancelMinimizeVideo(View v) {
        videoSessionManager.cancelMinimizeVideo(true);
    }

    // 切换闪光灯
    public void switchFlash(View v) {
        service.switchFlash();
    }

    /**
     * Counts as recording video whenever the session manager needs the preview surface.
     */
    public boolean isRecordingVideo() {
        if (videoSessionManager.needShowPreviewSurfaceView()) {
            return true;
        }
        return false;
    }

    public boolean isRecordingAudio() {
        if (videoSessionManager.getVideoSessionByMode(VideoSession.VIDEO_MODE_AUDIORECORD) != null) {
            return true;
        }
        return false;
    }

    public void switchUploadVideo() {
        videoSessionManager.switchUploadVideo();
    }

    public VideoRecoderManager getVideoRecoderManager() {
        return videoRecoderManager;
    }

    public VideoSessionManager getVideoSessionManager() {
        return videoSessionManager;
    }

    public void handlePushCard(String type, int groudId) {
        patrol2Manager.handlePushCard(type, groudId);
    }

    public MediaMuxerManager getMediaMuxerManager() {
        return mediaMuxerManager;
    }

    public MediaMuxerManager getPatrolVideoMediaMuxerManager() {
        return patrolVideoMediaMuxerManager;
    }

    public AudioSaveManager getAudioSaveManager() {
        return audioSaveManager;
    }

    public AudioSaveManager getPatrolAudioSaveManager() {
        return patrolAudioSaveManager;
    }

    /**
     * PCM chunks go to each audio saver that is saving, default and patrol alike.
     */
    public void handlePCMData(byte[] data) {
        if (audioSaveManager.isSaving()) {
            audioSaveManager.handlePCMData(data);
        }
        if (patrolAudioSaveManager.isSaving()) {
            patrolAudioSaveManager.handlePCMData(data);
        }
    }

    public void notifyFlashStatusChange() {
        videoSessionManager.notifyFlashStatusChange();
    }

    /**
     * Cameras that support night vision turn it back on when the stored NightVision value is 1.
     */
    public void notifyCameraOpen(int cameraType) {
        if (CameraUtil.isSupportNightVision(cameraType) && Config.isSupportNightVision()) {
            int currentNightVision = AndroidUtil.loadSharedPreferences(this, "NightVision", Constant.getDefaultNightVision());
            if (currentNightVision == 1) {
                service.openNightVision(true);
            }
        }
        videoSessionManager.notifyCameraOpen(cameraType);
    }

    public void endTakePhoto() {
        videoSessionManager.endTakePhoto();
    }

    public void switchRecordVideo() {
        videoSessionManager.switchRecordVideo();
    }

    public void notifyNightVisionStatusChange() {
        videoSessionManager.updateNightVisionImageView();
    }

    /**
     * The flash and night vision are turned off for cameras that support them, so neither stays on
     * after release.
     */
    public void notifyCameraRelease(int cameraType) {
        if (CameraUtil.isSupportFlash(cameraType)) {
            service.getDeviceManager().closeFlash();
            notifyFlashStatusChange();
        }
        if (CameraUtil.isSupportNightVision(cameraType)) {
            service.closeNightVision(false);
        }
        videoSessionManager.notifyCameraRelease(cameraType);
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean isPause) {
        this.isPause = isPause;
    }

    /**
     * The view tag must be a VideoSession; clickVideoSessionSurfaceView below does the same.
     */
    public void setSelectVideoSession(View v) {
        VideoSession videoSession = (VideoSession) v.getTag();
        videoSessionManager.setSelectVideoSession(videoSession);
    }

    public void clickVideoSessionSurfaceView(View v) {
        VideoSession videoSession = (VideoSession) v.getTag();
        videoSessionManager.setSelectVideoSession(videoSession);
    }

    public void NotifyPointInfo(String pointCode) {
        patrol2Manager.NotifyPointInfo(pointCode);
    }

    /**
     * Pushes only when the patrol manager accepts the group.
     */
    public void pushCard(String input, int groupId) {
        if (!patrol2Manager.canPushCard(groupId)) {
            return;
        }
        patrol2Manager.pushCard(input, groupId);
    }

    public void notifyMediaMuxerStop() {
        videoSessionManager.notifyMediaMuxerStop();
        service.updateLed();
    }

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean isStart) {
        this.isStart = isStart;
    }

    public void clickPreviewSurfaceView(View v) {
        videoSessionManager.clickPreviewSurfaceView();
    }

    public void switchVideoSessionSize(View v) {
        videoSessionManager.switchVideoSessionSize();
    }

    public void dismissFullScreenPicture(View v) {
        detailMessageViewManager.dismissFullScreenPicture();
    }

    public void setArea(int area) {
        loginViewManager.setArea(area);
    }

    public void setIP(String ip) {
        loginViewManager.setIP(ip);
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public View getContentView() {
        return ContentView;
    }

    public int getCurrentPage() {
        return mainViewManager.getCurrentItem();
    }

    public View getMainViewPager() {
        return mainViewManager.getViewPager();
    }

    public void setNeedInterceptUniproBackKey(boolean needInterceptUniproBackKey) {
        this.needInterceptUniproBackKey = needInterceptUniproBackKey;
    }

    public boolean hasUpDownKey() {
        return hasUpDownKey;
    }

    public GroupViewManager getGroupManager() {
        return groupViewManager;
    }

    public SimpleSettingViewManager getSimpleSettingManager() {
        return simpleSettingViewManager;
    }

    public MyBluetoothBLEManager getBluetoothEngine() {
        return myBluetoothEngine;
    }

    public AppPasswordManager getAppPasswordManager() {
        return appPasswordManager;
    }

    public void updateSettingChecked() {
        settingViewManager.updateSettingChecked();
        simpleSettingViewManager.updateSettingChecked();
    }

    public MySeekBarChangeListener getSeekBarChangeListener() {
        return mySeekBarChangeListener;
    }

    /**
     * The existing isInit flag decides whether a disabled auto-rotation may turn the system
     * setting off. The rotation switch passes the previous value: switching on then off writes 0,
     * while staying off leaves the system alone. A refused write is only logged.
     */
    public void updateAutomaticRotation(boolean isInit) {
        int index = this.getRequestedOrientation();
        Log.i("MainView", "requestedOrientation:" + index);
        if (index == 5 || index == -1) {// 5:SCREEN_ORIENTATION_NOSENSOR, -1:SCREEN_ORIENTATION_UNSPECIFIED
            resetOrientation();
        }
        if (AndroidUtil.loadSharedPreferences(this, Constant.AutomaticRotation, Constant.getDefaultAutomaticRotation())) {
            try {
                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
            } catch (Exception e) {
                Log.i("MainView", "Exception:" + index);
            }
        } else if (isInit) {
            try {
                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            } catch (Exception e) {
                Log.i("MainView", "Exception:" + index);
            }
        }
    }

    public MyCompondButtonCheckedChangeListener getCompondButtonCheckedChangeListener() {
        return myCompondButtonCheckedChangeListener;
    }
	
	public DetailMessageViewManager getDetailMessageManager() {
		return detailMessageViewManager;
	}
	public SortMessageViewManager getSortMessageManager() {
		return sortMessageViewManager;
	}
	public AppListManager getAppListManager() {
		return appListManager;
	}
	public MapViewManager getMapManager() {
		return mapViewManager;
	}
	public SettingViewManager getSettingManager() {
		return settingViewManager;
	}
	public MyFileManager getFileManager() {
		return myFileManager;
	}
	public SimpleLoginViewManager getSimpleLoignViewManager() {
		return simpleLoginViewManager;
	}
	public MainViewManager getMainViewManager() {
		return mainViewManager;
	}
	public WelcomeViewManager getWelcomeViewManager() {
		return welcomeViewManager;
	}
	public void OnMessageMoreFunctions(View view) {
		if(!checkClickTime())
			return;
		detailMessageViewManager.OnMessageMoreFunctions();
	}
	public void OnMessageCloseFunctions(View view) {
		if(!checkClickTime())
			return;
		detailMessageViewManager.OnMessageCloseFunctions();
	}
	public void selectBegin(View view) {
		mapViewManager.selectBegin();
	}
	public void selectEnd(View view) {
		mapViewManager.selectEnd();
	}
	//Exit
	public void OnExit(View view) {
		buttonTone();
		//Display warning window
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(!isSmallScreen())
			builder.setTitle(getString(R.string.exit));
		builder.setMessage(getString(R.string.sureOper));
		builder.setIcon(R.drawable.alert);
		//Check login status
		int logoutStringId = R.string.CancelLogin;
		if(currentStatus == 2){
			logoutStringId = R.string.logout;
		}
		if(Config.VersionType != 273 && Config.VersionType != 276 && Config.VersionType != Config.VERSION_MACM){
			builder.setNegativeButton(logoutStringId, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//Log out
					logout(null);
				}
			});
		}
		if(!isSmallScreen())
			builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
		if(!AndroidUtil.IsHome(this) && Config.VersionType != Config.VERSION_Normal_CanNotExit){
			builder.setNeutralButton(R.string.exit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					closeApplication(null);
				}
			});
		}

		AlertDialog alertDialog = builder.create();
		AndroidUtil.setAlertDialogWindow(alertDialog);
		alertDialog.show();
		AndroidUtil.setAlertDialogButton(alertDialog);
		AndroidUtil.setAlertDialogTextSize(alertDialog);
	}
	public Patrol2Manager getPatrolManager() {
		return patrol2Manager;
	}
	public LoginViewManager getLoginManager() {
		return loginViewManager;
	}
	/**
	 * Returns false when focus is not on a SeekBar, letting the caller pass the key on.
	 */
	public boolean setSeekBarProgress(int value){
		View view = getCurrentFocus();
		if(view != null && view instanceof SeekBar){
			SeekBar seekBar = (SeekBar) view;
			seekBar.setProgress(seekBar.getProgress() + value);
			return true;
		}
		return false;
	}
	public void openMessageList(View view){
		if(Config.IsZfyVersion()){
			setContentView(getSortMessageManager().getView());
		}
	}
	public void requestSendTypeIFrame(){
		videoRecoderManager.requestSendTypeIFrame();
	}
	public void toAppSetting(View view){
		AndroidUtil.openAppSettingActivity(this);
	}
	/**
	 * Closes the preview and deletes the photo taken last.
	 */
	public void cancelPhoto(View view){
		videoSessionManager.closeFullPhoto();
		deleteLastTakePicture();
	}
	/**
	 * Sends the last photo to the chat or adds it to patrol uploads (type 3) depending on the
	 * photo session's scene; afterwards the path is cleared and the get-photo session ended in any
	 * case.
	 */
	public void selectPhoto(View view){
		if(lastTakePicturePath != null){
			File file = new File(lastTakePicturePath);
			if(file.exists()){
				VideoSession videoSession = videoSessionManager.getVideoSessionByMode(VideoSession.VIDEO_MODE_GETPHOTO);
				if(videoSession != null){
					if(videoSession.getSceneType() == VideoSession.SceneType_Message){
						if(isShowingDetailMessageView()){
							service.compressAndSendPicture(file, detailMessageViewManager.getMessageTag().getId(), detailMessageViewManager.getMessageTag().getType(), true);
						}
					}else if(videoSession.getSceneType() == VideoSession.SceneType_Patrol){
						if(isShowingPatrolView() && patrol2Manager.isShowingRequestView()){
							patrol2Manager.addPatrolUpload(3, file.getAbsolutePath());
						}
					}
				}
			}
			lastTakePicturePath = null;
			videoSessionManager.closeFullPhoto();
			videoSessionManager.endGetPhoto();
		}
	}
	public boolean isShowingPatrolView(){
		return patrol2Manager != null && ContentView == (View)patrol2Manager.getView();
	}
	/**
	 * With one view or fewer nothing happens. Otherwise the top is popped, the focus saved on the
	 * new top is restored and that view is shown; since it is already on top, setContentView does
	 * not push it again.
	 */
	public void removeTopContentView() {
		if(contentViewList.size() > 1){
			contentViewList.remove(contentViewList.size() - 1);
			for (int i = 0; i < contentViewList.size(); i++) {
				Log.i("MainView", "removeTopContentView:contentViewList:" + i + ":" + contentViewList.get(i));
			}
			View lastView = contentViewList.get(contentViewList.size() - 1);
			refreshFocus();
			setContentView(lastView);
			Log.i("MainView", "removeTopContentView");
		}
	}
	/**
	 * Reads the focus that saveFocus stored in the view's tag and requests it after layout.
	 */
	public void refreshFocus() {
		if (contentViewList.size() > 0) {
			View lastView = contentViewList.get(contentViewList.size() - 1);
			Object object = lastView.getTag(R.id.tag1);
			Log.i("MainView", "LastView getTag:" + object);
			if (object != null) {
				View focusView = (View) object;
				AndroidUtil.requestFocusAfterLayout(focusView);
			}
		}
	}
	public void sendFiles(List<File> fileList) {
		for (File f : fileList) {
			sendFile(f);
		}
	}
	/**
	 * Only sends while a chat is showing; images are compressed first, other files sent as they
	 * are.
	 */
	public void sendFile(File f) {
		if(isShowingDetailMessageView()){
			if(MediaFile.isImageFileType(f.getAbsolutePath())){
				service.compressAndSendPicture(f, detailMessageViewManager.getMessageTag().getId(), detailMessageViewManager.getMessageTag().getType(),
						true);
			}else{
				service.sendFile(f, detailMessageViewManager.getMessageTag().getId(), detailMessageViewManager.getMessageTag().getType(),
						true, f.getPath());
			}
		}
	}
	public void deleteLastTakePicture(){
		if(lastTakePicturePath != null){
			CommonUtil.deleteFile(this, new File(lastTakePicturePath));
		}
	}
	//Video chat
	public void videoChat(View view){
		videoChat(10);
	}
	/**
	 * The VideoChatObject preference names the partner. A missing id or unknown user gives "no
	 * valid object"; a user with status 1 gives "not online"; otherwise the session is invited.
	 */
	public void videoChat(int sessionMode){
		long id = AndroidUtil.loadSharedPreferences(this, "VideoChatObject", 0L);
		Log.i("videoChat", "VideoChatObject:" + id);
		if(id > 0){
			User user = service.getUser(id);
			if(user != null){
				if(user.getStatus() == 1){
					service.ShowToast(getString(R.string.TheOtherPartyNotOnline));
					service.voice(getString(R.string.TheOtherPartyNotOnline));
				}else{
					Log.i("videoChat", "self:" + this + ",videoSessionManager:" + videoSessionManager);
					videoSessionManager.InviteVideo(id, user.getName(), sessionMode, true);
				}
			}else{
				service.ShowToast(getString(R.string.NoValidObjectSet));
				service.voice(getString(R.string.NoValidObjectSet));
			}
		}else{
			service.ShowToast(getString(R.string.NoValidObjectSet));
			service.voice(getString(R.string.NoValidObjectSet));
		}
	}
	public void InviteOrEndVideo(View view){
		if(videoSessionManager.getBidirectionalVideoSessionCount() == 0){
			// null resolves to the videoChat(View) overload, since an int cannot be null, so this
			// invites with mode 10.
			videoChat(null);
		}
		else{
			videoSessionManager.endFirstBidirectionalVideoSession();
		}
	}
	public FangzoushiViewManager getFangzoushiViewManager() {
		return fangzoushiViewManager;
	}
	public void showCheckIn(){
		settingViewManager.showCheckIn();
	}
	/**
	 * Treats any gap between the decor view's height and the bottom of the visible frame as the
	 * soft keyboard showing.
	 */
	private boolean isSoftShowing(){		
		//Get screen height
		int screenHeight = getWindow().getDecorView().getHeight();		
		//Get visible area
		Rect rect = new Rect();		
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);		
		//Get the difference between height of the screen and the bottom of the visible area
		int heightDifference = screenHeight - rect.bottom;
		Log.i("MainView", "isSoftShowing:bottomHeight" + heightDifference);
		return heightDifference != 0;
	}
	/**
	 * Fills the field once and forgets it; a later call does nothing until setActiveEditText runs
	 * again.
	 */
	public void setEditText(String text){
		if(activeEditText != null){
			activeEditText.setText(text);
			activeEditText = null;
		}
	}
	/**
	 * Adding the two intent flags gives the same value as ORing them, since they are different
	 * bits.
	 */
	public void BackToMainMenu(View view) {
		Log.i("MainView", "BackToMainMenu");
		Intent intent = new Intent("android.intent.action.MAIN", null);
		intent.addCategory("android.intent.category.HOME.SPRDMAINMENU");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	/**
	 * ST, no-screen and no-map builds never show the map; other builds need privilege 4096 or 32.
	 */
	public boolean needShowMap(){
		if(Constant.isSTDevice())
			return false;
		if(Config.isNoScreenDevice())
			return false;
		if(Config.VersionType == Config.VERSION_toooair_nomap
			|| Config.VersionType == Config.VERSION_izafe || Config.VersionType == Config.VERSION_diga_nomap)
			return false;
		boolean specialProjectCongfig = service.hasPrivilege(4096);
		boolean baseProjectCongfig = service.hasPrivilege(32);
		return specialProjectCongfig || baseProjectCongfig;
	}
	/**
	 * On API 24 and later asks for access to the whole removable volume with
	 * createAccessIntent(null); otherwise, or when that gives no intent, falls back to
	 * ACTION_OPEN_DOCUMENT_TREE on API 21 and later. The result is request 1012.
	 */
	public void showOpenDocumentTree() {
		String path = AndroidUtil.getRemovableSdCardPath(this);
		Log.i("showOpenDocumentTree", "RemovableSdCardPath:" + path);
		if(path != null && DocumentsUtils.checkWritableRootPath(this, path)){
			Intent intent = null;
			if (Build.VERSION.SDK_INT >= 24) {
				StorageManager mStorageManager = getSystemService(StorageManager.class);
				StorageVolume volume = mStorageManager.getStorageVolume(new File(path));
				Log.i("showOpenDocumentTree", "volume:" + volume);
				if (volume != null) {
					intent = volume.createAccessIntent(null);
					Log.i("showOpenDocumentTree", "intent:" + intent);
				}
			}

			if (intent == null && Build.VERSION.SDK_INT >= 21) {
				intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			}
			if(intent != null){
				startActivityForResult(intent, 1012);
				Log.i("showOpenDocumentTree", "startActivityForResult");
			}
		}
	}
	public void stopRecordVideo() {
		videoSessionManager.stopRecordVideo();
	}
	public void reloadAccountPwd(View view) {
		service.getAccountByIMEI(false);
	}
	/**
	 * The pattern yyyy-MM-dd-HH-mm-ss makes names that sort by time and contain no colons.
	 */
	public String getRecordFileName() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date curDate = new Date(System.currentTimeMillis());// Get current time
		String str = sdf.format(curDate);
		return str;
	}
	public void notifyAudioSaveStop() {
		videoSessionManager.notifyAudioSaveStop();
	}
	/**
	 * Patrol audio is kept, as upload type 4, only while the patrol request view shows; otherwise
	 * the file is deleted. Other scenes are left alone.
	 */
	public void notifyAudioSaveFilePath(int sceneType, String filePath) {
		if (sceneType == VideoSession.SceneType_Patrol) {
			boolean deleteFlag = true;
			if (isShowingPatrolView()) {
				if (patrol2Manager.isShowingRequestView()) {
					patrol2Manager.addPatrolUpload(4, filePath);
					deleteFlag = false;
				}
			}
			if (deleteFlag) {
				CommonUtil.deleteFile(this, new File(filePath));
			}
		}
	}
	public void removePatrolUploadFile(View view) {
		patrol2Manager.removePatrolUploadFile(view);
	}

	/**
	 * Leaving the patrol request view ends its photo, video and audio sessions, as setContentView
	 * does when leaving the patrol screen.
	 */
	public void notifyPatrolViewChanged() {
		if (!patrol2Manager.isShowingRequestView()) {
			if (videoSessionManager != null) {
				VideoSession videoSession = videoSessionManager.getVideoSessionByMode(VideoSession.VIDEO_MODE_GETPHOTO);
				if (videoSession != null && videoSession.getSceneType() == VideoSession.SceneType_Patrol) {
					videoSessionManager.endGetPhoto();
				}
				
				videoSession = videoSessionManager.getVideoSessionByMode(VideoSession.VIDEO_MODE_PatrolVideo);
				if (videoSession != null) {
					videoSessionManager.endVideoSession(videoSession, true, true);
				}
				
				videoSession = videoSessionManager.getVideoSessionByMode(VideoSession.VIDEO_MODE_PatrolAudio);
				if (videoSession != null) {
					videoSessionManager.endVideoSession(videoSession, true, true);
				}
			}
		}
	}
	/**
	 * Each map SDK is set up on its own, and a failure in one is only logged, so the others still
	 * initialise.
	 */
	public void initMap() {
		Log.e("MainView", "initMap");
		if(Config.enableBaiduMap(getApplicationContext())){
			try{
				SDKInitializer.initialize(getApplicationContext());
			}catch(Exception e){
				Log.e("Baidu initialize", e.getMessage());
			}
		}
		if(DexUtil.isGooglePlayServiceDexExist()){
			try{
				MapsInitializer.initialize(getApplicationContext());
			}catch(Exception e){
				Log.e("Google initialize", e.getMessage());
			}
		}

		try {
			if(AndroidUtil.isPresentMapbox(getApplicationContext())){
				Mapbox.getInstance(getApplicationContext(), "YOUR_MAPBOX_ACCESS_TOKEN");
			}
		}catch(Exception e){
			Log.e("Mapbox initialize", e.getMessage());
		}
	}
	public MyAdapterViewSelectedListener getAdapterViewSelectedListener() {
		return myAdapterViewSelectedListener;
	}
	public SpecialViewManager getSpecialViewManager() {
		return specialViewManager;
	}

	/**
	 * Restarts only muxers that are saving; a patrol restart also resets the patrol session's
	 * connected time.
	 */
	public void restartMediaMuxer(){
		if(getMediaMuxerManager().isSaving()){
			getMediaMuxerManager().restartMediaMuxer();
		}
		if(getPatrolVideoMediaMuxerManager().isSaving()){
			getPatrolVideoMediaMuxerManager().restartMediaMuxer();
			VideoSession currentVideoSession = videoSessionManager.getVideoSessionByMode(VideoSession.VIDEO_MODE_PatrolVideo);
			if(currentVideoSession != null){
				currentVideoSession.resetConnectedTime();
			}
		}
	}
	/**
	 * Patrol videos are kept as upload type 5 only while the patrol request view shows; otherwise
	 * the file is deleted.
	 */
	public void notifyMediaMuxerFilePath(int sceneType, String filePath) {
		if (sceneType == VideoSession.SceneType_Patrol) {
			boolean deleteFlag = true;
			Log.i("MainView", "notifyMediaMuxerFilePath:isShowingPatrolView:" + isShowingPatrolView());
			if (isShowingPatrolView()) {
				Log.i("MainView", "notifyMediaMuxerFilePath:isShowingRequestView:" + patrol2Manager.isShowingRequestView());
				if (patrol2Manager.isShowingRequestView()) {
					patrol2Manager.addPatrolUpload(5, filePath);
					deleteFlag = false;
				}
			}
			if (deleteFlag) {
				CommonUtil.deleteFile(this, new File(filePath));
			}
		}
	}
	/**
	 * The QR image is built once from the stored account at half the screen width and saved; later
	 * calls reuse the saved file as long as it exists.
	 */
	public void showMyQRCode(View view) {
		String path = Config.getPicturePath(this) + "/MyQRCode.png";
		File file = new File(path);
		int width = AndroidUtil.getScreenWidthPixels(this) / 2;
		Log.i("MainView", "showMyQRCode:file:" + file);
		Log.i("MainView", "showMyQRCode:width:" + width);
		Bitmap bitmap = null;
		if (!file.exists()) {
			bitmap = QRCodeUtil.createQRcodeImage(AndroidUtil.loadSharedPreferences(this, "Account", null), width, width);
			Log.i("MainView", "showMyQRCode:bitmap:" + bitmap);
			if (bitmap != null) {
				AndroidUtil.saveBitmapFile(bitmap, path);
			}
		} else {
			bitmap = AndroidUtil.getBitmap(path, width, width);
			Log.i("MainView", "showMyQRCode:bitmap:" + bitmap);
		}
		if (bitmap != null) {
			showImageManager.setImage(bitmap);
			showImageManager.show();
		}
	}
	/***
	 * Check to see if the software initialization is complete
	 * @return true表示初始化完成
	 */
	public boolean hasInit() {
		return hasInit;
	}

	/**
	 * The OK button gets its own click listener after show(), since dialog buttons dismiss
	 * automatically; an empty or wrong password thus keeps it open. Cancel unchecks the switch,
	 * and the dialog cannot be cancelled otherwise.
	 */
	public void showOpenUDiskModeDialog(final CompoundButton button) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.InputPassword));
		final View authView = getLayoutInflater().inflate(R.layout.dialog_checkauth, null);
		builder.setView(authView);
		builder.setIcon(R.drawable.alert);
		builder.setCancelable(false);
		builder.setNeutralButton(R.string.ok, null);

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				button.setChecked(false);
			}
		});

		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		AndroidUtil.setAlertDialogWindow(alertDialog);
		alertDialog.show();
		AndroidUtil.setAlertDialogButton(alertDialog, false);
		alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText editText = (EditText) authView.findViewById(R.id.EditText_auth);
				if (TextUtils.isEmpty(editText.getText().toString())) {
					AndroidUtil.showToast(MainView.this, getString(R.string.InputPassword));
					return;
				}
				String password = AndroidUtil.loadSharedPreferences(MainView.this, "Password", null);
				// The typed text, hashed with SHA-1 when password encryption is enabled, is
				// compared with the value stored under "Password". USB storage mode is enabled
				// only on a match, and only when the service is bound.
				String input = editText.getText().toString();
				String typed = Config.EnableEncryptionPassword() ? AndroidUtil.getSha1(input) : input;
				if (typed.equals(password)) {
					if (service != null) {
						service.setUsbStorageMode(true);
					}
					alertDialog.dismiss();
				} else {
					AndroidUtil.showToast(MainView.this, getString(R.string.IncorrectPassword));
				}
			}
		});
	}

	public void notifyMediaMuxerStart() {
		service.updateLed();
	}

	/**
	 * 清空消息记录
	 * 
	 * @param view
	 */
	public void clearRecord(View view) {
		// Deletes every message of the current user after confirmation; zfy builds keep the
		// message files.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.clearRecord));
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!Config.IsZfyVersion()) {
					dataBaseManager.deleteMessageFile(getService().GetId());
				}
				dataBaseManager.deleteMessages(service.GetId());

				sortMessageViewManager.notifyClearMessage();

				AndroidUtil.showToast(MainView.this,
						getString(R.string.AlreadyClearRecord));
			}
		});

		AlertDialog dialog = builder.create();
		AndroidUtil.setAlertDialogWindow(dialog);
		dialog.show();
		AndroidUtil.setAlertDialogButton(dialog);
	}

	// 重置Orientation
	public void resetOrientation() {
		// The stored orientation, or the device default, goes through setOrientation, where zfy
		// builds ignore -1.
		int orientation = AndroidUtil
				.loadSharedPreferences(this, Constant.ScreenOrientation,
						Constant.getDefaultScreenOrientation(this));
		setOrientation(orientation);
	}

	/**
	 * Opens a file picker; its result comes back as request 1013 and is size-checked there.
	 */
	public void OnMessageMoreFunctionsFile(View view) {
		if (!checkClickTime()) {
			return;
		}
		try {
			Intent intent = AndroidUtil.getPickFileIntent(this);
			if (intent != null)
				startActivityForResult(intent, 1013);
		} catch (Exception e) {
			Log.e("MainView", "OnMessageMoreFunctionsFile:" + e.getMessage());
		}
	}

	/**
	 * Matches by view id. The main volume is applied at once; other bars are only saved.
	 * onProgressChanged also fires for setProgress calls, so the key handlers that step a SeekBar
	 * save through here too.
	 */
	public class MySeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			switch (seekBar.getId()) {
			case R.id.SeekBar_volumeControl:
				AndroidUtil.SetStreamVolume(Config.getDefaultStreamType(),
						progress, 0);
				break;
			case R.id.SeekBar_promptVolumeControl:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"PromptVolumeControl", progress);
				break;
			case R.id.SeekBar_loudnessEnhance:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"LoudnessEnhance", progress);
				break;
			case R.id.SeekBar_loudnessEnhance_simple:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"LoudnessEnhance", progress);
				break;
			case R.id.SeekBar_BluetoothLoudnessEnhance:
				AndroidUtil.saveSharedPreferences(MainView.this,
						Constant.BluetoothLoudnessEnhance, progress);
				break;
			case R.id.SeekBar_RecordingVolume:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"RecordingVolume", progress);
				break;
			case R.id.SeekBar_VideoVolumeControl:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"VideoVolume", progress);
				break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}

	/**
	 * Matches by view id and saves each switch to preferences; service-side effects apply only
	 * when the service is running (isTaskRun), otherwise the saved value is read later.
	 */
	public class MyCompondButtonCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			Log.i("onCheckedChanged", "isChecked:" + isChecked);
			switch (buttonView.getId()) {
			case R.id.CheckBox_focusOnSpeaker:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"FocusOnSpeaker", isChecked);
				if (isChecked) {
					if (currentStatus == 2) {
						AndroidUtil.showToast(MainView.this,
								getString(R.string.focusOnSpeaker));
					}
				}
				break;
			case R.id.Switch_voiceBroadcast:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"VoiceBroadcast", isChecked);
				break;
			case R.id.Switch_EnterSpeakerGroup:
				AndroidUtil.saveSharedPreferences(MainView.this,
						Constant.EnterSpeakerGroup, isChecked);
				if (currentStatus == 2 && (service != null)
						&& service.isTaskRun()) {
					if (isChecked) {
						service.getFloatWindowManager()
								.showEnterSpeakerGroupView();
					} else {
						service.getFloatWindowManager()
								.removeEnterSpeakerGroupView();
					}
				}
				break;
			case R.id.Switch_HangUpGroup:
				AndroidUtil.saveSharedPreferences(MainView.this,
						Constant.HangUpGroup, isChecked);
				if (currentStatus == 2 && (service != null)
						&& service.isTaskRun()) {
					if (isChecked) {
						service.getFloatWindowManager().showHangUpGroupViewView();
					} else {
						service.getFloatWindowManager().removeHangUpGroupView();
					}
				}
				break;
			case R.id.Switch_displaySOS:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"DisplaySOS", isChecked);
				if (currentStatus == 2 && (service != null)
						&& service.isTaskRun()) {
					if (isChecked) {
						service.getFloatWindowManager().showSOSView();
					} else {
						service.getFloatWindowManager().removeSOSView();
					}
				}
				break;
			case R.id.Switch_bigPTT:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"BigPTT", isChecked);

				// Only a switch pressed by the user shows the restart toast; changes made in code,
				// such as restoring stored state, do not.
				if (buttonView.isPressed()) {
					AndroidUtil.showToast(MainView.this,
							getString(R.string.NextStartup));
				}
				break;
			case R.id.Switch_displayMicrophone:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"DisplayMicrophone", isChecked);
				break;
			case R.id.Switch_displayPTT:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"DisplayPTT", isChecked);
				if ((service != null) && service.isTaskRun()) {
					if (isChecked) {
						mainViewManager.showPTTButton();
					} else {
						mainViewManager.dismissPTTButton();
					}
				}
				break;
			case R.id.Switch_autoConnectBluetoothBLE:
				AndroidUtil
						.saveSharedPreferences(
								MainView.this,
								"AutoConnectBluetoothBLE",
								isChecked);
				break;
			case R.id.Switch_AutomaticRotation:
				boolean lastAutomaticRotation = AndroidUtil
						.loadSharedPreferences(MainView.this,
								Constant.AutomaticRotation,
								Constant.getDefaultAutomaticRotation());
				AndroidUtil.saveSharedPreferences(MainView.this,
						Constant.AutomaticRotation, isChecked);
				// The previous value is passed as isInit, so turning auto-rotation off only writes
				// 0 to the system setting when it was on before.
				updateAutomaticRotation(lastAutomaticRotation);
				if (isChecked) {
					AndroidUtil.requestWriteSettings(MainView.this);
				}
				break;
			case R.id.Switch_autoLogOff:
				AndroidUtil.saveSharedPreferences(MainView.this,
						Constant.AutoLogOff, isChecked);
				if (Config.VersionType == Config.VERSION_VIPER) {
					ExitAPPManager exitAPPManager = service
							.getExitAPPManager();
					if (exitAPPManager != null) {
						exitAPPManager.reset();
					}
				}
				break;
			case R.id.Switch_KeepScreenOn:
				AndroidUtil
						.saveSharedPreferences(MainView.this,
								Constant.KeepScreenOnWhenVideo, isChecked);
				if (videoSessionManager != null) {
					videoSessionManager.updateKeepScreenOnWhenVideo();
				}
				break;
			case R.id.Switch_keepScreenOnAllTime:
				AndroidUtil.saveSharedPreferences(MainView.this, Constant.KeepScreenOnAllTime, isChecked);
				if (isChecked) {
					keepScreenOn(Constant.KeepScreenOnFlag_AllTime);
				} else {
					cancelKeepScreenOn(Constant.KeepScreenOnFlag_AllTime);
				}
				break;
			case R.id.Switch_UDiskMode:
				if (isChecked) {
					// Turning U-disk mode on only opens the password dialog; the mode is enabled
					// there on a match, and cancel turns the switch back off.
					showOpenUDiskModeDialog(buttonView);
				} else {
					if (service != null) {
						service.setUsbStorageMode(isChecked);
					}
				}
				break;
			case R.id.Switch_autoStartUI:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"AutoStartUI", isChecked);
				break;
			case R.id.Switch_Speex:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"Speex", isChecked);
				if ((service != null) && service.isTaskRun()) {
					if (isChecked) {
						service.SetAudioFormat(0);
					} else {
						service.SetAudioFormat(1);
					}
				}
				break;
			case R.id.Switch_adaptiveDecoding:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"AdaptiveDecoding", isChecked);
				if ((service != null) && service.isTaskRun()) {
					service.SetAudioAdaptive(isChecked ? 1 : 0);
				}
				break;
			case R.id.Switch_DoubleCodeStreams:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"DoubleCodeStreams", isChecked);
				break;
			case R.id.Switch_BrightScreenWhenCalling:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"BrightScreenWhenCalling", isChecked);
				break;
			case R.id.Switch_BrightScreenWhenReceiving:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"BrightScreenWhenReceiving", isChecked);
				break;
			case R.id.Switch_autoLogin:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"AutoLogin", isChecked);
				break;
			case R.id.Switch_busyAlert:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"BusyAlert", isChecked);
				break;
			case R.id.Switch_standbyFlashingLight:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"StandbyFlashingLight", isChecked);
				if ((service != null) && service.isTaskRun()) {
					if (isChecked) {
						if (currentStatus == 2) {
							service.getLedManager().startOnlineLed(0);
						}
					} else {
						service.getLedManager().stopOnlineLed();
					}
				}
				break;
			case R.id.Switch_patrolReminder:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"PatrolReminder", isChecked);
				break;
			case R.id.Switch_savePower:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"SavePower", isChecked);
				if ((service != null) && service.isTaskRun()) {
					if (isChecked && Config.isDynamicHeartbeat()) {
						service.SetHeartbeatMode(1);
					} else {
						service.SetHeartbeatMode(0);
					}
					service.SetHeartTime();
				}
				break;
			case R.id.Switch_EnablePTT:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"BluetoothPTTStatus", isChecked ? 1 : 0);
				break;
			case R.id.Switch_EnableSleep:
				boolean lastEnableSleep = AndroidUtil.loadSharedPreferences(
						MainView.this, Constant.EnableSleep,
						Constant.getDefaultEnableSleep());
				AndroidUtil.saveSharedPreferences(MainView.this,
						Constant.EnableSleep, isChecked);
				Log.i("MainView", "lastEnableSleep:" + lastEnableSleep);
				Log.i("MainView", "enableSleep:" + isChecked);
				// Location updates restart 3 s later only when the value really changed and
				// updates are running.
				if (lastEnableSleep != isChecked) {
					if (service.getLocationManager()
							.isRequestLocationUpdates()) {
						service.getLocationManager()
								.stopLocationUpdates();
						// 3秒后重新获取定位信息
						service.getLocationManager()
								.postDelayRequestLocationUpdates(3 * 1000);
					}
				}
				break;
			case R.id.Switch_saveAudio:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"RecordAudio", isChecked);
				break;
			case R.id.Switch_AutoPatrol:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"AutoPatrol", isChecked);
				if ((service != null) && service.isTaskRun()) {
					if (isChecked) {
						service.setAutoPatrol(1);
					} else {
						service.setAutoPatrol(0);
					}
				}
				break;
			case R.id.Switch_FallAlarm:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"FallDetection", isChecked);
				if (service != null) {
					service.setFallDetection();
				}
				break;
			case R.id.Switch_messageBroadcast:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"MessageBroadcast", isChecked);
				break;
			case R.id.Switch_uploadGPSOnly:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"UploadGPSOnly", isChecked);
				if (isChecked) {
					// 仅使用GPS
					AndroidUtil.setLocationMode(MainView.this,
							Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
				} else {
					// 手机定位优化（包括GPS、WiFi或移动网络）
					AndroidUtil.setLocationMode(MainView.this,
							Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
				}
				break;
			case R.id.Switch_uploadGPSOnly_simple:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"UploadGPSOnly", isChecked);
				break;
			case R.id.Switch_AddWatermark:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"AddWatermark", isChecked);
				break;
			case R.id.Switch_uploadPhoto:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"UploadPhoto", isChecked);
				break;
			case R.id.Switch_speechPromptingStart:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"SpeechPromptingStart", isChecked);
				break;
			case R.id.Switch_speechPromptingStart_simple:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"SpeechPromptingStart", isChecked);
				break;
			case R.id.Switch_speechPromptingEnd:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"SpeechPromptingEnd", isChecked);
				break;
			case R.id.Switch_speechPromptingEnd_simple:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"SpeechPromptingEnd", isChecked);
				break;
			case R.id.Switch_StandbyDisplay:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"StandbyDisplay", isChecked);
				if ((service != null) && service.isTaskRun()) {
					service.updateStandbyDisplay();
				}
				break;
			case R.id.Switch_Speex_simple:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"Speex", isChecked);
				if ((service != null) && service.isTaskRun()) {
					if (isChecked) {
						service.SetAudioFormat(0);
					} else {
						service.SetAudioFormat(1);
					}
				}
				break;
			case R.id.Switch_AdaptiveDecoding_simple:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"AdaptiveDecoding", isChecked);
				if ((service != null) && service.isTaskRun()) {
					service.SetAudioAdaptive(isChecked ? 1 : 0);
				}
				break;
			case R.id.Switch_ShowNameOnMap:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"ShowNameOnMap", isChecked);
				break;
			case R.id.Switch_EnableH265Encoding:
				AndroidUtil.saveSharedPreferences(MainView.this,
						Constant.EnableH265, isChecked);
				break;
			case R.id.Switch_showNetworkSpeed:
				Log.i("MainView", "Switch_showNetworkSpeed changed");
				AndroidUtil.saveSharedPreferences(MainView.this,
						"ShowNetworkSpeed", isChecked);
				Log.i("MainView", "service:" + service);
				if (isChecked) {
					// Speed measuring runs only while this switch is on; the floating view shows
					// when a service exists.
					networkSpeedUtil.startCalculateSpeed();
					if (service != null) {
						service.showNetworkSpeedView();
					}
				} else {
					networkSpeedUtil.stopCalculateSpeed();
					if (service != null) {
						service.removeNetworkSpeedView();
					}
				}
				break;
			case R.id.Switch_ShowOfflineUser:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"ShowOfflineUser", isChecked);
				if ((service != null) && service.isTaskRun()) {
					service.updateUserList();
				}
				break;
			case R.id.Switch_SoundMode:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"DisplaySoundMode", isChecked);
				updateSoundModeDisplay();
				break;
			}
		}
	}

	public boolean isNeedHandleBackKey() {
		return needHandleBackKey;
	}

	public void setNeedHandleBackKey(boolean needHandleBackKey) {
		this.needHandleBackKey = needHandleBackKey;
	}

	public void onScreenOn() {

	}

	public void onScreenOff() {

	}

	/**
	 * Wraps the patrol rule as JSON with "rule_id" and "name" for the patrol manager.
	 */
	public void NotifyTimeToPatrol(int Id, String Name) {
		com.google.gson.JsonObject info = new com.google.gson.JsonObject();
		info.addProperty("rule_id", Id);
		info.addProperty("name", Name);
		patrol2Manager.NotifyTimeToPatrol(info.toString());
	}

	/**
	 * 下拉列表选中状态监听事件处理
	 */
	public class MyAdapterViewSelectedListener implements
			AdapterView.OnItemSelectedListener
	{
		/**
		 * Matches by spinner id. Most cases only save the position; some change the server,
		 * restart the app or write to the device.
		 */
		public void onItemSelected(AdapterView<?> view, View arg1, int position,
								   long id)
		{
			Log.i("onItemSelected", "id:" + view.getId());
			int viewId = view.getId();

			// except on "DATANG T31" and versions 355/436, the first selection callback of some spinners is ignored
			boolean firstSpinnerDelete = !(android.os.Build.MODEL.equals("DATANG T31") ||
					Config.VersionType == Config.VERSION_Chenyida_PR1 || Config.VersionType == Config.VERSION_G720A);


			switch (viewId)
			{
				// Picking the custom entry changes nothing. Any other country sets country login
				// mode, saves the index and manual flag, broadcasts it and points the service at
				// that country's URL; the simple spinner also re-checks the login.
				case R.id.Spinner_country_logo:
					if (firstSpinnerDelete && firstSelect_country_logo) {
						firstSelect_country_logo = false;
						return;
					}

					if (service == null || !service.isTaskRun())
						break;

					if (position == CountryMap.getCountry().getCustom())
						break;

					AndroidUtil.saveSharedPreferences(MainView.this, Constant.LoginMode, Constant.LoginMode_Country);
					AndroidUtil.saveSharedPreferences(MainView.this, "CountryIndex", position);
					AndroidUtil.saveSharedPreferences(MainView.this, "HasManualSetCountry", true);
					CCTManager.LocationToLauncherBrocast(MainView.this, position + "");

					// change server
					service.SetUrl(PocService.getCountryUrls(MainView.this)[position]);

					break;
				case R.id.Spinner_country_simple:
					if (firstSpinnerDelete && firstSelect_country_simple) {
						firstSelect_country_simple = false;
						return;
					}

					if (service == null || !service.isTaskRun())
						break;

					if (position == CountryMap.getCountry().getCustom())
						break;

					AndroidUtil.saveSharedPreferences(MainView.this, Constant.LoginMode, Constant.LoginMode_Country);
					AndroidUtil.saveSharedPreferences(MainView.this, "CountryIndex", position);
					AndroidUtil.saveSharedPreferences(MainView.this, "HasManualSetCountry", true);
					CCTManager.LocationToLauncherBrocast(MainView.this, position + "");

					// change server
					service.SetUrl(PocService.getCountryUrls(MainView.this)[position]);
					service.checkLogin();

					break;
				case R.id.Spinner_map:
					AndroidUtil.saveSharedPreferences(MainView.this, "Map", position);
					if (mapViewManager != null)
						mapViewManager.clearTrack();
					break;
				// Position 0 selects "zh", 1 selects "en", and any other passes null.
				case R.id.Spinner_language_simple:
					if (service == null || !service.isTaskRun())
						return;

					String language = null;
					if (position == 0) {
						language = "zh";
					} else if (position == 1) {
						language = "en";
					}

					service.getUniproDeviceManager().setUniproLanguage(language);
					break;
				case R.id.Spinner_prompt:
					AndroidUtil.saveSharedPreferences(MainView.this,	"SoundEffect", position);
					break;
				// Style changes take effect by restarting the app at once.
				case R.id.Spinner_style:
					Log.i("Spinner_style", "position:" + position);
					if (firstSpinnerDelete && firstSelect_style) {
						firstSelect_style = false;
						return;
					}

					AndroidUtil.saveSharedPreferences(MainView.this, "SkinType", position);
					Log.i("Spinner_style", "restartApp");
					AndroidUtil.restartApp(getApplicationContext());
					break;
				case R.id.Spinner_style_simple:
					if (firstSpinnerDelete && firstSelect_style_simple) {
						firstSelect_style_simple = false;
						return;
					}

					AndroidUtil.saveSharedPreferences(MainView.this, "SkinType", position);
					AndroidUtil.restartApp(getApplicationContext());
					break;
				// Position 0 records nothing, 1 records without saving locally, 2 records and
				// saves locally.
				case R.id.Spinner_saveAudio:
					if (position == 0) {
						AndroidUtil.saveSharedPreferences(MainView.this, "RecordAudio", false);
						AndroidUtil.saveSharedPreferences(MainView.this, "SaveAudioLocal", false);
					} else if (position == 1) {
						AndroidUtil.saveSharedPreferences(MainView.this, "RecordAudio", true);
						AndroidUtil.saveSharedPreferences(MainView.this, "SaveAudioLocal", false);
					} else if (position == 2) {
						AndroidUtil.saveSharedPreferences(MainView.this, "RecordAudio", true);
						AndroidUtil.saveSharedPreferences(MainView.this, "SaveAudioLocal", true);
					}
					break;
				case R.id.Spinner_resolution:
					// Entries like "720P" are stored as the number without the P, here 720.
					int resolution = (Integer.valueOf(settingViewManager.getVideoRecordResolution()[position].replace("P", ""))).intValue();
					AndroidUtil.saveSharedPreferences(MainView.this, "VideoRecordResolution", resolution);
					break;
				case R.id.Spinner_PTTLimitTime:
					AndroidUtil.saveSharedPreferences(MainView.this, "PTTLimitTime", position);
					if (service != null && service.isTaskRun())
						service.updatePttTimeLimit();
					break;
				// Position 0 means no dispatcher (0); position n picks user n − 1 of the service's
				// full user list.
				case R.id.Spinner_setVideoDispatcher:
					if (service == null || !service.isTaskRun())
						break;

					if (position == 0)
					{
						AndroidUtil.saveSharedPreferences(MainView.this, "VideoDispatcher", 0L);
					} else {
						long userID = service.getUserIdFromAllUserItemList(position - 1);
						Log.i("setVideoDispatcher", "id:" + userID);
						AndroidUtil.saveSharedPreferences(MainView.this, "VideoDispatcher", userID);
					}
					break;
				case R.id.Spinner_VideoChatObject:
					if (service == null || !service.isTaskRun())
						break;

					if (position == 0)
					{
						AndroidUtil.saveSharedPreferences(MainView.this, "VideoChatObject", 0L);
					} else {
						long userID = service.getUserIdFromAllUserItemList(position - 1);
						Log.i("setVideoChatObject", "id:" + userID);
						AndroidUtil.saveSharedPreferences(MainView.this, "VideoChatObject", userID);
					}
					groupViewManager.updateVideoImageViewVisibility();
					break;
				case R.id.Spinner_VideoUploadResolution:
					int uploadResolution = (Integer.valueOf(settingViewManager.getVideoUploadResolution()[position].replace("P", ""))).intValue();
					AndroidUtil.saveSharedPreferences(MainView.this, "VideoUploadResolution", uploadResolution);
					break;
				case R.id.Spinner_DefaultMenu:
					AndroidUtil.saveSharedPreferences(MainView.this, "DefaultMenu", position);
					break;
				case R.id.Spinner_DefaultStorageLocation:
					AndroidUtil.saveSharedPreferences(MainView.this, "DefaultStorageLocation", position);
					break;
				case R.id.Spinner_VideoSegmentationStorage:
					AndroidUtil.saveSharedPreferences(MainView.this, "VideoSegmentationStorage", position);
					break;
				case R.id.Spinner_AutoExitPrivateCall:
					AndroidUtil.saveSharedPreferences(MainView.this, "AutoExitPrivateCall", position);
					break;
				case R.id.Spinner_TTSEngine:
					AndroidUtil.saveSharedPreferences(MainView.this, "TTSEngine", position);
					break;
				case R.id.Spinner_AudioSource:
					AndroidUtil.saveSharedPreferences(MainView.this, "AudioSource", position);
					break;
				case R.id.Spinner_KnobFunction:
					AndroidUtil.saveSharedPreferences(MainView.this, Constant.KnobFunction, position);
					break;
				case R.id.Spinner_StartSendPrompt:
					AndroidUtil.saveSharedPreferences(MainView.this, "StartSendPrompt", position);
					break;
				case R.id.Spinner_EndSendPrompt:
					AndroidUtil.saveSharedPreferences(MainView.this, "EndSendPrompt", position);
					break;
				case R.id.Spinner_StartReceivePrompt:
					AndroidUtil.saveSharedPreferences(MainView.this, "StartReceivePrompt", position);
					break;
				case R.id.Spinner_EndReceivePrompt:
					AndroidUtil.saveSharedPreferences(MainView.this, "EndReceivePrompt", position);
					break;
				case R.id.Spinner_switchResolution:
					if (videoSessionManager != null)
						videoSessionManager.setResolution(position);
					break;
				case R.id.Spinner_UVCCameraFormat:
					AndroidUtil.saveSharedPreferences(MainView.this, Constant.UvcFrameFormat, position);
					break;
				// Level 0 turns power saving off and any other level on; the heartbeat interval is
				// then updated.
				case R.id.Spinner_savePowerControl:
					AndroidUtil.saveSharedPreferences(MainView.this, "SavePowerLevel", position);

					if (position == 0)
						AndroidUtil.saveSharedPreferences(MainView.this, "SavePower", false);
					else
						AndroidUtil.saveSharedPreferences(MainView.this, "SavePower", true);

					if (service != null && service.isTaskRun())
						service.SetHeartTime();

					break;
				// Positions 0 and 1 write that value to the fan GPIO and stop the timer; higher
				// positions run the fan timer instead.
				case R.id.Spinner_fanFunction:
					Log.i("Spinner_fanFunction", "position:" + position);
					AndroidUtil.saveSharedPreferences(MainView.this, "FanFunction", position);

					if (position == 0 || position == 1) {
						AndroidUtil.writeToDevice(position, "/sys/class/oem_gpio_ctrl/oem_gpio_ctrl");
						FanManager.getInstance(MainView.this).stopFanTimer();
					} else {
						FanManager.getInstance(MainView.this).startFanTimer();
					}
					break;
				case R.id.Spinner_WatermarkLocation:
					// No break, so it falls into default, which only breaks.
					AndroidUtil.saveSharedPreferences(MainView.this, Constant.WatermarkLocation, position);
				default:
					break;
			}
			return;
		}

		public void onNothingSelected(AdapterView<?> arg0)
		{
		}
	}
}
