// Stand-in for the Baidu TTS engine: hands the text to Android's TextToSpeech and reports its progress to the listener.
package com.baidu.tts.client;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_TTS_LICENCE_FILE = "tts_licence_file";
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_VOLUME = "vol";
    public static final String MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI = "HIGH_SPEED_SYNTHESIZE_WIFI";

    private static SpeechSynthesizer instance;

    private Context context;
    private SpeechSynthesizerListener listener;
    private final Map<String, String> params = new HashMap<String, String>();
    private int streamType = AudioManager.STREAM_MUSIC;
    private TextToSpeech tts;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    // The keys are for the licence server, which this stand-in doesn't have (auth() refuses).
    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /**
     * Every key is stored, but speak reads back only speed and volume, so speaker, mix mode and
     * model file settings change nothing here.
     */
    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int setAudioStreamType(int streamType) {
        this.streamType = streamType;
        return 0;
    }

    public int initTts(TtsMode mode) {
        if (tts != null) {
            return 0;
        }
        // Returns 0 at once while Android starts its engine in the background; a failed start
        // reaches the listener's onError with a null utterance id, not the return value as in
        // Baidu's initTts.
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS && listener != null) {
                    listener.onError(null, new SpeechError(status, "TextToSpeech init failed"));
                }
            }
        });
        // Only start, done and error are forwarded, so onSynthesizeDataArrived and
        // onSpeechProgressChanged never fire, unlike Baidu's engine.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                if (listener != null) {
                    listener.onSynthesizeStart(utteranceId);
                    listener.onSpeechStart(utteranceId);
                }
            }

            @Override
            public void onDone(String utteranceId) {
                if (listener != null) {
                    listener.onSynthesizeFinish(utteranceId);
                    listener.onSpeechFinish(utteranceId);
                }
            }

            @Override
            public void onError(String utteranceId) {
                if (listener != null) {
                    listener.onError(utteranceId, new SpeechError(TextToSpeech.ERROR, "TextToSpeech error"));
                }
            }
        });
        return 0;
    }

    /**
     * Android's engine picks its own voices, so the model files are only checked for being named.
     */
    public int loadEnglishModel(String textModelFile, String speechModelFile) {
        return textModelFile != null && speechModelFile != null ? 0 : -1;
    }

    /**
     * The SDK's licence check: the stand-in has no licence server behind it, so it always refuses.
     */
    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(false);
    }

    /**
     * Speed and volume (0-15, 5 normal) map to Android's rate and volume; returns 0 when queued.
     */
    public int speak(String text, String utteranceId) {
        if (tts == null) {
            return -1;
        }
        tts.setSpeechRate(paramAsInt(PARAM_SPEED, 5) / 5f);
        Bundle bundle = new Bundle();
        bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, streamType);
        // Volume is capped at full from 5 up: 15 gives min(1, 15 / 5 = 3) = 1, the same as 5,
        // whereas Baidu's engine grows louder up to 15.
        bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Math.min(1f, paramAsInt(PARAM_VOLUME, 5) / 5f));
        return tts.speak(text, TextToSpeech.QUEUE_ADD, bundle, utteranceId) == TextToSpeech.SUCCESS ? 0 : -1;
    }

    public int stop() {
        if (tts == null) {
            return -1;
        }
        return tts.stop() == TextToSpeech.SUCCESS ? 0 : -1;
    }

    private int paramAsInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Result of auth(): whether the offline licence was granted.
     */
    public static class AuthInfo {
        private final boolean offlineSuccess;

        AuthInfo(boolean offlineSuccess) {
            this.offlineSuccess = offlineSuccess;
        }

        public boolean isOfflineSuccess() {
            return offlineSuccess;
        }
    }
}
