package com.jaltatix.manager;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.RelativeLayout;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import java.util.ArrayList;

/**
 * Collects the setting rows into named groups for the expandable settings list and rebuilds those
 * groups when the version type or device state changes.
 */
public class SettingViewManager {
	private RelativeLayout RelativeLayout_VideoChatObject;
	private RelativeLayout RelativeLayout_Status;
	private RelativeLayout RelativeLayout_UDiskMode;
	private RelativeLayout RelativeLayout_ReceiveSOS;
	private RelativeLayout RelativeLayout_fanFunction;	
	private RelativeLayout RelativeLayout_fileUpload;
	private RelativeLayout RelativeLayout_MessageList;
	
	/**
	 * Rows placed below are grouped by topic. A row appears in the expandable list only if one of
	 * the builders adds it to a group.
	 */
	private RelativeLayout RelativeLayout_savePowerControl
			,RelativeLayout_EnableSleep
			,RelativeLayout_style
			,RelativeLayout_displaySOS
			,RelativeLayout_displayPTT
			,RelativeLayout_bigPTT
			,RelativeLayout_displayMicrophone
			,RelativeLayout_setPromptedUser
			,RelativeLayout_map
			,RelativeLayout_MqttUrl
			,RelativeLayout_ShowNameOnMap
			,RelativeLayout_ShowOfflineUser
			,RelativeLayout_patrolReminder
			,RelativeLayout_customizeSOSButton
			,RelativeLayout_customizePTTButton
			,RelativeLayout_customizeLastVoiceButton
			,RelativeLayout_DefaultStorageLocation
			,RelativeLayout_checkIn
			,RelativeLayout_resolution
			,RelativeLayout_savePower
			,RelativeLayout_autoStartUI
			,RelativeLayout_autoLogin
			,RelativeLayout_autoLogOff
			,RelativeLayout_Speex
			,RelativeLayout_adaptiveDecoding
			,RelativeLayout_PTTLimitTime
			,RelativeLayout_AudioSource
			,RelativeLayout_KnobFunction
			,RelativeLayout_busyAlert
			,RelativeLayout_prompt
			,RelativeLayout_AutoExitPrivateCall
			,RelativeLayout_SoundMode
			,RelativeLayout_FallAlarm
			,RelativeLayout_loudnessEnhance
			,RelativeLayout_blueToothFunction
			,RelativeLayout_BrightScreenWhenCalling
			,RelativeLayout_BrightScreenWhenReceiving
			,RelativeLayout_UVCCamera
			,RelativeLayout_UVCCameraFormat
			,RelativeLayout_TTSEngine
			,RelativeLayout_openMap
			,RelativeLayout_StartSendPrompt
			,RelativeLayout_EndSendPrompt
			,RelativeLayout_StartReceivePrompt
			,RelativeLayout_EndReceivePrompt
			,RelativeLayout_VideoUploadResolution
			,RelativeLayout_AddWatermark
			,RelativeLayout_WatermarkLocation
			,RelativeLayout_LastLocation
			,RelativeLayout_BluetoothAudioMode
			,RelativeLayout_StandbyDisplay
			,RelativeLayout_VideoVolumeControl
			,RelativeLayout_AutomaticRotation
			,RelativeLayout_KeepScreenOn
			,RelativeLayout_promptVolumeControl
			,RelativeLayout_messageBroadcast
			,RelativeLayout_AutoPatrol
			,RelativeLayout_bluetoothSPP
			,RelativeLayout_bluetoothState
			,RelativeLayout_EnterSpeakerGroup	
			,RelativeLayout_HangUpGroup
			,RelativeLayout_EnablePTT
			,RelativeLayout_DefaultMenu
			,RelativeLayout_ExternalStorage
			,RelativeLayout_InternalStorage
			,RelativeLayout_VideoSegmentationStorage
			,RelativeLayout_RecordingVolume
			,RelativeLayout_saveAudio
			,RelativeLayout_keepScreenOnAllTime
			,RelativeLayout_EnableH265Encoding;

	/**
	 * Rebuilds the grouped settings list from scratch. In the simple PTT view it returns before
	 * clearing, so whatever groups were built earlier stay in place.
	 */
	public void initSettingItems(){		
		if(Config.IsSimplePTTViewVersion())
			return;

		// settingGroupNames and settingItems are parallel lists: the name at index i titles the
		// group at index i. Both are cleared together so a rebuild never mixes stale entries with
		// new ones.
		settingItems.clear();
		settingGroupNames.clear();		

		ArrayList<View> itemArrayList_Patrol = new ArrayList<View>();		
		// Check-in is left out for version type 300, which instead gets openMap and fileUpload
		// under Other.
		if(Config.VersionType != 300)
			addSettingItemViews(itemArrayList_Patrol, RelativeLayout_checkIn);
		addSettingItemViews(itemArrayList_Patrol, RelativeLayout_patrolReminder);
		addSettingItemViews(itemArrayList_Patrol, RelativeLayout_AutoPatrol);
		// A group and its title are added only when at least one row landed in it, and always as a
		// pair, so an empty group never shows as a bare header and the two lists keep the same
		// length.
		if(itemArrayList_Patrol.size() > 0){
			settingGroupNames.add(mainView.getString(R.string.Patrol));
			settingItems.add(itemArrayList_Patrol);
		}

		// The order of the calls sets the order of the rows within the group, and the order of the
		// blocks sets the order of the groups.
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
		// The auto-exit private call row is offered only when the configured time is 0.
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

		// getDefaultAdapter returns null on devices without Bluetooth. The whole Bluetooth group
		// is skipped then, and also while the adapter is off. The state is read on every rebuild,
		// so it reflects Bluetooth at that moment.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if(adapter != null && adapter.isEnabled()){
			ArrayList<View> itemArrayList_Bluetooth = new ArrayList<View>();		
			addSettingItemViews(itemArrayList_Bluetooth, RelativeLayout_BluetoothAudioMode);
			addSettingItemViews(itemArrayList_Bluetooth, RelativeLayout_bluetoothSPP);
			addSettingItemViews(itemArrayList_Bluetooth, RelativeLayout_bluetoothState);
			addSettingItemViews(itemArrayList_Bluetooth, RelativeLayout_blueToothFunction);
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
		// These two rows appear only for version type 300, the same case that drops check-in from
		// Patrol.
		if(Config.VersionType == 300){
			addSettingItemViews(itemArrayList_Other,RelativeLayout_openMap);
			addSettingItemViews(itemArrayList_Other,RelativeLayout_fileUpload);
		}		
		// The message list row is made visible before it is added, so it is not placed in the list
		// while still hidden.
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
	 * Reduced layout with only Video and Voice groups. Unlike initSettingItems, it has no simple
	 * PTT early return and always clears both lists.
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
	 * Chooses the builder by version type: 189 uses initSettingItems_digi, 343 uses
	 * initSettingItems_shangchang, and every other type uses the full list.
	 */
	public void updateSettingItems(){
		// only rebuilt when settings are shown as an expandable list (show type 2)
		if(ExpandView_setting != null && Config.getSettingShowType()==2){
			if(Config.VersionType == 189){
				initSettingItems_digi();
			}else if(Config.VersionType == 343){
				initSettingItems_shangchang();				
			}else{
				initSettingItems();
			}
			// Tells the expandable list that its groups were replaced. Without this, it keeps
			// drawing the old groups and children.
			ExpandView_setting.notifyDataSetChanged();
		}			
	}
	
	/**
	 * The row is hidden before the list is rebuilt, so the rebuild sees its new visibility.
	 * Reversing the two calls would rebuild with the old state.
	 */
	public void updateTTSEngineVisibility() {
		setVisibility(RelativeLayout_TTSEngine, View.GONE);
		updateSettingItems();
	}
}
