/*
 * Holds the key strings under which settings are saved, the numeric codes those settings take, and
 * a default value for each setting. Many default getters pick their result by testing
 * Config.VersionType, Config helper checks, and Build.MODEL or Build.BOARD against lists of
 * builds, and the first matching branch wins. The rest return fixed literals. getAutoStart and
 * getDefaultScreenOrientation also read already-saved preferences through
 * AndroidUtil.loadSharedPreferences, and getAutoStart can be overridden by a system setting. Many
 * fields are public static but not final, so an assignment anywhere changes what every later
 * reader sees for the rest of the process.
 */
package com.jaltatix.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.provider.Settings;

import com.jaltatix.util.AndroidUtil;

import java.util.regex.Pattern;

/**
 * 常量（使用一个类存放本地数据保存值的KEY）
 */
public class Constant {
	/**
	 * Each match is one line break, and alternatives are tried left to right, so "\r\n" is
	 * consumed as a single break rather than two. A lone "\r" or "\n" also counts as one break.
	 * Splitting "a\r\nb" with it gives the two pieces "a" and "b". The field is not final, so
	 * reassigning it changes the pattern for every later user.
	 */
	public static Pattern WrapPattern = Pattern.compile("(\r\n|\r|\n|\n\r)");
	/**
	 * Matches exactly one ASCII letter. Used with find(), it reports whether any such letter
	 * appears anywhere in the text. Letters outside A–Z and a–z, such as accented ones, never
	 * match.
	 */
	public static Pattern LetterPattern = Pattern.compile("[A-Za-z]");

	public static final String TAG = "com.jaltatix";

	/**
	 * Language codes start at 1, so 0 is not one of these three values.
	 */
	public static final int Language_ZH = 1;
	public static final int Language_EN = 2;
	public static final int Language_PT = 3;

	public static final String TmpPictureName = "TmpPicture.jpg";
	public static final String TmpVideoName = "TmpVideo.mp4";
	public static final String TmpAudioName = "TmpAudio.mp3";

	public static final String Flag_PTT = "PTT";
	public static final String Suffix_Video = ".mp4";
	public static String Suffix_SendTmp_Picture = "_SEND_TMP.jpg";

	public static final String SettingFileName = "PocSettingFile";

	/**
	 * From here on, most String fields are keys for stored values. Code refers to the field name,
	 * but the string value is what gets stored. Renaming a field is therefore harmless, while
	 * changing its string makes lookups miss anything saved under the old string.
	 */
	public static final String IP = "Ip";
	/**
	 * Unlike most of its neighbours, URL is not final, so an assignment anywhere replaces this key
	 * for every later reader.
	 */
	public static String URL = "URL";
	public static final String Account = "Account";
	public static final String Password = "Password";
	public static final String IMEI = "IMEI";
	public static final String IMEIAccount = "IMEIAccount";
	public static final String IMEIPassword = "IMEIPassword";
	public static final String AppPassword = "AppPassword";

	public static final String AutoLogin = "AutoLogin";
	/**
	 * The stored string is "AutoStartUI", not the field name. getAutoStart reads it with
	 * getDefaultAutoStart() as the fallback value.
	 */
	public static final String AutoStart = "AutoStartUI";
	public static final String CanGetAccountByIMEI = "CanGetAccountByIMEI";
	public static final String PLAYONCE = "PLAYONCE";
	public static final String SavePassword = "SavePassword";
	public static final String SaveAppPassword = "SaveAppPassword";
	public static final String ForceAutoLogin = "ForceAutoLogin";
	public static final String Language = "Language";
	public static final String LoginMode = "LoginMode";
	/**
	 * The LoginMode key takes one of these two codes, 1 or 2.
	 */
	public static final int LoginMode_Country = 1;
	public static final int LoginMode_Custom = 2;
	public static final String WebRtc_MsInSndCardBuf = "WebRtc_MsInSndCardBuf";

	public static final String ShowType = "ShowType";
	/**
	 * The ShowType key takes 1 for normal or 2 for expand.
	 */
	public static final int Setting_ShowType_Normal = 1;
	public static final int Setting_ShowType_Expand = 2;
	public static final String ShowOfflineUser = "ShowOfflineUser";
	public static final String ShowNameOnMap = "ShowNameOnMap";
	public static final String UploadGPSOnly = "UploadGPSOnly";
	public static final String ShowNetworkSpeed = "ShowNetworkSpeed";

	/**
	 * The four member filters are numbered 0 to 3, with 0 meaning all members.
	 */
	public static final int ShowMemberType_All = 0;
	public static final int ShowMemberType_Offline = 1;
	public static final int ShowMemberType_Online = 2;
	public static final int ShowMemberType_RealTime = 3;

	/**
	 * getDefaultAudioSource returns either 1 or 0, the same numbers as this field and
	 * AudioSource_Normal. Both fields are non-final, so reassigning them would make them disagree
	 * with that getter's literals.
	 */
	public static int AudioSource_NoiseReduction = 1;
	public static final String BitRate320P = "BitRate320P";
	public static final String BitRate480P = "BitRate480P";
	public static final String BitRate720P = "BitRate720P";
	public static final String BitRate1080P = "BitRate1080P";

	/**
	 * The stored string is "RecordAudio", which is also the value of VoiceFlag_LoopPlay. The two
	 * constants are equal strings, so comparing a value against one also matches the other.
	 */
	public static final String SaveAudio = "RecordAudio";
	public static final String SoundEffect = "SoundEffect";
	public static final String IFrameInterval = "IFrameInterval";
	public static final String MaxVideoFrameRate = "MaxVideoFrameRate";

	public static final String DefaultStorageLocation = "DefaultStorageLocation";

	public static final int Notification_Main = 1;
	/**
	 * Three storage choices numbered 0 to 2. getDefaultStorageLocation only ever returns INTERNAL
	 * or EXTERNAL, never AUTO.
	 */
	public static final int STORAGE_LOCATION_INTERNAL = 0;
	public static final int STORAGE_LOCATION_EXTERNAL = 1;
	public static final int STORAGE_LOCATION_AUTO = 2;

	public static final String UseWebRtcDeNoise = "UseWebRtcDeNoise";

	public static final String NormalMinStorage = "NormalMinStorage";

	public static final String VoiceBroadcast = "VoiceBroadcast";
	public static final String BusyAlert = "BusyAlert";
	/**
	 * The FLOATVIEW keys and the Last...X / Last...Y keys below come in pairs sharing a prefix,
	 * one key per axis. Both halves of a pair must be written and read together, or the two
	 * coordinates can come from different saves.
	 */
	public static final String FLOATVIEW_X_MINIMIZE_VIDEOVIEW = "FLOATVIEW_X_MINIMIZE_VIDEOVIEW";
	public static final String FLOATVIEW_Y_MINIMIZE_VIDEOVIEW = "FLOATVIEW_Y_MINIMIZE_VIDEOVIEW";

	public static final String LastHangUpGroupX = "LastHangUpGroupX";
	public static final String LastHangUpGroupY = "LastHangUpGroupY";
	public static final String LastEnterSpeakerGroupX = "LastEnterSpeakerGroupX";
	public static final String LastEnterSpeakerGroupY = "LastEnterSpeakerGroupY";
	public static final String LastBLUECAMX = "LastBLUECAMX";
	public static final String LastBLUECAMY = "LastBLUECAMY";
	public static final String LastNetworkSpeedX = "LastNetworkSpeedX";
	public static final String LastNetworkSpeedY = "LastNetworkSpeedY";
	public static final String LastSOSX = "LastSOSX";
	public static final String LastSOSY = "LastSOSY";
	public static final String LastJTKDAlarmX = "LastJTKDAlarmX";
	public static final String LastJTKDAlarmY = "LastJTKDAlarmY";
	public static final String LastPTTX = "LastPTTX";
	public static final String LastPTTY = "LastPTTY";
	public static final String LastAudioModeX = "LastAudioModeX";
	public static final String LastAudioModeY = "LastAudioModeY";

	public static final String HasSetVolume = "HasSetVolume";
	public static final String LastVolume = "LastVolume";
	/**
	 * Two log type codes, 0 and 1. getDefaultSystemLogType returns these same numbers.
	 */
	public static final int LogType_NO = 0;
	public static final int LogType_OUT = 1;
	public static final String FallDetection = "FallDetection";
	public static final String AddWatermark = "AddWatermark";

	public static final String DoubleCodeStreams = "DoubleCodeStreams";
	public static final String SaveAudioLocal = "SaveAudioLocal";
	public static final String HasManualSetCountry = "HasManualSetCountry";

	public static final String Map = "Map";

	public static final String VideoUploadResolution = "VideoUploadResolution";
	public static final String VideoChatObject = "VideoChatObject";
	public static final String BackCamera = "BackCamera";

	public static final String OnlineName = "OnlineName";
	public static final String PromptedUser = "PromptedUser";
	/**
	 * This key and several others below are non-final Strings, so the key itself can be replaced
	 * at run time.
	 */
	public static String LastName = "LastName";
	public static String LastSelfName = "LastSelfName";
	public static final String OnlineAccount = "OnlineAccount";

	public static final String BlueToothFunction = "BlueToothFunction";
	public static String Suffix_Important = "_IMP";
	public static String SetSpkAddGroupName = "SetSpkAddGroupName";
	public static String EnterSpeakerGroup = "EnterSpeakerGroup";
	public static final String PressVolume = "PressVolume";

	public static final String StandbyDisplay = "StandbyDisplay";
	public static final String StandbyDisplayLine1 = "StandbyDisplayLine1";
	public static final String StandbyDisplayLine2 = "StandbyDisplayLine2";
	public static final String StandbyFlashingLight = "StandbyFlashingLight";

	/**
	 * getDefaultSkinType returns one of these two values.
	 */
	public static final int SkinType_Normal = 0;
	public static final int SkinType_Black = 1;
	public static final String SkinType = "SkinType";
	public static final String AudioSource = "AudioSource";
	public static final String SoundMode = "SoundMode";
	public static final String DisplaySoundMode = "DisplaySoundMode";
	public static String RemoteFileServerIp = "RemoteFileServerIp";
	public static String RemoteFileServerPort = "RemoteFileServerPort";
	public static final String CustomSOSKeyCode = "CustomSOSKeyCode";
	public static final String CustomPTTKeyCode = "CustomPTTKeyCode";
	public static final String CustomLastVoiceKeyCode = "CustomLastVoiceKeyCode";
	public static final String PTTLimitTime = "PTTLimitTime";
	public static String HoldCpuWhenPatrol = "HoldCpuWhenPatrol";

	public static final String BrightScreenWhenCalling = "BrightScreenWhenCalling";
	public static final String BrightScreenWhenReceiving = "BrightScreenWhenReceiving";
	public static final String SpeechPromptingStart = "SpeechPromptingStart";
	public static final String SpeechPromptingEnd = "SpeechPromptingEnd";
	public static final String StartSendPrompt = "StartSendPrompt";
	public static final String EndSendPrompt = "EndSendPrompt";
	public static final String StartReceivePrompt = "StartReceivePrompt";
	public static final String EndReceivePrompt = "EndReceivePrompt";
	public static final String DefaultMenu = "DefaultMenu";
	public static String KnobFunction = "KnobFunction";

	public static final String PromptVolumeControl = "PromptVolumeControl";

	/**
	 * Two surface kinds, numbered 0 for TextureView and 1 for SurfaceView.
	 */
	public static final int SurfaceViewType_TextureView = 0;
	public static final int SurfaceViewType_SurfaceView = 1;

	public static String EnableWebRtcNs = "EnableWebRtcNs";
	public static String AecmDelay = "AecmDelay";
	public static String TestWebRtcAecm = "TestWebRtcAecm";
	public static String EnableWebRtcAecm = "EnableWebRtcAecm";
	public static String EnableSleep = "EnableSleep";

	public static final int BigScreen_Width = 320;
	public static final int BigScreen_Height = 480;

	public static final int LargeBigScreen_Width = 720;
	public static final int LargeBigScreen_Height = 1280;

	/**
	 * getDefaultPatrolType returns one of these two values, and the PatrolType key stores the
	 * result.
	 */
	public static final int PatrolType_Task = 0;
	public static final int PatrolType_Sign = 1;
	public static String PatrolType = "PatrolType";

	public static final String EnableAudioChat = "EnableAudioChat";
	public static String EnableQRCode = "EnableQRCode";
	public static final String FanFunction = "FanFunction";

	/**
	 * getDefaultFilterType returns one of these two values.
	 */
	public static final int FilterType_Keyboard = 1;
	public static final int FilterType_EditText = 2;

	public static String FilterType = "FilterType";
	public static final String CountryIndex = "CountryIndex";

	public static final String NightVision = "NightVision";

	public static String AudioBitRate = "AudioBitRate";

	public static String IPTest = "IPTest";
	/**
	 * Audio codec codes: 0 for Speex and 1 for EVRC. The separate boolean key Speex gets its
	 * default from GetDefaultSpeex.
	 */
	public static final int FormatType_Speex = 0;
	public static final int FormatType_EVRC = 1;
	public static final String Speex = "Speex";

	public static final String GroupTopIndex = "GroupTopIndex";
	public static final String MaxGroupTopIndex = "MaxGroupTopIndex";

	public static String ClimbingHeight = "ClimbingHeight";
	public static String BaseHeight = "BaseHeight";

	/**
	 * This private fallback of 480 is returned by getDefaultVideoCallResolution for most builds,
	 * and by getDefaultVideoUploadResolution on MSM8909 CPUs.
	 */
	private static final int PreferredResolution_VideoCall = 480;
	private static final int PreferredResolution_Other = 720;

	public static final String AutoPatrol = "AutoPatrol";
	public static final String TakePictureResolution = "TakePictureResolution";
	public static final String TakePictureResolutionLevel = "TakePictureResolutionLevel";

	/**
	 * The default getters give 60 for CarRolloverMin and 300 for CarRolloverMax, so the minimum
	 * starts below the maximum.
	 */
	public static String CarRolloverMin = "CarRolloverMin";
	public static String CarRolloverMax = "CarRolloverMax";
	public static final String BuKongQiuSpeed = "BuKongQiuSpeed";

	public static final String MonitorGroupIds = "MonitorGroupIds";

	public static final String ColorEffect = "ColorEffect";

	public static String ShowSpeakerGroupName = "ShowSpeakerGroupName";

	public static String PatrolGpsTime = "PatrolGpsTime";

	public static String EnableCallPhone = "EnableCallPhone";

	public static String HangUpGroup = "HangUpGroup";

	public static String HangUpGroupTime = "HangUpGroupTime";

	public static String DisUser = "DisUser";

	public static String DisPwd = "DisPwd";

	/**
	 * Short label strings. Several of them recur in other flag sets: "Video" is also
	 * SensorFlag_Video and KeepScreenOnFlag_Video. A string value alone therefore does not tell
	 * which set it came from.
	 */
	public static String CanReleaseCPUFlag_Login = "Login";
	public static String CanReleaseCPUFlag_SendHeart = "SendHeart";
	public static String CanReleaseCPUFlag_Speak = "Speak";
	public static String CanReleaseCPUFlag_Video = "Video";
	public static String CanReleaseCPUFlag_Sensor = "Sensor";
	public static String CanReleaseCPUFlag_FellAlarm = "FellAlarm";
	public static String CanReleaseCPUFlag_Patrol = "Patrol";
	public static String CanReleaseCPUFlag_RemoteFileControl = "RemoteFileControl";

	public static String MqttUrl = "MqttUrl";

	public static String UploadFileProcessInterval = "UploadFileProcessInterval";

	/**
	 * LED colours numbered 0 to 4, with 0 meaning off.
	 */
	public static final int LED_OFF = 0;
	public static final int LED_GREEN = 1;
	public static final int LED_RED = 2;
	public static final int LED_BLUE = 3;
	public static final int LED_YELLOW = 4;

	public static final String AutoExitPrivateCall = "AutoExitPrivateCall";

	public static final String RecordingVolume = "RecordingVolume";
	public static final String Del_REDPTT = "2018-05-09";

	public static final String ZiverMode = "ZiverMode";

	/**
	 * getDefaultZiverMode returns 1, which is ZiverMode_RecordVideo.
	 */
	public static final int ZiverMode_RecordVideo = 1;
	public static final int ZiverMode_UploadVideo = 2;

	public static final String TestMode = "TestMode";
	public static final String TestValue = "TestValue";

	public static final String MessageBroadcast = "MessageBroadcast";

	public static String AutoExitAPPTime = "AutoExitAPPTime";

	public static final String ErrorTitle = "ErrorTitle";
	public static final String ErrorContent = "ErrorContent";

	public static final String IgnoreVersionCode = "IgnoreVersionCode";
	public static String SendSOSAlarmType = "SendSOSAlarmType";

	/**
	 * These two codes are non-final ints. getDefaultSendSOSAlarmType returns whichever of them the
	 * build selects, so it reflects any reassignment.
	 */
	public static int SendSOSAlarmType_Success = 1;
	public static int SendSOSAlarmType_Alarm = 2;

	public static final String BigPTT = "BigPTT";

	public static final String SystemLogType = "SystemLogType";
	public static final String VideoFullScreen = "VideoFullScreen";

	public static final String AuthPassword = "AuthPassword";
	public static final String OnceCodeVersion = "OnceCodeVersion";

	public static final String LogLineNumber = "LogLineNumber";
	public static final String AutoConnectBluetoothBLE = "AutoConnectBluetoothBLE";
	public static final String VideoDispatcher = "VideoDispatcher";
	public static final String AdaptiveDecoding = "AdaptiveDecoding";
	public static final String VideoBitrateLevel = "VideoBitrateLevel";
	public static String BitRateHigh1080P = "BitRateHigh1080P";
	public static String BitRateMiddle1080P = "BitRateMiddle1080P";
	public static String BitRateHigh720P = "BitRateHigh720P";
	public static String BitRateMiddle720P = "BitRateMiddle720P";
	public static String BitRateHigh480P = "BitRateHigh480P";
	public static String BitRateMiddle480P = "BitRateMiddle480P";
	public static String BitRateHigh360P = "BitRateHigh360P";
	public static String BitRateMiddle360P = "BitRateMiddle360P";
	public static String BitRateLow1080P = "BitRateLow1080P";
	public static String BitRateLow720P = "BitRateLow720P";
	public static String BitRateLow480P = "BitRateLow480P";
	public static String BitRateLow360P = "BitRateLow360P";

	/**
	 * Transmit bitrates rise by a factor of 1.5 per tier, and each resolution's High equals the
	 * next larger resolution's Middle. For example, 900000 × 1.5 = 1350000, which is both
	 * High_480P and Middle_720P. Likewise, 1350000 × 1.5 = 2025000, which is both High_720P and
	 * Middle_1080P. High_1080P is 3040000, close to but not exactly 2025000 × 1.5 = 3037500.
	 */
	public static final int BitRate_High_1080P = 3040000;
	public static final int BitRate_Middle_1080P = 2025000;
	public static final int BitRate_High_720P = 2025000;
	public static final int BitRate_Middle_720P = 1350000;
	public static final int BitRate_High_480P = 1350000;
	public static final int BitRate_Middle_480P = 900000;
	public static final int BitRate_High_360P = 900000;
	public static final int BitRate_Middle_360P = 600000;

	/**
	 * Local bitrates double at each step, from 1000000 up to 16000000. As with the transmit tiers,
	 * each High equals the next resolution's Middle; for example, 4000000 is both Local_High_480P
	 * and Local_Middle_720P. Each Local figure is well above its transmit counterpart: 16000000
	 * against 3040000 for High_1080P.
	 */
	public static final int BitRate_Local_High_1080P = 16000000;
	public static final int BitRate_Local_Middle_1080P = 8000000;
	public static final int BitRate_Local_High_720P = 8000000;
	public static final int BitRate_Local_Middle_720P = 4000000;
	public static final int BitRate_Local_High_480P = 4000000;
	public static final int BitRate_Local_Middle_480P = 2000000;
	public static final int BitRate_Local_High_360P = 2000000;
	public static final int BitRate_Local_Middle_360P = 1000000;

	/**
	 * The Low tier also rises by 1.5 per step: 400000, 600000, 900000, 1350000. Each Low value
	 * except 360P equals the Middle of the next smaller resolution; for example, Low_720P is
	 * 900000, which is Middle_480P.
	 */
	public static final int BitRate_Low_1080P = 1350000;
	public static final int BitRate_Low_720P = 900000;
	public static final int BitRate_Low_480P = 600000;
	public static final int BitRate_Low_360P = 400000;

	/**
	 * The levels are ordered 0 < 1 < 2 from low to high. Both bitrate-level default getters return
	 * only Middle or High.
	 */
	public static final int VideoBitrateLevel_Low = 0;
	public static final int VideoBitrateLevel_Middle = 1;
	public static final int VideoBitrateLevel_High = 2;

	/**
	 * The three watermark kinds are numbered 0 to 2, and these fields are non-final.
	 */
	public static int WaterMarkType_None = 0;
	public static int WaterMarkType_Picture = 1;
	public static int WaterMarkType_Video = 2;
	public static final String EarMode = "EarMode";
	public static final String VideoLocaleBitrateLevel = "VideoLocaleBitrateLevel";

	public static final String DealearPasswordFileName = "dp";
	/**
	 * Success is 0 and failure is -1, so a caller can test for a negative result.
	 */
	public static final int Result_Success = 0;
	public static final int Result_Failed = -1;

	public static final int AvcEncoder_Local = 1;
	public static final int AvcEncoder_Send = 2;
	/**
	 * These are the standard Android MediaCodec MIME strings for H.264 and H.265. They must match
	 * exactly for a codec lookup to find an encoder.
	 */
	public static final String MIMETYPE_H264 = "video/avc";
	public static final String MIMETYPE_H265 = "video/hevc";
	public static final String FocusOnSpeaker = "FocusOnSpeaker";

	/**
	 * getDefaultMap returns one of these three ids.
	 */
	public static final int MAP_GOOGLE = 0;
	public static final int MAP_MAPBOX = 1;
	public static final int MAP_BAIDU = 2;

	/**
	 * The stored string is "VideoRecordResolution", which differs from the field name.
	 * getDefaultVideoCallResolution supplies the default value.
	 */
	public static final String VideoCallResolution = "VideoRecordResolution";

	public static String MaxVideoVolume = "MaxVideoVolume";
	public static final String VideoVolume = "VideoVolume";
	public static final String LoudnessEnhance = "LoudnessEnhance";

	public static final String BlueToothPTTAddress = "BlueToothPTTAddress";
	public static final String BluetoothPTTStatus = "BluetoothPTTStatus";
	public static String AutoLogOff = "AutoLogOff";

	public static final String ZFYMinStorage = "ZFYMinStorage";

	public static String AppLanguage = "AppLanguage";

	public static final String PocLogType = "PocLogType";

	public static final String TTSEngine = "TTSEngine";
	public static final String TrackTime = "TrackTime";
	public static final String SavePower = "SavePower";
	public static final String SavePowerLevel = "SavePowerLevel";

	/**
	 * The three segment lengths are numbered 0 to 2. getDefaultVideoSegmentationStorage can also
	 * return 3, which none of these constants names.
	 */
	public static final int VIDEO_SEGMENTATION_STORAGE_ONEMINUTE = 0;
	public static final int VIDEO_SEGMENTATION_STORAGE_FIVEMINUTE = 1;
	public static final int VIDEO_SEGMENTATION_STORAGE_TENMINUTE = 2;

	public static final String VideoSegmentationStorage = "VideoSegmentationStorage";
	public static final String ZFYMinStorageCache = "ZFYMinStorageCache";
	public static final String NormalMinStorageCache = "NormalMinStorageCache";

	public static final int ZfyViewType_Normal = 1;
	public static final int ZfyViewType_Colour = 2;

	public static final String LastAccount = "LastAccount";

	public static final String UploadPhoto = "UploadPhoto";

	public static String MaxBluetoothLoudnessEnhance = "MaxBluetoothLoudnessEnhance";
	public static String BluetoothLoudnessEnhance = "BluetoothLoudnessEnhance";
	public static String EnableMediaRecorder = "EnableMediaRecorder";

	public static String EnableAudioFEC = "EnableAudioFEC";
	public static String EnableSaveLocalAudio = "EnableSaveLocalAudio";
	/**
	 * "FallDetection" here equals the FallDetection key and SensorFlag_FallDetection, so the same
	 * string appears in three roles.
	 */
	public static String AlertDialogType_CallAlarm = "CallAlarm";
	public static String AlertDialogType_FallDetection = "FallDetection";
	public static String AlertDialogType_SOS = "SOS";
	public static String AlertDialogType_None = "None";

	public static String FileVersion = "FileVersion";

	public static String UVCFormat = "UVCFormat";

	public static String EnableSendFile = "EnableSendFile";
	public static String MaxSendFileLength = "MaxSendFileLength";

	public static final String JTKDALARM = "JTKD:ALARM";

	public static String DealerPasswordMode = "DealerPasswordMode";
	/**
	 * Three modes numbered 0 to 2. getDefaultDealerPasswordMode returns the literal 1, which is
	 * DealearPasswordMode_Local.
	 */
	public static final int DealearPasswordMode_None = 0;
	public static final int DealearPasswordMode_Local = 1;
	public static final int DealearPasswordMode_Server = 2;

	public static String MaxMessageCount = "MaxMessageCount";
	public static String EnableGetPhotoOnMessage = "EnableGetPhotoOnMessage";
	public static String EnablePickPhotoOnMessage = "EnablePickPhotoOnMessage";
	public static final String DisplayPTT = "DisplayPTT";
	public static String MaxInviteCount = "MaxInviteCount";
	public static String EnableLocaleLog = "EnableLocaleLog";
	public static String EnableBaiduTTS = "EnableBaiduTTS";

	public static String Force2SHeartTime = "Force2SHeartTime";

	public static String EnableAecmWebRtcNs = "EnableAecmWebRtcNs";
	public static String ValidGpsTime = "ValidGpsTime";
	public static final String OnlineGroupName = "OnlineGroupName";
	public static final String PatrolReminder = "PatrolReminder";

	/**
	 * Each LoopVoice key is a separate stored entry, one per kind of looped voice.
	 */
	public static final String LoopVoice_OutOfRange = "LoopVoice_OutOfRange";
	public static final String LoopVoice_Fall = "LoopVoice_Fall";
	public static final String LoopVoice_Alarm = "LoopVoice_Alarm";
	public static final String LoopVoice_Alarm2 = "LoopVoice_Alarm2";
	public static final String LoopVoice_SOS = "LoopVoice_SOS";
	public static final String LoopVoice_CallAlarm = "LoopVoice_CallAlarm";

	public static final String DisplaySOS = "DisplaySOS";
	public static final String DisplayMicrophone = "DisplayMicrophone";

	public static int AudioSource_Normal = 0;

	/**
	 * Returns true when any single term matches: a Build.MODEL or Build.BOARD value, a
	 * Config.VersionType or Config.ChildVersionType number, or a Config device check. The || chain
	 * short-circuits, so later Config helpers run only when nothing earlier matched. Adding a
	 * build means appending one more || term.
	 */
	public static boolean getDefaultSaveAudio() {
		return Build.MODEL.equals("Q5") || Config.VersionType == Config.VERSION_Mytetra
				|| Config.VersionType == Config.VERSION_V128 || Config.VersionType == Config.VERSION_L5 || Config.VersionType == Config.VERSION_pmr || Config.VersionType == Config.VERSION_nanfeng
				|| Config.VersionType == Config.VERSION_t780 || Config.VersionType == Config.VERSION_spender || Config.VersionType == 178 || Config.IsT522ADevice()
				|| Config.VersionType == Config.VERSION_tid || Config.VersionType == Config.VERSION_TID_Halo || Build.BOARD.equals("DJ027") || Build.BOARD.equals("DJ029") || Build.BOARD.equals("DJ062")
				|| Build.BOARD.equals("DJ051") || Build.BOARD.equals("DJ083") || Build.MODEL.equals("D03") || Build.MODEL.equals("LTE-880PLUS")|| Config.isT292()|| Config.isT620Device()
				|| Config.isInricoTvz805Device() || Config.VersionType == Config.VERSION_kirisun_T60 || Config.VersionType == 278 || Build.MODEL.equals("DATANG T31") || Config.VersionType == 351 || Config.VersionType == 374
				|| Config.VersionType == Config.VERSION_G720A || Build.MODEL.equals("SHX9400") || Build.MODEL.equals("T3801") || Config.VersionType == Config.VERSION_Abell || Config.VersionType == Config.VERSION_Abell_En || Config.VersionType == Config.VERSION_Abell_Apoc || Config.ChildVersionType == 200 || Config.VersionType == Config.VERSION_Abell_Kom;
	}

	/**
	 * Returns true for every VersionType except the four listed: VERSION_sy, VERSION_spender, 334
	 * and 139.
	 */
	public static boolean getDefaultAutoStart() {
		return Config.VersionType != Config.VERSION_sy && Config.VersionType != Config.VERSION_spender && Config.VersionType != 334 && Config.VersionType != 139;
	}

	/**
	 * Opt-in list: only VERSION_spender, VERSION_ZIVER and VERSION_nextel get true.
	 */
	public static boolean getDefaultBusyAlert() {
		return Config.VersionType == Config.VERSION_spender || Config.VersionType == Config.VERSION_ZIVER || Config.VersionType== Config.VERSION_nextel;
	}

	/**
	 * Red PTT builds return true before the exclusion list is reached, so that check wins over any
	 * excluded VersionType. Every other build gets true unless its VersionType is one of the seven
	 * listed.
	 */
	public static boolean getDefaultVoiceBroadcast() {
		if(Config.IsRedPTTVersion())
			return true;
		return Config.VersionType != Config.VERSION_inrico && Config.VersionType != Config.VERSION_spender && Config.VersionType != Config.VERSION_izafe && Config.VersionType != 170 && Config.VersionType != Config.VERSION_CryptoPTT && Config.VersionType!= Config.VERSION_nextel && Config.VersionType!=Config.VERSION_watch_position;
	}

	/**
	 * All three VersionType exclusions must pass and Config.enableMessageFunction() must be true.
	 * The function check comes last, so it is only evaluated for builds that are not excluded.
	 */
	public static boolean getDefaultMessageBroadcast() {
		return Config.VersionType != 170 && Config.VersionType != Config.VERSION_CryptoPTT && Config.VersionType != Config.VERSION_nextel && Config.enableMessageFunction();
	}

	public static boolean getDefaultDisplayMicrophone() {
		return Config.VersionType == Config.VERSION_spender;
	}

	/**
	 * Returns true unless the build is a Red PTT version or VERSION_inrico.
	 */
	public static boolean getDefaultAutoConnectBluetoothBLE() {
		return !Config.IsRedPTTVersion() && Config.VersionType != Config.VERSION_inrico;
	}

	/**
	 * Decided by VersionType alone: false for VERSION_spender and 139, true for everything else.
	 */
	public static boolean getAutoLogin(Context context) {
		return Config.VersionType != Config.VERSION_spender && Config.VersionType != 139;
	}

	/**
	 * First loads the saved AutoStart value, falling back to getDefaultAutoStart(). For
	 * VersionType 35 and VERSION_Q8A6_NotTouch, that value is discarded and replaced by whether
	 * the system setting "settings_qchat_lock" equals 1. If that setting is absent, getInt yields
	 * its default 0, so the result is false.
	 */
	public static boolean getAutoStart(Context context) {
		Boolean result = AndroidUtil.loadSharedPreferences(context,AutoStart,Constant.getDefaultAutoStart());
		if (Config.VersionType == 35||Config.VersionType == Config.VERSION_Q8A6_NotTouch)
			result = Settings.System.getInt(context.getContentResolver(), "settings_qchat_lock", 0) == 1;
		return result;
	}

	/**
	 * VERSION_toooair_nomap gets false whatever is passed in; every other build simply echoes
	 * showPTT.
	 */
	public static boolean getDefaultDisplayPTT(boolean showPTT){
		if(Config.VersionType==Config.VERSION_toooair_nomap)
			return false;
		if(showPTT)
			return true;
		return false;
	}
	/**
	 * All three conditions must hold: a touch screen, a screen that is not small, and
	 * VERSION_nextel.
	 */
	public static boolean getDefaultDisplayBigPTT(Context context){
		return Config.isTouchScreenDevice(context)&&!AndroidUtil.isSmallScreen(context)&&Config.VersionType==Config.VERSION_nextel;
	}

	/**
	 * Returns true for VERSION_Digi, VERSION_nanfeng, toooair builds, or whenever
	 * Config.forceUseSpeex() is true.
	 */
	public static boolean GetDefaultSpeex() {
		return Config.VersionType == Config.VERSION_Digi||Config.forceUseSpeex()||Config.isToooairVersion()||Config.VersionType==Config.VERSION_nanfeng;
	}

	/**
	 * Exact, case-sensitive match of Build.MODEL against eight model strings. equals is called on
	 * each literal, so a null MODEL yields false instead of throwing.
	 */
	public static boolean isSTDevice() {
		return "ST-RoIP3-iptalkie".equals(Build.MODEL) || "ST-PoCxB3-iptalkie".equals(Build.MODEL)
				|| "ST-RoIP3-RealPTT".equals(Build.MODEL) || "ST-PoCxB3-RealPTT".equals(Build.MODEL)
				|| "ST-RoIP4-iptalkie".equals(Build.MODEL) || "ST-PoCxB4-iptalkie".equals(Build.MODEL)
				|| "ST-RoIP4-RealPTT".equals(Build.MODEL) || "ST-PoCxB4-RealPTT".equals(Build.MODEL);
	}

	public static boolean getDefaultSavePower() {
		return Config.VersionType == Config.VERSION_shks || Config.VersionType == Config.VERSION_Mytetra || Config.VersionType == Config.VERSION_yl || Config.VersionType == Config.VERSION_yl_ntxt
				|| Config.VersionType == Config.VERSION_yl_noscreen || Config.VersionType == Config.VERSION_shks_3300 || Config.VersionType == Config.VERSION_sy || Config.VersionType == 25
				|| Config.VersionType == Config.VERSION_alk || Config.VersionType == 173 || Config.VersionType == Config.VERSION_spender || Config.VersionType == 35 || Config.VersionType == Config.VERSION_Q8A6_NotTouch
				|| Config.VersionType == Config.VERSION_yl_CircularScreen || Config.isT620Device() || Build.MODEL.equals("A6L")|| Config.VersionType== Config.VERSION_nextel|| Config.VersionType != Config.VERSION_shks;
	}

	/**
	 * Config.canControlScreenOnWhenCalling() must be true first, and then none of the listed
	 * builds may match.
	 */
	public static boolean getDefaultBrightScreenWhenCalling() {
		return Config.canControlScreenOnWhenCalling() && !Config.isXWELLT8Devices()&&Config.VersionType!=Config.VERSION_Chenyida_PR1&&Config.VersionType!=Config.VERSION_Chenyida_PR2&&!Config.isToooairVersion()&&Config.VersionType != Config.VERSION_nextel;
	}

	/**
	 * Unlike the calling variant, this has no capability check; VERSION_izafe is excluded instead.
	 */
	public static boolean getDefaultBrightScreenWhenReceiving() {
		return Config.VersionType!=Config.VERSION_izafe&&!Config.isXWELLT8Devices()&&Config.VersionType!=Config.VERSION_Chenyida_PR1&&Config.VersionType!=Config.VERSION_Chenyida_PR2&&!Config.isToooairVersion()&&Config.VersionType != Config.VERSION_nextel;
	}

	/**
	 * Default on, with three exclusions: VersionType 170, VERSION_puxing_NoSpeechPrompting, and
	 * two board values.
	 */
	public static boolean getDefaultSpeechPromptingStart() {
		return Config.VersionType != 170 && Config.VersionType!=Config.VERSION_puxing_NoSpeechPrompting && !Build.BOARD.equals("DJ059")&& !Build.BOARD.equals("DJ062");
	}

	/**
	 * Same exclusions as getDefaultSpeechPromptingStart plus VERSION_sy, so a VERSION_sy build
	 * plays the start prompt but not the end prompt by default.
	 */
	public static boolean getDefaultSpeechPromptingEnd() {
		return Config.VersionType != Config.VERSION_sy && Config.VersionType != 170 && Config.VersionType!=Config.VERSION_puxing_NoSpeechPrompting && !Build.BOARD.equals("DJ059")
				&& !Build.BOARD.equals("DJ062");
	}

	/**
	 * The first match wins in the order written. MODEL "n96" gives 18 before any VersionType test,
	 * so an n96 running VERSION_inrico still gets 18. Tianlong or "e320" devices get 30 only when
	 * none of the three earlier tests matched. Builds matching nothing get 0.
	 */
	public static int getDefaultLoudnessEnhance() {
		if(Build.MODEL.equals("n96")){
			return 18;
		}

		if (Config.VersionType == Config.VERSION_inrico)
			return 15;

		if (Config.VersionType == 139)
			return 9;

		if(Config.isTianlongDevice() || Build.MODEL.equals("e320"))
			return 30;

		if (Config.VersionType == Config.VERSION_nextel)
			return 5;

		if(Config.VersionType==Config.VERSION_puxing_highvolume)
			return 10;

		return 0;
	}

	/**
	 * Returns true for toooair builds, VERSION_lg and VERSION_ZIVER only.
	 */
	public static boolean getDefaultAdaptiveDecoding() {
		if(Config.isToooairVersion()) return true;
		return Config.VersionType == Config.VERSION_lg||Config.VersionType==Config.VERSION_ZIVER;
	}

	public static boolean getDefaultShowNameOnMap() {
		return Config.VersionType == Config.VERSION_spender || Config.VersionType == Config.VERSION_Digi || Config.VersionType == Config.VERSION_nextel;
	}

	public static boolean getDefaultShowNetworkSpeed() {
		return Config.VersionType == Config.VERSION_spender;
	}
	/**
	 * Only Puxing builds get false. The spender/toooair branch and the fallthrough both return
	 * true, so every other build gets true.
	 */
	public static boolean getDefaultUploadGPSOnly() {
		if(Config.IsPuxingVersion())
			return false;
		if(Config.VersionType == Config.VERSION_spender||Config.isToooairVersion())
			return true;
		return true;
	}

	public static boolean getDefaultShowOffLineUser() {
		return Config.VersionType != Config.VERSION_yl_noscreen;
	}

	public static boolean getDefaultPatrolReminder() {
		return Config.VersionType == Config.VERSION_huafei;
	}

	/**
	 * Returns 1 for the three named Puxing English VersionTypes and for 169; all others get 0.
	 */
	public static int getDefaultUniproLanguage() {
		if (Config.VersionType == Config.VERSION_puxing_en || Config.VersionType == 169 || Config.VersionType == Config.VERSION_puxing_en_2sheart||Config.VersionType == Config.VERSION_puxing_en2_2sheart) {
			return 1;
		}
		return 0;
	}

	public static int getDefaultTTSEngine() {
		if (Build.MODEL.equals("OK DOEL K9")) {
			return 1;
		}
		return 0;
	}

	/**
	 * Mapbox wins when Play Services are unavailable and Mapbox is present, or for toooair or
	 * PeakPTT builds. Otherwise a Hong Kong or Taiwan language selects MAP_BAIDU, and anything
	 * else gets MAP_GOOGLE. A TW-language device lacking Play Services but with Mapbox present
	 * gets MAP_MAPBOX (1). The same device without Mapbox gets MAP_BAIDU (2).
	 */
	public static int getDefaultMap(Activity activity) {
		if ((!AndroidUtil.GooglePlayServicesAvailable(activity, false) && AndroidUtil.isPresentMapbox(activity))
				|| Config.isToooairVersion()||Config.IsPeakPTTVersion())
			return MAP_MAPBOX;
		if (AndroidUtil.isHKLanguage() || AndroidUtil.isTWLanguage())
			return MAP_BAIDU;
		return MAP_GOOGLE;
	}

	public static int getDefaultSkinType() {
		if (Build.BOARD.equals("DJ029") || Build.BOARD.equals("DJ027") || Build.BOARD.equals("DJ062") || Build.MODEL.equals("n96")) {
			return SkinType_Black;
		}
		return SkinType_Normal;
	}

	/**
	 * VERSION_kirisun_M50 starts at position 2, and every other build at 0.
	 */
	public static int getDefaultFanFunctionPosition() {
		if (Config.VersionType == Config.VERSION_kirisun_M50) {
			return 2;
		}
		return 0;
	}

	/**
	 * Returns 0 when Config.enableSavePowerLevel() is true, and -1 otherwise.
	 */
	public static int getDefaultSavePowerLevel() {
		if (Config.enableSavePowerLevel())
			return 0;
		return -1;
	}

	/**
	 * For VERSION_nextel, the three prompt defaults are 8 (end send), 16 (start receive) and 8
	 * (end receive); all other builds get 0 for each.
	 */
	public static int getDefaultEndSendPrompt() {
		if(Config.VersionType==Config.VERSION_nextel)
			return 8;
		return 0;
	}

	public static int getDefaultStartReceivePrompt() {
		if(Config.VersionType==Config.VERSION_nextel)
			return 16;
		return 0;
	}

	public static int getDefaultEndReceivePrompt() {
		if(Config.VersionType==Config.VERSION_nextel)
			return 8;
		return 0;
	}

	/**
	 * VERSION_ZIVER gets FIVEMINUTE (1). Toooair builds get the literal 3. Everything else gets
	 * TENMINUTE (2).
	 */
	public static int getDefaultVideoSegmentationStorage() {
		if (Config.VersionType == Config.VERSION_ZIVER) {
			return VIDEO_SEGMENTATION_STORAGE_FIVEMINUTE;
		}
		if(Config.isToooairVersion())
			return 3;
		return VIDEO_SEGMENTATION_STORAGE_TENMINUTE;
	}

	/**
	 * Returns a boxed Integer. Only VERSION_zfy_haixin gets INTERNAL (0); every other build gets
	 * EXTERNAL (1).
	 */
	public static Integer getDefaultStorageLocation() {
		if (Config.VersionType==Config.VERSION_zfy_haixin)
			return STORAGE_LOCATION_INTERNAL;
		return STORAGE_LOCATION_EXTERNAL;
	}

	/**
	 * Checked in order 4, 2, 1, 0. VERSION_ZIVER gets 4 before anything else is tested. A device
	 * with MODEL "SHX9400" gets 2 even on a Unipro normal build, because the 2 branch is tested
	 * before the Unipro check. Builds matching none of the lists get 0.
	 */
	public static int getDefaultAutoExitPrivateCall() {
		if (Config.VersionType == Config.VERSION_ZIVER)
			return 4;
		if(Config.VersionType == Config.VERSION_t5 || Config.VersionType == Config.VERSION_yl
				|| Config.VersionType == Config.VERSION_yl_ntxt||Build.MODEL.equals("SHX9400"))
			return 2;
		if(Config.IsUniproNormalVersion() || Config.VersionType == Config.VERSION_yl_blackwhite || Config.IsT522ADevice()
				|| Config.VersionType == Config.VERSION_alk||Config.VersionType == 173||Config.isToooairVersion() || Config.isT620Device()||Build.MODEL.equals("MAX11"))
			return 1;
		return 0;
	}

	/**
	 * Delegates to Config.getMaxRecordVolume(), so the default recording volume starts at the
	 * maximum.
	 */
	public static int getDefaultRecordingVolume() {
		return Config.getMaxRecordVolume();
	}

	/**
	 * VERSION_sy and VERSION_nextel get 10 first, and board "DJ072G" then gets 3. All the other
	 * specific values sit inside the non-Unipro-normal branch, whose fallthrough is 8. A Unipro
	 * normal build therefore skips them and gets 4. For example, VERSION_lg on a non-Unipro build
	 * gets 2, while a Unipro normal build on board "DJ016" gets 4, not 5.
	 */
	public static int getDefaultPromptVolume() {
		if (Config.VersionType == Config.VERSION_sy || Config.VersionType == Config.VERSION_nextel)
			return 10;
		if (Build.BOARD.equals("DJ072G")) {
			return 3;
		} else if (!Config.IsUniproNormalVersion()) {
			if (Build.BOARD.equals("DJ016")) {
				return 5;
			} else if (Config.VersionType == Config.VERSION_lg) {
				return 2;
			} else if (Config.VersionType == Config.VERSION_huafei || Config.VersionType == Config.VERSION_huafei2 || Config.VersionType == Config.VERSION_t5) {
				return 5;
			} else if (Build.BOARD.equals("DJ018") || Build.BOARD.equals("DJ017") || Config.VersionType == 178 || Build.BOARD.equals("DJ061")) {
				return 4;
			} else if(Config.isYiLianVersion()) {
				return 6;
			}
			else if(Build.BOARD.equals("DJ068")) {
				return 4;
			}
			else if(Config.VersionType==Config.VERSION_Anguxin) {
				return 5;
			}
			else if( Config.isToooairVersion()){
				return 10;
			}
			else if(Build.MODEL.equals("SHX9400")||Build.MODEL.equals("T3801")){
				return 4;
			}
			return 8;
		}
		return 4;
	}

	/**
	 * Toooair builds get 720, T706, VERSION_N60 and VERSION_Anguxin get 240, and everything else
	 * falls back to PreferredResolution_VideoCall (480).
	 */
	public static int getDefaultVideoCallResolution() {
		if(Config.isToooairVersion())
			return 720;
		if (Config.isT706Device() || Config.VersionType == Config.VERSION_N60||Config.VersionType == Config.VERSION_Anguxin) {
			return 240;
		}
		return PreferredResolution_VideoCall;
	}

	/**
	 * Tests run in order: toooair gives 720, then T706 or N60 give 240, then an MSM8909 CPU gives
	 * 480. A T706 on an MSM8909 therefore gets 240. VERSION_ZIVER and union helmet devices get 480
	 * either way, and all remaining builds get 720.
	 */
	public static int getDefaultVideoUploadResolution() {
		if(Config.isToooairVersion())
			return 720;
		if (Config.isT706Device() || Config.VersionType == Config.VERSION_N60) {
			return 240;
		}
		if(AndroidUtil.isMSM8909Cpu()) return PreferredResolution_VideoCall;
		if (Config.VersionType==Config.VERSION_ZIVER|| Config.isUnionHelmetDevice()) {
			return 480;
		}
		return 720;
	}

	public static boolean getDefaultAutoPatrol() {
		return Config.VersionType == Config.VERSION_huafei;
	}

	public static boolean getDefaultSaveAudioLocal() {
		return Config.VersionType == Config.VERSION_L5||Config.isToooairVersion();
	}

	public static int getDefaultPTTLimitTime() {
		if(Config.VersionType == Config.VERSION_h6||Config.isToooairVersion())
			return 2;
		return 0;
	}

	/**
	 * A fixed 3, stored under IFrameInterval. This is a separate key from VideoIFrameInterval,
	 * whose default comes from getDefaultVideoIFrameInterval.
	 */
	public static Integer getDefautlIFrameInterval() {
		return 3;
	}

	/**
	 * Starts at 1, and the first matching branch decides. Builds in the first list keep 1 and skip
	 * the small-screen test, so a small-screen VERSION_L5 device still gets 1. TYT88, Talkpod, 139
	 * and "T3801" get 0. Any remaining small-screen or Unipro device also gets 0. The result is
	 * returned as Object holding a boxed Integer.
	 */
	public static Object getDefaultAudioSource(Context context) {
		int defaultAudioSource = 1;
		if (Config.VersionType == Config.VERSION_L5 || Config.isT706Device() || Config.VersionType == Config.VERSION_N60 || Build.MODEL.equals("PDC760")) {
			defaultAudioSource = 1;
		} else if (Config.isTYT88Device() || Config.isTalkpodDevice() || Config.VersionType==139||Build.MODEL.equals("T3801")) {
			defaultAudioSource = 0;
		} else if (AndroidUtil.isSmallScreen(context)||Config.isUniproDevice()) {
			defaultAudioSource = 0;
		}
		return defaultAudioSource;
	}

	/**
	 * Toooair builds get 20, which equals getDefaultMaxVideoVolume(). Unipro, vt980, TYT88 and
	 * TYT98 builds get 10, and the rest get 15.
	 */
	public static int getDefaultVideoVolume() {
		if(Config.isToooairVersion()) return 20;
		if(Config.isUniproDevice())return 10;
		if(Config.VersionType == Config.VERSION_zfy_vt980)return 10;
		if(Config.isTYT88Device())return 10;
		if(Config.isTYT98Version()) return 10;
		return 15;
	}

	/**
	 * Compares against the non-final AudioFormat_WAV and AudioFormat_AAC fields, so it follows
	 * their current values. Any format other than AAC yields ".wav".
	 */
	public static String getAudioSuffix(int audioFormat) {
		if(audioFormat == AudioFormat_WAV)
			return ".wav";
		if(audioFormat == AudioFormat_AAC)
			return ".aac";
		return ".wav";
	}

	public static int getDefaultMenu() {
		if (Build.BOARD.equals("DJ016")) {
			return 1;
		}
		return 0;
	}

	/**
	 * VERSION_ZIVER, Fangyuan builds and MODEL "T8L" start at High (2); all others start at Middle
	 * (1).
	 */
	public static int getDefaultVideoBitrateLevel() {
		if (Config.VersionType==Config.VERSION_ZIVER||Config.isFangyuanVersion()||Build.MODEL.equals("T8L")) {
			return VideoBitrateLevel_High;
		}
		return VideoBitrateLevel_Middle;
	}

	public static int getDefaultVideoLocaleBitrateLevel() {
		if (Config.isFangyuanVersion()) {
			return VideoBitrateLevel_High;
		}
		return VideoBitrateLevel_Middle;
	}

	/**
	 * Returns 0 for VERSION_Normal_NoLog and 1 for every other build.
	 */
	public static int getDefaultSystemLogType() {
			if(Config.VersionType==Config.VERSION_Normal_NoLog) return 0;
			return 1;
	}

	/**
	 * The Fangyuan check runs before the Zfy check, so a Fangyuan build that also counts as Zfy
	 * gets false. Only the remaining Zfy builds get true.
	 */
	public static boolean getDefaultDoubleCodeStreams(){
		if(Config.isFangyuanVersion())
			return false;
		if (Config.IsZfyVersion())
			return true;
		return false;
	}

	public static boolean getDefaultAddWatermark(){
		if(Config.isFangyuanVersion())
			return false;
		return true;
	}

	public static int getDefaultMaxVideoFrameRate(){
			if(Config.isFangyuanVersion())
				return 24;
			return 24;
	}
	public static boolean getDefaultFallDetection(){
		if(Config.VersionType==375) return true;
		return false;
	}
	/**
	 * Returns 30 for VERSION_zfy_vt980 and 45 for everything else.
	 */
	public static int getDefaultFallDetectionAngle(){
		if(Config.VersionType==Config.VERSION_zfy_vt980||Config.VersionType==Config.VERSION_zfy_vt980) return 30;
		return 45;
	}
	/**
	 * Returns 30 for VERSION_VT880 or VERSION_zfy_vt980 and 15 for everything else.
	 */
	public static int getDefaultFallDetectionTime(){
		if(Config.VersionType ==Config.VERSION_VT880||Config.VersionType==Config.VERSION_zfy_vt980) return 30;
		return 15;
	}

	public static int getDefaultLowBatteryValue(){
		if(Config.VersionType==Config.VERSION_nanfeng) return 5;
		return 15;
	}

	public static boolean getDefaultKeepScreenOnWhenVideo(){
		if(Config.isFangyuanVersion())
			return false;
		return true;
	}

	/**
	 * The Unipro device test returns false first, so it overrides the list below even for an
	 * otherwise listed model.
	 */
	public static boolean getDefaultEnableSleep(){
		if(Config.isUniproDevice()) return false;
		return Config.VersionType==Config.VERSION_lg||Config.isToooairVersion()||Build.MODEL.equals("LB01")||Config.VersionType==Config.VERSION_watch||Config.VersionType==Config.VERSION_watch_position;
	}

	public static boolean getDefaultReverseGeoCode(){
		if(Config.addWatermarkLocation()) return false;
		return false;
	}

	/**
	 * MODEL "N33" and SHX6900 devices get 20 before the VERSION_WLT test, so an N33 running
	 * VERSION_WLT gets 20, not 30. The maximum default for VERSION_WLT is also 30
	 * (getDefaultMaxBluetoothLoudnessEnhance).
	 */
	public static int getDefaultBluetoothLoudnessEnhance(){
		if(Build.MODEL.equals("N33")||Config.isSHX6900Devices()) return 20;
		if(Config.VersionType ==Config.VERSION_WLT) return 30;
		if(Config.VersionType == Config.VERSION_BluetoothLoudness||Config.ChildVersionType == 441) return 20;
		return 0;
	}

	/**
	 * Returns true only when isSTDevice() matches. The PeakPTT branch returns false, the same as
	 * the fallthrough.
	 */
	public static boolean getDefaultEnableBaiduTTS(){
		if(isSTDevice()) return true;
		if(Config.IsPeakPTTVersion()) return false;
		return false;
	}

	/**
	 * Returns true on API level 23 or higher.
	 */
	public static boolean getDefaultEnableAsynchronousMediacodecMode(){
		return Build.VERSION.SDK_INT >= 23;
	}

	public static int getDefaultVideoIFrameInterval(){
		if(Config.VersionType==Config.VERSION_fl_spddt) return 15;
		return 0;
	}

	/**
	 * Below API level 19 the answer is false even for Fangyuan builds. At 19 or above, only
	 * Fangyuan builds get true.
	 */
	public static boolean getDefaultEnableDynamicIFrame(){
		if(Build.VERSION.SDK_INT<19) return false;
		if(Config.isFangyuanVersion()) return true;
		return false;
	}

	public static int getDefaultVoiceLowBatteryIntervalTime(){
		if(Config.VersionType==Config.VERSION_nanfeng) return 900000;
		if(Build.BOARD.equals("DJ068")) return 120000;
		return 300000;
	}

	/**
	 * Returns true only for the five listed 2-second-heartbeat VersionTypes.
	 */
	public static boolean getDefaultForce2SHeartTime(){
		if(Config.VersionType == Config.VERSION_puxing_en_2sheart || Config.VersionType == Config.VERSION_puxing_2sheart||Config.VersionType == Config.VERSION_puxing_en2_2sheart || Config.VersionType == Config.VERSION_puxing_sos_2sheart||Config.VersionType == Config.VERSION_Normal_2sheart) return true;
		return false;
	}

	/**
	 * VERSION_Fangzoushi is locked to landscape without reading any preference. Otherwise the
	 * saved AutomaticRotation flag, defaulting to getDefaultAutomaticRotation(), chooses the
	 * orientation. When the flag is true the result is UNSPECIFIED, which lets the system pick.
	 * When it is false the result is NOSENSOR, which ignores the physical sensor.
	 */
	public static int getDefaultScreenOrientation(Context context){
		if(Config.VersionType==Config.VERSION_Fangzoushi) return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		return AndroidUtil.loadSharedPreferences(context, AutomaticRotation,getDefaultAutomaticRotation())?ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED: ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
	}
	public static int getDefaultPatrolType(){
		if(Config.VersionType ==Config.VERSION_Inrico_T199||Config.VersionType ==Config.VERSION_Inrico_T196||Config.VersionType ==Config.VERSION_Inrico_T199_Gps||Config.VersionType==Config.VERSION_kirisun_T60||Config.isTE390Device()||Config.isNoScreenDevice()) return PatrolType_Sign;
		return PatrolType_Task;
	}

	/**
	 * Special-screen and simple-view builds always get the keyboard filter. Otherwise the keyboard
	 * filter needs a small screen on a build that is none of Red PTT, TYT88 or Talkpod; everything
	 * else gets the EditText filter.
	 */
	public static int getDefaultFilterType(Activity activity){
		if(Config.isSpecialScreen()||Config.isSimpleViewVersion())
			return FilterType_Keyboard;
		return AndroidUtil.isSmallScreen(activity)&&!Config.IsRedPTTVersion()&&!Config.isTYT88Device()&&!Config.isTalkpodDevice()?FilterType_Keyboard:FilterType_EditText;
	}
	public static int getDefaultNightVision(){
		if(Config.isToooairVersion())
			return 2;
		return 0;
	}

	public static boolean getDefaultEnableWebRtcAecm() {
		return Config.VersionType != Config.VERSION_Fangzoushi;
	}
	/**
	 * Returns true whenever the screen is not small. Small-screen devices get true only on Zfy
	 * builds.
	 */
	public static boolean getDefaultEnableAudioChat(Context context){
		return !AndroidUtil.isSmallScreen(context)||Config.IsZfyVersion();
	}

	public static boolean getDefaultKeepScreenOnAllTime(){
		return Build.MODEL.equals("A7")||Config.VersionType==374||Config.VersionType==Config.VERSION_ZIVER;
	}

	/**
	 * VERSION_ZIVER gets GeographicLocation (1); every other build gets LatitudeAndLongitude (0).
	 */
	public static int getDefaultWatermarkLocation(){
		if(Config.VersionType==Config.VERSION_ZIVER)
			return Constant.WatermarkLocation_GeographicLocation;
		else
			return Constant.WatermarkLocation_LatitudeAndLongitude;
	}

	public static boolean getDefaultEnableH265(){
		return Config.VersionType == Config.VERSION_Chenyida_PR1||Config.VersionType == Config.VERSION_Chenyida_PR2;
	}

	public static boolean getDefaultReceiveVibration(){
		return Config.VersionType == Config.VERSION_Corrservic;
	}

	/**
	 * MODEL "e320" gets 30 and VersionType 139 gets 9, matching the getDefaultLoudnessEnhance
	 * values for those two cases; all others get 20.
	 */
	public static int getDefaultMaxLoudnessEnhance(){
		if(Build.MODEL.equals("e320"))
			return 30;
		else if(Config.VersionType==139)
			return 9;
		return 20;
	}

	public static boolean getDefaultHangUpGroup(){
		return Config.VersionType == Config.VERSION_Yudongjianyu;
	}

	public static boolean getDefaultEnableCallPhone(){
		return Config.VersionType == Config.VERSION_Yudongjianyu;
	}
	public static boolean getDefaultAutomaticRotation(){
		return Config.isToooairVersion()||Config.VersionType == Config.VERSION_Lidercom;
	}

	public static Integer getDefaultSendSOSAlarmType(){
		if(Build.MODEL.equals("T3801"))
			return SendSOSAlarmType_Alarm;
		return SendSOSAlarmType_Success;
	}

	public static boolean getDefaultShowSpeakerGroupName(){
		return Config.VersionType == Config.VERSION_Yudongjianyu;
	}
	public static int getDefaultMaxBluetoothLoudnessEnhance(){
		if(Config.VersionType ==Config.VERSION_WLT)
			return 30;
		return 20;
	}

	public static int getDefaultAecmDelay(){
		return 250;
	}

	public static int getDefaultAudioBitRate(){
		return 30000;
	}

	public static int getDefaultAutoExitAPPTime(){
		return 300;
	}

	public static boolean getDefaultAutoLogOff(){
		return true;
	}

	public static int getDefaultAvailableAccuracy(){
		return 50;
	}

	public static int getDefaultAvailableSatelliteCount(){
		return 4;
	}

	public static int getDefaultAvailableSatelliteSnr(){
		return 30;
	}

	public static float getDefaultBaseHeight(){
		return 0.0F;
	}

	/**
	 * From here the getters return fixed literals. The bitrate getters repeat the numbers of the
	 * BitRate_* constants as separate literals, so editing a constant does not change the matching
	 * getter, and both must be updated together.
	 */
	public static int getDefaultBitRateHigh1080P(){
		return 3040000;
	}

	public static int getDefaultBitRateHigh360P(){
		return 900000;
	}

	public static int getDefaultBitRateHigh480P(){
		return 1350000;
	}

	public static int getDefaultBitRateHigh720P(){
		return 2025000;
	}

	public static int getDefaultBitRateLocalHigh1080P(){
		return 16000000;
	}

	public static int getDefaultBitRateLocalHigh360P(){
		return 2000000;
	}

	public static int getDefaultBitRateLocalHigh480P(){
		return 4000000;
	}

	public static int getDefaultBitRateLocalHigh720P(){
		return 8000000;
	}

	public static int getDefaultBitRateLocalMiddle1080P(){
		return 8000000;
	}

	public static int getDefaultBitRateLocalMiddle360P(){
		return 1000000;
	}

	public static int getDefaultBitRateLocalMiddle480P(){
		return 2000000;
	}

	public static int getDefaultBitRateLocalMiddle720P(){
		return 4000000;
	}

	public static int getDefaultBitRateLow1080P(){
		return 1350000;
	}

	public static int getDefaultBitRateLow360P(){
		return 400000;
	}

	public static int getDefaultBitRateLow480P(){
		return 600000;
	}

	public static int getDefaultBitRateLow720P(){
		return 900000;
	}

	public static int getDefaultBitRateMiddle1080P(){
		return 2025000;
	}

	public static int getDefaultBitRateMiddle360P(){
		return 600000;
	}

	public static int getDefaultBitRateMiddle480P(){
		return 900000;
	}

	public static int getDefaultBitRateMiddle720P(){
		return 1350000;
	}

	public static int getDefaultBuKongQiuSpeed(){
		return 10;
	}

	public static int getDefaultCarRolloverMax(){
		return 300;
	}

	public static int getDefaultCarRolloverMin(){
		return 60;
	}

	public static int getDefaultClimbingHeight(){
		return 50;
	}

	/**
	 * Returns 1, which is the value of DealearPasswordMode_Local.
	 */
	public static int getDefaultDealerPasswordMode(){
		return 1;
	}

	/**
	 * Both credential defaults are null rather than an empty string, so a caller using them must
	 * handle a missing value.
	 */
	public static String getDefaultDisPwd(){
		return null;
	}

	public static String getDefaultDisUser(){
		return null;
	}

	public static boolean getDefaultDisplaySOS(){
		return false;
	}

	public static boolean getDefaultEnableAecmWebRtcNs(){
		return true;
	}

	public static boolean getDefaultEnableAudioFEC(){
		return false;
	}

	public static boolean getDefaultEnableGetPhotoOnMessage(){
		return true;
	}

	public static boolean getDefaultEnableLocaleLog(){
		return false;
	}

	public static boolean getDefaultEnableMediaRecorder(){
		return false;
	}

	public static boolean getDefaultEnableNewAudioProtocol(){
		return true;
	}

	public static boolean getDefaultEnableNewMessageProtocol(){
		return true;
	}

	public static boolean getDefaultEnablePickPhotoOnMessage(){
		return false;
	}

	public static boolean getDefaultEnableQRCode(){
		return false;
	}

	public static boolean getDefaultEnableSaveLocalAudio(){
		return true;
	}

	public static boolean getDefaultEnableSendFile(){
		return false;
	}

	public static boolean getDefaultEnableWebRtcNs(){
		return false;
	}

	public static boolean getDefaultEnableWebRtcNsWhenPlay(){
		return false;
	}

	public static boolean getDefaultEnterSpeakerGroup(){
		return false;
	}

	public static int getDefaultHangUpGroupTime(){
		return 30;
	}

	public static int getDefaultHeartTimeLevel(){
		return 5;
	}

	public static boolean getDefaultHoldCpuWhenPatrol(){
		return true;
	}

	public static boolean getDefaultIPTest(){
		return false;
	}

	public static int getDefaultKnobFunction(){
		return 0;
	}

	public static int getDefaultMaxInviteCount(){
		return 10;
	}

	public static int getDefaultMaxMessageCount(){
		return 1000;
	}

	public static int getDefaultMaxSendFileLength(){
		return 100;
	}

	public static int getDefaultMaxVideoVolume(){
		return 20;
	}

	public static String getDefaultMqttUrl(){
		return "tcp://203.0.113.10:11883";
	}

	public static int getDefaultNormalMinStorage(){
		return 200;
	}

	public static int getDefaultNormalMinStorageCache(){
		return 500;
	}

	public static int getDefaultPatrolGpsTime(){
		return 180000;
	}

	public static int getDefaultPocLogType(){
		return 1;
	}

	public static int getDefaultReceiveVibrationTimes(){
		return 10;
	}

	public static int getDefaultServerTimeZoneEn(){
		return -7;
	}

	public static boolean getDefaultSetSpkAddGroupName(){
		return false;
	}

	public static int getDefaultSleepTimeRate(){
		return 10;
	}

	public static boolean getDefaultStandbyDisplay(){
		return true;
	}

	public static int getDefaultStartPTTIntervalTime(){
		return 300;
	}

	public static int getDefaultStartSendPrompt(){
		return 0;
	}

	public static int getDefaultTakePictureResolution(){
		return 720;
	}

	public static int getDefaultTakePictureResolutionLevel(){
		return 4;
	}

	public static boolean getDefaultTestMode(){
		return false;
	}

	/**
	 * Returns -1, below the non-negative numbers that most other defaults here use.
	 */
	public static int getDefaultTestValue(){
		return -1;
	}

	public static int getDefaultUploadFileProcessInterval(){
		return 1000;
	}

	public static int getDefaultUvcFrameFormat(){
		return 1;
	}

	public static int getDefaultValidGpsTime(){
		return 600000;
	}

	public static boolean getDefaultVideoFullScreen(){
		return false;
	}

	public static boolean getDefaultVoiceCallFec(){
		return false;
	}

	public static int getDefaultZFYMinStorage(){
		return 500;
	}

	public static int getDefaultZFYMinStorageCache(){
		return 500;
	}

	/**
	 * Returns 1, which equals ZiverMode_RecordVideo.
	 */
	public static int getDefaultZiverMode(){
		return 1;
	}

	/**
	 * Keys for the local bitrate tiers. Their defaults come from the getDefaultBitRateLocal*
	 * getters, which return the BitRate_Local_* numbers.
	 */
	public static String BitRateLocalHigh1080P = "BitRateLocalHigh1080P";
	public static String BitRateLocalMiddle1080P = "BitRateLocalMiddle1080P";
	public static String BitRateLocalHigh720P = "BitRateLocalHigh720P";
	public static String BitRateLocalMiddle720P = "BitRateLocalMiddle720P";
	public static String BitRateLocalHigh480P = "BitRateLocalHigh480P";
	public static String BitRateLocalMiddle480P = "BitRateLocalMiddle480P";
	public static String BitRateLocalHigh360P = "BitRateLocalHigh360P";
	public static String BitRateLocalMiddle360P = "BitRateLocalMiddle360P";


	public static String Palette="Palette";

	/**
	 * getAudioSuffix reads these two codes. Both are non-final, so reassigning one changes which
	 * suffix that method returns.
	 */
	public static int AudioFormat_WAV = 1;
	public static int AudioFormat_AAC = 2;

	public static String StartPTTIntervalTime = "StartPTTIntervalTime";

	public static String HeartTimeLevel = "HeartTimeLevel";
	public static String SleepTimeRate = "SleepTimeRate";

	public static String VoiceFlag_None="None";
	/**
	 * "RecordAudio" is also the stored string of SaveAudio, so the two compare equal.
	 */
	public static String VoiceFlag_LoopPlay="RecordAudio";

	public static String AvailableAccuracy="AvailableAccuracy";
	public static String AvailableSatelliteCount="AvailableSatelliteCount";
	public static String AvailableSatelliteSnr="AvailableSatelliteSnr";

	public static String EnableNewMessageProtocol = "EnableNewMessageProtocol";
	public static String EnableNewAudioProtocol = "EnableNewAudioProtocol";

	public static String ReverseGeoCode = "ReverseGeoCode";

	public static String VoiceCallFec = "VoiceCallFec";

	public static String KeepScreenOnWhenVideo = "KeepScreenOnWhenVideo";
	public static String EnableH265 = "EnableH265";

	public static String ScreenOrientation = "ScreenOrientation";

	/**
	 * The KeepScreenOnFlag strings overlap other flag sets: "Video" is also SensorFlag_Video and
	 * CanReleaseCPUFlag_Video.
	 */
	public static String KeepScreenOnAllTime = "KeepScreenOnAllTime";
	public static String KeepScreenOnFlag_Video = "Video";
	public static String KeepScreenOnFlag_TmpGroup = "TmpGroup";
	public static String KeepScreenOnFlag_Force = "Force";
	public static String KeepScreenOnFlag_AllTime = "AllTime";

	public static String VoiceLowBatteryIntervalTime = "VoiceLowBatteryIntervalTime";

	public static String SensorFlag_FallDetection = "FallDetection";
	public static String SensorFlag_Video = "Video";
	public static String SensorFlag_Get = "Get";
	public static String SensorFlag_Ziver = "Ziver";

	public static final String PrivateCallAlarm = "PrivateCallAlarm";

	public static String WatermarkLocation = "WatermarkLocation";
	/**
	 * Numbered 0 and 1. getDefaultWatermarkLocation returns one of them, and because both fields
	 * are non-final it reflects any reassignment.
	 */
	public static int WatermarkLocation_LatitudeAndLongitude = 0;
	public static int WatermarkLocation_GeographicLocation = 1;

	public static String FallDetectionAngle = "FallDetectionAngle";
	public static String FallDetectionTime = "FallDetectionTime";

	public static String ReceiveVibration = "ReceiveVibration";
	public static String ReceiveVibrationTimes = "ReceiveVibrationTimes";

	public static String EnableDynamicIFrame = "EnableDynamicIFrame";

	public static String LowBatteryValue = "LowBatteryValue";

	public static String KeepAudioTrackWhenVideo = "KeepAudioTrackWhenVideo";

	public static String EnableAsynchronousMediacodecMode = "EnableAsynchronousMediacodecMode";

	public static String EnableWebRtcNsWhenPlay = "EnableWebRtcNsWhenPlay";

	/**
	 * getDefaultScreenOrientation reads this key rather than ScreenOrientation, with
	 * getDefaultAutomaticRotation() as the fallback.
	 */
	public static String AutomaticRotation = "AutomaticRotation";

	public static String SensorFlag_Default = "Default";

	public static String UnencryptedPassword = "UnencryptedPassword";

	/**
	 * VideoWidth and VideoHeight are separate keys, one per dimension, so both must be saved
	 * together to keep a consistent size.
	 */
	public static String VideoWidth = "VideoWidth";

	public static String VideoHeight = "VideoHeight";

	public static String VideoIFrameInterval = "VideoIFrameInterval";

	public static final String BluetoothAudioMode = "BluetoothAudioMode";

	public static String MaxLoudnessEnhance = "MaxLoudnessEnhance";

	public static String UvcFrameFormat = "UvcFrameFormat";

	public static String Flag_Jingyin_Video = "Jingyin_Video";

	public static String ServerTimeZoneEn = "ServerTimeZoneEn";
}
