package com.jaltatix.manager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.entity.CountryMap;
import com.jaltatix.util.AndroidUtil;

public class SettingViewManager {
    private MainView mainView;
    private View View_Setting, Setting_View6, Setting_View8;
    private RelativeLayout RelativeLayout_AddWatermark, RelativeLayout_VideoChatObject;
    private RelativeLayout RelativeLayout_UVCCamera, RelativeLayout_UVCCameraFormat;
    private RelativeLayout RelativeLayout_WatermarkLocation, RelativeLayout_setVideoDispatcher, RelativeLayout_uploadPhoto, RelativeLayout_map;
    private RelativeLayout RelativeLayout_DoubleCodeStreams, RelativeLayout_EnableH265Encoding;
    private RelativeLayout RelativeLayout_resolution, RelativeLayout_VideoUploadResolution;
    private RelativeLayout RelativeLayout_VideoVolumeControl, RelativeLayout_VideoSegmentationStorage;
    private RelativeLayout RelativeLayout_checkIn;
    private RelativeLayout RelativeLayout_patrolReminder;
    private RelativeLayout RelativeLayout_AutoPatrol;
    private RelativeLayout RelativeLayout_KeepScreenOn;

    private TextView TextView_name, TextView_account, TextView_versionUpdate;
    private int skinType;

    /**
     * Reverses onOffline for the map row only, which is shown when every condition holds, then
     * fills in the user's name and account.
     */
    public void onOnline() {
        //除中国外都要显示地图功能;小屏设备屏幕过小，显示地图功能没有意义
        if (!CountryMap.getCountry().isChina(PocService.getCountryIndex(mainView)) && Config.VersionType != 179
                && getSupportedMapCount() > 0 && mainView.needShowMap() && !mainView.isSmallScreen()) {
            RelativeLayout_map.setVisibility(View.VISIBLE);
        }
        String name = mainView.getService().GetSelfName();
        String account = mainView.getService().GetAccount();
        TextView_name.setText(name);
        TextView_account.setText(account);
        // Skin type 1 gets white name text; every other value uses the default text color.
        if (skinType == 1) {
            setNameTextViewTextColor(mainView.getResources().getColor(R.color.white));
        } else {
            setNameTextViewTextColor(mainView.getResources().getColor(R.color.default_text));
        }
    }


    /**
     * Hides the rows that are only shown while online, including both separator views.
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

        // The map row is the only one hidden here behind a null check.
        if (RelativeLayout_map != null) {
            RelativeLayout_map.setVisibility(View.GONE);
        }
    }


    public void setNameTextView(String name) {
        TextView_name.setText(name);
    }


    /**
     * With showNew the label announces a new version; otherwise it reads as current, and the popup
     * appears only when auto is false.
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
     * Counts the available map sources, from 0 to 3; callers only test whether the count is above
     * zero.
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

    public View getView() {
        return View_Setting;
    }
}
