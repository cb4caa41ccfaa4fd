package com.jaltatix;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import com.bozhou.mode.config.GlobalConfig;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.database.DataBaseManager;
import com.jaltatix.device.handler.DeviceHandler;
import com.jaltatix.entity.Group;
import com.jaltatix.entity.MessageTag;
import com.jaltatix.entity.MyMessage;
import com.jaltatix.entity.User;
import com.jaltatix.manager.AudioRecordManager;
import com.jaltatix.manager.AudioSaveManager;
import com.jaltatix.manager.GroupViewManager;
import com.jaltatix.manager.LoginViewManager;
import com.jaltatix.manager.LogoLoginViewManager;
import com.jaltatix.manager.MainViewManager;
import com.jaltatix.manager.MapViewManager;
import com.jaltatix.manager.MediaMuxerManager;
import com.jaltatix.manager.MyFileManager;
import com.jaltatix.manager.MySensorManager;
import com.jaltatix.manager.SettingViewManager;
import com.jaltatix.manager.SimpleLoginViewManager;
import com.jaltatix.manager.SimpleSettingViewManager;
import com.jaltatix.manager.SortMessageViewManager;
import com.jaltatix.manager.VideoRecoderManager;
import com.jaltatix.manager.VideoSessionManager;
import com.jaltatix.manager.WelcomeViewManager;
import com.jaltatix.manager.ZfyViewManager;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;
import com.jaltatix.util.MediaFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MainView extends FragmentActivity {
    public PocService service;

    private WelcomeViewManager welcomeViewManager;
    private LoginViewManager loginViewManager;
    private LogoLoginViewManager logoLoginViewManager;
    private SimpleLoginViewManager simpleLoginViewManager;
    private MainViewManager mainViewManager;
    private GroupViewManager groupViewManager;
    private ZfyViewManager zfyViewManager;
    private SortMessageViewManager sortMessageViewManager;
    private VideoSessionManager videoSessionManager;
    private MapViewManager mapViewManager;
    private SettingViewManager settingViewManager;
    private SimpleSettingViewManager simpleSettingViewManager;

    private int currentStatus = -1;
    private Handler handler = new Handler();

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private VideoRecoderManager videoRecoderManager;
    private long lastHasWindowFocusTime;
    private int loginFailCount;
    private MediaMuxerManager mediaMuxerManager;
    private String lastTakePicturePath;
    private MyFileManager myFileManager;
    private DataBaseManager dataBaseManager;
    private AudioSaveManager audioSaveManager;
    private AudioSaveManager patrolAudioSaveManager;
    private MediaMuxerManager patrolVideoMediaMuxerManager;
    private boolean needInterceptUniproBackKey = false;
    public View ContentView;
    private DeviceHandler deviceHandler;
    private ArrayList<String> screenOnFlagArrayList = new ArrayList<>();

    /**
     * Clears the badge in both main and Zfy views and zeroes the per-account count. MAX11 also
     * zeroes the audio count and the global unread count.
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

    /**
     * Clicks rejected by checkClickTime are dropped, so rapid taps do not close several views at
     * once.
     */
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
        myFileManager.showView(true, 0, 15, true, true);
    }

    /**
     * The detail view is opened with the same tag (otherId 1) under which uploadFiles stores the
     * messages. Patrol uploads skip it.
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
     * The first failure after a reset shows nothing. The error views appear from the second
     * consecutive failure on, until hideErrorView resets the count to zero.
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
     * Back presses from the Unipro key are filtered in a fixed order. A pending intercept flag
     * swallows exactly one press and is then cleared. A press within 100 ms of
     * lastHasWindowFocusTime is ignored. So is a press while the soft keyboard is showing. Only
     * after all three checks does a synthetic ACTION_UP back event reach handleBackKey. Nothing
     * happens while the window lacks focus.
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
     * Counts as offline when no content view is set or it is one of the welcome or login screens.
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

    /**
     * On Zfy versions -1 (SCREEN_ORIENTATION_UNSPECIFIED) is ignored, so the orientation already
     * requested stays in force.
     */
    public void setOrientation(int orientation) {
        if (Config.IsZfyVersion() && orientation == -1) {
            return;
        }
        setRequestedOrientation(orientation);
        Log.i("setOrientation", "orientation:" + orientation);
    }

    /**
     * The view tag must hold a Long user id; with no tag nothing happens. The tagged user is added
     * to the checked list once. Every checked user is invited with 15, and only the last one gets
     * voice. The list is emptied afterwards, so the next call starts from the tag alone.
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
     * Filter codes are taken only when filter type is 1 and the service exists.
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
     * Returns false unless filter type is 1, ShowType is 2 or 3, and a service exists.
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
     * The 500 ms delay lets the picture file appear before it is checked. A missing file aborts
     * silently and leaves lastTakePicturePath unchanged.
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

                // No upload message is created while the selected video session is in mode 25,
                // without privilege 16384, or with UploadPhoto off (it defaults to on).
                if (videoSessionManager.getSelectVideoSession() == null || videoSessionManager.getSelectVideoSession().getMode() != 25) {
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
                            // The message is always stored. It is sent at once only when
                            // currentStatus is 2; otherwise it stays in the database with state 1.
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
     * Each existing file gets its own database row, and that row id is passed to sendFile. Null or
     * missing entries are skipped without notice.
     */
    public void uploadFiles(List<File> files, boolean isPatrol) {
        Log.i("MainView", "uploadFiles:files:" + files.size() + ",silent:" + isPatrol);
        for (int j = 0; j < files.size(); j++) {
            File file = files.get(j);
            if (file == null || !file.exists()) {
                continue;
            }

            // The checks run in order image, audio, video. Content type 5 is the fallback for
            // anything else, so an image is 3, audio 2, video 4.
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

        // The voice prompt and toast play even when every file was skipped or the list was empty.
        // Patrol uploads stay silent.
        if (!isPatrol) {
            service.voice(getString(R.string.Start) + " " + getString(R.string.FileUpload), false);
            AndroidUtil.showToast(this, getString(R.string.AlreadyAddedToTheUploadQueue));
        }
    }

    /**
     * The login view is shown only when the screen is on and unlocked. Otherwise the call does
     * nothing.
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
     * The selected row's tag must be a Group. With no selection a voice prompt plays instead.
     * Entering the active group again only announces it.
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
     * The selected row's tag must be a User. With no selection a voice prompt plays instead.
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
     * Work is posted to the handler so the view updates run on the thread that created this
     * activity.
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

                // On T706 an active recording is switched to camera id 10 and restarted. The audio
                // source is checked again 5 s later.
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
     * Posted rather than run directly, so the call is safe from any thread that holds this
     * activity.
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
     * Keep-screen-on is shared by several callers, each holding one flag string. The window flag
     * is cleared only when no flag remains. remove drops one occurrence, so a flag added twice
     * must be cancelled twice. Cancelling an absent flag while the list is empty still clears the
     * window flag.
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
     * && binds tighter than ||. This is true when the map view itself is the content, or when the
     * main view is showing its map page. Only mapViewManager is null-checked.
     */
    public boolean isShowingMap() {
        return mapViewManager != null && (ContentView == mapViewManager.getView() || ContentView == mainViewManager.getView()
                && mainViewManager.getCurrentItem() == MainViewManager.Page_Map);
    }

    public boolean isShowingSortMessageView() {
        // Same shape as isShowingMap, for the message list view or the main view's message page.
        return sortMessageViewManager != null && (ContentView == sortMessageViewManager.getView() || ContentView == mainViewManager.getView()
                && mainViewManager.getCurrentItem() == MainViewManager.Page_Message);
    }

    public boolean isShowingMessageView() {
        return isShowingSortMessageView() || isShowingDetailMessageView();
    }

    /**
     * Undoes notifyStartRecordVideo. Both sensor listeners are unregistered even if only one was
     * registered.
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
     * Synchronized so that frames from different callers reach the savers one at a time. Audio
     * frames go to both AAC savers and both muxers. Video frames go only to the muxers. Each saver
     * gets data only while its own isSaving is true.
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
     * Copies account, password and dealer password from global values into local storage. For
     * VersionType 84 the global account always overwrites the local one, even when it is empty,
     * and the password is replaced only when the global one is non-empty. Other versions fill
     * account and password only if either local value is missing, and write the dealer password
     * file only when it is empty and a global value exists.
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
        if (Config.VersionType == 84) {
            AndroidUtil.saveSharedPreferences(this, "Account", global_account);
            if (!TextUtils.isEmpty(global_password)) {
                // A 40-character value is stored unchanged, since a hex SHA-1 digest is 40
                // characters long. Hashing it again would store the hash of a hash.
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
     * Mirrors notifyStopRecordVideo. Sensors, the infrared timer and the T706 otg node (1 here, 0
     * on stop) are set up before the session manager is told.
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

}
