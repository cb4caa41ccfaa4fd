package com.jaltatix.manager;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.engine.MyBluetoothBLEManager;
import com.jaltatix.engine.MyBluetoothSPPManager;
import com.jaltatix.entity.CountryMap;
import com.jaltatix.entity.StorageInfo;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CameraUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;
import com.jaltatix.view.ExpandLayout;
import com.jaltatix.view.MyExpandView;
import com.serenegiant.usb.Size;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fills and refreshes the setting screen's views from preferences, service state and device
 * capabilities.
 */
public class SettingViewManager {
    private final static String TAG = SettingViewManager.class.getSimpleName();


    /**
     * Static, so every instance shares these lists. They start with all four sizes until
     * setVideoSize replaces them.
     */
    private static String[] VideoCallResolution = {"320P","480P","720P","1080P"};
    private static String[] VideoUploadResolution = new String[]{"320P", "480P", "720P", "1080P"};

    private MainView mainView;
    private int skinType;

    private RadioButton RadioButton_PTT;
    private RadioButton RadioButton_SOS;





    private RelativeLayout RelativeLayout_InternalStorage;
    private RelativeLayout RelativeLayout_ExternalStorage;
    private RelativeLayout RelativeLayout_DefaultStorageLocation;
    private Spinner Spinner_saveAudio;
    private TextView TextView_InternalStorage_Total;
    private TextView TextView_InternalStorage_Available;
    private TextView TextView_ExternalStorage_Total;
    private TextView TextView_ExternalStorage_Available;

    private TextView TextView_name;
    private TextView TextView_bluetoothSPP;

    private TextView TextView_messageNum;

    private TextView TextView_bluetoothPTTKey;

    private RelativeLayout RelativeLayout_setVideoDispatcher;
    private RelativeLayout RelativeLayout_VideoChatObject;
    private RelativeLayout RelativeLayout_setPromptedUser;


    private RelativeLayout RelativeLayout_displayMicrophone;

    private TextView TextView_MqttUrl;


    private TextView TextView_expireDate_head;
    private TextView TextView_expireDate;

    private TextView TextView_UVCCamera_Status;

    private ArrayList<String> settingGroupNames = new ArrayList<>();//分组名

    private TextView TextView_Time_LastLocation;
    private TextView TextView_Lng;
    private TextView TextView_Lat;

    private TextView TextView_BaseHeight;
    private TextView TextView_ClimbingHeight;
    private TextView TextView_CurrentHeight;

    private TextView TextView_CurrentHeartRate;

    class BluetoothStateClickEvent implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            mainView.getService().bluetoothStateClick();
        }

    }

    class BluetoothStateLongClickEvent implements View.OnLongClickListener{

        @Override
        public boolean onLongClick(View v) {
            mainView.getService().bluetoothStateLongClick();
            // Returning false leaves the long press unconsumed, so a normal click can also be
            // delivered on release.
            return false;
        }

    }






    public int getSpinnerItemLayout() {
        // Skin type 1 uses the custom spinner item. Every other value uses the black one.
        return skinType==1 ? R.layout.simple_spinner_item_custom:R.layout.simple_spinner_item_black;
    }

    /**
     * Empty or null dates change nothing, and neither the expiry label nor its header is made
     * visible.
     */
    public void updateBillExpireTime(String date) {
        if(!TextUtils.isEmpty(date)){
            // Only slash-separated dates are normalised to dashes and time-zone converted. Any
            // other non-empty string is shown as received.
            if (date.contains("/")) {
                date = date.replaceAll("/","-");

                Log.i("HandleBillExpireTime", "date:"+date);

                // For a non-China country index, 23:59:59 is appended so the converted instant is
                // the last second of the expiry day. It is converted with the stored server time
                // zone, and only the yyyy-MM-dd part of the result is shown.
                if(!CountryMap.getCountry().isChina(PocService.getCountryIndex(mainView))){
                    date = date+" 23:59:59";

                    int serverTimeEn = (int) AndroidUtil.loadSharedPreferences(mainView, Constant.ServerTimeZoneEn, Constant.getDefaultServerTimeZoneEn());
                    Calendar cal = CommonUtil.transTime(serverTimeEn,date,1);
                    date = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());

                }

            }

            if (TextView_expireDate!=null) {
                TextView_expireDate.setVisibility(View.VISIBLE);
                TextView_expireDate.setText(date);
                setVisibility(TextView_expireDate_head, View.VISIBLE);
            }
        }
    }

    public void onLocaleChanged(){
        updateTTSEngineVisibility();
    }

    public void notifyBluetoothSppConnecting(String BluetoothDeviceName) {
        // The connecting text is written only while no SPP device is connected, so an established
        // connection's label is not overwritten.
        if(MyBluetoothSPPManager.getInstance(mainView.getService()).getAlreadyConnectedNames().size()==0){
            if(TextView_bluetoothSPP!=null){
                TextView_bluetoothSPP.setText(mainView.getString(R.string.Connecting)+"\n("+BluetoothDeviceName+")");
            }
        }
    }

    class MyRadioGroupCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Stores 0 for PTT and 1 for SOS under "BlueToothFunction". Other ids are ignored.
            switch (checkedId) {
                case R.id.RadioButton_PTT:
                    AndroidUtil.saveSharedPreferences(mainView, "BlueToothFunction", 0);
                    break;
                case R.id.RadioButton_SOS:
                    AndroidUtil.saveSharedPreferences(mainView, "BlueToothFunction", 1);
                    break;
            }

        }

    }



    /**
     * Rows for storage that returns null are hidden. The default-location row is shown only when
     * external storage exists and Config allows changing it. The method ends by refreshing the
     * setting items.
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



        updateSettingItems();
    }

    public void doOnShowSetting(){
        if (mainView.getService() != null) {
            // The user list is refreshed at most once, when any of the three user-picking rows is
            // visible. Storage info is refreshed in every case.
            if (RelativeLayout_setVideoDispatcher!=null && RelativeLayout_setVideoDispatcher.getVisibility() == View.VISIBLE) {
                mainView.getService().updateAllUserItemlList();
            } else if (RelativeLayout_VideoChatObject!=null && RelativeLayout_VideoChatObject.getVisibility() == View.VISIBLE) {
                mainView.getService().updateAllUserItemlList();
            } else if (RelativeLayout_setPromptedUser!=null && RelativeLayout_setPromptedUser.getVisibility() == View.VISIBLE) {
                mainView.getService().updateAllUserItemlList();
            }
        }

        updateStorageInfo();
    }

    public void setNameTextViewTextColor(int color) {
        // For VersionType 158 the name colour is left as it is.
        if(Config.VersionType==158)return;
        TextView_name.setTextColor(color);
    }

    public void onBluetoothBatteryChange(int bluetoothBattery) {
        if(mainView.getBluetoothEngine()!=null){
            BluetoothDevice device = mainView.getBluetoothEngine().getBluetoothDevice();
            if(device!=null){
                String name = mainView.getString(R.string.bluetoothPTTButton)+"\n("+
                        MyBluetoothBLEManager.getBlueToothDeviceName(device)+
                        ","+mainView.getString(R.string.battery)+":"+bluetoothBattery+"%)";

                SpannableStringBuilder builder = new SpannableStringBuilder(name);
                // The span starts at the newline, so the button label on the first line stays full
                // size and only the "(device,battery:NN%)" line is drawn at 80%. For example, in
                // "PTT\n(Dev,battery:50%)" only the second line is shrunk.
                builder.setSpan(new RelativeSizeSpan(0.8f),name.indexOf("\n"), name.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextView_bluetoothPTTKey.setText(builder);

            }
        }
    }



    public void notifyRealSetGps(final float iLastLng,final float iLastLat) {

        // Posted to the main handler because the TextViews are updated here and the caller may be
        // on another thread. Exceptions are logged and not rethrown.
        mainView.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if(TextView_Time_LastLocation!=null){
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                        // VersionType 158 shows the time with a leading colon.
                        if(Config.VersionType==158){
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
                    Log.e("notifyRealSetGps", "Exception:" + ex.getMessage());
                }
            }
        });

    }

    /**
     * Null views are skipped, so callers need not check each optional row.
     */
    private void setVisibility(View v, int visibility){
        if(v!=null){
            v.setVisibility(visibility);
        }
    }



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

    public String[] getVideoRecordResolution() {
        return VideoCallResolution;
    }

    public int getVideoRecordResolutionIndex(int CallPreviewSize) {
        String[] resolutions = getVideoRecordResolution();
        for (int i = 0; i < resolutions.length; i++) {
            // Strips "P" and parses the rest, so "720P" matches 720. Every entry must be digits
            // followed by "P", or the parse throws.
            if (Integer.valueOf(resolutions[i].replace("P", "")) == CallPreviewSize) {
                return i;
            }
        }

        // 0 means the first listed resolution. It is also returned when the size is not listed or
        // the list is empty.
        return 0;
    }

    public void setMqttUrl() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mainView);
        builder.setTitle(mainView.getString(R.string.MqttUrl));
        final View dialog_updatemqtturl = mainView.getLayoutInflater().inflate(R.layout.dialog_updatemqtturl, null);
        EditText EditText_mqtturl = (EditText) dialog_updatemqtturl.findViewById(R.id.EditText_mqtturl);
        builder.setView(dialog_updatemqtturl);
        builder.setIcon(R.drawable.alert);

        // OK is registered without a listener, and its handler is attached after show(), because
        // getButton returns null before then. Handling the click directly keeps the dialog open
        // when the input is empty or malformed.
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

        String mqtt_url = (String) AndroidUtil.loadSharedPreferences(mainView, Constant.MqttUrl, Constant.getDefaultMqttUrl());

        EditText_mqtturl.setText(mqtt_url);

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

                        mainView.getService().reConnectMqtt();
                    } else {
                        AndroidUtil.showToast(mainView, mainView.getString(R.string.IncorrectFormat));
                    }
                }
            }
        });

    }

    /**
     * Rebuilds the static resolution lists from what the camera reports. The order matters.
     * Detection comes first, then the device overrides replace the lists. After that, VersionType
     * 359 caps only the call list. Finally the adapter is refreshed. Moving the overrides above
     * detection would let detection overwrite them.
     */
    public void setVideoSize() {
        Log.e(TAG, "setVideoSize");

        if(CameraUtil.getNumberOfCameras() > 0){
            if(Config.VersionType == 357){
                ArrayList<String> sizes = new ArrayList<String>();
                sizes.add("320P");
                sizes.add("480P");
                sizes.add("720P");
                sizes.add("1080P");
                sizes.trimToSize();
                String[] items = new String[sizes.size()];
                sizes.toArray(items);

                // Both fields point to the same array. Later code replaces VideoCallResolution
                // with a new array instead of editing it, so the upload list is left untouched.
                VideoCallResolution = items;
                VideoUploadResolution = items;

            }else{

                List list = AndroidUtil.getSupportedVideoSizes(mainView);
                // When no size list is returned, the lists keep their previous contents. When none
                // of 320/480/720/1080 matches, they become empty.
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


        if(Config.isT706Device()||Config.VersionType == 309){
            VideoCallResolution = new String[]{"120P","144P","240P","320P","480P","720P"};
            VideoUploadResolution = new String[]{"120P","144P","240P","320P","480P","720P"};
        }

        if (Config.VersionType == 359) {//视频呼叫清晰度不高于480P
            VideoCallResolution = new String[]{"240P","320P","480P"};
        }
        setVideoResolutionAdapter();
    }

    public String[] getVideoUploadResolution() {
        return VideoUploadResolution;
    }

    public int getVideoUploadResolutionIndex(int VideoSize) {
        String[] resolutions = getVideoUploadResolution();
        for (int i = 0; i < resolutions.length; i++) {
            if (Integer.valueOf(resolutions[i].replace("P", "")) == VideoSize) {
                return i;
            }
        }

        // Same fallback as the record index: an unmatched size or an empty list gives 0.
        return 0;
    }

    public void updateMessageNum() {


        if (TextView_messageNum != null) {
            // The counter is kept per user under "message_<id>". The badge is hidden for 0 or
            // below.
            int num = (int) AndroidUtil.loadSharedPreferences(mainView,
                    "message_" + mainView.getService().GetId(), 0);
            if (num > 0) {
                TextView_messageNum.setVisibility(View.VISIBLE);
                TextView_messageNum.setText(num + "");
            } else {
                TextView_messageNum.setVisibility(View.GONE);
            }
        }
    }

    public void showCheckIn() {
        updateSettingItems();
    }

    public void setSaveAudioSpinnerSelection(int index) {
        Spinner_saveAudio.setSelection(index, true);

    }




    public void updateUVCCameraStatus() {

        Log.e(TAG, "updateUVCCameraStatus");
        if (TextView_UVCCamera_Status == null) {
            return;
        }

        // Status 0, 1 and 2 map to labels. Any other value leaves the previous text in place.
        if (mainView.getService().getUVCCameraManager().getStatus() == 0) {
            TextView_UVCCamera_Status.setText(mainView.getString(R.string.NotConnected));
        } else if (mainView.getService().getUVCCameraManager().getStatus() == 1) {
            TextView_UVCCamera_Status.setText(mainView.getString(R.string.AlreadyConnected));
        } else if (mainView.getService().getUVCCameraManager().getStatus() == 2) {
            TextView_UVCCamera_Status.setText(mainView.getString(R.string.PermissionDenied));
        }

    }

    public void onFloatPermissionResult() {
        // The microphone row is shown only once the permission is granted. A denial changes
        // nothing.
        if(AndroidUtil.hasFloatPermission(mainView)) {
            AndroidUtil.setViewVisibility(RelativeLayout_displayMicrophone, View.VISIBLE);
            updateSettingItems();
        }
    }

    public void updateHeight(double currentHeight){

        float baseHeight = (float) AndroidUtil.loadSharedPreferences(mainView, Constant.BaseHeight, Constant.getDefaultBaseHeight());
        TextView_BaseHeight.setText("基准高度："+baseHeight);

        int ClimbingHeight = (int) AndroidUtil.loadSharedPreferences(mainView, Constant.ClimbingHeight, Constant.getDefaultClimbingHeight());
        TextView_ClimbingHeight.setText("高度阈值："+ClimbingHeight);

        TextView_CurrentHeight.setText("当前高度："+currentHeight);
    }

    public void updateCurrentHeartRate(float currentHeartRate) {
        TextView_CurrentHeartRate.setText("当前心率："+currentHeartRate);
    }

    class SettingExpandViewAdapter implements MyExpandView.MyExpandViewAdapter {

        @Override
        public View getGroupView(int groupPosition) {
            // The skin is read from preferences on every call instead of from the skinType field,
            // so each group view follows the current setting.
            int skinTypeTemp = (int) AndroidUtil.loadSharedPreferences(mainView, "SkinType",Constant.getDefaultSkinType());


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

            // groupPosition must be a valid index into settingGroupNames.
            TextView_name.setText(settingGroupNames.get(groupPosition));
            ImageView_icon.setImageResource(R.drawable.arrow_down);

            return view;
        }

        @Override
        public ExpandLayout getChildView(int groupPosition) {
            ExpandLayout childItem = new ExpandLayout(mainView);
            childItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            childItem.init(false);
            return childItem;
        }

        @Override
        public View getDividerView(int groupPosition) {
            View divider = new View(mainView);
            // The divider is 1 px high and spans the full width.
            divider.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,1));
            divider.setBackgroundColor(mainView.getResources().getColor(R.color.gray));
            return divider;
        }

    }

}
