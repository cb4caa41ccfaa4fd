/*
 * Brings stored settings up to date once per stored version number, and on old installs moves
 * preview pictures out of the video folder. doOnceCode reads the stored "OnceCodeVersion" value
 * and compares it with each step's threshold. It runs, in order, every step whose threshold is
 * above that value, then stores OnceCodeVersion so the same steps do not run again. Most steps
 * overwrite one named preference with a default from Constant, often only for a build type in
 * Config or a device matched by Build.MODEL or Build.BOARD. Callers reach the class through the
 * instance that getInstance creates on first use.
 */
package com.jaltatix.manager;

import android.content.Context;
import android.os.Build;

import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.entity.CountryMap;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;

import java.io.File;
import java.util.ArrayList;

public class OnceCodeManager {
    /**
     * Tag used for most log lines here, including the thread's start and end messages.
     */
    private static final String TAG = OnceCodeManager.class.getSimpleName();
    /**
     * Written back as the stored version after the steps run, so it must be at least the highest
     * threshold tested in doOnceCode (67). If a block `version < 68` were added while this stayed
     * 67, the stored value would stay 67 and that block would run on every call.
     */
    private static final int OnceCodeVersion = 67;

    /**
     * Stays null until the first getInstance call and is then reused for later calls.
     */
    private static OnceCodeManager instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static OnceCodeManager getInstance() {
        if (instance == null) {
            instance = new OnceCodeManager();
        }

        return instance;
    }

    /**
     * The blocks are separate ifs, not else-ifs, so one call runs every pending step from the
     * lowest threshold up. For example, a stored value of 50 runs only the steps with thresholds
     * 51 through 67. A stored value of 0 runs all of them, and later steps can then overwrite what
     * earlier ones wrote to the same key.
     */
    public void doOnceCode(Context context) {
        // An absent key reads as 0, so a first run makes every `version < N` test true.
        int version = AndroidUtil.loadSharedPreferences(context, "OnceCodeVersion", 0);
        // Only the first step uses the app's version code.
        int appVersion = AndroidUtil.getVersionCode(context);

        Log.i(TAG, "version:" + version);
        Log.i(TAG, "appVersion:" + appVersion);

        // This is the only step that also needs the app's version code below 771. The thread it
        // starts runs in the background, so the stored version below can be written while files
        // are still being moved.
        if (version < 1 && appVersion < 771) {
            startTransferPreviewPicturesThread(context);
        }
        // Sets SavePower to true for this device. Any stored value below 2 is also below 26, so
        // the step at 26 overwrites this in the same call.
        if (version < 2) {
            if (Config.isT620Device()) {
                AndroidUtil.saveSharedPreferences(context, "SavePower", true);
            }
        }
        if (version < 3) {
            if (Config.VersionType == Config.VERSION_yl_noscreen) {
                AndroidUtil.saveSharedPreferences(context, "SavePower", true);
            }
        }
        // Applies to every device, not only to one build type.
        if (version < 4) {
            AndroidUtil.saveSharedPreferences(context, "VideoVolume", Constant.getDefaultVideoVolume());
        }
        if (version < 5) {
            if (Config.isXWELLT8Devices()) {
                AndroidUtil.saveSharedPreferences(context, "BrightScreenWhenCalling", false);
                AndroidUtil.saveSharedPreferences(context, "BrightScreenWhenReceiving", false);
            }
        }
        if (version < 6) {
            // Build.MODEL is matched with String.equals, so the match is exact and case-sensitive.
            if (Config.isSHX6900Devices() || Build.MODEL.equals("N33")) {
                AndroidUtil.saveSharedPreferences(context, "AudioSource", Constant.getDefaultAudioSource(context));
            }
        }
        if (version < 7) {
            // On the same call, a stored value below 7 is also below 47, so the default written
            // here is then decremented by the step at 47.
            AndroidUtil.saveSharedPreferences(context, "DefaultStorageLocation", Constant.getDefaultStorageLocation());
        }
        if (version < 8) {
            if (Config.VersionType == Config.VERSION_ZIVER) {
                AndroidUtil.saveSharedPreferences(context, "VideoUploadResolution", Constant.getDefaultVideoUploadResolution());
            }
        }
        if (version < 9) {
            if (AndroidUtil.isMSM8909Cpu()) {
                // The saved record resolution is read, with the call-resolution default as
                // fallback. Any value of 720 or more is replaced by that default. For example,
                // 1080 is replaced and 480 is kept.
                if (AndroidUtil.loadSharedPreferences(context, "VideoRecordResolution", Constant.getDefaultVideoCallResolution()) >= 720) {
                    AndroidUtil.saveSharedPreferences(context, "VideoRecordResolution", Constant.getDefaultVideoCallResolution());
                }
                // Same rule for the upload resolution, using its own default as both fallback and
                // replacement.
                if (AndroidUtil.loadSharedPreferences(context, "VideoUploadResolution", Constant.getDefaultVideoUploadResolution()) >= 720) {
                    AndroidUtil.saveSharedPreferences(context, "VideoUploadResolution", Constant.getDefaultVideoUploadResolution());
                }
            }
        }
        // Thresholds skip some numbers, such as 10 and 13. Because each test is `<`, a gap only
        // means no step exists for that number.
        if (version < 11) {
            if (Config.VersionType == Config.VERSION_ZIVER) {
                AndroidUtil.saveSharedPreferences(context, "BusyAlert", Constant.getDefaultBusyAlert());
                AndroidUtil.saveSharedPreferences(context, "VideoSegmentationStorage", Constant.getDefaultVideoSegmentationStorage());
                AndroidUtil.saveSharedPreferences(context, "VideoUploadResolution", Constant.getDefaultVideoUploadResolution());
                AndroidUtil.saveSharedPreferences(context, "VideoBitrateLevel", Constant.getDefaultVideoBitrateLevel());
            }
        }
        if (version < 12) {
            AndroidUtil.saveSharedPreferences(context, "IFrameInterval", Constant.getDefautlIFrameInterval());
        }
        if (version < 14) {
            if (Config.VersionType == Config.VERSION_Anguxin) {
                AndroidUtil.saveSharedPreferences(context, "LoudnessEnhance", 0);
                AndroidUtil.saveSharedPreferences(context, "VideoRecordResolution", Constant.getDefaultVideoCallResolution());
            }
        }
        if (version < 15) {
            // Compares against the literal 139. The steps at 17 and 43 use the same literal, so
            // such a build starting from below 15 gets AudioSource written here and again at 43.
            if (Config.VersionType == 139) {
                AndroidUtil.saveSharedPreferences(context, "AudioSource", Constant.getDefaultAudioSource(context));
            }
        }
        if (version < 16) {
            if (Config.VersionType == Config.VERSION_MACM) {
                AndroidUtil.saveSharedPreferences(context, "AutoStartUI", Constant.getDefaultAutoStart());
            }
        }
        if (version < 17) {
            if (Config.VersionType == 139) {
                AndroidUtil.saveSharedPreferences(context, "AutoStartUI", Constant.getDefaultAutoStart());
            }
        }
        if (version < 19) {
            if (Config.VersionType == Config.VERSION_Datang_Prison) {
                AndroidUtil.saveSharedPreferences(context, "MessageBroadcast", Constant.getDefaultMessageBroadcast());
            }
        }
        if (version < 22) {
            if (Config.VersionType == Config.VERSION_Chenyida_PR1 || Config.VersionType == Config.VERSION_Chenyida_PR2) {
                AndroidUtil.saveSharedPreferences(context, "BrightScreenWhenReceiving", Constant.getDefaultBrightScreenWhenReceiving());
                AndroidUtil.saveSharedPreferences(context, "BrightScreenWhenCalling", Constant.getDefaultBrightScreenWhenCalling());
            }
        }
        if (version < 23) {
            if (Config.VersionType == Config.VERSION_Sepura) {
                AndroidUtil.saveSharedPreferences(context, "StartSendPrompt", Constant.getDefaultStartSendPrompt());
                AndroidUtil.saveSharedPreferences(context, "EndSendPrompt", Constant.getDefaultEndSendPrompt());
            }
        }
        if (version < 24) {
            if (Config.isT620Device()) {
                AndroidUtil.saveSharedPreferences(context, "AutoExitPrivateCall", Constant.getDefaultAutoExitPrivateCall());
            }
        }
        // Applies to every device, so it replaces the true written by the steps at 2 and 3
        // whenever those also ran in this call.
        if (version < 26) {
            AndroidUtil.saveSharedPreferences(context, "SavePower", Constant.getDefaultSavePower());
        }
        if (version < 27) {
            if (AndroidUtil.isSmallScreen(context) || Config.isUniproDevice()) {
                AndroidUtil.saveSharedPreferences(context, "AudioSource", Constant.getDefaultAudioSource(context));
            }
        }
        if (version < 28) {
            // The same build types rewrite MessageBroadcast at 28, 31 and 38. A stored value of
            // 30, for example, gets only the writes at 31 and 38.
            if (Config.VersionType == Config.VERSION_VIPER || Config.VersionType == Config.VERSION_Abell_VIPER) {
                AndroidUtil.saveSharedPreferences(context, "MessageBroadcast", Constant.getDefaultMessageBroadcast());
            }
        }
        if (version < 29) {
            if (Config.isTianlongDevice()) {
                AndroidUtil.saveSharedPreferences(context, "RecordingVolume", Constant.getDefaultRecordingVolume());
                AndroidUtil.saveSharedPreferences(context, "LoudnessEnhance", Constant.getDefaultLoudnessEnhance());
            }
        }
        if (version < 30) {
            if (Config.isToooairVersion()) {
                // EnableSleep is written here only for this build. The later unconditional steps
                // at 32, 48 and 50 rewrite it for every device whose stored value is below 50.
                AndroidUtil.saveSharedPreferences(context, Constant.EnableSleep, Constant.getDefaultEnableSleep());
            }
        }
        if (version < 31) {
            if (Config.VersionType == Config.VERSION_VIPER || Config.VersionType == Config.VERSION_Abell_VIPER) {
                AndroidUtil.saveSharedPreferences(context, "MessageBroadcast", Constant.getDefaultMessageBroadcast());
                AndroidUtil.saveSharedPreferences(context, "VoiceBroadcast", Constant.getDefaultVoiceBroadcast());
            }
        }
        if (version < 32) {
            AndroidUtil.saveSharedPreferences(context, Constant.EnableSleep, Constant.getDefaultEnableSleep());
        }
        if (version < 33) {
            // Written for every device. SkinType changes only when the model string is exactly
            // "n96".
            AndroidUtil.saveSharedPreferences(context, Constant.KeepScreenOnWhenVideo, Constant.getDefaultKeepScreenOnWhenVideo());
            if (Build.MODEL.equals("n96")) {
                AndroidUtil.saveSharedPreferences(context, "SkinType", Constant.getDefaultSkinType());
            }
        }
        if (version < 34) {
            AndroidUtil.saveSharedPreferences(context, "MaxVideoFrameRate", Constant.getDefaultMaxVideoFrameRate());
        }
        if (version < 35) {
            if (Config.VersionType == Config.VERSION_puxing_NoSpeechPrompting) {
                AndroidUtil.saveSharedPreferences(context, "SpeechPromptingStart", Constant.getDefaultSpeechPromptingStart());
                AndroidUtil.saveSharedPreferences(context, "SpeechPromptingEnd", Constant.getDefaultSpeechPromptingEnd());
            }
            // Matches on the board name from Build.BOARD, not on the model.
            if (Build.BOARD.equals("DJ059")) {
                AndroidUtil.saveSharedPreferences(context, "SkinType", Constant.getDefaultSkinType());
            }
        }
        if (version < 36) {
            if (Config.isToooairVersion()) {
                AndroidUtil.saveSharedPreferences(context, "NightVision", Constant.getDefaultNightVision());
            }
        }
        if (version < 37) {
            if (Config.VersionType == Config.VERSION_Fangzoushi) {
                AndroidUtil.saveSharedPreferences(context, Constant.ReverseGeoCode, Constant.getDefaultReverseGeoCode());
            }
        }
        if (version < 38) {
            if (Config.VersionType == Config.VERSION_VIPER || Config.VersionType == Config.VERSION_Abell_VIPER) {
                AndroidUtil.saveSharedPreferences(context, "MessageBroadcast", Constant.getDefaultMessageBroadcast());
                AndroidUtil.saveSharedPreferences(context, "VoiceBroadcast", Constant.getDefaultVoiceBroadcast());
            }
        }
        if (version < 39) {
            if (Config.VersionType == Config.VERSION_VIPER || Config.VersionType == Config.VERSION_Abell_VIPER) {
                AndroidUtil.saveSharedPreferences(context, Constant.EnableSaveLocalAudio, Constant.getDefaultEnableSaveLocalAudio());
            }
        }
        if (version < 40) {
            if (Config.VersionType == Config.VERSION_ZIVER) {
                AndroidUtil.saveSharedPreferences(context, "FallDetection", Constant.getDefaultFallDetection());
            }
        }
        if (version < 41) {
            if (Build.BOARD.equals("DJ059") || Build.BOARD.equals("DJ062")) {
                AndroidUtil.saveSharedPreferences(context, "SpeechPromptingStart", Constant.getDefaultSpeechPromptingStart());
                AndroidUtil.saveSharedPreferences(context, "SpeechPromptingEnd", Constant.getDefaultSpeechPromptingEnd());
            }
        }
        if (version < 42) {
            if (Build.MODEL.equals("MAX11")) {
                AndroidUtil.saveSharedPreferences(context, "AutoExitPrivateCall", Constant.getDefaultAutoExitPrivateCall());
            }
        }
        if (version < 43) {
            if (Config.VersionType == 139) {
                AndroidUtil.saveSharedPreferences(context, "AudioSource", Constant.getDefaultAudioSource(context));
            }
        }
        if (version < 45) {
            if (Config.VersionType == Config.VERSION_zfy_haixin) {
                AndroidUtil.saveSharedPreferences(context, "DefaultStorageLocation", Constant.getDefaultStorageLocation());
            }
        }
        if (version < 46) {
            if (Config.VersionType == Config.VERSION_Fangzoushi) {
                AndroidUtil.saveSharedPreferences(context, Constant.EnableWebRtcAecm, Constant.getDefaultEnableWebRtcAecm());
            }
        }
        if (version < 47) {
            // Shifts the saved storage index down by one and stores it back. A value of 0 stays 0.
            // For example, 2 becomes 1, and a missing key reads as 0 and is stored as 0.
            int defaultSDIndex = AndroidUtil.loadSharedPreferences(context, "DefaultStorageLocation", 0);
            if (defaultSDIndex >= 1) {
                defaultSDIndex--;
            }
            AndroidUtil.saveSharedPreferences(context, "DefaultStorageLocation", defaultSDIndex);
        }
        if (version < 48) {
            AndroidUtil.saveSharedPreferences(context, Constant.EnableSleep, Constant.getDefaultEnableSleep());
        }
        if (version < 49) {
            if (Build.MODEL.equals("SHX9400")) {
                AndroidUtil.saveSharedPreferences(context, "AutoExitPrivateCall", Constant.getDefaultAutoExitPrivateCall());
            }
        }
        if (version < 50) {
            AndroidUtil.saveSharedPreferences(context, Constant.EnableSleep, Constant.getDefaultEnableSleep());
            AndroidUtil.saveSharedPreferences(context, "UploadGPSOnly", Constant.getDefaultUploadGPSOnly());
        }
        if (version < 51) {
            if (Config.VersionType == Config.VERSION_VIPER || Config.VersionType == Config.VERSION_Abell_VIPER) {
                AndroidUtil.saveSharedPreferences(context, "SaveAudioLocal", Constant.getDefaultSaveAudioLocal());
                AndroidUtil.saveSharedPreferences(context, "RecordAudio", Constant.getDefaultSaveAudio());
            }
            if (Config.VersionType == Config.VERSION_CryptoPTT) {
                AndroidUtil.saveSharedPreferences(context, "VoiceBroadcast", Constant.getDefaultVoiceBroadcast());
                AndroidUtil.saveSharedPreferences(context, "MessageBroadcast", Constant.getDefaultMessageBroadcast());
            }
            // Runs when any of these VersionType values matches or when ChildVersionType is 200.
            if (Config.VersionType == Config.VERSION_Abell || Config.VersionType == Config.VERSION_Abell_En ||
                    Config.VersionType == Config.VERSION_Abell_Apoc || Config.ChildVersionType == 200 || Config.VersionType == Config.VERSION_Abell_Kom) {
                AndroidUtil.saveSharedPreferences(context, "SaveAudioLocal", Constant.getDefaultSaveAudioLocal());
                AndroidUtil.saveSharedPreferences(context, "RecordAudio", Constant.getDefaultSaveAudio());
            }
        }
        if (version < 52) {
            if (Build.MODEL.equals("e320")) {
                AndroidUtil.saveSharedPreferences(context, "LoudnessEnhance", Constant.getDefaultLoudnessEnhance());
            }
        }
        if (version < 53) {
            if (Config.VersionType == Config.VERSION_nextel) {
                AndroidUtil.saveSharedPreferences(context, "SavePower", Constant.getDefaultSavePower());
                // Unlike the other defaults in this step, the BigPTT default needs the context.
                AndroidUtil.saveSharedPreferences(context, "BigPTT", Constant.getDefaultDisplayBigPTT(context));
                AndroidUtil.saveSharedPreferences(context, "BrightScreenWhenCalling", Constant.getDefaultBrightScreenWhenCalling());
                AndroidUtil.saveSharedPreferences(context, "BrightScreenWhenReceiving", Constant.getDefaultBrightScreenWhenReceiving());
                AndroidUtil.saveSharedPreferences(context, "ShowNameOnMap", Constant.getDefaultShowNameOnMap());
                AndroidUtil.saveSharedPreferences(context, "VoiceBroadcast", Constant.getDefaultVoiceBroadcast());
                AndroidUtil.saveSharedPreferences(context, "MessageBroadcast", Constant.getDefaultMessageBroadcast());
                AndroidUtil.saveSharedPreferences(context, "PromptVolumeControl", Constant.getDefaultPromptVolume());
                AndroidUtil.saveSharedPreferences(context, "BusyAlert", Constant.getDefaultBusyAlert());
                AndroidUtil.saveSharedPreferences(context, "LoudnessEnhance", Constant.getDefaultLoudnessEnhance());
            }
        }
        if (version < 54) {
            if (Config.VersionType == Config.VERSION_ZIVER) {
                AndroidUtil.saveSharedPreferences(context, Constant.KeepScreenOnAllTime, Constant.getDefaultKeepScreenOnAllTime());
            }
        }
        if (version < 55) {
            if (Config.VersionType == Config.VERSION_ZIVER) {
                AndroidUtil.saveSharedPreferences(context, Constant.WatermarkLocation, Constant.getDefaultWatermarkLocation());
            }
        }
        if (version < 56) {
            AndroidUtil.saveSharedPreferences(context, Constant.StartPTTIntervalTime, Constant.getDefaultStartPTTIntervalTime());
        }
        if (version < 57) {
            if (Build.MODEL.equals("T3801")) {
                AndroidUtil.saveSharedPreferences(context, "AudioSource", Constant.getDefaultAudioSource(context));
            }
        }
        if (version < 58) {
            if (Config.IsPuxingVersion()) {
                AndroidUtil.saveSharedPreferences(context, "UploadGPSOnly", Constant.getDefaultUploadGPSOnly());
            }
        }
        if (version < 59) {
            if (Build.BOARD.equals("DJ083")) {
                AndroidUtil.saveSharedPreferences(context, "RecordAudio", Constant.getDefaultSaveAudio());
            }
        }
        if (version < 60) {
            // The -1 fallback never passes the `>=` test below, because that test also requires
            // getCzechRepublic() to be above 0.
            int defaultValue = -1;
            int index = AndroidUtil.loadSharedPreferences(context, "CountryIndex", defaultValue);
            if (CountryMap.getCountry().getCzechRepublic() > 0 && index >= CountryMap.getCountry().getCzechRepublic()) {
                AndroidUtil.saveSharedPreferences(context, "CountryIndex", index);
            }
        }
        if (version < 62) {
            if (Build.BOARD.equals("DJ072G")) {
                AndroidUtil.saveSharedPreferences(context, "PromptVolumeControl", Constant.getDefaultPromptVolume());
            }
        }
        if (version < 63) {
            if (Build.MODEL.equals("n96")) {
                AndroidUtil.saveSharedPreferences(context, "LoudnessEnhance", Constant.getDefaultLoudnessEnhance());
            }
        }
        if (version < 64) {
            if (Config.VersionType == Config.VERSION_puxing_highvolume) {
                AndroidUtil.saveSharedPreferences(context, "LoudnessEnhance", Constant.getDefaultLoudnessEnhance());
            }
        }
        if (version < 65) {
            if (Build.MODEL.equals("t8")) {
                AndroidUtil.saveSharedPreferences(context, Constant.EnableMediaRecorder, Constant.getDefaultEnableMediaRecorder());
            }
        }
        if (version < 66) {
            // Runs for this build type or for a ChildVersionType of 441.
            if (Config.VersionType == Config.VERSION_BluetoothLoudness || Config.ChildVersionType == 441) {
                AndroidUtil.saveSharedPreferences(context, Constant.BluetoothLoudnessEnhance, Constant.getDefaultBluetoothLoudnessEnhance());
            }
        }
        if (version < 67) {
            if (Config.VersionType == Config.VERSION_Chenyida_PR1 || Config.VersionType == Config.VERSION_Chenyida_PR2) {
                AndroidUtil.saveSharedPreferences(context, Constant.EnableH265, Constant.getDefaultEnableH265());
            }
        }

        // Reached only after every step has finished. If a step throws, the stored value stays
        // unchanged and the next call runs the same pending steps again.
        AndroidUtil.saveSharedPreferences(context, "OnceCodeVersion", OnceCodeVersion);
    }

    /**
     * Starts a new thread on each call and returns without waiting for it.
     */
    public void startTransferPreviewPicturesThread(Context context) {
        new TransferPreviewPicturesThread(context).start();
    }

    /**
     * Inner class, so each instance also keeps a reference to the enclosing manager. It needs the
     * context to resolve the video and preview-picture folders.
     */
    class TransferPreviewPicturesThread extends Thread {
        private Context context;

        public TransferPreviewPicturesThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            Log.d("TransferPreviewPicturesThread", "run");
            Log.i(TAG, "TransferPreviewPicturesThread start");
            try {
                ArrayList<File> files = new ArrayList<File>();
                // CommonUtil.getFiles fills the list with files found under the video path. A
                // failure there or in the path lookup is caught by the outer catch.
                CommonUtil.getFiles(Config.getVideoPath(context), files);

                Log.i(TAG, "files:" + files.size());

                // Resolved once before the loop, and every moved file goes into this folder.
                String previewPicturePath = Config.getPreviewPicturePath(context);
                for (File file : files) {
                    // Each file has its own try, so one file that fails does not stop the rest of
                    // the loop.
                    try {
                        // String.endsWith is case-sensitive, so only names ending in lowercase
                        // ".png" are moved.
                        if (file.getName().endsWith(".png")) {
                            Log.i("TransferPreviewPicturesThread", "file:" + file.getName());
                            // Moves the file by renaming it to the same name inside the
                            // preview-picture folder, with "/" joining the folder and the name.
                            file.renameTo(new File(previewPicturePath + "/" + file.getName()));
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception ex) {
                // Logs only the exception message, and the method then goes on to the end log
                // line.
                Log.i(TAG, "TransferPreviewPicturesThread:" + ex.getMessage());
            }
            // Logged both after a normal pass and after a caught failure.
            Log.i(TAG, "TransferPreviewPicturesThread end");
        }
    }
}
