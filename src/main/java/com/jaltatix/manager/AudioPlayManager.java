/*
 * Plays voice audio through Android AudioTrack, either from a shared queue drained by a background
 * PlayThread or through SinglePlayThreads that each own a track. addPlayData queues a Voice and
 * starts PlayThread if none is running. The thread builds a fresh track with createAudioTrack,
 * then polls voices one at a time. It writes raw PCM in 160-byte slices, or decodes Speex or
 * Vocoder frames into a shared 320-byte buffer before writing. clearAndStop empties the queue and
 * cuts the current voice, so the thread next finds the queue empty, closes its track and exits;
 * isPlaying and continuePlay are the flags shared between callers and that thread.
 */
package com.jaltatix.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;

import com.jaltatix.PocService;
import com.jaltatix.SpeexCodec;
import com.jaltatix.car.audio.Vocoder;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.entity.Voice;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.ByteUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;
import com.google.webrtc.apm.WebRtcJni;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioPlayManager {
    private static final String TAG = AudioPlayManager.class
            .getSimpleName();
    private static AudioPlayManager instance;
    private PocService service;
    private BlockingQueue<Voice> playDataQueue ;
    /**
     * Decode output reused by every encoded frame in PlayThread, converted to shorts before each
     * write.
     */
    private byte[] RawFrame;
    /**
     * Holds one Speex frame copied from the voice data; the copy length comes from
     * SpeexCodec.getFrameBitSize.
     */
    private byte[] SpeexCodeFrame;
    /**
     * Holds one 10-byte frame for Vocoder.Decode; 10 is also the frame length used for every
     * non-Speex format.
     */
    private byte[] EvrcCodeFrame;
    /**
     * Cleared by clearAndStop to end the current voice's write loop; PlayThread sets it back to
     * true before polling each voice, so it only cuts the voice in progress.
     */
    private volatile boolean continuePlay;
    /**
     * Bytes per AudioTrack write for raw PCM: with 480 bytes of data the loop writes at offsets 0,
     * 160 and 320, then ends.
     */
    private static final int PlaySection = 160;
    /**
     * Set by StartPlay and, in the code here, cleared only at the end of PlayThread.run, so the
     * queue loop stops by finding the queue empty.
     */
    private volatile boolean isPlaying;
    private AudioTrack audioTrack;
    private PlayThread playThread;
    /**
     * Noise suppressor created on the first decoded frame that needs it and kept for later voices
     * and tracks.
     */
    private WebRtcJni.WebRtcNs webRtcNs;
    /**
     * Live single-play threads; each is added in singlePlay and removes itself when done, both
     * under this list's lock.
     */
    private final ArrayList<SinglePlayThread> singlePlayThreadList = new ArrayList<>();
    /**
     * Bound to the current track's session; while null, decoded record frames get software gain
     * instead.
     */
    private LoudnessEnhancer loudnessEnhancer;


    /**
     * Creates the instance on the first call; later calls return it and ignore the service passed
     * in.
     */
    public static AudioPlayManager getInstance(PocService service){
        if(instance == null){
            instance = new AudioPlayManager(service);
        }
        return instance;
    }

    private AudioPlayManager(PocService service){
        this.service = service;
        this.RawFrame = new byte[320];
        this.SpeexCodeFrame = new byte[20];
        this.EvrcCodeFrame = new byte[10];
        this.playDataQueue = new LinkedBlockingQueue<Voice>();
        this.isPlaying = false;
        this.continuePlay = false;
    }

    /**
     * Builds a streaming track on the current stream type and replaces the loudness enhancer with
     * one bound to the new session; PlayThread calls it at the start of each run, so every play
     * session gets a new track.
     */
    public void createAudioTrack(){
        int bufSize = AudioTrack.getMinBufferSize(Config.Frequency,
                Config.ChannelConfiguration,
                Config.AudioEncoding);
        // getMinBufferSize may return a smaller size or a negative error code; either way the
        // floor gives 1600 bytes.
        if(bufSize<1600){
            bufSize = 1600;
        }
        int currentStreamType = Config.getCurrentStreamType(service);
        Log.e(TAG,"CurrentStreamType:"+currentStreamType);
        this.audioTrack = new AudioTrack(
                currentStreamType,
                Config.Frequency,
                Config.ChannelConfiguration,
                Config.AudioEncoding,
                bufSize,
                AudioTrack.MODE_STREAM);
        service.openDeviceSpeak("AudioTrack_"+audioTrack.getAudioSessionId());
        // The old enhancer belongs to the previous track's session, so it is released before a new
        // one is made.
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        // LoudnessEnhancer needs API 19; if lookup or construction throws, the error is logged and
        // the field stays null, which switches record decoding to the raisePCM path.
        if (Config.EnableLoudnessEnhancer() && Build.VERSION.SDK_INT >= 19) {
            try {
                Class.forName("android.media.audiofx.LoudnessEnhancer");
                loudnessEnhancer = new LoudnessEnhancer(audioTrack.getAudioSessionId());
                loudnessEnhancer.setEnabled(true);
            } catch (Exception e) {
                Log.e(TAG, "Exception:" + e.getMessage());
            }
        }
    }

    /**
     * Synchronized so that two callers who both see isPlaying false start only one thread;
     * isPlaying is set before start, so addPlayData calls made during startup do not start
     * another.
     */
    public synchronized void StartPlay(){
        Log.e(TAG,"StartPlay:isPlaying:"+isPlaying);
        if(!isPlaying){
            Log.e(TAG,"Start Play");
            isPlaying = true;
            playThread = new PlayThread();
            playThread.setPriority(Thread.MAX_PRIORITY);
            playThread.start();
        }
    }

    /**
     * Called after each voice, including one cut by clearAndStop; only voices with a flag are
     * reported to onPlayTTSEnd.
     */
    public void onVoicePlayEnd(Voice voice) {
        if(voice.getFlag()!=null){
            Log.e(TAG,"onVoicePlayEnd:"+voice.getFlag());
            service.onPlayTTSEnd(voice.getFlag());
        }
    }

    /**
     * Called once each time PlayThread finishes; it does nothing here.
     */
    public void onPlayEnd() {

    }

    /**
     * A null voice fails on getPlayData before it is queued, and the exception is only logged.
     */
    public void addPlayData(Voice voice){
        try {
            Log.e(TAG,"addPlayData:"+voice.getPlayData().length);
            playDataQueue.add(voice);
            Log.e(TAG,"isPlaying:"+isPlaying);
            if(!isPlaying){
                StartPlay();
            }
        }catch(Exception e){
            Log.e(TAG,"addPlayData:"+e.getMessage());
        }
    }

    /**
     * The argument is only logged; the voice being played stops after its current write, and
     * onVoicePlayEnd still runs for it.
     */
    public void clearAndStop(String data) {
        Log.e(TAG,"clearAndStop:"+data);
        playDataQueue.clear();
        continuePlay = false;
    }

    public class PlayThread extends Thread {
        @Override
        public void run() {
            createAudioTrack();
            AudioManager audioManager= (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
            // Read before any change so the DJ016 branch can restore this volume after forcing it
            // to 0.
            final int lastVolume = audioManager
                    .getStreamVolume((Config.getDefaultStreamType()));
            boolean mute=false;
            Voice voice = playDataQueue.peek();
            // On the DJ016 board, a queue that starts with a record voice gets the default stream
            // forced to 0. Volume-change handling is switched off first and turned back on only
            // when the old volume is restored, after the track has started or failed to initialize.
            if (voice != null && voice.isAudioRecord() && android.os.Build.BOARD.equals("DJ016")) {
                service.setNeedHandleVolumeChange(false);
                AndroidUtil.SetStreamVolume(Config.getDefaultStreamType(),0,8);
                service.playMuteVoice();
                mute = true;
            }

            // A track that failed to initialize skips the whole queue loop, leaving queued voices
            // in place.
            if(audioTrack.getState()==AudioTrack.STATE_INITIALIZED) {
                if(audioTrack.getPlayState()!=AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.play();
                }
                Log.e(TAG, "mute:" + mute);
                if (mute){
                    service.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            AndroidUtil.SetStreamVolume(Config.getDefaultStreamType(), lastVolume, 8);
                            service.setNeedHandleVolumeChange(true);
                        }
                    });
                }
                Log.e(TAG, "play begin");
                // Each pass plays one voice to its end; the loop ends when poll finds the queue
                // empty.
                while (isPlaying) {
                    Log.d("PlayThread","run");
                    // an exception skips onVoicePlayEnd and moves on to the next voice
                    try {
                        Log.e(TAG, "playDataQueue size:" + playDataQueue.size());
                        // Reset for every voice, so a clearAndStop made during an earlier voice
                        // does not stop one added afterwards.
                        continuePlay = true;
                        voice = playDataQueue.poll();
                        Log.e(TAG, "voice:" + voice);
                        if (voice != null) {
                            boolean needPlayEnd = voice.isNeedPlayEnd();
                            boolean isEncodeData = voice.isEncodeData();
                            byte[] playData = voice.getPlayData();
                            int format = voice.getFormat();
                            boolean isAudioRecord = voice.isAudioRecord();
                            Log.e(TAG, "isAudioRecord:" + isAudioRecord);
                            Log.e(TAG, "format:" + format);
                            Log.e(TAG, "isNeedPlayEnd:" + needPlayEnd);
                            Log.e(TAG, "isEncodeData:" + isEncodeData);
                            Log.e(TAG, "playData:" + playData.length);
                            // Record voices use the PTT volume and all others the voice volume,
                            // set again for each voice.
                            if (isAudioRecord) {
                                float PTTStereoVolume = Config.getPTTStereoVolume(service);
                                Log.e(TAG, "PTTStereoVolume:" + PTTStereoVolume);
                                audioTrack.setStereoVolume(PTTStereoVolume, PTTStereoVolume);
                            } else {
                                float VoiceStereoVolume = Config.getVoiceStereoVolume(service);
                                Log.e(TAG, "VoiceStereoVolume:" + VoiceStereoVolume);
                                audioTrack.setStereoVolume(VoiceStereoVolume, VoiceStereoVolume);
                            }
                            // setTargetGain takes millibels, so a preference of 10 gives 1000 mB
                            // (10 dB); non-record voices get a gain of 0.
                            if(Build.VERSION.SDK_INT >= 19 && loudnessEnhancer != null){
                                int loudnessEnhance = 0;
                                if(isAudioRecord){
                                    loudnessEnhance = AndroidUtil.loadSharedPreferences(service,"LoudnessEnhance", Constant.getDefaultLoudnessEnhance());
                                }
                                loudnessEnhancer.setTargetGain(loudnessEnhance*100);
                            }
                            // Read once per voice, so a changed preference applies from the next
                            // voice.
                            boolean enableWebRtcNsWhenPlay = AndroidUtil.loadSharedPreferences(service,Constant.EnableWebRtcNsWhenPlay, Constant.getDefaultEnableWebRtcNsWhenPlay());
                            int playPosition = 0;
                            while (isPlaying && continuePlay) {
                                if (!isEncodeData) {
                                    Log.i(TAG, "playPosition:" + playPosition);
                                    if (playPosition < playData.length) {
                                        // While the service is muted, record data is not written
                                        // but the position still advances, so a muted record voice
                                        // ends at once.
                                        if (!isAudioRecord || !service.isMuted()) {
                                            Log.i(TAG, "write begin");
                                            audioTrack.write(playData, playPosition, PlaySection);
                                            Log.i(TAG, "write end");
                                        }
                                        playPosition += PlaySection;
                                    }else{
                                        // service.playVoice(1) is called once, after the last
                                        // slice, and only for voices that ask for it.
                                        if (needPlayEnd) {
                                            service.playVoice(1);
                                        }
                                        break;
                                    }
                                } else {
                                    // format -1: codec is chosen by the Speex preference
                                    if(format==-1){
                                        // A true Speex preference keeps 0 and false gives 1
                                        // (Vocoder); once set, format is no longer -1, so the
                                        // preference is read once per voice.
                                        format = 0;
                                        boolean Speex = AndroidUtil.loadSharedPreferences(service,"Speex", Constant.GetDefaultSpeex());
                                        if(!Speex){
                                            format = 1;
                                        }
                                    }
                                    // With 10-byte frames, 25 bytes of data decode two frames
                                    // (bytes 0–9 and 10–19), and the 5 bytes left over end the
                                    // voice.
                                    int frameBitSize = 10;
                                    byte[] codeFrame = EvrcCodeFrame;
                                    if (format == 0) {
                                        frameBitSize = SpeexCodec.getFrameBitSize();
                                        SpeexCodec.getFrameSampleSize();
                                        codeFrame = SpeexCodeFrame;
                                    }
                                    if (playData.length - playPosition < frameBitSize) {
                                        if (needPlayEnd) {
                                            service.playVoice(1);
                                        }
                                        break;
                                    } else {
                                        System.arraycopy(playData, playPosition, codeFrame, 0, frameBitSize);
                                        playPosition += frameBitSize;
                                        if (format == 0) {
                                            SpeexCodec.DeCode(codeFrame, RawFrame);
                                        } else {
                                            Vocoder.Decode(codeFrame, RawFrame);
                                        }
                                        // Software gain applies only when there is no enhancer:
                                        // the preference divided by 5, used only above 1, so 10
                                        // gives raisePCM a factor of 2 and 9 gives none.
                                        if(loudnessEnhancer == null && isAudioRecord) {
                                            int loudnessEnhance = AndroidUtil.loadSharedPreferences(service,
                                                    "LoudnessEnhance", Constant.getDefaultLoudnessEnhance()) / 5;
                                            if (loudnessEnhance > 1) {
                                                CommonUtil.raisePCM(RawFrame, loudnessEnhance);
                                            }
                                        }
                                        // A muted record frame is decoded but not written; the
                                        // position has already advanced, so the loop still reaches
                                        // the end.
                                        if(isAudioRecord && service.isMuted()){
                                            continue;
                                        }
                                        short[] shortArray = ByteUtil.toShortArray(RawFrame);
                                        // If process returns null, the unprocessed frame is
                                        // written.
                                        if(enableWebRtcNsWhenPlay) {
                                            if (webRtcNs == null) {
                                                webRtcNs = new WebRtcJni.WebRtcNs(8000, 2);
                                            }
                                            if (webRtcNs != null) {
                                                short[] shorts = webRtcNs.process(shortArray, 20);
                                                if (shorts != null)
                                                    shortArray = shorts;
                                            }
                                        }
                                        audioTrack.write(shortArray, 0, shortArray.length);
                                    }
                                }
                            }
                            onVoicePlayEnd(voice);
                        }else{
                            break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception:" + e.getMessage());
                    }
                }
            } else if (mute) {
                service.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.SetStreamVolume(Config.getDefaultStreamType(), lastVolume, 8);
                        service.setNeedHandleVolumeChange(true);
                    }
                });
            }
            // Runs whether the loop ended or the track failed, so each run closes the track it
            // created.
            AndroidUtil.closeAudioTrack(audioTrack);
            audioTrack = null;
            isPlaying = false;
            Log.e(TAG, "play end");
            onPlayEnd();
            // A voice added after the loop found the queue empty. After a track that failed to
            // initialize (voice not null) the queue waits for the next addPlayData.
            if (voice == null && !playDataQueue.isEmpty()) {
                StartPlay();
            }
        }
    }

    /**
     * The thread is listed before it starts, so stopAllSinglePlay can reach it from the first
     * write.
     */
    public void singlePlay(Voice voice) {
        SinglePlayThread singlePlayThread = new SinglePlayThread(voice);
        synchronized (singlePlayThreadList) {
            singlePlayThreadList.add(singlePlayThread);
            Log.e(TAG,"singlePlayThreadList:"+singlePlayThreadList.size());
        }
        singlePlayThread.start();
    }

    /**
     * Plays the raw PCM of one voice on a private track, apart from the queue and isPlaying; it
     * never decodes, calls onVoicePlayEnd or calls playVoice.
     */
    public class SinglePlayThread extends Thread {

        /**
         * Separate from the manager's continuePlay field; only stopThread clears it.
         */
        private boolean continuePlay;
        private Voice voice;

        public SinglePlayThread(Voice voice) {
            this.voice = voice;
            this.continuePlay = true;
        }

        @Override
        public void run() {
            AudioTrack  audioTrack = null;
            try {
                if (null != voice) {
                    int bufSize = AudioTrack.getMinBufferSize(Config.Frequency, Config.ChannelConfiguration, Config.AudioEncoding);
                    if(bufSize<1600){
                        bufSize = 1600;
                    }
                    int currentStreamType = Config.getCurrentStreamType(service);
                    Log.e(TAG, "SinglePlayThread:CurrentStreamType:" + currentStreamType);
                    audioTrack = new AudioTrack(currentStreamType, Config.Frequency, Config.ChannelConfiguration, Config.AudioEncoding,
                            bufSize, AudioTrack.MODE_STREAM);
                    int state = audioTrack.getState();
                    Log.e(TAG, "SinglePlayThread:state:" + state);
                    // An uninitialized track plays nothing, but the code still reaches the close
                    // and list removal below.
                    if (state == AudioTrack.STATE_INITIALIZED) {
                        audioTrack.play();
                        byte[] playData = voice.getPlayData();
                        float VoiceStereoVolume = Config.getVoiceStereoVolume(service);
                        Log.e(TAG, "SinglePlayThread:VoiceStereoVolume:" + VoiceStereoVolume);
                        // Always the voice volume, even for record voices.
                        audioTrack.setStereoVolume(VoiceStereoVolume, VoiceStereoVolume);
                        int playPosition = 0;
                        continuePlay = true;
                        while (continuePlay) {
                            Log.i(TAG, "playPosition:" + playPosition);
                            if (playPosition < playData.length) {
                                Log.i(TAG, "SinglePlayThread:write begin");
                                audioTrack.write(playData, playPosition, PlaySection);
                                Log.i(TAG, "SinglePlayThread:write end");
                                playPosition += PlaySection;
                            } else {
                                break;
                            }
                        }
                    }
                    Log.e(TAG, "SinglePlayThread:end");
                }
            }catch (Exception e){
                Log.e(TAG,"SinglePlayThread:"+e.getMessage());
            }
            // Close and removal run after any exception too, so a failed thread still leaves the
            // list.
            AndroidUtil.closeAudioTrack(audioTrack);
            synchronized (singlePlayThreadList) {
                singlePlayThreadList.remove(this);
                Log.e(TAG,"singlePlayThreadList:"+singlePlayThreadList.size());
            }
        }

        /**
         * The loop stops after the current 160-byte write; the thread then closes its track and
         * removes itself.
         */
        public void stopThread() {
            this.continuePlay = false;
        }
    }

    /**
     * Holds the same lock the threads use to remove themselves, so the list cannot change while it
     * is walked.
     */
    public void stopAllSinglePlay() {
        if(singlePlayThreadList!=null){
            synchronized (singlePlayThreadList) {
                for(SinglePlayThread playThread : singlePlayThreadList){
                    playThread.stopThread();
                }
            }
        }
    }
}
