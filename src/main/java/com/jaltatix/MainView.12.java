package com.jaltatix;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.entity.CountryMap;
import com.jaltatix.manager.CCTManager;
import com.jaltatix.manager.FanManager;
import com.jaltatix.manager.GroupViewManager;
import com.jaltatix.manager.MapViewManager;
import com.jaltatix.manager.SettingViewManager;
import com.jaltatix.manager.VideoSessionManager;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

public class MainView extends FragmentActivity
{

	public PocService service;

	private VideoSessionManager videoSessionManager;
	private GroupViewManager groupViewManager;
	private MapViewManager mapViewManager;
	private SettingViewManager settingViewManager;


	/**
	 * One flag per spinner whose first selection callback is swallowed. Each is cleared on its
	 * first use and never set again, so only the first callback for this activity instance is
	 * skipped.
	 */
	private boolean firstSelect_country_logo = true;
	private boolean firstSelect_country_simple = true;
	private boolean firstSelect_style = true;
	private boolean firstSelect_style_simple = true;

	/**
	 * 下拉列表选中状态监听事件处理
	 */
	public class MyAdapterViewSelectedListener implements
			AdapterView.OnItemSelectedListener
	{
		public void onItemSelected(AdapterView<?> view, View arg1, int position,
								   long id)
		{
			Log.i("onItemSelected", "id:" + view.getId());
			int viewId = view.getId();

			// except on "DATANG T31" and versions 355/436, the first selection callback of some spinners is ignored
			boolean firstSpinnerDelete = !(android.os.Build.MODEL.equals("DATANG T31") ||
					Config.VersionType == 355 || Config.VersionType == 436);


			switch (viewId)
			{
				case R.id.Spinner_country_logo:
					// Skipping the initial callback keeps a screen load from counting as a manual
					// country choice. That choice would otherwise set HasManualSetCountry and
					// switch the server.
					if (firstSpinnerDelete && firstSelect_country_logo) {
						firstSelect_country_logo = false;
						return;
					}

					// With no running service, nothing is saved and the server URL stays as it is.
					if (service == null || !service.isTaskRun())
						break;

					// Selecting the custom entry changes nothing here, and neither the server nor
					// the preferences are touched.
					if (position == CountryMap.getCountry().getCustom())
						break;

					AndroidUtil.saveSharedPreferences(MainView.this, "LoginMode", 1);
					AndroidUtil.saveSharedPreferences(MainView.this, "CountryIndex", position);
					AndroidUtil.saveSharedPreferences(MainView.this, "HasManualSetCountry", true);
					CCTManager.LocationToLauncherBrocast(MainView.this, position + "");

					// change server
					service.SetUrl(PocService.getCountryUrls(MainView.this)[position]);

					break;
				case R.id.Spinner_country_simple:
					if (firstSpinnerDelete && firstSelect_country_simple) {
						firstSelect_country_simple = false;
						return;
					}

					if (service == null || !service.isTaskRun())
						break;

					if (position == CountryMap.getCountry().getCustom())
						break;

					AndroidUtil.saveSharedPreferences(MainView.this, "LoginMode", 1);
					AndroidUtil.saveSharedPreferences(MainView.this, "CountryIndex", position);
					AndroidUtil.saveSharedPreferences(MainView.this, "HasManualSetCountry", true);
					CCTManager.LocationToLauncherBrocast(MainView.this, position + "");

					// change server
					service.SetUrl(PocService.getCountryUrls(MainView.this)[position]);
					// Unlike the logo spinner, this variant also triggers a login check right
					// after the URL changes.
					service.checkLogin();

					break;
				case R.id.Spinner_map:
					AndroidUtil.saveSharedPreferences(MainView.this, "Map", position);
					if (mapViewManager != null)
						mapViewManager.clearTrack();
					break;
				case R.id.Spinner_language_simple:
					if (service == null || !service.isTaskRun())
						return;

					String language = null;
					// Position 0 maps to "zh" and position 1 to "en". Any other position passes a
					// null language.
					if (position == 0) {
						language = "zh";
					} else if (position == 1) {
						language = "en";
					}

					service.getUniproDeviceManager().setUniproLanguage(language);
					break;
				case R.id.Spinner_prompt:
					AndroidUtil.saveSharedPreferences(MainView.this,	"SoundEffect", position);
					break;
				case R.id.Spinner_style:
					Log.i("Spinner_style", "position:" + position);
					// A spinner reports its initial selection once it is laid out. Without this
					// skip, opening the screen would save the same SkinType and restart the app,
					// and it would do so again on every launch.
					if (firstSpinnerDelete && firstSelect_style) {
						firstSelect_style = false;
						return;
					}

					AndroidUtil.saveSharedPreferences(MainView.this, "SkinType", position);
					Log.i("Spinner_style", "restartApp");
					AndroidUtil.restartApp(getApplicationContext());
					break;
				case R.id.Spinner_style_simple:
					if (firstSpinnerDelete && firstSelect_style_simple) {
						firstSelect_style_simple = false;
						return;
					}

					AndroidUtil.saveSharedPreferences(MainView.this, "SkinType", position);
					AndroidUtil.restartApp(getApplicationContext());
					break;
				case R.id.Spinner_saveAudio:
					// 0 turns recording off, 1 records only, and 2 records and also saves locally.
					// Other positions leave both preferences unchanged.
					if (position == 0) {
						AndroidUtil.saveSharedPreferences(MainView.this, "RecordAudio", false);
						AndroidUtil.saveSharedPreferences(MainView.this, "SaveAudioLocal", false);
					} else if (position == 1) {
						AndroidUtil.saveSharedPreferences(MainView.this, "RecordAudio", true);
						AndroidUtil.saveSharedPreferences(MainView.this, "SaveAudioLocal", false);
					} else if (position == 2) {
						AndroidUtil.saveSharedPreferences(MainView.this, "RecordAudio", true);
						AndroidUtil.saveSharedPreferences(MainView.this, "SaveAudioLocal", true);
					}
					break;
				case R.id.Spinner_resolution:
					// An entry such as "720P" is stored as 720. Entries must be digits plus "P",
					// or parsing throws NumberFormatException.
					int resolution = (Integer.valueOf(settingViewManager.getVideoRecordResolution()[position].replace("P", ""))).intValue();
					AndroidUtil.saveSharedPreferences(MainView.this, "VideoRecordResolution", resolution);
					break;
				case R.id.Spinner_PTTLimitTime:
					AndroidUtil.saveSharedPreferences(MainView.this, "PTTLimitTime", position);
					if (service != null && service.isTaskRun())
						service.updatePttTimeLimit();
					break;
				case R.id.Spinner_setVideoDispatcher:
					if (service == null || !service.isTaskRun())
						break;

					// Position 0 means no dispatcher and is stored as 0. Later positions are
					// offset by one into the user list, so position 3 reads index 2.
					if (position == 0)
					{
						AndroidUtil.saveSharedPreferences(MainView.this, "VideoDispatcher", 0L);
					} else {
						long userID = service.getUserIdFromAllUserItemList(position - 1);
						Log.i("setVideoDispatcher", "id:" + userID);
						AndroidUtil.saveSharedPreferences(MainView.this, "VideoDispatcher", userID);
					}
					break;
				case R.id.Spinner_VideoChatObject:
					if (service == null || !service.isTaskRun())
						break;

					// Same offset as the dispatcher spinner: 0 stores 0, and position n stores the
					// user at index n - 1.
					if (position == 0)
					{
						AndroidUtil.saveSharedPreferences(MainView.this, "VideoChatObject", 0L);
					} else {
						long userID = service.getUserIdFromAllUserItemList(position - 1);
						Log.i("setVideoChatObject", "id:" + userID);
						AndroidUtil.saveSharedPreferences(MainView.this, "VideoChatObject", userID);
					}
					groupViewManager.updateVideoImageViewVisibility();
					break;
				case R.id.Spinner_VideoUploadResolution:
					int resolution2 = (Integer.valueOf(settingViewManager.getVideoUploadResolution()[position].replace("P", ""))).intValue();
					AndroidUtil.saveSharedPreferences(MainView.this, "VideoUploadResolution", resolution2);
					break;
				case R.id.Spinner_DefaultMenu:
					AndroidUtil.saveSharedPreferences(MainView.this, "DefaultMenu", position);
					break;
				case R.id.Spinner_DefaultStorageLocation:
					AndroidUtil.saveSharedPreferences(MainView.this, "DefaultStorageLocation", position);
					break;
				case R.id.Spinner_VideoSegmentationStorage:
					AndroidUtil.saveSharedPreferences(MainView.this, "VideoSegmentationStorage", position);
					break;
				case R.id.Spinner_AutoExitPrivateCall:
					AndroidUtil.saveSharedPreferences(MainView.this, "AutoExitPrivateCall", position);
					break;
				case R.id.Spinner_TTSEngine:
					AndroidUtil.saveSharedPreferences(MainView.this, "TTSEngine", position);
					break;
				case R.id.Spinner_AudioSource:
					AndroidUtil.saveSharedPreferences(MainView.this, "AudioSource", position);
					break;
				case R.id.Spinner_KnobFunction:
					AndroidUtil.saveSharedPreferences(MainView.this, Constant.KnobFunction, position);
					break;
				case R.id.Spinner_StartSendPrompt:
					AndroidUtil.saveSharedPreferences(MainView.this, "StartSendPrompt", position);
					break;
				case R.id.Spinner_EndSendPrompt:
					AndroidUtil.saveSharedPreferences(MainView.this, "EndSendPrompt", position);
					break;
				case R.id.Spinner_StartReceivePrompt:
					AndroidUtil.saveSharedPreferences(MainView.this, "StartReceivePrompt", position);
					break;
				case R.id.Spinner_EndReceivePrompt:
					AndroidUtil.saveSharedPreferences(MainView.this, "EndReceivePrompt", position);
					break;
				case R.id.Spinner_switchResolution:
					if (videoSessionManager != null)
						videoSessionManager.setResolution(position);
					break;
				case R.id.Spinner_UVCCameraFormat:
					AndroidUtil.saveSharedPreferences(MainView.this, Constant.UvcFrameFormat, position);
					break;
				case R.id.Spinner_savePowerControl:
					AndroidUtil.saveSharedPreferences(MainView.this, "SavePowerLevel", position);

					// The level is stored as selected, and SavePower is derived from it: it is
					// false only at level 0.
					if (position == 0)
						AndroidUtil.saveSharedPreferences(MainView.this, "SavePower", false);
					else
						AndroidUtil.saveSharedPreferences(MainView.this, "SavePower", true);

					// The heartbeat interval is refreshed so the new power setting applies without
					// a restart.
					if (service != null && service.isTaskRun())
						service.SetHeartTime();

					break;
				case R.id.Spinner_fanFunction:
					Log.i("Spinner_fanFunction", "position:" + position);
					AndroidUtil.saveSharedPreferences(MainView.this, "FanFunction", position);

					// Positions 0 and 1 are written straight to the GPIO node and the fan timer is
					// stopped. Every other position hands control to the timer.
					if (position == 0 || position == 1) {
						AndroidUtil.writeToDevice(position, "/sys/class/oem_gpio_ctrl/oem_gpio_ctrl");
						FanManager.getInstance(MainView.this).stopFanTimer();
					} else {
						FanManager.getInstance(MainView.this).startFanTimer();
					}
					break;
				case R.id.Spinner_WatermarkLocation:
					AndroidUtil.saveSharedPreferences(MainView.this, Constant.WatermarkLocation, position);
				// Falls through from WatermarkLocation, and this case only breaks.
				default:
					break;
			}
			return;
		}

		public void onNothingSelected(AdapterView<?> arg0)
		{
		}
	}

}
