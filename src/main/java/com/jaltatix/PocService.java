/*
 * Runs the push-to-talk session as an Android service. PocEngine reports login state, groups,
 * users, talk grants, audio, chats and files through the Listener callbacks; the service stores
 * that session in fields and static lists and redraws MainView through the null-checked UI_
 * wrappers. Callbacks that change session fields hand the work to the main looper with runOnUi.
 * The send-result queue, the CPU-hold map and the device-speaker tags are shared across threads
 * under their own locks. Login runs OnLogin, setState 1, then the engine's onLoginState and
 * onLoginOk. PTT runs from a request in OnStartPtt, through the grant in onTalkResult, to OnEndPtt
 * or the time-limit callback.
 */
package com.jaltatix;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jaltatix.api.Api;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.database.DataBaseManager;
import com.jaltatix.engine.MyBluetoothBLEManager;
import com.jaltatix.entity.CountryMap;
import com.jaltatix.entity.Group;
import com.jaltatix.entity.MessageTag;
import com.jaltatix.entity.MyMessage;
import com.jaltatix.entity.User;
import com.jaltatix.entity.Voice;
import com.jaltatix.manager.AudioPlayManager;
import com.jaltatix.manager.DataMessageManager;
import com.jaltatix.manager.DeskTopManager;
import com.jaltatix.manager.DeviceManager;
import com.jaltatix.manager.ExitAPPManager;
import com.jaltatix.manager.ExitSingleCallManager;
import com.jaltatix.manager.FloatWindowManager;
import com.jaltatix.manager.GetAccountByIMEIManager;
import com.jaltatix.manager.HyteraLedManager;
import com.jaltatix.manager.LedManager;
import com.jaltatix.manager.MessageManager;
import com.jaltatix.manager.MessageReceiveManager;
import com.jaltatix.manager.MyLocationManager;
import com.jaltatix.manager.MyNotificationManager;
import com.jaltatix.manager.MySensorManager;
import com.jaltatix.manager.PocPlayManager;
import com.jaltatix.manager.PocRecordManager;
import com.jaltatix.manager.SOSManager;
import com.jaltatix.manager.SelvoVelManager;
import com.jaltatix.manager.SendMessageManager;
import com.jaltatix.manager.SoundPlayManager;
import com.jaltatix.manager.ToneManager;
import com.jaltatix.manager.UVCCameraManager;
import com.jaltatix.manager.UniproDeviceManager;
import com.jaltatix.manager.VideoReceiveManager;
import com.jaltatix.manager.VoiceCallManager;
import com.jaltatix.manager.WriteAccountManager;
import com.jaltatix.manager.mqtt.MqttManager;
import com.jaltatix.manager.zfyadapter.VersionZfyAdapterFactory;
import com.jaltatix.manager.zfyadapter.ZfyAdapter;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.BaiduSpeechSynthesizer;
import com.jaltatix.util.BluetoothUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.FileUploadThread;
import com.jaltatix.util.Log;
import com.jaltatix.util.MediaFile;
import com.jaltatix.util.MyTTS;
import com.serenegiant.usb.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The PoC session: login, groups and users, PTT, messages, prompts. Talks to the engine through
 * PocEngine and to the screen through MainView's UI_ methods.
 */
public class PocService extends Service implements PocEngine.Listener {
    private static final String TAG = PocService.class.getSimpleName();
    /**
     * Id of the synthetic first entry that onGroupList puts at index 0 of groups. getGroupUsers
     * answers index 0 from allUsers instead of groupUsers, and the group-cycling methods skip
     * index 0.
     */
    private static final long BuddyGroupId = 4294967295L;
    /** The engine's code when another login of the account ended this one: not retried, or two devices would take turns. */
    private static final int CODE_LOGGED_IN_ELSEWHERE = 3;

    /**
     * Set first in onCreate and cleared in onDestroy. Other classes reach the running service
     * through it, so it is null before the first onCreate and after destruction.
     */
    public static PocService Self;
    /**
     * Starts as the chosen region's URL and is overwritten by SetUrl. OnLogin does not read it: it
     * derives the host from preferences.
     */
    public static String LoginUrl = "";
    /**
     * Holds the last non-zero state that setState set. During a drop to 0 it keeps 1 or 2 until
     * setState's case 0 has built the login view and reset it. CancelLogin also resets it.
     */
    public static int Status_Current;
    /**
     * View mode read by updateUserList and getShowGroupIdx. Mode 3 lists every known user; other
     * values list the active group's members. EnterGroup from the list sets 2, and leaving
     * single-call mode sets 1.
     */
    public static int ShowType = 1;
    /**
     * The filtered snapshots are replaced by new lists on every rebuild, never changed in place.
     * Anyone holding an older reference keeps a list that does not change under them.
     */
    public static List<Group> FilterGroupList = new ArrayList<Group>();
    public static List<User> FilterUserList = new ArrayList<User>();
    /**
     * The unfiltered source behind FilterUserList. getShowUserItemIdx and getShowUserNames index
     * into this list, not the filtered one.
     */
    public static List<User> UserList = new ArrayList<User>();
    /**
     * A snapshot of allUsers in first-seen order. The settings pickers use it through
     * getAllUserNamesWithNotSet, getPositionFromAllUserItemList and getUserIdFromAllUserItemList.
     */
    public static List<User> AllUserList = new ArrayList<User>();
    public static boolean IsFirstShowMain2View = true;
    /**
     * Static so that isRecording can answer without the service. It is true only from a granted
     * talk until OnEndPtt or clearSession.
     */
    private static boolean recording;

    private Handler handler;
    /**
     * Attached by MainView through setMainView. Every UI call checks it for null, so the service
     * keeps running without a screen while no activity is attached.
     */
    private MainView mainView;
    private boolean taskRun;
    private boolean firstHasWindowFocusAndService = true;
    /**
     * Holds one entry per subsystem key, such as login, heartbeat or speaking; canReleaseCpu
     * refuses while any entry is false. It has its own lock because setState reaches it from the
     * engine's callback thread as well as the main thread.
     */
    private final Map<String, Boolean> cpuHoldFlags = new HashMap<String, Boolean>();

    private PocPlayManager pocPlayManager;
    private PocRecordManager pocRecordManager;
    private AudioPlayManager audioPlayManager;
    private MessageReceiveManager messageReceiveManager;
    private MessageManager messageManager;
    private SendMessageManager sendMessageManager;
    private DeskTopManager deskTopManager;
    private WriteAccountManager writeAccountManager;
    private SoundPlayManager soundPlayManager;
    private FileUploadThread fileUploadThread;
    private MyTTS myTTS;
    private BaiduSpeechSynthesizer baiduSpeechSynthesizer;
    private MyNotificationManager myNotificationManager;
    private SelvoVelManager selvoVelManager;
    private UVCCameraManager uvcCameraManager;
    private MyLocationManager myLocationManager;
    private ExitAPPManager exitAPPManager;

    // ---- session ----
    private int state;
    /**
     * Own user id from onLoginOk. onUserList leaves this id out of member lists, and onTalkerStart
     * ignores talks by it.
     */
    private long selfId;
    private String account;
    private String selfName;
    private String lastSelfName;
    /**
     * Bit masks received at login. hasPrivilege and hasVideoPrivilege test them with a bitwise
     * AND.
     */
    private int privileges;
    private int videoPrivileges;
    /**
     * Set by auto-login, by reaching state 2, and by setNeedShowMainViewWhenOffline; LogOut clears
     * it. reLoginCallback and the delayed retry in setState both require it, so a deliberate
     * logout is not retried.
     */
    private boolean needShowMainViewWhenOffline;
    /**
     * Set by checkLogin when already online. The engine's later drop to state 0 then logs in again
     * at once instead of waiting for the five-second retry.
     */
    private boolean reLoginAfterLogout;
    private int preOfflineOrOnlineStatus;
    /**
     * SetHeartTime reads it: 1 gives 60-second heartbeats, any other value 30.
     */
    private int heartbeatMode;
    private int heartbeatSeconds = 30;
    /**
     * Reset by each heartbeat and on reaching state 2, so the first beat after login comes one
     * full period later.
     */
    private long lastHeartbeatTime;

    // ---- groups and users ----
    private final List<Group> groups = new ArrayList<Group>();
    /**
     * Members of each group, keyed by group id and without self. Each onUserList replaces a
     * group's whole list.
     */
    private final Map<Long, List<User>> groupUsers = new HashMap<Long, List<User>>();
    /**
     * Every user seen in any group, keyed by id in first-seen order. A report for the active group
     * overwrites an entry; other groups only add users not seen yet.
     */
    private final Map<Long, User> allUsers = new LinkedHashMap<Long, User>();
    /**
     * Ids of the temporary groups the engine reports as entered. HasTmpGroup checks whether the
     * active group is one of them.
     */
    private final Set<Long> tmpGroupIds = new HashSet<Long>();
    private final Set<Long> monitorGroupIds = new HashSet<Long>();
    /**
     * Ids of the users ticked in the list. takeCheckedUserIds and sendCmdToCheckedUsers consume
     * and clear them, and onEnterGroup clears them too.
     */
    private final List<Long> checkedUserIds = new ArrayList<Long>();
    /**
     * 0 means no group; isInGroup and isNotInGroup test only this value.
     */
    private long activeGroupId;
    private String activeGroupName;
    private String groupFilter = "";
    private String userFilter = "";
    /**
     * selectMode 1 browses groups, 2 the active group's members and 3 all users. selectIdx is the
     * shared cursor, and -1 makes the next step start over.
     */
    private int selectMode;
    private int selectIdx = -1;
    private long selectedUserId;
    /**
     * Carries fromList from EnterGroup to the engine's onEnterGroup, so a group entered from the
     * list opens its member view. onEnterGroup clears it every time.
     */
    private boolean showMembersOnEnter;
    private boolean singleCallMode;

    // ---- PTT ----
    private boolean talkRequested;
    private boolean isTouchingPTT;
    /**
     * Id of whoever holds the floor, self included, and 0 when nobody talks. canReleaseCpu and
     * updateLed both read it.
     */
    private long speakerId;
    private long lastSpeakUserId;
    private String lastSpeakUserName;
    private String lastOtherSpeakUserName;
    /**
     * Name of the current speaker, shown by the LEDs and the talker view; null when nobody talks.
     */
    private String talkInfo;
    private int audioFormat;
    private int audioAdaptive;
    private boolean voiceCallFec;
    private boolean voiceCallSession;
    private boolean needHandleVolumeChange = true;
    /**
     * Cursor into the recordings listed by getSavedVoiceFiles. It stays -1 until the first
     * playback, which starts at the last file.
     */
    private int playVoiceIdx = -1;

    // ---- prompts ----
    private String lastVoiceText;
    /**
     * Time of the first prompt spoken since the service started. It is set once and never reset.
     */
    private long firstVoiceTime;
    /**
     * Tags of the parts of the app currently using the device speaker. The first tag opens the
     * speaker and removing the last one closes it. Guarded by its own lock.
     */
    private final Set<String> deviceSpeakTags = new HashSet<String>();

    // ---- messages ----
    private static final long SendMessageManagerWaiter = Long.MIN_VALUE;
    /**
     * FIFO of sends waiting for onSendResult. Each send that reaches the engine queues one entry
     * and each result polls one, so results are matched to sends by order alone.
     */
    private final LinkedList<Long> sendResultWaiters = new LinkedList<Long>();
    /**
     * Path of the file being sent by realSendFile, so that a success can complete its progress bar
     * at 100.
     */
    private String sendingFilePath;
    /**
     * Time each sender last sent a message starting with "SOS", in any letter case. It is read
     * back through getLastReceiveSOSTime.
     */
    private final Map<Long, Long> lastReceiveSOSTime = new HashMap<Long, Long>();

    // ---- location, SOS ----
    private float lastLat = -1;
    private float lastLng = -1;
    private long lastGpsTime;
    private float lastNetworkLat = -1;
    private float lastNetworkLng = -1;
    private long lastNetworkTime;
    private String addressLine;
    /**
     * Set by setLastGetUserLocationTime. needLocation keeps location wanted for a minute after it,
     * even while offline.
     */
    private long lastGetUserLocationTime;
    private boolean sosStatus;
    private final List<Long> sosUserIds = new ArrayList<Long>();

    // ---- float views ----
    private boolean soundModeViewShown;
    private boolean networkSpeedViewShown;
    private float uploadSpeed;
    private float downloadSpeed;
    private boolean jtkdAlarmViewShown;

    // =====================================================================================
    // A. life, binding, threading, keep-alive
    // =====================================================================================

    public class PocBinder extends Binder {
        /**
         * Returns the service object itself, so this binder only serves clients in the same
         * process.
         */
        public PocService getService() {
            return PocService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Self is set before any manager is built or the engine listener installed, so it is
        // already valid for any code those steps run.
        Self = this;
        // Main-looper handler. runOnUi posts to it, and every delayed callback here runs on it:
        // the re-login, the PTT limit, the login check and the device-speaker close.
        handler = new Handler(Looper.getMainLooper());
        LoginUrl = getCountryUrls(this)[getCountryIndex(this)];

        soundPlayManager = new SoundPlayManager(this);
        ToneManager.getInstance(this);
        myNotificationManager = MyNotificationManager.getInstance(this);
        myTTS = new MyTTS(this);
        pocPlayManager = PocPlayManager.getInstance(this);
        // Playback is opened once here. onTalkerStart and onTalkerEnd later only start and stop
        // it.
        pocPlayManager.OpenPlay();
        pocRecordManager = PocRecordManager.getInstance(this);
        audioPlayManager = AudioPlayManager.getInstance(this);
        messageReceiveManager = MessageReceiveManager.getInstance(this);
        messageManager = MessageManager.getInstance(this);
        sendMessageManager = SendMessageManager.getInstance(this);
        VoiceCallManager.getInstance(this);
        deskTopManager = DeskTopManager.getInstance(this);
        writeAccountManager = WriteAccountManager.getInstance(this);
        fileUploadThread = new FileUploadThread(this);
        fileUploadThread.start();
        myLocationManager = new MyLocationManager(this);
        myLocationManager.initBaiduLocation();
        uvcCameraManager = UVCCameraManager.getInstance(this);
        // The SelvoVel manager exists only when its library is present. getSelvoVelManager can
        // therefore return null, and onDestroy checks for it.
        if (SelvoVelManager.IsSelvoVelLibraryExist()) {
            selvoVelManager = SelvoVelManager.getInstance(this);
        }
        KeepAliveUtil.init(this);
        // The key receiver is registered against this service; onDestroy unregisters it.
        MyDynamicBroadcastReceiver.register(this);
        if (Config.VersionType == Config.VERSION_VIPER) {
            exitAPPManager = ExitAPPManager.getInstance(this);
            exitAPPManager.reset();
        }

        // The listener is installed only after the managers that the callbacks use exist.
        // onDestroy removes it before logging out, so later engine reports do not reach this
        // service.
        PocEngine.setListener(this);
        // The engine gets format 0 when the Speex preference is set and 1 otherwise, before any
        // login starts.
        SetAudioFormat(AndroidUtil.loadSharedPreferences(this, "Speex", Constant.GetDefaultSpeex()) ? 0 : 1);
        taskRun = true;
        myNotificationManager.updateNotification();
        setFallDetection();
        // With auto-login on and both account and password stored, the login is posted instead of
        // run here, so onCreate finishes first. The state check skips the post if a login has
        // started in the meantime. Setting needShowMainViewWhenOffline also arms the retry after a
        // failed login.
        if (canAutoLogin()) {
            needShowMainViewWhenOffline = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == 0) {
                        OnLogin();
                    }
                }
            });
        }
        Log.i(TAG, "onCreate");
    }

    /**
     * Requires the preference plus a stored account and password. reLoginCallback calls it again
     * because the preferences may have changed since the retry was scheduled.
     */
    private boolean canAutoLogin() {
        return AndroidUtil.loadSharedPreferences(this, "AutoLogin", Constant.getAutoLogin(this))
                && !TextUtils.isEmpty(AndroidUtil.loadSharedPreferences(this, "Account", ""))
                && !TextUtils.isEmpty(AndroidUtil.loadSharedPreferences(this, "Password", ""));
    }

    /**
     * Delayed retry scheduled by setState after a failed login. It does nothing if a login is
     * already running, the user logged out, or auto-login no longer applies.
     */
    private final Runnable reLoginCallback = new Runnable() {
        @Override
        public void run() {
            if (state == 0 && needShowMainViewWhenOffline && canAutoLogin()) {
                OnLogin();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new PocBinder, and every binder leads to the same service.
        return new PocBinder();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        taskRun = false;
        // Drops every pending handler callback before teardown, including posted UI updates, so
        // none of them runs against a destroyed service.
        handler.removeCallbacksAndMessages(null);
        PocEngine.setListener(null);
        // Any state other than offline, including a login still in progress, is ended with an
        // engine logout.
        if (state != 0) {
            PocEngine.Logout();
        }
        sendMessageManager.StopSend();
        myLocationManager.stopLocationUpdates();
        MySensorManager.getInstance(this).unregisterAccSensorListener(Constant.SensorFlag_FallDetection);
        uvcCameraManager.destroy();
        if (selvoVelManager != null) {
            selvoVelManager.destroy();
        }
        MyDynamicBroadcastReceiver.unregister(this);
        myTTS.destroy();
        Self = null;
        super.onDestroy();
    }

    public void setMainView(MainView mainView) {
        this.mainView = mainView;
    }

    public MainView getMainView() {
        return mainView;
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isTaskRun() {
        return taskRun;
    }

    /**
     * With an activity attached, MainView's exit handles the shutdown. Without one, the service
     * stops itself and hands over to AndroidUtil.exit.
     */
    public void closeApplication() {
        if (mainView != null) {
            mainView.exit();
        } else {
            stopSelf();
            AndroidUtil.exit(TAG, this);
        }
    }

    /**
     * The CPU may sleep only when sleep is enabled, no key holds it, no login is running (state 1)
     * and nobody talks. While another user talks, speakerId is non-zero, so the answer is false
     * even when every flag is true.
     */
    public boolean canReleaseCpu() {
        if (!Config.EnableSleep(this)) {
            return false;
        }
        synchronized (cpuHoldFlags) {
            for (Boolean release : cpuHoldFlags.values()) {
                if (!release) {
                    return false;
                }
            }
        }
        return state != 1 && speakerId == 0;
    }

    /**
     * Each caller owns its key, so releasing one key never cancels another caller's hold.
     */
    public void setCanReleaseCpu(boolean canRelease, String flag) {
        synchronized (cpuHoldFlags) {
            cpuHoldFlags.put(flag, canRelease);
        }
    }

    /**
     * Beats only while online and once at least heartbeatSeconds minus one seconds have passed.
     * With 30-second beats, a tick 29 s after the last beat already sends, so a slightly early
     * timer tick still counts. The heartbeat key keeps the CPU awake across the engine call.
     */
    public void execTimedTask(boolean isScreenOn) {
        if (state == 2 && System.currentTimeMillis() - lastHeartbeatTime >= (heartbeatSeconds - 1) * 1000L) {
            setCanReleaseCpu(false, Constant.CanReleaseCPUFlag_SendHeart);
            lastHeartbeatTime = System.currentTimeMillis();
            PocEngine.Heartbeat();
            setCanReleaseCpu(true, Constant.CanReleaseCPUFlag_SendHeart);
        }
        if (state == 2 && mainView != null) {
            mainView.checkShowUsersPosition();
        }
    }

    /**
     * Returns the heartbeat period in seconds, so it follows SetHeartTime.
     */
    public int getSleepTime() {
        return heartbeatSeconds;
    }

    public boolean isFirstHasWindowFocusAndService() {
        return firstHasWindowFocusAndService;
    }

    public void setFirstHasWindowFocusAndService(boolean first) {
        firstHasWindowFocusAndService = first;
    }

    /**
     * Runs the work inline on the main thread and posts it otherwise. Posted work runs later,
     * which is why the callbacks pass final copies of their arguments.
     */
    private void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    // =====================================================================================
    // B. login, session, server, heartbeat, privileges
    // =====================================================================================

    public void OnLogin() {
        // Account, password and login mode are read from preferences on every call, not from
        // fields.
        String acc = AndroidUtil.loadSharedPreferences(this, "Account", "");
        String pwd = AndroidUtil.loadSharedPreferences(this, "Password", "");
        int loginMode = AndroidUtil.loadSharedPreferences(this, Constant.LoginMode, Constant.LoginMode_Country);
        String host;
        // Custom mode uses the stored Ip exactly as entered. The other modes derive the host from
        // a URL.
        if (loginMode == Constant.LoginMode_Custom) {
            host = AndroidUtil.loadSharedPreferences(this, "Ip", "");
        } else {
            // A server address written by provisioning (UartDevice) stands before the region's.
            String url = AndroidUtil.loadSharedPreferences(this, Constant.URL, "");
            host = hostOf(TextUtils.isEmpty(url) ? getCountryUrls(this)[getCountryIndex(this)] : url);
        }
        Log.i(TAG, "OnLogin:" + acc + "@" + host);
        // A missing account, password or host shows the login view with code 44 and starts
        // nothing.
        if (TextUtils.isEmpty(acc) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(host)) {
            UI_ShowLoginView(44);
            return;
        }
        // The login key holds the CPU until setState moves to any state other than 1.
        setCanReleaseCpu(false, Constant.CanReleaseCPUFlag_Login);
        account = acc;
        // State 1 is set before the engine call, so a quick onLoginState from the callback thread
        // cannot be overwritten by it afterwards.
        setState(1, 0);
        int ret = PocEngine.Login(host, PocEngine.DEFAULT_PORT, acc, pwd);
        // A non-zero return means the engine did not start the login. setState 0 with that code
        // shows the login view and may schedule a retry.
        if (ret != 0) {
            setState(0, ret);
        }
    }

    /**
     * Reduces a server URL or host pattern to a bare host name; empty or null input gives "".
     */
    private static String hostOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = url.contains("%d") ? String.format(Locale.ENGLISH, url.replace(":%d", ""), 1) : url;
        // The scheme, path and port are then cut off in that order, which leaves "poc1.domain" for
        // the example above.
        int scheme = host.indexOf("://");
        if (scheme >= 0) {
            host = host.substring(scheme + 3);
        }
        int end = host.indexOf('/');
        if (end >= 0) {
            host = host.substring(0, end);
        }
        end = host.indexOf(':');
        if (end >= 0) {
            host = host.substring(0, end);
        }
        return host;
    }

    /**
     * Cancels a running login and any pending retry. Status_Current drops to 0 here directly,
     * while state waits for the engine's own report.
     */
    public void CancelLogin() {
        handler.removeCallbacks(reLoginCallback);
        PocEngine.CancelLogin();
        setCanReleaseCpu(true, Constant.CanReleaseCPUFlag_Login);
        Status_Current = 0;
    }

    /**
     * needShowMainViewWhenOffline is cleared first, so the coming drop to state 0 does not
     * schedule a retry. A talk in progress is ended before the logout.
     */
    public void LogOut() {
        needShowMainViewWhenOffline = false;
        if (recording) {
            OnEndPtt();
        }
        PocEngine.Logout();
    }

    /**
     * Does nothing without a stored account, or while a login or logout is running. When online it
     * logs out, and setState's case 0 then logs in again with the new settings. When offline it
     * logs in at once.
     */
    public void checkLogin() {
        String acc = AndroidUtil.loadSharedPreferences(this, "Account", "");
        if (TextUtils.isEmpty(acc) || state == 1 || state == 3) {
            return;
        }
        if (state == 2) {
            reLoginAfterLogout = true;
            PocEngine.Logout();
            return;
        }
        OnLogin();
    }

    private final Runnable checkLoginCallback = new Runnable() {
        @Override
        public void run() {
            checkLogin();
        }
    };

    /**
     * Debounces the check: calls less than a second apart collapse into a single checkLogin.
     */
    public void postCheckLoginCallback() {
        handler.removeCallbacks(checkLoginCallback);
        handler.postDelayed(checkLoginCallback, 1000);
    }

    public void SetUrl(String url) {
        LoginUrl = url;
    }

    /**
     * An unset or out-of-range stored index falls back to the region default, for example after
     * OnlyEnUrls has shortened the name list.
     */
    public static int getCountryIndex(Context context) {
        int index = AndroidUtil.loadSharedPreferences(context, "CountryIndex", -1);
        if (index < 0 || index >= getCountryNames(context).length) {
            index = CountryMap.getCountry().getDefaultCountry();
        }
        return index;
    }

    public static String[] getCountryNames(Context context) {
        String[] names = context.getResources().getStringArray(R.array.CountryNames);
        // The English-only list drops the first three names, so its indexes sit three below those
        // of the full array.
        if (Config.OnlyEnUrls()) {
            String[] en = new String[names.length - 3];
            System.arraycopy(names, 3, en, 0, en.length);
            return en;
        }
        return names;
    }

    /**
     * Builds one URL per region name. The custom slot gets an empty string; every other slot gets
     * one of two patterns with a %d that hostOf fills in.
     */
    public static String[] getCountryUrls(Context context) {
        String[] urls = new String[getCountryNames(context).length];
        for (int i = 0; i < urls.length; i++) {
            if (i == CountryMap.getCountry().getCustom()) {
                urls[i] = "";
            } else if (CountryMap.getCountry().isChina(i)) {
                urls[i] = "http://poc%d.cnserver.example";
            } else {
                urls[i] = "http://poc%d.intlserver.example";
            }
        }
        return urls;
    }

    public int GetCurrentState() {
        return state;
    }

    public boolean isOnLine() {
        return state == 2;
    }

    public long GetId() {
        return selfId;
    }

    public String GetAccount() {
        return account;
    }

    public String GetSelfName() {
        return selfName;
    }

    public String getLastSelfName() {
        return lastSelfName;
    }

    /** Fetches the account of this device's IMEI (else SIM serial) from the server and fills the login with it. */
    public void getAccountByIMEI(final boolean showPrompt) {
        Log.i(TAG, "getAccountByIMEI:" + showPrompt);
        String imei = AndroidUtil.getIMEI(this)[0];
        // An IMEI that fails the validity check is replaced by the SIM's ICCID. With neither
        // available, nothing is requested.
        String sim = CommonUtil.isAvailableIMEI(imei) ? imei : AndroidUtil.getICCID(this);
        if (TextUtils.isEmpty(sim)) {
            return;
        }
        com.jaltatix.api.AppAction.getInstance(this).getAccountPwd(sim, new com.jaltatix.api.ActionCallbackListener<User>() {
            @Override
            public void onSuccess(User user) {
                // An empty account in the answer counts as "not found". A real one is saved under
                // IMEIAccount, written through setV2, and then the account field's edit lock is
                // rechecked.
                if (TextUtils.isEmpty(user.getAccount())) {
                    if (showPrompt) ShowToast(getString(R.string.patrolErrorAccountNotExist));
                    return;
                }
                AndroidUtil.saveSharedPreferences(PocService.this, Constant.IMEIAccount, user.getAccount());
                setV2(user.getAccount(), user.getPassword(), null, 0);
                getGetAccountByIMEIManager().checkCannotEditAccount();
            }

            @Override
            public void onFailure(String message) {
                if (showPrompt) ShowToast(message);
            }
        });
    }

    public void setV2(String account, String password, String dealerPwd, int fromIPTK) {
        writeAccountManager.setV2(account, password, dealerPwd, fromIPTK);
    }

    public boolean needShowMainViewWhenOffline() {
        return needShowMainViewWhenOffline;
    }

    public void setNeedShowMainViewWhenOffline(boolean need) {
        needShowMainViewWhenOffline = need;
    }

    public void setPreOfflineOrOnlineStatus(int status) {
        preOfflineOrOnlineStatus = status;
    }

    public boolean checkNetWork(boolean prompt) {
        boolean connected = AndroidUtil.isNetWorkConnected(this);
        if (!connected && prompt) {
            ShowToast(getString(R.string.NotConnected));
        }
        return connected;
    }

    public void SetHeartbeatMode(int mode) {
        heartbeatMode = mode;
    }

    public void SetHeartTime() {
        heartbeatSeconds = heartbeatMode == 1 ? 60 : 30;
    }

    /**
     * True when any bit of the mask is granted, so a mask of two bits needs only one of them.
     */
    public boolean hasPrivilege(int privilege) {
        return (privileges & privilege) != 0;
    }

    public boolean hasVideoPrivilege(int privilege) {
        return (videoPrivileges & privilege) != 0;
    }

    public void reConnectMqtt() {
        MqttManager.getInstance(this).reConnectMqtt();
    }

    public String[] getPocStrings() {
        return getResources().getStringArray(R.array.PocStrings);
    }

    /**
     * The fields change on the calling thread and the view work runs on the main thread. oldState
     * is captured so case 0 can tell a drop from a session that was online (2 or 3) from a failed
     * login.
     */
    private void setState(final int newState, final int code) {
        final int oldState = state;
        state = newState;
        // Status_Current keeps its old non-zero value through a drop until case 0 below has built
        // the login view.
        if (newState != 0) {
            Status_Current = newState;
        }
        // Every state except 1 ends the login's CPU hold.
        if (newState != 1) {
            setCanReleaseCpu(true, Constant.CanReleaseCPUFlag_Login);
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                switch (newState) {
                    case 0:
                        // Only a session that was online or logging out has groups, location
                        // updates and notification content to tear down.
                        if (oldState >= 2) {
                            clearSession();
                            myLocationManager.stopLocationUpdates();
                            myNotificationManager.updateNotification();
                        }
                        showSpeakerView(null);
                        UI_ShowLoginView(code);
                        // MainView reads the state before the drop while it builds the login view.
                        Status_Current = 0;
                        // A logout requested by checkLogin logs in again at once, skipping the
                        // delay.
                        if (reLoginAfterLogout) {
                            reLoginAfterLogout = false;
                            OnLogin();
                        } else if (code != 0 && code != CODE_LOGGED_IN_ELSEWHERE && needShowMainViewWhenOffline) {
                            handler.removeCallbacks(reLoginCallback);
                            handler.postDelayed(reLoginCallback, 5000);
                        }
                        break;
                    case 1:
                        UI_ShowLoginingView();
                        break;
                    case 2:
                        // Reaching state 2 arms future retries and restarts the heartbeat clock
                        // from now.
                        needShowMainViewWhenOffline = true;
                        lastHeartbeatTime = System.currentTimeMillis();
                        UI_ShowUserListView();
                        myNotificationManager.updateNotification();
                        myLocationManager.requestLocationUpdates();
                        break;
                    case 3:
                        UI_ShowLogoutView();
                        break;
                }
            }
        });
    }

    /**
     * Stops local recording and playback before emptying the lists, so neither keeps running for a
     * session that has ended. The static lists are replaced with new empty ones rather than
     * cleared.
     */
    private void clearSession() {
        handler.removeCallbacks(pttTimeLimitCallback);
        if (recording) {
            recording = false;
            pocRecordManager.StopRecord();
            AndroidUtil.releaseScreen();
        }
        if (speakerId != 0) {
            pocPlayManager.stopPlay();
        }
        setCanReleaseCpu(true, Constant.CanReleaseCPUFlag_Speak);
        groups.clear();
        groupUsers.clear();
        allUsers.clear();
        tmpGroupIds.clear();
        monitorGroupIds.clear();
        checkedUserIds.clear();
        activeGroupId = 0;
        activeGroupName = null;
        // Clears the speaker and talkInfo but keeps the last-speaker fields for later display.
        setSpeaker(0, null);
        talkRequested = false;
        FilterGroupList = new ArrayList<Group>();
        FilterUserList = new ArrayList<User>();
        UserList = new ArrayList<User>();
        AllUserList = new ArrayList<User>();
    }

    // ---- UI_ calls: MainView shows what the engine reports ----

    private void UI_ShowLoginView(int code) {
        if (mainView != null) mainView.UI_ShowLoginView(code);
    }

    private void UI_ShowLoginingView() {
        if (mainView != null) mainView.UI_ShowLoginingView();
    }

    private void UI_ShowUserListView() {
        if (mainView != null) mainView.UI_ShowUserListView();
    }

    private void UI_ShowLogoutView() {
        if (mainView != null) mainView.UI_ShowLogoutView();
    }

    private void UI_UpdateUserList() {
        if (mainView != null) mainView.UI_UpdateUserList();
    }

    private void UI_UpdateGroup() {
        if (mainView != null) mainView.UI_UpdateGroup();
    }

    private void UI_UpdateName(String name) {
        if (mainView != null) mainView.UI_UpdateName(name);
    }

    private void UI_UpdateMonitor(long groupId) {
        if (mainView != null) mainView.UI_UpdateMonitor(groupId);
    }

    private void UI_SetTalker(long from, String talker, boolean talking) {
        if (mainView != null) mainView.UI_SetTalker(from, talker, talking);
    }

    private void UI_SetInfo(int code) {
        if (mainView != null) mainView.UI_SetInfo(code);
    }

    // ---- engine callbacks (reader thread) ----

    @Override
    public void onLoginState(int newState, int code) {
        Log.i(TAG, "onLoginState:" + newState + "," + code);
        if (newState == 0) {
            failPendingSends();
        }
        setState(newState, code);
    }

    /**
     * Answers every queued waiter as failed. SendMessageManager sends get -1 on a separate thread,
     * tracked messages are marked state 4, and entries with id 0 are simply dropped. The queue is
     * then emptied, so the next session's results start in step.
     */
    private void failPendingSends() {
        synchronized (sendResultWaiters) {
            for (Long msgId : sendResultWaiters) {
                if (msgId == SendMessageManagerWaiter) {
                    // This runs while the sendResultWaiters lock is held; answering on a new
                    // thread keeps SendMessageManager's handler outside that lock.
                    answerSendResultLater(-1);
                } else if (msgId > 0) {
                    setMessageState(msgId, 4);
                }
            }
            sendResultWaiters.clear();
            sendingFilePath = null;
        }
    }

    @Override
    public void onLoginOk(final long userId, final String acc, final String name, final int privilege, final int videoPrivilege) {
        // The login data is copied on the main thread, and the stored auto-patrol setting is then
        // applied to the engine for the new session.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                selfId = userId;
                account = acc;
                selfName = name;
                lastSelfName = name;
                privileges = privilege;
                videoPrivileges = videoPrivilege;
                UI_UpdateName(name);
                setAutoPatrol(AndroidUtil.loadSharedPreferences(PocService.this, Constant.AutoPatrol, Constant.getDefaultAutoPatrol()) ? 1 : 0);
            }
        });
    }

    @Override
    public void onGroupList(final long[] groupIds, final String[] groupNames) {
        // Rebuilds groups from scratch with the buddy entry first, so groups added earlier vanish
        // until they are reported again. The two arrays are read pairwise by index, so names needs
        // at least as many entries as ids.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                groups.clear();
                Group buddy = new Group();
                buddy.setGroupId(BuddyGroupId);
                buddy.setGroupName(getString(R.string.buddyList));
                groups.add(buddy);
                for (int i = 0; i < groupIds.length; i++) {
                    Group group = new Group();
                    group.setGroupId(groupIds[i]);
                    group.setGroupName(groupNames[i]);
                    groups.add(group);
                }
                updateGroupList();
                UI_UpdateGroup();
            }
        });
    }

    @Override
    public void onUserList(final long groupId, final long[] userIds, final String[] userNames, final int[] status) {
        // Replaces one group's member list, skipping self. allUsers always takes the entry from
        // the active group, and from other groups only when the user is new.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                List<User> users = new ArrayList<User>();
                for (int i = 0; i < userIds.length; i++) {
                    if (userIds[i] == selfId) {
                        continue;
                    }
                    User user = new User();
                    user.setId(userIds[i]);
                    user.setName(userNames[i]);
                    user.setStatus(status[i]);
                    users.add(user);
                    if (groupId == activeGroupId || !allUsers.containsKey(userIds[i])) {
                        User buddy = new User();
                        buddy.setId(userIds[i]);
                        buddy.setName(userNames[i]);
                        // When another group reports a user with status 3, the buddy entry stores
                        // status 2. The group's own member list keeps the reported 3.
                        buddy.setStatus(groupId != activeGroupId && status[i] == 3 ? 2 : status[i]);
                        allUsers.put(userIds[i], buddy);
                    }
                }
                groupUsers.put(groupId, users);
                updateGroupAndUserList();
                UI_UpdateGroup();
            }
        });
    }

    @Override
    public void onEnterGroup(final long groupId, final String groupName) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                activeGroupId = groupId;
                activeGroupName = groupName;
                checkedUserIds.clear();
                if (groupId != 0 && getGroupIdx(groupId) < 0) {
                    Group group = new Group();
                    group.setGroupId(groupId);
                    group.setGroupName(groupName);
                    groups.add(group);
                }
                if (showMembersOnEnter && groupId != 0) {
                    ShowType = 2;
                }
                showMembersOnEnter = false;
                updateGroupAndUserList();
                UI_UpdateGroup();
                deskTopManager.updateStandbyDisplay();
                if (groupId != 0) {
                    voiceGroup(false);
                }
            }
        });
    }

    @Override
    public void onTmpGroup(final long groupId, final boolean entered) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (entered) {
                    tmpGroupIds.add(groupId);
                } else {
                    tmpGroupIds.remove(groupId);
                    int idx = getGroupIdx(groupId);
                    if (idx > 0) {
                        groups.remove(idx);
                    }
                }
                updateGroupAndUserList();
                UI_UpdateGroup();
            }
        });
    }

    @Override
    public void onTalkResult(final boolean granted, final int code) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (!talkRequested) {
                    if (granted) {
                        PocEngine.EndTalk();
                    }
                    return;
                }
                talkRequested = false;
                // A grant sets up the talk in this order: CPU hold, self as speaker, optional
                // screen-on, start tone, recorder, time limit, talker view and red LED.
                if (granted) {
                    recording = true;
                    setCanReleaseCpu(false, Constant.CanReleaseCPUFlag_Speak);
                    setSpeaker(selfId, selfName);
                    if (AndroidUtil.loadSharedPreferences(PocService.this, Constant.BrightScreenWhenCalling, Constant.getDefaultBrightScreenWhenCalling())) {
                        AndroidUtil.ScreenOn(PocService.this, false); // held until the talk ends, as PocPlayManager does for a talk heard
                    }
                    playVoice(SoundPlayManager.Voice_Begin);
                    pocRecordManager.StartRecord();
                    startPttTimeLimit();
                    UI_SetTalker(selfId, talkInfo, true);
                    updateLed();
                } else {
                    // A refusal plays the busy tone when BusyAlert is set, and shows the engine's
                    // code on screen.
                    if (AndroidUtil.loadSharedPreferences(PocService.this, Constant.BusyAlert, Constant.getDefaultBusyAlert())) {
                        playVoice(SoundPlayManager.Voice_Busy);
                    }
                    UI_SetInfo(code);
                }
            }
        });
    }

    @Override
    public void onTalkerStart(final long userId, final String userName, final long groupId) {
        // Talks by self are ignored here, because onTalkResult already handled them. Playback
        // starts at once on the callback thread; only the speaker fields and views wait for the
        // main thread.
        if (userId == selfId) {
            return;
        }
        pocPlayManager.startPlay();
        runOnUi(new Runnable() {
            @Override
            public void run() {
                setCanReleaseCpu(false, Constant.CanReleaseCPUFlag_Speak);
                setSpeaker(userId, userName);
                lastOtherSpeakUserName = userName;
                getFloatWindowManager().setSpeakerGroupId(groupId);
                UI_SetTalker(userId, talkInfo, true);
                updateLed();
                deskTopManager.updateStandbyDisplay();
            }
        });
    }

    @Override
    public void onTalkerEnd(final long userId) {
        // Playback stops on the callback thread whoever ended. Views and the CPU hold change only
        // if the ender is still the recorded speaker, so a late end from an earlier talker does
        // not clear a newer one.
        pocPlayManager.stopPlay();
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (speakerId != userId) {
                    return;
                }
                setSpeaker(0, null);
                setCanReleaseCpu(true, Constant.CanReleaseCPUFlag_Speak);
                UI_SetTalker(userId, null, false);
                updateLed();
                deskTopManager.updateStandbyDisplay();
            }
        });
    }

    @Override
    public void onAudioReady(int len) {
        pocPlayManager.PlayData(len);
    }

    @Override
    public void onAudioCoded(boolean recorded, byte[] code, int format) {
        // A recorded frame goes to the recorder manager, any other to the player manager.
        if (recorded) {
            pocRecordManager.notifyRecordDataCompress(code, format);
        } else {
            pocPlayManager.NotifyPlayDataCompress(code, format);
        }
    }

    @Override
    public void onChat(final int type, final long groupId, final long senderId, final long timeSec, final int chatType, final String text) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                messageReceiveManager.notifyChat(type, groupId, senderId, timeSec, chatType, text);
            }
        });
    }

    @Override
    public void onFile(int type, long groupId, long senderId, String name, byte[] data) {
        // Only the last path element of the name is kept, so a name carrying folders is stored
        // under its bare name.
        name = new File(name).getName();
        // Images go to the message manager as bytes. Videos and other files are written into
        // per-sender receive directories and then announced by their full path.
        if (MediaFile.isImageFileType(name)) {
            messageManager.NotifyPhotoMsg(senderId, groupId, name, data);
            return;
        }
        File dir = MediaFile.isVideoFileType(name) ? AndroidUtil.getRecvVideoDir(this, GetAccount(), senderId, type, groupId)
                : AndroidUtil.getRecvFileDir(this, GetAccount(), senderId, type, groupId);
        CommonUtil.writeFile(dir + "/" + name, data, false);
        messageManager.NotifyFileMsg(senderId, groupId, dir + "/" + name);
    }

    @Override
    public void onSendResult(int code) {
        Long msgId;
        synchronized (sendResultWaiters) {
            msgId = sendResultWaiters.poll();
        }
        if (msgId == null) {
            return;
        }
        if (msgId == SendMessageManagerWaiter) {
            // A successful file send completes its progress bar at 100 before SendMessageManager
            // hears the result.
            if (code == 0 && sendingFilePath != null) {
                sendMessageManager.notifyFileProgressBar(sendingFilePath, 100);
            }
            sendingFilePath = null;
            sendMessageManager.HandleSendResult(code);
        } else if (msgId > 0) {
            setMessageState(msgId, code == 0 ? 0 : 4);
        }
    }

    private void setMessageState(long msgId, int messageState) {
        // Loads the message by database id; a message deleted meanwhile is ignored.
        MyMessage message = getDataBaseManager().getMessage(msgId);
        if (message != null) {
            message.setState(messageState);
            updateMessage(message);
        }
    }

    // =====================================================================================
    // C. groups and users
    // =====================================================================================

    public void changeShowType(int showType) {
        // Resets the selection cursor, because an index from the old view does not point to the
        // same entry in the new one.
        ShowType = showType;
        selectIdx = -1;
        updateGroupAndUserList();
        UI_UpdateGroup();
    }

    /**
     * Ignored unless online. Choosing the active group again speaks its name and, from the list,
     * opens its members. A temporary group is left first. The group only becomes active when
     * onEnterGroup reports it.
     */
    public void EnterGroup(long groupId, boolean fromList) {
        if (state != 2) {
            return;
        }
        if (groupId == activeGroupId) {
            voiceAlreadyInTheGroup(false);
            if (fromList) {
                changeShowType(2);
            }
            return;
        }
        if (HasTmpGroup()) {
            PocEngine.LeaveTmpGroup();
        }
        showMembersOnEnter = fromList;
        PocEngine.EnterGroup(groupId);
    }

    public void EnterFirstGroup() {
        // Index 1 is the first server group after the buddy entry. With only the buddy entry
        // present, nothing happens.
        if (groups.size() > 1) {
            EnterGroup(groups.get(1).getGroupId(), false);
        }
    }

    public void LeaveGroup() {
        PocEngine.LeaveGroup();
    }

    public void LeaveTmpGroup() {
        if (HasTmpGroup()) {
            PocEngine.LeaveTmpGroup();
        }
    }

    public boolean HasTmpGroup() {
        return tmpGroupIds.contains(activeGroupId);
    }

    /**
     * Answers 1 or 0 rather than a boolean. An out-of-range index gives 0.
     */
    public int GroupIsTmpGroup(int groupIdx) {
        if (groupIdx >= 0 && groupIdx < groups.size() && tmpGroupIds.contains(groups.get(groupIdx).getGroupId())) {
            return 1;
        }
        return 0;
    }

    public void inviteTmpGroup() {
        // Called while in a temporary group (back key, VersionType 80 onStop) it hangs the call up.
        if (HasTmpGroup()) {
            PocEngine.LeaveTmpGroup();
            return;
        }
        long[] ids = takeCheckedUserIds();
        if (ids != null) {
            PocEngine.InviteTmpGroup(ids);
        }
    }

    public void pullUsersToGroup() {
        // Hands the checked users to the engine's PullUsers. With none checked, the selection
        // prompt is spoken instead.
        long[] ids = takeCheckedUserIds();
        if (ids != null) {
            PocEngine.PullUsers(ids);
        }
    }

    /** The checked members' ids, the checks cleared; null, with the prompt, when none is checked. */
    private long[] takeCheckedUserIds() {
        if (checkedUserIds.isEmpty()) {
            voiceNoSelect(false);
            return null;
        }
        long[] ids = new long[checkedUserIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = checkedUserIds.get(i);
        }
        checkedUserIds.clear();
        return ids;
    }

    public void forceExitUser() {
        sendCmdToCheckedUsers("exit");
    }

    public void disJoinUser() {
        sendCmdToCheckedUsers("leavegroup");
    }

    /**
     * Sends each checked user "pttcmd:<cmd>:<active group id>" as a user chat with message id 0,
     * so the results are not tracked. notifyPocCmd on the receiving side acts on exit and
     * leavegroup.
     */
    private void sendCmdToCheckedUsers(String cmd) {
        if (checkedUserIds.isEmpty()) {
            voiceNoSelect(false);
            return;
        }
        for (Long userId : checkedUserIds) {
            SendUserMsg(0, userId, "pttcmd:" + cmd + ":" + activeGroupId);
        }
        checkedUserIds.clear();
        UI_UpdateUserList();
    }

    public void AddMonitorGroup(long groupId) {
        // The local set changes before the engine call, so the redraw in UI_UpdateMonitor already
        // sees the new state.
        monitorGroupIds.add(groupId);
        PocEngine.MonitorGroup(groupId, true);
        UI_UpdateMonitor(groupId);
    }

    public void RemoveMonitorGroup(long groupId) {
        monitorGroupIds.remove(groupId);
        PocEngine.MonitorGroup(groupId, false);
        UI_UpdateMonitor(groupId);
    }

    /**
     * Accepts either a group id or a list index: the value is tried as an id first, then, if in
     * range, as an index. With group id 7 monitored at groups[2], both 7 and 2 return true, and a
     * small id can also match as an index.
     */
    public boolean hasMonitorGroup(long groupIdOrIdx) {
        if (monitorGroupIds.contains(groupIdOrIdx)) {
            return true;
        }
        return groupIdOrIdx >= 0 && groupIdOrIdx < groups.size() && monitorGroupIds.contains(groups.get((int) groupIdOrIdx).getGroupId());
    }

    public long GetActiveGroupId() {
        return activeGroupId;
    }

    public String GetActiveGroupName() {
        return activeGroupName;
    }

    public String GetGroupName(int groupIdx) {
        if (groupIdx >= 0 && groupIdx < groups.size()) {
            return groups.get(groupIdx).getGroupName();
        }
        return null;
    }

    public int getGroupIdx(long groupId) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getGroupId() == groupId) {
                return i;
            }
        }
        return -1;
    }

    public int getGroupUserCount(int groupIdx) {
        return getGroupUsers(groupIdx).size();
    }

    /**
     * Counts members whose status is not 1, the status updateUserList hides as offline. Five
     * members with two at status 1 make getUserCountString return "(5/3)".
     */
    public int getOnlineUserCount(int groupIdx) {
        int count = 0;
        for (User user : getGroupUsers(groupIdx)) {
            if (user.getStatus() != 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Index 0 returns a new copy of allUsers. A positive index returns the stored list itself, so
     * a caller's changes reach groupUsers. Any other index, or a group with no report yet, returns
     * an empty list.
     */
    public List<User> getGroupUsers(int groupIdx) {
        if (groupIdx == 0 && !groups.isEmpty()) {
            return new ArrayList<User>(allUsers.values());
        }
        if (groupIdx > 0 && groupIdx < groups.size()) {
            List<User> users = groupUsers.get(groups.get(groupIdx).getGroupId());
            if (users != null) {
                return users;
            }
        }
        return new ArrayList<User>();
    }

    public String getUserCountString(long groupId) {
        // An unlisted group id gives index -1, and so "(0/0)".
        int idx = getGroupIdx(groupId);
        return "(" + getGroupUserCount(idx) + "/" + getOnlineUserCount(idx) + ")";
    }

    public User getUser(long userId) {
        return allUsers.get(userId);
    }

    public User getActiveGroupUser(long userId) {
        List<User> users = groupUsers.get(activeGroupId);
        if (users != null) {
            for (User user : users) {
                if (user.getId() == userId) {
                    return user;
                }
            }
        }
        return null;
    }

    public String getUserName(long userId) {
        if (userId == selfId) {
            return selfName;
        }
        User user = allUsers.get(userId);
        // Falls back to the id as text for a user not seen in any group.
        return user != null ? user.getName() : String.valueOf(userId);
    }

    public boolean isInGroup() {
        return activeGroupId != 0;
    }

    public boolean isNotInGroup() {
        return activeGroupId == 0;
    }

    public List<Long> getCheckedUserIds() {
        // Returns the live list, so callers tick and untick users by changing it directly.
        return checkedUserIds;
    }

    public void clearSelectMode(int mode, boolean clearChecked) {
        selectMode = mode;
        selectIdx = -1;
        if (clearChecked) {
            checkedUserIds.clear();
        }
    }

    public void setSelectedUserId(long userId) {
        selectedUserId = userId;
    }

    public void singleCallSelectedUser() {
        // Makes a single call to the user picked by selection. Any ticks are replaced by that user
        // before the invite. While already in a temporary group, inviteTmpGroup hangs up instead.
        if (selectedUserId <= 0) {
            voiceNoSelect(false);
            return;
        }
        checkedUserIds.clear();
        checkedUserIds.add(selectedUserId);
        inviteTmpGroup();
    }

    public boolean isSingleCallMode() {
        return singleCallMode;
    }

    public void toggleSingleMode(int showType) {
        // Turning the mode on opens the given view; turning it off returns to view 1.
        singleCallMode = !singleCallMode;
        selectIdx = -1;
        changeShowType(singleCallMode ? showType : 1);
    }

    public void exitSingleMode() {
        if (singleCallMode) {
            singleCallMode = false;
            changeShowType(1);
        }
    }

    public void enterNextGroup() {
        // Cycles through the server groups and skips index 0. With [buddy, A, B]: from B (2) it
        // wraps to A (1), and from no group (-1) or the buddy entry (0) it also goes to A.
        int idx = getGroupIdx(activeGroupId);
        if (groups.size() > 1) {
            idx = idx + 1 >= groups.size() ? 1 : Math.max(idx + 1, 1);
            EnterGroup(groups.get(idx).getGroupId(), false);
        }
    }

    public void enterPreviousGroup() {
        // With [buddy, A, B]: from A (1), the buddy entry or no group it wraps to B (2), and from
        // B it goes to A.
        int idx = getGroupIdx(activeGroupId);
        if (groups.size() > 1) {
            idx = idx - 1 < 1 ? groups.size() - 1 : idx - 1;
            EnterGroup(groups.get(idx).getGroupId(), false);
        }
    }

    public void enterSelectedGroup(boolean fromList) {
        // Enters only a group the cursor set in group mode; otherwise the "no selection" prompt
        // plays.
        if (selectMode == 1 && selectIdx > 0 && selectIdx < groups.size()) {
            EnterGroup(groups.get(selectIdx).getGroupId(), fromList);
        } else {
            voiceNoSelect(false);
        }
    }

    /**
     * The first step, or the first after another selection mode, lands on the active group (or
     * index 1) without moving. Later steps move and wrap within 1..size-1. The chosen name is
     * spoken with priority and its id returned; 0 means only the buddy entry exists.
     */
    private long selectGroup(int step) {
        if (groups.size() <= 1) {
            return 0;
        }
        if (selectMode != 1 || selectIdx < 1) {
            selectIdx = Math.max(getGroupIdx(activeGroupId), 1);
        } else {
            selectIdx += step;
            if (selectIdx >= groups.size()) selectIdx = 1;
            if (selectIdx < 1) selectIdx = groups.size() - 1;
        }
        selectMode = 1;
        Group group = groups.get(selectIdx);
        voice(group.getGroupName(), true);
        return group.getGroupId();
    }

    public long selectNextGroup() {
        return selectGroup(1);
    }

    public long selectPreviousGroup() {
        return selectGroup(-1);
    }

    private long selectUser(int mode, List<User> users, int step) {
        if (users.isEmpty()) {
            // An empty list clears the selected user, so singleCallSelectedUser prompts instead of
            // calling someone stale.
            selectedUserId = 0;
            return 0;
        }
        // Switching mode restarts at 0. Otherwise steps wrap: with 3 users at index 0, a step of
        // -1 gives (0-1+3)%3 = 2. The min guards against a list that has shrunk since the cursor
        // was set.
        if (selectMode != mode || selectIdx < 0) {
            selectIdx = 0;
        } else {
            selectIdx = (selectIdx + step + users.size()) % users.size();
        }
        selectMode = mode;
        User user = users.get(Math.min(selectIdx, users.size() - 1));
        selectedUserId = user.getId();
        voice(user.getName(), true);
        return selectedUserId;
    }

    public long selectNextUser() {
        return selectUser(2, getActiveUsers(), 1);
    }

    public long selectPreviousUser() {
        return selectUser(2, getActiveUsers(), -1);
    }

    public long selectNextBuddy() {
        return selectUser(3, new ArrayList<User>(allUsers.values()), 1);
    }

    public long selectPreviousBuddy() {
        return selectUser(3, new ArrayList<User>(allUsers.values()), -1);
    }

    private List<User> getActiveUsers() {
        List<User> users = groupUsers.get(activeGroupId);
        return users != null ? users : new ArrayList<User>();
    }

    public int getShowGroupIdx() {
        // The all-users view highlights index 0; otherwise it shows the active group's index, or
        // -1.
        if (ShowType == 3) {
            return 0;
        }
        return getGroupIdx(activeGroupId);
    }

    public int getShowUserItemIdx(long userId) {
        for (int i = 0; i < UserList.size(); i++) {
            if (UserList.get(i).getId() == userId) {
                return i;
            }
        }
        return -1;
    }

    public String[] getShowUserNames() {
        String[] names = new String[UserList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = UserList.get(i).getName();
        }
        return names;
    }

    public void updateAllUserItemlList() {
        AllUserList = new ArrayList<User>(allUsers.values());
    }

    public String[] getAllUserNamesWithNotSet() {
        // The first entry is "not set", so every user name sits one place after its AllUserList
        // index.
        String[] names = new String[AllUserList.size() + 1];
        names[0] = getString(R.string.NotSet);
        for (int i = 0; i < AllUserList.size(); i++) {
            names[i + 1] = AllUserList.get(i).getName();
        }
        return names;
    }

    public int getPositionFromAllUserItemList(Long userId) {
        for (int i = 0; userId != null && i < AllUserList.size(); i++) {
            if (AllUserList.get(i).getId() == userId) {
                return i;
            }
        }
        return -1;
    }

    public long getUserIdFromAllUserItemList(int position) {
        if (position >= 0 && position < AllUserList.size()) {
            return AllUserList.get(position).getId();
        }
        return 0;
    }

    /**
     * Keeps the buddy entry whatever the filter says. The remaining groups are sorted by their
     * stored GroupTopIndex, largest first. Unpinned groups read 0 and keep their relative order,
     * because Collections.sort is stable.
     */
    public void updateGroupList() {
        List<Group> list = new ArrayList<Group>();
        for (Group group : groups) {
            if (group.getGroupId() == BuddyGroupId || matchFilter(group.getGroupName(), groupFilter)) {
                list.add(group);
            }
        }
        // Pinned groups (stickyOnTop: GroupTopIndex-<id> > 0) follow the buddy list, the latest pin first.
        if (list.size() > 2) {
            java.util.Collections.sort(list.subList(1, list.size()), new java.util.Comparator<Group>() {
                @Override
                public int compare(Group a, Group b) {
                    // Preferences are read on every comparison. The difference puts larger values
                    // first, so pins 5 and 2 order the 5 group ahead.
                    return AndroidUtil.loadSharedPreferences(PocService.this, "GroupTopIndex-" + b.getGroupId(), 0)
                            - AndroidUtil.loadSharedPreferences(PocService.this, "GroupTopIndex-" + a.getGroupId(), 0);
                }
            });
        }
        FilterGroupList = list;
    }

    public void updateGroupAndUserList() {
        // The three lists are rebuilt together after any change to groups or members.
        updateGroupList();
        updateUserList();
        updateAllUserItemlList();
    }

    public void updateUserList() {
        // The source is allUsers in view 3 and the active group's members otherwise.
        // FilterUserList applies the name filter and hides status 1 unless ShowOfflineUser is set;
        // UserList keeps the whole source.
        List<User> source = ShowType == 3 ? new ArrayList<User>(allUsers.values()) : getActiveUsers();
        List<User> list = new ArrayList<User>();
        boolean showOffline = AndroidUtil.loadSharedPreferences(this, Constant.ShowOfflineUser, Constant.getDefaultShowOffLineUser());
        for (User user : source) {
            if (matchFilter(user.getName(), userFilter) && (showOffline || user.getStatus() != 1)) {
                list.add(user);
            }
        }
        FilterUserList = list;
        UserList = new ArrayList<User>(source);
    }

    private static boolean matchFilter(String name, String filter) {
        // An empty filter matches everything, even a null name. Otherwise the test is a
        // case-insensitive substring match in the default locale.
        return TextUtils.isEmpty(filter) || (name != null && name.toLowerCase(Locale.getDefault()).contains(filter.toLowerCase(Locale.getDefault())));
    }

    public void AddUserFilterCode(String code) {
        setUserFilter(userFilter + code);
    }

    public void ClearUserFilter() {
        setUserFilter("");
    }

    /**
     * Removes the last character of the filter; returns false, changing nothing, when the filter
     * is already empty.
     */
    public boolean CutUserFilter() {
        if (userFilter.length() == 0) {
            return false;
        }
        setUserFilter(userFilter.substring(0, userFilter.length() - 1));
        return true;
    }

    public void setGroupFilter(String filter) {
        groupFilter = filter == null ? "" : filter;
        updateGroupList();
        UI_UpdateGroup();
    }

    public String getGroupFilter() {
        return groupFilter;
    }

    public void setUserFilter(String filter) {
        userFilter = filter == null ? "" : filter;
        updateUserList();
        UI_UpdateUserList();
    }

    public String getUserFilter() {
        return userFilter;
    }

    // =====================================================================================
    // D. PTT and audio
    // =====================================================================================

    public void OnStartPtt() {
        // Ignored when offline, while talking, or while a request is pending, so repeated key-down
        // broadcasts send only one request. Outside any group, the missing group is spoken
        // instead.
        if (state != 2 || recording || talkRequested) {
            return;
        }
        if (isNotInGroup()) {
            voice(getString(R.string.notInGroup), true);
            return;
        }
        talkRequested = true;
        PocEngine.StartTalk();
    }

    public void OnEndPtt() {
        // The limit timer is cancelled in every case. A pending request is withdrawn. A running
        // talk stops the recorder, releases the screen and plays the end tone, then clears the
        // speaker, CPU hold, talker view and LED.
        handler.removeCallbacks(pttTimeLimitCallback);
        if (talkRequested) {
            talkRequested = false;
            PocEngine.EndTalk();
            return;
        }
        if (!recording) {
            return;
        }
        recording = false;
        PocEngine.EndTalk();
        pocRecordManager.StopRecord();
        AndroidUtil.releaseScreen();
        playVoice(SoundPlayManager.Voice_End);
        setSpeaker(0, null);
        setCanReleaseCpu(true, Constant.CanReleaseCPUFlag_Speak);
        UI_SetTalker(selfId, null, false);
        updateLed();
    }

    public static boolean isRecording() {
        return recording;
    }

    private void setSpeaker(long userId, String userName) {
        speakerId = userId;
        // Id 0 clears the speaker and talkInfo but keeps lastSpeakUserId and lastSpeakUserName.
        if (userId != 0) {
            lastSpeakUserId = userId;
            lastSpeakUserName = userName;
            talkInfo = userName;
        } else {
            talkInfo = null;
        }
    }

    private final Runnable pttTimeLimitCallback = new Runnable() {
        @Override
        public void run() {
            OnEndPtt();
        }
    };

    private void startPttTimeLimit() {
        handler.removeCallbacks(pttTimeLimitCallback);
        // PTTLimitTime 0, 1 or 2 ends a talk after 1, 2 or 3 minutes; any other value sets no
        // limit. A value of 1 posts OnEndPtt after 120000 ms.
        int limit = AndroidUtil.loadSharedPreferences(this, "PTTLimitTime", Constant.getDefaultPTTLimitTime());
        if (limit >= 0 && limit <= 2) {
            handler.postDelayed(pttTimeLimitCallback, (limit + 1) * 60 * 1000);
        }
    }

    public void setIsTouchingPTT(boolean touching) {
        isTouchingPTT = touching;
    }

    public boolean isPTTDown() {
        // A finger on the on-screen button, a running talk or a pending request all count as
        // pressed.
        return isTouchingPTT || recording || talkRequested;
    }

    public long getSpeakerId() {
        return speakerId;
    }

    public long getLastSpeakUserId() {
        return lastSpeakUserId;
    }

    public String getLastSpeakUserName() {
        return lastSpeakUserName;
    }

    public String getLastOtherSpeakUserName() {
        return lastOtherSpeakUserName;
    }

    public String getTalkInfo() {
        return talkInfo;
    }

    public void handlePCMData(byte[] pcm, int len) {
        pocRecordManager.handlePCMData(pcm, len);
    }

    public void NotifyData(byte[] data, long userId, String userName, int contentType, String path, String duration, int codeFormat) {
        messageManager.NotifyData(data, userId, userName, contentType, path, duration, codeFormat);
    }

    /**
     * Writes a 44-byte RIFF header for 16-bit mono PCM at 8000 Hz, then the samples. 16000 bytes
     * of PCM, one second, give a RIFF size of 16036 and a data size of 16000. Errors are logged,
     * and the stream is closed in every case.
     */
    public void saveWavFile(byte[] pcm, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            int sampleRate = 8000;
            int byteRate = sampleRate * 2;
            byte[] header = new byte[44];
            writeAscii(header, 0, "RIFF");
            writeInt(header, 4, 36 + pcm.length);
            writeAscii(header, 8, "WAVEfmt ");
            writeInt(header, 16, 16);
            header[20] = 1;
            header[22] = 1;
            writeInt(header, 24, sampleRate);
            writeInt(header, 28, byteRate);
            header[32] = 2;
            header[34] = 16;
            writeAscii(header, 36, "data");
            writeInt(header, 40, pcm.length);
            out.write(header);
            out.write(pcm);
        } catch (IOException e) {
            Log.e(TAG, "saveWavFile:" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "saveWavFile:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Writes one byte per char, so only ASCII text comes out unchanged.
     */
    private static void writeAscii(byte[] buf, int pos, String text) {
        for (int i = 0; i < text.length(); i++) {
            buf[pos + i] = (byte) text.charAt(i);
        }
    }

    /**
     * Little-endian order, as the WAV header fields use.
     */
    private static void writeInt(byte[] buf, int pos, int value) {
        buf[pos] = (byte) value;
        buf[pos + 1] = (byte) (value >> 8);
        buf[pos + 2] = (byte) (value >> 16);
        buf[pos + 3] = (byte) (value >> 24);
    }

    private void addPlayData(byte[] data, boolean isEncodeData, int format, boolean isAudioRecord, boolean needPlayEnd, String flag) {
        audioPlayManager.addPlayData(new Voice(data, isEncodeData, format, needPlayEnd, isAudioRecord, flag));
    }

    public void PlayData(byte[] pcm, boolean isAudioRecord, boolean needPlayEnd) {
        addPlayData(pcm, false, 0, isAudioRecord, needPlayEnd, null);
    }

    public void playEncodedData(byte[] data, int format, boolean needPlayEnd) {
        addPlayData(data, true, format, true, needPlayEnd, null);
    }

    public void playMuteVoice() {
        // Queues 1600 zero bytes as raw PCM, which the player outputs as silence.
        addPlayData(new byte[1600], false, 0, false, false, null);
    }

    public boolean isMuted() {
        return false;
    }

    public boolean isMuted(boolean video) {
        return isMuted();
    }

    public void checkPlay() {
        // With Bluetooth connected but A2DP off, audio is switched to SCO before playback.
        if (BluetoothUtil.isBluetoothConnected(this) && !BluetoothUtil.isBluetoothA2dpOn(this)) {
            BluetoothUtil.startBluetoothSco(this);
        }
    }

    public void openDeviceSpeak(String tag) {
        // Cancels a pending delayed close. Only the first tag opens the device speaker; adding a
        // tag already present changes nothing, because it is a set.
        handler.removeCallbacks(closeDeviceSpeakCallback);
        boolean first;
        synchronized (deviceSpeakTags) {
            first = deviceSpeakTags.isEmpty();
            deviceSpeakTags.add(tag);
        }
        if (first && mainView != null && mainView.GetDeviceHandler() != null) {
            mainView.GetDeviceHandler().openDeviceSpeak();
        }
    }

    public void closeDeviceSpeak(String tag) {
        boolean last;
        synchronized (deviceSpeakTags) {
            // Closes only when this call removed the last tag. Removing an unknown tag closes
            // nothing.
            last = deviceSpeakTags.remove(tag) && deviceSpeakTags.isEmpty();
        }
        if (last && mainView != null && mainView.GetDeviceHandler() != null) {
            mainView.GetDeviceHandler().closeDeviceSpeak();
        }
    }

    /**
     * A delayed close that does nothing if a tag was added in the meantime.
     */
    private final Runnable closeDeviceSpeakCallback = new Runnable() {
        @Override
        public void run() {
            synchronized (deviceSpeakTags) {
                if (!deviceSpeakTags.isEmpty()) {
                    return;
                }
            }
            if (mainView != null && mainView.GetDeviceHandler() != null) {
                mainView.GetDeviceHandler().closeDeviceSpeak();
            }
        }
    };

    public void postCloseDeviceSpeakCallBack() {
        // Debounced by one second; openDeviceSpeak cancels it.
        handler.removeCallbacks(closeDeviceSpeakCallback);
        handler.postDelayed(closeDeviceSpeakCallback, 1000);
    }

    public void SetAudioFormat(int format) {
        // Stored locally and pushed to the engine. onCreate sets it from the Speex preference.
        audioFormat = format;
        PocEngine.SetAudioFormat(format);
    }

    public void SetAudioAdaptive(int adaptive) {
        audioAdaptive = adaptive;
    }

    public void setVoiceCallFec(boolean fec) {
        voiceCallFec = fec;
    }

    public boolean existVoiceCallSession() {
        return voiceCallSession;
    }

    public void updatePttTimeLimit() {
        // During a talk, restarts the limit timer from now with the current setting.
        if (recording) {
            startPttTimeLimit();
        }
    }

    public void setNeedHandleVolumeChange(boolean need) {
        needHandleVolumeChange = need;
    }

    public void onVolumeChange(boolean isMax) {
        // Plays the success tone when the volume reaches its maximum, unless
        // setNeedHandleVolumeChange switched this off.
        if (needHandleVolumeChange && isMax) {
            playVoice(SoundPlayManager.Voice_Success);
        }
    }

    private List<File> getSavedVoiceFiles() {
        ArrayList<File> files = new ArrayList<File>();
        // Lists the saved recordings under the audio path and orders them with
        // CommonUtil.SortFiles, mode 0.
        CommonUtil.getFiles(Config.getAudioPath(this), files);
        CommonUtil.SortFiles(files, 0);
        return files;
    }

    private void playVoiceFile(int step, boolean last) {
        List<File> files = getSavedVoiceFiles();
        if (files.isEmpty()) {
            return;
        }
        // A "last" request, or the first use, plays the last file of the sorted list. Next and
        // previous stop at the ends instead of wrapping.
        if (last || playVoiceIdx < 0) {
            playVoiceIdx = files.size() - 1;
        } else {
            playVoiceIdx = Math.max(0, Math.min(files.size() - 1, playVoiceIdx + step));
        }
        byte[] wav = CommonUtil.File2Bytes(files.get(playVoiceIdx).getPath());
        // Strips the 44-byte header that saveWavFile writes before queueing the PCM. A file of 44
        // bytes or less is skipped.
        if (wav != null && wav.length > 44) {
            byte[] pcm = new byte[wav.length - 44];
            System.arraycopy(wav, 44, pcm, 0, pcm.length);
            PlayData(pcm, true, true);
        }
    }

    public void playLastVoice() {
        playVoiceFile(0, true);
    }

    public void playNextVoice() {
        playVoiceFile(1, false);
    }

    public void playPreviousVoice() {
        playVoiceFile(-1, false);
    }

    public long getFirstVoiceTime() {
        return firstVoiceTime;
    }

    public void stopPrivateCallWarn() {
        soundPlayManager.stopLoopPlay(42, "LoopVoice_CallAlarm");
    }

    // =====================================================================================
    // E. voice prompts, TTS, toasts
    // =====================================================================================

    public void voice(String text) {
        voice(text, false);
    }

    public void voice(String text, boolean priority) {
        // Empty text is dropped. lastVoiceText lets removeSameTextPlayTTSCallback stop only the
        // prompt it names.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (firstVoiceTime == 0) {
            firstVoiceTime = System.currentTimeMillis();
        }
        lastVoiceText = text;
        // TTSEngine 1: Baidu's engine, once its licence check has passed (isSuccess); else Android's.
        if (AndroidUtil.loadSharedPreferences(this, Constant.TTSEngine, Constant.getDefaultTTSEngine()) == 1) {
            // The Baidu synthesizer is created on first need and kept. Until its check passes,
            // prompts fall back to Android's TTS.
            if (baiduSpeechSynthesizer == null) {
                baiduSpeechSynthesizer = new BaiduSpeechSynthesizer(this);
            }
            if (baiduSpeechSynthesizer.isSuccess()) {
                baiduSpeechSynthesizer.speak(text, priority);
                return;
            }
        }
        myTTS.speak(text, priority);
    }

    private void stopTTS() {
        myTTS.stop();
        if (baiduSpeechSynthesizer != null) {
            baiduSpeechSynthesizer.stop();
        }
    }

    public void voice(String text, boolean priority, boolean force) {
        voice(text, priority);
    }

    public void voice(String text, boolean priority, int repeat) {
        voice(text, priority);
    }

    public void voice(String text, boolean priority, boolean force, boolean stopPlaying, boolean interruptible) {
        // stopPlaying stops both speech engines before the new prompt starts.
        if (stopPlaying) {
            stopTTS();
        }
        voice(text, priority);
    }

    public void TTSSpeak(String text, boolean priority, boolean force, boolean stopPlaying) {
        voice(text, priority, force, stopPlaying, false);
    }

    public void onPlayTTSEnd(String flag) {
        Log.i(TAG, "onPlayTTSEnd:" + flag);
    }

    public void removeSameTextPlayTTSCallback(String text) {
        // Stops speech only when the text matches the last prompt requested.
        if (text != null && text.equals(lastVoiceText)) {
            stopTTS();
        }
    }

    public String getLastVoiceText() {
        return lastVoiceText;
    }

    public void playVoice(int id) {
        // The tones of a talk's start and end (sent: Voice_Begin/End, heard: Voice_Other_Begin/End) as the
        // Settings page sets them: SpeechPromptingStart/End turn them off, the prompt spinners choose
        // Sound 1 (the tone of the id) or Sound n (ToneGenerator's tone n-1).
        if (id <= SoundPlayManager.Voice_Other_End) {
            // Ids up to Voice_Other_End index keys and defaults directly, so they must run from 0
            // in the order of those arrays. An even id counts as a start tone.
            boolean start = id % 2 == 0;
            if (!AndroidUtil.loadSharedPreferences(this, start ? Constant.SpeechPromptingStart : Constant.SpeechPromptingEnd,
                    start ? Constant.getDefaultSpeechPromptingStart() : Constant.getDefaultSpeechPromptingEnd())) {
                return;
            }
            String[] keys = {Constant.StartSendPrompt, Constant.EndSendPrompt, Constant.StartReceivePrompt, Constant.EndReceivePrompt};
            int[] defaults = {Constant.getDefaultStartSendPrompt(), Constant.getDefaultEndSendPrompt(),
                    Constant.getDefaultStartReceivePrompt(), Constant.getDefaultEndReceivePrompt()};
            int sound = AndroidUtil.loadSharedPreferences(this, keys[id], defaults[id]);
            // A positive stored value goes to ToneManager. Zero or below, and every id beyond the
            // four, play SoundPlayManager's own sound for the id.
            if (sound > 0) {
                ToneManager.getInstance(this).playShortTone(sound);
                return;
            }
        }
        soundPlayManager.play(id, false);
    }

    public void voiceGroup(boolean priority) {
        voice(isInGroup() ? GetActiveGroupName() : getString(R.string.noGroup), priority);
    }

    public void voiceName(boolean priority) {
        voice(GetSelfName(), priority);
    }

    public void voiceBatery(boolean priority) {
        voice(getString(R.string.battery) + getCurrentPowerPercent() + "%", priority);
    }

    public void voiceGpsState(boolean priority) {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS missing or off prompts to enable it. GPS on but no fix yet says there is no
        // position. Otherwise the last fix is read out with six decimals.
        if (lm == null || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            voice(getString(R.string.opengps), priority);
        } else if (lastGpsTime == 0) {
            voice(getString(R.string.NoLatestPositioning), priority);
        } else {
            voice(getString(R.string.Lat) + getShortLastLat() + "," + getString(R.string.Lng) + getShortLastLng(), priority);
        }
    }

    public void voiceNetworkState(boolean priority) {
        // Speaks one of three outcomes: no network, connected but offline, or online.
        voice(getString(R.string.NetworkStatus) + ":" + getString(checkNetWork(false) ? (isOnLine() ? R.string.online : R.string.offline) : R.string.NotConnected), priority);
    }

    public void voiceVersion(boolean priority) {
        voice(getString(R.string.version) + AndroidUtil.getVersionName(this), priority);
    }

    public void voiceSignalLevel(boolean priority) {
        int level = 0;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getSignalStrength needs API 28. Before that, or on any exception, level 0 is spoken.
            if (tm != null && android.os.Build.VERSION.SDK_INT >= 28 && tm.getSignalStrength() != null) {
                level = tm.getSignalStrength().getLevel();
            }
        } catch (Exception e) {
            Log.e(TAG, "voiceSignalLevel:" + e.getMessage());
        }
        voice(getString(R.string.NetworkStatus) + ":" + level, priority);
    }

    public void voiceNoSelect(boolean priority) {
        voice(getString(R.string.PleaseSelectUser), priority);
    }

    public void voiceAlreadyInTheGroup(boolean priority) {
        voiceGroup(priority);
    }

    public void ShowToast(final String text) {
        AndroidUtil.showToast(this, text);
    }

    public void alert(String text) {
        voice(text, true);
        ShowToast(text);
    }

    // =====================================================================================
    // F. messages and files
    // =====================================================================================

    public void SendChat(long recv, int isGroup, String text) {
        // When offline, the send is answered with -1 on another thread, so SendMessageManager
        // still gets a result.
        if (state != 2) {
            answerSendResultLater(-1);
            return;
        }
        // Queueing and the engine call share one lock, so the queue order matches the order in
        // which the engine received the sends.
        synchronized (sendResultWaiters) {
            sendResultWaiters.add(SendMessageManagerWaiter);
            PocEngine.SendChat(recv, isGroup == 1, 1001, text);
        }
    }

    private void answerSendResultLater(final int code) {
        // Each answer gets its own thread, so the handler never runs inside the caller's lock or
        // call stack.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendMessageManager.HandleSendResult(code);
            }
        }).start();
    }

    private void sendDirectChat(long msgId, long recv, boolean isGroup, int chatType, String text) {
        // When offline, a tracked message is marked failed at once and an untracked one is
        // dropped.
        if (state != 2) {
            if (msgId > 0) {
                setMessageState(msgId, 4);
            }
            return;
        }
        synchronized (sendResultWaiters) {
            // Id 0 is queued as well, so the order stays in step; onSendResult then discards its
            // result.
            sendResultWaiters.add(msgId);
            PocEngine.SendChat(recv, isGroup, chatType, text);
        }
    }

    public void SendUserMsg(long msgId, long userId, String text) {
        sendDirectChat(msgId, userId, false, 1001, text);
    }

    public void SendGroupMsg(int msgId, long groupId, String text) {
        sendDirectChat(msgId, groupId, true, 1001, text);
    }

    public void realSendFile(String path, long recv, int isGroup) {
        // The whole file is read into memory. Being offline or an unreadable file fails the send
        // with -1.
        byte[] data = state == 2 ? CommonUtil.File2Bytes(path) : null;
        if (data == null) {
            answerSendResultLater(-1);
            return;
        }
        synchronized (sendResultWaiters) {
            sendResultWaiters.add(SendMessageManagerWaiter);
            sendingFilePath = path;
            PocEngine.SendFile(recv, isGroup == 1, new File(path).getName(), data);
        }
    }

    public void sendFile(File file, MessageTag messageTag, long sqlId) {
        MyMessage message = getDataBaseManager().getMessage(sqlId);
        // Updates the stored path and size when the file differs from the database record, then
        // queues the record id with SendMessageManager.
        if (message != null && !file.getPath().equals(message.getUriString())) {
            message.setUriString(file.getPath());
            message.setSize(file.length());
            getDataBaseManager().updateMessage(message);
        }
        sendMessageManager.addSendMsgId(sqlId);
    }

    public void sendFile(File file, long tagId, int tagType, boolean showToast, String path) {
        // Creates the database record before sending. A group message needs a listed group other
        // than the buddy entry (index above 0); a user message needs a known user. Otherwise
        // nothing is stored or sent. The record starts in state 6.
        if (!file.exists()) {
            return;
        }
        MyMessage msg = new MyMessage();
        msg.setMyId(GetId());
        msg.setTime(CommonUtil.getTimeString("yyyy-MM-dd HH:mm:ss", Calendar.getInstance()));
        msg.setType(1);
        msg.setContentType(5);
        msg.setUriString(path);
        msg.setSize(file.length());
        msg.setState(6);
        MessageTag messageTag = new MessageTag(tagId, tagType);
        if (tagType == 1) {
            int groupIdx = getGroupIdx(tagId);
            if (groupIdx <= 0) {
                return;
            }
            msg.setGroupId(tagId);
            msg.setOtherId(0L);
            msg.setGroupName(GetGroupName(groupIdx));
        } else {
            User user = getUser(tagId);
            if (user == null) {
                return;
            }
            msg.setGroupId(0);
            msg.setOtherId(tagId);
            msg.setOtherName(user.getName());
        }
        if (showToast) {
            playVoice(SoundPlayManager.Voice_Success);
        }
        long sqlId = getDataBaseManager().addMessage(msg);
        if (mainView != null) {
            mainView.updateMessageByMessageTag(messageTag, true);
        }
        sendFile(file, messageTag, sqlId);
    }

    public void compressAndSendPicture(File file, long tagId, int tagType, boolean showToast) {
        messageManager.compressAndSendPicture(file, tagId, tagType, showToast);
    }

    public void SendPhotoUser(long userId, File file, long sqlId) {
        messageManager.SendPhotoUser(userId, file, sqlId);
    }

    public void NotifyPhotoToUser(long userId) {
        // Tells the peer that a picture is waiting on the server. The peer's notifyPocCmd fetches
        // it under "photo".
        SendUserMsg(0, userId, "pttcmd:photo:" + selfId);
    }

    public void NotifyPhotoToGroup(long groupId) {
        SendGroupMsg(0, groupId, "pttcmd:photo:" + selfId);
    }

    public void retrySendPhoto(int msgId) {
        messageManager.retrySendPhoto(msgId);
    }

    public void notifyMsg(String msg, long senderId, String senderName, long groupId, String time) {
        // Notes the time when a sender's message starts with "SOS", in any letter case, before the
        // message manager handles it.
        if (msg != null && msg.toUpperCase(Locale.ENGLISH).startsWith("SOS")) {
            lastReceiveSOSTime.put(senderId, System.currentTimeMillis());
        }
        messageManager.NotifyMsg(msg, senderId, senderName, groupId, time);
    }

    public void notifyPocCmd(long senderId, String cmd, String param) {
        // exit logs out, leavegroup leaves the active group, and photo pulls pending pictures on a
        // background thread. Any other command is only logged.
        Log.i(TAG, "notifyPocCmd:" + senderId + ":" + cmd + ":" + param);
        if ("exit".equals(cmd)) {
            LogOut();
        } else if ("leavegroup".equals(cmd)) {
            LeaveGroup();
        } else if ("photo".equals(cmd)) {
            // A peer uploaded a picture (NotifyPhotoToUser/Group): fetch the new records from the picture server.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String[] records = Api.getInstance(PocService.this).pullPicture(GetId());
                    if (records != null) {
                        // The pulled result is used only when non-null and must then hold at least
                        // two entries.
                        messageManager.NotifyUnAcceptPhoto(records[0], records[1]);
                    }
                }
            }).start();
        }
    }

    /** Tells the command's sender it was carried out: "pttcmd:success:cmd:param" (a receipt itself gets none). */
    public void notifyPocCmdSuccess(long senderId, String msg) {
        Log.i(TAG, "notifyPocCmdSuccess:" + senderId + ":" + msg);
        // A receipt is never answered, so receipts do not bounce between two devices.
        // "pttcmd:exit:5" yields "pttcmd:success:exit:5". msg is expected to start with "pttcmd:",
        // since that prefix length is cut off.
        if (!msg.startsWith("pttcmd:success:")) {
            SendUserMsg(0, senderId, "pttcmd:success:" + msg.substring("pttcmd:".length()));
        }
    }

    public void updateMessage(MyMessage message) {
        messageManager.updateMessage(message);
    }

    public void updateUploadFileProcess(final long msgId, final int progress) {
        // Progress comes from the upload thread. The message is reloaded and redrawn on the main
        // thread, and nothing happens without a MainView.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                MyMessage message = getDataBaseManager().getMessage(msgId);
                if (message != null && mainView != null) {
                    message.setProcess(progress);
                    mainView.updateMessageList(message, false);
                }
            }
        });
    }

    public void updateUnreadGroupMessageNumber(long groupId) {
        messageManager.updateUnreadGroupMessageNumber(groupId);
    }

    public void updateUnreadUserMessageNumber(long userId) {
        messageManager.updateUnreadUserMessageNumber(userId);
    }

    public void updateUnreadTotalMessageNumber() {
        messageManager.updateUnreadTotalMessageNumber();
    }

    public Long getLastReceiveSOSTime(long userId) {
        return lastReceiveSOSTime.get(userId);
    }

    // =====================================================================================
    // G. location, SOS, patrol, sensors
    // =====================================================================================

    public void SetGps(float lat, float lng, double altitude, float bearing, float speedKmh) {
        // Stores the fix even while offline; the engine receives it only while online.
        lastLat = lat;
        lastLng = lng;
        lastGpsTime = System.currentTimeMillis();
        if (state == 2) {
            PocEngine.SetGps(lat, lng);
        }
    }

    public int GetGpsInterval() {
        return 30;
    }

    public void onReceiveLocation(Location location) {
        myLocationManager.onReceiveLocation(location);
    }

    public void setNetworkLocation(float lat, float lng) {
        // Network positions are kept apart from GPS fixes and are not sent to the engine here.
        lastNetworkLat = lat;
        lastNetworkLng = lng;
        lastNetworkTime = System.currentTimeMillis();
    }

    public float getLastLat() {
        return lastLat;
    }

    public float getLastLng() {
        return lastLng;
    }

    public long getLastGpsTime() {
        return lastGpsTime;
    }

    public float getLastNetworkLocationLat() {
        return lastNetworkLat;
    }

    public float getLastNetworkLocationLng() {
        return lastNetworkLng;
    }

    public long getLastNetworkLocationTime() {
        return lastNetworkTime;
    }

    public String getShortLastLat() {
        // Locale.ENGLISH keeps a dot as the decimal mark in any device language, so 31.2 becomes
        // "31.200000".
        return String.format(Locale.ENGLISH, "%.6f", lastLat);
    }

    public String getShortLastLng() {
        return String.format(Locale.ENGLISH, "%.6f", lastLng);
    }

    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public boolean needLocation() {
        // Location is wanted while online, or within 60 s of setLastGetUserLocationTime.
        return state == 2 || System.currentTimeMillis() - lastGetUserLocationTime < 60 * 1000;
    }

    public void reRequestLocationUpdates() {
        myLocationManager.reRequestLocationUpdates();
    }

    public void stopBaiduLocation() {
        myLocationManager.stopBaiduLocation();
    }

    public void setLastGetUserLocationTime() {
        lastGetUserLocationTime = System.currentTimeMillis();
    }

    public void sendSOSData() {
        // Requires being online and in a group. The alarm goes to the active group as chat type
        // 1002, untracked (id 0), with the last GPS fix when there is one, such as
        // "SOS:31.200000,121.500000", and plain "SOS" before the first fix.
        if (state != 2) {
            voice(getString(R.string.nowIsNotLogged), true);
            return;
        }
        if (isNotInGroup()) {
            voice(getString(R.string.notInGroup), true);
            return;
        }
        String text = "SOS";
        if (lastGpsTime != 0) {
            text = "SOS:" + getShortLastLat() + "," + getShortLastLng();
        }
        sendDirectChat(0, activeGroupId, true, 1002, text);
        playVoice(SoundPlayManager.Voice_Alarm);
    }

    public void setSOSStatus(boolean status) {
        sosStatus = status;
    }

    public boolean isSOSStatus() {
        return sosStatus;
    }

    public void stopSOSLoopPlay() {
        // Clears the SOS flag, stops both looped SOS sounds and refreshes the LEDs.
        sosStatus = false;
        soundPlayManager.stopLoopPlay(6, "LoopVoice_SOS");
        soundPlayManager.stopLoopPlay(38, "LoopVoice_SOS");
        updateLed();
    }

    public List<Long> getSOSUserIds() {
        return sosUserIds;
    }

    public void patrol(final String data, final int mode) {
        // Runs the server calls on a new thread and posts the outcome to the main thread. Mode 0
        // checks an NFC tag. Any other mode checks a GPS point given as "lat;lng", and a missing
        // lng is sent as empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Task patrol opens the site's events from its rule (Patrol2Manager.getRule).
                final String rules = Config.isTaskPatrolType(PocService.this) ? Api.getInstance(PocService.this).GetPatrolList(selfId) : null;
                String result;
                if (mode == 0) {
                    result = Api.getInstance(PocService.this).CheckNFC(selfId, "", data);
                } else {
                    String[] latLng = data.split(";");
                    result = Api.getInstance(PocService.this).CheckGPS(selfId, latLng[0], latLng.length > 1 ? latLng[1] : "");
                }
                final String json = result;
                // The patrol server answers the site as JSON, or a negative code such as -2 or -3.
                final int code = json == null ? -97 : json.trim().matches("-\\d+") ? Integer.parseInt(json.trim()) : 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Results are dropped if MainView or its patrol manager is gone by then.
                        // The rule list is handed over before the check result.
                        if (mainView != null && mainView.getPatrolManager() != null) {
                            if (rules != null) {
                                mainView.getPatrolManager().handlePatrolList(rules);
                            }
                            mainView.getPatrolManager().handlePatrolRequestResult(code, json);
                        }
                    }
                });
            }
        }).start();
    }

    public void patrolEvent(final String data, int type) {
        // Uploads the event stamped with the local time. A null answer is reported as -97, any
        // other answer as 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String time = CommonUtil.getTimeString("yyyy-MM-dd HH:mm:ss", Calendar.getInstance());
                final boolean ok = Api.getInstance(PocService.this).uploadCheckEvent(selfId, time, data) != null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mainView != null && mainView.getPatrolManager() != null) {
                            mainView.getPatrolManager().HandlePatrolEvent(ok ? 0 : -97, data);
                        }
                    }
                });
            }
        }).start();
    }

    public void PatrolAlarmCancel(int ruleId) {
        Log.i(TAG, "PatrolAlarmCancel:" + ruleId);
        PocEngine.PatrolAlarmCancel(ruleId);
    }

    public void pushCard(String data, int groupId) {
        if (mainView != null) {
            mainView.pushCard(data, groupId);
        }
    }

    public void setAutoPatrol(int auto) {
        // 1 turns auto-patrol on in the engine and any other value turns it off. onLoginOk applies
        // the stored setting after each login.
        Log.i(TAG, "setAutoPatrol:" + auto);
        PocEngine.SetAutoPatrol(auto == 1);
    }

    @Override
    public void onPatrolNotify(int ruleId, String siteName) {
        // Forwarded on the engine's thread, unlike onPatrolPoint, which posts to the main thread.
        if (mainView != null) {
            mainView.NotifyTimeToPatrol(ruleId, siteName);
        }
    }

    @Override
    public void onPatrolPoint(final String siteJson) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mainView != null) {
                    mainView.NotifyPointInfo(siteJson);
                }
            }
        });
    }

    public void setFallDetection() {
        // Registers or unregisters the accelerometer listener under the fall-detection key,
        // following the preference. onDestroy unregisters it.
        if (AndroidUtil.loadSharedPreferences(this, Constant.FallDetection, Constant.getDefaultFallDetection())) {
            MySensorManager.getInstance(this).registerAccSensorListener(Constant.SensorFlag_FallDetection);
        } else {
            MySensorManager.getInstance(this).unregisterAccSensorListener(Constant.SensorFlag_FallDetection);
        }
    }

    public void notifyAltitude(double altitude) {
        if (mainView != null && mainView.getSettingManager() != null) {
            mainView.getSettingManager().updateHeight(altitude);
        }
    }

    public void notifyHeartRate(float heartRate) {
        if (mainView != null && mainView.getSettingManager() != null) {
            mainView.getSettingManager().updateCurrentHeartRate(heartRate);
        }
    }

    public void receiveJTKDAlarm(String text) {
        showJTKDAlamrView();
        voice(text, true);
    }

    public void showJTKDAlamrView() {
        jtkdAlarmViewShown = true;
    }

    public void removeJTKDAlamrView() {
        jtkdAlarmViewShown = false;
    }

    // =====================================================================================
    // H. video and camera (MainView's managers do the work)
    // =====================================================================================

    public void SendVideoData(byte[] data, int len) {
        // The engine receives a copy of the first len bytes, so the caller may reuse its buffer.
        PocEngine.SendVideoData(Arrays.copyOf(data, len));
    }

    public void SendVideoControlData(byte[] data, int type, long userId) {
        PocEngine.SendVideoControl(userId, type, data);
    }

    // Engine callbacks: signalling from a user goes to MainView's handlers on the UI thread, media
    // straight to the sessions.
    @Override
    public void onVideoControl(final long userId, final int type, final byte[] data) {
        // Type 1 goes to NotifyVideoControl; 2 to HandleInviteVideo with the first data byte; 3 to
        // HandleReplyVideo with that byte as a char; 4 to HandleEndVideo. The id is also narrowed
        // to int for the second argument, types 2 and 3 need at least one byte, and other types
        // are ignored.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mainView == null) {
                    return;
                }
                if (type == 1) {
                    mainView.NotifyVideoControl(userId, data);
                } else if (type == 2) {
                    mainView.HandleInviteVideo(userId, (int) userId, data[0]);
                } else if (type == 3) {
                    mainView.HandleReplyVideo(userId, (char) data[0], 0);
                } else if (type == 4) {
                    mainView.HandleEndVideo(userId, (int) userId);
                }
            }
        });
    }

    @Override
    public void onVideoData(long userId, byte[] data) {
        // Media is forwarded on the engine's thread without posting.
        if (mainView != null) {
            mainView.NotifyReceiveVideoData(userId, data);
        }
    }

    /**
     * The payload of the SEI message of type seiType that opens a received frame, null when none:
     * start code 00 00 00 01, NAL header (H.264 type 6, 1 byte; H.265 type 39, 2 bytes), payload
     * type, payload size, the payload with its emulation-prevention bytes (00 00 03) taken out.
     */
    public byte[] GetVideoSeiMsg(int seiType, byte[] data) {
        if (data == null || data.length < 8 || data[0] != 0 || data[1] != 0 || data[2] != 0 || data[3] != 1) {
            return null;
        }
        // seiType 98 selects H.265 parsing; any other value selects H.264.
        boolean hevc = seiType == 98;
        int pos = hevc ? 6 : 5;
        // H.265 keeps the NAL type in bits 1-6 of the first header byte, H.264 in the low five
        // bits; an H.264 header byte of 0x06 gives type 6. The byte after the header must equal
        // seiType.
        if ((hevc ? (data[4] >> 1) & 0x3f : data[4] & 0x1f) != (hevc ? 39 : 6) || (data[pos] & 0xff) != seiType) {
            return null;
        }
        // The size is a single byte, so payloads run up to 255 bytes. A frame that ends before the
        // payload is complete returns null.
        int size = data[pos + 1] & 0xff;
        byte[] payload = new byte[size];
        int zeros = 0;
        for (int i = pos + 2, n = 0; n < size; i++) {
            if (i >= data.length) {
                return null;
            }
            // After two zero bytes, a 03 is an emulation-prevention byte and is skipped without
            // counting toward the size, so 00 00 03 01 yields 00 00 01.
            if (zeros >= 2 && data[i] == 3) {
                zeros = 0;
                continue;
            }
            zeros = data[i] == 0 ? zeros + 1 : 0;
            payload[n++] = data[i];
        }
        return payload;
    }

    public void notifyVideoStart(long userId, int mode) {
        // Mode 26 marks a voice-call session. notifyVideoEnd clears the mark when any session
        // ends.
        if (mode == 26) {
            voiceCallSession = true;
        }
        if (mainView != null) {
            mainView.NotifyVideoStart(userId);
        }
    }

    public void notifyVideoEnd(long userId, boolean byRemote) {
        voiceCallSession = false;
        if (mainView != null) {
            mainView.NotifyVideoEnd(userId, byRemote);
        }
    }

    public void notifyInviteVideo(long userId, String name, int mode) {
        Log.i(TAG, "notifyInviteVideo:" + userId + "," + name + "," + mode);
        if (mainView != null) {
            mainView.NotifyInviteVideo(userId, name, mode);
        }
    }

    public boolean HasCamera() {
        return getDeviceManager().HasCamera();
    }

    public boolean hasUVCCamera() {
        return getDeviceManager().hasUVCCamera();
    }

    public List<Size> getUVCCameraSupportedPreviewSizes() {
        return uvcCameraManager.getUVCCameraSupportedPreviewSizes();
    }

    public void updateUVCCameraStatus() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mainView != null && mainView.getSettingManager() != null) {
                    mainView.getSettingManager().updateUVCCameraStatus();
                }
            }
        });
    }

    public void notifyUvcCameraConnect(boolean connected) {
        if (mainView != null) {
            mainView.notifyUvcCameraConnect(connected);
        }
    }

    public void endVideoSessionNeedCamera() {
        if (mainView != null) {
            mainView.endAllOnlineVideoSession();
        }
    }

    public void takePhoto() {
        if (mainView != null) mainView.takePhoto();
    }

    public void endTakePhoto() {
        if (mainView != null) mainView.endTakePhoto();
    }

    public void startRecordVideo() {
        // startRecordVideo and endRecordVideo act only when the current state differs, because
        // switchRecordVideo toggles.
        if (mainView != null && !mainView.isRecordingVideo()) mainView.switchRecordVideo();
    }

    public void endRecordVideo() {
        if (mainView != null && mainView.isRecordingVideo()) mainView.switchRecordVideo();
    }

    public void switchRecordVideo() {
        if (mainView != null) mainView.switchRecordVideo();
    }

    public void switchRecordAudio() {
        if (mainView != null) mainView.switchRecordAudio();
    }

    public void switchUploadVideo() {
        if (mainView != null) mainView.switchUploadVideo();
    }

    public void markImportantVideo() {
        if (mainView != null) mainView.markImportantVideo();
    }

    public boolean isRecordingVideo() {
        return mainView != null && mainView.isRecordingVideo();
    }

    public boolean isRecordingAudio() {
        return mainView != null && mainView.isRecordingAudio();
    }

    // =====================================================================================
    // I. float views, notifications
    // =====================================================================================

    public void showSpeakerView(String text) {
        getFloatWindowManager().showSpeakerView(text);
    }

    public void showMicrophone() {
        // Shown only when DisplayMicrophone is set.
        if (AndroidUtil.loadSharedPreferences(this, Constant.DisplayMicrophone, Constant.getDefaultDisplayMicrophone())) {
            getFloatWindowManager().showMicrophoneView();
        }
    }

    public void removeMicrophone() {
        getFloatWindowManager().removeMicrophoneView();
    }

    public void showSoundModeView() {
        soundModeViewShown = true;
    }

    public void removeSoundModeView() {
        soundModeViewShown = false;
    }

    public void showNetworkSpeedView() {
        networkSpeedViewShown = true;
    }

    public void removeNetworkSpeedView() {
        networkSpeedViewShown = false;
    }

    public void updateNetworkSpeed(float up, float down) {
        uploadSpeed = up;
        downloadSpeed = down;
    }

    public void updateSpecialView(String text) {
        if (mainView != null) {
            mainView.updateSpecialViewContent(text);
        }
    }

    public void updateStandbyDisplay() {
        deskTopManager.updateStandbyDisplay();
    }

    // =====================================================================================
    // J. device control, battery, Bluetooth
    // =====================================================================================

    public void openNightVision(boolean save) {
        // save stores the state under NightVision as 1 or 0. The view is refreshed either way.
        getDeviceManager().setNightVision(true);
        if (save) {
            AndroidUtil.saveSharedPreferences(this, "NightVision", 1);
        }
        if (mainView != null) {
            mainView.notifyNightVisionStatusChange();
        }
    }

    public void closeNightVision(boolean save) {
        getDeviceManager().setNightVision(false);
        if (save) {
            AndroidUtil.saveSharedPreferences(this, "NightVision", 0);
        }
        if (mainView != null) {
            mainView.notifyNightVisionStatusChange();
        }
    }

    public void switchNightVision() {
        // Toggles from the device's current state and always saves.
        if (getDeviceManager().isNightVisionOpen()) {
            closeNightVision(true);
        } else {
            openNightVision(true);
        }
    }

    public void switchFlash() {
        getDeviceManager().switchFlash();
    }

    public void switchLaser() {
        getDeviceManager().switchLaser();
    }

    public void updateLed() {
        // LedManager asks the device handler first, then drives the other devices' LEDs.
        if (speakerId > 0 && speakerId == selfId) {
            getLedManager().openRedLed(talkInfo);
        } else if (speakerId > 0) {
            getLedManager().openGreenLed(talkInfo);
        } else {
            getLedManager().closeLed();
        }
    }

    public boolean isUDiskMode() {
        return getDeviceManager().isUDiskMode();
    }

    public void setUsbStorageMode(boolean on) {
        getDeviceManager().setUsbStorageMode(on);
    }

    private Intent getBatteryIntent() {
        // Passing a null receiver returns the sticky battery broadcast without registering
        // anything.
        return registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public int getCurrentPowerPercent() {
        return AndroidUtil.getBattery(this);
    }

    public int getLastBatteryStatus() {
        Intent intent = getBatteryIntent();
        return intent != null ? intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN) : BatteryManager.BATTERY_STATUS_UNKNOWN;
    }

    public boolean isBatteryCharging() {
        int status = getLastBatteryStatus();
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public boolean isLowBattery() {
        // Low means 15% or less while neither charging nor full, so 15% on the charger is not low.
        return getCurrentPowerPercent() <= 15 && !isBatteryCharging();
    }

    public void bluetoothStateClick() {
        if (mainView != null) {
            mainView.startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }

    public void bluetoothStateLongClick() {
        bluetoothStateClick();
    }

    public void notifyBluetoothSppConnected(String data) {
        if (mainView != null) mainView.notifyBluetoothSppConnected(data);
    }

    public void notifyBluetoothSppConnecting(String data) {
        if (mainView != null) mainView.notifyBluetoothSppConnecting(data);
    }

    public void notifyBluetoothSppDisConnected() {
        if (mainView != null) mainView.notifyBluetoothSppDisConnected();
    }

    // =====================================================================================
    // K. managers handed out
    // =====================================================================================

    public DeviceManager getDeviceManager() {
        // Some managers are looked up through getInstance on every call. Others come from fields
        // set in onCreate, and SelvoVel and ExitAPP may be null.
        return DeviceManager.getInstance(this);
    }

    public SoundPlayManager getSoundPlayManager() {
        return soundPlayManager;
    }

    public DataBaseManager getDataBaseManager() {
        return DataBaseManager.getInstance(this);
    }

    public MyNotificationManager getMyNotificationManager() {
        return myNotificationManager;
    }

    public FloatWindowManager getFloatWindowManager() {
        return FloatWindowManager.getInstance(this);
    }

    public DataMessageManager getDataMessageManager() {
        return DataMessageManager.getInstance(this);
    }

    public ExitSingleCallManager getExitSingleCallManager() {
        return ExitSingleCallManager.getInstance(this);
    }

    public FileUploadThread getFileUploadThread() {
        return fileUploadThread;
    }

    public GetAccountByIMEIManager getGetAccountByIMEIManager() {
        return GetAccountByIMEIManager.getInstance(this);
    }

    public HyteraLedManager getHyteraLedManager() {
        // Null except on the zfy_hytera version type, so callers have to check.
        return Config.VersionType == Config.VERSION_zfy_hytera ? HyteraLedManager.getInstance(this) : null;
    }

    public LedManager getLedManager() {
        return LedManager.getInstance(this);
    }

    public MyLocationManager getLocationManager() {
        return myLocationManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public SOSManager getSOSManager() {
        return SOSManager.getInstance(this);
    }

    public SelvoVelManager getSelvoVelManager() {
        return selvoVelManager;
    }

    public SendMessageManager getSendMessageManager() {
        return sendMessageManager;
    }

    public UVCCameraManager getUVCCameraManager() {
        return uvcCameraManager;
    }

    public UniproDeviceManager getUniproDeviceManager() {
        return UniproDeviceManager.getInstance(this);
    }

    public VideoReceiveManager getVideoReceiveManager() {
        return VideoReceiveManager.getInstance(this);
    }

    public ZfyAdapter getZfyExecute() {
        return VersionZfyAdapterFactory.getInstance(this).getZfyAdapter();
    }

    public MyBluetoothBLEManager getBluetoothEngine() {
        // Null unless AutoConnectBluetoothBLE is set.
        if (AndroidUtil.loadSharedPreferences(this, Constant.AutoConnectBluetoothBLE, Constant.getDefaultAutoConnectBluetoothBLE())) {
            return MyBluetoothBLEManager.getInstance(this);
        }
        return null;
    }

    public ExitAPPManager getExitAPPManager() {
        // Null unless the version type is VERSION_VIPER, the only case in which onCreate creates
        // it.
        return exitAPPManager;
    }
}
