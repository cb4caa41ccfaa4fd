package com.jaltatix.manager;
import android.content.Context;
import android.media.AudioManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

/**
 * This class binds the settings screen widgets to their stored preference values and to the
 * listeners owned by MainView.
 */
public class SettingViewManager {
    private final static String TAG = SettingViewManager.class.getSimpleName();
    private MainView mainView;
    private RadioGroup RadioGroup_blueToothFunction;
    private RadioButton RadioButton_PTT, RadioButton_SOS;
    private CompoundButton Switch_savePower, Switch_EnableSleep, Switch_uploadGPSOnly, Switch_UDiskMode, Switch_autoLogin, Switch_voiceBroadcast, Switch_messageBroadcast, Switch_BrightScreenWhenReceiving, Switch_BrightScreenWhenCalling, Switch_displaySOS, Switch_adaptiveDecoding, Switch_SoundMode,
            Switch_displayPTT, Switch_showNetworkSpeed, Switch_autoStartUI, Switch_saveAudio, Switch_showOfflineUser, Switch_AddWatermark, Switch_autoLogOff,
            Switch_autoConnectBluetoothBLE, Switch_KeepScreenOn, Switch_keepScreenOnAllTime, Switch_EnableH265Encoding, Switch_DoubleCodeStreams, Switch_displayMicrophone, Switch_AutoPatrol,
            Switch_speechPromptingStart, Switch_standbyFlashingLight, Switch_speechPromptingEnd, Switch_bigPTT, Switch_busyAlert, Switch_FallAlarm, Switch_patrolReminder, Switch_Speex, Switch_ShowNameOnMap, Switch_EnablePTT, Switch_EnterSpeakerGroup, Switch_HangUpGroup,
            Switch_AutomaticRotation, Switch_StandbyDisplay, Switch_uploadPhoto;
    private SeekBar SeekBar_volumeControl;
    private MainView.MySeekBarChangeListener mySeekBarChangeListener;
    private MainView.MyCompondButtonCheckedChangeListener myCompondButtonCheckedChangeListener;
    private MyRadioGroupCheckedChangeListener myRadioGroupCheckedChangeListener = new MyRadioGroupCheckedChangeListener();
    private boolean isBigPTT;

    /**
     * This method restores every setting control from shared preferences and attaches the shared
     * listeners. Switches guarded by a null check may be missing from the layout. Every unguarded
     * switch and the radio group must exist, or this method throws.
     */
    public void updateSettingChecked() {
        // The listener is attached before a button is checked, so restoring the stored choice goes
        // through myRadioGroupCheckedChangeListener as if the user had picked it.
        RadioGroup_blueToothFunction.setOnCheckedChangeListener(myRadioGroupCheckedChangeListener);
        int id = AndroidUtil.loadSharedPreferences(mainView, "BlueToothFunction", 0);
        // Only 0 selects PTT. Any other stored value, including an unknown one, selects SOS.
        if (id == 0) {
            RadioButton_PTT.setChecked(true);
        } else {
            RadioButton_SOS.setChecked(true);
        }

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

        // The default is hard-coded to true here instead of coming from Constant.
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

        if (Switch_UDiskMode != null) {
            // This switch is checked before its listener is attached, so restoring the service
            // state does not call the listener. Every other switch here attaches the listener
            // first. For those, setChecked calls it whenever the restored value differs from the
            // current state.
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
        // The default depends on mainView, so it can differ between hosts when nothing has been
        // stored yet.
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
        // The default depends on whether mainView reports a big screen.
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
        // The preference key is "RecordAudio", not a key named after the switch.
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
            // The preference key is "DisplaySoundMode", not the switch name, and it defaults to
            // false.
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
            // The default is hard-coded to true.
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

        Switch_bigPTT.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        // This switch takes the isBigPTT field as it stands, not a stored preference, so it shows
        // whatever the field held when this method ran.
        Switch_bigPTT.setChecked(isBigPTT);

        Switch_busyAlert.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean busyAlert = AndroidUtil.loadSharedPreferences(mainView, "BusyAlert", Constant.getDefaultBusyAlert());
        Switch_busyAlert.setChecked(busyAlert);

        Switch_ShowNameOnMap.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean showNameOnMap = AndroidUtil.loadSharedPreferences(mainView, "ShowNameOnMap", Constant.getDefaultShowNameOnMap());
        Switch_ShowNameOnMap.setChecked(showNameOnMap);

        // Here the value is read before the listener is attached. The listener still runs on
        // setChecked, because it is attached first.
        Boolean speex = AndroidUtil.loadSharedPreferences(mainView, "Speex", Constant.GetDefaultSpeex());
        Switch_Speex.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Switch_Speex.setChecked(speex);

        // 1 means the bluetooth PTT is enabled
        Integer bluetoothPTTStatus = AndroidUtil.loadSharedPreferences(mainView, "BluetoothPTTStatus", 1);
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

    private TextView TextView_bluetoothSPP;

    public void notifyBluetoothSppConnected(String deviceName) {
        // The text view is optional, so both notify calls do nothing when it is absent.
        if (TextView_bluetoothSPP != null) {
            // The device name appears on a second line in parentheses under the connected label.
            TextView_bluetoothSPP.setText(mainView.getString(R.string.AlreadyConnected) + "\n(" + deviceName + ")");
        }
    }

    public void notifyBluetoothSppDisConnected() {
        if (TextView_bluetoothSPP != null) {
            TextView_bluetoothSPP.setText(mainView.getString(R.string.NotConnected));
        }
    }

    public void onBluetoothConnected() {
        updateSettingItems();
    }


    public void setVolumeControl() {
        if (SeekBar_volumeControl != null) {
            AudioManager am = (AudioManager) mainView.getSystemService(Context.AUDIO_SERVICE);
            // The bar maps one step to one volume step of the configured stream. With a max of 15
            // and a current volume of 7, the bar shows 7 of 15.
            int maxVolume = am.getStreamMaxVolume(Config.getDefaultStreamType());
            //获取当前音量
            int currentVolume = am.getStreamVolume(Config.getDefaultStreamType());

            // The max is set before the progress, because the bar clamps progress to its current
            // max. Setting progress first could cut a volume of 12 down to an older, smaller max.
            SeekBar_volumeControl.setMax(maxVolume);
            SeekBar_volumeControl.setProgress(currentVolume);
            // The listener is attached last so that the initial setProgress call does not reach
            // mySeekBarChangeListener.
            SeekBar_volumeControl.setOnSeekBarChangeListener(mySeekBarChangeListener);
        }

    }

    private Spinner Spinner_setVideoDispatcher, Spinner_WatermarkLocation, Spinner_VideoChatObject, Spinner_UVCCameraFormat;

    public void updateVideoSpinner() {
        // The names are fetched once and shared by the dispatcher and video chat spinners, so both
        // list the same rows in the same order. They are fetched even when neither spinner exists.
        String[] userText = mainView.getService().getAllUserNamesWithNotSet();
        if (Spinner_setVideoDispatcher != null) {
            // The dropdown width is set from the same strings so the widest name fits.
            ArrayAdapter<String> userAdapter = new ArrayAdapter<>(mainView, getSpinnerItemLayout(), userText);
            // 设置下拉列表样式
            userAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            Spinner_setVideoDispatcher.setAdapter(userAdapter);
            AndroidUtil.setDropDownWidth(mainView, Spinner_setVideoDispatcher, userText);
            // The stored value is a user ID with 0 as the default, not a spinner index. It is
            // turned into a position below.
            Long videoDispatcher = AndroidUtil.loadSharedPreferences(mainView, "VideoDispatcher", (long) 0);
            Log.i("updateSpinnerVideoDispatcher", "id:" + videoDispatcher);
            int position = mainView.getService().getPositionFromAllUserItemList(videoDispatcher);
            if (position >= 0) {
                // Both user spinners are filled from userText, which holds one extra leading row
                // that getPositionFromAllUserItemList does not count. The index is therefore
                // shifted by one: a user at list position 2 sits at spinner row 3. A negative
                // position leaves the spinner on its first row.
                Spinner_setVideoDispatcher.setSelection(position + 1);
            }
        }

        if (Spinner_WatermarkLocation != null) {
            String[] dates = {mainView.getString(R.string.LatitudeAndLongitude), mainView.getString(R.string.GeographicLocation)};
            ArrayAdapter<String> datesAdapter = new ArrayAdapter<>(mainView, getSpinnerItemLayout(), dates);
            // 设置下拉列表样式
            datesAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            Spinner_WatermarkLocation.setAdapter(datesAdapter);
            AndroidUtil.setDropDownWidth(mainView, Spinner_WatermarkLocation, dates);
            Integer watermarkLocation = AndroidUtil.loadSharedPreferences(mainView, Constant.WatermarkLocation, Constant.getDefaultWatermarkLocation());
            // The stored value is used directly as a row index into dates: 0 is latitude and
            // longitude, 1 is geographic location. Reordering the array changes the meaning of
            // saved values.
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
        if (Spinner_UVCCameraFormat != null) {
            // The trailing comma adds no element, so the array holds exactly two formats.
            String[] formats = {"YUYV", "MJPEG",};
            ArrayAdapter<String> datesAdapter = new ArrayAdapter<>(mainView, getSpinnerItemLayout(), formats);
            // 设置下拉列表样式
            datesAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            Spinner_UVCCameraFormat.setAdapter(datesAdapter);
            AndroidUtil.setDropDownWidth(mainView, Spinner_UVCCameraFormat, formats);
            Integer format = AndroidUtil.loadSharedPreferences(mainView, Constant.UvcFrameFormat, Constant.getDefaultUvcFrameFormat());
            // The stored value is a row index into formats: 0 is YUYV, 1 is MJPEG. Adding or
            // reordering entries shifts what saved values select.
            Spinner_UVCCameraFormat.setSelection(format);
        }
    }

}
