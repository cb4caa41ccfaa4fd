/*
 * Stores the application context statically and runs process-wide setup in onCreate. Setup
 * initializes the parameter manager first, then applies the saved language and starts the crash
 * and log handlers. It also applies version-specific preference and volume changes, writes
 * defaults for country index and login mode when they are unset, and clears the local-audio flag
 * when saving is disabled.
 */
package com.jaltatix;

import android.content.Context;
import android.media.AudioManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.bozhou.mode.ModeManager;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.listener.MyActivityLifecycleCallbacks;
import com.jaltatix.log.LogUtils;
import com.jaltatix.manager.CrashHandler;
import com.jaltatix.manager.OnceCodeManager;
import com.jaltatix.manager.ParamsManager;
import com.jaltatix.util.AndroidUtil;

public final class MyApplication extends MultiDexApplication {

   private static final String TAG = MyApplication.class.getSimpleName();
    /**
     * Assigned in onCreate, so getContext returns null if called before that.
     */
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        init();
    }

    private void init() {
        Log.i(TAG,"init");
        ParamsManager.getInstance(this).init();
        setAppLanguage();
        OnceCodeManager.getInstance().doOnceCode(this);

        AndroidUtil.closeAndroidPDialog();
        MyActivityLifecycleCallbacks.getInstance().init(this);
        CrashHandler.init(this);
        LogUtils.init(this);
        // DongAng builds clear the stored account and password on every start, so saved
        // credentials do not survive a restart.
        if (Config.VersionType == Config.VERSION_DongAng){
            AndroidUtil.saveSharedPreferences(this,"Account",null);
            AndroidUtil.saveSharedPreferences(this,"Password",null);
        }
        // Version 139 raises the default stream to its maximum once; the HasSetVolume flag keeps
        // later volume changes from being overwritten.
        if (Config.VersionType==139){
            boolean hasSetVolume = AndroidUtil.loadSharedPreferences(MyApplication.this,"HasSetVolume",false);
            if (!hasSetVolume){
                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = mAudioManager.getStreamMaxVolume(Config.getDefaultStreamType());
                AndroidUtil.SetStreamVolume(Config.getDefaultStreamType(),maxVolume,0);
                AndroidUtil.saveSharedPreferences(MyApplication.this,"HasSetVolume",true);
            }
        }
        Config.SetSystemLogType(this);
        if(android.os.Build.MODEL.equals("MAX11")){
            Log.i(TAG,"bozhou init");
            ModeManager.getInstance().init(this);
        }

        int countryIndex = AndroidUtil.loadSharedPreferences(this, "CountryIndex", -1);
        Log.i(TAG,"CountryIndex:"+countryIndex);
        // -1 means no index was ever saved, so the one from PocService.getCountryIndex is stored.
        if (countryIndex==-1){
            Log.i(TAG,"saveDefaultCountryIndex");
            AndroidUtil.saveSharedPreferences(this, "CountryIndex",PocService.getCountryIndex(this));
        }

        int loginMode = AndroidUtil.loadSharedPreferences(this, Constant.LoginMode, 0);
        Log.i(TAG,"LoginMode:"+loginMode);
        // 0 means no login mode was saved, so country login becomes the default.
        if (loginMode==0){
            Log.i(TAG,"saveDefaultLoginMode");
            AndroidUtil.saveSharedPreferences(this, Constant.LoginMode,Constant.LoginMode_Country);
        }

        //保存音频参数处理
        boolean enableSaveLocalAudio = AndroidUtil.loadSharedPreferences(this, Constant.EnableSaveLocalAudio, Constant.getDefaultEnableSaveLocalAudio());
        boolean saveLocalAudio = AndroidUtil.loadSharedPreferences(this, "SaveAudioLocal", Constant.getDefaultSaveAudioLocal());
        // Clear the local-save flag when saving local audio is not enabled.
        if (!enableSaveLocalAudio && saveLocalAudio){
            AndroidUtil.saveSharedPreferences(this,"SaveAudioLocal",false);
        }
    }

    private void setAppLanguage(){
        int language = AndroidUtil.loadSharedPreferences(this, Constant.AppLanguage, 0);
        Log.i(TAG,"setAppLanguage:"+ language);
        // Only a positive saved value is applied; 0 leaves the current language unchanged.
        if (language > 0){
            AndroidUtil.setLanguage(this,language);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        Log.i(TAG,"attachBaseContext");
        super.attachBaseContext(base);        }

    @Override
    public void onTerminate() {
        Log.i(TAG,"onTerminate");
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        Log.i(TAG,"onLowMemory");
        super.onLowMemory();
    }

    public static Context getContext() {
        return mContext;
    }
}
