/*
 * Plays received push-to-talk audio. PlayData pulls decoded PCM from the native engine and posts
 * it to a dedicated looper thread. That thread opens an AudioTrack on the first packet, applies
 * gain, optional noise suppression and mute rules, and writes 160-byte chunks. Session start and
 * stop also run on that thread, handling audio focus, broadcasts, screen, a GPIO line and the
 * start and end tones. While a session runs, compressed frames or raw PCM are collected and passed
 * to the service as a recording when it stops. OpenPlay must run before startPlay, stopPlay or
 * PlayData, because those methods dereference playThread.
 */
package com.jaltatix.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bozhou.mode.ModeManager;
import com.bozhou.mode.config.GlobalConfig;
import com.tellavik.chatapp.jni.GpioUtil;
import com.jaltatix.PocEngine;
import com.jaltatix.PocService;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.device.handler.MAX11;
import com.jaltatix.session.VideoSession;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.BluetoothUtil;
import com.jaltatix.util.ByteUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;
import com.google.webrtc.apm.WebRtcJni;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class PocPlayManager {
	private static PocPlayManager instance = null;

	private static final String TAG = PocPlayManager.class.getSimpleName();
	private PocService service = null;
	private PlayThread playThread;
	private boolean SaveAudio = false;
	private boolean SaveAudioLocal;
	private boolean needPlayEndVoice;
	/**
	 * Compressed frames appended by NotifyPlayDataCompress while SaveAudio is set; cleared in
	 * saveAudio.
	 */
	private ByteArrayOutputStream codeDataStream = new ByteArrayOutputStream();
	/**
	 * Raw PCM appended per packet in ActPlayData when both save flags are set; written to a WAV
	 * file in saveAudio.
	 */
	private ByteArrayOutputStream rawDataStream = new ByteArrayOutputStream();

	private AudioTrack audioTrack;
	private long lastPlayDataTime;
	private boolean isPlaying = false;
	private long startPlayTime;
	private long endPlayTime;
	private int loudnessEnhance;
	private LoudnessEnhancer loudnessEnhancer;
	/**
	 * Last gain sent to loudnessEnhancer, so that repeated per-chunk calls with the same value are
	 * skipped; reset to 0 whenever a new track is built.
	 */
	private int lastLoudnessEnhancerTargetGain;
	private int codeFormat;
	private WebRtcJni.WebRtcNs webRtcNs;
	private boolean EnableWebRtcNsWhenPlay;

	private PocPlayManager(PocService service) {
		this.service = service;
	}

	/**
	 * Lazy singleton with no synchronization; the service passed on later calls is ignored once
	 * the instance exists.
	 */
	public static PocPlayManager getInstance(PocService service) {
		if (instance == null) {
			instance = new PocPlayManager(service);
		}
		return instance;
	}

	/**
	 * Closes any previous track before building a new one, so at most one AudioTrack is held;
	 * resetting the cached gain forces the next setLoudnessEnhancerTargetGain call through to the
	 * new effect.
	 */
	public void CreateAudioTrack(int streamType) {
		Log.e(TAG, "CreateAudioTrack:audioTrack:" + audioTrack);
		AndroidUtil.closeAudioTrack(audioTrack);
		audioTrack = null;
		lastLoudnessEnhancerTargetGain = 0;

		int recBufSize = AudioTrack.getMinBufferSize(Config.Frequency, Config.ChannelConfiguration, Config.AudioEncoding);

		Log.e(TAG, "CreateAudioTrack:recBufSize:" + recBufSize);
		// The platform minimum is raised to at least 1600 bytes, for example a reported 640
		// becomes 1600, giving the stream more headroom against jitter.
		if (recBufSize < 1600) {
			recBufSize = 1600;
		}

		Log.e(TAG, "CreateAudioTrack:new AudioTrack");
		audioTrack = new AudioTrack(streamType, Config.Frequency, Config.ChannelConfiguration, Config.AudioEncoding, recBufSize, AudioTrack.MODE_STREAM);

		service.openDeviceSpeak("AudioTrack_" + audioTrack.getAudioSessionId());
		
		Log.e(TAG, "CreateAudioTrack:setStereoVolume");
		// 设置音量 相当于APP内部音量 和系统音量无关
		audioTrack.setStereoVolume(Config.getPTTStereoVolume(service), Config.getPTTStereoVolume(service));

		Log.e(TAG, "CreateAudioTrack:LoudnessEnhancer");
		if (Config.EnableLoudnessEnhancer() && Build.VERSION.SDK_INT >= 19) {
			try {
				// A missing effect class throws here and is caught, leaving playback to fall back
				// to software gain in ActPlayData.
				Class.forName("android.media.audiofx.LoudnessEnhancer");
				loudnessEnhancer = new LoudnessEnhancer(audioTrack.getAudioSessionId());
				loudnessEnhancer.setEnabled(true);
			} catch (Exception e) {
				Log.e(TAG, "Exception" + e.getMessage());
			}
		}
		Log.e(TAG, "CreateAudioTrack:end");
	}

	/**
	 * The value is in millibels as LoudnessEnhancer expects; for example loudnessEnhance 5 gives
	 * 500. Does nothing until an enhancer exists, and failures are only logged.
	 */
	public void setLoudnessEnhancerTargetGain(int value) {
		if (loudnessEnhancer != null) {
			try {
				if (lastLoudnessEnhancerTargetGain != value) {
					Log.e(TAG, "setLoudnessEnhancerTargetGain:" + value);
					loudnessEnhancer.setTargetGain(value);

					lastLoudnessEnhancerTargetGain = value;
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
	}

	public void startPlay() {
		playThread.startPlay();
	}

	public void stopPlay() {
		playThread.stopPlay();
	}



	/**
	 * Must be called once before any other playback call; the thread's handler is created
	 * asynchronously in run(), so messages sent before the looper starts are silently dropped.
	 */
	public void OpenPlay() {
        playThread = new PlayThread();
		playThread.setPriority( Thread.MAX_PRIORITY);//设置线程优先级
        playThread.start();
	}

	/**
	 * Runs from ActStopPlay on the play thread. Local saving writes the raw PCM as a WAV file and
	 * reports its path; otherwise the collected codec frames are reported with codeFormat. Both
	 * buffers and flags are always reset, even when saving is off.
	 */
	private void saveAudio(long duration) {
		Log.e(TAG, "SaveAudio：" + SaveAudio);

		if (SaveAudio) {
			if (SaveAudioLocal) {
				AndroidUtil.CheckAudioMemory(service);

				byte[] rawData = rawDataStream.toByteArray();
				Log.e(TAG, "rawData：" + rawData.length);
				String filePath = getSaveAudioPath();
				service.saveWavFile(rawData, filePath);

				// When the last speaker is this account, the recording is reported with id 0 and a
				// null name.
				if (service.getLastSpeakUserId() == service.GetId()) {
					service.NotifyData(null, 0, null, 2, filePath, "" + duration ,codeFormat);
				} else {
					service.NotifyData(null, service.getLastSpeakUserId(), service.getLastSpeakUserName(), 2, filePath, "" + duration,codeFormat);
				}
			} else {
				byte[] codeData = codeDataStream.toByteArray();
				Log.e(TAG, "codeData：" + codeData.length);

				if (service.getLastSpeakUserId() == service.GetId()) {
					service.NotifyData(codeData, 0, null, 2, null, "" + duration,codeFormat);
				} else {
					service.NotifyData(codeData, service.getLastSpeakUserId(), service.getLastSpeakUserName(), 2, null, "" + duration,codeFormat);
				}
			}
		}
		codeDataStream.reset();
		rawDataStream.reset();

		SaveAudio = false;
		SaveAudioLocal = false;
	}

    /**
     * Files are grouped per account and active group and named by speaker and a timestamp to the
     * second, so two saves for one speaker within the same second produce the same path.
     */
    public String getSaveAudioPath() {
		String now = CommonUtil.getTimeString("yyyyMMddHHmmss", Calendar.getInstance());
        String folder = Config.getAudioPath(service) + "/" + service.GetAccount() + "-group-" + service.GetActiveGroupId();

        CommonUtil.makeDir(folder);

        return folder + "/" + service.getLastSpeakUserName() + "-" + now + ".wav";
    }

	/**
	 * The argument is a byte count, not audio. Packets over 3200 bytes are not fetched or played,
	 * but the timestamp and the single-call exit timer are still updated.
	 */
	public void PlayData(int data) {
		if (data <= 3200) {
			byte[] daBuffer = new byte[data];
			PocEngine.GetAudioData(daBuffer, data);
			playThread.playData(daBuffer);
		}

		// Logs only gaps of more than 40 ms between packets, as a jitter diagnostic.
		if (System.currentTimeMillis() - lastPlayDataTime > 40) {
			Log.i(TAG, "PlayData interval time:" + (System.currentTimeMillis() - lastPlayDataTime));
		}
		lastPlayDataTime = System.currentTimeMillis();

		service.getExitSingleCallManager().postDelayExitSingleCall();
	}

	/**
	 * Always records the latest codec format so that saveAudio can label the frames, even when
	 * nothing is being buffered.
	 */
	public void NotifyPlayDataCompress(byte[] data, int codeFormat) {
		this.codeFormat = codeFormat;

		if (SaveAudio) {
			try {
				codeDataStream.write(data);
			} catch (IOException e) {
				Log.e(TAG, "NotifyRecordDataCompress:" + e.getMessage());
			}
		}
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	/**
	 * Serialises all playback work on one looper thread, so AudioTrack creation, writes and
	 * release never race each other.
	 */
	class PlayThread extends Thread {
		public static final int MSG_PLAY_DATA = 1;
		public static final int MSG_START_PLAY = 2;
		public static final int MSG_STOP_PLAY = 3;
		public Handler handler;

		public void run() {
			Looper.prepare();
			handler = new Handler(Looper.myLooper()) {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_PLAY_DATA:
						ActPlayData(msg);
						break;
					case MSG_START_PLAY:
						ActStartPlay();
						break;
					case MSG_STOP_PLAY:
						ActStopPlay();
						break;
					}
				}
			};
			Looper.loop();
		}

		public void playData(byte[] bytes) {
			if (handler != null) {
				Message message = handler.obtainMessage(MSG_PLAY_DATA, bytes);
				handler.sendMessage(message);
			}
		}

		public void startPlay() {
			if (handler != null) {
				Message message = handler.obtainMessage(MSG_START_PLAY);
				handler.sendMessage(message);
			}
		}

		public void stopPlay() {
			if (handler != null) {
				Message message = handler.obtainMessage(MSG_STOP_PLAY);
				handler.sendMessage(message);
			}
		}

		/**
		 * Starts a session implicitly if the first packet arrives before startPlay. The data is
		 * then fed in 160-byte chunks; any remainder is not played, for example 500 bytes gives 3
		 * chunks and 20 bytes skipped.
		 */
		public void ActPlayData(Message msg) {
			Log.i(TAG, "ActPlayData:audioTrack:" + audioTrack);

			if (!isPlaying) {
				ActStartPlay();
			}

			if (audioTrack == null) {
				return;
			}

			Log.i(TAG, "ActPlayData:IsCallStateIDLE:" + AndroidUtil.IsCallStateIDLE(service));

			// 系统通话中不放音
			if (!AndroidUtil.IsCallStateIDLE(service)) {
				return;
			}
			// On MAX11 the packet is dropped while the mic/horn state is 2, or in multi-private
			// mode with the "message" pattern.
			if(Build.MODEL.equals("MAX11")){
				if (MAX11.getMicHornUse() == 2){
					return;
				}
				String pattern  = MAX11.getNotifyPattern();
				ModeManager.Mode mode = MAX11.getCurrentMode();
				if(mode ==ModeManager.Mode.MULTI_PRIVATE && pattern.equals("message")){
					return;
				}
			}

			try {
				if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
					Log.i(TAG, "ActPlayData:play");
					audioTrack.play();
				}

				byte[] data = (byte[]) msg.obj;

				byte[] subdata = new byte[160];

				int N = data.length / 160;

				for (int i = 0; i < N; i++) {
					System.arraycopy(data, i * 160, subdata, 0, 160);

					// The gain path depends on the state: voice calls use the video-volume rules,
					// the absence of an enhancer falls back to software scaling, and otherwise the
					// hardware effect is used.
					if(service.existVoiceCallSession()){
						adjustVolume(subdata);
					}
					else if (loudnessEnhancer == null) {
						// This assignment persists for the rest of the session, so once the
						// headset check passes, all later chunks use 50 as well.
						if(((AudioManager)service.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn() && Build.MODEL.equals("L5")){
							loudnessEnhance = 50;
						}
						// Software gain factor: loudnessEnhance 10 gives 2, and the forced 50
						// gives 10. DJ016 boards use the raw value, and factors of 1 or less leave
						// the PCM unchanged.
						int intvalue = loudnessEnhance / 5;
						if(Build.BOARD.equals("DJ016")){
							intvalue = loudnessEnhance;
						}
						
						if (intvalue > 1) {
							CommonUtil.raisePCM(subdata, intvalue);
						}
					} else {
						setLoudnessEnhancerTargetGain(loudnessEnhance * 100);
					}

					short[] pcmData = ByteUtil.toShortArray(subdata);
					if(EnableWebRtcNsWhenPlay ){
						// The suppressor is created lazily and kept across sessions once enabled.
						if(webRtcNs == null){
							webRtcNs = new WebRtcJni.WebRtcNs(8000,2);
						}
						if(webRtcNs!= null) {
							short[] processedData = webRtcNs.process(pcmData,10);
							if (processedData != null) {
								pcmData = processedData;
							}
							Log.i(TAG, "ns process");
						}
					}

					// Preferences are reread for every chunk, so changes take effect
					// mid-transmission.
					boolean DisplaySoundMode = AndroidUtil.loadSharedPreferences(service, "DisplaySoundMode", false);
					Log.i(TAG, "ActPlayData:DisplaySoundMode:" + DisplaySoundMode);
					boolean writeE = true;
					if (DisplaySoundMode) {
						int SoundMode = AndroidUtil.loadSharedPreferences(service, "SoundMode", 0);
						Log.i(TAG, "ActPlayData:SoundMode:" + SoundMode);

						if (SoundMode == 2) {
							writeE = false;
						}
					}

					// In a voice call, the call session's mute flag decides muting; otherwise any
					// bidirectional video session mutes group playback.
					if (service.getMainView() != null && service.getMainView().getVideoSessionManager() != null) {
						boolean muteByVideoSession = false;
						if (service.existVoiceCallSession()) {
							muteByVideoSession = service.getMainView().getVideoSessionManager().getVideoSessionByMode(VideoSession.VIDEO_MODE_VOICECALL).isMute();
						}
						else {
							muteByVideoSession = service.getMainView().getVideoSessionManager().getBidirectionalVideoSessionCount() > 0;
						}

						if (muteByVideoSession) {
							writeE = false;
						}
					}

					if (!HyteraPDCManager.getInstance(service).isAllowedAcceptCall()) {
						writeE = false;
					} else {
						HyteraPDCManager.getInstance(service).setCallStateRunning(true);
					}

					// When the chunk is allowed but hang-up-group muting applies, nothing is
					// written at all, unlike the silence path below.
					if (writeE) {
						boolean MuteWhenHangUp = AndroidUtil.loadSharedPreferences(service, Constant.HangUpGroup, Constant.getDefaultHangUpGroup());
						if (!MuteWhenHangUp || !HangUpGroupManager.getInstance(service).isHangUpGroup()) {
							audioTrack.write(pcmData, 0, pcmData.length);
							Log.i(TAG, "ActPlayData:write zero");
						}
					} else {
						// 不放音时写入静音数据
						byte[] silence = new byte[160];
						audioTrack.write(silence, 0, 160);
						Log.i(TAG, "ActPlayData:write data");
					}

					// During voice calls, each played chunk is also handed to the recorder as
					// far-end reference audio.
					if(service.existVoiceCallSession()){
						AudioRecordManager.getInstance(PocService.Self).bufferFarend(pcmData, pcmData.length);
					}
				}

				// The whole packet is stored, including any tail that was not played. An exception
				// in the loop above skips this step for that packet.
				if (SaveAudio && SaveAudioLocal) {
					rawDataStream.write(data, 0, data.length);
				}
			} catch (Exception ex) {
				Log.e(TAG, "Exception:" + ex.getMessage());
			}
		}

		/**
		 * XWELLT8 devices always scale down to 1/8. Otherwise VideoVolume 10 is neutral: 13 gives
		 * enhancer gain 600, 7 scales samples by 0.7, and this applies only if the enhancer exists
		 * for values above 10.
		 */
		private void adjustVolume(byte[] subdata) {
			if (Config.isXWELLT8Devices()) {
				CommonUtil.raisePCM(subdata, 1/8.0f);
			} else if (Config.canControlVideoVolume()) {
				int value = AndroidUtil.loadSharedPreferences(PocService.Self, "VideoVolume", Constant.getDefaultVideoVolume());
				if (value > 10) {
					setLoudnessEnhancerTargetGain((value - 10) * 200);
				} else if (value < 10) {
					CommonUtil.raisePCM(subdata, value / 10.0f);
				}
			}
		}

		/**
		 * Idempotent while a session is active. In a voice call, recording and the start tone are
		 * disabled; otherwise both come from preferences, and the tone is cancelled by video,
		 * MAX11 message mode, hang-up muting or the Hytera check.
		 */
		public void ActStartPlay() {
			if (isPlaying) {
				return;
			}

			Log.e(TAG, "ActStartPlay");

			isPlaying = true;

			if (service.existVoiceCallSession()) {
				SaveAudio = false;
				SaveAudioLocal = false;
				needPlayEndVoice = false;
			} else {
				SaveAudio = AndroidUtil.loadSharedPreferences(service, "RecordAudio", Constant.getDefaultSaveAudio());
				SaveAudioLocal = AndroidUtil.loadSharedPreferences(service, "SaveAudioLocal", Constant.getDefaultSaveAudioLocal());
				Log.e(TAG, "SaveAudio:" + SaveAudio);
				Log.e(TAG, "SaveAudioLocal:" + SaveAudioLocal);

				needPlayEndVoice = true;

				if (service.getMainView() != null && service.getMainView().getVideoSessionManager() != null) {
					int bidirectionalVideoSessionCount = service.getMainView().getVideoSessionManager().getBidirectionalVideoSessionCount();
					if (bidirectionalVideoSessionCount > 0) {
						needPlayEndVoice = false;
					}
				}

				if(Build.MODEL.equals("MAX11")){
					String pattern  = MAX11.getNotifyPattern();
					ModeManager.Mode mode = MAX11.getCurrentMode();
					if(mode ==ModeManager.Mode.MULTI_PRIVATE && pattern.equals("message")){
						needPlayEndVoice = false;
					}
				}

				boolean MuteWhenHangUp = AndroidUtil.loadSharedPreferences(service, Constant.HangUpGroup, Constant.getDefaultHangUpGroup());
				if (MuteWhenHangUp) {
					if (HangUpGroupManager.getInstance(service).isHangUpGroup()) {
						needPlayEndVoice = false;
					}
				}

				if (!HyteraPDCManager.getInstance(service).isAllowedAcceptCall()) {
					needPlayEndVoice = false;
				}

				if (needPlayEndVoice) {
					Log.e(TAG, "playVoice");
					service.playVoice(2);
				}
			}

			Log.e(TAG, "checkBluetoothPlay");
			// The route check runs before the track is created, and the track is built with the
			// stream type current at this moment.
			service.checkPlay();

			Log.e(TAG, "CreateAudioTrack");
			CreateAudioTrack(Config.getCurrentStreamType(service));

			Log.e(TAG, "requestAudioFocus");
			AndroidUtil.requestAudioFocus(service);

			Log.e(TAG, "sendBroadcast");
			AndroidUtil.sendBroadcast(service, "com.jaltatix.ptt.startplay");

			T706Manager.getInstance(service).onReceivePTTStart();

			startPlayTime = System.currentTimeMillis();

			if(Build.MODEL.equals("MAX11")){
				if(GlobalConfig.isWakeInCall(service)){
					AndroidUtil.ScreenOn(service,false);
				}
			}else {
				boolean BrightScreenWhenReceiving = AndroidUtil.loadSharedPreferences(service, "BrightScreenWhenReceiving", Constant.getDefaultBrightScreenWhenReceiving());
				if (BrightScreenWhenReceiving) {
					AndroidUtil.ScreenOn(service, false);
				}
			}

			// Gain is fixed for the session here; with Bluetooth connected, the larger of the two
			// preferences wins, for example 5 and 8 give 8.
			loudnessEnhance = AndroidUtil.loadSharedPreferences(service, "LoudnessEnhance", Constant.getDefaultLoudnessEnhance());
			Log.t(service, TAG, "loudnessEnhance:" + loudnessEnhance);

			if (BluetoothUtil.isBluetoothConnected(service)) {
				int BluetoothLoudnessEnhance = AndroidUtil.loadSharedPreferences(service, Constant.BluetoothLoudnessEnhance, Constant.getDefaultBluetoothLoudnessEnhance());
				Log.t(service, TAG, "setLoudnessEnhancerTargetGain:BluetoothLoudnessEnhance:" + BluetoothLoudnessEnhance);

				if (loudnessEnhance < BluetoothLoudnessEnhance) {
					loudnessEnhance = BluetoothLoudnessEnhance;
				}
			}
			GpioUtil.setGPIO(18,1);

			EnableWebRtcNsWhenPlay = AndroidUtil.loadSharedPreferences(service, Constant.EnableWebRtcNsWhenPlay, Constant.getDefaultEnableWebRtcNsWhenPlay());

			if(Build.MODEL.equals("MAX11")){
				// Mic/horn state 0 is raised to 1 for the session and put back to 0 in
				// ActStopPlay.
				if(MAX11.getMicHornUse() == 0){
					MAX11.setMicHornUse(1);
				}
			}
		}

		/**
		 * Does nothing unless a session is active. Releases the track and effect, then decides on
		 * the end tone; needPlayEndVoice keeps its value from ActStartPlay and can only be cleared
		 * further here.
		 */
		public void ActStopPlay() {
			Log.e(TAG, "ActStopPlay");
			if (isPlaying) {
				isPlaying = false;

				endPlayTime = System.currentTimeMillis();

				Log.e(TAG, "closeAudioTrack：" + audioTrack);
				AndroidUtil.closeAudioTrack(audioTrack);
				audioTrack = null;
				if (loudnessEnhancer != null) {
					loudnessEnhancer.release();
				}
				loudnessEnhancer = null;

				AndroidUtil.abandonAudioFocus(service);

				AndroidUtil.sendBroadcast(service, "com.jaltatix.ptt.stopplay");

				if(Build.MODEL.equals("MAX11")){
					String pattern  = MAX11.getNotifyPattern();
					ModeManager.Mode mode = MAX11.getCurrentMode();
					if(mode ==ModeManager.Mode.MULTI_PRIVATE && pattern.equals("message")){
						needPlayEndVoice = false;
					}
				}
				boolean MuteWhenHangUp = AndroidUtil.loadSharedPreferences(service, Constant.HangUpGroup, Constant.getDefaultHangUpGroup());
				if (MuteWhenHangUp) {
					if (HangUpGroupManager.getInstance(service).isHangUpGroup()) {
						needPlayEndVoice = false;
					}
				}

				if (!HyteraPDCManager.getInstance(service).isAllowedAcceptCall()) {
					needPlayEndVoice = false;
				}

				if (needPlayEndVoice) {
					Log.e(TAG, "playVoice");
					if (BluetoothUtil.isBluetoothConnected(service)) {
						// With Bluetooth, the end tone is delayed 300 ms on this same looper,
						// after the track has already been closed.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								service.playVoice(3);
							}
						}, 300);
					} else {
						service.playVoice(3);
					}
				}

				T706Manager.getInstance(service).onReceivePTTEnd();

				if (Config.VersionType == Config.VERSION_kirisun_T60 && BluetoothUtil.isBluetoothConnected(service)) {
					AudioManager am = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
					am.setMode(AudioManager.MODE_NORMAL);

					Log.e(TAG, "setMode:MODE_NORMAL");
				}

				// Duration is truncated to whole seconds with a minimum of 1: 2.7 s gives 2, and
				// 0.4 s gives 1.
				long callTime = (endPlayTime - startPlayTime) / 1000;
				if (callTime == 0) {
					callTime = 1;
				}
				saveAudio(callTime);

				AndroidUtil.releaseScreen();
				GpioUtil.setGPIO(18,0);

				if(Build.MODEL.equals("MAX11")){
					if(MAX11.getMicHornUse() == 1){
						MAX11.setMicHornUse(0);
					}
				}
			}
		}
	}
}
