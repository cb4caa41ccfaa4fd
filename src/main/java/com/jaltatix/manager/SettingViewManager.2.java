package com.jaltatix.manager;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.engine.MyBluetoothSPPManager;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;
import com.jaltatix.view.MarqueeTextView;

/**
 * Builds and configures the settings screen. Which rows appear depends on the skin, the build's
 * version type, the device model and several stored preferences. Rows are never removed, only set
 * to GONE or VISIBLE.
 */
public class SettingViewManager {
    private static final String TAG = SettingViewManager.class.getSimpleName();
    /**
     * Every widget field is filled by findViewById in initView. A field stays null when the
     * inflated layout has no view with that id, so rows that exist only in some layouts are
     * null-checked before use.
     */
    private ImageView ImageView_qrcode;
    private ImageView ImageView_setting_back;
    private LinearLayout LinearLayout_autoConnectBluetoothBLE;
    private LinearLayout LinearLayout_setting_content;
    private RadioButton RadioButton_PTT;
    private RadioButton RadioButton_SOS;
    private RadioGroup RadioGroup_blueToothFunction;
    private RelativeLayout RelativeLayout_AddWatermark;
    private RelativeLayout RelativeLayout_AppList;
    private RelativeLayout RelativeLayout_AppSetting;
    private RelativeLayout RelativeLayout_AudioSource;
    private RelativeLayout RelativeLayout_AutoExitPrivateCall;
    private RelativeLayout RelativeLayout_AutoPatrol;
    private RelativeLayout RelativeLayout_AutomaticRotation;
    private RelativeLayout RelativeLayout_BluetoothAudioMode;
    private RelativeLayout RelativeLayout_BluetoothLoudnessEnhance;
    private RelativeLayout RelativeLayout_BrightScreenWhenCalling;
    private RelativeLayout RelativeLayout_BrightScreenWhenReceiving;
    private RelativeLayout RelativeLayout_DefaultMenu;
    private RelativeLayout RelativeLayout_DefaultStorageLocation;
    private RelativeLayout RelativeLayout_DoubleCodeStreams;
    private RelativeLayout RelativeLayout_EnableH265Encoding;
    private RelativeLayout RelativeLayout_EnablePTT;
    private RelativeLayout RelativeLayout_EnableSleep;
    private RelativeLayout RelativeLayout_EndReceivePrompt;
    private RelativeLayout RelativeLayout_EndSendPrompt;
    private RelativeLayout RelativeLayout_EnterSpeakerGroup;
    private RelativeLayout RelativeLayout_ExternalStorage;
    private RelativeLayout RelativeLayout_FallAlarm;
    private RelativeLayout RelativeLayout_HangUpGroup;
    private RelativeLayout RelativeLayout_InternalStorage;
    private RelativeLayout RelativeLayout_KeepScreenOn;
    private RelativeLayout RelativeLayout_KnobFunction;
    private RelativeLayout RelativeLayout_LastLocation;
    private RelativeLayout RelativeLayout_MessageList;
    private RelativeLayout RelativeLayout_MqttUrl;
    private RelativeLayout RelativeLayout_PTTLimitTime;
    private RelativeLayout RelativeLayout_ReceiveSOS;
    private RelativeLayout RelativeLayout_RecordingVolume;
    private RelativeLayout RelativeLayout_ShowNameOnMap;
    private RelativeLayout RelativeLayout_ShowOfflineUser;
    private RelativeLayout RelativeLayout_SoundMode;
    private RelativeLayout RelativeLayout_Speex;
    private RelativeLayout RelativeLayout_StandbyDisplay;
    private RelativeLayout RelativeLayout_StartReceivePrompt;
    private RelativeLayout RelativeLayout_StartSendPrompt;
    private RelativeLayout RelativeLayout_Status;
    private RelativeLayout RelativeLayout_TTSEngine;
    private RelativeLayout RelativeLayout_UDiskMode;
    private RelativeLayout RelativeLayout_UVCCamera;
    private RelativeLayout RelativeLayout_UVCCameraFormat;
    private RelativeLayout RelativeLayout_VideoChatObject;
    private RelativeLayout RelativeLayout_VideoSegmentationStorage;
    private RelativeLayout RelativeLayout_VideoUploadResolution;
    private RelativeLayout RelativeLayout_VideoVolumeControl;
    private RelativeLayout RelativeLayout_WatermarkLocation;
    private RelativeLayout RelativeLayout_adaptiveDecoding;
    private RelativeLayout RelativeLayout_autoLogOff;
    private RelativeLayout RelativeLayout_autoLogin;
    private RelativeLayout RelativeLayout_autoStartUI;
    private RelativeLayout RelativeLayout_bigPTT;
    private RelativeLayout RelativeLayout_blueToothFunction;
    private RelativeLayout RelativeLayout_bluetoothSPP;
    private RelativeLayout RelativeLayout_bluetoothState;
    private RelativeLayout RelativeLayout_busyAlert;
    private RelativeLayout RelativeLayout_checkIn;
    private RelativeLayout RelativeLayout_clearRecord;
    private RelativeLayout RelativeLayout_customizeLastVoiceButton;
    private RelativeLayout RelativeLayout_customizePTTButton;
    private RelativeLayout RelativeLayout_customizeSOSButton;
    private RelativeLayout RelativeLayout_displayMicrophone;
    private RelativeLayout RelativeLayout_displayPTT;
    private RelativeLayout RelativeLayout_displaySOS;
    private RelativeLayout RelativeLayout_exit;
    private RelativeLayout RelativeLayout_fanFunction;
    private RelativeLayout RelativeLayout_fileUpload;
    private View Setting_View1;

    /**
     * Inflates the settings layout, looks up its widgets and sets their initial values,
     * listeners and visibility for the current device and version.
     */
    public void initView() {

        // Both values are read before inflating because skinType picks the layout and isBigPTT
        // later hides the display-PTT row.
        skinType = AndroidUtil.loadSharedPreferences(mainView, "SkinType", Constant.getDefaultSkinType());
        isBigPTT = AndroidUtil.loadSharedPreferences(mainView, "BigPTT", Constant.getDefaultDisplayBigPTT(mainView));

        // Four layouts are possible. Skin 1 gives the device-specific layout or the black one; any
        // other skin gives the black-and-white layout for version type 158 and the default layout
        // otherwise. Later lookups must cope with ids missing from whichever layout is inflated.
        if (skinType == 1) {
            if (Config.isQiXiangDevice()) {
                View_Setting = mainView.getLayoutInflater().inflate(R.layout.setting_qixiang, null);
            } else {
                View_Setting = mainView.getLayoutInflater().inflate(R.layout.setting_black, null);
            }
        } else {
            if (Config.VersionType == 158) {
                View_Setting = mainView.getLayoutInflater().inflate(R.layout.setting_blackwhite, null);
            } else {
                View_Setting = mainView.getLayoutInflater().inflate(R.layout.setting, null);
            }
        }

        // autologin
        Switch_autoLogin = (CompoundButton) View_Setting.findViewById(R.id.Switch_autoLogin);
        Switch_voiceBroadcast = (CompoundButton) View_Setting.findViewById(R.id.Switch_voiceBroadcast);
        Switch_messageBroadcast = (CompoundButton) View_Setting.findViewById(R.id.Switch_messageBroadcast);
        Switch_BrightScreenWhenReceiving = (CompoundButton) View_Setting.findViewById(R.id.Switch_BrightScreenWhenReceiving);
        Switch_BrightScreenWhenCalling = (CompoundButton) View_Setting.findViewById(R.id.Switch_BrightScreenWhenCalling);
        Switch_showNetworkSpeed = (CompoundButton) View_Setting.findViewById(R.id.Switch_showNetworkSpeed);
        Switch_displayMicrophone = (CompoundButton) View_Setting.findViewById(R.id.Switch_displayMicrophone);
        TextView_versionUpdate = (TextView) View_Setting.findViewById(R.id.TextView_versionUpdate);
        Switch_autoStartUI = (CompoundButton) View_Setting.findViewById(R.id.Switch_autoStartUI);

        Switch_displaySOS = (CompoundButton) View_Setting.findViewById(R.id.Switch_displaySOS);
        Switch_EnterSpeakerGroup = (CompoundButton) View_Setting.findViewById(R.id.Switch_EnterSpeakerGroup);
        Switch_HangUpGroup = (CompoundButton) View_Setting.findViewById(R.id.Switch_HangUpGroup);
        Switch_displayPTT = (CompoundButton) View_Setting.findViewById(R.id.Switch_displayPTT);

        TextView_name = (TextView) View_Setting.findViewById(R.id.TextView_name);
        TextView_account = (TextView) View_Setting.findViewById(R.id.TextView_account);
        TextView_expireDate = (TextView) View_Setting.findViewById(R.id.TextView_expireDate);
        TextView_downLink = (TextView) View_Setting.findViewById(R.id.TextView_downLink);
        TextView_upLink = (TextView) View_Setting.findViewById(R.id.TextView_upLink);
        TextView_version = (TextView) View_Setting.findViewById(R.id.TextView_version);

        TextView_bluetoothState = (TextView) View_Setting.findViewById(R.id.TextView_bluetoothState);
        RelativeLayout_bluetoothState = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_bluetoothState);
        TextView_bluetoothPTTKey = (TextView) View_Setting.findViewById(R.id.TextView_bluetoothPTTButton);
        Switch_autoConnectBluetoothBLE = (CompoundButton) View_Setting.findViewById(R.id.Switch_autoConnectBluetoothBLE);

        SeekBar_loudnessEnhance = (SeekBar) View_Setting.findViewById(R.id.SeekBar_loudnessEnhance);
        SeekBar_BluetoothLoudnessEnhance = (SeekBar) View_Setting.findViewById(R.id.SeekBar_BluetoothLoudnessEnhance);

        SeekBar_volumeControl = (SeekBar) View_Setting.findViewById(R.id.SeekBar_volumeControl);
        SeekBar_VideoVolumeControl = (SeekBar) View_Setting.findViewById(R.id.SeekBar_VideoVolumeControl);
        SeekBar_promptVolumeControl = (SeekBar) View_Setting.findViewById(R.id.SeekBar_promptVolumeControl);
        Switch_saveAudio = (CompoundButton) View_Setting.findViewById(R.id.Switch_saveAudio);

        Switch_adaptiveDecoding = (CompoundButton) View_Setting.findViewById(R.id.Switch_adaptiveDecoding);
        Switch_speechPromptingStart = (CompoundButton) View_Setting.findViewById(R.id.Switch_speechPromptingStart);
        Switch_speechPromptingEnd = (CompoundButton) View_Setting.findViewById(R.id.Switch_speechPromptingEnd);

        RelativeLayout_displaySOS = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_displaySOS);
        RelativeLayout_EnterSpeakerGroup = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_EnterSpeakerGroup);
        RelativeLayout_HangUpGroup = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_HangUpGroup);
        RelativeLayout_displayPTT = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_displayPTT);
        RelativeLayout_Speex = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_Speex);
        RelativeLayout_EnablePTT = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_EnablePTT);

        Switch_bigPTT = (CompoundButton) View_Setting.findViewById(R.id.Switch_bigPTT);
        Switch_busyAlert = (CompoundButton) View_Setting.findViewById(R.id.Switch_busyAlert);
        Switch_ShowNameOnMap = (CompoundButton) View_Setting.findViewById(R.id.Switch_ShowNameOnMap);
        RelativeLayout_exit = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_exit);
        RelativeLayout_checkIn = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_checkIn);
        RelativeLayout_customizePTTButton = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_customizePTTButton);
        RelativeLayout_customizeLastVoiceButton = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_customizeLastVoiceButton);
        RelativeLayout_customizeSOSButton = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_customizeSOSButton);


        RelativeLayout_showNetworkSpeed = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_showNetworkSpeed);
        RelativeLayout_ShowNameOnMap = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_ShowNameOnMap);
        RelativeLayout_BrightScreenWhenReceiving = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_BrightScreenWhenReceiving);
        RelativeLayout_BrightScreenWhenCalling = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_BrightScreenWhenCalling);
        RelativeLayout_displayMicrophone = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_displayMicrophone);
        RelativeLayout_saveAudio = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_saveAudio);
        RelativeLayout_busyAlert = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_busyAlert);
        RelativeLayout_speechPromptingStart = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_speechPromptingStart);
        RelativeLayout_VideoVolumeControl = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_VideoVolumeControl);
        RelativeLayout_speechPromptingEnd = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_speechPromptingEnd);

        RelativeLayout_autoLogin = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_autoLogin);
        RelativeLayout_autoStartUI = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_autoStartUI);
        RelativeLayout_bigPTT = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_bigPTT);
        RelativeLayout_loudnessEnhance = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_loudnessEnhance);
        RelativeLayout_BluetoothLoudnessEnhance = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_BluetoothLoudnessEnhance);
        RelativeLayout_volumeControl = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_volumeControl);
        RelativeLayout_promptVolumeControl = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_promptVolumeControl);
        RelativeLayout_versionUpdate = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_versionUpdate);

        Setting_View1 = View_Setting.findViewById(R.id.View1);
        Setting_View2 = View_Setting.findViewById(R.id.View2);
        Setting_View3 = View_Setting.findViewById(R.id.View3);
        Setting_View4 = View_Setting.findViewById(R.id.View4);
        Setting_View5 = View_Setting.findViewById(R.id.View5);
        Setting_View6 = View_Setting.findViewById(R.id.View6);
        Setting_View7 = View_Setting.findViewById(R.id.View7);
        Setting_View8 = View_Setting.findViewById(R.id.View8);


        Switch_Speex = (CompoundButton) View_Setting.findViewById(R.id.Switch_Speex);
        Switch_EnablePTT = (CompoundButton) View_Setting.findViewById(R.id.Switch_EnablePTT);
        RelativeLayout_blueToothFunction = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_blueToothFunction);
        RadioGroup_blueToothFunction = (RadioGroup) View_Setting.findViewById(R.id.RadioGroup_blueToothFunction);
        RadioButton_PTT = (RadioButton) View_Setting.findViewById(R.id.RadioButton_PTT);
        RadioButton_SOS = (RadioButton) View_Setting.findViewById(R.id.RadioButton_SOS);

        Switch_savePower = (CompoundButton) View_Setting.findViewById(R.id.Switch_savePower);
        Switch_EnableSleep = (CompoundButton) View_Setting.findViewById(R.id.Switch_EnableSleep);
        Switch_autoLogOff = (CompoundButton) View_Setting.findViewById(R.id.Switch_autoLogOff);
        RelativeLayout_ReceiveSOS = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_ReceiveSOS);
        Switch_ReceiveSOS = (CompoundButton) View_Setting.findViewById(R.id.Switch_ReceiveSOS);
        Spinner_prompt = (Spinner) View_Setting.findViewById(R.id.Spinner_prompt);
        RelativeLayout_prompt = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_prompt);
        Switch_uploadGPSOnly = (CompoundButton) View_Setting.findViewById(R.id.Switch_uploadGPSOnly);
        Switch_FallAlarm = (CompoundButton) View_Setting.findViewById(R.id.Switch_FallAlarm);
        Switch_UDiskMode = (CompoundButton) View_Setting.findViewById(R.id.Switch_UDiskMode);
        RelativeLayout_uploadGPSOnly = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_uploadGPSOnly);
        RelativeLayout_FallAlarm = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_FallAlarm);
        RelativeLayout_UDiskMode = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_UDiskMode);
        RelativeLayout_voiceBroadcast = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_voiceBroadcast);
        RelativeLayout_head = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_head);
        RelativeLayout_savePower = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_savePower);
        RelativeLayout_autoLogOff = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_autoLogOff);
        RelativeLayout_EnableSleep = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_EnableSleep);
        TextView_savePower = (TextView) View_Setting.findViewById(R.id.TextView_savePower);
        TextView_logout = (TextView) View_Setting.findViewById(R.id.logout);

        ImageView_setting_back = (ImageView) View_Setting.findViewById(R.id.ImageView_back);

        RelativeLayout_resolution = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_resolution);
        RelativeLayout_UVCCameraFormat = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_UVCCameraFormat);
        Spinner_resolution = (Spinner) View_Setting.findViewById(R.id.Spinner_resolution);
        RelativeLayout_systemSetting = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_systemSetting);
        RelativeLayout_AppSetting = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_AppSetting);

        Switch_SoundMode = (CompoundButton) View_Setting.findViewById(R.id.Switch_SoundMode);

        Switch_showOfflineUser = (CompoundButton) View_Setting.findViewById(R.id.Switch_ShowOfflineUser);

        Switch_AutomaticRotation = (CompoundButton) View_Setting.findViewById(R.id.Switch_AutomaticRotation);

        Switch_StandbyDisplay = (CompoundButton) View_Setting.findViewById(R.id.Switch_StandbyDisplay);

        RelativeLayout_adaptiveDecoding = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_adaptiveDecoding);
        RelativeLayout_SoundMode = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_SoundMode);
        RelativeLayout_ShowOfflineUser = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_ShowOfflineUser);
        RelativeLayout_AutomaticRotation = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_AutomaticRotation);

        RelativeLayout_StandbyDisplay = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_StandbyDisplay);

        RelativeLayout_uploadPhoto = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_uploadPhoto);
        RelativeLayout_AddWatermark = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_AddWatermark);
        RelativeLayout_KeepScreenOn = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_KeepScreenOn);
        RelativeLayout_EnableH265Encoding = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_EnableH265Encoding);
        RelativeLayout_UVCCamera = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_UVCCamera);
        RelativeLayout_DoubleCodeStreams = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_DoubleCodeStreams);

        Switch_uploadPhoto = (CompoundButton) View_Setting.findViewById(R.id.Switch_uploadPhoto);
        Switch_AddWatermark = (CompoundButton) View_Setting.findViewById(R.id.Switch_AddWatermark);
        Switch_KeepScreenOn = (CompoundButton) View_Setting.findViewById(R.id.Switch_KeepScreenOn);
        Switch_EnableH265Encoding = (CompoundButton) View_Setting.findViewById(R.id.Switch_EnableH265Encoding);
        Switch_DoubleCodeStreams = (CompoundButton) View_Setting.findViewById(R.id.Switch_DoubleCodeStreams);

        Spinner_map = (Spinner) View_Setting.findViewById(R.id.Spinner_map);
        Spinner_DefaultMenu = (Spinner) View_Setting.findViewById(R.id.Spinner_DefaultMenu);
        Spinner_TTSEngine = (Spinner) View_Setting.findViewById(R.id.Spinner_TTSEngine);
        RelativeLayout_map = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_map);
        RelativeLayout_DefaultMenu = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_DefaultMenu);

        Spinner_StartSendPrompt = (Spinner) View_Setting.findViewById(R.id.Spinner_StartSendPrompt);
        Spinner_EndReceivePrompt = (Spinner) View_Setting.findViewById(R.id.Spinner_EndReceivePrompt);
        Spinner_EndSendPrompt = (Spinner) View_Setting.findViewById(R.id.Spinner_EndSendPrompt);
        Spinner_StartReceivePrompt = (Spinner) View_Setting.findViewById(R.id.Spinner_StartReceivePrompt);
        Spinner_AudioSource = (Spinner) View_Setting.findViewById(R.id.Spinner_AudioSource);
        RelativeLayout_StartSendPrompt = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_StartSendPrompt);
        RelativeLayout_EndReceivePrompt = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_EndReceivePrompt);
        RelativeLayout_EndSendPrompt = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_EndSendPrompt);
        RelativeLayout_StartReceivePrompt = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_StartReceivePrompt);
        RelativeLayout_messageBroadcast = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_messageBroadcast);
        RelativeLayout_AudioSource = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_AudioSource);
        Spinner_VideoUploadResolution = (Spinner) View_Setting.findViewById(R.id.Spinner_VideoUploadResolution);
        RelativeLayout_VideoUploadResolution = (RelativeLayout) View_Setting.findViewById(R.id.RelativeLayout_VideoUploadResolution);
        LinearLayout_setting_content = View_Setting.findViewById(R.id.LinearLayout_setting_content);
        ScrollView_setting_content = View_Setting.findViewById(R.id.ScrollView_setting_content);
        RelativeLayout_standbyFlashingLight = View_Setting.findViewById(R.id.RelativeLayout_standbyFlashingLight);
        Switch_standbyFlashingLight = View_Setting.findViewById(R.id.Switch_standbyFlashingLight);

        RelativeLayout_patrolReminder = View_Setting.findViewById(R.id.RelativeLayout_patrolReminder);
        RelativeLayout_AutoPatrol = View_Setting.findViewById(R.id.RelativeLayout_AutoPatrol);
        Switch_patrolReminder = View_Setting.findViewById(R.id.Switch_patrolReminder);
        Switch_AutoPatrol = View_Setting.findViewById(R.id.Switch_AutoPatrol);

        ScrollView_setting_expend = View_Setting.findViewById(R.id.ScrollView_setting_expend);
        RelativeLayout_setting_title = View_Setting.findViewById(R.id.RelativeLayout_title);

        RelativeLayout_TTSEngine = View_Setting.findViewById(R.id.RelativeLayout_TTSEngine);

        Spinner_style = View_Setting.findViewById(R.id.Spinner_style);

        RelativeLayout_style = View_Setting.findViewById(R.id.RelativeLayout_style);

        RelativeLayout_fanFunction = View_Setting.findViewById(R.id.RelativeLayout_fanFunction);

        Spinner_fanFunction = View_Setting.findViewById(R.id.Spinner_fanFunction);


        RelativeLayout_bluetoothSPP = View_Setting.findViewById(R.id.RelativeLayout_bluetoothSPP);
        TextView_bluetoothSPP = View_Setting.findViewById(R.id.TextView_bluetoothSPP);

        Spinner_savePowerControl = View_Setting.findViewById(R.id.Spinner_savePowerControl);
        RelativeLayout_savePowerControl = View_Setting.findViewById(R.id.RelativeLayout_savePowerControl);
        Spinner_BluetoothAudioMode = View_Setting.findViewById(R.id.Spinner_BluetoothAudioMode);
        RelativeLayout_BluetoothAudioMode = View_Setting.findViewById(R.id.RelativeLayout_BluetoothAudioMode);

        RelativeLayout_setVideoDispatcher = View_Setting.findViewById(R.id.RelativeLayout_setVideoDispatcher);
        RelativeLayout_WatermarkLocation = View_Setting.findViewById(R.id.RelativeLayout_WatermarkLocation);
        RelativeLayout_VideoChatObject = View_Setting.findViewById(R.id.RelativeLayout_VideoChatObject);

        Spinner_setVideoDispatcher = View_Setting.findViewById(R.id.Spinner_setVideoDispatcher);
        Spinner_WatermarkLocation = View_Setting.findViewById(R.id.Spinner_WatermarkLocation);
        Spinner_VideoChatObject = View_Setting.findViewById(R.id.Spinner_VideoChatObject);
        Spinner_UVCCameraFormat = View_Setting.findViewById(R.id.Spinner_UVCCameraFormat);


        RelativeLayout_VideoSegmentationStorage = View_Setting.findViewById(R.id.RelativeLayout_VideoSegmentationStorage);
        Spinner_VideoSegmentationStorage = View_Setting.findViewById(R.id.Spinner_VideoSegmentationStorage);
        RelativeLayout_DefaultStorageLocation = View_Setting.findViewById(R.id.RelativeLayout_DefaultStorageLocation);
        Spinner_DefaultStorageLocation = View_Setting.findViewById(R.id.Spinner_DefaultStorageLocation);
        RelativeLayout_InternalStorage = View_Setting.findViewById(R.id.RelativeLayout_InternalStorage);
        TextView_InternalStorage_Total = View_Setting.findViewById(R.id.TextView_InternalStorage_Total);
        TextView_InternalStorage_Available = View_Setting.findViewById(R.id.TextView_InternalStorage_Available);
        RelativeLayout_ExternalStorage = View_Setting.findViewById(R.id.RelativeLayout_ExternalStorage);
        TextView_ExternalStorage_Total = View_Setting.findViewById(R.id.TextView_ExternalStorage_Total);
        TextView_ExternalStorage_Available = View_Setting.findViewById(R.id.TextView_ExternalStorage_Available);

        RelativeLayout_AppList = View_Setting.findViewById(R.id.RelativeLayout_AppList);
        TextView_AppList = View_Setting.findViewById(R.id.TextView_AppList);

        RelativeLayout_setPromptedUser = View_Setting.findViewById(R.id.RelativeLayout_setPromptedUser);
        Spinner_AutoExitPrivateCall = View_Setting.findViewById(R.id.Spinner_AutoExitPrivateCall);
        Spinner_PTTLimitTime = View_Setting.findViewById(R.id.Spinner_PTTLimitTime);
        RelativeLayout_AutoExitPrivateCall = View_Setting.findViewById(R.id.RelativeLayout_AutoExitPrivateCall);
        RelativeLayout_PTTLimitTime = View_Setting.findViewById(R.id.RelativeLayout_PTTLimitTime);
        RelativeLayout_RecordingVolume = View_Setting.findViewById(R.id.RelativeLayout_RecordingVolume);
        SeekBar_RecordingVolume = View_Setting.findViewById(R.id.SeekBar_RecordingVolume);

        RelativeLayout_LastLocation = View_Setting.findViewById(R.id.RelativeLayout_LastLocation);
        TextView_Time_LastLocation = View_Setting.findViewById(R.id.TextView_Time);
        TextView_Lng = View_Setting.findViewById(R.id.TextView_Lng);
        TextView_Lat = View_Setting.findViewById(R.id.TextView_Lat);

        RelativeLayout_openMap = View_Setting.findViewById(R.id.RelativeLayout_openMap);

        RelativeLayout_fileUpload = View_Setting.findViewById(R.id.RelativeLayout_fileUpload);
        Spinner_saveAudio = View_Setting.findViewById(R.id.Spinner_saveAudio);

        RelativeLayout_MessageList = View_Setting.findViewById(R.id.RelativeLayout_MessageList);
        TextView_messageNum = View_Setting.findViewById(R.id.TextView_messageNum);

        TextView_expireDate_head = View_Setting.findViewById(R.id.TextView_expireDate_head);
        TextView_account_head = View_Setting.findViewById(R.id.TextView_account_head);
        TextView_name_head = View_Setting.findViewById(R.id.TextView_name_head);
        TextView_UVCCamera_Status = View_Setting.findViewById(R.id.TextView_UVCCamera_Status);

        ImageView_qrcode = View_Setting.findViewById(R.id.ImageView_qrcode);

        Switch_keepScreenOnAllTime = View_Setting.findViewById(R.id.Switch_keepScreenOnAllTime);
        RelativeLayout_keepScreenOnAllTime = View_Setting.findViewById(R.id.RelativeLayout_keepScreenOnAllTime);

        RelativeLayout_clearRecord = View_Setting.findViewById(R.id.RelativeLayout_clearRecord);

        RelativeLayout_KnobFunction = View_Setting.findViewById(R.id.RelativeLayout_KnobFunction);
        Spinner_KnobFunction = View_Setting.findViewById(R.id.Spinner_KnobFunction);

        LinearLayout_autoConnectBluetoothBLE = View_Setting.findViewById(R.id.LinearLayout_autoConnectBluetoothBLE);

        RelativeLayout_Status = View_Setting.findViewById(R.id.RelativeLayout_Status);


        TextView_BaseHeight = View_Setting.findViewById(R.id.TextView_BaseHeight);
        TextView_ClimbingHeight = View_Setting.findViewById(R.id.TextView_ClimbingHeight);
        TextView_CurrentHeight = View_Setting.findViewById(R.id.TextView_CurrentHeight);
        TextView_CurrentHeartRate = View_Setting.findViewById(R.id.TextView_CurrentHeartRate);

        RelativeLayout_MqttUrl = View_Setting.findViewById(R.id.RelativeLayout_MqttUrl);
        TextView_MqttUrl = View_Setting.findViewById(R.id.TextView_MqttUrl);
        // The MQTT address field is filled from preferences whenever the layout has it, even if
        // the row is hidden just below.
        if(TextView_MqttUrl != null)
        {
            String MqttUrl = AndroidUtil.loadSharedPreferences(mainView, Constant.MqttUrl, Constant.getDefaultMqttUrl());
            TextView_MqttUrl.setText(MqttUrl);

        }

        // The MQTT row is shown only when either the version type or the child version type is
        // 440.
        if(Config.VersionType != 440 && Config.ChildVersionType != 440)
            AndroidUtil.setViewVisibility(RelativeLayout_MqttUrl, View.GONE);
        else {
            AndroidUtil.setViewVisibility(RelativeLayout_MqttUrl, View.VISIBLE);
        }


        if(Config.VersionType == 342)
            AndroidUtil.setViewVisibility(RelativeLayout_Status, View.VISIBLE);
        else
            AndroidUtil.setViewVisibility(RelativeLayout_Status, View.GONE);



        // The auto patrol row starts hidden, and nothing later in this method makes it visible
        // again.
        setVisibility(RelativeLayout_AutoPatrol, View.GONE);
        // The QR code image is hidden only when the EnableQRCode preference is false; otherwise it
        // keeps the layout's visibility.
        if (ImageView_qrcode != null)
            if (AndroidUtil.loadSharedPreferences(mainView, Constant.EnableQRCode, Constant.getDefaultEnableQRCode()) == false)
                ImageView_qrcode.setVisibility(View.GONE);


        // The audio source row starts visible. Version types 151, 312 and 418, small screens,
        // forced MIC audio source and several models hide it again below.
        if (RelativeLayout_AudioSource != null) {
            RelativeLayout_AudioSource.setVisibility(View.VISIBLE);
        }

        // A colon is appended to each label, so "Account" becomes "Account:". Running this twice
        // on the same views would add a second colon; initView inflates fresh views each time, so
        // each label gets only one.
        TextView_expireDate_head.setText(TextView_expireDate_head.getText() + ":");
        TextView_account_head.setText(TextView_account_head.getText() + ":");
        TextView_name_head.setText(TextView_name_head.getText() + ":");




        if (TextView_Time_LastLocation != null) {
            TextView_Time_LastLocation.setText(mainView.getString(R.string.Empty));
            // The 13 sp size is applied only when text is not enlarged, the screen is not small
            // and the version type is not 158. Otherwise the layout size stays.
            if (!Config.needEnlargeTextSize() && !mainView.isSmallScreen() && Config.VersionType != 158) {
                TextView_Time_LastLocation.setTextSize(13);
            }
        }

        if (TextView_Lng != null) {

            // TextView_Lat is used inside the TextView_Lng check, so the two are expected to be
            // present together.
            TextView_Lng.setText(mainView.getString(R.string.Empty));
            TextView_Lat.setText(mainView.getString(R.string.Empty));
            if (!Config.needEnlargeTextSize() && !mainView.isSmallScreen() && Config.VersionType != 158) {
                TextView_Lng.setTextSize(13);
                TextView_Lat.setTextSize(13);
            }
        }

        if (RelativeLayout_AutoExitPrivateCall != null) {
            RelativeLayout_AutoExitPrivateCall.setVisibility(View.VISIBLE);
        }

        if (RelativeLayout_BluetoothAudioMode != null) {
            RelativeLayout_BluetoothAudioMode.setVisibility(View.GONE);
        }

        // This is only the starting visibility of the loudness row. Many version and model blocks
        // below hide it again.
        if (Config.ShowLoudnessEnhancerSetting())
            RelativeLayout_loudnessEnhance.setVisibility(View.VISIBLE);
        else
            RelativeLayout_loudnessEnhance.setVisibility(View.GONE);

        // Send prompt rows are visible by default. Version types 101, 248, 263, 341 and 370 hide
        // them further down.
        setVisibility(RelativeLayout_StartSendPrompt, View.VISIBLE);
        setVisibility(RelativeLayout_EndSendPrompt, View.VISIBLE);


        if(RelativeLayout_bluetoothSPP != null){
            RelativeLayout_bluetoothSPP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap starts a connection attempt only when the service exists and no SPP
                    // device is already connected. With a connection already in place, the tap
                    // does nothing.
                    if(mainView.getService() != null && MyBluetoothSPPManager.getInstance(mainView.getService()).getAlreadyConnectNames().size() == 0) {
                        MyBluetoothSPPManager.getInstance(mainView.getService()).tryConnectDevice();
                    }
                }
            });
        }
        if(TextView_bluetoothSPP != null){
            TextView_bluetoothSPP.setGravity(Gravity.CENTER);
            TextView_bluetoothSPP.setText(mainView.getString(R.string.NotConnected));

        }
        // The upper bound comes from preferences, so the slider range can differ between installs.
        int max = AndroidUtil.loadSharedPreferences(mainView, Constant.MaxLoudnessEnhance, Constant.getDefaultMaxLoudnessEnhance());
        // setMax runs before setProgress because setProgress clamps to the current maximum. With
        // the default maximum of 100, a stored value of 150 would otherwise be cut to 100.
        SeekBar_loudnessEnhance.setMax(max);
        int loudnessEnhance = AndroidUtil.loadSharedPreferences(mainView, "LoudnessEnhance", Constant.getDefaultLoudnessEnhance());
        SeekBar_loudnessEnhance.setProgress(loudnessEnhance);
        // The listener is attached after the initial setProgress, so loading the stored value does
        // not reach mySeekBarChangeListener.
        SeekBar_loudnessEnhance.setOnSeekBarChangeListener(mySeekBarChangeListener);

        if(SeekBar_BluetoothLoudnessEnhance != null){

            int MaxBluetoothLoudnessEnhance = AndroidUtil.loadSharedPreferences(mainView, Constant.MaxBluetoothLoudnessEnhance, Constant.getDefaultMaxBluetoothLoudnessEnhance());
            SeekBar_BluetoothLoudnessEnhance.setMax(MaxBluetoothLoudnessEnhance);

            int bluetoothLoudnessEnhance = AndroidUtil.loadSharedPreferences(mainView, Constant.BluetoothLoudnessEnhance, Constant.getDefaultBluetoothLoudnessEnhance());
            SeekBar_BluetoothLoudnessEnhance.setProgress(bluetoothLoudnessEnhance);
            SeekBar_BluetoothLoudnessEnhance.setOnSeekBarChangeListener(mySeekBarChangeListener);

        }

        if(SeekBar_RecordingVolume != null){
            int MaxRecordingVolume = Config.getMaxRecordVolume();
            // The recording volume range comes from Config rather than from preferences, unlike
            // the loudness sliders.
            SeekBar_RecordingVolume.setMax(MaxRecordingVolume);

            int RecordingVolume = Constant.getDefaultRecordingVolume();
            RecordingVolume = AndroidUtil.loadSharedPreferences(mainView, "RecordingVolume", RecordingVolume);
            SeekBar_RecordingVolume.setProgress(RecordingVolume);
            SeekBar_RecordingVolume.setOnSeekBarChangeListener(mySeekBarChangeListener);
        }

        // The maximum is read even when the layout has no video volume slider.
        int MaxVideoVolume = AndroidUtil.loadSharedPreferences(mainView, Constant.MaxVideoVolume, Constant.getDefaultMaxVideoVolume());

        if (SeekBar_VideoVolumeControl != null) {
            SeekBar_VideoVolumeControl.setMax(MaxVideoVolume);
            int VideoVolume = AndroidUtil.loadSharedPreferences(mainView, "VideoVolume", Constant.getDefaultVideoVolume());
            // A stored value above the maximum is written back as the maximum. The slider is still
            // given the old value, and setProgress clamps it, so a maximum of 10 and a stored 15
            // both end at 10.
            if (VideoVolume > MaxVideoVolume)
                AndroidUtil.saveSharedPreferences(mainView, "VideoVolume", MaxVideoVolume);
            SeekBar_VideoVolumeControl.setProgress(VideoVolume);
            SeekBar_VideoVolumeControl.setOnSeekBarChangeListener(mySeekBarChangeListener);
        }

        // The name shows the not-logged-in text until a login updates it. A missing account leaves
        // the account field empty, because TextView treats null as empty text.
        TextView_name.setText(mainView.getString(R.string.nowIsNotLogged));
        String account = AndroidUtil.loadSharedPreferences(mainView, "Account", null);
        TextView_account.setText(account);

        // The expiry date and its label start hidden.
        setVisibility(TextView_expireDate, View.GONE);
        setVisibility(TextView_expireDate_head, View.GONE);

        // Each slider's thumb and track are tinted with R.color.info. SRC_ATOP keeps the
        // drawable's shape and replaces only its color.
        if (android.os.Build.VERSION.SDK_INT >= 16) { // 调整滚动条颜色
            SeekBar_loudnessEnhance.getThumb().setColorFilter(mainView.getResources().getColor(R.color.info), PorterDuff.Mode.SRC_ATOP);
            SeekBar_loudnessEnhance.getProgressDrawable().setColorFilter(mainView.getResources().getColor(R.color.info), PorterDuff.Mode.SRC_ATOP);
            SeekBar_volumeControl.getThumb().setColorFilter(mainView.getResources().getColor(R.color.info), PorterDuff.Mode.SRC_ATOP);
            SeekBar_volumeControl.getProgressDrawable().setColorFilter(mainView.getResources().getColor(R.color.info), PorterDuff.Mode.SRC_ATOP);
            SeekBar_promptVolumeControl.getThumb().setColorFilter(mainView.getResources().getColor(R.color.info), PorterDuff.Mode.SRC_ATOP);
            SeekBar_promptVolumeControl.getProgressDrawable().setColorFilter(mainView.getResources().getColor(R.color.info), PorterDuff.Mode.SRC_ATOP);

            if(SeekBar_RecordingVolume != null){
                SeekBar_RecordingVolume.getThumb().setColorFilter(mainView.getResources().getColor(R.color.info), PorterDuff.Mode.SRC_ATOP);
                SeekBar_RecordingVolume.getProgressDrawable().setColorFilter(mainView.getResources().getColor(R.color.info), PorterDuff.Mode.SRC_ATOP);
            }
            if(SeekBar_VideoVolumeControl != null){
                SeekBar_VideoVolumeControl.getThumb().setColorFilter(mainView.getResources().getColor(R.color.info), PorterDuff.Mode.SRC_ATOP);
                SeekBar_VideoVolumeControl.getProgressDrawable().setColorFilter(mainView.getResources().getColor(R.color.info), PorterDuff.Mode.SRC_ATOP);
            }
            if(SeekBar_BluetoothLoudnessEnhance != null){
                SeekBar_BluetoothLoudnessEnhance.getThumb().setColorFilter(mainView.getResources().getColor(R.color.info), PorterDuff.Mode.SRC_ATOP);
                SeekBar_BluetoothLoudnessEnhance.getProgressDrawable().setColorFilter(mainView.getResources().getColor(R.color.info), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // The single prompt row is hidden here. Only version type 101 shows it again, in place of
        // the four start and end prompt rows.
        RelativeLayout_prompt.setVisibility(View.GONE);

        RelativeLayout_bluetoothState.setOnClickListener(new BluetoothStateClickEvent());
        RelativeLayout_bluetoothState.setOnLongClickListener(new BluetoothStateLongClickEvent());

        TextView_version.setText(AndroidUtil.getVersionName(mainView) + "." + Config.VersionType);
        setVolumeControl();


        int defaultVolume = Constant.getDefaultPromptVolume();
        int currentVolume = AndroidUtil.loadSharedPreferences(mainView, "PromptVolumeControl", defaultVolume);
        // Prompt volume uses a fixed 0..10 range, independent of any stored maximum.
        SeekBar_promptVolumeControl.setMax(10);
        SeekBar_promptVolumeControl.setProgress(currentVolume);
        SeekBar_promptVolumeControl.setOnSeekBarChangeListener(mySeekBarChangeListener);


        // The same LayoutParams objects (param, param3, param4, param5) are widened again in the
        // version type 329 block below. That takes effect without another setLayoutParams call
        // because View_Setting was just inflated without a parent and has not been laid out yet.
        ViewGroup.LayoutParams param = SeekBar_loudnessEnhance.getLayoutParams();
        param.height = AndroidUtil.getDp(mainView, R.dimen.dp30); // 高度

        SeekBar_loudnessEnhance.setLayoutParams(param);

        if(SeekBar_BluetoothLoudnessEnhance != null)
        {
            ViewGroup.LayoutParams param2 = SeekBar_BluetoothLoudnessEnhance.getLayoutParams();
            param2.height = AndroidUtil.getDp(mainView, R.dimen.dp30); // 高度
            SeekBar_BluetoothLoudnessEnhance.setLayoutParams(param2);
        }

        ViewGroup.LayoutParams param3 = SeekBar_volumeControl.getLayoutParams();
        param3.height = AndroidUtil.getDp(mainView, R.dimen.dp30); // 高度
        SeekBar_volumeControl.setLayoutParams(param3);

        ViewGroup.LayoutParams param4 = SeekBar_promptVolumeControl.getLayoutParams();
        param4.height = AndroidUtil.getDp(mainView, R.dimen.dp30); // 高度
        SeekBar_promptVolumeControl.setLayoutParams(param4);



        ViewGroup.LayoutParams param5 = SeekBar_RecordingVolume.getLayoutParams();
        param5.height = AndroidUtil.getDp(mainView, R.dimen.dp30); // 高度
        SeekBar_RecordingVolume.setLayoutParams(param5);


        if(SeekBar_VideoVolumeControl!= null) {


            ViewGroup.LayoutParams param6 = SeekBar_VideoVolumeControl.getLayoutParams();
            param6.height = AndroidUtil.getDp(mainView, R.dimen.dp30); // 高度
            SeekBar_VideoVolumeControl.setLayoutParams(param6);

        }

        // On version type 329, sliders and prompt spinners get a fixed 70 dp width instead of
        // their layout width.
        if (Config.VersionType == 329) {
            param.width = AndroidUtil.getDp(mainView, R.dimen.dp70);
            param3.width = AndroidUtil.getDp(mainView, R.dimen.dp70);
            param4.width = AndroidUtil.getDp(mainView, R.dimen.dp70);
            param5.width = AndroidUtil.getDp(mainView, R.dimen.dp70);


            if(SeekBar_BluetoothLoudnessEnhance != null)
            {
                SeekBar_BluetoothLoudnessEnhance.getLayoutParams().width = AndroidUtil.getDp(mainView, R.dimen.dp70);
            }

            Spinner_StartSendPrompt.getLayoutParams().width = AndroidUtil.getDp(mainView, R.dimen.dp70);
            Spinner_EndSendPrompt.getLayoutParams().width = AndroidUtil.getDp(mainView, R.dimen.dp70);
            Spinner_StartReceivePrompt.getLayoutParams().width = AndroidUtil.getDp(mainView, R.dimen.dp70);
            Spinner_EndReceivePrompt.getLayoutParams().width = AndroidUtil.getDp(mainView, R.dimen.dp70);

            Spinner_AutoExitPrivateCall.getLayoutParams().width = AndroidUtil.getDp(mainView, R.dimen.dp70);
            if (Spinner_AudioSource != null)
                Spinner_AudioSource.getLayoutParams().width = AndroidUtil.getDp(mainView, R.dimen.dp70);

            if(SeekBar_VideoVolumeControl != null)
                SeekBar_VideoVolumeControl.getLayoutParams().width = AndroidUtil.getDp(mainView, R.dimen.dp70);

        }




        if( Config.isHyteraPNCDevices()) {
            RelativeLayout_standbyFlashingLight.setVisibility(View.VISIBLE);
            RelativeLayout_displayPTT.setVisibility(View.GONE);

        }



        // These spinners share myAdapterViewSelectedListener. Each one is wired only when the
        // inflated layout contains it.
        if(Spinner_setVideoDispatcher != null)
        {
            Spinner_setVideoDispatcher.setOnItemSelectedListener(myAdapterViewSelectedListener);
        }
        if(Spinner_WatermarkLocation != null)
        {
            Spinner_WatermarkLocation.setOnItemSelectedListener(myAdapterViewSelectedListener);
        }
        if(Spinner_VideoChatObject != null)
        {
            Spinner_VideoChatObject.setOnItemSelectedListener(myAdapterViewSelectedListener);
        }
        if(Spinner_UVCCameraFormat != null)
        {
            Spinner_UVCCameraFormat.setOnItemSelectedListener(myAdapterViewSelectedListener);
        }
        if(Spinner_VideoSegmentationStorage != null)
        {
            Spinner_VideoSegmentationStorage.setOnItemSelectedListener(myAdapterViewSelectedListener);
        }
        if(Spinner_DefaultStorageLocation != null)
        {
            Spinner_DefaultStorageLocation.setOnItemSelectedListener(myAdapterViewSelectedListener);
        }

        // The blocks from here on run in order and touch the same rows, so a later rule overrides
        // an earlier one. A row set VISIBLE here can be hidden again further down, and the
        // reverse, so check later blocks before changing one.
        if(Config.VersionType  == 31) {
            Setting_View1.setVisibility(View.GONE);// autologin
            RelativeLayout_autoLogin.setVisibility(View.GONE);// autologin
            RelativeLayout_autoStartUI.setVisibility(View.GONE);
            RelativeLayout_saveAudio.setVisibility(View.GONE);
            RelativeLayout_busyAlert.setVisibility(View.GONE);
            RelativeLayout_speechPromptingStart.setVisibility(View.GONE);
            RelativeLayout_speechPromptingEnd.setVisibility(View.GONE);
            RelativeLayout_showNetworkSpeed.setVisibility(View.GONE);
            RelativeLayout_BrightScreenWhenReceiving.setVisibility(View.GONE);
            RelativeLayout_displayMicrophone.setVisibility(View.GONE);
            Setting_View4.setVisibility(View.GONE);

            RelativeLayout_customizePTTButton.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);

            Setting_View7.setVisibility(View.GONE);
            RelativeLayout_exit.setVisibility(View.GONE);
        }

        if(Config.VersionType == 48 || Config.VersionType == 135) {
            Setting_View1.setVisibility(View.GONE);// autologin
            RelativeLayout_autoLogin.setVisibility(View.GONE);// autologin
            RelativeLayout_autoStartUI.setVisibility(View.GONE);
            RelativeLayout_saveAudio.setVisibility(View.GONE);
            RelativeLayout_busyAlert.setVisibility(View.GONE);
            RelativeLayout_loudnessEnhance.setVisibility(View.GONE);
            RelativeLayout_volumeControl.setVisibility(View.GONE);
            RelativeLayout_promptVolumeControl.setVisibility(View.GONE);
            RelativeLayout_RecordingVolume.setVisibility(View.GONE);
            setVisibility(RelativeLayout_SoundMode, View.GONE);
            Setting_View3.setVisibility(View.GONE);
            RelativeLayout_showNetworkSpeed.setVisibility(View.GONE);
            RelativeLayout_BrightScreenWhenReceiving.setVisibility(View.GONE);

            RelativeLayout_displayMicrophone.setVisibility(View.GONE);
            RelativeLayout_bigPTT.setVisibility(View.GONE);
            RelativeLayout_displaySOS.setVisibility(View.GONE);
            setVisibility(RelativeLayout_EnterSpeakerGroup, View.GONE);
            RelativeLayout_displayPTT.setVisibility(View.GONE);
            RelativeLayout_ShowNameOnMap.setVisibility(View.GONE);
            Setting_View4.setVisibility(View.GONE);

            RelativeLayout_customizePTTButton.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);

            Setting_View7.setVisibility(View.GONE);
            RelativeLayout_exit.setVisibility(View.GONE);
        }
        if(Config.VersionType == 80) {
            RelativeLayout_autoStartUI.setVisibility(View.GONE);
            RelativeLayout_loudnessEnhance.setVisibility(View.GONE);
            RelativeLayout_volumeControl.setVisibility(View.GONE);
            RelativeLayout_promptVolumeControl.setVisibility(View.GONE);
            RelativeLayout_RecordingVolume.setVisibility(View.GONE);
            RelativeLayout_saveAudio.setVisibility(View.GONE);
            RelativeLayout_Speex.setVisibility(View.GONE);
            RelativeLayout_showNetworkSpeed.setVisibility(View.GONE);
            RelativeLayout_displayMicrophone.setVisibility(View.GONE);
            RelativeLayout_bigPTT.setVisibility(View.GONE);
            RelativeLayout_displaySOS.setVisibility(View.GONE);
            setVisibility(RelativeLayout_EnterSpeakerGroup, View.GONE);
            RelativeLayout_displayPTT.setVisibility(View.GONE);
            RelativeLayout_ShowNameOnMap.setVisibility(View.GONE);
            Setting_View4.setVisibility(View.GONE);

            RelativeLayout_customizePTTButton.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);

            Setting_View5.setVisibility(View.GONE);
            RelativeLayout_versionUpdate.setVisibility(View.GONE);
        }

        if(Config.isYiLianVersion()) {
            RelativeLayout_loudnessEnhance.setVisibility(View.GONE);
            RelativeLayout_volumeControl.setVisibility(View.GONE);
            RelativeLayout_RecordingVolume.setVisibility(View.GONE);
            RelativeLayout_promptVolumeControl.setVisibility(View.GONE);
            RelativeLayout_displayMicrophone.setVisibility(View.GONE);
            RelativeLayout_customizePTTButton.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);
            RelativeLayout_saveAudio.setVisibility(View.GONE);
        }


        if (Config.VersionType == 102) {
            Setting_View1.setVisibility(View.GONE);// autologin
            RelativeLayout_autoLogin.setVisibility(View.GONE);// autologin
            RelativeLayout_autoStartUI.setVisibility(View.GONE);
            Setting_View2.setVisibility(View.GONE);
            RelativeLayout_voiceBroadcast.setVisibility(View.GONE);
            RelativeLayout_speechPromptingStart.setVisibility(View.GONE);
            RelativeLayout_speechPromptingEnd.setVisibility(View.GONE);
            RelativeLayout_busyAlert.setVisibility(View.GONE);
            Setting_View3.setVisibility(View.GONE);
            RelativeLayout_BrightScreenWhenReceiving.setVisibility(View.GONE);
            RelativeLayout_showNetworkSpeed.setVisibility(View.GONE);
            RelativeLayout_versionUpdate.setVisibility(View.GONE);
            Setting_View4.setVisibility(View.GONE);
            Setting_View6.setVisibility(View.GONE);
            Setting_View5.setVisibility(View.VISIBLE);
            Setting_View7.setVisibility(View.GONE);
            // On version type 102, Setting_View5 becomes a 1-pixel white line on the black
            // background set below. The height is in raw pixels, not dp.
            ViewGroup.LayoutParams layoutParams = Setting_View5.getLayoutParams();
            layoutParams.height = 1;
            Setting_View5.setLayoutParams(layoutParams);
            Setting_View5.setBackgroundColor(mainView.getResources().getColor(R.color.white));
            ViewGroup.LayoutParams layoutParams2 = Setting_View7.getLayoutParams();
            layoutParams2.height = 1;
            Setting_View7.setLayoutParams(layoutParams2);
            Setting_View7.setBackgroundColor(mainView.getResources().getColor(R.color.white));
            RelativeLayout_head.setBackgroundColor(mainView.getResources().getColor(R.color.black));
            RelativeLayout_savePower.setBackgroundResource(R.drawable.border_bottom_black);
            if(RelativeLayout_EnableSleep != null)
                RelativeLayout_EnableSleep.setBackgroundResource(R.drawable.border_bottom_black);
            RelativeLayout_exit.setBackgroundResource(R.drawable.selector_transgray_black);
            TextView_savePower.setTextColor(mainView.getResources().getColor(R.color.white));
            TextView_logout.setTextColor(mainView.getResources().getColor(R.color.white));
            setNameTextViewTextColor(mainView.getResources().getColor(R.color.white));

            TextView_account.setTextColor(mainView.getResources().getColor(R.color.white));
            View_Setting.setBackgroundColor(mainView.getResources().getColor(R.color.black));
        }

        if(Config.VersionType == 90 || Config.VersionType == 130) {

            RelativeLayout_displayMicrophone.setVisibility(View.GONE);
            Setting_View4.setVisibility(View.GONE);

            RelativeLayout_customizePTTButton.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);
        }

        if(Config.VersionType == 106) {
            Setting_View4.setVisibility(View.GONE);
            RelativeLayout_customizePTTButton.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);
        }

        if(Config.VersionType == 125) {
            RelativeLayout_displayMicrophone.setVisibility(View.GONE);
            Setting_View4.setVisibility(View.GONE);
            RelativeLayout_customizePTTButton.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);
            RelativeLayout_saveAudio.setVisibility(View.GONE);
            RelativeLayout_loudnessEnhance.setVisibility(View.GONE);
            RelativeLayout_volumeControl.setVisibility(View.GONE);
            RelativeLayout_RecordingVolume.setVisibility(View.GONE);
            RelativeLayout_promptVolumeControl.setVisibility(View.GONE);
        }

        // When AndroidUtil.IsHome is true, the system setting entry is shown. Version types 158,
        // 179 and 263 hide it again further down.
        if (AndroidUtil.IsHome(mainView)) {
            RelativeLayout_autoStartUI.setVisibility(View.GONE);
            RelativeLayout_displayMicrophone.setVisibility(View.GONE);
            RelativeLayout_systemSetting.setVisibility(View.VISIBLE);
        } else
            RelativeLayout_systemSetting.setVisibility(View.GONE);

        if (Config.VersionType == 101) {
            RelativeLayout_prompt.setVisibility(View.VISIBLE);
            setVisibility(RelativeLayout_StartSendPrompt, View.GONE);
            setVisibility(RelativeLayout_EndSendPrompt, View.GONE);
            setVisibility(RelativeLayout_StartReceivePrompt, View.GONE);
            setVisibility(RelativeLayout_EndReceivePrompt, View.GONE);
        }

        if (Config.VersionType == 90 || Config.VersionType == 106 || Config.VersionType == 25) {
            RelativeLayout_loudnessEnhance.setVisibility(View.GONE);

        }


        // Only Zfy versions show the back arrow at this point. IsSimplePTTViewVersion shows it
        // again near the end, and version type 104 hides it last.
        if (Config.IsZfyVersion()) {
            ImageView_setting_back.setVisibility(View.VISIBLE);
            RelativeLayout_displaySOS.setVisibility(View.GONE);
            RelativeLayout_displayPTT.setVisibility(View.GONE);
            RelativeLayout_bigPTT.setVisibility(View.GONE);
            RelativeLayout_customizePTTButton.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);
        } else
            ImageView_setting_back.setVisibility(View.GONE);

        // The display-SOS row is hidden whenever SOS cannot be sent, whatever the version blocks
        // above decided.
        if(!Config.CanSendSOS())
            RelativeLayout_displaySOS.setVisibility(View.GONE);



        if (Config.VersionType == 151 || Config.VersionType == 312) {
            RelativeLayout_AudioSource.setVisibility(View.GONE);
            RelativeLayout_loudnessEnhance.setVisibility(View.GONE);
            RelativeLayout_volumeControl.setVisibility(View.GONE);
            RelativeLayout_RecordingVolume.setVisibility(View.GONE);
            RelativeLayout_promptVolumeControl.setVisibility(View.GONE);

            RelativeLayout_saveAudio.setVisibility(View.GONE);
            RelativeLayout_BrightScreenWhenCalling.setVisibility(View.GONE);
        }
        // When Bluetooth settings are off, every Bluetooth row is hidden, including the SPP and
        // audio mode rows if the layout has them.
        if(!Config.ShowBluetoothSetting()) {
            RelativeLayout_bluetoothState.setVisibility(View.GONE);
            RelativeLayout_blueToothFunction.setVisibility(View.GONE);
            setVisibility(RelativeLayout_bluetoothSPP, View.GONE);
            if(RelativeLayout_BluetoothAudioMode != null)
                RelativeLayout_BluetoothAudioMode.setVisibility(View.GONE);
        }

        if (Config.VersionType == 158) {
            RelativeLayout_systemSetting.setVisibility(View.GONE);
        }
        // With the big PTT button enabled, the display-PTT row is hidden whatever the version
        // blocks above decided.
        if (isBigPTT)
            RelativeLayout_displayPTT.setVisibility(View.GONE);

        if (Config.VersionType == 179) {
            RelativeLayout_checkIn.setVisibility(View.GONE);
            RelativeLayout_patrolReminder.setVisibility(View.GONE);
            RelativeLayout_AutoPatrol.setVisibility(View.GONE);
            RelativeLayout_loudnessEnhance.setVisibility(View.GONE);
            RelativeLayout_voiceBroadcast.setVisibility(View.GONE);
            RelativeLayout_messageBroadcast.setVisibility(View.GONE);
            RelativeLayout_speechPromptingStart.setVisibility(View.GONE);
            RelativeLayout_speechPromptingEnd.setVisibility(View.GONE);
            RelativeLayout_busyAlert.setVisibility(View.GONE);

            RelativeLayout_saveAudio.setVisibility(View.GONE);
            RelativeLayout_Speex.setVisibility(View.GONE);

            RelativeLayout_displaySOS.setVisibility(View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_EnterSpeakerGroup, View.GONE);
            RelativeLayout_displayPTT.setVisibility(View.GONE);
            RelativeLayout_bigPTT.setVisibility(View.GONE);
            RelativeLayout_BrightScreenWhenReceiving.setVisibility(View.GONE);
            RelativeLayout_ShowNameOnMap.setVisibility(View.GONE);
            RelativeLayout_ShowOfflineUser.setVisibility(View.GONE);
            RelativeLayout_showNetworkSpeed.setVisibility(View.GONE);

            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);
            RelativeLayout_blueToothFunction.setVisibility(View.GONE);
            RelativeLayout_systemSetting.setVisibility(View.GONE);

            RelativeLayout_savePower.setVisibility(View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_EnableSleep, View.GONE);

            RelativeLayout_map.setVisibility(View.GONE);


        }
        // The custom PTT and SOS button rows depend on Config.ShowCustomButtonSetting, on top of
        // the version checks above.
        if(!Config.ShowCustomButtonSetting(mainView)){
            RelativeLayout_customizePTTButton.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);
        }

        if (Config.VersionType == 189)
            RelativeLayout_ShowNameOnMap.setVisibility(View.GONE);

        if (Config.VersionType == 198) {
            RelativeLayout_savePower.setVisibility(View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_EnableSleep, View.GONE);

            // For version type 198 the power saving flag is also stored as false. Hiding the row
            // therefore cannot leave power saving switched on.
            AndroidUtil.saveSharedPreferences(mainView, "SavePower", false);


        }

        if(Config.isYiLianVersion()) {
            AndroidUtil.setViewVisibility(RelativeLayout_EnableSleep, View.GONE);

        }
        if (android.os.Build.BOARD.equals("DJ016")) {
            RelativeLayout_displayMicrophone.setVisibility(View.GONE);
            RelativeLayout_displaySOS.setVisibility(View.GONE);
            setVisibility(RelativeLayout_EnterSpeakerGroup, View.GONE);
            RelativeLayout_displayPTT.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);
            RelativeLayout_customizePTTButton.setVisibility(View.GONE);

            RelativeLayout_loudnessEnhance.setVisibility(View.GONE);
            RelativeLayout_autoStartUI.setVisibility(View.GONE);
            RelativeLayout_showNetworkSpeed.setVisibility(View.GONE);
            Setting_View4.setVisibility(View.GONE);
        }

        if (Config.VersionType == 154 || Config.VersionType == 173) {
            RelativeLayout_style.setVisibility(View.VISIBLE);
            RelativeLayout_saveAudio.setVisibility(View.GONE);
        }
        // Small screens outside Zfy versions always get the style row.
        if (mainView.isSmallScreen() && !Config.IsZfyVersion()) {
            RelativeLayout_style.setVisibility(View.VISIBLE);
        }

        if (Config.VersionType == 214) {
            RelativeLayout_displayMicrophone.setVisibility(View.GONE);
            RelativeLayout_displaySOS.setVisibility(View.GONE);
            setVisibility(RelativeLayout_EnterSpeakerGroup, View.GONE);
            RelativeLayout_displayPTT.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);
            RelativeLayout_customizePTTButton.setVisibility(View.GONE);

            RelativeLayout_autoStartUI.setVisibility(View.GONE);
            RelativeLayout_showNetworkSpeed.setVisibility(View.GONE);
            Setting_View3.setVisibility(View.GONE);
            Setting_View4.setVisibility(View.GONE);
            RelativeLayout_checkIn.setVisibility(View.GONE);
            Setting_View6.setVisibility(View.GONE);
            RelativeLayout_fanFunction.setVisibility(View.VISIBLE);
            RelativeLayout_versionUpdate.setVisibility(View.GONE);
        }
        if (!Config.isTouchScreenDevice(mainView)) {
            setVisibility(RelativeLayout_SoundMode, View.GONE);
            RelativeLayout_displayMicrophone.setVisibility(View.GONE);
            RelativeLayout_displaySOS.setVisibility(View.GONE);
            setVisibility(RelativeLayout_EnterSpeakerGroup, View.GONE);

            RelativeLayout_displayPTT.setVisibility(View.GONE);
            RelativeLayout_bigPTT.setVisibility(View.GONE);
            RelativeLayout_showNetworkSpeed.setVisibility(View.GONE);
        }

        // When Speex is forced, its switch row is hidden so it cannot be turned off here.
        if (Config.forceUseSpeex()) {

            RelativeLayout_Speex.setVisibility(View.GONE);
        }

        if (Config.VersionType == 84) {
            RelativeLayout_displayMicrophone.setVisibility(View.GONE);
            RelativeLayout_displaySOS.setVisibility(View.GONE);
            setVisibility(RelativeLayout_EnterSpeakerGroup, View.GONE);
            RelativeLayout_displayPTT.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);
            RelativeLayout_customizePTTButton.setVisibility(View.GONE);

            RelativeLayout_autoStartUI.setVisibility(View.GONE);
            RelativeLayout_showNetworkSpeed.setVisibility(View.GONE);
            RelativeLayout_bluetoothState.setVisibility(View.GONE);
            RelativeLayout_blueToothFunction.setVisibility(View.GONE);
            Setting_View3.setVisibility(View.GONE);
            Setting_View4.setVisibility(View.GONE);
            RelativeLayout_checkIn.setVisibility(View.GONE);
            Setting_View6.setVisibility(View.GONE);

            RelativeLayout_loudnessEnhance.setVisibility(View.GONE);
            RelativeLayout_volumeControl.setVisibility(View.GONE);
            RelativeLayout_RecordingVolume.setVisibility(View.GONE);
            RelativeLayout_promptVolumeControl.setVisibility(View.GONE);
        }
        // A dynamic heartbeat hides the power-saving control and sleep rows.
        if (Config.isDynamicHeartbeat()) {
            RelativeLayout_savePowerControl.setVisibility(View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_EnableSleep, View.GONE);

        }
        // The app list row is shown only on version type 263, which also hides the system setting
        // entry that may have been shown above.
        if (RelativeLayout_AppList != null) {


            if (Config.VersionType == 263) {
                RelativeLayout_AppList.setVisibility(View.VISIBLE);
                RelativeLayout_systemSetting.setVisibility(View.GONE);
            } else RelativeLayout_AppList.setVisibility(View.GONE);

        }
        if (Config.VersionType == 263 || Config.VersionType == 248) {
            RelativeLayout_autoLogin.setVisibility(View.GONE);
            RelativeLayout_saveAudio.setVisibility(View.GONE);
            RelativeLayout_busyAlert.setVisibility(View.GONE);
            RelativeLayout_speechPromptingStart.setVisibility(View.GONE);
            RelativeLayout_speechPromptingEnd.setVisibility(View.GONE);
            RelativeLayout_showNetworkSpeed.setVisibility(View.GONE);
            RelativeLayout_BrightScreenWhenReceiving.setVisibility(View.GONE);
            setVisibility(RelativeLayout_StartSendPrompt, View.GONE);
            setVisibility(RelativeLayout_EndSendPrompt, View.GONE);
            setVisibility(RelativeLayout_StartReceivePrompt, View.GONE);
            setVisibility(RelativeLayout_EndReceivePrompt, View.GONE);
            RelativeLayout_messageBroadcast.setVisibility(View.GONE);
            RelativeLayout_Speex.setVisibility(View.GONE);
            RelativeLayout_ShowOfflineUser.setVisibility(View.GONE);
            setVisibility(RelativeLayout_bluetoothSPP, View.GONE);
            RelativeLayout_blueToothFunction.setVisibility(View.GONE);
            RelativeLayout_bluetoothState.setVisibility(View.GONE);
            setVisibility(RelativeLayout_InternalStorage, View.GONE);
            Setting_View4.setVisibility(View.GONE);
            RelativeLayout_customizePTTButton.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);

            Setting_View7.setVisibility(View.GONE);
            RelativeLayout_exit.setVisibility(View.GONE);

            Setting_View1.setVisibility(View.GONE);
            Setting_View5.setVisibility(View.GONE);
            Setting_View6.setVisibility(View.GONE);
        }

        if (Config.isSHX6900Devices())
            RelativeLayout_displayPTT.setVisibility(View.GONE);

        // The prompted-user row is shown only for version type 262; other versions keep the
        // layout's visibility.
        if(Config.VersionType == 262)
            RelativeLayout_setPromptedUser.setVisibility(View.VISIBLE);

        if(Config.VersionType == 270)
            RelativeLayout_exit.setVisibility(View.GONE);

        if(Config.VersionType == 275){
            // Speex is stored as false before its row is hidden, so version type 275 never keeps a
            // previously chosen Speex setting.
            AndroidUtil.saveSharedPreferences(mainView, "Speex", false);

            RelativeLayout_Speex.setVisibility(View.GONE);
        }
        if(!Config.isTouchScreenDevice(mainView))
        {
            setVisibility(RelativeLayout_SoundMode, View.GONE);
            RelativeLayout_displayMicrophone.setVisibility(View.GONE);
            RelativeLayout_displaySOS.setVisibility(View.GONE);
            setVisibility(RelativeLayout_EnterSpeakerGroup, View.GONE);
        }

        if(Config.VersionType == 274){
            RelativeLayout_exit.setVisibility(View.GONE);
        }
        // When the Force2SHeartTime preference is true, all power-saving rows are hidden.
        if(AndroidUtil.loadSharedPreferences(mainView, Constant.Force2SHeartTime, Constant.getDefaultForce2SHeartTime())){
            RelativeLayout_savePower.setVisibility(View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_savePowerControl, View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_EnableSleep, View.GONE);

        }
        if(Config.VersionType == 270){
            RelativeLayout_loudnessEnhance.setVisibility(View.GONE);
            RelativeLayout_volumeControl.setVisibility(View.GONE);
            RelativeLayout_promptVolumeControl.setVisibility(View.GONE);
            RelativeLayout_RecordingVolume.setVisibility(View.GONE);

        }
        if(mainView.isSmallScreen())
        {
            RelativeLayout_displayMicrophone.setVisibility(View.GONE);
            setVisibility(RelativeLayout_SoundMode, View.GONE);
            Setting_View4.setVisibility(View.GONE);

            RelativeLayout_customizePTTButton.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);

            // On small screens, the network speed row is kept only for Zfy versions.
            if(!Config.IsZfyVersion()) {
                RelativeLayout_showNetworkSpeed.setVisibility(View.GONE);
            }
        }

        if(Config.VersionType  == 43 || Config.VersionType  == 208){
            RelativeLayout_Speex.setVisibility(View.GONE);
        }

        // The bright-screen rows are hidden when Config reports that the feature does not apply to
        // this build.
        if(!Config.canControlScreenOnWhenCalling()){
            RelativeLayout_BrightScreenWhenCalling.setVisibility(View.GONE);
        }

        if(Config.noNeedScreenOnWhenReceiving()){
            RelativeLayout_BrightScreenWhenReceiving.setVisibility(View.GONE);
        }


        if(android.os.Build.MODEL.equals("QM025")) {
            RelativeLayout_saveAudio.setVisibility(View.GONE);

        }
        if(Config.VersionType == 416) {
            RelativeLayout_saveAudio.setVisibility(View.GONE);

        }

        // The standby display row is hidden by default. It is shown only on the model checked
        // below and where Config.isSHX6900Devices is true.
        if(RelativeLayout_StandbyDisplay != null) {
            RelativeLayout_StandbyDisplay.setVisibility(View.GONE);

            if (android.os.Build.MODEL.equals("N33") || Config.isSHX6900Devices())
                RelativeLayout_StandbyDisplay.setVisibility(View.VISIBLE);
        }


        if(Config.isFangyuanVersion())
            RelativeLayout_BrightScreenWhenCalling.setVisibility(View.GONE);

        // The PTT time limit row is shown only when Config requires a limit.
        if(!Config.needLimitPTTTime())
            RelativeLayout_PTTLimitTime.setVisibility(View.GONE);
        // The receive-SOS row is always hidden here.
        RelativeLayout_ReceiveSOS.setVisibility(View.GONE);

        // Setting show type 2 also builds the expanded setting area. The visibility rules that
        // follow still apply afterwards.
        if(Config.getSettingShowType() == 2)
        {
            initExpandSetting();
        }


        updateStorageInfo();

        updateTTSEngineVisibility();

        // Version type 329 gets 15 pixels of padding on the sides and bottom; the top padding is
        // kept from the layout.
        if(Config.VersionType == 329)
            View_Setting.setPadding(15, View_Setting.getPaddingTop(), 15, 15);
        if(TextView_name instanceof MarqueeTextView)
            ((MarqueeTextView)TextView_name).setIsFocused(true);
        if(TextView_account instanceof MarqueeTextView)
            ((MarqueeTextView)TextView_account).setIsFocused(true);
        if(TextView_expireDate instanceof MarqueeTextView)
            ((MarqueeTextView)TextView_expireDate).setIsFocused(true);

        // When the MIC PTT audio source is forced, the audio source choice is hidden.
        if(Config.forceUseMICPTTAduioSource())
            if(RelativeLayout_AudioSource != null)
                RelativeLayout_AudioSource.setVisibility(View.GONE);

        // On this board the default menu row is shown; elsewhere it keeps the layout's visibility.
        if(RelativeLayout_DefaultMenu != null)
            if(android.os.Build.BOARD.equals("DJ016"))
                RelativeLayout_DefaultMenu.setVisibility(View.VISIBLE);


        // The app setting row is always hidden.
        if(RelativeLayout_AppSetting != null)
            RelativeLayout_AppSetting.setVisibility(View.GONE);


        if(RelativeLayout_EnablePTT != null) {


            // The enable-PTT row is shown for version type 139 only.
            if(Config.VersionType == 139)
                RelativeLayout_EnablePTT.setVisibility(View.VISIBLE);
            else
                RelativeLayout_EnablePTT.setVisibility(View.GONE);

        }
        if(RelativeLayout_customizeLastVoiceButton != null) {


            // The last-voice button row is shown only on version type 341.
            if(Config.VersionType == 341)
                RelativeLayout_customizeLastVoiceButton.setVisibility(View.VISIBLE);
            else
                RelativeLayout_customizeLastVoiceButton.setVisibility(View.GONE);

        }
        if(Config.VersionType == 270) {
            RelativeLayout_saveAudio.setVisibility(View.GONE);
            RelativeLayout_messageBroadcast.setVisibility(View.GONE);
            RelativeLayout_BrightScreenWhenCalling.setVisibility(View.GONE);

            RelativeLayout_BrightScreenWhenReceiving.setVisibility(View.GONE);
        }

        if(Config.VersionType == 359) {
            AndroidUtil.setViewVisibility(RelativeLayout_RecordingVolume, View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_volumeControl, View.GONE);
        }
        // Each tap asks the UVC camera manager for permission again. The service is used here
        // without the null check applied to the SPP row above.
        if(RelativeLayout_UVCCamera != null)
            RelativeLayout_UVCCamera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mainView.getService().getUVCCameraManager().requestPermission();
                }
            });

        if(Config.VersionType == 370) {
            AndroidUtil.setViewVisibility(RelativeLayout_speechPromptingEnd, View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_StartSendPrompt, View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_EndSendPrompt, View.GONE);
            setVisibility(RelativeLayout_StartReceivePrompt, View.GONE);
            setVisibility(RelativeLayout_EndReceivePrompt, View.GONE);
        }

        if(Config.VersionType == 353) {
            AndroidUtil.setViewVisibility(RelativeLayout_autoStartUI, View.GONE);
        }
        if(!Config.enableMessageFunction()) {
            AndroidUtil.setViewVisibility(RelativeLayout_messageBroadcast, View.GONE);
        }

        if(android.os.Build.MODEL.equals("RG360")) {
            AndroidUtil.setViewVisibility(RelativeLayout_displayMicrophone, View.GONE);
        }

        if(android.os.Build.MODEL.equals("DATANG T31")) {
            AndroidUtil.setViewVisibility(RelativeLayout_AudioSource, View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_volumeControl, View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_RecordingVolume, View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_promptVolumeControl, View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_loudnessEnhance, View.GONE);
        }

        if(Config.VersionType == 341) {
            AndroidUtil.setViewVisibility(RelativeLayout_StartSendPrompt, View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_EndSendPrompt, View.GONE);
            setVisibility(RelativeLayout_StartReceivePrompt, View.GONE);
            setVisibility(RelativeLayout_EndReceivePrompt, View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_speechPromptingEnd, View.GONE);
        }
        // The sleep row is finally hidden whenever Config says it is not needed, in addition to
        // the earlier heartbeat and version checks.
        if(!Config.needShowEnableSleep()) {
            AndroidUtil.setViewVisibility(RelativeLayout_EnableSleep, View.GONE);
        }

        // The fall alarm, U-disk mode, auto log-off and always-on-screen rows are each set both
        // ways here. Their final visibility comes only from these checks.
        if(Config.needShowFallAlarm(mainView))
            AndroidUtil.setViewVisibility(RelativeLayout_FallAlarm, View.VISIBLE);
        else
            AndroidUtil.setViewVisibility(RelativeLayout_FallAlarm, View.GONE);

        if(Config.VersionType == 371)
            AndroidUtil.setViewVisibility(RelativeLayout_UDiskMode, View.VISIBLE);
        else
            AndroidUtil.setViewVisibility(RelativeLayout_UDiskMode, View.GONE);

        if(Config.VersionType == 389)
            AndroidUtil.setViewVisibility(RelativeLayout_autoLogOff, View.VISIBLE);
        else
            AndroidUtil.setViewVisibility(RelativeLayout_autoLogOff, View.GONE);


        if(android.os.Build.MODEL.equals("A7"))
            AndroidUtil.setViewVisibility(RelativeLayout_keepScreenOnAllTime, View.VISIBLE);
        else
            AndroidUtil.setViewVisibility(RelativeLayout_keepScreenOnAllTime, View.GONE);

        if(android.os.Build.MODEL.equals("MAX11"))
            RelativeLayout_voiceBroadcast.setVisibility(View.GONE);


        if(android.os.Build.MODEL.equals("SHX9400")) {

            // On this model, touch-related rows are hidden whenever the system touch value is
            // anything other than "1". The rows after this inner block are hidden on every unit of
            // the model.
            if(!AndroidUtil.getSyatemTouchUI().equals("1")) {
                RelativeLayout_displayMicrophone.setVisibility(View.GONE);
                RelativeLayout_displaySOS.setVisibility(View.GONE);
                setVisibility(RelativeLayout_EnterSpeakerGroup, View.GONE);
                RelativeLayout_displayPTT.setVisibility(View.GONE);
                RelativeLayout_customizeSOSButton.setVisibility(View.GONE);
                RelativeLayout_customizePTTButton.setVisibility(View.GONE);

                RelativeLayout_autoStartUI.setVisibility(View.GONE);
                RelativeLayout_showNetworkSpeed.setVisibility(View.GONE);
                RelativeLayout_checkIn.setVisibility(View.GONE);

                RelativeLayout_BrightScreenWhenCalling.setVisibility(View.GONE);
                RelativeLayout_BrightScreenWhenReceiving.setVisibility(View.GONE);
            }
            RelativeLayout_AudioSource.setVisibility(View.GONE);
            RelativeLayout_messageBroadcast.setVisibility(View.GONE);
            RelativeLayout_bluetoothState.setVisibility(View.GONE);
            RelativeLayout_blueToothFunction.setVisibility(View.GONE);


            // This model uses the on/off switch for saving audio instead of the spinner, and also
            // gets the clear record row.
            Spinner_saveAudio.setVisibility(View.GONE);
            Switch_saveAudio.setVisibility(View.VISIBLE);
            AndroidUtil.setViewVisibility(RelativeLayout_clearRecord, View.VISIBLE);

        }
        // When sliders cannot be controlled, every volume slider row is hidden, including
        // Bluetooth loudness when present.
        if(!Config.canControlSeekBar())
        {
            RelativeLayout_RecordingVolume.setVisibility(View.GONE);
            RelativeLayout_promptVolumeControl.setVisibility(View.GONE);
            RelativeLayout_loudnessEnhance.setVisibility(View.GONE);
            RelativeLayout_volumeControl.setVisibility(View.GONE);

            AndroidUtil.setViewVisibility(RelativeLayout_BluetoothLoudnessEnhance, View.GONE);
        }

        if(android.os.Build.MODEL.equals("tvz580")) {

            RelativeLayout_volumeControl.setVisibility(View.GONE);
        }

        if(android.os.Build.MODEL.equals("L5")) {

            RelativeLayout_volumeControl.setVisibility(View.GONE);
        }
        if(Config.VersionType == 416) {
            RelativeLayout_voiceBroadcast.setVisibility(View.GONE);
            RelativeLayout_messageBroadcast.setVisibility(View.GONE);
        }



        // The knob function row is shown only on version type 418 and hidden on all others.
        if(Config.VersionType == 418) {
            RelativeLayout_autoStartUI.setVisibility(View.GONE);
            LinearLayout_autoConnectBluetoothBLE.setVisibility(View.GONE);
            RelativeLayout_blueToothFunction.setVisibility(View.GONE);
            RelativeLayout_checkIn.setVisibility(View.GONE);
            RelativeLayout_bluetoothSPP.setVisibility(View.GONE);

            RelativeLayout_RecordingVolume.setVisibility(View.GONE);
            RelativeLayout_loudnessEnhance.setVisibility(View.GONE);
            RelativeLayout_AudioSource.setVisibility(View.GONE);
            RelativeLayout_volumeControl.setVisibility(View.GONE);
            RelativeLayout_messageBroadcast.setVisibility(View.GONE);
            RelativeLayout_saveAudio.setVisibility(View.GONE);
            RelativeLayout_promptVolumeControl.setVisibility(View.GONE);

            // Version type 418 makes the Bluetooth state row focusable and gives it a selector
            // background. On two models the row is hidden entirely.
            RelativeLayout_bluetoothState.setFocusable(true );
            RelativeLayout_bluetoothState.setBackgroundResource(R.drawable.selector_transgray_white);

            if(android.os.Build.MODEL.equals("GT22") || android.os.Build.MODEL.equals("GT11"))
            RelativeLayout_bluetoothState.setVisibility(View.GONE);

            RelativeLayout_KnobFunction.setVisibility(View.VISIBLE);
        }
        else
        {
            RelativeLayout_KnobFunction.setVisibility(View.GONE);

        }

        if(Config.VersionType == 401) {
            AndroidUtil.setViewVisibility(RelativeLayout_HangUpGroup, View.VISIBLE);

        }
        // Automatic rotation is offered only when the screen is large and an accelerometer is
        // present.
        if(AndroidUtil.isLargeBigScreen(mainView) &&  MySensorManager.hasSensor(mainView, Sensor.TYPE_ACCELEROMETER)){
            AndroidUtil.setViewVisibility(RelativeLayout_AutomaticRotation, View.VISIBLE);
        }
        else
        {
            AndroidUtil.setViewVisibility(RelativeLayout_AutomaticRotation, View.GONE);

        }

        // This branch alone settles the receive prompt rows for every version. Only version type
        // 44 shows them, so earlier hide calls for those rows have no lasting effect.
        if(Config.VersionType == 44){
            setVisibility(RelativeLayout_StartReceivePrompt, View.VISIBLE);
            setVisibility(RelativeLayout_EndReceivePrompt, View.VISIBLE);
        }
        else
        {
            setVisibility(RelativeLayout_StartReceivePrompt, View.GONE);
            setVisibility(RelativeLayout_EndReceivePrompt, View.GONE);
            // Other versions keep only the send prompt rows and relabel them as generic start and
            // end prompts. The first child of each row is cast to TextView: a different first
            // child would throw ClassCastException, and an empty row yields null, which the checks
            // below skip.
            TextView_StartSendPrompt = (TextView) RelativeLayout_StartSendPrompt.getChildAt(0);
            TextView_EndSendPrompt = (TextView) RelativeLayout_EndSendPrompt.getChildAt(0);
            if(TextView_StartSendPrompt != null)
                TextView_StartSendPrompt.setText(mainView.getString(R.string.StartPrompSound));
            if(TextView_EndSendPrompt != null)
                TextView_EndSendPrompt.setText(mainView.getString(R.string.EndPrompSound));
        }

        // Small screens lose the audio source row even though it was shown at the top.
        if(AndroidUtil.isSmallScreen(mainView)){
            RelativeLayout_AudioSource.setVisibility(View.GONE);

        }

        if(Config.IsSimplePTTViewVersion())
            ImageView_setting_back.setVisibility(View.VISIBLE);


        // Version type 104 is handled last, so it hides the back arrow even when
        // IsSimplePTTViewVersion showed it. It also removes the top and bottom padding of the
        // header.
        if(Config.VersionType == 104) {
            RelativeLayout_savePower.setVisibility(View.GONE);
            RelativeLayout_EnableSleep.setVisibility(View.GONE);
            ImageView_setting_back.setVisibility(View.GONE);
            RelativeLayout_autoLogin.setVisibility(View.GONE);
            RelativeLayout_head.setPadding(RelativeLayout_head.getPaddingLeft(), 0, RelativeLayout_head.getPaddingRight(), 0);
        }

        // Camera status and video size are filled in only after all visibility rules have run.
        updateUVCCameraStatus();
        setVideoSize();
        Log.e(TAG, "init finish");

    }
}
