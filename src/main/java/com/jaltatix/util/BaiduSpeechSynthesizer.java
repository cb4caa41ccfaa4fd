/*
 * Wraps the Baidu speech synthesizer for the owning PocService. The constructor copies voice model
 * files from the app assets into a BaiDuTTS folder under the app files directory, then configures
 * and authorizes one synthesizer instance. Setup is skipped on one specific device model and when
 * DexUtil reports the TTS dex is absent. In that case the synthesizer stays null, so speak and
 * stop do nothing and isSuccess stays false. Finished utterances go back to the service through
 * the inner listener.
 */
package com.jaltatix.util;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.jaltatix.PocService;
import com.jaltatix.common.Config;

public class BaiduSpeechSynthesizer {
	/**
	 * Null until initialTts runs; speak and stop check it before use.
	 */
	private SpeechSynthesizer mSpeechSynthesizer;
	private PocService service;
    /**
     * Folder holding the copied model files. initialEnv sets and fills it and initialTts reads it,
     * so initialEnv must run first.
     */
    private String baiduDirPath;
    private static final String ApiKey = "YOUR_BAIDU_API_KEY";
    private static final String SecretKey = "YOUR_BAIDU_SECRET_KEY";
    private static final String AppId = "YOUR_BAIDU_APP_ID";
    private static final String ApiKey_iptalkie = "YOUR_BAIDU_API_KEY_ALT";
    private static final String SecretKey_iptalkie = "YOUR_BAIDU_SECRET_KEY_ALT";
    private static final String AppId_iptalkie = "YOUR_BAIDU_APP_ID_ALT";
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    private static final String BAIDU_DIR_NAME = "BaiDuTTS";
    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    private static final String LICENSE_FILE_NAME = "bd_license";
	private static final String ENGLISH_TEXT_MODEL_NAME = "bd_etts_text_en.dat";
	private static final String ENGLISH_SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female_en.dat";
	private static final String TAG = BaiduSpeechSynthesizer.class.getSimpleName();
	/**
	 * Holds the offline authorization result from initialTts; it stays false when initialization
	 * was skipped.
	 */
	private boolean isSuccess = false;
	public BaiduSpeechSynthesizer(PocService service) {
		this.service = service;

		if (Build.MODEL.equals("MI 5s Plus")) {
			return;
		}
		if (DexUtil.isBaiduTtsDexExist()) {
			// Order matters: initialTts points the engine at files under baiduDirPath, which only
			// exist once initialEnv has set the path and copied them.
			initialEnv();
			initialTts();
		}
	}

	class BaiduSpeechSynthesizerListener implements SpeechSynthesizerListener {

		@Override
		public void onError(String utteranceId, SpeechError error) {
			Log.e("MySpeechSynthesizer", utteranceId);
		}

		@Override
		public void onSpeechFinish(String utteranceId) {
			// Because speak passes the text as the utterance id, the service receives the spoken
			// text itself here.
			service.onPlayTTSEnd(utteranceId);
		}

		@Override
		public void onSpeechProgressChanged(String utteranceId, int progress) {

		}

		@Override
		public void onSpeechStart(String utteranceId) {

		}

		@Override
		public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {

		}

		@Override
		public void onSynthesizeFinish(String utteranceId) {

		}

		@Override
		public void onSynthesizeStart(String utteranceId) {

		}
	}
	
	/**
	 * Returns -1 for empty text or an uninitialized engine, otherwise the synthesizer's own result
	 * code. When isStop is set, current speech is cancelled before the new text is handed over.
	 */
	public int speak(String text,boolean isStop) {
		if (TextUtils.isEmpty(text))
			return -1;
		if (mSpeechSynthesizer != null) {
			if (isStop)
				stop();
			// The text doubles as the utterance id that the listener callbacks receive.
			return mSpeechSynthesizer.speak(text, text);
		}
		return -1;
	}

	public void stop() {
		if (mSpeechSynthesizer != null) {
			mSpeechSynthesizer.stop();
		}
	}
	
	private void initialEnv() {
		if (baiduDirPath == null) {
			baiduDirPath = AndroidUtil.getFilesDir(service) + "/"
					+ BAIDU_DIR_NAME;
		}
		// The Chinese models sit at the asset root and the English ones under an english/ asset
		// folder; all four land flat in the same directory.
		CommonUtil.makeDir(baiduDirPath);
		AndroidUtil.copyFromAssetsToSdcard(service, false,
				SPEECH_FEMALE_MODEL_NAME, baiduDirPath + "/"
						+ SPEECH_FEMALE_MODEL_NAME);
		AndroidUtil.copyFromAssetsToSdcard(service, false, TEXT_MODEL_NAME,
				baiduDirPath + "/" + TEXT_MODEL_NAME);
		AndroidUtil.copyFromAssetsToSdcard(service, false,
				"english/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME, baiduDirPath
						+ "/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME);
		AndroidUtil.copyFromAssetsToSdcard(service, false, "english/"
				+ ENGLISH_TEXT_MODEL_NAME, baiduDirPath + "/"
				+ ENGLISH_TEXT_MODEL_NAME);
	}

	private void initialTts() {
		mSpeechSynthesizer = SpeechSynthesizer.getInstance();
		mSpeechSynthesizer.setAppId(AppId);
		mSpeechSynthesizer.setApiKey(ApiKey, SecretKey);
		// For Config.VersionType 43 or 208 the alternate credentials overwrite the defaults set
		// just above.
		if (Config.VersionType == 43 || Config.VersionType == 208) {
			mSpeechSynthesizer.setAppId(AppId_iptalkie);
			mSpeechSynthesizer.setApiKey(ApiKey_iptalkie, SecretKey_iptalkie);
		}
		mSpeechSynthesizer.setContext(service);
		mSpeechSynthesizer.setSpeechSynthesizerListener(new BaiduSpeechSynthesizerListener());
		// These paths must match the file names initialEnv copied into baiduDirPath.
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, baiduDirPath + "/" + TEXT_MODEL_NAME);
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,baiduDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_LICENCE_FILE,baiduDirPath + "/" + LICENSE_FILE_NAME);
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI);
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "7");
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "3");
		mSpeechSynthesizer.setAudioStreamType(Config.getCurrentStreamType(service));

		// The engine is initialized in MIX mode before the English models are loaded. The auth
		// call that follows sets isSuccess from the offline result only.
		mSpeechSynthesizer.initTts(TtsMode.MIX);
		mSpeechSynthesizer.loadEnglishModel(baiduDirPath + "/" + ENGLISH_TEXT_MODEL_NAME, baiduDirPath + "/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME);
		isSuccess = mSpeechSynthesizer.auth(TtsMode.MIX).isOfflineSuccess();
	}

	public boolean isSuccess() {
		return isSuccess;
	}
}
