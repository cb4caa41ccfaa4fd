package com.jaltatix.manager;

import android.animation.LayoutTransition;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.entity.CountryMap;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;
import com.jaltatix.view.MyExpandView;
import java.util.ArrayList;

/**
 * Collects the setting rows into named groups for the expandable settings view, shows or hides
 * rows by privilege, and clears per-account details when the account changes.
 */
public class SettingViewManager {
	private static final String TAG = SettingViewManager.class.getSimpleName();
	private MainView mainView;
	private int lastExpandGroupPosition;
	private LinearLayout LinearLayout_setting_content;


	/**
	 * Parallel to settingItems: the name at index i labels the group at index i. Both lists are
	 * cleared and refilled in place rather than replaced, so anything holding these references
	 * sees the current groups.
	 */
	private ArrayList<String> settingGroupNames = new ArrayList<>();
	private ArrayList<ArrayList<View>> settingItems = new ArrayList<ArrayList<View>>();
	private MyExpandView ExpandView_setting;


	private RelativeLayout RelativeLayout_VideoChatObject;
	private RelativeLayout RelativeLayout_Speex;
	private RelativeLayout RelativeLayout_autoLogin;
	private RelativeLayout RelativeLayout_autoStartUI;
	private RelativeLayout RelativeLayout_VideoVolumeControl;
	private RelativeLayout RelativeLayout_VideoUploadResolution;
	private RelativeLayout RelativeLayout_VideoSegmentationStorage;
	private RelativeLayout RelativeLayout_AutoPatrol;
	private RelativeLayout RelativeLayout_uploadPhoto;
	private RelativeLayout RelativeLayout_EnableSleep;
	private RelativeLayout RelativeLayout_savePower;
	private RelativeLayout RelativeLayout_savePowerControl;
	private RelativeLayout RelativeLayout_volumeControl;
	private RelativeLayout RelativeLayout_messageBroadcast;
	private RelativeLayout RelativeLayout_AddWatermark;
	private RelativeLayout RelativeLayout_EnableH265Encoding;
	private RelativeLayout RelativeLayout_KeepScreenOn;
	private RelativeLayout RelativeLayout_voiceBroadcast;
	private RelativeLayout RelativeLayout_saveAudio;
	private RelativeLayout RelativeLayout_adaptiveDecoding;
	private RelativeLayout RelativeLayout_loudnessEnhance;
	private RelativeLayout RelativeLayout_displayMicrophone;
	private RelativeLayout RelativeLayout_displayPTT;
	private RelativeLayout RelativeLayout_displaySOS;
	private RelativeLayout RelativeLayout_versionUpdate;
	private RelativeLayout RelativeLayout_showNetworkSpeed;
	private RelativeLayout RelativeLayout_speechPromptingStart;
	private RelativeLayout RelativeLayout_speechPromptingEnd;
	private RelativeLayout RelativeLayout_resolution;
	private RelativeLayout RelativeLayout_WatermarkLocation;
	private RelativeLayout RelativeLayout_BrightScreenWhenCalling;
	private RelativeLayout RelativeLayout_BrightScreenWhenReceiving;
	private RelativeLayout RelativeLayout_setVideoDispatcher;
	private RelativeLayout RelativeLayout_UVCCamera;
	private RelativeLayout RelativeLayout_UVCCameraFormat;
	private RelativeLayout RelativeLayout_systemSetting;
	private RelativeLayout RelativeLayout_AppSetting;
	private RelativeLayout RelativeLayout_AppList;
	private RelativeLayout RelativeLayout_clearRecord;
	private RelativeLayout RelativeLayout_exit;
	private RelativeLayout RelativeLayout_head;
	private RelativeLayout RelativeLayout_checkIn;
	private RelativeLayout RelativeLayout_patrolReminder;
	private RelativeLayout RelativeLayout_DoubleCodeStreams;
	private RelativeLayout RelativeLayout_busyAlert;

	private ScrollView ScrollView_setting_content;
	private ScrollView ScrollView_setting_expend;
	private View Setting_View6;
	private View Setting_View8;

	private TextView TextView_expireDate_head;

	private TextView TextView_account;
	private TextView TextView_expireDate;
	private TextView TextView_Time_LastLocation;
	private TextView TextView_Lng;
	private TextView TextView_Lat;

	public void onUpdatePrivilege() {
		// Privilege 16384 controls the video-related rows. The resolution rows also need
		// VersionType other than 126 and a non-UAV build.
		if (mainView.getService().hasPrivilege(16384)) {
			if (Config.VersionType != 126 && !Config.isUAVVersion()) {
				setVisibility(RelativeLayout_resolution, View.VISIBLE);
				setVisibility(RelativeLayout_VideoUploadResolution, View.VISIBLE);
			}
			setVisibility(RelativeLayout_setVideoDispatcher, View.VISIBLE);
			setVisibility(RelativeLayout_WatermarkLocation, View.VISIBLE);
			setVisibility(RelativeLayout_VideoChatObject, View.VISIBLE);
			// Called directly rather than through the helper, so this view and Setting_View8 must
			// already be bound.
			RelativeLayout_uploadPhoto.setVisibility(View.VISIBLE);
			Setting_View8.setVisibility(View.VISIBLE);
			setVisibility(RelativeLayout_VideoSegmentationStorage, View.VISIBLE);
			if(Config.canControlVideoVolume() && Config.canControlSeekBar())
				setVisibility(RelativeLayout_VideoVolumeControl, View.VISIBLE);

			if(!Config.isFangyuanVersion())
				setVisibility(RelativeLayout_AddWatermark, View.VISIBLE);

			setVisibility(RelativeLayout_KeepScreenOn, View.VISIBLE);
			boolean supportH265 = AndroidUtil.isH265EncoderSupport();
			boolean enableH265 = AndroidUtil.loadSharedPreferences(mainView, Constant.EnableH265, Constant.getDefaultEnableH265()).booleanValue();
			// The H265 row appears only when the device has an encoder and the stored preference
			// enables it.
			if (supportH265 && enableH265){
				setVisibility(RelativeLayout_EnableH265Encoding, View.VISIBLE);
			}
			setVisibility(RelativeLayout_UVCCamera,View.VISIBLE);
			setVisibility(RelativeLayout_UVCCameraFormat,View.VISIBLE);
		} else {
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

		// AutoPatrol stays hidden whether or not privilege 32 is held. Only check-in and patrol
		// reminder follow it.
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
		// Regrouping must come after the visibility changes, because only rows that are VISIBLE
		// are taken into the groups.
		updateSettingItems();
	}

	public void onSharedPreferenceChanged(final String key) {
			// The key must not be null. When the account changes, the expiry and last-location
			// details of the previous account are cleared.
			if (key.equals("Account")) {
				String account = AndroidUtil.loadSharedPreferences(mainView, "Account", null);
				// Each view is checked separately because any of them may not be bound.
				if (TextView_account != null) {
					TextView_account.setText(account);
				}
				if (TextView_expireDate != null) {
					TextView_expireDate.setText(null);
					TextView_expireDate.setVisibility(View.GONE);
					setVisibility(TextView_expireDate_head, View.GONE);
				}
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

	public void initExpandSetting() {
		ExpandView_setting = (MyExpandView) mainView.getLayoutInflater().inflate(R.layout.expand_view, null);
		// The lists and adapter are attached before the first regroup, so the view is built from
		// the filled lists.
		ExpandView_setting.setGroupNames(settingGroupNames);
		ExpandView_setting.setItems(settingItems);
		SettingExpandViewAdapter adapter = new SettingExpandViewAdapter();
		ExpandView_setting.setAdapter(adapter);
		updateSettingItems();

		setVisibility(ScrollView_setting_expend, View.VISIBLE);
		setVisibility(ScrollView_setting_content, View.GONE);

		ExpandView_setting.setOnGroupClickListener(new MyExpandView.OnGroupClickListener() {
			@Override
			public void onGroupClick(int groupPosition) {
				Log.i("onGroupClick", "position:" + groupPosition);
				if (ExpandView_setting.isGroupExpanded(groupPosition))
					ExpandView_setting.collapseGroup(groupPosition);
				else {
					int loginMode = AndroidUtil.loadSharedPreferences(mainView, "LoginMode", 1).intValue();

					// Outside China and in any login mode but 2, a saved account must pass the app password check first
					if (CountryMap.getCountry().isChina(PocService.getCountryIndex(mainView))
							|| loginMode == 2) {
						ExpandView_setting.expandGroup(groupPosition);
					} else {
						String base = (String) AndroidUtil.loadSharedPreferences(mainView, "Account", null);
						// With no saved account there is nothing to protect, so the group opens
						// without the check.
						if (TextUtils.isEmpty(base)) {
							ExpandView_setting.expandGroup(groupPosition);
						} else {
							// The group the user tried to open while the app password check is
							// pending. expandSettingGroup reopens it afterwards.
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
				// Posted to the handler, so the visibility check runs in a later message, after
				// the expand call has returned.
				mainView.getHandler().post(new Runnable() {
					@Override
					public void run() {
						// Scroll the expanded group into view when it is not visible
						if (!groupView.getLocalVisibleRect(new Rect())) {
							int position = groupPosition < 0 ? 0 : groupPosition;
							// The offset assumes every group above has the same height as this
							// one. For example, a head height of 120, a group height of 80 and
							// position 3 scroll to 360. A negative position counts as 0.
							int height = groupView.getHeight () * position;
							ScrollView_setting_expend.smoothScrollTo(0, RelativeLayout_head.getHeight() + height);
						}
					}
				});

			}
		});

		// The order of these calls is the on-screen order. The simple PTT build gets a fixed short
		// list, and VersionType 274 gets no expandable view.
		addView(LinearLayout_setting_content, RelativeLayout_head);
		if (Config.IsSimplePTTViewVersion()) {
			addView(LinearLayout_setting_content, RelativeLayout_autoStartUI);
			addView(LinearLayout_setting_content, RelativeLayout_autoLogin);
			addView(LinearLayout_setting_content, RelativeLayout_voiceBroadcast);
			addView(LinearLayout_setting_content, RelativeLayout_systemSetting);
			addView(LinearLayout_setting_content, RelativeLayout_versionUpdate);
			addView(LinearLayout_setting_content, RelativeLayout_exit);
		} else {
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
		// Set after the initial adds, so only later changes to the children are animated.
		LayoutTransition transition = new LayoutTransition();
		LinearLayout_setting_content.setLayoutTransition(transition);
	}


	/**
	 * A View can have only one parent, so the child is detached first. Otherwise ViewGroup.addView
	 * throws IllegalStateException. A null child is ignored.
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

	public void expandSettingGroup() {
		// Requires initExpandSetting to have run. Otherwise ExpandView_setting is null.
		ExpandView_setting.expandGroup(lastExpandGroupPosition);
	}

	public void addSettingItemViews(ArrayList<View> settingItemViews, View childView) {
		if (childView == null)
			return;

		// Rows that are GONE or INVISIBLE are skipped. A taken row is removed from its current
		// parent, which may be LinearLayout_setting_content.
		if (childView.getVisibility() == View.VISIBLE)
		{
			if (childView.getParent() != null)
			{
				((ViewGroup) childView.getParent()).removeView(childView);
			}

			settingItemViews.add(childView);
		}
	}



	public void initSettingItems_digi() {
		// Rebuilds all groups from scratch. A group is added only if at least one of its rows is
		// visible, so group positions shift with visibility, and a saved position may then point
		// to a different group.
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

}
