/*
 * Wraps Android TextToSpeech and reports each utterance's lifetime to PocService. onStart opens
 * the device speaker path with the tag "MyTTS_" plus a counter. onDone, onError, stop or a
 * priority interruption close that path and call onPlayTTSEnd. The text doubles as the utterance
 * id, so the callbacks get the spoken text back. A speak call made before onInit succeeds is
 * skipped without notice.
 */
package com.jaltatix.util;

import android.media.AudioAttributes;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.jaltatix.PocService;
import com.jaltatix.common.Config;

import java.util.HashMap;
import java.util.Locale;

/**
 * Tts任务类
 *
 */
public class MyTTS extends UtteranceProgressListener implements TextToSpeech.OnInitListener{
    private final static String TAG = MyTTS.class.getSimpleName();

    private TextToSpeech tts;
    private boolean initSuccess = false;
    private PocService service;

    private String lastText;
    private int count;
    /**
     * True between onStart and the matching close, so stop and onError close only a path that is
     * still open.
     */
    private volatile boolean deviceSpeakOpen;

    public MyTTS(PocService service) {
        this.service = service;
        try {
            tts = new TextToSpeech(service, this);
        } catch (Exception e) {
            Log.i(TAG,"new TextToSpeech:" + e.getMessage());
        }
    }

    @Override
    public void onInit(int status) {
        Log.i(TAG,"onInit:" + status);
        if (status == TextToSpeech.SUCCESS) {
            initSuccess = true;
            // The Google engine is chosen when installed; otherwise the default engine stays. From
            // API 21 the output stream type comes from Config.
            if (AndroidUtil.isPackageExist(service,"com.google.android.tts")){
                tts.setEngineByPackageName("com.google.android.tts");
            }
            tts.setOnUtteranceProgressListener(this);
            if (Build.VERSION.SDK_INT >= 21) {
                AudioAttributes.Builder builder = new AudioAttributes.Builder();
                int type = Config.getCurrentStreamType(service);
                builder.setLegacyStreamType(type);
                tts.setAudioAttributes(builder.build());
            }
        }
    }

    /**
     * With priority set, the queue is flushed. If something is playing, its end is reported and
     * its device path closed first, because flushing cuts that utterance off. Without priority,
     * the text is appended to the queue. Volume is passed as a string parameter.
     */
    public void speak(String text,boolean priority){
        if (TextUtils.isEmpty(text)){
            return;
        }
        if (Config.needSilentPrompt()){
            return;
        }
        Log.i(TAG,"speak:" + text);
        if (initSuccess && tts != null) {
            HashMap<String, String> myHashAlarm = new HashMap<>();
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
            float volume = Config.getVoiceStereoVolume(service);
            Log.i(TAG,"tts.volume:" + volume);
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_VOLUME,volume + "");
            if (priority){
                Log.i(TAG,"tts.isSpeaking:" + tts.isSpeaking());
                if (tts.isSpeaking()){
                    deviceSpeakOpen = false;
                    service.onPlayTTSEnd(lastText);
                    service.closeDeviceSpeak("MyTTS_" + count);
                }
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
            }
            else {
                tts.speak(text, TextToSpeech.QUEUE_ADD, myHashAlarm);
            }
           Log.i(TAG,"speak end");
        }

    }

    public void stop() {
        Log.i(TAG, "stop");
        if (tts != null) {
            tts.stop();
        }
        endOpenSpeak(lastText);
    }

    private void endOpenSpeak(String text) {
        if (deviceSpeakOpen) {
            deviceSpeakOpen = false;
            service.onPlayTTSEnd(text);
            service.closeDeviceSpeak("MyTTS_" + count);
        }
    }

    /**
     * Leaves tts null, so later speak and stop calls skip the engine.
     */
    public void destroy() {
        Log.i(TAG,"destroy");
        tts.stop();
        tts.shutdown();
        tts = null;
    }

    @Override
    public void onDone(String s) {
        Log.i(TAG,"onDone:" + s);
        Log.i(TAG,"onDone:tts.isSpeaking:" + tts.isSpeaking());
        deviceSpeakOpen = false;
        service.onPlayTTSEnd(s);
        service.closeDeviceSpeak("MyTTS_" + count);
    }

    @Override
    public void onError(String s) {
        Log.i(TAG,"onError:" + s);
        endOpenSpeak(s);
    }

    @Override
    public void onStart(String s) {
        Log.i(TAG,"onStart:" + s);
        lastText = s;
        // count advances once per utterance, so every close tag matches the most recent open.
        count++;
        deviceSpeakOpen = true;
        service.openDeviceSpeak("MyTTS_" + count);
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public boolean isLanguageAvailable(Locale locale) {
        int result = tts.isLanguageAvailable(locale);
        Log.i(TAG,"isLanguageAvailable:" + result);
        // Every result except missing data and not supported counts as available, including the
        // country and variant levels.
        boolean available = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
        return available;
    }

    public boolean isLanguageAvailable() {
        return isLanguageAvailable(Locale.getDefault());
    }
}
