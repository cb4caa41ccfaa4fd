package com.jaltatix;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.database.DataBaseManager;
import com.jaltatix.manager.ExitAPPManager;
import com.jaltatix.manager.MainViewManager;
import com.jaltatix.manager.SettingViewManager;
import com.jaltatix.manager.SimpleSettingViewManager;
import com.jaltatix.manager.SortMessageViewManager;
import com.jaltatix.manager.VideoSessionManager;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;
import com.jaltatix.util.NetworkSpeedHandler;

public class MainView extends FragmentActivity {
	public PocService service;

	private DataBaseManager dataBaseManager;
	private SortMessageViewManager sortMessageViewManager;

	// view manager
	private MainViewManager mainViewManager;
	private VideoSessionManager videoSessionManager;
	private SettingViewManager settingViewManager;
	private SimpleSettingViewManager simpleSettingViewManager;

	// NetworkSpeedHandler
	private NetworkSpeedHandler networkSpeedUtil;

	/**
	 * Starts at -1 until a status is set.
	 */
	private int currentStatus = -1;// 当前状态

	/**
	 * Back-key handling is on by default.
	 */
	private boolean needHandleBackKey = true;

	/**
	 * 清空消息记录
	 * 
	 * @param view
	 */
	public void clearRecord(View view) {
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
				// Message files are deleted only on non-Zfy builds; the message rows below are
				// deleted on every build.
				if (!Config.IsZfyVersion()) {
					dataBaseManager.deleteMessageFile(getService().GetId());
				}
				dataBaseManager.deleteMessages(service.GetId());

				// The list is told about the clear only after the stored rows are gone, so it does
				// not show stale entries.
				sortMessageViewManager.notifyClearMessage();

				AndroidUtil.showToast(MainView.this,
						getString(R.string.AlreadyClearRecord));
			}
		});

		AlertDialog dialog = builder.create();
		// The window is set up before show(), but the buttons are styled only after it, because an
		// AlertDialog creates its buttons when it is shown.
		AndroidUtil.setAlertDialogWindow(dialog);
		dialog.show();
		AndroidUtil.setAlertDialogButton(dialog);
	}

	// 重置Orientation
	public void resetOrientation() {
		// Falls back to the device default orientation when no value is saved.
		int orientation = AndroidUtil
				.loadSharedPreferences(this, Constant.ScreenOrientation,
						Constant.getDefaultScreenOrientation(this));
		setOrientation(orientation);
	}

	public void OnMessageMoreFunctionsFile(View view) {
		// Returns early when checkClickTime() rejects the tap.
		if (!checkClickTime()) {
			return;
		}
		try {
			Intent intent = AndroidUtil.getPickFileIntent(this);
			// getPickFileIntent may return null, and then nothing opens. The result comes back
			// with request code 1013, which must match where results are handled.
			if (intent != null)
				startActivityForResult(intent, 1013);
		} catch (Exception e) {
			Log.e("MainView", "OnMessageMoreFunctionsFile:" + e.getMessage());
		}
	}

	/**
	 * Fires for every progress change, including ones set in code, because fromUser is not
	 * checked. Only the call volume is applied at once; the other bars only store their value.
	 * Both loudness bars write the same "LoudnessEnhance" key.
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
	 * Handles every settings switch and checkbox. Each case saves its preference first, then
	 * applies live effects when there is a running service. It also fires when a switch is set in
	 * code, not only on user taps.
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
				// The float window changes only while currentStatus is 2 and the service task
				// runs; otherwise only the preference is stored.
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

				// isPressed() is true only for a user tap, so restoring the switch in code saves
				// the value without the "next startup" toast.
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
				// The old value is read before the new one is saved, so updateAutomaticRotation
				// can compare the previous setting with the new one.
				boolean lastAutomaticRotation = AndroidUtil
						.loadSharedPreferences(MainView.this,
								Constant.AutomaticRotation,
								Constant.getDefaultAutomaticRotation());
				AndroidUtil.saveSharedPreferences(MainView.this,
						Constant.AutomaticRotation, isChecked);
				updateAutomaticRotation(lastAutomaticRotation);
				if (isChecked) {
					// Write-settings permission is requested only when rotation is turned on;
					// turning it off needs no permission.
					AndroidUtil.requestWriteSettings(MainView.this);
				}
				break;
			case R.id.Switch_autoLogOff:
				AndroidUtil.saveSharedPreferences(MainView.this,
						Constant.AutoLogOff, isChecked);
				// Only builds with VersionType 389 reset the exit manager when this setting
				// changes.
				if (Config.VersionType == 389) {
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
				// The video screen-on setting is applied at once only when a video session manager
				// exists.
				if (videoSessionManager != null) {
					videoSessionManager.updateKeepScreenOnWhenVideo();
				}
				break;
			case R.id.Switch_keepScreenOnAllTime:
				AndroidUtil.saveSharedPreferences(MainView.this, Constant.KeepScreenOnAllTime, isChecked);
				if (isChecked) {
					// Screen-on requests are kept per flag, so this switch adds or removes only
					// the all-time flag.
					keepScreenOn(Constant.KeepScreenOnFlag_AllTime);
				} else {
					cancelKeepScreenOn(Constant.KeepScreenOnFlag_AllTime);
				}
				break;
			case R.id.Switch_UDiskMode:
				// Turning the mode on goes through a dialog and saves no preference here; turning
				// it off is applied at once when a service exists.
				if (isChecked) {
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
						// Speex on selects audio format 0 and off selects 1; the simple-settings
						// switch below must use the same mapping.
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
					// Adaptive decoding is sent to the service as 1 for on and 0 for off.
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
							// The online LED starts only while currentStatus is 2, but it is
							// stopped whatever the status.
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
					// Heartbeat mode 1 is used only when power saving is on and dynamic heartbeat
					// is enabled; every other case uses mode 0.
					if (isChecked && Config.isDynamicHeartbeat()) {
						service.SetHeartbeatMode(1);
					} else {
						service.SetHeartbeatMode(0);
					}
					// Called after the mode is set, so the heartbeat interval follows the new
					// mode.
					service.SetHeartTime();
				}
				break;
			case R.id.Switch_EnablePTT:
				AndroidUtil.saveSharedPreferences(MainView.this,
						"BluetoothPTTStatus", isChecked ? 1 : 0);
				break;
			case R.id.Switch_EnableSleep:
				// The old value must be read before saving; location updates restart only when the
				// value really changes, and only if they were running.
				boolean lastEnableSleep = AndroidUtil.loadSharedPreferences(
						MainView.this, Constant.EnableSleep,
						Constant.getDefaultEnableSleep());
				AndroidUtil.saveSharedPreferences(MainView.this,
						Constant.EnableSleep, isChecked);
				Log.i("MainView", "lastEnableSleep:" + lastEnableSleep);
				Log.i("MainView", "enableSleep:" + isChecked);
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
				// This switch also changes the system location mode; its simple-settings twin only
				// stores the preference.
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
					// Speed sampling runs even without a service; results are then dropped in
					// MyCalculateSpeedCallBack.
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
	 * Passes every changed key to both settings managers, so both must be non-null once this
	 * listener is registered.
	 */
	class MyOnSharedPreferenceChangeListener implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			Log.i("MainView", "onSharedPreferenceChanged, key=" + key);
			settingViewManager.onSharedPreferenceChanged(key);
			simpleSettingViewManager.onSharedPreferenceChanged(key);
		}

	}

	class MyCalculateSpeedCallBack implements
			NetworkSpeedHandler.NetworkSpeedCallBack {
		@Override
		public void OnSpeed(float uploadSpeed, float downloadSpeed) {
			// Speed updates are dropped while no service is attached.
			if (service != null) {
				service.updateNetworkSpeed(uploadSpeed, downloadSpeed);
			}
		}
	}

	public void NotifyTimeToPatrol(int Id, String Name) {

	}
}
