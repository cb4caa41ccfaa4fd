/*
 * Central switchboard of build- and device-dependent behavior: static predicates and getters
 * choose features from the VersionType and ChildVersionType ids (copied from BuildConfig when the
 * class loads), from Build.MODEL, Build.BOARD and Build.DEVICE strings, and from values kept in
 * shared preferences. The storage getters build a directory path for each media kind, hand it to
 * CommonUtil.makeDir and return it. The volume getters pick a level for the build and then replace
 * it when a Bluetooth device is connected. Many predicates call each other (isNoScreenDevice uses
 * isSpecialScreen, which uses isT620Device), so editing one membership list can change several
 * features at once. Apart from the static fields, nothing is cached: every call re-evaluates its
 * checks and re-reads any preferences it uses.
 */
package com.jaltatix.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.jaltatix.BuildConfig;

import com.jaltatix.MainView;
import com.jaltatix.PocService;
import com.jaltatix.manager.MySensorManager;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.BluetoothUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;
import com.jaltatix.util.MemoryUtil;

import java.io.File;

/**
 * Holds only static members and is used without instances; every decision reduces to comparing int
 * ids or strings on each call.
 */
public class Config {
    /**
     * Build flavor id compared against the VERSION_ and Version_ constants below; in this class it
     * is assigned only in the static block.
     */
    public static int VersionType;
    /**
     * Secondary id that a few predicates also test (IsRedPTTVersion, IsHaloPTTVersion,
     * isToooairVersion, needSilentPrompt, isUAVVersion and others), so a build whose
     * ChildVersionType matches a group gets that group's behavior even when its VersionType
     * differs.
     */
    public static int ChildVersionType;
    /**
     * The true initializer runs first but is overwritten by the static block further down, because
     * Java runs static initializers in textual order.
     */
    public static boolean IsCN = true;

    /**
     * Capture format shared through public mutable statics: 16-bit PCM and a mono channel mask,
     * with ChannelCount kept at 1 to agree with that mask. None of these is final, so any caller
     * can reassign them and every later reader sees the new value.
     */
    public static  int AudioEncoding  = AudioFormat.ENCODING_PCM_16BIT;
    public static  int ChannelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    public static  int ChannelCount = 1;
    public static int Frequency = 8000;

    /**
     * Starts at 1 and holds that value until SetSystemLogType copies in the stored preference.
     */
    public static int SystemLogType = 1;

    static {
        // Copies the build-time flavor values once, so every predicate here reads plain statics
        // instead of BuildConfig.
        VersionType = BuildConfig.VersionType;
        ChildVersionType = BuildConfig.ChildVersionType;
        IsCN = BuildConfig.IsCN;
    }

    /**
     * The path is picked from two independent choices. isRemovable picks the base: true uses
     * Environment.getExternalStorageDirectory(); false uses AndroidUtil's save directory, or the
     * removable-SD path on model tvz580. The build picks the subfolder: DCIM/Audio on tvz580, the
     * Jaltatix-prefixed name for isFangyuanVersion builds, plain Audio otherwise. For example, a
     * non-tvz580, non-fangyuan build with isRemovable false yields the save directory plus /Audio.
     */
    public static String getAudioPath(Context context, boolean isRemovable) {
        String path = "";
        if (isRemovable) {
            // The model test comes before the flavor test, so a tvz580 running a fangyuan build
            // still gets the DCIM layout.
            if (Build.MODEL.equals("tvz580")) {
                path = Environment.getExternalStorageDirectory() + "/DCIM/Audio";
            } else if (Config.isFangyuanVersion()) {
                path = Environment.getExternalStorageDirectory() + "/JaltatixAudio";
            } else {
                path = Environment.getExternalStorageDirectory() + "/Audio";
            }
        } else {
            if (Build.MODEL.equals("tvz580")) {
                path = AndroidUtil.getRemovableSdCardPath(context) + "/DCIM/Audio";
            } else if (Config.isFangyuanVersion()) {
                path = AndroidUtil.getSaveExternalStorageDirectory(context) + "/JaltatixAudio";
            } else {
                path = AndroidUtil.getSaveExternalStorageDirectory(context) + "/Audio";
            }
        }
        // makeDir runs on every lookup, not once, so the directory is requested again each time a
        // path is asked for.
        CommonUtil.makeDir(path);
        Log.e("AudioPath", path);
        return path;
    }

    /**
     * Passes false, so callers of the short form get the AndroidUtil-based base rather than the
     * Environment one.
     */
    public static String getAudioPath(Context context) {
        return getAudioPath(context, false);
    }

    /**
     * Same two-level choice as getAudioPath with Photo and Picture subfolders; on tvz580 it shares
     * DCIM/Photo with getPreviewPicturePath, so photos and preview pictures land in one folder on
     * that model.
     */
    public static String getPicturePath(Context context, boolean isRemovable) {
        String path = "";
        if (isRemovable) {
            if (Build.MODEL.equals("tvz580")) {
                path = Environment.getExternalStorageDirectory() + "/DCIM/Photo";
            } else if (Config.isFangyuanVersion()) {
                path = Environment.getExternalStorageDirectory() + "/JaltatixPicture";
            } else {
                path = Environment.getExternalStorageDirectory() + "/Picture";
            }
        } else {
            if (Build.MODEL.equals("tvz580")) {
                path = AndroidUtil.getRemovableSdCardPath(context) + "/DCIM/Photo";
            } else if (Config.isFangyuanVersion()) {
                path = AndroidUtil.getSaveExternalStorageDirectory(context) + "/JaltatixPicture";
            } else {
                path = AndroidUtil.getSaveExternalStorageDirectory(context) + "/Picture";
            }
        }
        CommonUtil.makeDir(path);
        Log.e("PicturePath", path);
        return path;
    }

    /**
     * Defaults to isRemovable false, like the other single-argument path getters.
     */
    public static String getPicturePath(Context context) {
        return getPicturePath(context, false);
    }

    /**
     * Same base and subfolder rules as getAudioPath, with File, JaltatixFile or DCIM/File as the
     * last segment.
     */
    public static String getFilePath(Context context, boolean isRemovable) {
        String path = "";
        if (isRemovable) {
            if (Build.MODEL.equals("tvz580")) {
                path = Environment.getExternalStorageDirectory() + "/DCIM/File";
            } else if (Config.isFangyuanVersion()) {
                path = Environment.getExternalStorageDirectory() + "/JaltatixFile";
            } else {
                path = Environment.getExternalStorageDirectory() + "/File";
            }
        } else {
            if (Build.MODEL.equals("tvz580")) {
                path = AndroidUtil.getRemovableSdCardPath(context) + "/DCIM/File";
            } else if (Config.isFangyuanVersion()) {
                path = AndroidUtil.getSaveExternalStorageDirectory(context) + "/JaltatixFile";
            } else {
                path = AndroidUtil.getSaveExternalStorageDirectory(context) + "/File";
            }
        }
        CommonUtil.makeDir(path);
        Log.e("FilePath", path);
        return path;
    }

    public static String getFilePath(Context context) {
        return getFilePath(context, false);
    }

    /**
     * Same base and subfolder rules as getAudioPath for video, ending in Video, JaltatixVideo or
     * DCIM/Video.
     */
    public static String getVideoPath(Context context, boolean isRemovable) {
        String path = "";
        if (isRemovable) {
            if (Build.MODEL.equals("tvz580")) {
                path = Environment.getExternalStorageDirectory() + "/DCIM/Video";
            } else if (Config.isFangyuanVersion()) {
                path = Environment.getExternalStorageDirectory() + "/JaltatixVideo";
            } else {
                path = Environment.getExternalStorageDirectory() + "/Video";
            }
        } else {
            if (Build.MODEL.equals("tvz580")) {
                path = AndroidUtil.getRemovableSdCardPath(context) + "/DCIM/Video";
            } else if (Config.isFangyuanVersion()) {
                path = AndroidUtil.getSaveExternalStorageDirectory(context) + "/JaltatixVideo";
            } else {
                path = AndroidUtil.getSaveExternalStorageDirectory(context) + "/Video";
            }
        }
        CommonUtil.makeDir(path);
        Log.e("VideoPath", path);
        return path;
    }

    public static String getVideoPath(Context context) {
        return getVideoPath(context, false);
    }

    /**
     * Follows the getPicturePath branches but with its own PreviewPicture folder names, except on
     * tvz580 where both getters return the same DCIM/Photo path.
     */
    public static String getPreviewPicturePath(Context context, boolean isRemovable) {
        String path = "";
        if (isRemovable) {
            if (Build.MODEL.equals("tvz580")) {
                path = Environment.getExternalStorageDirectory() + "/DCIM/Photo";
            } else if (Config.isFangyuanVersion()) {
                path = Environment.getExternalStorageDirectory() + "/JaltatixPreviewPicture";
            } else {
                path = Environment.getExternalStorageDirectory() + "/PreviewPicture";
            }
        } else {
            if (Build.MODEL.equals("tvz580")) {
                path = AndroidUtil.getRemovableSdCardPath(context) + "/DCIM/Photo";
            } else if (Config.isFangyuanVersion()) {
                path = AndroidUtil.getSaveExternalStorageDirectory(context) + "/JaltatixPreviewPicture";
            } else {
                path = AndroidUtil.getSaveExternalStorageDirectory(context) + "/PreviewPicture";
            }
        }
        CommonUtil.makeDir(path);
        Log.e("PreviewPicturePath", path);
        return path;
    }

    public static String getPreviewPicturePath(Context context) {
        return getPreviewPicturePath(context, false);
    }

    /**
     * Unlike the other path getters, it has no model or flavor branch: only isRemovable picks the
     * base, and the subfolder is Document in every case.
     */
    public static String getDocumentPath(Context context, boolean isRemovable) {
        String path = "";
        if (isRemovable) {
            path = Environment.getExternalStorageDirectory() + "/Document";
        } else {
            path = AndroidUtil.getSaveExternalStorageDirectory(context) + "/Document";
        }
        CommonUtil.makeDir(path);
        Log.e("DocumentPath", path);
        return path;
    }

    public static String getDocumentPath(Context context) {
        return getDocumentPath(context, false);
    }

    /**
     * Two-id group that reaches well beyond paths: needSaveVideoMonitorAndFun,
     * noNeedNotifyNotification, canChangeStorageLocation, isSupportNightVision and
     * EnableGetPhotoOnMessage all test it.
     */
    public static boolean isFangyuanVersion() {
        return (VersionType == Config.VERSION_zfy_fangyuan || VersionType == Config.VERSION_zfy_fangyuan_ptt);
    }

    /**
     * Membership list of ids. It feeds isSimpleViewVersion, needHideFriend, getVoiceStereoVolume,
     * handleOtherPTTKeyCode, ForceUsePocTTS, enableVoiceVolume, IsUniproInstall, getPatrolVersion,
     * and IsUniproNormalVersion (as an exclusion), so adding an id here changes all of those.
     */
    public static boolean IsPuxingVersion() {
        return (VersionType == VERSION_puxing || VersionType == VERSION_puxing_NoSpeechPrompting || VersionType == VERSION_puxing_highvolume
                || VersionType == VERSION_puxing_2sheart || VersionType == VERSION_puxing_large
                || VersionType == VERSION_puxing_yuandatong || VersionType == VERSION_puxing_nothome
                || VersionType == VERSION_puxing_fl || VersionType == VERSION_puxing_en
                || VersionType == VERSION_puxing_en_2sheart || VersionType == VERSION_puxing_en2_2sheart
                || VersionType == VERSION_puxing_sos || VersionType == VERSION_puxing_sos_2sheart
                || VersionType == VERSION_puxing_speaker || VersionType == Version_puxing_en2
                || VersionType == Version_B5);
    }

    /**
     * True for the single id Version_JTSD.
     */
    public static boolean IsLogoLoginViewVersion() {
        return (VersionType == Version_JTSD);
    }

    /**
     * Inverted test: every build may fetch its account by IMEI except Version_Xinwh2.
     */
    public static boolean CanGetAccountByIMEI() {
        return (VersionType != Version_Xinwh2);
    }

    /**
     * Moves a stored dealer-password file from up to three older locations into one fixed hidden
     * path under Android/data on external storage. The lookup order is the package-specific
     * folder, then Android/data/dp, then the storage root; the returned string is the new path in
     * every case.
     */
    public static String getLocalDealearPasswordFilePath(Context pContext) {
        String localDealearPasswordFilePath_New = Environment.getExternalStorageDirectory() + "/Android/data/.dp";
        File localDealearPasswordFile_Old1 = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + pContext.getPackageName() + "/dp");
        File localDealearPasswordFile_Old2 = new File(Environment.getExternalStorageDirectory() + "/Android/data/dp");
        File localDealearPasswordFile_Old3 = new File(Environment.getExternalStorageDirectory() + "/dp");
        // Only the first old file that exists is moved; if several exist, the later ones stay
        // where they are. renameTo's boolean is not checked, so the new path is returned whether
        // the move succeeded or no file exists at all.
        if (localDealearPasswordFile_Old1.exists()) {
            localDealearPasswordFile_Old1.renameTo(new File(localDealearPasswordFilePath_New));
        } else if (localDealearPasswordFile_Old2.exists()) {
            localDealearPasswordFile_Old2.renameTo(new File(localDealearPasswordFilePath_New));
        } else if (localDealearPasswordFile_Old3.exists()) {
            localDealearPasswordFile_Old3.renameTo(new File(localDealearPasswordFilePath_New));
        }
        return localDealearPasswordFilePath_New;
    }

    /**
     * Only VERSION_L5 routes audio on the voice-call stream; every other build uses the music
     * stream. getCurrentStreamType, further down, returns the music stream regardless of build.
     */
    public static int getDefaultStreamType() {
        if (VersionType == VERSION_L5) {
            return AudioManager.STREAM_VOICE_CALL;
        } else {
            return AudioManager.STREAM_MUSIC;
        }
    }

    /**
     * Exact, case-sensitive match on the model string "t8".
     */
    public static boolean isXWELLT8Devices() {
        return (Build.MODEL.equals("t8"));
    }

    /**
     * Matches either the id VERSION_Qpatch_H603 or the model h603, so the device is recognised
     * even when it runs another flavor.
     */
    public static boolean isT706Device() {
        return (VersionType == VERSION_Qpatch_H603 || Build.MODEL.equals("h603"));
    }

    /**
     * Starts at full scale 1. The scaling branch would multiply by the ratio of current to maximum
     * level, casting the current level to float first, so a pair such as 7 and 15 gives about 0.47
     * instead of 0 from integer division.
     */
    public static float getPTTStereoVolume(Context context) {
        float volume = 1;
        Log.i("getPTTStereoVolume", "volume:" + volume);
        if (BluetoothUtil.isBluetoothConnected(context) && EnableBluetoothVolumeControl()) {
            volume = volume * (float) AndroidUtil.getVolumeLevel(context) / AndroidUtil.getMaxVolumeLevel(context);
        }
        Log.i("getPTTStereoVolume", "volume:" + volume);
        return volume;
    }

    /**
     * Picks a per-build attenuation from an if-chain in which the first match wins, so order
     * matters. VERSION_puxing_highvolume is also in IsPuxingVersion, but it gets 0.5 because its
     * branch comes before the IsPuxingVersion branch that gives 0.07. Builds that match nothing
     * get 0.3.
     */
    public static float getVoiceStereoVolume(Context context) {
        float volume;
        if (isYiLianVersion()) {
            volume = 0.18f;
        } else if (isTYT98Version()) {
            volume = 0.1f;
        } else if (VersionType == VERSION_puxing_highvolume) {
            volume = 0.5f;
        } else if (VersionType == VERSION_huafei || VersionType == VERSION_huafei2) {
            volume = 0.3f;
        } else if (VersionType == VERSION_shks) {
            volume = 0.18f;
        } else if (VersionType == VERSION_t5 || VersionType == VERSION_shks_3300) {
            volume = 0.05f;
        } else if (VersionType == VERSION_nanfeng || VersionType == VERSION_alk
                || VersionType == Version_alk_home) {
            volume = 0.07f;
        } else if (Build.BOARD.equals("DJ059") || Build.BOARD.equals("DJ062")) {
            volume = 0.05f;
        } else if (VersionType == VERSION_Anguxin) {
            volume = 0.01f;
        } else if (VersionType == Version_G715 || VersionType == VERSION_G720A) {
            volume = 0.03f;
        } else if (Build.BOARD.equals("DJ072G")) {
            volume = 0.02f;
        } else if (Build.BOARD.equals("DJ018") || Build.BOARD.equals("DJ017")) {
            volume = 0.03f;
        } else if (IsPuxingVersion() || isUniproDevice() || Build.MODEL.equals("SHX9400")
                || VersionType == VERSION_Ctyon_GT) {
            volume = 0.07f;
        } else if (Build.MODEL.equals("T3801")) {
            volume = 0.03f;
        } else {
            volume = 0.3f;
        }
        Log.i("getVoiceStereoVolume", "volume:" + volume);
        // A connected Bluetooth device replaces the chosen attenuation with 1, so the per-build
        // values apply only when no Bluetooth device is connected.
        if (BluetoothUtil.isBluetoothConnected(context)) {
            volume = 1;
            if (EnableBluetoothVolumeControl()) {
                volume = volume * (float) AndroidUtil.getVolumeLevel(context) / AndroidUtil.getMaxVolumeLevel(context);
            }
        }
        Log.i("getVoiceStereoVolume", "volume:" + volume);
        return volume;
    }

    /**
     * Turns the stored prompt level into a float by dividing by 10 and halving; a stored 6 gives 6
     * / 10.0 * 0.5 = 0.3. The 0 to 0.5 range holds only if the stored level is between 0 and 10,
     * which is not checked here.
     */
    public static float getSoundPoolVolume(Context context) {
        float volume = AndroidUtil.loadSharedPreferences(context, "PromptVolumeControl", Constant.getDefaultPromptVolume()).intValue() / 10.0f * 0.5f;
        Log.i("getSoundPoolVolume", "volume:" + volume);
        // As in getVoiceStereoVolume, a Bluetooth connection discards the preference-based value
        // and uses full scale 1 instead.
        if (BluetoothUtil.isBluetoothConnected(context)) {
            volume = 1;
            if (EnableBluetoothVolumeControl()) {
                volume = volume * (float) AndroidUtil.getVolumeLevel(context) / AndroidUtil.getMaxVolumeLevel(context);
            }
        }
        Log.i("getSoundPoolVolume", "volume:" + volume);
        return volume;
    }

    /**
     * Scales the same stored prompt level to a percentage: a stored 6 gives 60.0 and then int 60.
     */
    public static int getToneVolume(Context context) {
        float volume = AndroidUtil.loadSharedPreferences(context, "PromptVolumeControl", Constant.getDefaultPromptVolume()).intValue() / 10.0f * 100;
        Log.i("getToneVolume", "volume:" + volume);
        if (BluetoothUtil.isBluetoothConnected(context)) {
            volume = 100;
            if (EnableBluetoothVolumeControl()) {
                volume = volume * (float) AndroidUtil.getVolumeLevel(context) / AndroidUtil.getMaxVolumeLevel(context);
            }
        }
        Log.i("getToneVolume", "volume:" + volume);
        // The cast truncates, so a fractional result such as 46.7 from the Bluetooth scaling
        // becomes 46.
        return (int) volume;
    }

    public static boolean isForcePortrait() {
        // Exact board matches; no flavor id forces portrait here.
        return Build.BOARD.equals("DJ008") || Build.BOARD.equals("DJ016");
    }

    /**
     * Union of the IsPuxingVersion group and three ids. needHideFriend and enableCallAlarm build
     * on it, so widening it hides friends and disables call alarms for the added builds.
     */
    public static boolean isSimpleViewVersion() {
        return (IsPuxingVersion() || VersionType == Config.VERSION_yl_simple
                || VersionType == Config.VERSION_simple_motolora
                || VersionType == Config.VERSION_yl_noscreen);
    }

    public static boolean isForceSensorLandScape() {
        return (Build.MODEL.equals("EV751"));
    }

    public static boolean isBeifengDevice() {
        return (Build.BOARD.equals("DJ011") || Build.BOARD.equals("DJ033") || Build.BOARD.equals("DJ031"));
    }

    /**
     * The two early returns run before the list, so VERSION_simple_motolora keeps its friends view
     * even though isSimpleViewVersion counts it; model e320 is exempt on any build.
     */
    public static boolean needHideFriend() {
        if (Build.MODEL.equals("e320")) {
            return false;
        }
        if (VersionType == VERSION_simple_motolora) {
            return false;
        }
        return (isSimpleViewVersion() || VersionType == VERSION_lg || VersionType == VERSION_izafe
                || IsSimplePTTViewVersion() || VersionType == VERSION_Ctyon_GT);
    }

    /**
     * ICCID is used as the account only for VERSION_G25_iccid; canGetAccountByICCID, further down,
     * returns false for every build.
     */
    public static boolean useICCIDAsAccount() {
        return (VersionType == Config.VERSION_G25_iccid);
    }

    /**
     * Model MAX11 is excluded first; on other models the result is true for every build except the
     * three listed ids.
     */
    public static boolean needStartMainActivityWhenBootComplete() {
        if (Build.MODEL.equals("MAX11")) {
            return false;
        }
        return (VersionType != Config.VERSION_lg && VersionType != VERSION_Bitexing_I8 && VersionType != VERSION_YIXG);
    }

    /**
     * Membership list that gates volume, LED, account editing, Bluetooth settings, screen control,
     * key handling and spoken item names, so it affects many features.
     */
    public static boolean isYiLianVersion() {
        return (VersionType == Config.VERSION_yl || VersionType == Config.VERSION_yl_simple || VersionType == Config.Version_yl_hdl
                || VersionType == Config.VERSION_yl_tt || VersionType == Config.VERSION_yl_simple_mode
                || VersionType == Config.VERSION_yl_blackwhite || VersionType == Config.Version_yl_huarun
                || VersionType == Config.VERSION_yl_fast
                || VersionType == Config.VERSION_yl_noscreen || VersionType == Config.VERSION_yl_CircularScreen
                || VersionType == Config.VERSION_yl_ntxt);
    }

    /**
     * Ids for which the codec choice is fixed to Speex.
     */
    public static boolean forceUseSpeex() {
        return (VersionType == Config.VERSION_iptalkie
                || VersionType == Config.VERSION_nanfeng
                || VersionType == Config.Version_SIYABUSA
                || VersionType == Config.VERSION_toooair_8k
                || VersionType == Config.VERSION_Peak_8K
                || VersionType == Config.VERSION_Inrico_T620_8k
                || VersionType == Config.VERSION_bagscom);
    }

    /**
     * Decides whether the account fields are locked.
     */
    public static boolean canNotEditAccount() {
        // Every isYiLianVersion build except Version_yl_huarun skips the lists and reaches the
        // true below. Huarun and all builds outside that group fall into the lists, where only a
        // listed id, child id or model makes the result true. For example, VERSION_yl gives true,
        // while an unlisted Version_yl_huarun build gives false.
        if (!isYiLianVersion() || VersionType == Version_yl_huarun) {
            if (VersionType == VERSION_shks || VersionType == VERSION_lg
                    || VersionType == VERSION_h3 || VersionType == VERSION_h6
                    || VersionType == VERSION_lrj || VersionType == VERSION_alk
                    || VersionType == Version_alk_home || VersionType == VERSION_shks_3300
                    || VersionType == Version_unipro_normal_custom1 || VersionType == Version_normal_custom1
                    || VersionType == Version_nayuan) {
                return true;
            }
            if (VersionType == Version_FixedAccount || VersionType == VERSION_huafei || VersionType == VERSION_huafei2
                    || VersionType == VERSION_nanfeng || VersionType == VERSION_Abell || VersionType == VERSION_Abell_En
                    || VersionType == VERSION_Abell_Kom
                    || Build.MODEL.equals("DATANG T31")) {
                return true;
            }
            // Also tests ChildVersionType, so a build can lock editing through its child id alone;
            // the IsT522ADevice term locks it by hardware model as well.
            if (VersionType == Version_Normal_NotEditable || ChildVersionType == Version_Normal_NotEditable
                    || IsT522ADevice()) {
                return true;
            }
            if (VersionType == VERSION_Flyscale || Build.MODEL.equals("SHX9400")) {
                return true;
            }
            if (VersionType == VERSION_Ctyon_GT || VersionType == VERSION_WLT) {
                return true;
            }
            // Reached only by builds outside the yl group, or by huarun, that matched none of the
            // lists.
            return false;
        }
        return true;
    }

    public static boolean isSimpleModeVersion() {
        // Mixes two model names with one flavor id, so either the hardware or the build can turn
        // on simple mode.
        return (Build.MODEL.equals("A780L") || VersionType == VERSION_yl_simple_mode || Build.MODEL.equals("e690"));
    }

    /**
     * Mixes flavor ids with the device predicates isTianlongDevice and isKlxM9Device, so those
     * devices count as zfy builds whatever their VersionType. The result selects the zfy
     * storage-threshold keys in getMinStorage and getMinStoragePrompt, and gates noDpadKey and
     * isSupportNightVision.
     */
    public static boolean IsZfyVersion() {
        return (VersionType == Config.VERSION_zfy
                || VersionType == Config.VERSION_zfy_yiyun
                || VersionType == Config.VERSION_zfy_hda
                || VersionType == Config.VERSION_zfy_nothome
                || isTianlongDevice()
                || VersionType == Config.VERSION_zfy_bitexing
                || VersionType == Config.VERSION_PTT_zfy
                || VersionType == Config.VERSION_zfy_fl
                || VersionType == Config.VERSION_zfy_panjin
                || VersionType == Config.VERSION_zfy_fangyuan
                || VersionType == Config.VERSION_zfy_fangyuan_ptt
                || VersionType == Config.VERSION_zfy_jy
                || VersionType == Config.VERSION_zfy_hytera
                || VersionType == Config.VERSION_dzjq
                || VersionType == Config.VERSION_zfy_jw
                || VersionType == Config.VERSION_zfy_haixin
                || VersionType == Config.VERSION_zfy_klx
                || isKlxM9Device()
                || VersionType == Config.VERSION_zfy_hytera_HYTV5A1
                || VersionType == Config.VERSION_zfy_guangming
                || VersionType == Config.VERSION_zfy_aqy
                || VersionType == Config.VERSION_zfy_ntdz
                || VersionType == Config.VERSION_zfy_vt980
                || VersionType == Config.VERSION_zfy_gaoxinxing);
    }

    public static boolean CanSendSOS() {
        // Every build may send SOS except Version_Normal_NOSOS.
        return (VersionType != Config.Version_Normal_NOSOS);
    }

    public static boolean HasNoLeftAndRightBuntton() {
        // Mixes ids with Build.MODEL and Build.BOARD tests, so hardware without these keys is
        // covered on any flavor.
        return (VersionType == Config.VERSION_tid
                || VersionType == Config.VERSION_TID_Halo
                || Build.MODEL.equals("L5")
                || Build.MODEL.equals("S10P")
                || Build.MODEL.equals("VOI")
                || VersionType == Config.Version_sw
                || VersionType == Config.VERSION_DongAng
                || VersionType == Config.VERSION_alk
                || VersionType == Config.Version_alk_home
                || Build.MODEL.equals("LTE-880PLUS")
                || Build.BOARD.equals("DJ027") || Build.BOARD.equals("DJ029")
        );
    }

    public static boolean autoStartVideoPreview() {
        // Preview starts automatically only for VERSION_zfy_jw.
        return (VersionType == Config.VERSION_zfy_jw);
    }

    /**
     * Maps a few ids, and VERSION_jzga also through ChildVersionType, to fixed server host
     * strings. The first matching branch wins, and null means no fixed host, so callers must
     * handle null.
     */
    public static String getStaticIp() {
        if (VersionType == Config.VERSION_puxing_fl
                || VersionType == Config.VERSION_zfy_klx_M9_fl
                || VersionType == Config.VERSION_zfy_fl
                || VersionType == Config.VERSION_fl_spddt
                || VersionType == Config.Version_fl_spddt_bukongqiu
                || VersionType == Config.Version_fl_spddt_notautostart
                || VersionType == Config.VERSION_TYT98_FL) {
            return "203.0.113.10";
        } else if (VersionType == Config.Version_fcg) {
            return "203.0.113.11";
        } else if (VersionType == Config.VERSION_jzga || ChildVersionType == Config.VERSION_jzga) {
            return "203.0.113.12";
        } else if (VersionType == Config.VERSION_zfy_panjin) {
            return "203.0.113.13";
        }
        return null;
    }

    /**
     * The nested guards act as one long AND: the result is true only when the build and device
     * match none of the excluded ids, models, boards and predicates. Any single match, such as a
     * yl build or model SHX9400, falls through to false.
     */
    public static boolean handleOtherPTTKeyCode() {
        if (!IsPuxingVersion()
                && !Build.BOARD.equals("DJ006")
                && !IsUniproNormalVersion()) {
            if (VersionType != Version_Xinwh && VersionType != VERSION_huafei && VersionType != VERSION_huafei2
                    && VersionType != Version_Xinwh2 && !IsRedPTTVersion()
                    && VersionType != Config.VERSION_inrico
                    && !Build.MODEL.equals("SC2")) {
                if (VersionType != Config.VERSION_Inrico_T199
                        && VersionType != VERSION_Inrico_T199_Gps
                        && !IsHaloPTTVersion()) {
                    if (VersionType != Config.VERSION_Inrico_T196
                            && VersionType != Config.VERSION_L5
                            && !isHyteraDevice()
                            && !Build.MODEL.equals("M22")
                            && !Build.MODEL.equals("Q878")
                            && VersionType != Config.VERSION_zfy_hytera
                            && !Build.MODEL.equals("Quiswise Q603")
                            && !Build.MODEL.equals("Quiswise Q606")
                            && VersionType != Config.VERSION_kirisun_M50
                            && !Build.BOARD.equals("DJ016")
                            && !isYiLianVersion()
                            && !IsT522ADevice()
                            && !isT620Device()
                            && !isInricoTvz805Device()
                            && !Build.MODEL.equals("SHX9400")
                            && VersionType != Config.Version_G715) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * isUniproDevice counts only when the build is not in the IsPuxingVersion group, so the same
     * hardware is classed as Puxing or as Unipro normal depending on its flavor.
     */
    public static boolean IsUniproNormalVersion() {
        return (VersionType == Config.Version_unipro_normal
                || VersionType == Config.Version_unipro_normal_custom1
                || isTYT88Device()
                || isTYT98Version()
                || (isUniproDevice() && !IsPuxingVersion()));
    }

    /**
     * The setting is shown unless the build or board is in the list; the yl group hides it as a
     * whole.
     */
    public static boolean ShowBluetoothSetting() {
        return !(VersionType == Config.Version_JTSD
                || VersionType == VERSION_huafei
                || VersionType == VERSION_huafei2
                || VersionType == VERSION_lg
                || isYiLianVersion()
                || VersionType == VERSION_shks
                || VersionType == VERSION_h6
                || VersionType == VERSION_h3
                || Build.BOARD.equals("DJ016")
                || VersionType == VERSION_kirisun_M50
                || VersionType == VERSION_shks_3300
                || VersionType == VERSION_DongAng);
    }

    public static boolean ShowCustomButtonSetting(Activity activity) {
        // Hidden for board DJ010, model N33, SHX6900 hardware and VERSION_Ctyon_GT; shown
        // otherwise.
        return !(Build.BOARD.equals("DJ010")
                || Build.MODEL.equals("N33")
                || isSHX6900Devices()
                ||VersionType == VERSION_Ctyon_GT);
    }

    public static boolean ShowLoudnessEnhancerSetting() {
        // Hidden on any Unipro hardware, on model N33 and for VERSION_Anguxin.
        return (!isUniproDevice() && !Build.MODEL.equals("N33") && VersionType != VERSION_Anguxin);
    }

    /**
     * Returns false as soon as the package com.google.android.tts is installed, before any build
     * check. Without that package, it returns true for the listed groups and boards.
     */
    public static boolean ForceUsePocTTS(Context context) {
        if (AndroidUtil.isPackageExist(context, "com.google.android.tts")) {
            return false;
        } else if (IsPuxingVersion()
                || Build.BOARD.equals("DJ006")
                || IsUniproNormalVersion()
                || VersionType == Config.VERSION_DongAng
                || VersionType == Config.VERSION_Chenyida_PR1
                || Build.BOARD.equals("DJ068")) {
            return true;
        } else if (VersionType == Config.VERSION_tid || VersionType == Config.VERSION_TID_Halo) {
            if (AndroidUtil.isPackageExist(context, "com.google.android.tts")) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * The bottom view is shown except for Version_sw and on board DJ062.
     */
    public static boolean showDetailMessageBottomView() {
        return (VersionType != Version_sw
                && !Build.BOARD.equals("DJ062"));
    }

    /**
     * True when the stored patrol type equals 0; the default comes from Constant, so a fresh
     * install follows whatever that default is.
     */
    public static boolean isTaskPatrolType(Context context) {
        return (AndroidUtil.loadSharedPreferences(context, Constant.PatrolType, Integer.valueOf(Constant.getDefaultPatrolType())) == 0);
    }

    /**
     * Writes the same key that isTaskPatrolType reads, so the next call reflects the new value.
     */
    public static void setPatrolType(Context context, int patrolType) {
        AndroidUtil.saveSharedPreferences(context, Constant.PatrolType, patrolType);
    }

    /**
     * Reads the stored message limit, then replaces it with 100 when free internal space is low or
     * the device is listed. The replacement is unconditional, so a stored limit below 100 is
     * raised to 100 in those cases.
     */
    public static int getMaxMessageCount(Context context) {
        // Integer division truncates, so 104,000,000 free bytes become 99 and trigger the limit of
        // 100.
        long AvailableMemorySize_FilesDir = MemoryUtil.getAvailableMemorySize(context.getFilesDir()) / (1024 * 1024);//获取内部存储可用空间，以M为单位
        Log.i("getMaxMessageCount", "AvailableMemorySize_FilesDir:" + AvailableMemorySize_FilesDir);
        int Count = AndroidUtil.loadSharedPreferences(context, Constant.MaxMessageCount, Constant.getDefaultMaxMessageCount());
        if (AvailableMemorySize_FilesDir < 100
                || Build.BOARD.equals("DJ027") || Build.BOARD.equals("DJ029")
                || VersionType == VERSION_L5
                || Build.BOARD.equals("DJ051")
                || isNoScreenDevice() ||
                Build.MODEL.equals("SHX9400")) {
            Count = 100;
        }
        Log.i("getMaxMessageCount", "Count:" + Count);
        return Count;
    }

    public static boolean isHyteraDevice() {
        // The three PNC model names plus VERSION_Hytera; isHyteraPNCDevices is a two-model subset
        // of this.
        return (Build.MODEL.equals("PNC 370") || Build.MODEL.equals("PNC 550") || Build.MODEL.equals("PNC380") || VersionType == VERSION_Hytera);
    }

    /**
     * Two-level preference: the EnableSleep flag is read only when SavePower is on. With SavePower
     * off the result is false, whatever EnableSleep holds.
     */
    public static boolean EnableSleep(Context context) {
        boolean enable = false;
        if (AndroidUtil.loadSharedPreferences(context, "SavePower", Constant.getDefaultSavePower())) {
            enable = AndroidUtil.loadSharedPreferences(context, Constant.EnableSleep, Constant.getDefaultEnableSleep());
        }
        Log.i("EnableSleep", "" + enable);
        return enable;
    }

    public static boolean useLanyingwuBlueTooth() {
        // Single id that selects the alternative Bluetooth handling.
        return (VersionType == VERSION_lanyingwu);
    }

    /**
     * Only VERSION_yl_blackwhite gets 1; VERSION_Digi and every other id get 2.
     */
    public static int getSettingShowType() {
        if (VersionType == VERSION_Digi) {
            return 2;
        } else if (VersionType == Config.VERSION_yl_blackwhite) {
            return 1;
        }
        return 2;
    }


    public static boolean CanSendMessage() {
        // Returns true only for the two listed boards and the two E8909 model spellings; every
        // other device answers false.
        return (Build.BOARD.equals("DJ027")
                || Build.BOARD.equals("DJ029")
                || Build.MODEL.equals("E8909+") || Build.MODEL.equals("E8909P"));
    }

    /**
     * Flavor ids compared with VersionType and ChildVersionType; the VERSION_ and Version_
     * prefixes name the same kind of id. A build matches a constant only when the number from
     * BuildConfig equals its value, so renumbering one changes which builds match.
     * isNoScreenDevice compares with the literal 278, which is the value of
     * Version_normal_noscreen, so that literal must follow any change to that constant.
     */
    public final static int VERSION_2900 = 65;
    public final static int VERSION_365PTT = 327;
    public final static int VERSION_409 = 67;
    public final static int VERSION_4GTuChuan = 324;
    public final static int VERSION_4PTT = 249;
    public final static int VERSION_AIS = 419;
    public final static int VERSION_ARN = 412;
    public final static int VERSION_Abell = 200;
    public final static int VERSION_Abell_Apoc = 269;
    public final static int VERSION_Abell_En = 201;
    public final static int VERSION_Abell_Kom = 202;
    public final static int VERSION_Abell_VIPER = 388;
    public final static int VERSION_AddSecure = 392;
    public final static int VERSION_Africa = 286;
    public final static int VERSION_AlcorMicro = 428;
    public final static int VERSION_AllFleetCom = 360;
    public final static int VERSION_Anguxin = 359;
    public final static int VERSION_AnzusTechPTT = 384;
    public final static int VERSION_Apoc = 59;
    public final static int VERSION_Bitexing_I8 = 397;
    public final static int VERSION_BluetoothLoudness = 441;
    public final static int VERSION_BuluPTT = 422;
    public final static int VERSION_CECOM = 225;
    public final static int VERSION_Chenyida_PR1 = 355;
    public final static int VERSION_Chenyida_PR2 = 400;
    public final static int VERSION_ClearISA = 361;
    public final static int VERSION_Corrservic = 229;
    public final static int VERSION_CosmosPTT = 282;
    public final static int VERSION_Crelosa = 50;
    public final static int VERSION_CryptoPTT = 416;
    public final static int VERSION_Ctyon_GT = 418;
    public final static int VERSION_DComPTT = 427;
    public final static int VERSION_DTRRADIO = 407;
    public final static int VERSION_DYYJJ = 425;
    public final static int VERSION_Datang_Prison = 372;
    public final static int VERSION_Datang_T31 = 339;
    public final static int VERSION_Diga_TalkGov = 409;
    public final static int VERSION_Digi = 189;
    public final static int VERSION_DongAng = 270;
    public final static int VERSION_Duoduiduo = 298;
    public final static int VERSION_Dynacom = 187;
    public final static int VERSION_EMIN = 337;
    public final static int VERSION_EagleEye = 393;
    public final static int VERSION_FUXICOM = 251;
    public final static int VERSION_Fangzoushi = 343;
    public final static int VERSION_Fidanque = 58;
    public final static int VERSION_FireControl = 439;
    public final static int VERSION_FleetConnect = 191;
    public final static int VERSION_FleettalkPlus = 296;
    public final static int VERSION_Flyscale = 391;
    public final static int VERSION_FreewayPTT = 331;
    public final static int VERSION_G25_iccid = 97;
    public final static int VERSION_G720A = 436;
    public final static int VERSION_GDLNG = 417;
    public final static int VERSION_GMPTT = 423;
    public final static int VERSION_GRS = 366;
    public final static int VERSION_GTalk = 395;
    public final static int VERSION_GZ = 306;
    public final static int VERSION_GaBr132 = 345;
    public final static int VERSION_GaoDa = 390;
    public final static int VERSION_GlobalMX = 347;
    public final static int VERSION_GoPTT = 332;
    public final static int VERSION_GotrackPTT = 433;
    public final static int VERSION_GroupCall = 51;
    public final static int VERSION_GroupCall_LimitVoice = 103;
    public final static int VERSION_HSON = 421;
    public final static int VERSION_Hytera = 236;
    public final static int VERSION_ISLAND = 403;
    public final static int VERSION_Innotech = 145;
    public final static int VERSION_Inrico_T196 = 184;
    public final static int VERSION_Inrico_T199 = 181;
    public final static int VERSION_Inrico_T199_Gps = 223;
    public final static int VERSION_Inrico_T522A = 234;
    public final static int VERSION_Inrico_T620 = 255;
    public final static int VERSION_Inrico_T620_8k = 307;
    public final static int VERSION_Inrico_T620_Mute = 264;
    public final static int VERSION_Inrico_tvz805 = 258;
    public final static int VERSION_InstantCom = 78;
    public final static int VERSION_Intelcom = 75;
    public final static int VERSION_Iradio = 321;
    public final static int VERSION_JTKD = 262;
    public final static int VERSION_JX = 86;
    public final static int VERSION_Jianrui = 396;
    public final static int VERSION_KOM = 22;
    public final static int VERSION_Keda = 357;
    public final static int VERSION_Kelixun = 95;
    public final static int VERSION_L243_Front = 261;
    public final static int VERSION_L5 = 49;
    public final static int VERSION_LPTT = 203;
    public final static int VERSION_LSmart = 408;
    public final static int VERSION_LTE = 24;
    public final static int VERSION_Lidercom = 314;
    public final static int VERSION_Lidercom_pt = 438;
    public final static int VERSION_MACM = 353;
    public final static int VERSION_MMRPTT = 320;
    public final static int VERSION_MobileNet54 = 224;
    public final static int VERSION_Mqtt = 440;
    public final static int VERSION_Mytetra = 222;
    public final static int VERSION_N60 = 309;
    public final static int VERSION_NAVACOM = 231;
    public final static int VERSION_NETWORKS = 94;
    public final static int VERSION_NHDISPATCH = 369;
    public final static int VERSION_NISPSAS = 150;
    public final static int VERSION_NPTT = 153;
    public final static int VERSION_NTXT = 319;
    public final static int VERSION_Normal_2sheart = 383;
    public final static int VERSION_Normal_CanNotExit = 364;
    public final static int VERSION_Normal_Fast = 272;
    public final static int VERSION_Normal_Home = 254;
    public final static int VERSION_Normal_NoLog = 280;
    public final static int VERSION_Normal_ShowDealearPassword = 354;
    public final static int VERSION_NotSavePower = 198;
    public final static int VERSION_ORION = 232;
    public final static int VERSION_OptionTelecom = 144;
    public final static int VERSION_PKSNPP = 382;
    public final static int VERSION_PTT_zfy = 137;
    public final static int VERSION_PTToC = 17;
    public final static int VERSION_Pannon = 260;
    public final static int VERSION_Peak = 52;
    public final static int VERSION_Peak_8K = 240;
    public final static int VERSION_Poc = 394;
    public final static int VERSION_Q8A6_NotTouch = 284;
    public final static int VERSION_Qpatch_H603 = 310;
    public final static int VERSION_ROLTE = 301;
    public final static int VERSION_RadioTrunk = 20;
    public final static int VERSION_RedPTT = 21;
    public final static int VERSION_RedPTT_NoDropLine = 209;
    public final static int VERSION_Rongqia = 19;
    public final static int VERSION_Roxtone = 256;
    public final static int VERSION_SGT = 87;
    public final static int VERSION_SIWA = 287;
    public final static int VERSION_SKY = 299;
    public final static int VERSION_SORAYA = 399;
    public final static int VERSION_ScanDevice = 297;
    public final static int VERSION_Sepura = 341;
    public final static int VERSION_Serial = 344;
    public final static int VERSION_SimplePTT = 402;
    public final static int VERSION_SmarTalk = 386;
    public final static int VERSION_SunCom = 212;
    public final static int VERSION_Syco = 99;
    public final static int VERSION_T292_HOME = 338;
    public final static int VERSION_T5T8 = 155;
    public final static int VERSION_TID_Halo = 312;
    public final static int VERSION_TKLY = 410;
    public final static int VERSION_TRANSTONE = 230;
    public final static int VERSION_TRIOMASS = 210;
    public final static int VERSION_TYT88 = 325;
    public final static int VERSION_TYT98 = 265;
    public final static int VERSION_TYT98_FL = 387;
    public final static int VERSION_TeamTalk = 313;
    public final static int VERSION_Team_Talk = 346;
    public final static int VERSION_Telesur = 434;
    public final static int VERSION_Teling = 435;
    public final static int VERSION_UAV_AEE = 367;
    public final static int VERSION_UAV_PUZHOU = 373;
    public final static int VERSION_UNIVOX = 23;
    public final static int VERSION_Undercover = 370;
    public final static int VERSION_V128 = 47;
    public final static int VERSION_VIPER = 389;
    public final static int VERSION_VOXER = 336;
    public final static int VERSION_VT880 = 406;
    public final static int VERSION_VTLTE = 358;
    public final static int VERSION_VeritechConnect = 271;
    public final static int VERSION_VersaNet = 424;
    public final static int VERSION_VoIPRadio = 241;
    public final static int VERSION_Vocalis = 281;
    public final static int VERSION_WLPcom = 315;
    public final static int VERSION_WLT = 420;
    public final static int VERSION_WYZU = 188;
    public final static int VERSION_Wirlcomm = 186;
    public final static int VERSION_Xinwei = 18;
    public final static int VERSION_YIXG = 405;
    public final static int VERSION_YJZHPT = 368;
    public final static int VERSION_Yudongjianyu = 401;
    public final static int VERSION_ZHGX = 426;
    public final static int VERSION_ZIVER = 342;
    public final static int VERSION_alcon = 247;
    public final static int VERSION_alk = 154;
    public final static int VERSION_anxun = 248;
    public final static int VERSION_anxun_home = 263;
    public final static int VERSION_aoc = 132;
    public final static int VERSION_apache = 194;
    public final static int VERSION_asin = 156;
    public final static int VERSION_backcamera = 110;
    public final static int VERSION_bagscom = 197;
    public final static int VERSION_cct = 73;
    public final static int VERSION_click = 68;
    public final static int VERSION_cy = 101;
    public final static int VERSION_defender = 109;
    public final static int VERSION_delta = 89;
    public final static int VERSION_diga = 46;
    public final static int VERSION_diga_nomap = 322;
    public final static int VERSION_ds = 111;
    public final static int VERSION_dv5 = 83;
    public final static int VERSION_dzjq = 161;
    public final static int VERSION_ecar = 128;
    public final static int VERSION_ecotalk = 157;
    public final static int VERSION_emcomptt = 211;
    public final static int VERSION_fangyuan = 182;
    public final static int VERSION_fl_spddt = 293;
    public final static int VERSION_g25_land = 126;
    public final static int VERSION_ghl = 149;
    public final static int VERSION_global = 127;
    public final static int VERSION_h3 = 125;
    public final static int VERSION_h6 = 130;
    public final static int VERSION_hh = 56;
    public final static int VERSION_hjy = 61;
    public final static int VERSION_hltx = 60;
    public final static int VERSION_hnlsxx = 147;
    public final static int VERSION_huafei = 48;
    public final static int VERSION_huafei2 = 135;
    public final static int VERSION_hunet = 113;
    public final static int VERSION_idata = 118;
    public final static int VERSION_inrico = 134;
    public final static int VERSION_inrico_bright = 196;
    public final static int VERSION_iptalkie = 43;
    public final static int VERSION_izafe = 179;
    public final static int VERSION_jdld = 62;
    public final static int VERSION_jnjc = 244;
    public final static int VERSION_jnyz = 243;
    public final static int VERSION_jtzf = 159;
    public final static int VERSION_juzhen = 238;
    public final static int VERSION_jzga = 292;
    public final static int VERSION_kirisun_M50 = 214;
    public final static int VERSION_kirisun_T60 = 237;
    public final static int VERSION_ktl = 192;
    public final static int VERSION_l243_BHF_CustomVideo = 213;
    public final static int VERSION_l243_Home = 218;
    public final static int VERSION_lanyingwu = 206;
    public final static int VERSION_lau = 115;
    public final static int VERSION_lg = 80;
    public final static int VERSION_lrj = 152;
    public final static int VERSION_meineng_noscreen = 253;
    public final static int VERSION_multiradio = 123;
    public final static int VERSION_nanfeng = 84;
    public final static int VERSION_nextel = 44;
    public final static int VERSION_nion = 116;
    public final static int VERSION_normal_custom1 = 246;
    public final static int VERSION_paracom = 91;
    public final static int VERSION_pmr = 57;
    public final static int VERSION_pocradio = 108;
    public final static int VERSION_position = 129;
    public final static int VERSION_prs = 55;
    public final static int VERSION_ptt_tech = 92;
    public final static int VERSION_puxing = 45;
    public final static int VERSION_puxing_2sheart = 304;
    public final static int VERSION_puxing_NoSpeechPrompting = 398;
    public final static int VERSION_puxing_en = 77;
    public final static int VERSION_puxing_en2_2sheart = 308;
    public final static int VERSION_puxing_en_2sheart = 303;
    public final static int VERSION_puxing_fl = 70;
    public final static int VERSION_puxing_highvolume = 432;
    public final static int VERSION_puxing_large = 290;
    public final static int VERSION_puxing_nothome = 252;
    public final static int VERSION_puxing_sos = 88;
    public final static int VERSION_puxing_sos_2sheart = 317;
    public final static int VERSION_puxing_speaker = 105;
    public final static int VERSION_puxing_yuandatong = 294;
    public final static int VERSION_qmstar = 227;
    public final static int VERSION_qpatch = 69;
    public final static int VERSION_rdt = 114;
    public final static int VERSION_shks = 90;
    public final static int VERSION_shks_3300 = 106;
    public final static int VERSION_simple_motolora = 250;
    public final static int VERSION_siyabusa_mobile = 216;
    public final static int VERSION_skypoint = 107;
    public final static int VERSION_smart = 120;
    public final static int VERSION_spender = 93;
    public final static int VERSION_starcom = 160;
    public final static int VERSION_stn = 63;
    public final static int VERSION_sy = 81;
    public final static int VERSION_t298s = 98;
    public final static int VERSION_t5 = 163;
    public final static int VERSION_t780 = 131;
    public final static int VERSION_tid = 151;
    public final static int VERSION_toooair_8k = 228;
    public final static int VERSION_toooair_nomap = 112;
    public final static int VERSION_track = 180;
    public final static int VERSION_ubtera = 323;
    public final static int VERSION_wanwei = 185;
    public final static int VERSION_watch = 104;
    public final static int VERSION_watch_position = 437;
    public final static int VERSION_wljqtx = 215;
    public final static int VERSION_xazhdd = 226;
    public final static int VERSION_yjt = 431;
    public final static int VERSION_yl = 64;
    public final static int VERSION_yl_CircularScreen = 329;
    public final static int VERSION_yl_blackwhite = 158;
    public final static int VERSION_yl_fast = 242;
    public final static int VERSION_yl_noscreen = 148;
    public final static int VERSION_yl_ntxt = 330;
    public final static int VERSION_yl_simple = 82;
    public final static int VERSION_yl_simple_mode = 133;
    public final static int VERSION_yl_tt = 102;
    public final static int VERSION_ytcs = 53;
    public final static int VERSION_ytga = 54;
    public final static int VERSION_ytt = 74;
    public final static int VERSION_ytyj = 136;
    public final static int VERSION_yuandatong = 411;
    public final static int VERSION_yx = 76;
    public final static int VERSION_zcy = 233;
    public final static int VERSION_zfy = 124;
    public final static int VERSION_zfy_aqy = 362;
    public final static int VERSION_zfy_bitexing = 219;
    public final static int VERSION_zfy_fangyuan = 245;
    public final static int VERSION_zfy_fangyuan_ptt = 404;
    public final static int VERSION_zfy_fl = 143;
    public final static int VERSION_zfy_gaoxinxing = 430;
    public final static int VERSION_zfy_guangming = 300;
    public final static int VERSION_zfy_haixin = 413;
    public final static int VERSION_zfy_hda = 348;
    public final static int VERSION_zfy_hytera = 162;
    public final static int VERSION_zfy_hytera_HYTV5A1 = 335;
    public final static int VERSION_zfy_jw = 142;
    public final static int VERSION_zfy_jy = 146;
    public final static int VERSION_zfy_klx = 199;
    public final static int VERSION_zfy_klx_M9 = 205;
    public final static int VERSION_zfy_klx_M9_fl = 279;
    public final static int VERSION_zfy_klx_M9_toooair = 217;
    public final static int VERSION_zfy_nothome = 340;
    public final static int VERSION_zfy_ntdz = 363;
    public final static int VERSION_zfy_panjin = 326;
    public final static int VERSION_zfy_tianlong = 239;
    public final static int VERSION_zfy_tianlong_pure = 295;
    public final static int VERSION_zfy_vt980 = 371;
    public final static int VERSION_zfy_yiyun = 380;
    public final static int VERSION_zhgl = 328;
    public final static int VERSION_zhifatong = 381;
    public final static int VERSION_zhxx = 121;
    public final static int VERSION_zygg = 122;
    public final static int Version_Aero = 29;
    public final static int Version_ArcadiaPTT = 376;
    public final static int Version_B5 = 443;
    public final static int Version_Bdwt = 28;
    public final static int Version_Centroniks = 267;
    public final static int Version_DAVICOMPTT = 377;
    public final static int Version_Dispacther = 15;
    public final static int Version_FORTECOM = 33;
    public final static int Version_FallDetection = 375;
    public final static int Version_FixedAccount = 2;
    public final static int Version_G715 = 374;
    public final static int Version_G750 = 351;
    public final static int Version_GRS = 14;
    public final static int Version_GalaxyPTT = 9;
    public final static int Version_Gateway = 356;
    public final static int Version_HaloPTT = 13;
    public final static int Version_HaloPTT_Home = 333;
    public final static int Version_JTSD = 31;
    public final static int Version_JXT = 32;
    public final static int Version_L243_NotSave = 266;
    public final static int Version_MOTOPLUS = 3;
    public final static int Version_Mega = 5;
    public final static int Version_MilsimEast = 277;
    public final static int Version_Neural = 8;
    public final static int Version_Normal = 1;
    public final static int Version_Normal_Home_Large = 379;
    public final static int Version_Normal_NOSOS = 138;
    public final static int Version_Normal_NoLogo = 165;
    public final static int Version_Normal_NotEditable = 349;
    public final static int Version_Normal_Small = 167;
    public final static int Version_Normal_en = 164;
    public final static int Version_Nuevin = 36;
    public final static int Version_OpenPoc = 6;
    public final static int Version_P2Talk = 4;
    public final static int Version_PTT = 16;
    public final static int Version_PTT4U = 40;
    public final static int Version_Pink = 10;
    public final static int Version_PlanetComms = 37;
    public final static int Version_Q8A6 = 35;
    public final static int Version_Radio = 11;
    public final static int Version_RadioTone = 38;
    public final static int Version_RedPTT_car = 175;
    public final static int Version_SIYABUSA = 208;
    public final static int Version_Slient = 442;
    public final static int Version_TE590_FUN = 429;
    public final static int Version_Talkee = 26;
    public final static int Version_TomTalk = 39;
    public final static int Version_Toooair = 27;
    public final static int Version_Xinwh = 12;
    public final static int Version_Xinwh2 = 25;
    public final static int Version_YK = 34;
    public final static int Version_ZYJQGW = 378;
    public final static int Version_alk_home = 173;
    public final static int Version_cd = 139;
    public final static int Version_chunk = 174;
    public final static int Version_fcg = 166;
    public final static int Version_fl_spddt_bukongqiu = 350;
    public final static int Version_fl_spddt_notautostart = 334;
    public final static int Version_iPTT = 7;
    public final static int Version_kks = 172;
    public final static int Version_nayuan = 274;
    public final static int Version_normal_custom1 = 276;
    public final static int Version_normal_noscreen = 278;
    public final static int Version_oubiao = 170;
    public final static int Version_oubiao_sound = 183;
    public final static int Version_puxing_en2 = 169;
    public final static int Version_sinan = 268;
    public final static int Version_sw = 178;
    public final static int Version_unipro_normal = 171;
    public final static int Version_unipro_normal_custom1 = 273;
    public final static int Version_yfobd = 177;
    public final static int Version_yl_hdl = 275;
    public final static int Version_yl_huarun = 168;
    public final static int Version_ysf = 176;

    /**
     * True only for the four English-variant ids and Version_Normal_en.
     */
    public static boolean OnlyEnUrls() {
        if (VersionType == VERSION_puxing_en || VersionType == VERSION_puxing_en_2sheart
                || VersionType == Version_puxing_en2 || VersionType == VERSION_puxing_en2_2sheart || VersionType == Config.Version_Normal_en) {
            return true;
        }
        return false;
    }

    /**
     * Sum of the minimum-storage value and its cache margin. The zfy keys apply when IsZfyVersion
     * is true and the normal keys otherwise; for example, stored values of 500 and 200 give a
     * prompt threshold of 700.
     */
    public static int getMinStoragePrompt() {
        int MinStorage = 0;
        int MinStorageCache = 0;
        // PocService.Self serves as the Context for preference reads. When the service is not
        // running, no stored values are read and only the Constant defaults are used.
        if (PocService.Self != null) {
            if (IsZfyVersion()) {
                MinStorage = AndroidUtil.loadSharedPreferences(PocService.Self, "ZFYMinStorage", Constant.getDefaultZFYMinStorage());
                MinStorageCache = AndroidUtil.loadSharedPreferences(PocService.Self, "ZFYMinStorageCache", Constant.getDefaultZFYMinStorageCache());
            } else {
                MinStorage = AndroidUtil.loadSharedPreferences(PocService.Self, "NormalMinStorage", Constant.getDefaultNormalMinStorage());
                MinStorageCache = AndroidUtil.loadSharedPreferences(PocService.Self, "NormalMinStorageCache", Constant.getDefaultNormalMinStorageCache());
            }
        } else {
            if (Config.IsZfyVersion()) {
                MinStorage = Constant.getDefaultZFYMinStorage();
                MinStorageCache = Constant.getDefaultZFYMinStorageCache();
            } else {
                MinStorage = Constant.getDefaultNormalMinStorage();
                MinStorageCache = Constant.getDefaultNormalMinStorageCache();
            }
        }
        // Adding the cache margin makes the prompt threshold exceed getMinStorage by exactly that
        // margin.
        MinStorage = MinStorage + MinStorageCache;
        Log.i("getMinStoragePrompt", "MinStoragePrompt:" + MinStorage);
        return MinStorage;
    }

    /**
     * Same source selection as getMinStoragePrompt but without the cache margin.
     */
    public static int getMinStorage() {
        int MinStorage = 0;
        if (PocService.Self != null) {
            if (IsZfyVersion()) {
                MinStorage = AndroidUtil.loadSharedPreferences(PocService.Self, "ZFYMinStorage", Constant.getDefaultZFYMinStorage());
            } else {
                MinStorage = AndroidUtil.loadSharedPreferences(PocService.Self, "NormalMinStorage", Constant.getDefaultNormalMinStorage());
            }
        } else {
            if (Config.IsZfyVersion()) {
                MinStorage = Constant.getDefaultZFYMinStorage();
            } else {
                MinStorage = Constant.getDefaultNormalMinStorage();
            }
        }
        Log.i("getMinStorage", "MinStorage:" + MinStorage);
        return MinStorage;
    }

    public static boolean needSaveVideoMonitorAndFun() {
        // Follows isFangyuanVersion exactly.
        return (isFangyuanVersion());
    }

    public static boolean enableMessageFunction() {
        // Messaging is turned off only for VERSION_Datang_Prison and VERSION_izafe.
        return (VersionType != VERSION_Datang_Prison
                && VersionType != VERSION_izafe);
    }

    /**
     * Either flag can match, so a build inherits UAV behavior through its child id alone.
     */
    public static boolean isUAVVersion() {
        return (VersionType == VERSION_UAV_AEE || VersionType == VERSION_UAV_PUZHOU
                || ChildVersionType == VERSION_UAV_AEE || ChildVersionType == VERSION_UAV_PUZHOU);
    }

    /**
     * The null tests come first, so equals is never called on a null type. Only SOS and call-alarm
     * dialogs qualify, and then only on model P14-EM30 or on a screen AndroidUtil reports as
     * small.
     */
    public static boolean enableFullAlert(Context pContext, String pType) {
        return (pContext != null
                && pType != null
                && (pType.equals(Constant.AlertDialogType_SOS) || pType.equals(Constant.AlertDialogType_CallAlarm))
                && (Build.MODEL.equals("P14-EM30") || AndroidUtil.isSmallScreen(pContext)));
    }

    /**
     * Two ids get 20000; every other build gets 0.
     */
    public static int getAutoExitPrivateCallTime() {
        int timeout = 0;
        if (VersionType == VERSION_lg || VersionType == VERSION_yl_noscreen) {
            timeout = 20000;
        }
        return timeout;
    }

    public static boolean needShowExceptionDialog() {
        // Exception dialogs are suppressed on every device that isNoScreenDevice covers.
        return !isNoScreenDevice();
    }

    public static int getLowBatteryValue(Context pContext) {
        // Stored threshold with a Constant default; no range check here.
        return AndroidUtil.loadSharedPreferences(pContext, Constant.LowBatteryValue, Constant.getDefaultLowBatteryValue());
    }

    public static boolean retryIfOtherIsBusy() {
        return VersionType == VERSION_Fangzoushi;
    }

    public static boolean enableLoopPlaySOSMessage() {
        // Looping SOS playback follows isNoScreenDevice exactly; the value is logged on every
        // call.
        boolean enable = isNoScreenDevice();
        Log.i("enableLoopPlaySOSMessage", "" + enable);
        return enable;
    }

    /**
     * Single model name "t01_b_union".
     */
    public static boolean isUnionHelmetDevice() {
        return (Build.MODEL.equals("t01_b_union"));
    }

    public static boolean enableVoiceVolume() {
        // Mixes the IsPuxingVersion group, isT620Device, two boards and several ids.
        return (IsPuxingVersion()
                || VersionType == VERSION_huafei
                || VersionType == VERSION_huafei2
                || isT620Device()
                || Build.BOARD.equals("DJ068")
                || Build.BOARD.equals("DJ081")
                || VersionType == Config.VERSION_Iradio
                || VersionType == VERSION_GaoDa
                || VersionType == Config.Version_G715);
    }

    public static boolean enablePrivateCallAlarm() {
        // Enabled for exactly the isToooairVersion builds.
        return isToooairVersion();
    }

    public static boolean noNeedNotifyNotification() {
        // Includes the whole fangyuan group through isFangyuanVersion.
        return (VersionType == VERSION_yl_blackwhite
                || VersionType == VERSION_anxun
                || VersionType == VERSION_anxun_home
                || isFangyuanVersion()
                || VersionType == VERSION_Flyscale);
    }

    public static boolean isTM7Device() {
        // Also checks Build.DEVICE, so a TM-7 unit that reports a different model string still
        // matches.
        return (Build.MODEL.equals("TM-7")
                || Build.MODEL.equals("TCR-200") ||
                Build.DEVICE.equals("TM-7"));
    }

    public static boolean noDpadKey() {
        // Every IsZfyVersion build lacks the D-pad, plus VERSION_Bitexing_I8.
        return (VersionType == VERSION_Bitexing_I8 || IsZfyVersion());
    }

    public static boolean needShowEnableSleep() {
        // Hidden on Unipro hardware and for the yl group.
        return (!isUniproDevice() && !isYiLianVersion());
    }

    /**
     * The id exclusions come first, and && short-circuits, so the sensor query runs only for
     * builds that are not excluded; the alarm shows only when an accelerometer is present.
     */
    public static boolean needShowFallAlarm(Context pContext) {
        return (VersionType != VERSION_Abell_VIPER
                && VersionType != VERSION_VIPER
                && VersionType != VERSION_ZIVER
                && VersionType != VERSION_watch
                && MySensorManager.hasSensor(pContext, Sensor.TYPE_ACCELEROMETER));
    }

    public static boolean addWatermarkLocation() {
        // Location watermark is on for every build except VERSION_Fangzoushi.
        return VersionType != VERSION_Fangzoushi;
    }

    /**
     * Order decides: VERSION_zfy_haixin allows the change before any model test, model DSJ-HIKN1A1
     * forbids it, and otherwise only fangyuan builds are blocked.
     */
    public static boolean canChangeStorageLocation() {
        if (VersionType == VERSION_zfy_haixin) {
            return true;
        } else if (Build.MODEL.equals("DSJ-HIKN1A1")) {
            return false;
        }
        return !isFangyuanVersion();
    }

    public static boolean isBlockDrop() {
        // Model SHX9400 also appears in the exit, seek-bar, PTT-time and message-count rules
        // below.
        return Build.MODEL.equals("SHX9400");
    }

    public static boolean canExitApp(Context context) {
        // Exit is blocked when AndroidUtil reports the app as home, and always on model SHX9400.
        return !AndroidUtil.IsHome(context) && !Build.MODEL.equals("SHX9400");
    }

    public static boolean canControlSeekBar() {
        // Seek bars are disabled only on model SHX9400.
        return !Build.MODEL.equals("SHX9400");
    }

    public static boolean IsSimware() {
        // Same single id that canNotEditAccount locks.
        return (VersionType == Config.VERSION_WLT);
    }

    public static boolean canSetEmptyAccountPassword() {
        // Empty passwords are allowed only for VERSION_DongAng.
        return (VersionType == VERSION_DongAng);
    }

    public static boolean enableForceUpload() {
        // Forced upload only for VERSION_ZIVER.
        return VersionType == VERSION_ZIVER;
    }

    /**
     * EnableSleep is evaluated first and reads preferences even when the build is a Q8A6 id that
     * would already make the result true.
     */
    public static boolean EnableRequestLocationOnce(Context pContext) {
        boolean enable = (EnableSleep(pContext)
                || VersionType == Version_Q8A6
                || VersionType == VERSION_Q8A6_NotTouch);
        Log.i("EnableRequestLocationOnce", "" + enable);
        return enable;
    }

    public static boolean IsSimplePTTViewVersion() {
        // Either VERSION_SimplePTT or VERSION_watch as the main id, or VERSION_SimplePTT as the
        // child id.
        return (VersionType == VERSION_SimplePTT
                || VersionType == VERSION_watch
                || ChildVersionType == VERSION_SimplePTT);
    }

    /**
     * Decides whether message views offer taking a photo. Listed devices and the fangyuan group
     * answer true without any further check.
     */
    public static boolean EnableGetPhotoOnMessage(Context context) {
        if (isXWELLT8Devices()
                || Build.MODEL.equals("VT-T7")
                || isFangyuanVersion()) {
            return true;
        }
        // Builds a capture intent aimed at a temp-file Uri only to test whether some activity can
        // handle it; the intent is not started here.
        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = AndroidUtil.getTmpPictureFile(context);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, AndroidUtil.getUriFromFile(context, file));
        if (AndroidUtil.hasActivity(context, getImageByCamera)) {
            return AndroidUtil.loadSharedPreferences(context, Constant.EnableGetPhotoOnMessage,
                    Constant.getDefaultEnableGetPhotoOnMessage());
        }
        // When no camera activity resolves, the result is true rather than the stored preference.
        return true;
    }

    /**
     * Model t8 answers true first; otherwise the result depends on whether AndroidUtil can build a
     * pick intent.
     */
    public static boolean EnablePickPhotoOnMessage(Context context) {
        if (isXWELLT8Devices()) {
            return true;
        }
        Intent getImageByCamera = AndroidUtil.getPickPictureIntent(context);
        // A null pick intent yields true rather than the stored preference, mirroring the camera
        // case in EnableGetPhotoOnMessage.
        if (getImageByCamera == null) {
            return true;
        } else {
            return AndroidUtil.loadSharedPreferences(context, Constant.EnablePickPhotoOnMessage,
                    Constant.getDefaultEnablePickPhotoOnMessage());
        }
    }

    public static boolean IsRedPTTVersion() {
        // Either main id or the child VERSION_RedPTT matches, plus Version_RedPTT_car.
        return VersionType == VERSION_RedPTT || VersionType == VERSION_RedPTT_NoDropLine || ChildVersionType == VERSION_RedPTT || VersionType == Version_RedPTT_car;
    }

    public static boolean IsHaloPTTVersion() {
        // VERSION_TID_Halo counts here as well as in the tid checks, so it picks up both groups'
        // behavior.
        return VersionType == Version_HaloPTT || VersionType == VERSION_TID_Halo || VersionType == Version_HaloPTT_Home || ChildVersionType == Version_HaloPTT;
    }

    public static boolean enableSavePowerLevel() {
        // Two ids expose the power-level setting.
        return VersionType == VERSION_kirisun_M50 || VersionType == VERSION_NTXT;
    }

    public static boolean UnControllLed() {
        // The yl group plus two ids leave the LED alone.
        return (isYiLianVersion()
                || VersionType == VERSION_shks
                || VersionType == VERSION_Mytetra);
    }

    public static boolean IsPeakPTTVersion() {
        // Both Peak ids; this drives enableBaiduMap and EnableBaiduLocation to false.
        return VersionType == VERSION_Peak || VersionType == VERSION_Peak_8K;
    }

    public static boolean IsUniproInstall() {
        // The IsPuxingVersion group plus VERSION_kirisun_T60.
        return IsPuxingVersion() || VersionType == VERSION_kirisun_T60;
    }

    /**
     * Seven model names plus one id. The match feeds canNotEditAccount, handleOtherPTTKeyCode and
     * isNoScreenDevice; T526 is also in isT199Device.
     */
    public static boolean IsT522ADevice() {
        return (Build.MODEL.equals("T522A") || Build.MODEL.equals("E522A")
                || Build.MODEL.equals("T520") || Build.MODEL.equals("T526")
                || Build.MODEL.equals("T529A") || Build.MODEL.equals("T640A")
                || Build.MODEL.equals("tvh30_39t512") ||
                VersionType == VERSION_Inrico_T522A);
    }

    /**
     * Matches by id or by model, so CL310A and CL200A hardware count on any build.
     */
    public static boolean isTianlongDevice() {
        return (VersionType == Config.VERSION_zfy_tianlong || VersionType == Config.VERSION_zfy_tianlong_pure
                || Build.MODEL.equals("CL310A") || Build.MODEL.equals("CL200A"));
    }

    public static boolean isTianlongCL200ADevice() {
        // A subset of isTianlongDevice: both its id and its model also satisfy the wider check.
        return (VersionType == Config.VERSION_zfy_tianlong_pure || Build.MODEL.equals("CL200A"));
    }

    public static boolean isHyteraPNCDevices() {
        // The two PNC models also listed in isHyteraDevice, without PNC 550 and without the flavor
        // id.
        return Build.MODEL.equals("PNC 370") || Build.MODEL.equals("PNC380");
    }

    /**
     * Everything here also counts as no-screen, because isNoScreenDevice includes this predicate.
     */
    public static boolean isSpecialScreen() {
        return isT620Device() || VersionType == VERSION_kirisun_T60 || isTELOTE300Device()
                || Build.BOARD.equals("DJ050") || VersionType == VERSION_GaoDa;
    }

    /**
     * Model P14-EM30 is excused first. It is matched by isT620Device and so by isSpecialScreen,
     * and without the early return its alert dialogs would be prohibited too.
     */
    public static boolean isProhibitAlertDialog() {
        if (Build.MODEL.equals("P14-EM30")) {
            return false;
        }
        return isSpecialScreen() || isNoScreenDevice();
    }

    public static boolean isEcarVersion() {
        // Single id VERSION_ecar.
        return VersionType == Config.VERSION_ecar;
    }

    public static boolean isInricoTvz805Device() {
        // Matches by id or by model tvz805.
        return (VersionType == VERSION_Inrico_tvz805 || Build.MODEL.equals("tvz805"));
    }

    public static boolean isTELOTE300Device() {
        // Exact model TELO_TE300; compare isTE390Device, which uses contains.
        return (Build.MODEL.equals("TELO_TE300"));
    }

    public static boolean isT620Device() {
        // Three T620 ids plus two model names; P14-EM30 therefore counts as a T620 in every
        // caller.
        return (VersionType == VERSION_Inrico_T620 || VersionType == VERSION_Inrico_T620_Mute || VersionType == VERSION_Inrico_T620_8k
                || Build.MODEL.equals("T620")
                || Build.MODEL.equals("P14-EM30"));
    }

    public static boolean isDefaultFrontCamera() {
        // The Halo group and three ids open the front camera first.
        return (VersionType == Config.VERSION_g25_land || VersionType == Config.VERSION_L243_Front
                || VersionType == VERSION_4GTuChuan || IsHaloPTTVersion());
    }

    public static boolean isDefaultUVCCamera() {
        // UVC camera is the default for every build except VERSION_4GTuChuan.
        return (VersionType != VERSION_4GTuChuan);
    }

    /**
     * Reads the ro.build.product system property through AndroidUtil with "" as the fallback, so a
     * missing property fails the first test; board DJ072G counts as Unipro either way.
     */
    public static boolean isUniproDevice() {
        if (AndroidUtil.getProperties("ro.build.product", "").equals("UNIPRO")) {
            return true;
        } else if (Build.BOARD.equals("DJ072G")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Three models plus two T199 ids; T526 also satisfies IsT522ADevice, so it hits both groups.
     */
    public static boolean isT199Device() {
        return (Build.MODEL.equals("T199C")
                || Build.MODEL.equals("T526")
                || Build.MODEL.equals("SOTEN_XL01A")
                || VersionType == Config.VERSION_Inrico_T199_Gps
                || VersionType == Config.VERSION_Inrico_T199);
    }

    /**
     * Listed ids and devices are non-touch without any check; everything else defers to
     * AndroidUtil.isSupportTouch.
     */
    public static boolean isTouchScreenDevice(Context pContext) {
        if (VersionType == VERSION_Q8A6_NotTouch
                || isSHX6900Devices() || isHyteraPNCDevices()
                || VersionType == VERSION_alk
                || VersionType == Version_alk_home
                || isXWELLT8Devices()
                || Build.MODEL.equals("E8909+") || Build.MODEL.equals("E8909P")
                || Build.MODEL.equals("SHX9400")
                || VersionType == Config.VERSION_Ctyon_GT
                || Build.MODEL.equals("e690")
                || Build.MODEL.equals("M16")
                || VersionType == Config.VERSION_FireControl
        ) {
            return false;
        } else {
            if (!AndroidUtil.isSupportTouch(pContext)) {
                return false;
            }
            return true;
        }
    }

    public static boolean isTopNavigation() {
        // Top navigation only for VERSION_Digi and VERSION_ytt.
        return (VersionType == VERSION_Digi
                || VersionType == VERSION_ytt);
    }

    /**
     * The raw 278 equals Version_normal_noscreen. Through isSpecialScreen, T620 and TE300 devices
     * are included as well.
     */
    public static boolean isNoScreenDevice() {
        return (VersionType == 278
                || isT199Device()
                || IsT522ADevice()
                || VersionType == VERSION_ZIVER
                || Build.BOARD.equals("DJ081")
                || VersionType == Version_G715
                || isUnionHelmetDevice()
                || isTELOTE300Device()
                || isSpecialScreen()
                || Build.MODEL.equals("T3801")
        );
    }

    public static boolean isKlxM9Device() {
        // Three M9 ids; IsZfyVersion includes this predicate, so all three count as zfy.
        return (VersionType == Config.VERSION_zfy_klx_M9
                || VersionType == Config.VERSION_zfy_klx_M9_toooair || VersionType == VERSION_zfy_klx_M9_fl);
    }

    public static boolean needShowMapDirectionButton() {
        // One id, two device predicates and VERSION_Q8A6_NotTouch show map direction buttons.
        return (VersionType == Version_Xinwh2
                || isHyteraPNCDevices()
                || isSHX6900Devices() || VersionType == VERSION_Q8A6_NotTouch);
    }

    /**
     * Locking is on only for Version_Xinwh2 and VERSION_MACM.
     */
    public static boolean needLockAccount() {
        return (VersionType == Config.Version_Xinwh2
                || VersionType == Config.VERSION_MACM);
    }

    /**
     * Returns 2 for Version_Xinwh2 and 1 for VERSION_MACM as well as for every other id; it
     * matters only where needLockAccount is true.
     */
    public static int getLockAccountType() {
        if (VersionType == Config.Version_Xinwh2) {
            return 2;
        }
        return 1;
    }

    /**
     * Listed devices and ids never show it. Model e690 shows it only while PocService.Self is
     * null, that is, before the service instance is set.
     */
    public static boolean showWelcomeView() {
        if (isTianlongCL200ADevice()
                || VersionType == Version_Normal_NoLogo
                || VersionType == VERSION_SKY
                || VersionType == VERSION_YIXG
                || VersionType == VERSION_FireControl) {
            return false;
        }
        return (!Build.MODEL.equals("e690")
                || PocService.Self == null);
    }


    public static boolean needVoiceSelectedItemName() {
        // The yl group plus four ids speak the selected item's name.
        return (isYiLianVersion()
                || VersionType == VERSION_shks
                || VersionType == VERSION_DongAng
                || VersionType == VERSION_alk
                || VersionType == Version_alk_home);
    }

    public static boolean needEnlargeTextSize() {
        // Mixes ids with isHyteraPNCDevices.
        return (VersionType == VERSION_kirisun_M50
                || isHyteraPNCDevices()
                || VersionType == VERSION_anxun
                || VersionType == VERSION_anxun_home
                || VersionType == Config.VERSION_watch);
    }

    /**
     * API level 20 or below gets type 1; newer platforms get 0.
     */
    public static int GetSurfaceViewType() {
        if (Build.VERSION.SDK_INT <= 20) {
            return 1;
        }
        return 0;
    }

    /**
     * True only for model CL200A, not for the whole Tianlong group.
     */
    public static boolean useZfyPagerView() {
        if (Build.MODEL.equals("CL200A")) {
            return true;
        }
        return false;
    }

    /**
     * Returns a two-element array, host then a numeric string, or null when the build has no fixed
     * address; VERSION_GDLNG also matches through ChildVersionType.
     */
    public static String[] getStaticGpsAddress() {
        if (VersionType == VERSION_puxing_yuandatong || VersionType == VERSION_yuandatong) {
            return new String[]{"203.0.113.14", "9667"};
        } else if (VersionType == Config.VERSION_GDLNG || ChildVersionType == VERSION_GDLNG || VersionType == VERSION_qmstar) {
            return new String[]{"203.0.113.15", "9666"};
        }
        return null;
    }

    public static boolean needShowDealearPasswordEditText() {
        // The field is shown for two ids.
        return (VersionType == VERSION_Q8A6_NotTouch
                || VersionType == VERSION_Normal_ShowDealearPassword);
    }

    public static boolean isBoxchipDevices() {
        // Nine exact model strings.
        return (Build.MODEL.equals("S900") || Build.MODEL.equals("S900A") || Build.MODEL.equals("S900B")
                || Build.MODEL.equals("S900_Plus") || Build.MODEL.equals("S900A_Plus")
                || Build.MODEL.equals("S900B_Plus") || Build.MODEL.equals("H600") || Build.MODEL.equals("H600A")
                || Build.MODEL.equals("H600B"));
    }

    public static boolean hideAppName() {
        // The CL200A and PNC predicates hide the app name.
        return isTianlongCL200ADevice() || isHyteraPNCDevices();
    }

    public static boolean EnableEncryptionPassword() {
        // Encryption password is on for every build except VERSION_DongAng.
        return (VersionType != VERSION_DongAng);
    }

    public static boolean isDSJT1Devices() {
        // Exact model DSJ-T1.
        return (Build.MODEL.equals("DSJ-T1"));
    }

    /**
     * 1 only on model CL200A; 0 otherwise.
     */
    public static int getNightVisionSpinnerShowType() {
        int ShowType = 0;
        if (Build.MODEL.equals("CL200A")) {
            ShowType = 1;
        }
        return ShowType;
    }

    public static boolean needStartPTTAfterSendSOS() {
        // The isToooairVersion builds, the union helmet and three ids start PTT after SOS.
        return (isToooairVersion()
                || VersionType == Version_iPTT
                || VersionType == VERSION_Sepura
                || isUnionHelmetDevice()
                || VersionType == VERSION_Mytetra);
    }

    public static boolean needSendVideoHandFreeAfterSendSOS() {
        // Both conditions are required: a Halo build and board DJ036.
        return (IsHaloPTTVersion() && Build.BOARD.equals("DJ036"));
    }

    public static boolean needSendVideoUploadAfterSendSOS() {
        // Board DJ081 alone; the following predicate uses the same board test.
        return Build.BOARD.equals("DJ081");
    }

    public static boolean needNotifyVideoMonitorAfterSendSOS() {
        // Same board as needSendVideoUploadAfterSendSOS, so DJ081 does both after SOS.
        return Build.BOARD.equals("DJ081");
    }

    public static boolean isSHX6900Devices() {
        // Uses AndroidUtil.getProduct instead of Build.MODEL, so it matches by product name.
        return (AndroidUtil.getProduct().equals("q6900"));
    }

    /**
     * Listed devices and ids answer false without querying the system. Others report
     * FEATURE_CAMERA_FLASH from the PackageManager, and the result is logged.
     */
    public static boolean isSupportFlash(Context context) {
        if (isXWELLT8Devices()
                || Build.MODEL.equals("A1")
                || Build.MODEL.equals("ZW05")
                || Build.MODEL.equals("K802")
                || Build.MODEL.equals("Ctyon-A3+")
                || VersionType == Config.VERSION_EMIN
                || Build.MODEL.equals("VT-T7")
                || VersionType == Config.VERSION_watch) {
            return false;
        } else {
            boolean supportLight = false;
            PackageManager pm = context.getPackageManager();
            supportLight = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            Log.i("isSupportFlash", "FEATURE_CAMERA_FLASH:" + supportLight);
            if (supportLight) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Type 1 gives 60, 2 gives 300, 3 gives 600, and any other type, including 0 and negatives,
     * gives Integer.MAX_VALUE.
     */
    public static int getVideoSegmentationStorage(int type) {
        if (type == 1) {
            return 60;
        } else if (type == 2) {
            return 300;
        } else if (type == 3) {
            return 600;
        } else {
            return Integer.MAX_VALUE;
        }
    }


    public static int getFilterType(Activity pActivity) {
        // The default is computed from the activity, so two activities can yield different
        // defaults until a value is stored.
        return AndroidUtil.loadSharedPreferences(pActivity, Constant.FilterType, Constant.getDefaultFilterType(pActivity));
    }

    public static boolean isTYT98Version() {
        // Two TYT98 ids; getMaxRecordVolume checks VERSION_TYT98 alone.
        return (VersionType == VERSION_TYT98 || VersionType == VERSION_TYT98_FL);
    }

    /**
     * Screen-on control is allowed unless the build or device is in this long negated list; isT292
     * and isN60Device bring in their model variants.
     */
    public static boolean canControlScreenOnWhenCalling() {
        return !(VersionType == Version_JTSD
                || VersionType == VERSION_huafei
                || VersionType == VERSION_huafei2
                || isYiLianVersion()
                || VersionType == VERSION_shks
                || VersionType == VERSION_h6
                || Build.MODEL.equals("L243")
                || VersionType == VERSION_izafe
                || VersionType == Config.VERSION_anxun_home
                || VersionType == Config.VERSION_anxun
                || isSHX6900Devices()
                || VersionType == Config.VERSION_Q8A6_NotTouch
                || isTianlongDevice()
                || Build.MODEL.equals("QM025")
                || VersionType == Config.VERSION_Iradio
                || Build.MODEL.equals("N33")
                || Build.MODEL.equals("E8909+")
                || Build.MODEL.equals("E8909P")
                || isN60Device()
                || isT292()
                || Build.MODEL.equals("ZW05")
                || VersionType == Config.VERSION_L5
                || Build.MODEL.equals("LTE-880PLUS")
                || VersionType == VERSION_Flyscale
                || Build.MODEL.equals("n96")
                || Build.MODEL.equals("VT-T7")
                || Build.MODEL.equals("MAX11")
                || Build.MODEL.equals("X300")
                || VersionType == VERSION_Ctyon_GT
                || Build.MODEL.equals("DSJ-HIKN1A1")
                || VersionType == VERSION_watch
        );
    }

    //返回true，表示不要亮屏
    public static boolean noNeedScreenOnWhenReceiving() {
        // The same model also opts out in canControlScreenOnWhenCalling and
        // needStartMainActivityWhenBootComplete.
        return (Build.MODEL.equals("MAX11"));
    }

    public static boolean isN60Device() {
        // Accepts both model spellings, with and without the "00" suffix.
        return Build.MODEL.equals("N60 00") || Build.MODEL.equals("N60");
    }

    public static boolean enableCallAlarm() {
        // Call alarms are off for the isSimpleViewVersion builds and model QM025.
        return (!isSimpleViewVersion()
                && !Build.MODEL.equals("QM025"));
    }

    public static boolean isTalkpodDevice() {
        // Five exact N-series model names; getMaxRecordVolume and getMaxLoudnessEnhance give them
        // their own caps.
        return (Build.MODEL.equals("N50A") || Build.MODEL.equals("N56A") || Build.MODEL.equals("N57A")
                || Build.MODEL.equals("N58A") || Build.MODEL.equals("N59A")
        );
    }

    public static boolean cannotEditAccountAfterGetAccountByIMEI() {
        // Board DJ036 alone.
        return (Build.BOARD.equals("DJ036"));
    }

    public static boolean isT292() {
        // Build.DEVICE is checked in two casings because equals is case-sensitive.
        return (Build.MODEL.equals("T292_HT10") || Build.DEVICE.equals("zrk_t292") || Build.DEVICE.equals("ZRK_T292"));
    }

    //true表示不显示地图上方title
    public static boolean hideMapTitle() {
        // Same two models as isHyteraPNCDevices.
        return (Build.MODEL.equals("PNC 370") || Build.MODEL.equals("PNC380"));
    }

    /**
     * Reads ro.build.customer through AndroidUtil with "" as the fallback, and logs the result on
     * every call.
     */
    public static boolean isTianHengDevice() {
        boolean isTianHeng = AndroidUtil.getProperties("ro.build.customer", "").equals("tianheng");
        Log.i("isTianHengDevice", isTianHeng + "");
        return isTianHeng;
    }

    /**
     * True unless the id or model is listed; the value is logged each time.
     */
    public static boolean needLimitPTTTime() {
        boolean Result = true;
        if (VersionType == VERSION_yl
                || VersionType == VERSION_yl_ntxt
                || VersionType == VERSION_kirisun_M50
                || Build.MODEL.equals("SHX9400")) {
            Result = false;
        }
        Log.i("needLimitPTTTime", "" + Result);
        return Result;
    }

    public static boolean isCtyonDevice() {
        // Exact models Ctyon-A3 and A1; A1 also disables flash in isSupportFlash.
        return (Build.MODEL.equals("Ctyon-A3") || Build.MODEL.equals("A1"));
    }

    /**
     * Four ids plus the child Version_Toooair; this feeds enablePrivateCallAlarm and
     * needStartPTTAfterSendSOS.
     */
    public static boolean isToooairVersion() {
        return VersionType == VERSION_toooair_nomap || VersionType == VERSION_toooair_8k || VersionType == VERSION_zfy_klx_M9_toooair || VersionType == Version_Toooair
                || ChildVersionType == Version_Toooair;
    }

    /**
     * Model tvz580 records in Constant.AudioFormat_AAC; every other device uses
     * Constant.AudioFormat_WAV.
     */
    public static int getAudioRecordFormat() {
        if (Build.MODEL.equals("tvz580")) {
            return Constant.AudioFormat_AAC;
        } else {
            return Constant.AudioFormat_WAV;
        }
    }

    /**
     * The platform check comes first, so below API 23 the value is 300 even on devices listed
     * below. Listed devices and silent-prompt builds get 0; the rest read the stored preference.
     */
    public static int getMinStartPTTIntervalTime(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return 300;
        }
        if (VersionType == VERSION_EMIN
                || isT620Device()
                || isTianlongDevice()
                || Build.MODEL.equals("SHX9400")
                || Build.MODEL.equals("DATANG T32e")
                || Build.BOARD.equals("DJ006")
                || needSilentPrompt()) {
            return 0;
        }
        return AndroidUtil.loadSharedPreferences(context, Constant.StartPTTIntervalTime, Constant.getDefaultStartPTTIntervalTime());
    }

    public static boolean isTYT88Device() {
        // Matches model m6_h or the id, so isTYT88Device counts through IsUniproNormalVersion and
        // the audio rules.
        return (Build.MODEL.equals("m6_h") || VersionType == VERSION_TYT88);
    }

    /**
     * VERSION_Fangzoushi gets position 1; every other build gets 2.
     */
    public static int getWaterMarkPosition() {
        if (VersionType == VERSION_Fangzoushi) {
            return 1;
        }
        return 2;
    }

    /**
     * Model t8 and VERSION_Fangzoushi use the plain microphone; others use the voice-communication
     * source.
     */
    public static int getBidirectionalVideoAudioSource(Context context) {
        if (isXWELLT8Devices()
                || VersionType == Config.VERSION_Fangzoushi) {
            return MediaRecorder.AudioSource.MIC;
        }
        return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    }

    public static int getOneWayVideoAudioSource(Context context) {
        // The microphone source on every device.
        return MediaRecorder.AudioSource.MIC;
    }

    public static boolean canControlVideoVolume() {
        // Video volume control is turned off for model t8 and the TYT88 and TYT98 groups.
        return !isXWELLT8Devices() && !isTYT88Device() && !isTYT98Version();
    }

    /**
     * Ordered branches return per-build caps; VERSION_TYT98 gets 50 but VERSION_TYT98_FL falls
     * through to the default 10.
     */
    public static int getMaxRecordVolume() {
        if (VersionType == Version_cd) {
            return 50;
        } else if (VersionType == VERSION_TYT98) {
            return 50;
        } else if (isTYT88Device()) {
            return 30;
        } else if (Build.MODEL.equals("L450")) {
            return 20;
        } else if (Build.MODEL.equals("RG655") || isTalkpodDevice()) {
            return 30;
        } else if (isTianlongDevice()) {
            return 50;
        }
        return 10;
    }

    /**
     * Version_cd gets 9, the talkpod models 50, all others 20.
     */
    public static int getMaxLoudnessEnhance() {
        if (VersionType == Version_cd) {
            return 9;
        } else if (isTalkpodDevice()) {
            return 50;
        }
        return 20;
    }

    /**
     * The IsPuxingVersion group and VERSION_huafei get 1; every other build gets 2, whatever the
     * touch check returns.
     */
    public static int getPatrolVersion(MainView view) {
        if (IsPuxingVersion() || VersionType == VERSION_huafei) {
            return 1;
        }
        isTouchScreenDevice(view);
        return 2;
    }

    /**
     * Devices forced to the microphone skip the preference entirely.
     */
    public static int getPTTAudioSource(Context context) {
        if (forceUseMICPTTAduioSource()) {
            return MediaRecorder.AudioSource.MIC;
        }
        // A stored 0 selects the microphone, with T3801 given its own source number; any other
        // stored value selects voice communication.
        if (((Integer) AndroidUtil.loadSharedPreferences(context, "AudioSource", Constant.getDefaultAudioSource(context))) == 0) {
            if (Build.MODEL.equals("T3801")) {
                return 5;
            }
            return MediaRecorder.AudioSource.MIC;
        }
        return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    }

    public static boolean forceUseMICPTTAduioSource() {
        // Model t8, TYT88 hardware and VERSION_DongAng are forced to the microphone.
        return isXWELLT8Devices() ||
                isTYT88Device()
                || VersionType == Config.VERSION_DongAng;
    }

    public static boolean needSetNormalAudioModeWhenStartSco() {
        // Every board except DJ010 sets normal audio mode when SCO starts.
        return !Build.BOARD.equals("DJ010");
    }

    public static boolean needRegisterAccSensorListener() {
        // Two zfy ids register the accelerometer listener.
        return VersionType == Config.VERSION_zfy_hytera
                || VersionType == VERSION_zfy_yiyun;
    }

    /**
     * The main or child Version_Slient id matches, as do three other ids; needSilentPrompt also
     * zeroes the PTT interval in getMinStartPTTIntervalTime.
     */
    public static boolean needSilentPrompt() {
        return (VersionType == Version_oubiao
                || VersionType == Config.VERSION_Inrico_T620_Mute
                || VersionType == Config.Version_Gateway
                || VersionType == Config.Version_Slient
                || ChildVersionType == Config.Version_Slient);
    }

    /**
     * Stores into the static field, so call it after preferences change for readers of
     * SystemLogType to see the new value.
     */
    public static void SetSystemLogType(Context context) {
        SystemLogType = AndroidUtil.loadSharedPreferences(context, "SystemLogType", Constant.getDefaultSystemLogType()).intValue();
    }

    /**
     * This and the nearby switches return fixed values for every build, so they hold no device or
     * flavor logic.
     */
    public static boolean isForceReversePortrait() {
        return false;
    }

    public static boolean isForceLandScape() {
        return false;
    }

    public static boolean needShowOpenFileManagerDialog() {
        return false;
    }

    public static boolean needKeedUVCCamera() {
        return true;
    }

    public static boolean needPlayZeroDataWhenUseCommunication() {
        return false;
    }

    public static boolean needShowSetting() {
        return true;
    }

    public static boolean needPlayVoiceWhenCall() {
        return true;
    }

    //根据比例判断是否采用设置CENTER_CROP的标志
    public static boolean needSetCenterCropScaleType(int imageWidth, int imageMaxWidth, int imageHeight) {
        // For example, width 800 with a maximum of 1080 and height 600 gives true, while width
        // 1200 gives false because it exceeds the maximum.
        return imageWidth <= imageMaxWidth && imageHeight < imageWidth;
    }

    public static boolean enableMapboxMap(Context pContext) {
        return true;
    }

    /**
     * Peak builds are excluded first; otherwise the result depends on whether AndroidUtil finds
     * the map library.
     */
    public static boolean enableBaiduMap(Context pContext) {
        if (IsPeakPTTVersion()) {
            return false;
        }
        else if (!AndroidUtil.isBaiduMapLibraryExist())
        {
            return false;
        }
        return true;
    }

    public static boolean enableUVCCamera() {
        // The UVC camera is disabled only for VERSION_FireControl.
        return VersionType != VERSION_FireControl;
    }

    /**
     * Always false, so the level scaling in the volume getters never runs. getPTTStereoVolume
     * therefore always returns 1, and the other volume getters return full scale whenever a Bluetooth
     * device is connected.
     */
    public static boolean EnableBluetoothVolumeControl() {
        return false;
    }

    public static boolean EnableBuKongQiuControl() {
        return true;
    }

    public static boolean EnableLoudnessEnhancer() {
        return true;
    }

    public static boolean EnableBaiduLocation() {
        // Tied to IsPeakPTTVersion, like enableBaiduMap, so Peak builds lose both map and location
        // together.
        return !IsPeakPTTVersion();
    }

    public static boolean canGetAccountByICCID() {
        return false;
    }

    public static boolean showGroupUserCount() {
        return true;
    }

    public static boolean forceUseServerDealerPassword() {
        return false;
    }

    public static int getSimpleLoginViewType() {
        return 0;
    }

    public static boolean showBrightScreenSettingSimple() {
        return true;
    }

    public static boolean isDynamicHeartbeat() {
        return false;
    }


    /**
     * IsZfyVersion is tested last, so only zfy builds can answer true; the fangyuan group, two ids
     * and two models are excluded.
     */
    public static boolean isSupportNightVision() {
        return (VersionType != Config.VERSION_zfy_fl
                && VersionType != Config.VERSION_zfy_klx
                && !isFangyuanVersion()
                && !Build.MODEL.equals("B350")
                && !Build.MODEL.equals("dsj_p2")
                && IsZfyVersion());
    }

    /**
     * Order decides: VERSION_zfy_bitexing is refused before anything else, listed ids and devices
     * are accepted, and the rest defer to AndroidUtil.isSupportSensorLight.
     */
    public static boolean isSupportSensorLight(Context context) {
        if (VersionType == VERSION_zfy_bitexing) {
            return false;
        } else if (VersionType == VERSION_zfy_ntdz
                || VersionType == VERSION_zfy_vt980
                || Build.MODEL.equals("LB01")
                || Build.MODEL.equals("DSJ-HIKN1A1")
                || isTianlongDevice()) {
            return true;
        } else if (AndroidUtil.isSupportSensorLight(context)) {
            return true;
        }
        return false;
    }

    public static int getCurrentStreamType(Context context) {
        // Returns the music stream on every build, unlike getDefaultStreamType.
        return AudioManager.STREAM_MUSIC;
    }

    public static boolean isQiXiangDevice() {
        // The board list shares DJ027 and DJ029 with CanSendMessage and DJ036 with
        // cannotEditAccountAfterGetAccountByIMEI.
        return (Build.BOARD.equals("DJ027") || Build.BOARD.equals("DJ029") || Build.BOARD.equals("DJ036")
                || Build.BOARD.equals("DJ051"));
    }

    public static boolean isTE390Device() {
        // Uses contains, so any model string that includes TELO_TE390 matches, along with the
        // exact E550.
        return (Build.MODEL.contains("TELO_TE390")
                || Build.MODEL.equals("E550"));
    }

    public static boolean isTE590Device() {
        // Substring match on TELO_TE590, as in isTE390Device.
        return (Build.MODEL.contains("TELO_TE590"));
    }

    /**
     * Returns 2 for every build.
     */
    public static int getZfyVersionSkinType() {
        int CurrentSkinType = 2;
        return CurrentSkinType;
    }
}
