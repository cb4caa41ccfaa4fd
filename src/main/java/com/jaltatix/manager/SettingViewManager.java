/*
 * Turns one inflated settings layout into a screen fitted to the build, the device and the
 * account. The constructor takes MainView's three shared listeners and runs initView, which picks
 * a layout, binds the widgets, loads seek-bar values and then applies a long chain of show and
 * hide rules. Spinner adapters are filled later by initViewNeedService and updateVideoSpinner, and
 * switch states by updateSettingChecked, because several lists and values come from the running
 * service. Later events toggle row visibility or text, and many then call updateSettingItems. When
 * Config's setting show type is 2, that call regroups every visible row into the two lists the
 * expandable view reads by reference.
 */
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
import android.animation.LayoutTransition;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import com.jaltatix.PocService;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.engine.MyBluetoothBLEManager;
import com.jaltatix.engine.MyBluetoothSPPManager;
import com.jaltatix.entity.CountryMap;
import com.jaltatix.entity.StorageInfo;
import com.jaltatix.util.CameraUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;
import com.jaltatix.util.MemoryUtil;
import com.jaltatix.view.ExpandLayout;
import com.jaltatix.view.MarqueeTextView;
import com.serenegiant.usb.Size;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds the views of the settings screen. Listener objects come from MainView and are shared with
 * it rather than created here.
 * <p>
 * Builds and configures the settings screen. Which rows appear depends on the skin, the build's
 * version type, the device model and several stored preferences. Rows are never removed, only set
 * to GONE or VISIBLE.
 * <p>
 * Binds the settings screen's spinners and text views to their option lists and stored
 * preferences. All spinners share one selection listener from MainView.
 * <p>
 * Collects the setting rows into named groups for the expandable settings view, shows or hides
 * rows by privilege, and clears per-account details when the account changes.
 * <p>
 * Collects the setting rows into named groups for the expandable settings list and rebuilds those
 * groups when the version type or device state changes.
 * <p>
 * This class binds the settings screen widgets to their stored preference values and to the
 * listeners owned by MainView.
 * <p>
 * Fills and refreshes the setting screen's views from preferences, service state and device
 * capabilities.
 */
public class SettingViewManager {
    private static final String TAG = SettingViewManager.class.getSimpleName();
    /**
     * Static, so every instance shares it; setVideoSize replaces it with the heights the camera
     * reports. getVideoRecordResolutionIndex turns a stored height such as 720 back into a
     * position in this array. Every entry must be digits followed by a single P, because the
     * lookup strips the P and parses the rest with Integer.valueOf, which throws
     * NumberFormatException on anything else.
     */
    private static String[] VideoCallResolution = {"320P", "480P", "720P", "1080P"};

    /**
     * Filled by the same setVideoSize branches as the call list, except the Anguxin override,
     * which narrows only VideoCallResolution. The same digits-plus-P format rule applies, because
     * getVideoUploadResolutionIndex parses each entry back to an integer.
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
    /**
     * Set only by the group click listener when an app password check stands between the tap and
     * the expansion. expandSettingGroup later opens this position, so it must still be a valid
     * group index when that call arrives.
     */
    private int lastExpandGroupPosition;
    /**
     * Read once in initView. It chooses the inflated layout, the spinner item layout and the name
     * colour in onOnline, and it doubles as the selected position of Spinner_style.
     * SettingExpandViewAdapter rereads the preference itself instead of using this field.
     */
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
    /**
     * Loaded once in initView. When true, it hides the displayPTT row, and updateSettingChecked
     * uses it to set Switch_bigPTT.
     */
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
     * Index i here titles settingItems.get(i), so the two lists must always grow together. Every
     * builder adds a name and its list in the same step and skips empty groups. initExpandSetting
     * hands both lists to the expand view by reference, so they are cleared and refilled in place
     * and never reassigned.
     */
    private ArrayList<String> settingGroupNames = new ArrayList<>();//分组名
    /**
     * One list of row views per group. addSettingItemViews fills each list only with rows that are
     * VISIBLE when the group is built.
     */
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
    /**
     * The three listeners are owned by MainView and fetched in the constructor before initView
     * runs. Every seek bar, switch and spinner wired in this class therefore reports to MainView,
     * which decides what each change does.
     */
    private MainView.MySeekBarChangeListener mySeekBarChangeListener;
    private MainView.MyCompondButtonCheckedChangeListener myCompondButtonCheckedChangeListener;
    private MainView.MyAdapterViewSelectedListener myAdapterViewSelectedListener;
    private RelativeLayout RelativeLayout_AutoPatrol;
    /**
     * Attached only in updateSettingChecked. Toggling the radio group before that call changes
     * nothing in preferences.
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
     * The listeners are fetched before initView because initView hands them to the widgets it
     * binds. If they were fetched after it, those widgets would be registered with null and report
     * nothing.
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
            // PTT is stored as 0 and SOS as 1 under BlueToothFunction. updateSettingChecked reads
            // the same key and treats any value other than 0 as SOS. A checked id matching neither
            // button leaves the stored value as it was.
            switch (checkedId) {
                case R.id.RadioButton_PTT: {
                    AndroidUtil.saveSharedPreferences(mainView, "BlueToothFunction", 0);
                    break;
                }
                case R.id.RadioButton_SOS: {
                    AndroidUtil.saveSharedPreferences(mainView, "BlueToothFunction", 1);
                    break;
                }
            }
        }
    }

    /**
     * Inflates the settings layout, looks up its widgets and sets their initial values,
     * listeners and visibility for the current device and version.
     */
    public void initView() {

        // Both values are read here and nowhere else in this class. A later change to either
        // preference is not seen by this instance's fields.
        skinType = AndroidUtil.loadSharedPreferences(mainView, "SkinType", Constant.getDefaultSkinType());
        isBigPTT = AndroidUtil.loadSharedPreferences(mainView, "BigPTT", Constant.getDefaultDisplayBigPTT(mainView));

        // Four layouts are possible. The black skin picks between two by a device check, and any
        // other skin picks by version type. Every findViewById below runs against whichever layout
        // was inflated, and an id that layout lacks yields null, which is why many later steps
        // test for null before use.
        if (skinType == Constant.SkinType_Black) {
            if (Config.isQiXiangDevice()) {
                View_Setting = mainView.getLayoutInflater().inflate(R.layout.setting_qixiang, null);
            } else {
                View_Setting = mainView.getLayoutInflater().inflate(R.layout.setting_black, null);
            }
        } else {
            if (Config.VersionType == Config.VERSION_yl_blackwhite) {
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
        // The field name and the layout id differ here. The layout id is
        // TextView_bluetoothPTTButton.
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

        // Views View1 to View8 are hidden and shown together with neighbouring rows in the
        // branches below. The yl_tt branch also gives two of them a height of 1 pixel and a white
        // background, and onOffline and onUpdatePrivilege toggle View6 and View8 along with the
        // patrol and video rows.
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
        // Bound to the layout id logout. The yl_tt branch recolours it white.
        TextView_logout = (TextView) View_Setting.findViewById(R.id.logout);

        // Bound to the layout id ImageView_back. Its visibility is decided three times below, by
        // the Zfy check, the simple-PTT check and the watch check, in that order.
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
        // From here on the cast is dropped, and the generic findViewById infers the field's type.
        // A layout id bound to a view of another class still fails with ClassCastException at this
        // assignment.
        LinearLayout_setting_content = View_Setting.findViewById(R.id.LinearLayout_setting_content);
        ScrollView_setting_content = View_Setting.findViewById(R.id.ScrollView_setting_content);
        RelativeLayout_standbyFlashingLight = View_Setting.findViewById(R.id.RelativeLayout_standbyFlashingLight);
        Switch_standbyFlashingLight = View_Setting.findViewById(R.id.Switch_standbyFlashingLight);

        RelativeLayout_patrolReminder = View_Setting.findViewById(R.id.RelativeLayout_patrolReminder);
        RelativeLayout_AutoPatrol = View_Setting.findViewById(R.id.RelativeLayout_AutoPatrol);
        Switch_patrolReminder = View_Setting.findViewById(R.id.Switch_patrolReminder);
        Switch_AutoPatrol = View_Setting.findViewById(R.id.Switch_AutoPatrol);

        // initExpandSetting shows this scroll view and hides ScrollView_setting_content, switching
        // the screen from the flat list to the grouped list.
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
        // Bound to the layout id TextView_Time. It shows the time of the last location update.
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
        // Shows the stored MQTT address at start-up. setMqttUrl writes the same preference key and
        // updates this view after a valid edit.
        if(TextView_MqttUrl != null)
        {
            String MqttUrl = AndroidUtil.loadSharedPreferences(mainView, Constant.MqttUrl, Constant.getDefaultMqttUrl());
            TextView_MqttUrl.setText(MqttUrl);

        }

        // The row shows for the Mqtt version type or for child version type 440, and is hidden for
        // every other combination.
        if(Config.VersionType != Config.VERSION_Mqtt && Config.ChildVersionType != 440)
            AndroidUtil.setViewVisibility(RelativeLayout_MqttUrl, View.GONE);
        else {
            AndroidUtil.setViewVisibility(RelativeLayout_MqttUrl, View.VISIBLE);
        }


        if(Config.VersionType == Config.VERSION_ZIVER)
            AndroidUtil.setViewVisibility(RelativeLayout_Status, View.VISIBLE);
        else
            AndroidUtil.setViewVisibility(RelativeLayout_Status, View.GONE);



        setVisibility(RelativeLayout_AutoPatrol, View.GONE);
        // The QR code view is hidden only when the EnableQRCode preference is false. Otherwise the
        // layout's own visibility stands.
        if (ImageView_qrcode != null)
            if (AndroidUtil.loadSharedPreferences(mainView, Constant.EnableQRCode, Constant.getDefaultEnableQRCode()) == false)
                ImageView_qrcode.setVisibility(View.GONE);


        if (RelativeLayout_AudioSource != null) {
            RelativeLayout_AudioSource.setVisibility(View.VISIBLE);
        }

        // Appends a colon to each header's text from the layout. This runs once per inflate, and a
        // second run on the same views would add a second colon.
        TextView_expireDate_head.setText(TextView_expireDate_head.getText() + ":");
        TextView_account_head.setText(TextView_account_head.getText() + ":");
        TextView_name_head.setText(TextView_name_head.getText() + ":");




        // The text shrinks to 13sp only when Config does not ask for enlarged text, the screen is
        // not small, and the version is not the black-and-white one. In every other case the
        // layout's size stays. notifyRealSetGps later fills in the text.
        if (TextView_Time_LastLocation != null) {
            TextView_Time_LastLocation.setText(mainView.getString(R.string.Empty));
            if (!Config.needEnlargeTextSize() && !mainView.isSmallScreen() && Config.VersionType != Config.VERSION_yl_blackwhite) {
                TextView_Time_LastLocation.setTextSize(13);
            }
        }

        // TextView_Lat is used inside the Lng check, so this relies on any layout that has the Lng
        // view also having the Lat view.
        if (TextView_Lng != null) {

            TextView_Lng.setText(mainView.getString(R.string.Empty));
            TextView_Lat.setText(mainView.getString(R.string.Empty));
            if (!Config.needEnlargeTextSize() && !mainView.isSmallScreen() && Config.VersionType != Config.VERSION_yl_blackwhite) {
                TextView_Lng.setTextSize(13);
                TextView_Lat.setTextSize(13);
            }
        }

        if (RelativeLayout_AutoExitPrivateCall != null) {
            RelativeLayout_AutoExitPrivateCall.setVisibility(View.VISIBLE);
        }

        // Hidden here, and no later step in initView makes it visible again.
        if (RelativeLayout_BluetoothAudioMode != null) {
            RelativeLayout_BluetoothAudioMode.setVisibility(View.GONE);
        }

        // This sets the base rule for the loudness row. Every later block in initView only hides
        // it, so a version or device exclusion below always wins over a true result here.
        if (Config.ShowLoudnessEnhancerSetting())
            RelativeLayout_loudnessEnhance.setVisibility(View.VISIBLE);
        else
            RelativeLayout_loudnessEnhance.setVisibility(View.GONE);

        // The send-prompt rows start visible. The cy, anxun, Undercover and Sepura blocks below
        // hide them again.
        setVisibility(RelativeLayout_StartSendPrompt, View.VISIBLE);
        setVisibility(RelativeLayout_EndSendPrompt, View.VISIBLE);


        // A tap starts an SPP connection attempt only when the service exists and no SPP device is
        // connected yet. Taps while a device is connected do nothing.
        if(RelativeLayout_bluetoothSPP != null){
            RelativeLayout_bluetoothSPP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(mainView.getService() != null && MyBluetoothSPPManager.getInstance(mainView.getService()).getAlreadyConnectNames().size() == 0) {
                        MyBluetoothSPPManager.getInstance(mainView.getService()).tryConnectDevice();
                    }
                }
            });
        }
        // The SPP row starts as not connected. The notifyBluetoothSpp methods below change this
        // text as the connection state moves.
        if(TextView_bluetoothSPP != null){
            TextView_bluetoothSPP.setGravity(Gravity.CENTER);
            TextView_bluetoothSPP.setText(mainView.getString(R.string.NotConnected));

        }
        // The maximum is set before the stored progress because SeekBar clamps progress to its
        // current maximum, so the reverse order could cut a stored value down to the default
        // maximum. The listener is attached last, so this initial setProgress does not reach
        // MainView.
        int max = AndroidUtil.loadSharedPreferences(mainView, Constant.MaxLoudnessEnhance, Constant.getDefaultMaxLoudnessEnhance());
        SeekBar_loudnessEnhance.setMax(max);
        int loudnessEnhance = AndroidUtil.loadSharedPreferences(mainView, "LoudnessEnhance", Constant.getDefaultLoudnessEnhance());
        SeekBar_loudnessEnhance.setProgress(loudnessEnhance);
        SeekBar_loudnessEnhance.setOnSeekBarChangeListener(mySeekBarChangeListener);

        if(SeekBar_BluetoothLoudnessEnhance != null){

            // Same order as the main loudness bar: the stored maximum first, then the stored
            // value, then the listener, so start-up does not report a change.
            int MaxBluetoothLoudnessEnhance = AndroidUtil.loadSharedPreferences(mainView, Constant.MaxBluetoothLoudnessEnhance, Constant.getDefaultMaxBluetoothLoudnessEnhance());
            SeekBar_BluetoothLoudnessEnhance.setMax(MaxBluetoothLoudnessEnhance);

            int bluetoothLoudnessEnhance = AndroidUtil.loadSharedPreferences(mainView, Constant.BluetoothLoudnessEnhance, Constant.getDefaultBluetoothLoudnessEnhance());
            SeekBar_BluetoothLoudnessEnhance.setProgress(bluetoothLoudnessEnhance);
            SeekBar_BluetoothLoudnessEnhance.setOnSeekBarChangeListener(mySeekBarChangeListener);

        }

        // The maximum comes from Config, not from preferences, and the stored value falls back to
        // Constant's default when no preference exists.
        if(SeekBar_RecordingVolume != null){
            int MaxRecordingVolume = Config.getMaxRecordVolume();
            SeekBar_RecordingVolume.setMax(MaxRecordingVolume);

            int RecordingVolume = Constant.getDefaultRecordingVolume();
            RecordingVolume = AndroidUtil.loadSharedPreferences(mainView, "RecordingVolume", RecordingVolume);
            SeekBar_RecordingVolume.setProgress(RecordingVolume);
            SeekBar_RecordingVolume.setOnSeekBarChangeListener(mySeekBarChangeListener);
        }

        // When the stored video volume is above the stored maximum, the preference is rewritten to
        // the maximum. The seek bar separately clamps the progress it displays to its maximum.
        int MaxVideoVolume = AndroidUtil.loadSharedPreferences(mainView, Constant.MaxVideoVolume, Constant.getDefaultMaxVideoVolume());

        if (SeekBar_VideoVolumeControl != null) {
            SeekBar_VideoVolumeControl.setMax(MaxVideoVolume);
            int VideoVolume = AndroidUtil.loadSharedPreferences(mainView, "VideoVolume", Constant.getDefaultVideoVolume());
            if (VideoVolume > MaxVideoVolume)
                AndroidUtil.saveSharedPreferences(mainView, "VideoVolume", MaxVideoVolume);
            SeekBar_VideoVolumeControl.setProgress(VideoVolume);
            SeekBar_VideoVolumeControl.setOnSeekBarChangeListener(mySeekBarChangeListener);
        }

        // The name starts as the not-logged-in text, and the account comes from preferences; a
        // null account shows as empty text. onOnline replaces both with the service's values.
        TextView_name.setText(mainView.getString(R.string.nowIsNotLogged));
        String account = AndroidUtil.loadSharedPreferences(mainView, "Account", null);
        TextView_account.setText(account);

        // The expiry date and its header stay hidden until updateBillExpireTime receives a
        // non-empty date.
        setVisibility(TextView_expireDate, View.GONE);
        setVisibility(TextView_expireDate_head, View.GONE);

        // Tints each seek bar's thumb and track with the info colour using SRC_ATOP.
        // SeekBar.getThumb exists only from API 16, hence the version check. The first three bars
        // are used without null checks, so every layout must contain them.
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

        // Only the cy block below shows this single-prompt row again. That version uses
        // Spinner_prompt instead of the four start and end prompt spinners.
        RelativeLayout_prompt.setVisibility(View.GONE);

        // Both handlers only forward to the service, so the bar does nothing when touched before
        // the service exists.
        RelativeLayout_bluetoothState.setOnClickListener(new BluetoothStateClickEvent());
        RelativeLayout_bluetoothState.setOnLongClickListener(new BluetoothStateLongClickEvent());

        // Version text is the version name, a dot, then Config.VersionType. For example, name 2.1
        // with version type 31 shows as 2.1.31.
        TextView_version.setText(AndroidUtil.getVersionName(mainView) + "." + Config.VersionType);
        // Must run after SeekBar_volumeControl is bound. It takes the maximum and the current
        // level from the system audio stream rather than from preferences.
        setVolumeControl();


        // The prompt volume range is fixed at 0 to 10. A stored value above 10 is clamped by the
        // seek bar.
        int defaultVolume = Constant.getDefaultPromptVolume();
        int currentVolume = AndroidUtil.loadSharedPreferences(mainView, "PromptVolumeControl", defaultVolume);
        SeekBar_promptVolumeControl.setMax(10);
        SeekBar_promptVolumeControl.setProgress(currentVolume);
        SeekBar_promptVolumeControl.setOnSeekBarChangeListener(mySeekBarChangeListener);


        // Each seek bar's LayoutParams are edited in place and reassigned, giving it the dp30
        // dimension as its height. param, param3, param4 and param5 are kept because the
        // circular-screen block below also sets their widths.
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

        // These LayoutParams objects are the ones already attached to their views, so changing the
        // width here, without another setLayoutParams, takes effect when the views are first laid
        // out.
        if (Config.VersionType == Config.VERSION_yl_CircularScreen) {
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




        // This device family trades the on-screen PTT option for a standby flashing light option.
        if( Config.isHyteraPNCDevices()) {
            RelativeLayout_standbyFlashingLight.setVisibility(View.VISIBLE);
            RelativeLayout_displayPTT.setVisibility(View.GONE);

        }



        // These six spinners get the shared listener now, but their adapters come later, from
        // updateVideoSpinner or initViewNeedService. Selection events therefore begin only after
        // those methods run.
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

        // Version and device exclusions follow. Each block mostly hides rows, and a few also show
        // them. Since a later block can undo an earlier one, a row's final state is set by the
        // last block that touches it, so place a new exception with that order in mind.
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

        // The two huafei version types share one list. Besides rows, it hides the View1, View3,
        // View4 and View7 separators that sit beside them.
        if(Config.VersionType == Config.VERSION_huafei || Config.VersionType == Config.VERSION_huafei2) {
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
        // The lg version hides the volume and prompt rows, and it also drops the version update
        // row together with View5.
        if(Config.VersionType == Config.VERSION_lg) {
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

        // The YiLian versions hide every volume slider row, the microphone row and the custom
        // button rows. A later block also hides the sleep row for them.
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


        // Restyles the screen for a black background and hides most prompt rows. View5 and View7
        // become 1-pixel white lines, the header, savePower, sleep and exit rows get dark
        // backgrounds, and the remaining texts turn white.
        if (Config.VersionType == Config.VERSION_yl_tt) {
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
            // Height 1 is in pixels, because LayoutParams.height takes pixels.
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

        // These two version types and h3 below hide the microphone and custom button rows. h3 also
        // hides every volume slider.
        if(Config.VersionType == Config.VERSION_shks || Config.VersionType == Config.VERSION_h6) {

            RelativeLayout_displayMicrophone.setVisibility(View.GONE);
            Setting_View4.setVisibility(View.GONE);

            RelativeLayout_customizePTTButton.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);
        }

        if(Config.VersionType == Config.VERSION_shks_3300) {
            Setting_View4.setVisibility(View.GONE);
            RelativeLayout_customizePTTButton.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);
        }

        if(Config.VersionType == Config.VERSION_h3) {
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

        // When this app is the home launcher, the system setting row shows, and the auto start and
        // microphone rows hide. The black-and-white, izafe and anxun_home blocks below hide the
        // system setting row again.
        if (AndroidUtil.IsHome(mainView)) {
            RelativeLayout_autoStartUI.setVisibility(View.GONE);
            RelativeLayout_displayMicrophone.setVisibility(View.GONE);
            RelativeLayout_systemSetting.setVisibility(View.VISIBLE);
        } else
            RelativeLayout_systemSetting.setVisibility(View.GONE);

        // Only here is the single prompt row shown. initViewNeedService fills Spinner_prompt only
        // for this same version type.
        if (Config.VersionType == Config.VERSION_cy) {
            RelativeLayout_prompt.setVisibility(View.VISIBLE);
            setVisibility(RelativeLayout_StartSendPrompt, View.GONE);
            setVisibility(RelativeLayout_EndSendPrompt, View.GONE);
            setVisibility(RelativeLayout_StartReceivePrompt, View.GONE);
            setVisibility(RelativeLayout_EndReceivePrompt, View.GONE);
        }

        // Version type 25 shares this exclusion with the two shks types.
        if (Config.VersionType == Config.VERSION_shks || Config.VersionType == Config.VERSION_shks_3300 || Config.VersionType == 25) {
            RelativeLayout_loudnessEnhance.setVisibility(View.GONE);

        }


        // The back arrow shows for Zfy versions and hides otherwise. The simple-PTT check and the
        // watch block below can still change it.
        if (Config.IsZfyVersion()) {
            ImageView_setting_back.setVisibility(View.VISIBLE);
            RelativeLayout_displaySOS.setVisibility(View.GONE);
            RelativeLayout_displayPTT.setVisibility(View.GONE);
            RelativeLayout_bigPTT.setVisibility(View.GONE);
            RelativeLayout_customizePTTButton.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);
        } else
            ImageView_setting_back.setVisibility(View.GONE);

        // Applies to every layout and version: when Config says SOS cannot be sent, the SOS
        // display row hides, whatever earlier blocks did.
        if(!Config.CanSendSOS())
            RelativeLayout_displaySOS.setVisibility(View.GONE);



        if (Config.VersionType == Config.VERSION_tid || Config.VersionType == Config.VERSION_TID_Halo) {
            RelativeLayout_AudioSource.setVisibility(View.GONE);
            RelativeLayout_loudnessEnhance.setVisibility(View.GONE);
            RelativeLayout_volumeControl.setVisibility(View.GONE);
            RelativeLayout_RecordingVolume.setVisibility(View.GONE);
            RelativeLayout_promptVolumeControl.setVisibility(View.GONE);

            RelativeLayout_saveAudio.setVisibility(View.GONE);
            RelativeLayout_BrightScreenWhenCalling.setVisibility(View.GONE);
        }
        // The Bluetooth audio mode row is null-checked because only some layouts contain it, while
        // the other rows are assumed present.
        if(!Config.ShowBluetoothSetting()) {
            RelativeLayout_bluetoothState.setVisibility(View.GONE);
            RelativeLayout_blueToothFunction.setVisibility(View.GONE);
            setVisibility(RelativeLayout_bluetoothSPP, View.GONE);
            if(RelativeLayout_BluetoothAudioMode != null)
                RelativeLayout_BluetoothAudioMode.setVisibility(View.GONE);
        }

        // This repeats the system setting rule for the black-and-white version after the launcher
        // check, so that version never shows the row.
        if (Config.VersionType == Config.VERSION_yl_blackwhite) {
            RelativeLayout_systemSetting.setVisibility(View.GONE);
        }
        // The big PTT button replaces the ordinary one, so its display toggle hides.
        if (isBigPTT)
            RelativeLayout_displayPTT.setVisibility(View.GONE);

        // The izafe version hides nearly every patrol, prompt, display and power row, as well as
        // the map row. onOnline also refuses to show the map for this version.
        if (Config.VersionType == Config.VERSION_izafe) {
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
        // Custom PTT and SOS button rows hide whenever Config rules them out for this context,
        // after any version block that might have left them visible.
        if(!Config.ShowCustomButtonSetting(mainView)){
            RelativeLayout_customizePTTButton.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);
        }

        if (Config.VersionType == Config.VERSION_Digi)
            RelativeLayout_ShowNameOnMap.setVisibility(View.GONE);

        // Besides hiding the power rows, this writes SavePower as false on every initView call.
        // The switch set later in updateSettingChecked then reads false.
        if (Config.VersionType == Config.VERSION_NotSavePower) {
            RelativeLayout_savePower.setVisibility(View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_EnableSleep, View.GONE);

            AndroidUtil.saveSharedPreferences(mainView, "SavePower", false);


        }

        if(Config.isYiLianVersion()) {
            AndroidUtil.setViewVisibility(RelativeLayout_EnableSleep, View.GONE);

        }
        // Matches Build.BOARD, not Build.MODEL. The same board check further down is what shows
        // the default menu row.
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

        // Version type 173 shares this rule. It shows the style selector and hides the save audio
        // row.
        if (Config.VersionType == Config.VERSION_alk || Config.VersionType == 173) {
            RelativeLayout_style.setVisibility(View.VISIBLE);
            RelativeLayout_saveAudio.setVisibility(View.GONE);
        }
        // Small screens get the style selector unless they are Zfy versions, independently of the
        // version block above.
        if (mainView.isSmallScreen() && !Config.IsZfyVersion()) {
            RelativeLayout_style.setVisibility(View.VISIBLE);
        }

        // This version trades the on-screen control and check-in rows for the fan function row,
        // which initViewNeedService fills.
        if (Config.VersionType == Config.VERSION_kirisun_M50) {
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
        // Devices that Config does not treat as touch screens lose every on-screen control option.
        // A second check below hides the same rows again.
        if (!Config.isTouchScreenDevice(mainView)) {
            setVisibility(RelativeLayout_SoundMode, View.GONE);
            RelativeLayout_displayMicrophone.setVisibility(View.GONE);
            RelativeLayout_displaySOS.setVisibility(View.GONE);
            setVisibility(RelativeLayout_EnterSpeakerGroup, View.GONE);

            RelativeLayout_displayPTT.setVisibility(View.GONE);
            RelativeLayout_bigPTT.setVisibility(View.GONE);
            RelativeLayout_showNetworkSpeed.setVisibility(View.GONE);
        }

        // When Config forces Speex, the user cannot turn it off, so the row hides.
        if (Config.forceUseSpeex()) {

            RelativeLayout_Speex.setVisibility(View.GONE);
        }

        if (Config.VersionType == Config.VERSION_nanfeng) {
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
        // A dynamic heartbeat leaves no power-saving level or sleep choice to the user.
        if (Config.isDynamicHeartbeat()) {
            RelativeLayout_savePowerControl.setVisibility(View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_EnableSleep, View.GONE);

        }
        // The app list row exists only in some layouts. It shows only for anxun_home, which also
        // hides the system setting row.
        if (RelativeLayout_AppList != null) {


            if (Config.VersionType == Config.VERSION_anxun_home) {
                RelativeLayout_AppList.setVisibility(View.VISIBLE);
                RelativeLayout_systemSetting.setVisibility(View.GONE);
            } else RelativeLayout_AppList.setVisibility(View.GONE);

        }
        // Both anxun versions hide the prompt, Bluetooth, internal storage and exit rows, along
        // with the View1, View4, View5, View6 and View7 separators. updateStorageInfo, called
        // later in initView, shows the internal storage row again whenever internal storage info
        // is present.
        if (Config.VersionType == Config.VERSION_anxun_home || Config.VersionType == Config.VERSION_anxun) {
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

        if(Config.VersionType == Config.VERSION_JTKD)
            RelativeLayout_setPromptedUser.setVisibility(View.VISIBLE);

        if(Config.VersionType == Config.VERSION_DongAng)
            RelativeLayout_exit.setVisibility(View.GONE);

        // Version type 275 writes Speex as false on each initView and hides its row, so the switch
        // cannot bring it back.
        if(Config.VersionType == 275){
            AndroidUtil.saveSharedPreferences(mainView, "Speex", false);

            RelativeLayout_Speex.setVisibility(View.GONE);
        }
        // A second touch-screen check. It hides the same four rows as the earlier check after the
        // version blocks between them ran.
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
        // When the stored preference forces a 2-second heartbeat, all three power-saving rows
        // hide. The preference name gives the interval.
        if(AndroidUtil.loadSharedPreferences(mainView, Constant.Force2SHeartTime, Constant.getDefaultForce2SHeartTime())){
            RelativeLayout_savePower.setVisibility(View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_savePowerControl, View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_EnableSleep, View.GONE);

        }
        if(Config.VersionType == Config.VERSION_DongAng){
            RelativeLayout_loudnessEnhance.setVisibility(View.GONE);
            RelativeLayout_volumeControl.setVisibility(View.GONE);
            RelativeLayout_promptVolumeControl.setVisibility(View.GONE);
            RelativeLayout_RecordingVolume.setVisibility(View.GONE);

        }
        // On small screens the microphone, sound mode and custom button rows hide. The network
        // speed row stays only on Zfy versions.
        if(mainView.isSmallScreen())
        {
            RelativeLayout_displayMicrophone.setVisibility(View.GONE);
            setVisibility(RelativeLayout_SoundMode, View.GONE);
            Setting_View4.setVisibility(View.GONE);

            RelativeLayout_customizePTTButton.setVisibility(View.GONE);
            RelativeLayout_customizeSOSButton.setVisibility(View.GONE);

            if(!Config.IsZfyVersion()) {
                RelativeLayout_showNetworkSpeed.setVisibility(View.GONE);
            }
        }

        if(Config.VersionType  == Config.VERSION_iptalkie || Config.VersionType  == 208){
            RelativeLayout_Speex.setVisibility(View.GONE);
        }

        // Two Config checks, one per bright-screen row. The fangyuan and DongAng checks below can
        // hide the calling row again.
        if(!Config.canControlScreenOnWhenCalling()){
            RelativeLayout_BrightScreenWhenCalling.setVisibility(View.GONE);
        }

        if(Config.noNeedScreenOnWhenReceiving()){
            RelativeLayout_BrightScreenWhenReceiving.setVisibility(View.GONE);
        }


        if(android.os.Build.MODEL.equals("QM025")) {
            RelativeLayout_saveAudio.setVisibility(View.GONE);

        }
        if(Config.VersionType == Config.VERSION_CryptoPTT) {
            RelativeLayout_saveAudio.setVisibility(View.GONE);

        }

        // Hidden by default and shown only for one Build.MODEL or for the device family that
        // Config's SHX6900 check matches.
        if(RelativeLayout_StandbyDisplay != null) {
            RelativeLayout_StandbyDisplay.setVisibility(View.GONE);

            if (android.os.Build.MODEL.equals("N33") || Config.isSHX6900Devices())
                RelativeLayout_StandbyDisplay.setVisibility(View.VISIBLE);
        }


        if(Config.isFangyuanVersion())
            RelativeLayout_BrightScreenWhenCalling.setVisibility(View.GONE);

        // The PTT limit row shows only when Config needs a limit. The ReceiveSOS row is hidden
        // unconditionally here.
        if(!Config.needLimitPTTTime())
            RelativeLayout_PTTLimitTime.setVisibility(View.GONE);
        RelativeLayout_ReceiveSOS.setVisibility(View.GONE);

        // The expandable view collects only rows that are VISIBLE when it rebuilds, so it is built
        // after the exclusion chain above. Rows changed after this line reach the groups only at
        // the next updateSettingItems call.
        if(Config.getSettingShowType() == 2)
        {
            initExpandSetting();
        }


        // updateStorageInfo and updateTTSEngineVisibility both end by calling updateSettingItems,
        // so with show type 2 the groups are rebuilt twice here.
        updateStorageInfo();

        updateTTSEngineVisibility();

        // The padding is 15 pixels on the left, right and bottom, and the top padding is kept.
        if(Config.VersionType == Config.VERSION_yl_CircularScreen)
            View_Setting.setPadding(15, View_Setting.getPaddingTop(), 15, 15);
        // Only MarqueeTextView instances get setIsFocused(true). Plain TextViews from other
        // layouts are skipped.
        if(TextView_name instanceof MarqueeTextView)
            ((MarqueeTextView)TextView_name).setIsFocused(true);
        if(TextView_account instanceof MarqueeTextView)
            ((MarqueeTextView)TextView_account).setIsFocused(true);
        if(TextView_expireDate instanceof MarqueeTextView)
            ((MarqueeTextView)TextView_expireDate).setIsFocused(true);

        // When Config forces the MIC PTT audio source, the source picker hides.
        if(Config.forceUseMICPTTAduioSource())
            if(RelativeLayout_AudioSource != null)
                RelativeLayout_AudioSource.setVisibility(View.GONE);

        // The default menu row appears only on the board matched by Build.BOARD here, and the
        // layout's own visibility otherwise stands.
        if(RelativeLayout_DefaultMenu != null)
            if(android.os.Build.BOARD.equals("DJ016"))
                RelativeLayout_DefaultMenu.setVisibility(View.VISIBLE);


        // Hidden for every version. initExpandSetting still adds it to the content layout, where
        // it stays GONE.
        if(RelativeLayout_AppSetting != null)
            RelativeLayout_AppSetting.setVisibility(View.GONE);


        if(RelativeLayout_EnablePTT != null) {


            // Version type 139 is the only one that shows the Bluetooth PTT enable row.
            if(Config.VersionType == 139)
                RelativeLayout_EnablePTT.setVisibility(View.VISIBLE);
            else
                RelativeLayout_EnablePTT.setVisibility(View.GONE);

        }
        if(RelativeLayout_customizeLastVoiceButton != null) {


            // The last voice button row is only for the Sepura version, and it is collected into
            // the Other group when visible.
            if(Config.VersionType == Config.VERSION_Sepura)
                RelativeLayout_customizeLastVoiceButton.setVisibility(View.VISIBLE);
            else
                RelativeLayout_customizeLastVoiceButton.setVisibility(View.GONE);

        }
        if(Config.VersionType == Config.VERSION_DongAng) {
            RelativeLayout_saveAudio.setVisibility(View.GONE);
            RelativeLayout_messageBroadcast.setVisibility(View.GONE);
            RelativeLayout_BrightScreenWhenCalling.setVisibility(View.GONE);

            RelativeLayout_BrightScreenWhenReceiving.setVisibility(View.GONE);
        }

        if(Config.VersionType == Config.VERSION_Anguxin) {
            AndroidUtil.setViewVisibility(RelativeLayout_RecordingVolume, View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_volumeControl, View.GONE);
        }
        // A tap asks the service's UVC manager for permission. This assumes the service exists
        // when the row is tapped.
        if(RelativeLayout_UVCCamera != null)
            RelativeLayout_UVCCamera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mainView.getService().getUVCCameraManager().requestPermission();
                }
            });

        // Undercover and Sepura both hide all four prompt sound rows and the end speech prompt.
        if(Config.VersionType == Config.VERSION_Undercover) {
            AndroidUtil.setViewVisibility(RelativeLayout_speechPromptingEnd, View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_StartSendPrompt, View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_EndSendPrompt, View.GONE);
            setVisibility(RelativeLayout_StartReceivePrompt, View.GONE);
            setVisibility(RelativeLayout_EndReceivePrompt, View.GONE);
        }

        if(Config.VersionType == Config.VERSION_MACM) {
            AndroidUtil.setViewVisibility(RelativeLayout_autoStartUI, View.GONE);
        }
        // The message broadcast row follows Config's message feature flag, after any version block
        // that left it visible.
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

        if(Config.VersionType == Config.VERSION_Sepura) {
            AndroidUtil.setViewVisibility(RelativeLayout_StartSendPrompt, View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_EndSendPrompt, View.GONE);
            setVisibility(RelativeLayout_StartReceivePrompt, View.GONE);
            setVisibility(RelativeLayout_EndReceivePrompt, View.GONE);
            AndroidUtil.setViewVisibility(RelativeLayout_speechPromptingEnd, View.GONE);
        }
        // Applied last among the sleep rules, so Config can hide the sleep row even where no
        // earlier block did.
        if(!Config.needShowEnableSleep()) {
            AndroidUtil.setViewVisibility(RelativeLayout_EnableSleep, View.GONE);
        }

        // Each of the next four rows is set to VISIBLE or GONE explicitly, so earlier blocks have
        // no effect on them.
        if(Config.needShowFallAlarm(mainView))
            AndroidUtil.setViewVisibility(RelativeLayout_FallAlarm, View.VISIBLE);
        else
            AndroidUtil.setViewVisibility(RelativeLayout_FallAlarm, View.GONE);

        if(Config.VersionType == Config.VERSION_zfy_vt980)
            AndroidUtil.setViewVisibility(RelativeLayout_UDiskMode, View.VISIBLE);
        else
            AndroidUtil.setViewVisibility(RelativeLayout_UDiskMode, View.GONE);

        if(Config.VersionType == Config.VERSION_VIPER)
            AndroidUtil.setViewVisibility(RelativeLayout_autoLogOff, View.VISIBLE);
        else
            AndroidUtil.setViewVisibility(RelativeLayout_autoLogOff, View.GONE);


        // The keep-screen-on-always row appears only for one Build.MODEL.
        if(android.os.Build.MODEL.equals("A7"))
            AndroidUtil.setViewVisibility(RelativeLayout_keepScreenOnAllTime, View.VISIBLE);
        else
            AndroidUtil.setViewVisibility(RelativeLayout_keepScreenOnAllTime, View.GONE);

        if(android.os.Build.MODEL.equals("MAX11"))
            RelativeLayout_voiceBroadcast.setVisibility(View.GONE);


        // For one Build.MODEL, most on-screen control, check-in and bright-screen rows hide unless
        // the system touch UI value equals "1". The audio, message and Bluetooth rows hide either
        // way.
        if(android.os.Build.MODEL.equals("SHX9400")) {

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


            // On this model, saving audio becomes a plain switch instead of the three-way spinner,
            // and a clear record row appears.
            Spinner_saveAudio.setVisibility(View.GONE);
            Switch_saveAudio.setVisibility(View.VISIBLE);
            AndroidUtil.setViewVisibility(RelativeLayout_clearRecord, View.VISIBLE);

        }
        // When Config forbids seek bars, every slider row hides. The Bluetooth row is null-checked
        // because only some layouts contain it.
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
        if(Config.VersionType == Config.VERSION_CryptoPTT) {
            RelativeLayout_voiceBroadcast.setVisibility(View.GONE);
            RelativeLayout_messageBroadcast.setVisibility(View.GONE);
        }



        // The Ctyon_GT version hides its audio, Bluetooth and check-in rows but shows the knob
        // function row, which every other version hides.
        if(Config.VersionType == Config.VERSION_Ctyon_GT) {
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

            // The Bluetooth state row becomes focusable with a selector background. Two models
            // then hide it anyway.
            RelativeLayout_bluetoothState.setFocusable(true );
            RelativeLayout_bluetoothState.setBackgroundResource(R.drawable.selector_transgray_white);

            if(android.os.Build.MODEL.equals("GT22") || android.os.Build.MODEL.equals("GT11"))
            RelativeLayout_bluetoothState.setVisibility(View.GONE);

            // initViewNeedService fills Spinner_KnobFunction. It has to exist in every layout this
            // version uses, because both branches here dereference the row.
            RelativeLayout_KnobFunction.setVisibility(View.VISIBLE);
        }
        else
        {
            RelativeLayout_KnobFunction.setVisibility(View.GONE);

        }

        if(Config.VersionType == Config.VERSION_Yudongjianyu) {
            AndroidUtil.setViewVisibility(RelativeLayout_HangUpGroup, View.VISIBLE);

        }
        // Automatic rotation is offered only on large screens that have an accelerometer,
        // according to MySensorManager.
        if(AndroidUtil.isLargeBigScreen(mainView) &&  MySensorManager.hasSensor(mainView, Sensor.TYPE_ACCELEROMETER)){
            AndroidUtil.setViewVisibility(RelativeLayout_AutomaticRotation, View.VISIBLE);
        }
        else
        {
            AndroidUtil.setViewVisibility(RelativeLayout_AutomaticRotation, View.GONE);

        }

        // Only nextel keeps separate receive prompts. Every other version hides them and relabels
        // the send rows as generic start and end prompts.
        if(Config.VersionType == Config.VERSION_nextel){
            setVisibility(RelativeLayout_StartReceivePrompt, View.VISIBLE);
            setVisibility(RelativeLayout_EndReceivePrompt, View.VISIBLE);
        }
        else
        {
            setVisibility(RelativeLayout_StartReceivePrompt, View.GONE);
            setVisibility(RelativeLayout_EndReceivePrompt, View.GONE);
            // The label is taken as the first child of each row. If a layout puts another view
            // first, this relabels the wrong view or throws ClassCastException at the cast.
            TextView_StartSendPrompt = (TextView) RelativeLayout_StartSendPrompt.getChildAt(0);
            TextView_EndSendPrompt = (TextView) RelativeLayout_EndSendPrompt.getChildAt(0);
            if(TextView_StartSendPrompt != null)
                TextView_StartSendPrompt.setText(mainView.getString(R.string.StartPrompSound));
            if(TextView_EndSendPrompt != null)
                TextView_EndSendPrompt.setText(mainView.getString(R.string.EndPrompSound));
        }

        // This uses AndroidUtil's small-screen test, a separate check from mainView.isSmallScreen
        // used above.
        if(AndroidUtil.isSmallScreen(mainView)){
            RelativeLayout_AudioSource.setVisibility(View.GONE);

        }

        // Simple-PTT versions get the back arrow whatever the Zfy check decided. The watch block
        // below hides it again.
        if(Config.IsSimplePTTViewVersion())
            ImageView_setting_back.setVisibility(View.VISIBLE);


        // The watch version drops power, sleep, back and auto-login, and it removes the header's
        // top and bottom padding.
        if(Config.VersionType == Config.VERSION_watch) {
            RelativeLayout_savePower.setVisibility(View.GONE);
            RelativeLayout_EnableSleep.setVisibility(View.GONE);
            ImageView_setting_back.setVisibility(View.GONE);
            RelativeLayout_autoLogin.setVisibility(View.GONE);
            RelativeLayout_head.setPadding(RelativeLayout_head.getPaddingLeft(), 0, RelativeLayout_head.getPaddingRight(), 0);
        }

        // updateUVCCameraStatus reaches the service whenever its status view exists. setVideoSize
        // fills the static resolution lists and resets both resolution spinners.
        updateUVCCameraStatus();
        setVideoSize();
        Log.e(TAG, "init finish");

    }

    /**
     * The map row is only ever shown here and hidden in onOffline. Outside China, it also needs a
     * version other than izafe, at least one map source, MainView's consent and a screen that is
     * not small.
     */
    public void onOnline() {
        //除中国外都要显示地图功能;小屏设备屏幕过小，显示地图功能没有意义
        if (!CountryMap.getCountry().isChina(PocService.getCountryIndex(mainView)) && Config.VersionType != Config.VERSION_izafe
                && getSupportedMapCount() > 0 && mainView.needShowMap() && !mainView.isSmallScreen()) {
            RelativeLayout_map.setVisibility(View.VISIBLE);
        }
        // The service's name and account replace the placeholders set by initView.
        String name = mainView.getService().GetSelfName();
        String account = mainView.getService().GetAccount();
        TextView_name.setText(name);
        TextView_account.setText(account);
        // The name colour follows the skin, white for black and the default text colour otherwise.
        // setNameTextViewTextColor ignores both for the black-and-white version.
        if (skinType == Constant.SkinType_Black) {
            setNameTextViewTextColor(mainView.getResources().getColor(R.color.white));
        } else {
            setNameTextViewTextColor(mainView.getResources().getColor(R.color.default_text));
        }
    }


    /**
     * Hides the video, patrol and map rows together with the View6 and View8 separators. Only
     * onUpdatePrivilege shows the video and patrol rows again. No regrouping happens here, so an
     * expandable view keeps its current groups until the next rebuild.
     */
    public void onOffline() {
        RelativeLayout_uploadPhoto.setVisibility(View.GONE);
        RelativeLayout_DoubleCodeStreams.setVisibility(View.GONE);
        setVisibility(RelativeLayout_resolution, View.GONE);
        setVisibility(RelativeLayout_UVCCameraFormat, View.GONE);
        setVisibility(RelativeLayout_VideoVolumeControl, View.GONE);
        setVisibility(RelativeLayout_VideoUploadResolution, View.GONE);
        setVisibility(RelativeLayout_setVideoDispatcher, View.GONE);
        setVisibility(RelativeLayout_WatermarkLocation, View.GONE);
        setVisibility(RelativeLayout_VideoChatObject, View.GONE);
        setVisibility(RelativeLayout_VideoSegmentationStorage, View.GONE);
        setVisibility(RelativeLayout_AddWatermark, View.GONE);
        setVisibility(RelativeLayout_KeepScreenOn, View.GONE);
        setVisibility(RelativeLayout_EnableH265Encoding, View.GONE);
        setVisibility(RelativeLayout_UVCCamera, View.GONE);
        Setting_View8.setVisibility(View.GONE);
        RelativeLayout_checkIn.setVisibility(View.GONE);
        RelativeLayout_patrolReminder.setVisibility(View.GONE);
        RelativeLayout_AutoPatrol.setVisibility(View.GONE);
        Setting_View6.setVisibility(View.GONE);

        // The map row is null-checked here, while the rows above are used as if every layout had
        // them.
        if (RelativeLayout_map != null) {
            RelativeLayout_map.setVisibility(View.GONE);
        }
    }


    /**
     * Overrides the name set by onOnline with a caller-supplied value. The text colour is left as
     * it is.
     */
    public void setNameTextView(String name) {
        TextView_name.setText(name);
    }


    /**
     * A manual check (auto false) with nothing new also shows an alert. Automatic checks change
     * only the row's text.
     */
    public void needUpdate(boolean auto, boolean showNew) {
        if (showNew) {
            TextView_versionUpdate.setText(mainView.getString(R.string.findNew));
        } else {
            TextView_versionUpdate.setText(mainView.getString(R.string.isNew));
            if (!auto) {
                AndroidUtil.alert(mainView, null, mainView.getString(R.string.isNew), mainView.getResources().getColor(R.color.info), null, null);
            }
        }
    }


    /**
     * Adds one per available source. For example, the library present, Play services available and
     * the package check passing gives 3. onOnline only tests whether the result is above zero.
     */
    private int getSupportedMapCount() {
        int count = 0;
        if (AndroidUtil.isPresentMapbox(mainView))
            count++;
        if (AndroidUtil.GooglePlayServicesAvailable(mainView, false))
            count++;
        // A build whose package name is exactly com.jaltatix counts as one more map source.
        if (mainView.getPackageName().equals("com.jaltatix"))
            count++;
        return count;
    }

    /**
     * Returns the root inflated in initView, so it is non-null only after the constructor has run.
     */
    public View getView() {
        return View_Setting;
    }
    
    /**
     * 在service启动后初始化控件
     */
    public void initViewNeedService() {
    	// Only the cy version fills the single prompt spinner. Its stored SoundEffect index
    	// defaults to 0.
    	if (Config.VersionType==Config.VERSION_cy) {
            Integer SoundEffect = AndroidUtil.loadSharedPreferences(mainView,"SoundEffect" ,0);
            //设置提示音
            String[] Prompt = mainView.getResources().getStringArray(R.array.prompt);
            ArrayAdapter<String> PromptAdapter = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(),Prompt );
            PromptAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            Spinner_prompt.setAdapter(PromptAdapter);
            Spinner_prompt.setOnItemSelectedListener(myAdapterViewSelectedListener);
            Spinner_prompt.setSelection(SoundEffect, true);
        }
    	
    	// The number of sound effect entries depends on the version: 8, 3, 11, or 17 for all
    	// others.
    	int sizeSoundEffect = 0;
    	if (Config.VersionType == 168) {
    		sizeSoundEffect = 8;
		}else if (Config.VersionType == 178) {
			sizeSoundEffect = 3;
		}else if (Config.VersionType == Config.VERSION_zcy) {
			sizeSoundEffect = 11;
		}else {
			sizeSoundEffect = 17;
		}
		
		if (sizeSoundEffect > 0) {
			String[] SoundEffectArray = new String[sizeSoundEffect];
			for (int i = 0; i < sizeSoundEffect; i++) {
				// Labels are R.string.SoundEffect formatted with " 1" to " n". For example,
				// version type 178 produces three labels ending in 1, 2 and 3.
				SoundEffectArray[i] = String.format(mainView.getString(R.string.SoundEffect), " " + (i + 1));
			}
			
			// The same labels feed all four prompt spinners. A stored index is passed to
			// setSelection without the range check that the map and PTT limit spinners get.
			if (Spinner_StartSendPrompt != null) {
				Integer SoundEffect = AndroidUtil.loadSharedPreferences(mainView, "StartSendPrompt", Constant.getDefaultStartSendPrompt());
				ArrayAdapter<String> StartSendPromptAdapter = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(), SoundEffectArray);
				StartSendPromptAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
				Spinner_StartSendPrompt.setAdapter(StartSendPromptAdapter);
				Spinner_StartSendPrompt.setOnItemSelectedListener(myAdapterViewSelectedListener);
				// The shared listener is attached before the stored position is selected, so
				// MainView's listener can receive that initial selection and must accept a value
				// that is already stored.
				Spinner_StartSendPrompt.setSelection(SoundEffect, true);
				AndroidUtil.setDropDownWidth(mainView, Spinner_StartSendPrompt, SoundEffectArray);
			}

			if (Spinner_EndSendPrompt != null) {
				Integer SoundEffect = AndroidUtil.loadSharedPreferences(mainView, "EndSendPrompt", Constant.getDefaultEndSendPrompt());
				ArrayAdapter<String> EndSendPromptAdapter = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(), SoundEffectArray);
				EndSendPromptAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
				Spinner_EndSendPrompt.setAdapter(EndSendPromptAdapter);
				Spinner_EndSendPrompt.setOnItemSelectedListener(myAdapterViewSelectedListener);
				Spinner_EndSendPrompt.setSelection(SoundEffect, true);
				AndroidUtil.setDropDownWidth(mainView, Spinner_EndSendPrompt, SoundEffectArray);
			}

			if (Spinner_StartReceivePrompt != null) {
				Integer SoundEffect = AndroidUtil.loadSharedPreferences(mainView, "StartReceivePrompt", Constant.getDefaultStartReceivePrompt());
				ArrayAdapter<String> StartReceivePromptAdapter = new ArrayAdapter<String>(mainView,getSpinnerItemLayout(), SoundEffectArray);
				StartReceivePromptAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
				Spinner_StartReceivePrompt.setAdapter(StartReceivePromptAdapter);
				Spinner_StartReceivePrompt.setOnItemSelectedListener(myAdapterViewSelectedListener);
				Spinner_StartReceivePrompt.setSelection(SoundEffect, true);
				AndroidUtil.setDropDownWidth(mainView, Spinner_StartReceivePrompt, SoundEffectArray);
			}
			
			if (Spinner_EndReceivePrompt != null) {
				Integer SoundEffect = AndroidUtil.loadSharedPreferences(mainView,"EndReceivePrompt", Constant.getDefaultEndReceivePrompt());
				ArrayAdapter<String> EndReceivePromptAdapter = new ArrayAdapter<String>(mainView,getSpinnerItemLayout(), SoundEffectArray);
				EndReceivePromptAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
				Spinner_EndReceivePrompt.setAdapter(EndReceivePromptAdapter);
				Spinner_EndReceivePrompt.setOnItemSelectedListener(myAdapterViewSelectedListener);
				Spinner_EndReceivePrompt.setSelection(SoundEffect, true);
				AndroidUtil.setDropDownWidth(mainView, Spinner_EndReceivePrompt, SoundEffectArray);
			}
		}
    	
    	// The stored index selects from R.array.audiosource, so the preference and the array order
    	// must stay aligned.
    	if (Spinner_AudioSource != null) {
    		Integer audiosource = (Integer) AndroidUtil.loadSharedPreferences(mainView,"AudioSource",Constant.getDefaultAudioSource(mainView));
            //设置音频源
            String[] audiosources = mainView.getResources().getStringArray(R.array.audiosource);
            ArrayAdapter<String> audiosourceAdapter = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(),audiosources);
            audiosourceAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            Spinner_AudioSource.setAdapter(audiosourceAdapter);
            Spinner_AudioSource.setOnItemSelectedListener(myAdapterViewSelectedListener);
            Spinner_AudioSource.setSelection(audiosource, true);
            AndroidUtil.setDropDownWidth(mainView, Spinner_AudioSource, audiosources);
		}
    	
    	// The knob spinner is bound for every version, though only the Ctyon_GT version shows its
    	// row.
    	if (Spinner_KnobFunction != null) {
    		Integer KnobFunction = AndroidUtil.loadSharedPreferences(mainView, Constant.KnobFunction,
    				Constant.getDefaultKnobFunction());
    		// 设置旋钮功能
    		String[] KnobFunctions = mainView.getResources().getStringArray(R.array.KnobFunction);
    		ArrayAdapter<String> KnobFunctionAdapter = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(),
    				KnobFunctions);
    		KnobFunctionAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    		Spinner_KnobFunction.setAdapter(KnobFunctionAdapter);
    		Spinner_KnobFunction.setOnItemSelectedListener(myAdapterViewSelectedListener);
    		Spinner_KnobFunction.setSelection(KnobFunction, true);
    		AndroidUtil.setDropDownWidth(mainView, Spinner_KnobFunction, KnobFunctions);
    	}
    	
    	// getMaps has two or three entries depending on the package name, so a stored index can be
    	// out of range.
    	if (Spinner_map != null) {
    		Integer Options = AndroidUtil.loadSharedPreferences(mainView, "Map", Constant.getDefaultMap(mainView));
    		String[] maps = getMaps();
    		// An out-of-range index falls back to 0. For example, a stored 2 with only two maps
    		// selects position 0.
    		Options = Options >= maps.length ? 0 : Options;
    		//设置地图选择
    		ArrayAdapter<String> OptionAdapter = new ArrayAdapter<String>(mainView,getSpinnerItemLayout(), maps);
    		OptionAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    		Spinner_map.setAdapter(OptionAdapter);
    		Spinner_map.setOnItemSelectedListener(myAdapterViewSelectedListener);
    		Spinner_map.setSelection(Options, true);
    	}
    	
    	// Position 0 is tab1 and position 1 is tab2. The stored DefaultMenu index is used as the
    	// position directly.
    	if (Spinner_DefaultMenu != null) {
    		Integer DefaultMenu = AndroidUtil.loadSharedPreferences(mainView,"DefaultMenu" ,Constant.getDefaultMenu());
    		//设置默认界面
    		String[] menus = {mainView.getString(R.string.tab1),mainView.getString(R.string.tab2)};
    		ArrayAdapter<String> MenuAdapter = new ArrayAdapter<String>(mainView,getSpinnerItemLayout(), menus);
    		MenuAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    		Spinner_DefaultMenu.setAdapter(MenuAdapter);
    		Spinner_DefaultMenu.setOnItemSelectedListener(myAdapterViewSelectedListener);
    		Spinner_DefaultMenu.setSelection(DefaultMenu, true);
    	}
    	
    	// The stored TTSEngine index selects from R.array.TTSEngine. updateTTSEngineVisibility
    	// hides this row regardless.
    	if (Spinner_TTSEngine != null) {
    		Integer TTSEngine = AndroidUtil.loadSharedPreferences(mainView, "TTSEngine", Constant.getDefaultTTSEngine());
			ArrayAdapter<String> TTSEngineAdapter = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(), mainView.getResources().getStringArray(R.array.TTSEngine));
			TTSEngineAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			Spinner_TTSEngine.setAdapter(TTSEngineAdapter);
			Spinner_TTSEngine.setOnItemSelectedListener(myAdapterViewSelectedListener);
			Spinner_TTSEngine.setSelection(TTSEngine, true);
    	}
    	
    	// The selection is the skinType value itself, so skin constants must match positions in
    	// R.array.style.
    	if (Spinner_style != null) {
    		ArrayAdapter<String> styleAdapter = new ArrayAdapter<String>(mainView,getSpinnerItemLayout(), mainView.getResources().getStringArray(R.array.style));
    		styleAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    		Spinner_style.setAdapter(styleAdapter);
    		Spinner_style.setOnItemSelectedListener(myAdapterViewSelectedListener);
    		Spinner_style.setSelection(skinType, true);
    	}
    	
    	//风扇
		if (Spinner_fanFunction != null) {
			// This adapter gets no drop-down layout, unlike the others, so it uses ArrayAdapter's
			// default.
			String[] fanFunctions = mainView.getResources().getStringArray(R.array.fanFunction);
			ArrayAdapter<String> fanFunctionAdapter = new ArrayAdapter<String>(mainView,getSpinnerItemLayout(), fanFunctions);
			Spinner_fanFunction.setAdapter(fanFunctionAdapter);

			int fanFunctionposition = AndroidUtil.loadSharedPreferences(mainView, "FanFunction", Constant.getDefaultFanFunctionPosition());
			Spinner_fanFunction.setSelection(fanFunctionposition, true);
			Spinner_fanFunction.setOnItemSelectedListener(myAdapterViewSelectedListener);
			AndroidUtil.setDropDownWidth(mainView, Spinner_fanFunction, fanFunctions);
			
			// Positions 0 and 1 are written directly to the sysfs GPIO control file, and the fan
			// timer stops. Any other position starts FanManager's timer. This runs on every
			// initViewNeedService call.
			if (fanFunctionposition == 0 || fanFunctionposition == 1) {
				AndroidUtil.writeToDevice(fanFunctionposition,"/sys/class/oem_gpio_ctrl/oem_gpio_ctrl");
				FanManager.getInstance(mainView).stopFanTimer();
			} else {
				FanManager.getInstance(mainView).startFanTimer();
			}
		}
		
		// When power-save levels are enabled and the spinner exists, the level spinner replaces
		// the on/off switch row. This overrides whatever initView decided for both rows.
		if (Config.enableSavePowerLevel() && Spinner_savePowerControl != null) {
			int savePowerLevel = AndroidUtil.loadSharedPreferences(mainView, "SavePowerLevel",Constant.getDefaultSavePowerLevel());
			String[] savePowerArray = mainView.getResources().getStringArray(R.array.savePower);
			ArrayAdapter<String> savePowerAdapter = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(), savePowerArray);
			Spinner_savePowerControl.setAdapter(savePowerAdapter);
			Spinner_savePowerControl.setSelection(savePowerLevel, true);
			Spinner_savePowerControl.setOnItemSelectedListener(myAdapterViewSelectedListener);

			RelativeLayout_savePower.setVisibility(View.GONE);
			RelativeLayout_savePowerControl.setVisibility(View.VISIBLE);
		}
		
		// Two entries, "Mode 1" and "Mode 2", built from R.string.Mode. The stored index defaults
		// to 0.
		if (Spinner_BluetoothAudioMode != null) {
			String[] SaveAudioTypeArray = {String.format(mainView.getString(R.string.Mode), " 1"), 
					String.format(mainView.getString(R.string.Mode), " 2")};
			int BluetoothAudioMode = AndroidUtil.loadSharedPreferences(mainView, "BluetoothAudioMode", 0);

			ArrayAdapter<String> BluetoothAudioModeAdapter  = new ArrayAdapter<String>(mainView,getSpinnerItemLayout(), SaveAudioTypeArray);
			BluetoothAudioModeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			Spinner_BluetoothAudioMode.setAdapter(BluetoothAudioModeAdapter);
			Spinner_BluetoothAudioMode.setOnItemSelectedListener(myAdapterViewSelectedListener);
			Spinner_BluetoothAudioMode.setSelection(BluetoothAudioMode, true);
		}
		
		// Positions are 0 for not set, then 1, 5 and 10 minutes. The stored preference holds the
		// position, not the minutes.
		if (Spinner_VideoSegmentationStorage != null) {
			int VideoSegmentationStorageType = AndroidUtil.loadSharedPreferences(mainView, "VideoSegmentationStorage", Constant.getDefaultVideoSegmentationStorage());
			String[] VideoSegmentationStorageArray = {mainView.getString(R.string.NotSet), 
					String.format(mainView.getString(R.string.Minute), "1"),
					String.format(mainView.getString(R.string.Minute), "5"),
					String.format(mainView.getString(R.string.Minute), "10")};

			ArrayAdapter<String> VideoSegmentationStorageAdapter  = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(), VideoSegmentationStorageArray);
			VideoSegmentationStorageAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			Spinner_VideoSegmentationStorage.setAdapter(VideoSegmentationStorageAdapter);
			Spinner_VideoSegmentationStorage.setOnItemSelectedListener(myAdapterViewSelectedListener);
			Spinner_VideoSegmentationStorage.setSelection(VideoSegmentationStorageType, true);
		}
		
		// Position 0 is internal storage and 1 is external. updateStorageInfo shows this row only
		// when external storage exists and Config allows a change.
		if (Spinner_DefaultStorageLocation != null) {
			int DefaultStorageLocation = AndroidUtil.loadSharedPreferences(mainView, "DefaultStorageLocation", Constant.getDefaultStorageLocation());
			String[] DefaultStorageLocationArray = {mainView.getString(R.string.InternalStorage), 
					mainView.getString(R.string.ExternalStorage)};

			ArrayAdapter<String> DefaultStorageLocationAdapter  = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(), DefaultStorageLocationArray);
			DefaultStorageLocationAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			Spinner_DefaultStorageLocation.setAdapter(DefaultStorageLocationAdapter);
			Spinner_DefaultStorageLocation.setOnItemSelectedListener(myAdapterViewSelectedListener);
			Spinner_DefaultStorageLocation.setSelection(DefaultStorageLocation, true);
		}
		
		// The two lists differ in length, so the same stored index means different durations.
		// Index 1 is 20 seconds in the first list and 30 seconds in the second.
		if (Spinner_AutoExitPrivateCall != null) {
			String[] AutoExitPrivateCallArray;
			if (Config.isToooairVersion()) {
				AutoExitPrivateCallArray = new String[] {mainView.getString(R.string.NotLimited), 
						String.format(mainView.getString(R.string.Second), "20"),
						String.format(mainView.getString(R.string.Second), "30"),
						String.format(mainView.getString(R.string.Second), "60"),
						String.format(mainView.getString(R.string.Second), "90"),
						String.format(mainView.getString(R.string.Second), "120")};
			}else {
				AutoExitPrivateCallArray = new String[] {mainView.getString(R.string.NotLimited), 
					String.format(mainView.getString(R.string.Second), "30"),
					String.format(mainView.getString(R.string.Second), "60"),
					String.format(mainView.getString(R.string.Second), "90"),
					String.format(mainView.getString(R.string.Second), "120")};
			}
			
			// The stored index is not clamped against the list length chosen above.
			int AutoExitPrivateCallType = AndroidUtil.loadSharedPreferences(mainView, "AutoExitPrivateCall", Constant.getDefaultAutoExitPrivateCall());
			ArrayAdapter<String> AutoExitPrivateCallAdapter  = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(), AutoExitPrivateCallArray);
			AutoExitPrivateCallAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			Spinner_AutoExitPrivateCall.setAdapter(AutoExitPrivateCallAdapter);
			Spinner_AutoExitPrivateCall.setOnItemSelectedListener(myAdapterViewSelectedListener);
			Spinner_AutoExitPrivateCall.setSelection(AutoExitPrivateCallType, true);
			AndroidUtil.setDropDownWidth(mainView, Spinner_AutoExitPrivateCall, AutoExitPrivateCallArray);
		} 
		
		
		// getSaveAudioType gives 0, 1 or 2, which match the positions NotSave, Database and
		// LocalFile.
		if (Spinner_saveAudio != null) {
			int saveAudioType = getSaveAudioType();
			
			String[] SaveAudioTypeArray;
			// Converts free bytes on the audio path to whole megabytes. Any amount below 1 MB,
			// including an unreadable path that reports 0, counts as 0 and fails the first test
			// below.
			long AvailableMemorySize_AudioPath = MemoryUtil.getAvailableMemorySize(new File(Config.getAudioPath(mainView))) / (1024 * 1024);
            Log.i(TAG, "AvailableMemorySize_AudioPath:" + AvailableMemorySize_AudioPath);
            
            boolean enableSaveLocalAudio = AndroidUtil.loadSharedPreferences(mainView, Constant. EnableSaveLocalAudio, Constant.getDefaultEnableSaveLocalAudio());
            Log.i(TAG, "enableSaveLocalAudio:" + enableSaveLocalAudio);
            
            // The local-file entry is dropped when free space is between 1 MB and Config's minimum
            // while local saving is not already selected, or when local saving is disabled. For
            // example, with a minimum of 200 MB, 150 MB free and type 1, only two entries show.
            if ((AvailableMemorySize_AudioPath > 0 && AvailableMemorySize_AudioPath <= Config.getMinStorage() && saveAudioType < 2) | !enableSaveLocalAudio) {
			    SaveAudioTypeArray = new String[] {mainView.getString(R.string.NotSave), mainView.getString(R.string.Database)};
            } else {
	    	    SaveAudioTypeArray = new String[] {mainView.getString(R.string.NotSave), 
            	    	mainView.getString(R.string.Database), mainView.getString(R.string.LocalFile)};
            }

			ArrayAdapter<String> SaveAudioTypeAdapter  = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(), SaveAudioTypeArray);
			SaveAudioTypeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			Spinner_saveAudio.setAdapter(SaveAudioTypeAdapter);
			Spinner_saveAudio.setOnItemSelectedListener(myAdapterViewSelectedListener);
			Spinner_saveAudio.setSelection(saveAudioType, true);
			AndroidUtil.setDropDownWidth(mainView, Spinner_saveAudio, SaveAudioTypeArray);
		}
        
        //设置PTT发言时长
		if (Spinner_PTTLimitTime != null) {
			// NTXT adds a fourth, not-limited entry at index 3. Every other version offers 60, 120
			// and 180 seconds at indexes 0 to 2.
			String[] PTTLimitTimeArray;
			if (Config.VersionType == Config.VERSION_NTXT) {
				PTTLimitTimeArray = new String[] {String.format(mainView.getString(R.string.Second), "60"), 
    				String.format(mainView.getString(R.string.Second), "120"),
    				String.format(mainView.getString(R.string.Second), "180"),
    				mainView.getString(R.string.NotLimited)};
			}else {
				PTTLimitTimeArray = new String[] {String.format(mainView.getString(R.string.Second), "60"), 
    				String.format(mainView.getString(R.string.Second), "120"),
    				String.format(mainView.getString(R.string.Second), "180")};
			}
			int PTTLimitTime = AndroidUtil.loadSharedPreferences(mainView, "PTTLimitTime", Constant.getDefaultPTTLimitTime());
			// A stored index past the end selects the last entry. For example, a stored 3 with the
			// three-entry list selects 2, which is 180 seconds.
			PTTLimitTime = PTTLimitTime >= PTTLimitTimeArray.length ? PTTLimitTimeArray.length - 1:PTTLimitTime;
			ArrayAdapter<String> PTTLimitTimeAdapter  = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(), PTTLimitTimeArray);
			PTTLimitTimeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			Spinner_PTTLimitTime.setAdapter(PTTLimitTimeAdapter);
			Spinner_PTTLimitTime.setOnItemSelectedListener(myAdapterViewSelectedListener);
			Spinner_PTTLimitTime.setSelection(PTTLimitTime, true);
			AndroidUtil.setDropDownWidth(mainView, Spinner_PTTLimitTime, PTTLimitTimeArray);
		}
        
        //选择视频采集分辨率
		setVideoResolutionAdapter();
    }
    
    /**
     * A local save outranks recording: SaveAudioLocal true gives 2 whatever RecordAudio holds,
     * RecordAudio alone gives 1, and neither gives 0.
     */
    private int getSaveAudioType() {
    	boolean reocrdAudio = AndroidUtil.loadSharedPreferences(mainView, "RecordAudio", Constant.getDefaultSaveAudio());
		boolean saveAudioLocal = AndroidUtil.loadSharedPreferences(mainView, "SaveAudioLocal", Constant.getDefaultSaveAudioLocal());
        
        if (saveAudioLocal) {
			return 2;
		} else if (reocrdAudio) {
			return 1;
		}
        
        return 0;
	}
    
    /**
     * Called by initViewNeedService and at the end of setVideoSize, so it always uses the current
     * static lists.
     */
    public void setVideoResolutionAdapter() {
    	if (Spinner_resolution != null) {
			int VideoCallResolution = AndroidUtil.loadSharedPreferences(mainView, "VideoRecordResolution", Constant.getDefaultVideoCallResolution());
			String[] VideoCallResolutionArray = getVideoRecordResolution();
			// The preference holds a height, not a position. With the list {"480P","720P"}, a
			// stored 720 selects position 1, and a stored 1080 that is not in the list selects 0.
			VideoCallResolution = getVideoRecordResolutionIndex(VideoCallResolution);
			ArrayAdapter<String> VideoCallResolutionAdapter  = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(), VideoCallResolutionArray);
			VideoCallResolutionAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			Spinner_resolution.setAdapter(VideoCallResolutionAdapter);
			Spinner_resolution.setOnItemSelectedListener(myAdapterViewSelectedListener);
			Spinner_resolution.setSelection(VideoCallResolution, true);
		}
		
		// Uses the same height-to-position conversion as the record spinner, against the upload
		// list.
		if (Spinner_VideoUploadResolution != null) {
			int VideoUploadResolution = AndroidUtil.loadSharedPreferences(mainView, "VideoUploadResolution",Constant.getDefaultVideoUploadResolution());
			String[] VideoUploadResolutionArray = getVideoUploadResolution();
			VideoUploadResolution = getVideoUploadResolutionIndex(VideoUploadResolution);
			ArrayAdapter<String> VideoUploadResolutionAdapter = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(), VideoUploadResolutionArray);
			VideoUploadResolutionAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			Spinner_VideoUploadResolution.setAdapter(VideoUploadResolutionAdapter);
			Spinner_VideoUploadResolution.setOnItemSelectedListener(myAdapterViewSelectedListener);
			Spinner_VideoUploadResolution.setSelection(VideoUploadResolution, true);
		}
	}
    
    /**
     * The row's text is set from outside. The service's Bluetooth handling is what supplies the
     * wording.
     */
    public void setBluetoothStateTextView(String text) {
    	TextView_bluetoothState.setText(text);
    }
    
    /**
     * The String overload takes plain text, and the Spannable overload below keeps styling such as
     * the smaller second line built in onBluetoothBatteryChange.
     */
    public void setBluetoothPTTKeyTextView(String text) {
    	TextView_bluetoothPTTKey.setText(text);
    }
    
    public void setBluetoothPTTKeyTextView(Spannable text) {
    	TextView_bluetoothPTTKey.setText(text);
    }
    
    /**
     * Reads the current level of Config's default stream. The listener is already attached, so
     * this setProgress reaches MainView with fromUser false.
     */
    public void onVolumeChange() {
		AudioManager audioManager = (AudioManager) (mainView.getSystemService(Context.AUDIO_SERVICE));
		SeekBar_volumeControl.setProgress(audioManager.getStreamVolume(Config.getDefaultStreamType()));
	}

	/**
	 * Privilege 16384 controls the video rows and privilege 32 the patrol rows. Each branch sets
	 * every row in its set, so the result does not depend on earlier calls.
	 */
	public void onUpdatePrivilege() {
		if (mainView.getService().hasPrivilege(16384)) {
			// The two resolution rows are withheld for g25_land and for UAV versions even when the
			// privilege is granted.
			if (Config.VersionType != Config.VERSION_g25_land && !Config.isUAVVersion()) {
				setVisibility(RelativeLayout_resolution, View.VISIBLE);
				setVisibility(RelativeLayout_VideoUploadResolution, View.VISIBLE);
			}
			setVisibility(RelativeLayout_setVideoDispatcher, View.VISIBLE);
			setVisibility(RelativeLayout_WatermarkLocation, View.VISIBLE);
			setVisibility(RelativeLayout_VideoChatObject, View.VISIBLE);
			RelativeLayout_uploadPhoto.setVisibility(View.VISIBLE);
			Setting_View8.setVisibility(View.VISIBLE);
			setVisibility(RelativeLayout_VideoSegmentationStorage, View.VISIBLE);
			// The video volume row needs both Config checks. Without them, it keeps its current
			// visibility.
			if(Config.canControlVideoVolume() && Config.canControlSeekBar())
				setVisibility(RelativeLayout_VideoVolumeControl, View.VISIBLE);

			if(!Config.isFangyuanVersion())
				setVisibility(RelativeLayout_AddWatermark, View.VISIBLE);

			setVisibility(RelativeLayout_KeepScreenOn, View.VISIBLE);
			boolean supportH265 = AndroidUtil.isH265EncoderSupport();
			boolean enableH265 = AndroidUtil.loadSharedPreferences(mainView, Constant.EnableH265, Constant.getDefaultEnableH265()).booleanValue();
			// The H265 row appears when the device has an encoder and the stored preference or the
			// build's default enables it, so a build that ships H265 can switch it back on.
			if (supportH265 && (enableH265 || Constant.getDefaultEnableH265())){
				setVisibility(RelativeLayout_EnableH265Encoding, View.VISIBLE);
			}
			setVisibility(RelativeLayout_UVCCamera,View.VISIBLE);
			setVisibility(RelativeLayout_UVCCameraFormat,View.VISIBLE);
		} else {
			// This branch also hides DoubleCodeStreams and View8, matching onOffline's list for
			// the video rows.
			setVisibility(RelativeLayout_resolution, View.GONE);
			setVisibility(RelativeLayout_VideoVolumeControl, View.GONE);
			setVisibility(RelativeLayout_VideoUploadResolution, View.GONE);
			RelativeLayout_uploadPhoto.setVisibility(View.GONE);
			RelativeLayout_DoubleCodeStreams.setVisibility(View.GONE);
			setVisibility(RelativeLayout_setVideoDispatcher, View.GONE);
			setVisibility(RelativeLayout_WatermarkLocation, View.GONE);
			setVisibility(RelativeLayout_VideoChatObject, View.GONE);
			setVisibility(RelativeLayout_VideoSegmentationStorage, View.GONE);
			setVisibility(RelativeLayout_AddWatermark, View.GONE);
			setVisibility(RelativeLayout_KeepScreenOn, View.GONE);
			setVisibility(RelativeLayout_EnableH265Encoding, View.GONE);
			setVisibility(RelativeLayout_UVCCamera,View.GONE);
			setVisibility(RelativeLayout_UVCCameraFormat,View.GONE);
			Setting_View8.setVisibility(View.GONE);
		}

		// Check-in and patrol reminder follow privilege 32, while AutoPatrol is set GONE in both
		// branches.
		if (mainView.getService().hasPrivilege(32)) {
			RelativeLayout_checkIn.setVisibility(View.VISIBLE);
			RelativeLayout_patrolReminder.setVisibility(View.VISIBLE);
			RelativeLayout_AutoPatrol.setVisibility(View.GONE);
			Setting_View6.setVisibility(View.VISIBLE);
		} else {
			RelativeLayout_checkIn.setVisibility(View.GONE);
			RelativeLayout_patrolReminder.setVisibility(View.GONE);
			RelativeLayout_AutoPatrol.setVisibility(View.GONE);
			Setting_View6.setVisibility(View.GONE);
		}
		// Rebuilds the groups so the expandable view reflects the visibility set above.
		updateSettingItems();
	}

	/**
	 * Only the Account key is acted on, and every other key returns without change. The key must
	 * not be null, because equals is called on it.
	 */
	public void onSharedPreferenceChanged(final String key) {
			if (key.equals("Account")) {
				String account = AndroidUtil.loadSharedPreferences(mainView, "Account", null);
				if (TextView_account != null) {
					TextView_account.setText(account);
				}
				// The expiry date and the last location belonged to the previous account, so they
				// are blanked until new data arrives.
				if (TextView_expireDate != null) {
					TextView_expireDate.setText(null);
					TextView_expireDate.setVisibility(View.GONE);
					setVisibility(TextView_expireDate_head, View.GONE);
				}
				// The three location views are reset to the Empty string resource rather than
				// null, matching their start-up text.
				if (TextView_Time_LastLocation != null) {
					TextView_Time_LastLocation.setText(mainView.getString(R.string.Empty));
				}
				if (TextView_Lng != null) {
					TextView_Lng.setText(mainView.getString(R.string.Empty));
				}
				if (TextView_Lat != null) {
					TextView_Lat.setText(mainView.getString(R.string.Empty));
				}
			}
	}

	/**
	 * The group lists are passed by reference before the adapter is set. updateSettingItems can
	 * then fill them because ExpandView_setting is no longer null.
	 */
	public void initExpandSetting() {
		ExpandView_setting = (MyExpandView) mainView.getLayoutInflater().inflate(R.layout.expand_view, null);
		ExpandView_setting.setGroupNames(settingGroupNames);
		ExpandView_setting.setItems(settingItems);
		SettingExpandViewAdapter adapter = new SettingExpandViewAdapter();
		ExpandView_setting.setAdapter(adapter);
		// The first rebuild happens here, before the view is added to the screen.
		updateSettingItems();

		// Switches from the flat scroll layout to the grouped one, and later visibility changes
		// decide which rows appear inside.
		setVisibility(ScrollView_setting_expend, View.VISIBLE);
		setVisibility(ScrollView_setting_content, View.GONE);

		// A tap collapses an open group. Otherwise it expands at once or waits for a password
		// check.
		ExpandView_setting.setOnGroupClickListener(new MyExpandView.OnGroupClickListener() {
			@Override
			public void onGroupClick(int groupPosition) {
				Log.i("onGroupClick", "position:" + groupPosition);
				// In China or in custom login mode, the group opens without a check.
				if (ExpandView_setting.isGroupExpanded(groupPosition))
					ExpandView_setting.collapseGroup(groupPosition);
				else {
					int loginMode = AndroidUtil.loadSharedPreferences(mainView, Constant.LoginMode, Constant.LoginMode_Country).intValue();

					// Outside China and in any login mode but 2, a saved account must pass the app password check first
					if (CountryMap.getCountry().isChina(PocService.getCountryIndex(mainView))
							|| loginMode == Constant.LoginMode_Custom) {
						ExpandView_setting.expandGroup(groupPosition);
					} else {
						// TextUtils.isEmpty treats both null and "" as no saved account, and then
						// the group opens without a check.
						String base = AndroidUtil.loadSharedPreferences(mainView, "Account", null);
						if (TextUtils.isEmpty(base)) {
							ExpandView_setting.expandGroup(groupPosition);
						} else {
							// The position is remembered first, so expandSettingGroup can open it
							// if the password check succeeds.
							lastExpandGroupPosition = groupPosition;
							mainView.getAppPasswordManager().checkAppPassword();
						}
					}
				}
			}
		});

		ExpandView_setting.setOnGroupExpandListener(new MyExpandView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(final int groupPosition, final View groupView) {
				// Posting defers the check until after the expansion is laid out, so the group's
				// height and visible rectangle are current.
				mainView.getHandler().post(new Runnable() {
					@Override
					public void run() {
						// Scroll the expanded group into view when it is not visible
						if (!groupView.getLocalVisibleRect(new Rect())) {
							// The scroll target is the header height plus the group view's height
							// times its position. For example, a 200-pixel header, 60-pixel groups
							// and position 3 scroll to 380. This assumes every group view is the
							// same height.
							int position = groupPosition < 0 ? 0 : groupPosition;
							int height = groupView.getHeight () * position;
							ScrollView_setting_expend.smoothScrollTo(0, RelativeLayout_head.getHeight() + height);
						}
					}
				});

			}
		});

		// The content layout is rebuilt as the header followed by the chosen rows. addView
		// detaches each row from its old parent first.
		addView(LinearLayout_setting_content, RelativeLayout_head);
		// Simple-PTT versions skip the grouped view entirely and list six fixed rows.
		if (Config.IsSimplePTTViewVersion()) {
			addView(LinearLayout_setting_content, RelativeLayout_autoStartUI);
			addView(LinearLayout_setting_content, RelativeLayout_autoLogin);
			addView(LinearLayout_setting_content, RelativeLayout_voiceBroadcast);
			addView(LinearLayout_setting_content, RelativeLayout_systemSetting);
			addView(LinearLayout_setting_content, RelativeLayout_versionUpdate);
			addView(LinearLayout_setting_content, RelativeLayout_exit);
		} else {
			// Version type 274 gets no grouped view, only the fixed rows below it.
			if (Config.VersionType != 274) {
				addView(LinearLayout_setting_content, ExpandView_setting);
			}
			addView(LinearLayout_setting_content, RelativeLayout_systemSetting);
			addView(LinearLayout_setting_content, RelativeLayout_AppSetting);
			addView(LinearLayout_setting_content, RelativeLayout_AppList);
			addView(LinearLayout_setting_content, RelativeLayout_clearRecord);
			addView(LinearLayout_setting_content, RelativeLayout_versionUpdate);
			addView(LinearLayout_setting_content, RelativeLayout_exit);
		}
		// A LayoutTransition animates later changes to the content layout's children, such as rows
		// appearing or disappearing.
		LayoutTransition transition = new LayoutTransition();
		LinearLayout_setting_content.setLayoutTransition(transition);
	}


	/**
	 * A View can have only one parent, and ViewGroup.addView throws IllegalStateException
	 * otherwise, so the child is detached first. A null child is ignored after being logged.
	 */
	public void addView(ViewGroup parentView, View childView) {
		Log.i(TAG, "addView:" + childView);
		if (childView != null) {
			if (childView.getParent() != null) {
				((ViewGroup) childView.getParent()).removeView(childView);
			}
			parentView.addView(childView);
		}
	}

	/**
	 * initExpandSetting must have run first, since ExpandView_setting is null until then.
	 */
	public void expandSettingGroup() {
		ExpandView_setting.expandGroup(lastExpandGroupPosition);
	}

	/**
	 * Rows that are INVISIBLE or GONE are skipped. Collected rows are detached from their current
	 * parent so the expandable view can hold them.
	 */
	public void addSettingItemViews(ArrayList<View> settingItemViews, View childView) {
		if (childView == null)
			return;

		if (childView.getVisibility() == View.VISIBLE)
		{
			if (childView.getParent() != null)
			{
				((ViewGroup) childView.getParent()).removeView(childView);
			}

			settingItemViews.add(childView);
		}
	}



	/**
	 * Group names here are English literals rather than string resources, so they do not follow
	 * the locale.
	 */
	public void initSettingItems_digi() {
		settingItems.clear();
		settingGroupNames.clear();

		ArrayList<View> groupItems = new ArrayList<View>();

		addSettingItemViews(groupItems, RelativeLayout_autoLogin);
		addSettingItemViews(groupItems, RelativeLayout_autoStartUI);
		addSettingItemViews(groupItems, RelativeLayout_voiceBroadcast);
		addSettingItemViews(groupItems, RelativeLayout_messageBroadcast);
		addSettingItemViews(groupItems, RelativeLayout_saveAudio);
		addSettingItemViews(groupItems, RelativeLayout_Speex);
		addSettingItemViews(groupItems, RelativeLayout_adaptiveDecoding);
		addSettingItemViews(groupItems, RelativeLayout_displayMicrophone);
		addSettingItemViews(groupItems, RelativeLayout_displayPTT);
		addSettingItemViews(groupItems, RelativeLayout_displaySOS);
		addSettingItemViews(groupItems, RelativeLayout_savePower);
		addSettingItemViews(groupItems, RelativeLayout_EnableSleep);
		addSettingItemViews(groupItems, RelativeLayout_savePowerControl);
		// Each group is added only when it holds at least one row, which keeps the names and item
		// lists the same length.
		if (groupItems.size() > 0){
			settingGroupNames.add("Basic setting");
			settingItems.add(groupItems);
		}



		groupItems = new ArrayList<View>();
		addSettingItemViews(groupItems, RelativeLayout_speechPromptingStart);
		addSettingItemViews(groupItems, RelativeLayout_speechPromptingEnd);
		addSettingItemViews(groupItems, RelativeLayout_busyAlert);
		if (groupItems.size() > 0){
			settingGroupNames.add("Beep tone");
			settingItems.add(groupItems);
		}

		groupItems = new ArrayList<View>();
		addSettingItemViews(groupItems, RelativeLayout_loudnessEnhance);
		addSettingItemViews(groupItems, RelativeLayout_volumeControl);
		if (groupItems.size() > 0){
			settingGroupNames.add("Audio setting");
			settingItems.add(groupItems);
		}

		groupItems = new ArrayList<View>();
		addSettingItemViews(groupItems, RelativeLayout_BrightScreenWhenCalling);
		addSettingItemViews(groupItems, RelativeLayout_BrightScreenWhenReceiving);
		if (groupItems.size() > 0){
			settingGroupNames
					.add("Bright screen selection");
			settingItems.add(groupItems);
		}

		groupItems = new ArrayList<View>();
		addSettingItemViews(groupItems, RelativeLayout_showNetworkSpeed);
		addSettingItemViews(groupItems, RelativeLayout_versionUpdate);
		addSettingItemViews(groupItems, RelativeLayout_exit);
		if (groupItems.size() > 0){
			settingGroupNames.add("Ohters");
			settingItems.add(groupItems);
		}
	}

	/**
	 * Simple-PTT versions return before clearing, so the lists keep whatever they held.
	 */
	public void initSettingItems(){		
		if(Config.IsSimplePTTViewVersion())
			return;

		settingItems.clear();
		settingGroupNames.clear();		

		ArrayList<View> itemArrayList_Patrol = new ArrayList<View>();		
		// The guangming version leaves check-in out of the Patrol group.
		if(Config.VersionType != Config.VERSION_zfy_guangming)
			addSettingItemViews(itemArrayList_Patrol, RelativeLayout_checkIn);
		addSettingItemViews(itemArrayList_Patrol, RelativeLayout_patrolReminder);
		addSettingItemViews(itemArrayList_Patrol, RelativeLayout_AutoPatrol);
		if(itemArrayList_Patrol.size() > 0){
			settingGroupNames.add(mainView.getString(R.string.Patrol));
			settingItems.add(itemArrayList_Patrol);
		}

		ArrayList<View> itemArrayList_Video = new ArrayList<View>();
		addSettingItemViews(itemArrayList_Video, RelativeLayout_VideoVolumeControl);
		addSettingItemViews(itemArrayList_Video, RelativeLayout_resolution);
		addSettingItemViews(itemArrayList_Video, RelativeLayout_VideoUploadResolution);
		addSettingItemViews(itemArrayList_Video, RelativeLayout_VideoSegmentationStorage);
		addSettingItemViews(itemArrayList_Video, RelativeLayout_VideoChatObject);
		addSettingItemViews(itemArrayList_Video, RelativeLayout_setVideoDispatcher);			
		addSettingItemViews(itemArrayList_Video, RelativeLayout_WatermarkLocation);
		addSettingItemViews(itemArrayList_Video, RelativeLayout_uploadPhoto);
		addSettingItemViews(itemArrayList_Video, RelativeLayout_AddWatermark);
		addSettingItemViews(itemArrayList_Video, RelativeLayout_KeepScreenOn);
		addSettingItemViews(itemArrayList_Video, RelativeLayout_EnableH265Encoding);
		addSettingItemViews(itemArrayList_Video, RelativeLayout_UVCCamera);
		addSettingItemViews(itemArrayList_Video, RelativeLayout_UVCCameraFormat);
		if(itemArrayList_Video.size() > 0){
			settingGroupNames.add(mainView.getString(R.string.Video));
			settingItems.add(itemArrayList_Video);
		}

		ArrayList<View> itemArrayList_Audio = new ArrayList<View>();	
		addSettingItemViews(itemArrayList_Audio,RelativeLayout_AudioSource);
		addSettingItemViews(itemArrayList_Audio,RelativeLayout_RecordingVolume);
		addSettingItemViews(itemArrayList_Audio,RelativeLayout_loudnessEnhance);
		addSettingItemViews(itemArrayList_Audio,RelativeLayout_EnablePTT);
		addSettingItemViews(itemArrayList_Audio, RelativeLayout_Speex);
		addSettingItemViews(itemArrayList_Audio, RelativeLayout_adaptiveDecoding);
		addSettingItemViews(itemArrayList_Audio, RelativeLayout_saveAudio);
		// The auto-exit picker is offered only when Config sets no fixed auto-exit time, that is,
		// when it returns 0.
		if(Config.getAutoExitPrivateCallTime() == 0)
			addSettingItemViews(itemArrayList_Audio, RelativeLayout_AutoExitPrivateCall);//自动退出无人应答对讲
		addSettingItemViews(itemArrayList_Audio, RelativeLayout_PTTLimitTime);
		if(itemArrayList_Audio.size() > 0){
			settingGroupNames.add(mainView.getString(R.string.PTTCall));
			settingItems.add(itemArrayList_Audio);
		}

		ArrayList<View> itemArrayList_Sound = new ArrayList<View>();	
		addSettingItemViews(itemArrayList_Sound,RelativeLayout_volumeControl);
		addSettingItemViews(itemArrayList_Sound,RelativeLayout_voiceBroadcast);
		addSettingItemViews(itemArrayList_Sound,RelativeLayout_messageBroadcast);
		addSettingItemViews(itemArrayList_Sound,RelativeLayout_speechPromptingStart);
		addSettingItemViews(itemArrayList_Sound,RelativeLayout_speechPromptingEnd);
		addSettingItemViews(itemArrayList_Sound,RelativeLayout_prompt);
		addSettingItemViews(itemArrayList_Sound,RelativeLayout_StartSendPrompt);
		addSettingItemViews(itemArrayList_Sound,RelativeLayout_EndSendPrompt);
		addSettingItemViews(itemArrayList_Sound,RelativeLayout_StartReceivePrompt);
		addSettingItemViews(itemArrayList_Sound,RelativeLayout_EndReceivePrompt);
		addSettingItemViews(itemArrayList_Sound,RelativeLayout_promptVolumeControl);
		addSettingItemViews(itemArrayList_Sound,RelativeLayout_busyAlert);
		addSettingItemViews(itemArrayList_Sound,RelativeLayout_SoundMode);
		addSettingItemViews(itemArrayList_Sound,RelativeLayout_TTSEngine);
		if(itemArrayList_Sound.size() > 0){
			settingGroupNames.add(mainView.getString(R.string.Voice));
			settingItems.add(itemArrayList_Sound);
		}

		ArrayList<View> itemArrayList_Display = new ArrayList<View>();
		addSettingItemViews(itemArrayList_Display,RelativeLayout_style);
		addSettingItemViews(itemArrayList_Display, RelativeLayout_DefaultMenu);
		addSettingItemViews(itemArrayList_Display,RelativeLayout_displaySOS);
		addSettingItemViews(itemArrayList_Display,RelativeLayout_displayPTT);
		addSettingItemViews(itemArrayList_Display,RelativeLayout_bigPTT);
		addSettingItemViews(itemArrayList_Display,RelativeLayout_displayMicrophone);
		addSettingItemViews(itemArrayList_Display,RelativeLayout_BrightScreenWhenCalling);
		addSettingItemViews(itemArrayList_Display,RelativeLayout_BrightScreenWhenReceiving);
		addSettingItemViews(itemArrayList_Display,RelativeLayout_ShowNameOnMap);
		addSettingItemViews(itemArrayList_Display,RelativeLayout_ShowOfflineUser);
		addSettingItemViews(itemArrayList_Display,RelativeLayout_showNetworkSpeed);
		addSettingItemViews(itemArrayList_Display,RelativeLayout_map);
		addSettingItemViews(itemArrayList_Display,RelativeLayout_standbyFlashingLight);
		addSettingItemViews(itemArrayList_Display,RelativeLayout_StandbyDisplay);
		addSettingItemViews(itemArrayList_Display,RelativeLayout_EnterSpeakerGroup);
		addSettingItemViews(itemArrayList_Display,RelativeLayout_HangUpGroup);
		addSettingItemViews(itemArrayList_Display,RelativeLayout_AutomaticRotation);
		if(itemArrayList_Display.size() > 0){
			settingGroupNames.add(mainView.getString(R.string.Display));
			settingItems.add(itemArrayList_Display);
		}

		// The Bluetooth group is built only when an adapter exists and is enabled. That is why
		// onBluetoothConnected rebuilds the groups.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if(adapter != null && adapter.isEnabled()){
			ArrayList<View> itemArrayList_Bluetooth = new ArrayList<View>();		
			addSettingItemViews(itemArrayList_Bluetooth, RelativeLayout_BluetoothAudioMode);
			addSettingItemViews(itemArrayList_Bluetooth, RelativeLayout_bluetoothSPP);
			addSettingItemViews(itemArrayList_Bluetooth, RelativeLayout_bluetoothState);
			addSettingItemViews(itemArrayList_Bluetooth, RelativeLayout_blueToothFunction);
			addSettingItemViews(itemArrayList_Bluetooth, LinearLayout_autoConnectBluetoothBLE);
			if(itemArrayList_Bluetooth.size() > 0){
				settingGroupNames.add(mainView.getString(R.string.BluetoothBLE));			    
				settingItems.add(itemArrayList_Bluetooth);
			}
		}

		ArrayList<View> itemArrayList_Storage = new ArrayList<View>();
		addSettingItemViews(itemArrayList_Storage,RelativeLayout_InternalStorage);
		addSettingItemViews(itemArrayList_Storage,RelativeLayout_ExternalStorage);
		addSettingItemViews(itemArrayList_Storage, RelativeLayout_DefaultStorageLocation);
		if(itemArrayList_Storage.size() > 0){
			settingGroupNames.add(mainView.getString(R.string.Storage));			    
			settingItems.add(itemArrayList_Storage);
		}
		
		ArrayList<View> itemArrayList_Other = new ArrayList<View>();
		addSettingItemViews(itemArrayList_Other,RelativeLayout_KnobFunction);
		addSettingItemViews(itemArrayList_Other,RelativeLayout_autoStartUI);
		addSettingItemViews(itemArrayList_Other,RelativeLayout_autoLogin);
		addSettingItemViews(itemArrayList_Other, RelativeLayout_savePower);
		addSettingItemViews(itemArrayList_Other, RelativeLayout_savePowerControl);
		addSettingItemViews(itemArrayList_Other, RelativeLayout_EnableSleep);
		addSettingItemViews(itemArrayList_Other, RelativeLayout_uploadGPSOnly);		
		addSettingItemViews(itemArrayList_Other, RelativeLayout_keepScreenOnAllTime);
		addSettingItemViews(itemArrayList_Other,RelativeLayout_autoLogOff);
		addSettingItemViews(itemArrayList_Other,RelativeLayout_FallAlarm);
		addSettingItemViews(itemArrayList_Other,RelativeLayout_UDiskMode);
		addSettingItemViews(itemArrayList_Other,RelativeLayout_LastLocation);
		addSettingItemViews(itemArrayList_Other,RelativeLayout_setPromptedUser);
		addSettingItemViews(itemArrayList_Other,RelativeLayout_fanFunction);
		addSettingItemViews(itemArrayList_Other,RelativeLayout_ReceiveSOS);
		addSettingItemViews(itemArrayList_Other,RelativeLayout_customizeSOSButton);
		addSettingItemViews(itemArrayList_Other,RelativeLayout_customizePTTButton);
		addSettingItemViews(itemArrayList_Other,RelativeLayout_customizeLastVoiceButton);
		if(Config.VersionType == Config.VERSION_zfy_guangming){
			addSettingItemViews(itemArrayList_Other,RelativeLayout_openMap);
			addSettingItemViews(itemArrayList_Other,RelativeLayout_fileUpload);
		}		
		// The message list is forced visible before it is collected, since addSettingItemViews
		// skips rows that are not VISIBLE.
		if(Config.isFangyuanVersion()){
			RelativeLayout_MessageList.setVisibility(View.VISIBLE);
			addSettingItemViews(itemArrayList_Other,RelativeLayout_MessageList);
		}
		addSettingItemViews(itemArrayList_Other,RelativeLayout_Status);		
		addSettingItemViews(itemArrayList_Other, RelativeLayout_MqttUrl);
		if(itemArrayList_Other.size() > 0){
			settingGroupNames.add(mainView.getString(R.string.Other));
			settingItems.add(itemArrayList_Other);
		}		
	}

	/**
	 * Builds two short groups, Video and Voice, for the Fangzoushi version.
	 */
	public void initSettingItems_shangchang(){
		settingItems.clear();
		settingGroupNames.clear();		
		ArrayList<View> itemArrayList_Video = new ArrayList<>();
		addSettingItemViews(itemArrayList_Video, RelativeLayout_VideoVolumeControl);
		addSettingItemViews(itemArrayList_Video, RelativeLayout_resolution);
		addSettingItemViews(itemArrayList_Video, RelativeLayout_VideoChatObject);
		if(itemArrayList_Video.size() > 0){
			settingGroupNames.add(mainView.getString(R.string.Video));
			settingItems.add(itemArrayList_Video);
		}
		ArrayList<View> itemArrayList_Sound = new ArrayList<>();	
		addSettingItemViews(itemArrayList_Sound,RelativeLayout_volumeControl);
		if(itemArrayList_Sound.size() > 0){
			settingGroupNames.add(mainView.getString(R.string.Voice));
			settingItems.add(itemArrayList_Sound);
		}
	}

	/**
	 * The version decides which builder fills the lists. notifyDataSetChanged then tells the view
	 * that its shared lists changed in place.
	 */
	public void updateSettingItems(){
		// only rebuilt when settings are shown as an expandable list (show type 2)
		if(ExpandView_setting != null && Config.getSettingShowType()==2){
			if(Config.VersionType == Config.VERSION_Digi){
				initSettingItems_digi();
			}else if(Config.VersionType == Config.VERSION_Fangzoushi){
				initSettingItems_shangchang();				
			}else{
				initSettingItems();
			}
			ExpandView_setting.notifyDataSetChanged();
		}			
	}
	
	/**
	 * Hides the TTS row on every call, then regroups. It is called at the end of initView and on a
	 * locale change.
	 */
	public void updateTTSEngineVisibility() {
		setVisibility(RelativeLayout_TTSEngine, View.GONE);
		updateSettingItems();
	}

    /**
     * Run once the service is up. Most switches get MainView's listener before setChecked, and
     * CompoundButton calls it only when the state actually changes, so restoring a stored value
     * can reach MainView.
     */
    public void updateSettingChecked() {
        // Listener first, then the check. Restoring a stored 1 checks SOS and writes 1 back to
        // BlueToothFunction.
        RadioGroup_blueToothFunction.setOnCheckedChangeListener(myRadioGroupCheckedChangeListener);
        int id = AndroidUtil.loadSharedPreferences(mainView, "BlueToothFunction", 0);
        if (id == 0) {
            RadioButton_PTT.setChecked(true);
        } else {
            RadioButton_SOS.setChecked(true);
        }

        // This switch exists in every layout, since it is used without a null check.
        boolean savePower = AndroidUtil.loadSharedPreferences(mainView, "SavePower", Constant.getDefaultSavePower());
        Switch_savePower.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Switch_savePower.setChecked(savePower);

        if (Switch_EnableSleep != null) {
            boolean enableSleep = AndroidUtil.loadSharedPreferences(mainView, Constant.EnableSleep, Constant.getDefaultEnableSleep());
            Switch_EnableSleep.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
            Switch_EnableSleep.setChecked(enableSleep);
        }

        if (Switch_autoLogOff != null) {
            boolean autoLogOff = AndroidUtil.loadSharedPreferences(mainView, Constant.AutoLogOff, Constant.getDefaultAutoLogOff());
            Switch_autoLogOff.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
            Switch_autoLogOff.setChecked(autoLogOff);
        }

        if (Switch_keepScreenOnAllTime != null) {
            boolean keepScreenOnAllTime = AndroidUtil.loadSharedPreferences(mainView, Constant.KeepScreenOnAllTime, Constant.getDefaultKeepScreenOnAllTime());
            Switch_keepScreenOnAllTime.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
            Switch_keepScreenOnAllTime.setChecked(keepScreenOnAllTime);
        }

        // Defaults to true when the preference is missing, with no Constant default.
        Boolean StandbyFlashingLight = AndroidUtil.loadSharedPreferences(mainView, "StandbyFlashingLight", true);
        Switch_standbyFlashingLight.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Switch_standbyFlashingLight.setChecked(StandbyFlashingLight);

        //是否只上传定位
        Switch_uploadGPSOnly.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean uploadGPSOnly = AndroidUtil.loadSharedPreferences(mainView, "UploadGPSOnly", Constant.getDefaultUploadGPSOnly());
        Switch_uploadGPSOnly.setChecked(uploadGPSOnly);
        if (Switch_FallAlarm != null) {
            Switch_FallAlarm.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
            Boolean fallAlarm = AndroidUtil.loadSharedPreferences(mainView, "FallDetection", Constant.getDefaultFallDetection());
            Switch_FallAlarm.setChecked(fallAlarm);
        }

        // The value comes from the service's live state, not from preferences. It is checked
        // before the listener is attached, so restoring it does not reach MainView.
        if (Switch_UDiskMode != null) {
            boolean UDiskMode = mainView.getService().isUDiskMode();
            Switch_UDiskMode.setChecked(UDiskMode);
            Switch_UDiskMode.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        }
        //开机自启动
        Switch_autoStartUI.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean autoStart = AndroidUtil.loadSharedPreferences(mainView, "AutoStartUI", Constant.getDefaultAutoStart());
        Switch_autoStartUI.setChecked(autoStart);

        //自动登录
        Switch_autoLogin.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        // The fallback for auto-login comes from Constant.getAutoLogin, which takes mainView as
        // its context.
        Boolean autoLogin = AndroidUtil.loadSharedPreferences(mainView, "AutoLogin", Constant.getAutoLogin(mainView));
        Switch_autoLogin.setChecked(autoLogin);


        Switch_voiceBroadcast.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean voiceBroadcast = AndroidUtil.loadSharedPreferences(mainView, "VoiceBroadcast", Constant.getDefaultVoiceBroadcast());
        Switch_voiceBroadcast.setChecked(voiceBroadcast);

        Switch_messageBroadcast.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean messageBroadcast = AndroidUtil.loadSharedPreferences(mainView, "MessageBroadcast", Constant.getDefaultMessageBroadcast());
        Switch_messageBroadcast.setChecked(messageBroadcast);

        Switch_BrightScreenWhenReceiving.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean brightScreenWhenReceiving = AndroidUtil.loadSharedPreferences(mainView, "BrightScreenWhenReceiving", Constant.getDefaultBrightScreenWhenReceiving());
        Switch_BrightScreenWhenReceiving.setChecked(brightScreenWhenReceiving);

        //接收到叫呼时屏幕亮屏
        Switch_BrightScreenWhenCalling.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean brightScreenWhenCalling = AndroidUtil.loadSharedPreferences(mainView, "BrightScreenWhenCalling", Constant.getDefaultBrightScreenWhenCalling());
        Switch_BrightScreenWhenCalling.setChecked(brightScreenWhenCalling);

        //显示SOS
        Switch_displaySOS.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean displaySOS = AndroidUtil.loadSharedPreferences(mainView, "DisplaySOS", Constant.getDefaultDisplaySOS());
        Switch_displaySOS.setChecked(displaySOS);


        if (Switch_EnterSpeakerGroup != null) {
            Switch_EnterSpeakerGroup.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
            Boolean enterSpeakerGroup = AndroidUtil.loadSharedPreferences(mainView, Constant.EnterSpeakerGroup, Constant.getDefaultEnterSpeakerGroup());
            Switch_EnterSpeakerGroup.setChecked(enterSpeakerGroup);
        }

        if ( Switch_HangUpGroup != null) {
            Switch_HangUpGroup.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
            Boolean hangUpGroup = AndroidUtil.loadSharedPreferences(mainView, Constant.HangUpGroup, Constant.getDefaultHangUpGroup());
            Switch_HangUpGroup.setChecked(hangUpGroup);
        }

        //显示PTT
        Switch_displayPTT.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        // The default depends on whether MainView reports a big screen.
        Boolean diaplayPTT = AndroidUtil.loadSharedPreferences(mainView, "DisplayPTT", Constant.getDefaultDisplayPTT(mainView.isBigScreen()));
        Switch_displayPTT.setChecked(diaplayPTT);

        Switch_showNetworkSpeed.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean showNetworkSpeed = AndroidUtil.loadSharedPreferences(mainView, "ShowNetworkSpeed", Constant.getDefaultShowNetworkSpeed());
        Switch_showNetworkSpeed.setChecked(showNetworkSpeed);

        Switch_displayMicrophone.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean displayMicroPhone = AndroidUtil.loadSharedPreferences(mainView, "DisplayMicrophone", Constant.getDefaultDisplayMicrophone());
        Switch_displayMicrophone.setChecked(displayMicroPhone);

        //自动连接蓝牙
        Switch_autoConnectBluetoothBLE.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean autoConnectBluetooth = AndroidUtil.loadSharedPreferences(mainView, "AutoConnectBluetoothBLE", Constant.getDefaultAutoConnectBluetoothBLE());
        Switch_autoConnectBluetoothBLE.setChecked(autoConnectBluetooth);

        //保存录音
        Switch_saveAudio.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean saveAudio = AndroidUtil.loadSharedPreferences(mainView, "RecordAudio", Constant.getDefaultSaveAudio());
        Switch_saveAudio.setChecked(saveAudio);

        //智能解码
        Switch_adaptiveDecoding.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean adaptiveDecoding = AndroidUtil.loadSharedPreferences(mainView, "AdaptiveDecoding", Constant.getDefaultAdaptiveDecoding());
        Log.i(TAG, "adaptiveDecoding:" + adaptiveDecoding);
        Switch_adaptiveDecoding.setChecked(adaptiveDecoding);

        //免提模式
        if (Switch_SoundMode != null) {
            Switch_SoundMode.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
            Boolean soundMode = AndroidUtil.loadSharedPreferences(mainView, "DisplaySoundMode", false);
            Switch_SoundMode.setChecked(soundMode);
        }

        Switch_showOfflineUser.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean showOfflineUser = AndroidUtil.loadSharedPreferences(mainView, "ShowOfflineUser", Constant.getDefaultShowOffLineUser());
        Switch_showOfflineUser.setChecked(showOfflineUser);


        if (Switch_AutomaticRotation != null) {
            Switch_AutomaticRotation.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
            Boolean autoRotate = AndroidUtil.loadSharedPreferences(mainView, Constant.AutomaticRotation, Constant.getDefaultAutomaticRotation());
            Switch_AutomaticRotation.setChecked(autoRotate);
        }

        if (Switch_StandbyDisplay != null) {
            Switch_StandbyDisplay.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
            Boolean standbyDisplay = AndroidUtil.loadSharedPreferences(mainView, "StandbyDisplay", Constant.getDefaultStandbyDisplay());
            Switch_StandbyDisplay.setChecked(standbyDisplay);
        }

        if (Switch_uploadPhoto != null) {
            Switch_uploadPhoto.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
            Boolean uploadPhoto = AndroidUtil.loadSharedPreferences(mainView, "UploadPhoto", true);
            Switch_uploadPhoto.setChecked(uploadPhoto);
        }
        if (Switch_AddWatermark != null) {
            Switch_AddWatermark.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
            Boolean addWatermark = AndroidUtil.loadSharedPreferences(mainView, "AddWatermark", Constant.getDefaultAddWatermark());
            Switch_AddWatermark.setChecked(addWatermark);
        }
        //视频的时候屏幕常亮
        if (Switch_KeepScreenOn != null) {
            Switch_KeepScreenOn.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
            Boolean keepScreenOn = AndroidUtil.loadSharedPreferences(mainView, Constant.KeepScreenOnWhenVideo, Constant.getDefaultKeepScreenOnWhenVideo());
            Switch_KeepScreenOn.setChecked(keepScreenOn);

        }
        if (Switch_EnableH265Encoding != null) {
            Switch_EnableH265Encoding.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
            Boolean enableH265 = AndroidUtil.loadSharedPreferences(mainView, Constant.EnableH265, Constant.getDefaultEnableH265());
            Switch_EnableH265Encoding.setChecked(enableH265);
        }

        if (Switch_DoubleCodeStreams != null) {
            Switch_DoubleCodeStreams.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
            Boolean doubleCodeStreams = AndroidUtil.loadSharedPreferences(mainView, "DoubleCodeStreams", Constant.getDefaultDoubleCodeStreams());
            Switch_DoubleCodeStreams.setChecked(doubleCodeStreams);
        }

        Switch_speechPromptingStart.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean speechPromptingStart = AndroidUtil.loadSharedPreferences(mainView, "SpeechPromptingStart", Constant.getDefaultSpeechPromptingStart());
        Switch_speechPromptingStart.setChecked(speechPromptingStart);

        Switch_speechPromptingEnd.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean speechPromptingEnd = AndroidUtil.loadSharedPreferences(mainView, "SpeechPromptingEnd", Constant.getDefaultSpeechPromptingEnd());
        Switch_speechPromptingEnd.setChecked(speechPromptingEnd);

        // Uses the value read in initView instead of reading the preference again.
        Switch_bigPTT.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Switch_bigPTT.setChecked(isBigPTT);

        Switch_busyAlert.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean busyAlert = AndroidUtil.loadSharedPreferences(mainView, "BusyAlert", Constant.getDefaultBusyAlert());
        Switch_busyAlert.setChecked(busyAlert);

        Switch_ShowNameOnMap.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean showNameOnMap = AndroidUtil.loadSharedPreferences(mainView, "ShowNameOnMap", Constant.getDefaultShowNameOnMap());
        Switch_ShowNameOnMap.setChecked(showNameOnMap);

        Boolean speex = AndroidUtil.loadSharedPreferences(mainView, "Speex", Constant.GetDefaultSpeex());
        Switch_Speex.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Switch_Speex.setChecked(speex);

        // 1 means the bluetooth PTT is enabled
        Integer bluetoothPTTStatus = AndroidUtil.loadSharedPreferences(mainView, "BluetoothPTTStatus", 1);
        // The switch is checked only when the stored status is exactly 1, and any other number
        // unchecks it.
        if (Switch_EnablePTT != null) {
            Switch_EnablePTT.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
            Switch_EnablePTT.setChecked(bluetoothPTTStatus == 1);
        }

        Switch_patrolReminder.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean patrolReminder = AndroidUtil.loadSharedPreferences(mainView, "PatrolReminder", Constant.getDefaultPatrolReminder());
        Switch_patrolReminder.setChecked(patrolReminder);


        Switch_AutoPatrol.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean autoPatrol = AndroidUtil.loadSharedPreferences(mainView, "AutoPatrol", Constant.getDefaultAutoPatrol());
        Switch_AutoPatrol.setChecked(autoPatrol);
    }

    /**
     * Shows two lines: the connected text, then the device name in parentheses.
     */
    public void notifyBluetoothSppConnected(String deviceName) {
        if (TextView_bluetoothSPP != null) {
            TextView_bluetoothSPP.setText(mainView.getString(R.string.AlreadyConnected) + "\n(" + deviceName + ")");
        }
    }

    /**
     * Restores the text initView shows at start-up.
     */
    public void notifyBluetoothSppDisConnected() {
        if (TextView_bluetoothSPP != null) {
            TextView_bluetoothSPP.setText(mainView.getString(R.string.NotConnected));
        }
    }

    /**
     * The Bluetooth group exists only while the adapter is enabled, so a connection triggers a
     * regroup.
     */
    public void onBluetoothConnected() {
        updateSettingItems();
    }


    /**
     * The seek bar is rescaled to the stream's own maximum. For example, a maximum of 15 with a
     * current level of 7 places the thumb just below half.
     */
    public void setVolumeControl() {
        if (SeekBar_volumeControl != null) {
            AudioManager am = (AudioManager) mainView.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = am.getStreamMaxVolume(Config.getDefaultStreamType());
            //获取当前音量
            int currentVolume = am.getStreamVolume(Config.getDefaultStreamType());

            SeekBar_volumeControl.setMax(maxVolume);
            SeekBar_volumeControl.setProgress(currentVolume);
            SeekBar_volumeControl.setOnSeekBarChangeListener(mySeekBarChangeListener);
        }

    }

    /**
     * Both user spinners use the service's name list, where position 0 is the not-set entry.
     */
    public void updateVideoSpinner() {
        String[] userText = mainView.getService().getAllUserNamesWithNotSet();
        if (Spinner_setVideoDispatcher != null) {
            ArrayAdapter<String> userAdapter = new ArrayAdapter<>(mainView, getSpinnerItemLayout(), userText);
            // 设置下拉列表样式
            userAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            Spinner_setVideoDispatcher.setAdapter(userAdapter);
            AndroidUtil.setDropDownWidth(mainView, Spinner_setVideoDispatcher, userText);
            // The stored id defaults to 0. The service maps it to a position in its user list.
            Long videoDispatcher = AndroidUtil.loadSharedPreferences(mainView, "VideoDispatcher", (long) 0);
            Log.i("updateSpinnerVideoDispatcher", "id:" + videoDispatcher);
            // The spinner position is the service position plus 1, because of the not-set entry at
            // 0; for example, service position 2 selects 3. A negative result leaves the adapter's
            // default, position 0.
            int position = mainView.getService().getPositionFromAllUserItemList(videoDispatcher);
            if (position >= 0) {
                Spinner_setVideoDispatcher.setSelection(position + 1);
            }
        }

        // Position 0 shows latitude and longitude, and position 1 shows the geographic location.
        // The stored value is that position.
        if (Spinner_WatermarkLocation != null) {
            String[] dates = {mainView.getString(R.string.LatitudeAndLongitude), mainView.getString(R.string.GeographicLocation)};
            ArrayAdapter<String> datesAdapter = new ArrayAdapter<>(mainView, getSpinnerItemLayout(), dates);
            // 设置下拉列表样式
            datesAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            Spinner_WatermarkLocation.setAdapter(datesAdapter);
            AndroidUtil.setDropDownWidth(mainView, Spinner_WatermarkLocation, dates);
            Integer watermarkLocation = AndroidUtil.loadSharedPreferences(mainView, Constant.WatermarkLocation, Constant.getDefaultWatermarkLocation());
            Spinner_WatermarkLocation.setSelection(watermarkLocation);
        }

        if (Spinner_VideoChatObject != null) {
            ArrayAdapter<String> userAdapter = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(), userText);
            // 设置下拉列表样式
            userAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            Spinner_VideoChatObject.setAdapter(userAdapter);
            AndroidUtil.setDropDownWidth(mainView, Spinner_VideoChatObject, userText);
            Long videoChatObject = AndroidUtil.loadSharedPreferences(mainView, "VideoChatObject", (long) 0);
            Log.i("updateSpinnerVideoDispatcher", "id:" + videoChatObject);
            int position = mainView.getService().getPositionFromAllUserItemList(videoChatObject);
            if (position >= 0) {
                Spinner_VideoChatObject.setSelection(position + 1);
            }
        }
        // Position 0 is YUYV and position 1 is MJPEG. The stored UvcFrameFormat is that position.
        if (Spinner_UVCCameraFormat != null) {
            String[] formats = {"YUYV", "MJPEG",};
            ArrayAdapter<String> datesAdapter = new ArrayAdapter<>(mainView, getSpinnerItemLayout(), formats);
            // 设置下拉列表样式
            datesAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            Spinner_UVCCameraFormat.setAdapter(datesAdapter);
            AndroidUtil.setDropDownWidth(mainView, Spinner_UVCCameraFormat, formats);
            Integer format = AndroidUtil.loadSharedPreferences(mainView, Constant.UvcFrameFormat, Constant.getDefaultUvcFrameFormat());
            Spinner_UVCCameraFormat.setSelection(format);
        }
    }

    /**
     * A tap on the Bluetooth state row forwards to the service's click handler and does nothing
     * else.
     */
    class BluetoothStateClickEvent implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            mainView.getService().bluetoothStateClick();
        }

    }

    /**
     * A long press on the Bluetooth state row is forwarded to the service.
     */
    class BluetoothStateLongClickEvent implements View.OnLongClickListener{

        @Override
        public boolean onLongClick(View v) {
            mainView.getService().bluetoothStateLongClick();
            // Returning false leaves the long press unconsumed, so releasing can still trigger the
            // click handler as well.
            return false;
        }

    }






    /**
     * The black skin uses the custom item layout, and every other skin uses the black item layout.
     */
    public int getSpinnerItemLayout() {
        return skinType==Constant.SkinType_Black ? R.layout.simple_spinner_item_custom:R.layout.simple_spinner_item_black;
    }

    /**
     * A null or empty date changes nothing, so an earlier date stays. Slashes become dashes, and a
     * date without slashes is shown as received.
     */
    public void updateBillExpireTime(String date) {
        if(!TextUtils.isEmpty(date)){
            if (date.contains("/")) {
                date = date.replaceAll("/","-");

                Log.i("HandleBillExpireTime", "date:"+date);

                // Outside China, the date is given the end-of-day time, converted with the stored
                // server time zone through CommonUtil.transTime, and cut back to the year, month
                // and day.
                if(!CountryMap.getCountry().isChina(PocService.getCountryIndex(mainView))){
                    date = date+" 23:59:59";

                    int serverTimeEn = AndroidUtil.loadSharedPreferences(mainView, Constant.ServerTimeZoneEn, Constant.getDefaultServerTimeZoneEn());
                    Calendar cal = CommonUtil.transTime(serverTimeEn,date,1);
                    date = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());

                }

            }

            // The date and its header become visible together. onSharedPreferenceChanged hides
            // both again when the account changes.
            if (TextView_expireDate!=null) {
                TextView_expireDate.setVisibility(View.VISIBLE);
                TextView_expireDate.setText(date);
                setVisibility(TextView_expireDate_head, View.VISIBLE);
            }
        }
    }

    /**
     * Only the TTS row and the groups are refreshed. Spinner labels built from string resources
     * keep their old text.
     */
    public void onLocaleChanged(){
        updateTTSEngineVisibility();
    }

    /**
     * The connecting text shows only while no device is connected, so it never covers a connected
     * status.
     */
    public void notifyBluetoothSppConnecting(String BluetoothDeviceName) {
        if(MyBluetoothSPPManager.getInstance(mainView.getService()).getAlreadyConnectedNames().size()==0){
            if(TextView_bluetoothSPP!=null){
                TextView_bluetoothSPP.setText(mainView.getString(R.string.Connecting)+"\n("+BluetoothDeviceName+")");
            }
        }
    }



    /**
     * Each storage row shows only when its StorageInfo is present, with lines like "Total:" or
     * "Available:" followed by the reported size.
     */
    public void updateStorageInfo(){

        StorageInfo internalStorage = AndroidUtil.getInternalStorage(mainView);

        if(internalStorage!=null){

            setVisibility(RelativeLayout_InternalStorage, View.VISIBLE);

            if(TextView_InternalStorage_Total!=null){
                TextView_InternalStorage_Total.setText(mainView.getString(R.string.Total)+":"+internalStorage.totalSize);
            }
            if(TextView_InternalStorage_Available!=null){
                TextView_InternalStorage_Available.setText(mainView.getString(R.string.Available)+":"+internalStorage.availableSize);
            }

        }else{
            setVisibility(RelativeLayout_InternalStorage, View.GONE);
        }

        // External storage also decides the default location picker, which needs both the storage
        // and Config's permission to change it.
        StorageInfo externalStorage = AndroidUtil.getExternalStorage(mainView);
        if(externalStorage!=null){

            if(Config.canChangeStorageLocation()){
                setVisibility(RelativeLayout_DefaultStorageLocation, View.VISIBLE);
            }else{
                setVisibility(RelativeLayout_DefaultStorageLocation, View.GONE);
            }

            setVisibility(RelativeLayout_ExternalStorage, View.VISIBLE);


            if(TextView_ExternalStorage_Total!=null){
                TextView_ExternalStorage_Total.setText(mainView.getString(R.string.Total)+":"+externalStorage.totalSize);
            }
            if(TextView_ExternalStorage_Available!=null){
                TextView_ExternalStorage_Available.setText(mainView.getString(R.string.Available)+":"+externalStorage.availableSize);
            }

        }else{
            setVisibility(RelativeLayout_DefaultStorageLocation, View.GONE);
            setVisibility(RelativeLayout_ExternalStorage, View.GONE);
        }



        // Regroups so the storage rows follow their new visibility.
        updateSettingItems();
    }

    /**
     * Run when the screen opens. The user list is refreshed once if any user picker is visible,
     * and the spinners are rebuilt whenever the service exists.
     */
    public void doOnShowSetting(){
        if (mainView.getService() != null) {
            // The else-if chain refreshes the list at most once, even when several user rows are
            // visible.
            if (RelativeLayout_setVideoDispatcher!=null && RelativeLayout_setVideoDispatcher.getVisibility() == View.VISIBLE) {
                mainView.getService().updateAllUserItemlList();
            } else if (RelativeLayout_VideoChatObject!=null && RelativeLayout_VideoChatObject.getVisibility() == View.VISIBLE) {
                mainView.getService().updateAllUserItemlList();
            } else if (RelativeLayout_setPromptedUser!=null && RelativeLayout_setPromptedUser.getVisibility() == View.VISIBLE) {
                mainView.getService().updateAllUserItemlList();
            }
            updateVideoSpinner();
        }

        updateStorageInfo();
    }

    /**
     * The black-and-white version keeps its layout colour, so every colour change is ignored
     * there.
     */
    public void setNameTextViewTextColor(int color) {
        if(Config.VersionType==Config.VERSION_yl_blackwhite)return;
        TextView_name.setTextColor(color);
    }

    /**
     * Text only changes when the Bluetooth engine has a device.
     */
    public void onBluetoothBatteryChange(int bluetoothBattery) {
        if(mainView.getBluetoothEngine()!=null){
            BluetoothDevice device = mainView.getBluetoothEngine().getBluetoothDevice();
            if(device!=null){
                String name = mainView.getString(R.string.bluetoothPTTButton)+"\n("+
                        MyBluetoothBLEManager.getBlueToothDeviceName(device)+
                        ","+mainView.getString(R.string.battery)+":"+bluetoothBattery+"%)";

                SpannableStringBuilder builder = new SpannableStringBuilder(name);
                // The span runs from the line break to the end, shrinking the name and battery
                // line to 0.8 of the size. For example, 85 produces "battery:85%)" on that line.
                builder.setSpan(new RelativeSizeSpan(0.8f),name.indexOf("\n"), name.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextView_bluetoothPTTKey.setText(builder);

            }
        }
    }



    /**
     * The update is posted through MainView's handler, and any exception inside is logged instead
     * of thrown.
     */
    public void notifyRealSetGps(final float iLastLng,final float iLastLat) {

        mainView.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if(TextView_Time_LastLocation!=null){
                        // The time is the moment of the call, not of the fix, in month-day and
                        // 24-hour format. The black-and-white version adds a leading colon.
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                        if(Config.VersionType==Config.VERSION_yl_blackwhite){
                            TextView_Time_LastLocation.setText(":"+sDateFormat.format(new Date()));
                        }else{
                            TextView_Time_LastLocation.setText(sDateFormat.format(new Date()));
                        }

                    }
                    if(TextView_Lng!=null){

                        TextView_Lng.setText(mainView.getString(R.string.Lng)+":"+iLastLng);
                        TextView_Lat.setText(mainView.getString(R.string.Lat)+":"+iLastLat);
                    }
                }
                catch (Exception ex)
                {
                    // A failure leaves whatever text was already set.
                    Log.e("notifyRealSetGps", "Exception:" + ex.getMessage());
                }
            }
        });

    }

    /**
     * Absorbs views that the inflated layout does not contain, so callers can hide or show them
     * without checking for null.
     */
    private void setVisibility(View v, int visibility){
        if(v!=null){
            v.setVisibility(visibility);
        }
    }



    /**
     * The order sets the stored Map index: position 0 and 1 always exist, and position 2 only for
     * the package named below.
     */
    public String[] getMaps(){

        ArrayList<String> maps = new ArrayList<String>();

        maps.add("Google");
        maps.add("Mapbox");

        // Baidu is offered only when the package name is exactly com.jaltatix. Positions are Google
        // 0, Mapbox 1 and Baidu 2 when present.
        if(mainView.getPackageName().equals("com.jaltatix")){
            maps.add("Baidu");
        }

        return maps.toArray(new String[maps.size()]);
    }

    /**
     * Returns the shared static array itself, so callers see whatever setVideoSize last put there.
     */
    public String[] getVideoRecordResolution() {
        return VideoCallResolution;
    }

    /**
     * Strips the P and compares the number with the stored height. For example, 720 in
     * {"320P","480P","720P"} gives 2, and a height not in the list gives 0.
     */
    public int getVideoRecordResolutionIndex(int CallPreviewSize) {
        String[] resolutions = getVideoRecordResolution();
        for (int i = 0; i < resolutions.length; i++) {
            if (Integer.valueOf(resolutions[i].replace("P", "")) == CallPreviewSize) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Opens an editor for the MQTT address, prefilled with the stored value.
     */
    public void setMqttUrl() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mainView);
        builder.setTitle(mainView.getString(R.string.MqttUrl));
        final View dialog_updatemqtturl = mainView.getLayoutInflater().inflate(R.layout.dialog_updatemqtturl, null);
        EditText EditText_mqtturl = (EditText) dialog_updatemqtturl.findViewById(R.id.EditText_mqtturl);
        builder.setView(dialog_updatemqtturl);
        builder.setIcon(R.drawable.alert);

        // No listener is given here; one is attached after show so the dialog stays open on bad
        // input.
        builder.setNeutralButton(R.string.ok, null);

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        final AlertDialog alertDialog = builder.create();
        AndroidUtil.setAlertDialogWindow(alertDialog);
        alertDialog.show();
        AndroidUtil.setAlertDialogButton(alertDialog, false);

        // The stored address is read after show and written into the field.
        String mqtt_url = AndroidUtil.loadSharedPreferences(mainView, Constant.MqttUrl, Constant.getDefaultMqttUrl());

        EditText_mqtturl.setText(mqtt_url);

        // Replacing the button's own click listener after show removes the automatic dismiss, so
        // only a valid address closes the dialog.
        Button okbutton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText edit = (EditText) dialog_updatemqtturl.findViewById(R.id.EditText_mqtturl);
                String mqtt_url = edit.getText().toString();


                if (TextUtils.isEmpty(mqtt_url)) {
                    AndroidUtil.showToast(mainView, mainView.getString(R.string.PleaseInputAddress));
                } else {
                    if (mqtt_url.matches("[a-zA-z]+://[^\\s]*")) {
                        AndroidUtil.saveSharedPreferences(mainView, Constant.MqttUrl, mqtt_url);

                        TextView_MqttUrl.setText(mqtt_url);
                        AndroidUtil.dismissDialog(alertDialog);

                        // The service reconnects only after the new address is stored, so it
                        // connects with the new value.
                        mainView.getService().reConnectMqtt();
                    } else {
                        AndroidUtil.showToast(mainView, mainView.getString(R.string.IncorrectFormat));
                    }
                }
            }
        });

    }

    /**
     * The camera branch runs first, then the device and version overrides, and finally the
     * adapters are rebuilt from the result.
     */
    public void setVideoSize() {
        Log.e(TAG, "setVideoSize");

        // A built-in camera takes priority over a UVC camera. If neither applies, the lists keep
        // their previous values.
        if(CameraUtil.getNumberOfCameras() > 0){
            // The Keda version offers all four sizes without asking the camera.
            if(Config.VersionType == Config.VERSION_Keda){
                ArrayList<String> sizes = new ArrayList<String>();
                sizes.add("320P");
                sizes.add("480P");
                sizes.add("720P");
                sizes.add("1080P");
                sizes.trimToSize();
                String[] items = new String[sizes.size()];
                sizes.toArray(items);

                VideoCallResolution = items;
                VideoUploadResolution = items;

            }else{

                // Each height is kept only if a supported size has it. For example, support for
                // 480 and 720 gives {"480P","720P"}. A null list leaves the arrays as they were.
                List list = AndroidUtil.getSupportedVideoSizes(mainView);
                if(list != null){
                    Log.e(TAG, "setVideoSize:getSupportedVideoSizes:" + list.size());

                    ArrayList<String> sizes = new ArrayList<String>();
                    if(AndroidUtil.isSupportedPreviewSize(list, 320)){
                        sizes.add("320P");
                    }
                    if(AndroidUtil.isSupportedPreviewSize(list, 480)){
                        sizes.add("480P");
                    }

                    if(AndroidUtil.isSupportedPreviewSize(list, 720)){
                        sizes.add("720P");
                    }

                    if(AndroidUtil.isSupportedPreviewSize(list, 1080)){
                        sizes.add("1080P");
                    }

                    sizes.trimToSize();
                    String[] items = new String[sizes.size()];
                    sizes.toArray(items);

                    VideoCallResolution = items;
                    VideoUploadResolution = items;
                }
            }


        }else if(mainView.getService() != null && mainView.getService().hasUVCCamera()){
            // The UVC camera's preview sizes are used when the device has no built-in camera, with
            // the same four-height filter.
            List<Size> list = mainView.getService().getUVCCameraSupportedPreviewSizes();
            if(list != null){
                ArrayList<String> sizes = new ArrayList<String>();
                if(AndroidUtil.isUVCCameraSupportedPreviewSize(list, 320)){
                    sizes.add("320P");
                }

                if(AndroidUtil.isUVCCameraSupportedPreviewSize(list, 480)){
                    sizes.add("480P");
                }

                if(AndroidUtil.isUVCCameraSupportedPreviewSize(list, 720)){
                    sizes.add("720P");
                }

                if(AndroidUtil.isUVCCameraSupportedPreviewSize(list, 1080)){
                    sizes.add("1080P");
                }
                sizes.trimToSize();
                String[] items = new String[sizes.size()];
                sizes.toArray(items);

                VideoCallResolution = items;
                VideoUploadResolution = items;
            }
        }


        // These devices get a fixed list starting at 120P, which replaces any camera result.
        if(Config.isT706Device()||Config.VersionType == Config.VERSION_N60){
            VideoCallResolution = new String[]{"120P","144P","240P","320P","480P","720P"};
            VideoUploadResolution = new String[]{"120P","144P","240P","320P","480P","720P"};
        }

        // Only the call list is capped at 480P here. The upload list keeps whatever was set above.
        if (Config.VersionType == Config.VERSION_Anguxin) {//视频呼叫清晰度不高于480P
            VideoCallResolution = new String[]{"240P","320P","480P"};
        }
        // Rebuilds both spinners so their positions match the new lists.
        setVideoResolutionAdapter();
    }

    /**
     * Returns the shared static array set by setVideoSize.
     */
    public String[] getVideoUploadResolution() {
        return VideoUploadResolution;
    }

    /**
     * Uses the same parse-and-match rule as the record list, with the first entry as the fallback
     * when nothing matches.
     */
    public int getVideoUploadResolutionIndex(int VideoSize) {
        String[] resolutions = getVideoUploadResolution();
        for (int i = 0; i < resolutions.length; i++) {
            if (Integer.valueOf(resolutions[i].replace("P", "")) == VideoSize) {
                return i;
            }
        }

        return 0;
    }

    /**
     * The unread count is stored per user, under "message_" followed by the service's id. A count
     * of 0 or less hides the badge.
     */
    public void updateMessageNum() {


        if (TextView_messageNum != null) {
            // This assumes the service exists whenever the message count view does.
            int num = AndroidUtil.loadSharedPreferences(mainView,
                    "message_" + mainView.getService().GetId(), 0);
            if (num > 0) {
                TextView_messageNum.setVisibility(View.VISIBLE);
                TextView_messageNum.setText(num + "");
            } else {
                TextView_messageNum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Check-in visibility is already set elsewhere, so only the groups are rebuilt here.
     */
    public void showCheckIn() {
        updateSettingItems();
    }

    /**
     * Lets outside code move the save audio picker after the stored type changes. The shared
     * listener may see this change.
     */
    public void setSaveAudioSpinnerSelection(int index) {
        Spinner_saveAudio.setSelection(index, true);

    }




    /**
     * Status 0 is not connected, 1 is connected and 2 is permission denied. Any other value leaves
     * the text unchanged.
     */
    public void updateUVCCameraStatus() {

        Log.e(TAG, "updateUVCCameraStatus");
        if (TextView_UVCCamera_Status == null) {
            return;
        }

        // getStatus is called up to three times, once per branch.
        if (mainView.getService().getUVCCameraManager().getStatus() == 0) {
            TextView_UVCCamera_Status.setText(mainView.getString(R.string.NotConnected));
        } else if (mainView.getService().getUVCCameraManager().getStatus() == 1) {
            TextView_UVCCamera_Status.setText(mainView.getString(R.string.AlreadyConnected));
        } else if (mainView.getService().getUVCCameraManager().getStatus() == 2) {
            TextView_UVCCamera_Status.setText(mainView.getString(R.string.PermissionDenied));
        }

    }

    /**
     * A granted permission shows the floating microphone option and regroups. A refused one leaves
     * the row as it was.
     */
    public void onFloatPermissionResult() {
        if(AndroidUtil.hasFloatPermission(mainView)) {
            AndroidUtil.setViewVisibility(RelativeLayout_displayMicrophone, View.VISIBLE);
            updateSettingItems();
        }
    }

    /**
     * Each call reads the base height and the climbing threshold from preferences again, so
     * changes to either show up on the next update.
     */
    public void updateHeight(double currentHeight){

        float baseHeight = (float) AndroidUtil.loadSharedPreferences(mainView, Constant.BaseHeight, Constant.getDefaultBaseHeight());
        TextView_BaseHeight.setText("基准高度："+baseHeight);

        int ClimbingHeight = AndroidUtil.loadSharedPreferences(mainView, Constant.ClimbingHeight, Constant.getDefaultClimbingHeight());
        TextView_ClimbingHeight.setText("高度阈值："+ClimbingHeight);

        TextView_CurrentHeight.setText("当前高度："+currentHeight);
    }

    /**
     * The labels are fixed literals rather than string resources.
     */
    public void updateCurrentHeartRate(float currentHeartRate) {
        TextView_CurrentHeartRate.setText("当前心率："+currentHeartRate);
    }

    /**
     * Supplies group headers, item containers and dividers for MyExpandView, reading titles from
     * settingGroupNames.
     */
    class SettingExpandViewAdapter implements MyExpandView.MyExpandViewAdapter {

        @Override
        public View getGroupView(int groupPosition) {
            // The skin preference is read on every call, and value 1 selects the dark header
            // layouts.
            int skinTypeTemp = AndroidUtil.loadSharedPreferences(mainView, "SkinType",Constant.getDefaultSkinType());


            View view;
            if(skinTypeTemp == 1){
                if(Config.isQiXiangDevice()){
                    view = LayoutInflater.from(mainView).inflate(R.layout.item_exlist_group_qixiang, null, false);
                }else{
                    view =  LayoutInflater.from(mainView).inflate(R.layout.item_exlist_group_black, null, false);
                }

            }else{
                view =  LayoutInflater.from(mainView).inflate(R.layout.item_exlist_group, null, false);
            }
            TextView TextView_name = (TextView) view.findViewById(R.id.TextView_name);


            ImageView ImageView_icon = (ImageView) view.findViewById(R.id.ImageView_icon);

            // groupPosition indexes settingGroupNames directly, so it must be below the current
            // group count.
            TextView_name.setText(settingGroupNames.get(groupPosition));
            ImageView_icon.setImageResource(R.drawable.arrow_down);

            return view;
        }

        @Override
        public ExpandLayout getChildView(int groupPosition) {
            // A new ExpandLayout is created for each group, matching the parent's width and
            // wrapping its content.
            ExpandLayout childItem = new ExpandLayout(mainView);
            childItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            childItem.init(false);
            return childItem;
        }

        @Override
        public View getDividerView(int groupPosition) {
            // Each divider is a full-width, 1-pixel view in the gray colour.
            View divider = new View(mainView);
            divider.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,1));
            divider.setBackgroundColor(mainView.getResources().getColor(R.color.gray));
            return divider;
        }

    }
}
