package com.jaltatix;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.engine.MyBluetoothBLEManager;
import com.jaltatix.entity.ListViewItem;
import com.jaltatix.listener.MyActivityLifecycleCallbacks;
import com.jaltatix.manager.AppListManager;
import com.jaltatix.manager.AppPasswordManager;
import com.jaltatix.manager.AudioSaveManager;
import com.jaltatix.manager.DetailMessageViewManager;
import com.jaltatix.manager.GroupViewManager;
import com.jaltatix.manager.LoginViewManager;
import com.jaltatix.manager.MainViewManager;
import com.jaltatix.manager.MapViewManager;
import com.jaltatix.manager.MediaMuxerManager;
import com.jaltatix.manager.MyFileManager;
import com.jaltatix.manager.NtdzZfyManager;
import com.jaltatix.manager.Patrol2Manager;
import com.jaltatix.manager.SettingViewManager;
import com.jaltatix.manager.SimpleSettingViewManager;
import com.jaltatix.manager.SortMessageViewManager;
import com.jaltatix.manager.TE390Manager;
import com.jaltatix.manager.VideoRecoderManager;
import com.jaltatix.manager.VideoSessionManager;
import com.jaltatix.manager.WatchPositionViewManager;
import com.jaltatix.manager.zfyadapter.VersionZfyAdapterFactory;
import com.jaltatix.session.VideoSession;
import com.jaltatix.specialview.SpecialViewManager;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CameraUtil;
import com.jaltatix.util.Log;
import java.util.ArrayList;

/**
 * Activity that forwards most calls to one manager per screen or feature. Handlers that take a
 * View read their data from the view's tag, so that tag must hold the expected type.
 */
public class MainView extends FragmentActivity {
    private static Point size = new Point();// 当前显示屏幕大小
    public View ContentView;
    public PocService service;
    private VideoSessionManager videoSessionManager;
    private VideoRecoderManager videoRecoderManager;
    private MediaMuxerManager mediaMuxerManager, patrolVideoMediaMuxerManager;
    private AudioSaveManager audioSaveManager, patrolAudioSaveManager;
    private LoginViewManager loginViewManager;
    private Patrol2Manager patrol2Manager;
    private MapViewManager mapViewManager;
    private SettingViewManager settingViewManager;
    private SpecialViewManager specialViewManager;
    private SimpleSettingViewManager simpleSettingViewManager;
    private MySeekBarChangeListener mySeekBarChangeListener = new MySeekBarChangeListener();
    private MyCompondButtonCheckedChangeListener myCompondButtonCheckedChangeListener = new MyCompondButtonCheckedChangeListener();
    private AppPasswordManager appPasswordManager;
    private SortMessageViewManager sortMessageViewManager;
    private DetailMessageViewManager detailMessageViewManager;
    private GroupViewManager groupViewManager;
    private AppListManager appListManager;
    private MyFileManager myFileManager;
    private WatchPositionViewManager watchPositionViewManager;
    private MainViewManager mainViewManager;
    /**
     * Starts at -1. Map opening and the float views are gated on this being 2.
     */
    private int currentStatus = -1;
    private Handler handler = new Handler();
    private boolean isShowWhenLocked = false;
    private boolean needInterceptUniproBackKey = false;
    private boolean hasUpDownKey = false;
    private boolean isPause = false;
    private boolean isStart = false;// 是否是刚启动
    private MyBluetoothBLEManager myBluetoothEngine;
    /**
     * Names of callers that asked for the screen to stay on. Each name is stored once.
     */
    private ArrayList<String> screenOnFlagArrayList = new ArrayList<>();

    public void doOnShowGroup() {
        groupViewManager.listViewRequestFocus();
        mapViewManager.pauseMap();
    }

    public void doOnShowMap() {
        mapViewManager.setMap();
        mapViewManager.firstSetCenter();
        mapViewManager.showUsersPosition();
        // Resuming is posted so that it runs after the current message. By then another page may
        // be showing, so the check is repeated inside.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isShowingMap()) {
                    mapViewManager.resumeMap();
                }
            }
        });
    }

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
     * The stored value is a comma-separated list of user ids, for example "12,40".
     */
    public void setPromptedUser(View v) {
        service.updateAllUserItemlList();
        // These three arrays share indexes with AllUserList as it is just after the refresh above,
        // so the list must not change while the dialog is open.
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
                // Entries that do not parse are skipped. This includes the single empty entry that
                // split gives for an empty preference.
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
                // The array changes as the user taps, but it is only saved when OK is pressed.
                // Cancel leaves the preference as it was.
                selects[which] = isChecked;
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuilder sb = new StringBuilder();
                int selectCount = 0;
                // Ids are written in list order. If nothing is checked, an empty string is saved.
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

    public void showFloatView() {
        if (service != null) {
            // The SOS, speaker-group and hang-up float views appear only when the status is 2. The
            // sound-mode and network-speed views appear whenever the service exists.
            if (currentStatus == 2) {
                // The microphone view is shown when the app is in the background, or for
                // VersionType 104 in any state.
                if (!MyActivityLifecycleCallbacks.getInstance().isForground() || Config.VersionType == 104) {
                    service.showMicrophone();
                }
                service.getFloatWindowManager().showSOSView();
                service.getFloatWindowManager().showEnterSpeakerGroupView();
                service.getFloatWindowManager().showHangUpGroupViewView();
                if (Config.VersionType == 262) {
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

    public void notifyRealSetGps(final float iLastLng, final float iLastLat) {
        // The work is posted to the handler created with this activity, so callers on other
        // threads still reach the setting views on its thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                settingViewManager.notifyRealSetGps(iLastLng, iLastLat);
                if (Config.VersionType == 437) {
                    watchPositionViewManager.notifyRealSetGps(iLastLng, iLastLat);
                }

            }
        });
    }

    public void editDealearPassword(View v) {
        // If checkClickTime rejects the click, it is ignored.
        if (!checkClickTime()) {
            return;
        }
        loginViewManager.editDealearPassword();
    }

    public void stickyOnTop(View v) {
        // The tag must be a non-null Long, or unboxing throws.
        long groupId = (Long) v.getTag();
        Log.e("stickyOnTop", "groupId:" + groupId);
        // The counter only grows, so the newest pinned group always gets the largest index. For
        // example, with MaxGroupTopIndex at 3, this group is stored as 4 and the counter becomes
        // 4.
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
        // 0 marks the group as unpinned. MaxGroupTopIndex is left unchanged, so later pins still
        // rank above earlier ones.
        AndroidUtil.saveSharedPreferences(this, "GroupTopIndex-" + groupId, 0);
        service.updateGroupList();
        service.updateGroupAndUserList();
        groupViewManager.dismissPopupWindow();
    }

    public void openMap(View v) {
        // While the status is not 2, the user is told by toast and by voice, and the map is not
        // shown.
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
        // The tapped user is added to the already checked users, and all of them are invited at
        // once. For checked [5, 9] and a tap on 7, users 5 and 9 get audio and 7 gets video. If
        // the tapped user was already checked, for example [7, 5], then 5 gets the video instead.
        if (v.getTag() != null) {
            long userId = (Long) v.getTag();
            if (!service.getCheckedUserIds().contains(userId)) {
                service.getCheckedUserIds().add(userId);
            }
            for (int i = 0; i < service.getCheckedUserIds().size(); i++) {
                long checkedUserId = service.getCheckedUserIds().get(i);
                String name = service.getUserName(checkedUserId);
                // 最后添加的线程是画面通道，其它线程是音频通道；
                boolean needVideo = i == service.getCheckedUserIds().size() - 1;
                videoSessionManager.InviteVideo(checkedUserId, name, 13, needVideo);
            }
            // Clearing the list means the next call starts from a fresh selection.
            service.getCheckedUserIds().clear();
        }
    }

    // 视频监控
    public void videoMonitor(View v) {
        // This follows the same rules as videoCall, with invite type 12 instead of 13.
        if (v.getTag() != null) {
            long userId = (Long) v.getTag();
            if (!service.getCheckedUserIds().contains(userId)) {
                service.getCheckedUserIds().add(userId);
            }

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

    public void setShowWhenLocked() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The flag is added only while the keyguard is showing, and isShowWhenLocked records that
        // it was added.
        if (km.inKeyguardRestrictedInputMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            isShowWhenLocked = true;
        }
    }

    public void keepScreenOn(String flag) {
        // A repeated request under the same name is not recorded twice. The screen is still woken
        // and the window flag re-added on every call.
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
        // Without a save path, the user is alerted and told by voice, and no recording starts.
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
        int currentNightVision = AndroidUtil.loadSharedPreferences(this, "NightVision", Constant.getDefaultNightVision());
        // The stored value moves 0 to opening night vision, then 1 to 2 only where a sensor light
        // is supported. Any other value, including 1 without sensor light support, closes night
        // vision.
        if (currentNightVision == 0) {
            service.openNightVision(true);
        } else if (currentNightVision == 1 && Config.isSupportSensorLight(this)) {
            AndroidUtil.saveSharedPreferences(this, "NightVision", 2);
            notifyNightVisionStatusChange();
            if (Config.VersionType == 363) {
                // For VersionType 363 the adapter must be an NtdzZfyManager, or this cast throws.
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

    public boolean isRecordingVideo() {
        // Here "recording video" means the session manager needs the preview surface shown.
        if (videoSessionManager.needShowPreviewSurfaceView()) {
            return true;
        }
        return false;
    }

    public boolean isRecordingAudio() {
        // Audio counts as recording while a session of mode 23 exists.
        if (videoSessionManager.getVideoSessionByMode(23) != null) {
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

    public void handlePCMData(byte[] data) {
        // The same PCM buffer goes to both savers, each only while it is saving. This lets the
        // normal and patrol audio record at the same time.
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

    public void notifyCameraOpen(int cameraType) {
        // Night vision is turned back on for a new camera only when the stored value is 1 and both
        // the camera and the device support it.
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

    public void notifyCameraRelease(int cameraType) {
        // The flash and night vision are turned off before the session manager hears of the
        // release, so its views update with them already off.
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

    public void pushCard(String input, int groupId) {
        // The push is dropped when patrol2Manager says this group cannot push now.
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

    public void updateAutomaticRotation(boolean isInit) {
        int index = this.getRequestedOrientation();
        Log.i("MainView", "requestedOrientation:" + index);
        if (index == 5 || index == -1) {// 5:SCREEN_ORIENTATION_NOSENSOR, -1:SCREEN_ORIENTATION_UNSPECIFIED
            resetOrientation();
        }
        // Writing system settings can throw when the app lacks permission to change them. The
        // failure is only logged.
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

}
