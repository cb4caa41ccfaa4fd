package com.jaltatix.manager;

import android.content.Context;
import android.media.AudioManager;
import android.text.Spannable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;
import com.jaltatix.util.MemoryUtil;

import java.io.File;

/**
 * Binds the settings screen's spinners and text views to their option lists and stored
 * preferences. All spinners share one selection listener from MainView.
 */
public class SettingViewManager
{
    private static final String TAG = SettingViewManager.class.getSimpleName();
    private MainView mainView; 
    
    private Spinner Spinner_map;
    private Spinner Spinner_TTSEngine;
    private Spinner Spinner_KnobFunction;
    private Spinner Spinner_BluetoothAudioMode;
    private Spinner Spinner_AudioSource;
    
    private Spinner Spinner_resolution;
    private Spinner Spinner_VideoUploadResolution;
    private Spinner Spinner_VideoSegmentationStorage;
    private Spinner Spinner_AutoExitPrivateCall;
    private Spinner Spinner_DefaultStorageLocation;
    private TextView TextView_bluetoothState;
    private TextView TextView_bluetoothPTTKey;
    
    private Spinner Spinner_savePowerControl;
    private RelativeLayout RelativeLayout_savePower;
    private RelativeLayout RelativeLayout_savePowerControl;
    private Spinner Spinner_saveAudio;
    private Spinner Spinner_DefaultMenu;
    private Spinner Spinner_PTTLimitTime;
    
    private Spinner Spinner_prompt;
    
    /**
     * Used as the style spinner's position when the lists are bound.
     */
    private int skinType;
    private Spinner Spinner_style;
    
    private Spinner Spinner_fanFunction;

    /**
     * One listener serves every spinner here, so it must tell them apart by the view it receives.
     */
    private MainView.MyAdapterViewSelectedListener myAdapterViewSelectedListener;
    
    private Spinner Spinner_StartSendPrompt;
    private Spinner Spinner_EndSendPrompt;
    private Spinner Spinner_StartReceivePrompt;
    private Spinner Spinner_EndReceivePrompt;
    
    
    private SeekBar SeekBar_volumeControl;
    
    /**
     * 在service启动后初始化控件
     */
    public void initViewNeedService() {
    	// Only version 101 uses the generic prompt spinner. It has no null check, so that layout
    	// must supply it.
    	if (Config.VersionType==101) {
            Integer SoundEffect = AndroidUtil.loadSharedPreferences(mainView,"SoundEffect" ,0);
            //设置提示音
            String[] Prompt = mainView.getResources().getStringArray(R.array.prompt);
            ArrayAdapter<String> PromptAdapter = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(),Prompt );
            PromptAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            Spinner_prompt.setAdapter(PromptAdapter);
            Spinner_prompt.setOnItemSelectedListener(myAdapterViewSelectedListener);
            Spinner_prompt.setSelection(SoundEffect, true);
        }
    	
    	// The number of sound-effect entries depends on the version type, and every branch assigns
    	// a positive count. A stored prompt index for any of the four prompt spinners must stay
    	// below this count for the build, for example below 3 on version 178.
    	int sizeSoundEffect = 0;
    	if (Config.VersionType == 168) {
    		sizeSoundEffect = 8;
		}else if (Config.VersionType == 178) {
			sizeSoundEffect = 3;
		}else if (Config.VersionType == 233) {
			sizeSoundEffect = 11;
		}else {
			sizeSoundEffect = 17;
		}
		
		if (sizeSoundEffect > 0) {
			String[] SoundEffectArray = new String[sizeSoundEffect];
			for (int i = 0; i < sizeSoundEffect; i++) {
				// Each label is the SoundEffect format filled with a space and a 1-based number.
				// For example, i = 0 gives " 1".
				SoundEffectArray[i] = String.format(mainView.getString(R.string.SoundEffect), " " + (i + 1));
			}
			
			if (Spinner_StartSendPrompt != null) {
				Integer SoundEffect = AndroidUtil.loadSharedPreferences(mainView, "StartSendPrompt", Constant.getDefaultStartSendPrompt());
				ArrayAdapter<String> StartSendPromptAdapter = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(), SoundEffectArray);
				StartSendPromptAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
				Spinner_StartSendPrompt.setAdapter(StartSendPromptAdapter);
				Spinner_StartSendPrompt.setOnItemSelectedListener(myAdapterViewSelectedListener);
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
    	
    	if (Spinner_AudioSource != null) {
    		// The stored value is used as a position in R.array.audiosource, so the array order
    		// must match the saved indices.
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
    	
    	if (Spinner_KnobFunction != null) {
    		Integer KnobFunction = (Integer) AndroidUtil.loadSharedPreferences(mainView, Constant.KnobFunction,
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
    	
    	if (Spinner_map != null) {
    		Integer Options = (Integer) AndroidUtil.loadSharedPreferences(mainView, "Map", Constant.getDefaultMap(mainView));
    		String[] maps = getMaps();
    		// A stored map index past the end of the current map list falls back to the first map.
    		// For example, a stored 3 with two maps becomes 0.
    		Options = Options >= maps.length ? 0 : Options;
    		//设置地图选择
    		ArrayAdapter<String> OptionAdapter = new ArrayAdapter<String>(mainView,getSpinnerItemLayout(), maps);
    		OptionAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    		Spinner_map.setAdapter(OptionAdapter);
    		Spinner_map.setOnItemSelectedListener(myAdapterViewSelectedListener);
    		Spinner_map.setSelection(Options, true);
    	}
    	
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
    	
    	if (Spinner_TTSEngine != null) {
    		Integer TTSEngine = AndroidUtil.loadSharedPreferences(mainView, "TTSEngine", Constant.getDefaultTTSEngine());
			ArrayAdapter<String> TTSEngineAdapter = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(), mainView.getResources().getStringArray(R.array.TTSEngine));
			TTSEngineAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			Spinner_TTSEngine.setAdapter(TTSEngineAdapter);
			Spinner_TTSEngine.setOnItemSelectedListener(myAdapterViewSelectedListener);
			Spinner_TTSEngine.setSelection(TTSEngine, true);
    	}
    	
    	if (Spinner_style != null) {
    		ArrayAdapter<String> styleAdapter = new ArrayAdapter<String>(mainView,getSpinnerItemLayout(), mainView.getResources().getStringArray(R.array.style));
    		styleAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    		Spinner_style.setAdapter(styleAdapter);
    		Spinner_style.setOnItemSelectedListener(myAdapterViewSelectedListener);
    		// The style spinner takes skinType directly as its position, so skinType must index
    		// into R.array.style.
    		Spinner_style.setSelection(skinType, true);
    	}
    	
    	//风扇
		if (Spinner_fanFunction != null) {
			String[] fanFunctions = mainView.getResources().getStringArray(R.array.fanFunction);
			ArrayAdapter<String> fanFunctionAdapter = new ArrayAdapter<String>(mainView,getSpinnerItemLayout(), fanFunctions);
			Spinner_fanFunction.setAdapter(fanFunctionAdapter);

			// The stored fan position is also used below to drive the hardware, not just the
			// spinner.
			int fanFunctionposition = AndroidUtil.loadSharedPreferences(mainView, "FanFunction", Constant.getDefaultFanFunctionPosition());
			Spinner_fanFunction.setSelection(fanFunctionposition, true);
			Spinner_fanFunction.setOnItemSelectedListener(myAdapterViewSelectedListener);
			AndroidUtil.setDropDownWidth(mainView, Spinner_fanFunction, fanFunctions);
			
			// Fan positions 0 and 1 are written straight to the GPIO node and the periodic fan
			// timer is stopped. Any other position hands control to the FanManager timer.
			if (fanFunctionposition == 0 || fanFunctionposition == 1) {
				AndroidUtil.writeToDevice(fanFunctionposition,"/sys/class/oem_gpio_ctrl/oem_gpio_ctrl");
				FanManager.getInstance(mainView).stopFanTimer();
			} else {
				FanManager.getInstance(mainView).startFanTimer();
			}
		}
		
		// Both save-power rows are touched without null checks. When the level feature is enabled,
		// the layout must provide both.
		if (Config.enableSavePowerLevel() && Spinner_savePowerControl != null) {
			int savePowerLevel = AndroidUtil.loadSharedPreferences(mainView, "SavePowerLevel",Constant.getDefaultSavePowerLevel());
			String[] savePowerArray = mainView.getResources().getStringArray(R.array.savePower);
			ArrayAdapter<String> savePowerAdapter = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(), savePowerArray);
			Spinner_savePowerControl.setAdapter(savePowerAdapter);
			Spinner_savePowerControl.setSelection(savePowerLevel, true);
			Spinner_savePowerControl.setOnItemSelectedListener(myAdapterViewSelectedListener);

			// The level spinner replaces the simple save-power row, so hide the old row and show
			// the control row.
			RelativeLayout_savePower.setVisibility(View.GONE);
			RelativeLayout_savePowerControl.setVisibility(View.VISIBLE);
		}
		
		if (Spinner_BluetoothAudioMode != null) {
			String[] SaveAudioTypeArray = {String.format(mainView.getString(R.string.Mode), " 1"), 
					String.format(mainView.getString(R.string.Mode), " 2")};
			// Only two modes are offered, so the stored value must be 0 or 1. It defaults to 0
			// when unset.
			int BluetoothAudioMode = AndroidUtil.loadSharedPreferences(mainView, "BluetoothAudioMode", 0);

			ArrayAdapter<String> BluetoothAudioModeAdapter  = new ArrayAdapter<String>(mainView,getSpinnerItemLayout(), SaveAudioTypeArray);
			BluetoothAudioModeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			Spinner_BluetoothAudioMode.setAdapter(BluetoothAudioModeAdapter);
			Spinner_BluetoothAudioMode.setOnItemSelectedListener(myAdapterViewSelectedListener);
			Spinner_BluetoothAudioMode.setSelection(BluetoothAudioMode, true);
		}
		
		if (Spinner_VideoSegmentationStorage != null) {
			int VideoSegmentationStorageType = AndroidUtil.loadSharedPreferences(mainView, "VideoSegmentationStorage", Constant.getDefaultVideoSegmentationStorage());
			// Stored indices 0..3 mean not set, 1, 5 and 10 minutes, in this order.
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
		
		if (Spinner_DefaultStorageLocation != null) {
			int DefaultStorageLocation = AndroidUtil.loadSharedPreferences(mainView, "DefaultStorageLocation", Constant.getDefaultStorageLocation());
			// Index 0 is internal storage and index 1 is external storage.
			String[] DefaultStorageLocationArray = {mainView.getString(R.string.InternalStorage), 
					mainView.getString(R.string.ExternalStorage)};

			ArrayAdapter<String> DefaultStorageLocationAdapter  = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(), DefaultStorageLocationArray);
			DefaultStorageLocationAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			Spinner_DefaultStorageLocation.setAdapter(DefaultStorageLocationAdapter);
			Spinner_DefaultStorageLocation.setOnItemSelectedListener(myAdapterViewSelectedListener);
			Spinner_DefaultStorageLocation.setSelection(DefaultStorageLocation, true);
		}
		
		if (Spinner_AutoExitPrivateCall != null) {
			String[] AutoExitPrivateCallArray;
			// This build has an extra 20-second entry, so every stored index above 0 means a
			// different duration than on other builds. For example, index 1 is 20 seconds here but
			// 30 seconds elsewhere.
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
			
			int AutoExitPrivateCallType = AndroidUtil.loadSharedPreferences(mainView, "AutoExitPrivateCall", Constant.getDefaultAutoExitPrivateCall());
			ArrayAdapter<String> AutoExitPrivateCallAdapter  = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(), AutoExitPrivateCallArray);
			AutoExitPrivateCallAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			Spinner_AutoExitPrivateCall.setAdapter(AutoExitPrivateCallAdapter);
			Spinner_AutoExitPrivateCall.setOnItemSelectedListener(myAdapterViewSelectedListener);
			Spinner_AutoExitPrivateCall.setSelection(AutoExitPrivateCallType, true);
			AndroidUtil.setDropDownWidth(mainView, Spinner_AutoExitPrivateCall, AutoExitPrivateCallArray);
		} 
		
		
		if (Spinner_saveAudio != null) {
			// Read the current type before building the list, because the free-space check below
			// keeps LocalFile visible when it is already the selected type (2).
			int saveAudioType = getSaveAudioType();
			
			String[] SaveAudioTypeArray;
			// Divide the free space down by 1024 * 1024 before comparing it with the minimum. For
			// example, 5,242,880 becomes 5.
			long AvailableMemorySize_AudioPath = MemoryUtil.getAvailableMemorySize(new File(Config.getAudioPath(mainView))) / (1024 * 1024);
            Log.i(TAG, "AvailableMemorySize_AudioPath:" + AvailableMemorySize_AudioPath);
            
            boolean enableSaveLocalAudio = AndroidUtil.loadSharedPreferences(mainView, Constant. EnableSaveLocalAudio, Constant.getDefaultEnableSaveLocalAudio());
            Log.i(TAG, "enableSaveLocalAudio:" + enableSaveLocalAudio);
            
            // Leave out the LocalFile entry when free space is known (above 0) but at or below the
            // minimum and local saving is not already the current choice, or when local saving is
            // turned off. A free-space result of 0 still offers LocalFile. Both sides are plain
            // booleans, so the non-short-circuit operator has no side effects here.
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
			String[] PTTLimitTimeArray;
			// Only version 319 appends "not limited", as index 3. Other builds stop at index 2.
			if (Config.VersionType == 319) {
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
			// Clamp the stored index to the last entry of the list for this build. For example, a
			// stored 3 ("not limited" on version 319) becomes 2 (180 seconds) on a build that
			// offers only three entries.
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
     * Map the two stored flags to a spinner index in the order NotSave (0), Database (1),
     * LocalFile (2). SaveAudioLocal wins over RecordAudio when both are set.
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
     * Re-bind both resolution spinners. The stored value is first turned into a position by the
     * matching index helper, so the saved setting and the spinner position can differ. This is
     * public so it can run again after the available resolutions change.
     */
    public void setVideoResolutionAdapter() {
    	if (Spinner_resolution != null) {
			int VideoCallResolution = AndroidUtil.loadSharedPreferences(mainView, "VideoRecordResolution", Constant.getDefaultVideoCallResolution());
			String[] VideoCallResolutionArray = getVideoRecordResolution();
			VideoCallResolution = getVideoRecordResolutionIndex(VideoCallResolution);
			ArrayAdapter<String> VideoCallResolutionAdapter  = new ArrayAdapter<String>(mainView, getSpinnerItemLayout(), VideoCallResolutionArray);
			VideoCallResolutionAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			Spinner_resolution.setAdapter(VideoCallResolutionAdapter);
			Spinner_resolution.setOnItemSelectedListener(myAdapterViewSelectedListener);
			Spinner_resolution.setSelection(VideoCallResolution, true);
		}
		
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
     * The bluetooth text views have no null check and must exist before these setters are called.
     */
    public void setBluetoothStateTextView(String text) {
    	TextView_bluetoothState.setText(text);
    }
    
    public void setBluetoothPTTKeyTextView(String text) {
    	TextView_bluetoothPTTKey.setText(text);
    }
    
    public void setBluetoothPTTKeyTextView(Spannable text) {
    	TextView_bluetoothPTTKey.setText(text);
    }
    
    /**
     * Sync the slider with the current system volume of the configured stream. The slider's
     * maximum is not set here.
     */
    public void onVolumeChange() {
		AudioManager audioManager = (AudioManager) (mainView.getSystemService(Context.AUDIO_SERVICE));
		SeekBar_volumeControl.setProgress(audioManager.getStreamVolume(Config.getDefaultStreamType()));
	}
}
