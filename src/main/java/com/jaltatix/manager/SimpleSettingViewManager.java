/*
 * Builds and keeps up the simple settings screen shown inside MainView. The constructor takes
 * MainView's shared seek-bar and checked-change listeners. initView then inflates a black or light
 * layout based on the stored SkinType, looks up the widgets, and hides rows according to Config
 * flags, a stored preference, the device board and the device model. updateSettingChecked later
 * attaches the shared listener to each switch and loads its state from SharedPreferences.
 * initViewNeedService fills the country, language and style spinners from PocService data, and
 * onSharedPreferenceChanged and onUpdatePrivilege refresh the account text and the check-in row.
 * Setting values live in SharedPreferences, read through AndroidUtil; user changes go to
 * MainView's listeners, not to this class.
 */
package com.jaltatix.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;
import com.jaltatix.view.MyArrayAdapter;

import java.util.Locale;

public class SimpleSettingViewManager {
    private MainView mainView;
    private static final String TAG = SimpleSettingViewManager.class.getSimpleName();

    /**
     * Every switch here gets the same MainView checked-change listener, so that listener must tell
     * switches apart by the button it receives.
     */
    private CompoundButton Switch_savePower_simple, Switch_speechPromptingStart_simple, Switch_speechPromptingEnd_simple,
        Switch_uploadGPSOnly_simple, Switch_Speex_simple, Switch_AdaptiveDecoding_simple, Switch_BrightScreenWhenReceiving_simple, Switch_BrightScreenWhenCalling_simple, Switch_voiceBroadcast;
    private Spinner Spinner_country_simple;
    private MainView.MyCompondButtonCheckedChangeListener myCompondButtonCheckedChangeListener;
    private MainView.MySeekBarChangeListener mySeekBarChangeListener;
    private SeekBar SeekBar_loudnessEnhance_simple;

    /**
     * Root of the inflated settings layout. It is replaced each time initView runs, along with
     * every widget reference below.
     */
    public View View_Setting_Simple;
    private TextView TextView_account_simple;
    private TextView TextView_version_simple;
    private RelativeLayout RelativeLayout_savePower_simple, RelativeLayout_speechPromptingStart_simple, RelativeLayout_speechPromptingEnd_simple,
            RelativeLayout_uploadGPSOnly_simple, RelativeLayout_area_simple, RelativeLayout_loudnessEnhance_simple, RelativeLayout_BrightScreenWhenReceiving_simple,
            RelativeLayout_BrightScreenWhenCalling_simple, RelativeLayout_style_simple, RelativeLayout_checkIn;
    /**
     * Made visible only on the DJ018 and DJ017 boards. It is null-checked because findViewById
     * returns null when the inflated layout has no such view.
     */
    private RelativeLayout RelativeLayout_language_simple;
    private Spinner Spinner_language_simple, Spinner_style_simple;

    public SimpleSettingViewManager(MainView mainView){
        this.mainView = mainView;
        this.mySeekBarChangeListener = mainView.getSeekBarChangeListener();
        this.myCompondButtonCheckedChangeListener = mainView.getCompondButtonCheckedChangeListener();
        initView();
    }

    /**
     * All visibility rules run in sequence, so a later rule wins over an earlier one for the same
     * row. For example, the e320 model check runs last and hides the area row even after the
     * static-IP check made it visible.
     */
    public void initView(){
        // The stored skin picks the black or light layout; any value other than SkinType_Black
        // falls back to the light one.
        int skinType = AndroidUtil.loadSharedPreferences(mainView, "SkinType", Constant.getDefaultSkinType());
        if (skinType == Constant.SkinType_Black) {
            View_Setting_Simple = mainView.getLayoutInflater().inflate(R.layout.setting_simple_black, null);
        } else {
            View_Setting_Simple = mainView.getLayoutInflater().inflate(R.layout.setting_simple, null);
        }
        TextView_account_simple = View_Setting_Simple.findViewById(R.id.TextView_account_simple);

        TextView_version_simple = View_Setting_Simple.findViewById(R.id.TextView_version_simple);
        Switch_savePower_simple = View_Setting_Simple.findViewById(R.id.Switch_savePower);
        Switch_speechPromptingStart_simple = View_Setting_Simple.findViewById(R.id.Switch_speechPromptingStart_simple);
        Switch_speechPromptingEnd_simple = View_Setting_Simple.findViewById(R.id.Switch_speechPromptingEnd_simple);
        Switch_uploadGPSOnly_simple = View_Setting_Simple.findViewById(R.id.Switch_uploadGPSOnly_simple);
        RelativeLayout_savePower_simple = View_Setting_Simple.findViewById(R.id.RelativeLayout_savePower_simple);
        RelativeLayout_speechPromptingStart_simple = View_Setting_Simple.findViewById(R.id.RelativeLayout_speechPromptingStart_simple);
        RelativeLayout_speechPromptingEnd_simple = View_Setting_Simple.findViewById(R.id.RelativeLayout_speechPromptingEnd_simple);
        RelativeLayout_uploadGPSOnly_simple = View_Setting_Simple.findViewById(R.id.RelativeLayout_uploadGPSOnly_simple);
        Spinner_country_simple = View_Setting_Simple.findViewById(R.id.Spinner_country_simple);
        RelativeLayout_area_simple = View_Setting_Simple.findViewById(R.id.RelativeLayout_area_simple);
        RelativeLayout_loudnessEnhance_simple = View_Setting_Simple.findViewById(R.id.RelativeLayout_loudnessEnhance_simple);
        SeekBar_loudnessEnhance_simple = View_Setting_Simple.findViewById(R.id.SeekBar_loudnessEnhance_simple);
        Switch_Speex_simple = View_Setting_Simple.findViewById(R.id.Switch_Speex_simple);
        Switch_AdaptiveDecoding_simple = View_Setting_Simple.findViewById(R.id.Switch_AdaptiveDecoding_simple);
        Spinner_language_simple = View_Setting_Simple.findViewById(R.id.Spinner_language_simple);
        RelativeLayout_language_simple = View_Setting_Simple.findViewById(R.id.RelativeLayout_language_simple);
        Switch_BrightScreenWhenReceiving_simple = View_Setting_Simple.findViewById(R.id.Switch_BrightScreenWhenReceiving);
        Switch_BrightScreenWhenCalling_simple = View_Setting_Simple.findViewById(R.id.Switch_BrightScreenWhenCalling);
        RelativeLayout_BrightScreenWhenReceiving_simple = View_Setting_Simple.findViewById(R.id.RelativeLayout_BrightScreenWhenReceiving);
        RelativeLayout_BrightScreenWhenCalling_simple = View_Setting_Simple.findViewById(R.id.RelativeLayout_BrightScreenWhenCalling);
        Spinner_style_simple = View_Setting_Simple.findViewById(R.id.Spinner_style_simple);
        Switch_voiceBroadcast = View_Setting_Simple.findViewById(R.id.Switch_voiceBroadcast);
        RelativeLayout_checkIn = View_Setting_Simple.findViewById(R.id.RelativeLayout_checkIn);
        RelativeLayout_style_simple = View_Setting_Simple.findViewById(R.id.RelativeLayout_style_simple);//此布局控制皮肤

        // Both bright-screen rows are hidden together when Config turns the feature off. The
        // calling row can also be hidden on its own further down.
        if (!Config.showBrightScreenSettingSimple()) {
            RelativeLayout_BrightScreenWhenReceiving_simple.setVisibility(View.GONE);
            RelativeLayout_BrightScreenWhenCalling_simple.setVisibility(View.GONE);
        }

        // Progress runs from 0 to 20. A stored value above 20 is clamped to the maximum by
        // SeekBar.setProgress.
        SeekBar_loudnessEnhance_simple.setMax(20);
        int loudnessEnhance = AndroidUtil.loadSharedPreferences(mainView, "LoudnessEnhance", Constant.getDefaultLoudnessEnhance());
        SeekBar_loudnessEnhance_simple.setProgress(loudnessEnhance);
        // The listener is attached after setProgress, so loading the stored value does not report
        // a change to MainView.
        SeekBar_loudnessEnhance_simple.setOnSeekBarChangeListener(mySeekBarChangeListener);
        // Forces the seek bar's height to the dp30 dimension, converted to pixels by
        // AndroidUtil.getDp.
        ViewGroup.LayoutParams lp = SeekBar_loudnessEnhance_simple.getLayoutParams();
        lp.height = AndroidUtil.getDp(mainView, R.dimen.dp30);
        SeekBar_loudnessEnhance_simple.setLayoutParams(lp);

        // Shows the stored account, or the Empty string resource when none has been saved yet.
        String accountAndServer = AndroidUtil.loadSharedPreferences(mainView, "Account", mainView.getString(R.string.Empty));
        TextView_account_simple.setText(accountAndServer);

        // Version text is the package version name and Config.VersionType joined by a dot.
        TextView_version_simple.setText(AndroidUtil.getVersionName(mainView) + "." + Config.VersionType);

        if (Build.BOARD.equals("DJ018") || Build.BOARD.equals("DJ017")) {
            if (RelativeLayout_language_simple != null) {
                RelativeLayout_language_simple.setVisibility(View.VISIBLE);
            }
        }


        // When the forced heartbeat preference is true, the save-power row is hidden, so that
        // switch cannot be reached on this screen.
        if (AndroidUtil.loadSharedPreferences(mainView, Constant.Force2SHeartTime, Constant.getDefaultForce2SHeartTime())) {
            RelativeLayout_savePower_simple.setVisibility(View.GONE);
        }


        // The area row is shown only when no static IP is configured.
        if (Config.getStaticIp() != null) {
            RelativeLayout_area_simple.setVisibility(View.GONE);
        } else {
            RelativeLayout_area_simple.setVisibility(View.VISIBLE);
        }

        if (!Config.canControlScreenOnWhenCalling()) {
            RelativeLayout_BrightScreenWhenCalling_simple.setVisibility(View.GONE);
        }

        if (Build.MODEL.equals("e320")) {
            RelativeLayout_area_simple.setVisibility(View.GONE);
            RelativeLayout_BrightScreenWhenCalling_simple.setVisibility(View.GONE);
            RelativeLayout_style_simple.setVisibility(View.GONE);
        }

        Log.e(TAG, "init finish");
    }

    /**
     * Returns the root built by the latest initView call. Callers holding an older root keep a
     * detached view.
     */
    public View getView(){
        return View_Setting_Simple;
    }

    public SeekBar getSeekBar_loudnessEnhance_simple(){
        return SeekBar_loudnessEnhance_simple;
    }

    public void setAccountTextView(String text){
        TextView_account_simple.setText(text);
    }

    /**
     * Each switch is given the listener before setChecked. As a result, whenever the stored value
     * differs from the switch's current state, setChecked fires the shared listener with the
     * loaded value. Calling this twice attaches the same listener again and reapplies stored
     * values.
     */
    public void updateSettingChecked(){
        Switch_savePower_simple.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean savePower = AndroidUtil.loadSharedPreferences(mainView, "SavePower", Constant.getDefaultSavePower());
        Switch_savePower_simple.setChecked(savePower);

        Switch_speechPromptingStart_simple.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean speechPromptingStart = AndroidUtil.loadSharedPreferences(mainView, "SpeechPromptingStart", Constant.getDefaultSpeechPromptingStart());
        Switch_speechPromptingStart_simple.setChecked(speechPromptingStart);

        Switch_speechPromptingEnd_simple.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean speechPromptingEnd = AndroidUtil.loadSharedPreferences(mainView, "SpeechPromptingEnd", Constant.getDefaultSpeechPromptingEnd());
        Switch_speechPromptingEnd_simple.setChecked(speechPromptingEnd);

        Switch_uploadGPSOnly_simple.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean uploadGPSOnly = AndroidUtil.loadSharedPreferences(mainView, "UploadGPSOnly", Constant.getDefaultUploadGPSOnly());
        Switch_uploadGPSOnly_simple.setChecked(uploadGPSOnly);

        Switch_Speex_simple.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean speexOn = AndroidUtil.loadSharedPreferences(mainView, "Speex", Constant.GetDefaultSpeex());
        Switch_Speex_simple.setChecked(speexOn);

        Switch_AdaptiveDecoding_simple.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Boolean adaptiveDecoding = AndroidUtil.loadSharedPreferences(mainView, "AdaptiveDecoding", Constant.getDefaultAdaptiveDecoding());
        Switch_AdaptiveDecoding_simple.setChecked(adaptiveDecoding);

        // Here the value is read before the listener is attached, but it is still set afterwards,
        // so the order keeps the same effect as the switches above.
        Boolean brightScreenWhenReceiving = AndroidUtil.loadSharedPreferences(mainView, "BrightScreenWhenReceiving", Constant.getDefaultBrightScreenWhenReceiving());
        Switch_BrightScreenWhenReceiving_simple.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Switch_BrightScreenWhenReceiving_simple.setChecked(brightScreenWhenReceiving);

        Boolean brightScreenWhenCalling = AndroidUtil.loadSharedPreferences(mainView, "BrightScreenWhenCalling", Constant.getDefaultBrightScreenWhenCalling());
        Switch_BrightScreenWhenCalling_simple.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Switch_BrightScreenWhenCalling_simple.setChecked(brightScreenWhenCalling);
        Boolean voiceBroadcast = AndroidUtil.loadSharedPreferences(mainView, "VoiceBroadcast", Constant.getDefaultVoiceBroadcast());
        Switch_voiceBroadcast.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);
        Switch_voiceBroadcast.setChecked(voiceBroadcast);
    }

    /**
     * Reacts only to the "Account" key. Its default is null, so if the key has been removed, the
     * text view ends up showing empty text.
     */
    public void onSharedPreferenceChanged(String key){
        if(key.equals("Account")){
            String account = AndroidUtil.loadSharedPreferences(mainView, "Account", null);
            if(TextView_account_simple != null){
                TextView_account_simple.setText(account);
            }
        }
    }

    /**
     * Needs PocService data for the country list and index. It also expects initView to have run,
     * since Spinner_country_simple is used without a null check.
     */
    public void initViewNeedService() {
        int index = PocService.getCountryIndex(mainView);
        // The adapter's getCount hides the last name in the array from the spinner.
        SpinnerCountrySimpleAdapter spinnerCountryAdapter = new SpinnerCountrySimpleAdapter(mainView, getSpinnerItemLayout(), PocService.getCountryNames(mainView));
        spinnerCountryAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_large);
        Spinner_country_simple.setAdapter(spinnerCountryAdapter);
        Spinner_country_simple.setOnItemSelectedListener(mainView.getAdapterViewSelectedListener());
        // setSelection is called after the listener is set, so MainView's item-selected listener
        // may receive the restored index as a selection.
        Spinner_country_simple.setSelection(index, true);
        AndroidUtil.setDropDownWidth(mainView, Spinner_country_simple, PocService.getCountryNames(mainView));

        if (Build.BOARD.equals("DJ018") || Build.BOARD.equals("DJ017")) {
            if (Spinner_language_simple != null) {
                // Language "en" selects position 1 ("English"); every other language selects
                // position 0, matching the order of arrayLanguage below.
                boolean isEnglish = Locale.getDefault().getLanguage().equals("en") ? true : false;
                int index1 = 0;
                if (isEnglish) {
                    index1 = 1;
                } else {
                    index1 = 0;
                }
                Log.i(TAG, "Language:" + index1);
                String[] arrayLanguage = new String[]{"简体中文", "English"};
                MyArrayAdapter<String> languageAdapter = new MyArrayAdapter<>(mainView, getSpinnerItemLayout(), arrayLanguage);
                languageAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_large);
                Spinner_language_simple.setAdapter(languageAdapter);
                Spinner_language_simple.setOnItemSelectedListener(mainView.getAdapterViewSelectedListener());
                Spinner_language_simple.setSelection(index1, true);
                AndroidUtil.setDropDownWidth(mainView, Spinner_language_simple, arrayLanguage);
            }
        }
        if (Spinner_style_simple != null) {
            // The stored skin type is used directly as a position in R.array.style, so that
            // array's order must match the SkinType values.
            int skinType = AndroidUtil.loadSharedPreferences(mainView, "SkinType", Constant.getDefaultSkinType());
            // 皮肤设置
            MyArrayAdapter<String> styleAdapter = new MyArrayAdapter<>(mainView, getSpinnerItemLayout(),
                    mainView.getResources().getStringArray(R.array.style));
            styleAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_large);
            Spinner_style_simple.setAdapter(styleAdapter);
            Spinner_style_simple.setOnItemSelectedListener(mainView.getAdapterViewSelectedListener());
            Spinner_style_simple.setSelection(skinType, true);
            AndroidUtil.setDropDownWidth(mainView, Spinner_style_simple, mainView.getResources().getStringArray(R.array.style));
        }
    }

    /**
     * Row layout for spinner items: the black skin gets simple_spinner_item_custom_large, and
     * every other skin gets simple_spinner_item_black_large. Reading the preference on each call
     * means a changed skin shows up in rows built afterwards.
     */
    public int getSpinnerItemLayout() {
        int skinType = AndroidUtil.loadSharedPreferences(mainView, "SkinType", Constant.getDefaultSkinType());
        if (skinType == Constant.SkinType_Black) {
            return R.layout.simple_spinner_item_custom_large;
        } else {
            return R.layout.simple_spinner_item_black_large;
        }
    }

    /**
     * The check-in row is shown only while the service reports privilege 32. mainView.getService()
     * must be non-null by the time this runs.
     */
    public void onUpdatePrivilege() {
        if (mainView.getService().hasPrivilege(32)) {
            RelativeLayout_checkIn.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout_checkIn.setVisibility(View.GONE);
        }
    }
    /**
     * Country adapter that draws every item as a TextView with a down-triangle at its end, and
     * reports one fewer item than it holds.
     */
    class SpinnerCountrySimpleAdapter extends MyArrayAdapter {
        private String[] objects;
        /**
         * The array must actually be a String[]; any other Object[] makes this cast throw
         * ClassCastException.
         */
        public SpinnerCountrySimpleAdapter(Context context, int resource, Object[] objects) {
            super(context, resource, objects);
            this.objects=(String[])objects;
        }
        /**
         * Reuses convertView when one is given, otherwise inflates the skin-dependent row layout.
         * Either way, the layout's root must be a TextView for the cast below to work.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            int skinType = AndroidUtil.loadSharedPreferences(mainView, "SkinType", Constant.getDefaultSkinType());
            if(convertView==null) {
                convertView = mainView.getLayoutInflater().inflate(getSpinnerItemLayout(), null);
            }
            TextView textView = (TextView) convertView;
            textView.setText(objects[position]);
            Drawable img = mainView.getResources().getDrawable(R.drawable.down_triangle);
            // setCompoundDrawables draws nothing unless the bounds have been set, so the triangle
            // is sized here to a 25dp square. The third argument places it on the right side of
            // the text.
            img.setBounds(0, 0, AndroidUtil.getDp(mainView, R.dimen.dp25), AndroidUtil.getDp(mainView, R.dimen.dp25));
            textView.setCompoundDrawables(null, null, img, null);
            return convertView;
        }
        /**
         * Reports the array length minus one, so the last entry is never shown. For example, with
         * five country names, only positions 0 to 3 are listed.
         */
        public int getCount() {
            return objects.length-1;
        }
    }
}
