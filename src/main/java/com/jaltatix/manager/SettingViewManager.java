package com.jaltatix.manager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.view.MyExpandView;
import java.util.ArrayList;

/**
 * Holds the views of the settings screen. Listener objects come from MainView and are shared with
 * it rather than created here.
 */
public class SettingViewManager {
    private static final String TAG = SettingViewManager.class.getSimpleName();
    /**
     * Labels run from lowest to highest resolution. The array is static and not final, so it is
     * shared by every instance and can be reassigned.
     */
    private static String[] VideoCallResolution = {"320P", "480P", "720P", "1080P"};

    /**
     * Same entries as VideoCallResolution, but a separate array, so editing one list leaves the
     * other unchanged.
     */
    private static String[] VideoUploadResolution = {"320P", "480P", "720P", "1080P"};
    private MainView mainView;
    private RelativeLayout RelativeLayout_setting_title;
    private ImageView ImageView_setting_back;
    private TextView TextView_downLink;
    private TextView TextView_upLink;
    private RelativeLayout RelativeLayout_head;
    private TextView TextView_name_head;
    private TextView TextView_account_head;
    private TextView TextView_expireDate_head;
    private ScrollView ScrollView_setting_expend;
    private MyExpandView ExpandView_setting;
    private int lastExpandGroupPosition;
    private int skinType;
    private RelativeLayout RelativeLayout_systemSetting;
    private RelativeLayout RelativeLayout_checkIn;
    private RelativeLayout RelativeLayout_fileUpload;
    private RelativeLayout RelativeLayout_resolution;
    private RelativeLayout RelativeLayout_exit;
    private RelativeLayout RelativeLayout_map;
    private RelativeLayout RelativeLayout_bigPTT;
    private CompoundButton Switch_bigPTT;
    private RelativeLayout RelativeLayout_adaptiveDecoding;
    private CompoundButton Switch_adaptiveDecoding;
    private TextView TextView_version;
    private TextView TextView_versionUpdate;
    private RelativeLayout RelativeLayout_versionUpdate;
    private RelativeLayout RelativeLayout_AppSetting;
    private RelativeLayout RelativeLayout_LastLocation;
    private TextView TextView_Time_LastLocation;
    private TextView TextView_Lat;
    private TextView TextView_Lng;
    private RelativeLayout RelativeLayout_Status;
    private TextView TextView_CurrentHeight;
    private RelativeLayout RelativeLayout_MqttUrl;
    private TextView TextView_MqttUrl;
    private TextView TextView_BaseHeight;
    private TextView TextView_ClimbingHeight;
    private RelativeLayout RelativeLayout_BluetoothAudioMode;
    private Spinner Spinner_BluetoothAudioMode;
    private RelativeLayout RelativeLayout_BluetoothLoudnessEnhance;
    private SeekBar SeekBar_BluetoothLoudnessEnhance;
    private RelativeLayout RelativeLayout_DefaultMenu;
    private Spinner Spinner_DefaultMenu;
    private RelativeLayout RelativeLayout_VideoSegmentationStorage;
    private Spinner Spinner_VideoSegmentationStorage;
    private RelativeLayout RelativeLayout_UVCCamera;
    private RelativeLayout RelativeLayout_UVCCameraFormat;
    private Spinner Spinner_UVCCameraFormat;
    private TextView TextView_UVCCamera_Status;
    private RelativeLayout RelativeLayout_RecordingVolume;
    private SeekBar SeekBar_RecordingVolume;
    private RelativeLayout RelativeLayout_style;
    private Spinner Spinner_style;
    private RelativeLayout RelativeLayout_AddWatermark;
    private CompoundButton Switch_AddWatermark;
    private RelativeLayout RelativeLayout_WatermarkLocation;
    private Spinner Spinner_WatermarkLocation;
    private View Setting_View1;
    private View Setting_View2;
    private View Setting_View3;
    private View Setting_View4;
    private View Setting_View5;
    private View Setting_View6;
    private View Setting_View7;
    private View Setting_View8;
    private RelativeLayout RelativeLayout_StandbyDisplay;
    private CompoundButton Switch_StandbyDisplay;
    private RelativeLayout RelativeLayout_ShowNameOnMap;
    private CompoundButton Switch_ShowNameOnMap;
    private RelativeLayout RelativeLayout_ShowOfflineUser;
    private RelativeLayout RelativeLayout_Speex;
    private CompoundButton Switch_Speex;
    private RelativeLayout RelativeLayout_AppList;
    private TextView TextView_AppList;
    private RelativeLayout RelativeLayout_DefaultStorageLocation;
    private Spinner Spinner_DefaultStorageLocation;
    private RelativeLayout RelativeLayout_AudioSource;
    private Spinner Spinner_AudioSource;
    private RelativeLayout RelativeLayout_InternalStorage;
    private TextView TextView_InternalStorage_Total;
    private TextView TextView_InternalStorage_Available;
    private RelativeLayout RelativeLayout_ExternalStorage;
    private TextView TextView_ExternalStorage_Total;
    private TextView TextView_ExternalStorage_Available;
    private RelativeLayout RelativeLayout_MessageList;
    private View View_Setting;
    private CompoundButton Switch_messageBroadcast;
    private CompoundButton Switch_displayPTT;
    private CompoundButton Switch_displayMicrophone;
    private CompoundButton Switch_displaySOS;
    private CompoundButton Switch_speechPromptingStart;
    private RelativeLayout RelativeLayout_displayPTT;
    private RelativeLayout RelativeLayout_displayMicrophone;
    private RelativeLayout RelativeLayout_displaySOS;
    private RelativeLayout RelativeLayout_SoundMode;
    private CompoundButton Switch_SoundMode;
    private RelativeLayout RelativeLayout_loudnessEnhance;
    private SeekBar SeekBar_loudnessEnhance;
    private RelativeLayout RelativeLayout_VideoVolumeControl;
    private SeekBar SeekBar_VideoVolumeControl;
    private RelativeLayout RelativeLayout_VideoChatObject;
    private Spinner Spinner_VideoChatObject;
    private RelativeLayout RelativeLayout_UDiskMode;
    private RelativeLayout RelativeLayout_ReceiveSOS;
    private RelativeLayout RelativeLayout_DoubleCodeStreams;
    private RelativeLayout RelativeLayout_KnobFunction;
    private Spinner Spinner_KnobFunction;
    private RelativeLayout RelativeLayout_VideoUploadResolution;
    private RelativeLayout RelativeLayout_fanFunction;
    private RelativeLayout RelativeLayout_openMap;
    private RelativeLayout RelativeLayout_HangUpGroup;
    private RelativeLayout RelativeLayout_messageBroadcast;
    private RelativeLayout RelativeLayout_standbyFlashingLight;
    private RelativeLayout RelativeLayout_promptVolumeControl;
    private CompoundButton Switch_UDiskMode;
    private CompoundButton Switch_ReceiveSOS;
    private CompoundButton Switch_DoubleCodeStreams;
    private CompoundButton Switch_EnableH265Encoding;
    private CompoundButton Switch_BrightScreenWhenCalling;
    private RelativeLayout RelativeLayout_BrightScreenWhenCalling;
    private CompoundButton Switch_standbyFlashingLight;
    private Spinner Spinner_fanFunction;
    private Spinner Spinner_VideoUploadResolution;
    private Spinner Spinner_map;
    private CompoundButton Switch_HangUpGroup;
    private CompoundButton Switch_patrolReminder;
    private CompoundButton Switch_AutomaticRotation;
    private SeekBar SeekBar_promptVolumeControl;
    private CompoundButton Switch_speechPromptingEnd;
    private RelativeLayout RelativeLayout_EnableH265Encoding;
    private CompoundButton Switch_keepScreenOnAllTime;
    private CompoundButton Switch_showNetworkSpeed;
    private RelativeLayout RelativeLayout_showNetworkSpeed;
    private SeekBar SeekBar_volumeControl;
    private RelativeLayout RelativeLayout_volumeControl;
    private CompoundButton Switch_saveAudio;
    private RelativeLayout RelativeLayout_saveAudio;
    private CompoundButton Switch_EnablePTT;
    private RelativeLayout RelativeLayout_BrightScreenWhenReceiving;
    private RelativeLayout RelativeLayout_speechPromptingStart;
    private RelativeLayout RelativeLayout_clearRecord;
    private Spinner Spinner_saveAudio;
    private TextView TextView_logout;
    private RelativeLayout RelativeLayout_savePowerControl;
    private Spinner Spinner_savePowerControl;
    private boolean isBigPTT;
    private RelativeLayout RelativeLayout_busyAlert;
    private CompoundButton Switch_busyAlert;
    private Spinner Spinner_PTTLimitTime;
    private CompoundButton Switch_BrightScreenWhenReceiving;
    private RelativeLayout RelativeLayout_autoLogin;
    private RelativeLayout RelativeLayout_autoStartUI;
    private CompoundButton Switch_autoStartUI;
    private RelativeLayout RelativeLayout_TTSEngine;
    private Spinner Spinner_TTSEngine;
    private RelativeLayout RelativeLayout_savePower;
    private CompoundButton Switch_savePower;
    private TextView TextView_savePower;
    private Spinner Spinner_setVideoDispatcher;
    private RelativeLayout RelativeLayout_KeepScreenOn;
    private CompoundButton Switch_KeepScreenOn;
    private CompoundButton Switch_showOfflineUser;
    private RelativeLayout RelativeLayout_bluetoothSPP;
    private TextView TextView_bluetoothSPP;
    private TextView TextView_bluetoothPTTKey;
    private TextView TextView_name;
    private TextView TextView_account;
    private TextView TextView_expireDate;
    private CompoundButton Switch_autoLogin;
    /**
     * Both lists are created empty along with the manager, so they are never null, even before any
     * settings group has been added to them.
     */
    private ArrayList<String> settingGroupNames = new ArrayList<>();
    private ArrayList<ArrayList<View>> settingItems = new ArrayList<>();
    private CompoundButton Switch_autoConnectBluetoothBLE;
    private RelativeLayout RelativeLayout_bluetoothState;
    private TextView TextView_bluetoothState;
    private RelativeLayout RelativeLayout_setVideoDispatcher;
    private RelativeLayout RelativeLayout_setPromptedUser;
    private ScrollView ScrollView_setting_content;
    private ImageView ImageView_qrcode;
    private CompoundButton Switch_AutoPatrol;
    private CompoundButton Switch_autoLogOff;
    private RelativeLayout RelativeLayout_speechPromptingEnd;
    private RelativeLayout RelativeLayout_PTTLimitTime;
    private LinearLayout LinearLayout_setting_content;
    private RelativeLayout RelativeLayout_uploadPhoto;
    private CompoundButton Switch_EnableSleep;
    private CompoundButton Switch_uploadPhoto;
    private RelativeLayout RelativeLayout_uploadGPSOnly;
    private CompoundButton Switch_uploadGPSOnly;
    private RelativeLayout RelativeLayout_keepScreenOnAllTime;
    private LinearLayout LinearLayout_autoConnectBluetoothBLE;
    private TextView TextView_CurrentHeartRate;
    private TextView TextView_messageNum;
    private Spinner Spinner_StartSendPrompt;
    private Spinner Spinner_StartReceivePrompt;
    private Spinner Spinner_EndSendPrompt;
    private Spinner Spinner_EndReceivePrompt;
    private Spinner Spinner_resolution;

    private RelativeLayout RelativeLayout_prompt;
    private Spinner Spinner_prompt;
    private CompoundButton Switch_EnterSpeakerGroup;
    private RelativeLayout RelativeLayout_EnterSpeakerGroup;
    private RelativeLayout RelativeLayout_blueToothFunction;
    private TextView TextView_StartSendPrompt;
    private TextView TextView_EndSendPrompt;
    private RelativeLayout RelativeLayout_FallAlarm;
    private CompoundButton Switch_FallAlarm;
    private RadioGroup RadioGroup_blueToothFunction;
    private RadioButton RadioButton_PTT;
    private RadioButton RadioButton_SOS;
    private RelativeLayout RelativeLayout_customizePTTButton;
    private RelativeLayout RelativeLayout_customizeSOSButton;
    private RelativeLayout RelativeLayout_customizeLastVoiceButton;
    private RelativeLayout RelativeLayout_autoLogOff;
    private RelativeLayout RelativeLayout_patrolReminder;
    private RelativeLayout RelativeLayout_AutomaticRotation;
    private RelativeLayout RelativeLayout_EnableSleep;
    private RelativeLayout RelativeLayout_voiceBroadcast;
    private CompoundButton Switch_voiceBroadcast;
    private MainView.MySeekBarChangeListener mySeekBarChangeListener;
    private MainView.MyCompondButtonCheckedChangeListener myCompondButtonCheckedChangeListener;
    private MainView.MyAdapterViewSelectedListener myAdapterViewSelectedListener;
    private RelativeLayout RelativeLayout_AutoPatrol;
    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initView() is called and can be attached there. The other three listeners are only set
     * inside the constructor.
     */
    private MyRadioGroupCheckedChangeListener myRadioGroupCheckedChangeListener = new MyRadioGroupCheckedChangeListener();
    private RelativeLayout RelativeLayout_AutoExitPrivateCall;
    private Spinner Spinner_AutoExitPrivateCall;
    private RelativeLayout RelativeLayout_EnablePTT;
    private RelativeLayout RelativeLayout_EndSendPrompt;
    private RelativeLayout RelativeLayout_EndReceivePrompt;
    private RelativeLayout RelativeLayout_StartSendPrompt;
    private RelativeLayout RelativeLayout_StartReceivePrompt;


    /**
     * The three listener references are read from mainView once, before initView(). Anything
     * initView() attaches therefore sees them already set. If mainView later replaces a listener,
     * this manager keeps the one it read here. If a getter returns null at this point, the field
     * stays null.
     */
    public SettingViewManager(MainView mainView) {
        this.mainView = mainView;
        this.mySeekBarChangeListener = mainView.getSeekBarChangeListener();
        this.myCompondButtonCheckedChangeListener = mainView.getCompondButtonCheckedChangeListener();
        this.myAdapterViewSelectedListener = mainView.getAdapterViewSelectedListener();
        initView();
    }


    // Stores which function (PTT or SOS) the Bluetooth button triggers
    class MyRadioGroupCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Using R.id values as case labels requires them to be compile-time constants. That
            // holds in an application module but not in a library module, where the switch would
            // need to become if/else.
            switch (checkedId) {
                // PTT is stored as 0 under "BlueToothFunction". Readers of that key must use the
                // same number.
                case R.id.RadioButton_PTT: {
                    AndroidUtil.saveSharedPreferences(mainView, "BlueToothFunction", 0);
                    break;
                }
                // SOS is stored as 1 under the same key. Any other checkedId, including -1 when
                // the group's selection is cleared, matches no case and saves nothing, so the
                // previously stored value stays in effect.
                case R.id.RadioButton_SOS: {
                    AndroidUtil.saveSharedPreferences(mainView, "BlueToothFunction", 1);
                    break;
                }
            }
        }
    }
}
