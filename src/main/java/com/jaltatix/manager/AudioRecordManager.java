/*
 * Captures microphone audio on a worker thread, cuts it into 1600-byte chunks and cleans each
 * chunk before passing it on. A chunk may go through an external processor and then WebRTC echo
 * cancellation and noise suppression. The result goes to the service through handlePCMData and to
 * an AAC encoder. Recording is shared by string flags: StartRecord adds a flag and starts a
 * capture thread if none is running, and StopRecord removes one and tears everything down once the
 * list is empty. The static IsRecording flag keeps the read loop alive, so a restart clears it,
 * joins the old thread and builds a new one. lockObject makes each loop pass exclusive with
 * StopRecord's teardown, and aecmLock guards the echo canceller shared with far-end feeders.
 */
package com.jaltatix.manager;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;

import com.jaltatix.PocService;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.entity.WebRtcProcessResult;
import com.jaltatix.session.VideoSession;
import com.jaltatix.util.AACEncoder;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.BluetoothUtil;
import com.jaltatix.util.ByteUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;
import com.google.webrtc.apm.WebRtcJni;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * A single instance is shared through getInstance. Its state is touched by the record thread, the
 * service handler and any caller of bufferFarend.
 */
public class AudioRecordManager {
    /**
     * Size of one processing chunk in bytes. The WebRTC steps split it into ten 160-byte slices of
     * 80 little-endian 16-bit samples each, which is 10 ms at the 8000 Hz rate the modules are
     * built with.
     */
    private static final int KRawBufferSize = 1600;
    //是否在录音
    public static boolean IsRecording = false;
    public static AudioRecordManager instance;
    private static final String TAG = AudioRecordManager.class.getSimpleName();
    /**
     * Holds twice a chunk. Each read appends at most 1600 bytes after fewer than 1600 leftover
     * bytes, so the fill stays below 3200.
     */
    private static byte[] RecordRawBuf = new byte[3200];
    private PocService service;
    private AACEncoder aacEncoder;
    /**
     * The list of active requesters. A flag is added once, however often StartRecord is called
     * with it, and the "PTT" entry changes both encoder creation and source choice.
     */
    private ArrayList<String> flagArrayList = new ArrayList<>();

    private WebRtcJni.WebRtcAecm webRtcAecm;
    private WebRtcJni.WebRtcAgc webRtcAgc;
    private WebRtcJni.WebRtcNs webRtcNs;
    private MyEVSEProcessManager myEVSEProcessManager;
    private int audioTrackMinBufferSize;
    /**
     * Counts consecutive empty non-blocking reads and survives thread restarts. A new thread reads
     * it before resetting it to zero, so it can see that the previous thread hit 200.
     */
    private int noReadCount;

    private AudioRecordManager(PocService service) {
        this.service = service;
    }

    /**
     * Not synchronized. The service passed on the first call is kept, and later arguments are
     * ignored.
     */
    public static AudioRecordManager getInstance(PocService service) {
        if (instance == null) {
            instance = new AudioRecordManager(service);
        }
        return instance;
    }

    /**
     * One run opens an AudioRecord, loops while IsRecording, and releases the echo canceller and
     * the recorder when the loop ends or fails.
     */
    public class RecordThread extends Thread {
        public void run() {
            try {
                WebRtcProcessResult webRtcProcessResult = null;
                // When this test preference is on, a thread plays a WAV file as far-end audio, and
                // echo cancellation is applied even without a bidirectional video session.
                boolean testAecm = AndroidUtil.loadSharedPreferences(service, Constant.TestWebRtcAecm, false);
                if (testAecm) {
                    testAecmThread = new TestAecmThread();
                    testAecmThread.start();

                }
                int minBufferSize = AudioRecord.getMinBufferSize(Config.Frequency,
                        Config.ChannelConfiguration, Config.AudioEncoding);
                // The recorder buffer is never smaller than one chunk, so a single read can return
                // a full chunk.
                if (minBufferSize < KRawBufferSize) {
                    minBufferSize = KRawBufferSize;
                }
                Log.e(TAG,"PTT:RecordThread:MinBufferSize:" + minBufferSize);
                int source = getTargetAudioSource();
                Log.e(TAG,"PTT:RecordThread:source:" + source);
                Log.e(TAG,"PTT:RecordThread:noReadCount:" + noReadCount);
                // After a streak of 200 empty reads ended the previous thread, plain MIC is
                // swapped for VOICE_COMMUNICATION when a USB audio device is present.
                if (noReadCount >= 200) {
                    if (source == MediaRecorder.AudioSource.MIC && service.getUVCCameraManager().hasAudioUsbDevice()) {
                        source = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                    }
                }
                audioRecord = new AudioRecord(source, Config.Frequency, Config.ChannelConfiguration,
                        Config.AudioEncoding, minBufferSize);
                int state = audioRecord.getState();
                Log.e(TAG,"PTT:RecordThread:state:" + state);
                // Value 1 is AudioRecord.STATE_INITIALIZED. Otherwise only the error is logged,
                // and the finally block still releases the recorder.
                if (state == 1) {
                    Log.d(TAG,"PTT:RecordThread:startRecording");
                    audioRecord.startRecording();
                    // Stays false unless startProcess succeeds. Both handleAudio and
                    // stopWriteAudio are gated on it.
                    boolean initEVSE = false;
                    if(myEVSEProcessManager != null){
                        Log.d(TAG,"PTT:RecordThread:EVSEProcess");
                        initEVSE = myEVSEProcessManager.startProcess();
                    }
                    Log.d(TAG,"PTT:RecordThread:new WebRtcAecm");
                    boolean enableWebRtcAecm = AndroidUtil.loadSharedPreferences(service, Constant.EnableWebRtcAecm, Constant.getDefaultEnableWebRtcAecm());
                    if(enableWebRtcAecm) {
                        // Created afresh for each thread run and released after the loop under
                        // aecmLock. While it is null, bufferFarend and the echo path are skipped.
                        webRtcAecm = new WebRtcJni.WebRtcAecm(8000, false, 4);
                    }
                    // Read once per run, so a changed delay preference takes effect only after a
                    // restart.
                    int delay = AndroidUtil.loadSharedPreferences(service,Constant.AecmDelay,Constant.getDefaultAecmDelay());
                    noReadCount = 0;
                    int audioDataLength = 0;
                    Log.d(TAG,"PTT:RecordThread:begin read");
                    while (IsRecording) {
                        // Held for a whole pass so that StopRecord cannot close the encoder or the
                        // silence track while a chunk is being read or processed.
                        synchronized (lockObject) {
                            Log.d(TAG,"PTT:RecordThread:run");
                            // With the VOICE_COMMUNICATION source, each pass restarts the silence
                            // track if it is stopped and writes 160 zero bytes to it.
                            if(source == MediaRecorder.AudioSource.VOICE_COMMUNICATION){
                                if(playZeroDataAudioTrack != null) {
                                    state = playZeroDataAudioTrack.getState();
                                    Log.e(TAG,"audioTrack state:" + state);
                                    if (state == AudioTrack.STATE_INITIALIZED) {
                                        if (playZeroDataAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                                            playZeroDataAudioTrack.play();
                                        }
                                    }
                                    playZeroData(160);
                                }
                            }
                            int length = 0;
                            Log.i(TAG,"PTT:RecordThread:read");
                            // API 23 added the non-blocking read, which returns 0 when no data is
                            // ready. Older devices use the blocking read, which never feeds the
                            // empty-read counter.
                            if (Build.VERSION.SDK_INT >= 23) {
                                length = audioRecord.read(RecordRawBuf, audioDataLength, KRawBufferSize, AudioRecord.READ_NON_BLOCKING);
                                if (length == 0) {
                                    noReadCount++;
                                    // Testing for equality rather than >= posts only one restart
                                    // per streak.
                                    if (noReadCount == 200) {
                                        if (service.getUVCCameraManager().hasAudioUsbDevice()) {
                                            // The restart runs on the handler thread, because
                                            // reStartRecordThread joins the record thread and must
                                            // not be called from inside it.
                                            service.getHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.i(TAG,"PTT:RecordThread:noReadCount:checkAudioSource");
                                                    reStartRecordThread();
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    noReadCount = 0;
                                }
                            } else {
                                length = audioRecord.read(RecordRawBuf, audioDataLength, KRawBufferSize);
                            }
                            Log.i(TAG,"PTT:RecordThread:length:" + length);
                            // Zero and negative read results both lead to a 10 ms sleep.
                            if (length > 0) {
                                audioDataLength += length;
                                // Example: two reads of 1000 bytes give 2000. The first 1600 bytes
                                // are processed, the other 400 are moved to the front, and the
                                // count drops to 400.
                                if (audioDataLength >= KRawBufferSize) {
                                    // Copies the chunk so that processing never works on the
                                    // shared raw buffer, which the shift below rewrites.
                                    byte[] data = new byte[KRawBufferSize];
                                    System.arraycopy(RecordRawBuf, 0, data, 0, KRawBufferSize);

                                    if (myEVSEProcessManager != null && initEVSE) {
                                        Log.i(TAG,"PTT:RecordThread:handleAudio");
                                        data = myEVSEProcessManager.handleAudio(data, KRawBufferSize);
                                    }

									// Read for every chunk. When noise suppression is off, the
									// service gets a copy of the chunk as it stood after the
									// external processor, before echo cancellation.
									boolean enableNSSend = AndroidUtil.loadSharedPreferences(service, Constant.EnableWebRtcNs, Constant.getDefaultEnableWebRtcNs());
									byte[] nsData = null;
									if (!enableNSSend) {
										nsData = CommonUtil.arrayCopy(data);
									}
                                        // Echo cancellation runs only while a connected
                                        // bidirectional video session exists or in test mode. From
                                        // here on, data holds the echo-cancelled audio that goes
                                        // to the encoder.
                                        if (webRtcAecm != null && ((service.getMainView() != null && service.getMainView().getVideoSessionManager().getConnectedBidirectionalVideoSessionCount() > 0) || testAecm)) {
                                            Log.i(TAG,"delay:" + delay);
                                            webRtcProcessResult = webRtcProcess(data, delay);
                                            data = webRtcProcessResult.getAecmData();

											// Without a voice call, the service gets either the
											// noise output computed inside webRtcProcess or a
											// separate noise pass over the echo-cancelled data.
											// During a voice call or a test run, it gets the
											// echo-cancelled data unchanged.
											if (!testAecm && !service.getMainView().getVideoSessionManager().hasConnectedVoiceCallSession()) {
												if(enableNSSend) {
													boolean aecmWebrtcNsSend = AndroidUtil.loadSharedPreferences(service, Constant.EnableAecmWebRtcNs,Constant.getDefaultEnableAecmWebRtcNs());
													if (aecmWebrtcNsSend) {
														nsData = webRtcProcessResult.getNsData();
													} else {
														nsData = webRtcNsProcess(data);
													}
												}
											} else {
												nsData = CommonUtil.arrayCopy(data);
											}
                                        }else{
											// Without echo cancellation, noise suppression runs on
											// the chunk directly. If it is disabled, nsData stays
											// the raw copy made above.
											if (enableNSSend) {
												nsData = webRtcNsProcess(data);
											}
										}
                                        // The service always receives the noise path (nsData),
                                        // while the encoder below receives data. The two can
                                        // differ in whether noise suppression was applied.
                                        service.handlePCMData(nsData, KRawBufferSize);

									if(aacEncoder != null) {
                                        Log.i(TAG,"encodeAAC");
										// DJ036 in Halo PTT mode: skip AAC encoding during a mode-10 video session unless PTT is down
										boolean needEncodeAAC = true;
										if(Build.BOARD.equals("DJ036")){
											if(Config.IsHaloPTTVersion()){
												if(service.getMainView() != null && service.getMainView().getVideoSessionManager().getVideoSessionByMode(VideoSession.VIDEO_MODE_CALL) != null && !service.isPTTDown()){
													needEncodeAAC = false;
												}
											}
										}
										Log.i(TAG,"needEncodeAAC:" + needEncodeAAC);
										if(needEncodeAAC)
											aacEncoder.encodeAAC(data);
									}
                                    // Moves any bytes past the first chunk to the start so the
                                    // next read appends after them.
                                    if (audioDataLength > KRawBufferSize) {
										System.arraycopy(RecordRawBuf, KRawBufferSize, RecordRawBuf, 0, audioDataLength - KRawBufferSize);
									}
                                    audioDataLength -= KRawBufferSize;
									Log.i(TAG,"handle pcm finish");
                                }
                            } else {
                                CommonUtil.sleep(10);
                            }

                        }
                    }
                    Log.i(TAG,"release audioHandler");
                    if(myEVSEProcessManager != null && initEVSE){
                        myEVSEProcessManager.stopWriteAudio();
                    }
                    // Releases under the same lock bufferFarend takes, so a far-end feeder cannot
                    // use the instance while it is freed.
                    synchronized (aecmLock) {
                        if(webRtcAecm != null) {
                            webRtcAecm.release();
                            webRtcAecm = null;
                        }
                    }
                    if (testAecmThread != null) {
                        testAecmThread.stopThread();
                    }
                } else {
                    Log.e(TAG,"state error");
                }
            } catch (Exception e) {
                Log.e(TAG,"RecordThread:" + e.getMessage());
                // Only the current record thread clears IsRecording on failure. A thread that a
                // restart has already replaced cannot stop its successor.
                if (recordThread == this) {
                    IsRecording = false;
                }
            }finally {
                // Always releases the recorder held in the shared field, even after an exception.
                close();
                Log.e(TAG,"RecordThread end");
            }
        }
    }


    private AudioRecord audioRecord;
    /**
     * stop and release are guarded apart, so a failed stop still leads to a release. Calling it
     * with no recorder just leaves the field null.
     */
    public void close() {
        try{
            if (audioRecord != null
                    && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
        }catch (Exception e){
            Log.e(TAG,"close:" + e.getMessage());
        }
        try {
            if (audioRecord != null) {
                audioRecord.release();
            }
        }catch (Exception e){
            Log.e(TAG,"close:" + e.getMessage());
        }
        audioRecord = null;
    }

    private RecordThread recordThread;
    private TestAecmThread testAecmThread;
    private Object lockObject = new Object();
    private final Object aecmLock = new Object();
    /**
     * Kept as fields so that StopRecord can cancel exactly these pending posts with
     * removeCallbacks.
     */
    private StartRecordThreadCallBack startRecordThreadCallBack = new StartRecordThreadCallBack();
    private CheckAudioSourceCallBack checkAudioSourceCallBack = new CheckAudioSourceCallBack();

    class StartRecordThreadCallBack implements Runnable{

        @Override
        public void run() {
            Log.i(TAG,"PTT:StartRecordThreadCallBack");
            realStartRecord();
        }
    }

    public void sendAACData(byte[] aacData) {
        // Sends the whole array as the length.
        service.SendVideoData(aacData, aacData.length);
    }

    /**
     * With no recording running, it sets IsRecording and starts at once when delay is 0, or else
     * posts the start. If recording is already running, it checks the source right away, or after
     * 5 s on the N60 version type. The encoder is created once any flag other than a lone "PTT"
     * exists. Example: StartRecord("PTT") makes no encoder, and a later call with a second flag
     * creates it.
     */
    public void StartRecord(String flag, int delay) {
        Log.i(TAG,"PTT:StartRecord");
        if (!flagArrayList.contains(flag)) {
            flagArrayList.add(flag);
            Log.el("StartAudioRecord", flagArrayList);
        }
        Log.i(TAG,"PTT:IsRecording:" + IsRecording);
        if (!IsRecording) {
            // Set before the delayed post, so calls made during the delay do not schedule a second
            // start.
            IsRecording = true;

            Log.i(TAG,"PTT:StartRecord:createAudioTrack");
            // The silence track is only built when Config asks for it. Otherwise
            // playZeroDataAudioTrack stays null and the loop skips the silence writes.
            if(Config.needPlayZeroDataWhenUseCommunication()){
                createAudioTrack();
            }


            Log.i(TAG,"PTT:StartRecord:postDelayed");
            if (delay == 0) {
                realStartRecord();
            } else {
                service.getHandler().postDelayed(startRecordThreadCallBack, delay);
            }
        } else {
            if(Config.VersionType == Config.VERSION_N60) {
                service.getHandler().postDelayed(checkAudioSourceCallBack, 5000);
            }else {
                Log.i(TAG,"PTT:StartRecord:checkAudioSource");
                checkAudioSource();
            }
        }

        if (aacEncoder == null && !onlyPTTFlag()) {
            Log.i(TAG,"new AACEncoder");
            int audioBitRate = AndroidUtil.loadSharedPreferences(service, Constant.AudioBitRate, Constant.getDefaultAudioBitRate());
            Log.i(TAG,"AudioBitRate:" + audioBitRate);
            aacEncoder = new AACEncoder(service, this, audioBitRate);
        }
    }

    /**
     * Closes the encoder and clears the field, so a later StartRecord can build a new one.
     */
    public void closeAACEncoder() {
        if (aacEncoder != null) {
            aacEncoder.close();
            aacEncoder = null;
        }
    }

    class CheckAudioSourceCallBack implements Runnable {

        @Override
        public void run() {
            Log.i(TAG,"PTT:CheckAudioSourceCallBack:checkAudioSource");
            checkAudioSource();
        }

    }

    /**
     * Restarts capture only while recording and only when the open recorder's source differs from
     * the target source. Exceptions are logged and swallowed.
     */
    public void checkAudioSource() {
        Log.e(TAG,"checkAudioSource");
        try {
            if(IsRecording) {
                Log.e(TAG,"checkAudioSource,UVCCamera:" + service.getUVCCameraManager().isConnected());
                if (audioRecord != null) {
                    Log.e(TAG,"checkAudioSource,AudioSource:" + audioRecord.getAudioSource());
                }
                if (audioRecord != null && audioRecord.getAudioSource() != getTargetAudioSource()) {
                    reStartRecordThread();
                }
            }
        }catch (Exception e){
            Log.e(TAG,"checkAudioSource:" + e.getMessage());
        }
    }

    /**
     * All list changes and teardown run on the service handler. Removing a flag that is absent
     * does nothing, and while flags remain the audio source is only rechecked.
     */
    public void StopRecord(final String flag) {
        service.getHandler().post(new Runnable() {
            @Override
            public void run() {
                flagArrayList.remove(flag);
                Log.e(TAG,"StopRecord:flag:" + flag);
                Log.el(TAG + ":StopRecord", flagArrayList);
                if (flagArrayList.size() == 0) {

                    Log.e(TAG,"StopRecord:audioRecording:" + IsRecording);
                        // Clearing the flag ends the read loop at its next check. The thread then
                        // releases the echo canceller and the recorder by itself.
                        IsRecording = false;
                        synchronized (lockObject){
                            Log.e(TAG,"StopRecord:removeCallbacks");
                            // Cancels a delayed start or source check that has not run yet, so it
                            // cannot reopen capture after the stop.
                            service.getHandler().removeCallbacks(startRecordThreadCallBack);
                            service.getHandler().removeCallbacks(checkAudioSourceCallBack);
                            Log.e(TAG,"StopRecord:closeAACEncoder");
                            closeAACEncoder();

                            Log.e(TAG,"StopRecord:closeAudioTrack");
                            AndroidUtil.closeAudioTrack(playZeroDataAudioTrack);
                            playZeroDataAudioTrack = null;
                            boolean b = BluetoothUtil.isBluetoothConnected(service);
                            Log.e(TAG,"StopRecord:isBluetoothConnected:" + b);
                            // With Bluetooth connected, the audio mode is updated, and SCO is
                            // stopped unless BluetoothUtil says it must stay on.
                            if (b) {
                                AndroidUtil.updateAudioMode(service);
                                boolean needKeepSco = BluetoothUtil.needKeepSco(service);
                                if(!needKeepSco) {
                                    BluetoothUtil.stopBluetoothSco(service);
                                }
                            }
                    }
                } else {
                    Log.i(TAG,"PTT:StopRecord:checkAudioSource");
                    checkAudioSource();
                }
            }
        });
    }

    public boolean onlyPTTFlag() {
        // True only when "PTT" is the sole flag. Compare hasPTTFlag, which accepts "PTT" alongside
        // others.
        boolean result = flagArrayList.size() == 1
                && flagArrayList.get(0).equals("PTT");
        Log.i(TAG,"onlyPTTFlag:" + result);
        return result;
    }
    /**
     * Clears IsRecording, waits up to 2 s for the thread to leave its loop, then builds a new one.
     * Does nothing when not recording.
     */
    public void reStartRecordThread() {
        if (IsRecording) {
            Log.e(com.jaltatix.manager.AudioRecordManager.TAG, "reStartRecordThread:IsRecording:" + IsRecording);
            com.jaltatix.manager.AudioRecordManager.IsRecording = false;
            try {
                recordThread.join(2000);
            } catch (InterruptedException e) {
                Log.e(com.jaltatix.manager.AudioRecordManager.TAG, "reStartRecordThread：" + e.getMessage());
            }
            realStartRecord();
            Log.e(TAG, "reStartRecordThread");
        }
    }

    /**
     * Releases any open recorder first, routes audio through Bluetooth SCO when a headset is
     * connected, then makes a max-priority record thread.
     */
    private void realStartRecord() {
        close();
        IsRecording = true;
        //判断蓝牙
        boolean isBluetoothConnected;
        isBluetoothConnected = BluetoothUtil.isBluetoothConnected(service);
        Log.e(TAG,"PTT:realStartRecord:isBluetoothConnected:" + isBluetoothConnected);
        //如果连接上了蓝牙
        if (isBluetoothConnected) {
            Log.e(TAG,"PTT:realStartRecord:updateAudioMode");
            AndroidUtil.updateAudioMode(service);
            Log.e(TAG,"PTT:realStartRecord:startBluetoothSco");
            BluetoothUtil.startBluetoothSco(service);
        }
        Log.e(TAG,"PTT:realStartRecord:RecordThread");
        recordThread = new RecordThread();
        recordThread.setPriority(Thread.MAX_PRIORITY);
        int testValue;
        testValue = AndroidUtil.loadSharedPreferences(service, "TestValue", Constant.getDefaultTestValue());
        Log.i(TAG,"TestValue:" + testValue);
        Log.i(TAG,"(TestValue&1):" + (testValue & 1));
        // The thread starts only when bit 0 of the TestValue preference is set. For example, 3 & 1
        // = 1 starts it, while 2 & 1 = 0 leaves it unstarted.
        if ((testValue & 1) != 0) {
            recordThread.start();
        }
    }

    /**
     * In order of priority, a wired headset or Bluetooth gives MIC and one device model gives
     * VOICE_COMMUNICATION. T706 or N60 devices get MIC only while sending video with the UVC
     * camera connected. Other devices take their source from Config based on bidirectional video,
     * then PTT, then one-way video.
     */
    public int getTargetAudioSource() {
        boolean isWiredHeadsetOn = (((AudioManager)service.getSystemService(service.AUDIO_SERVICE)).isWiredHeadsetOn());
        Log.i(TAG,"getTargetAudioSource:isWiredHeadsetOn:" + isWiredHeadsetOn);
        if (isWiredHeadsetOn) {
            return MediaRecorder.AudioSource.MIC;
        } else {
            Log.i(TAG,"getTargetAudioSource:isBluetoothConnected:" + BluetoothUtil.isBluetoothConnected(service));
            if (BluetoothUtil.isBluetoothConnected(service)) {
                return MediaRecorder.AudioSource.MIC;
            }else if (Build.MODEL.equals("ch004_ek")) {
                return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            }else if (Config.isT706Device() || Config.VersionType == Config.VERSION_N60) {
                if (service.getMainView() != null && service.getMainView().getVideoSessionManager().hasSendVideoSession() && service.getUVCCameraManager().isConnected()) {
                    Log.i(TAG,"getTargetAudioSource:T706Device:MIC");
                    return MediaRecorder.AudioSource.MIC;
                } else {
                    Log.i(TAG,"getTargetAudioSource:T706Device:VOICE_COMMUNICATION");
                    return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                }
            } else {
                if (service.getMainView() != null && service.getMainView().getVideoSessionManager().getConnectedBidirectionalVideoSessionCount() > 0) {
                    Log.i(TAG,"getTargetAudioSource:BidirectionalVideoAudioSource");
                    return Config.getBidirectionalVideoAudioSource(service);
                } else if(hasPTTFlag()){
                    Log.i(TAG,"getTargetAudioSource:PTTAudioSource");
                    return Config.getPTTAudioSource(service);
                }else{
                    Log.i(TAG,"getTargetAudioSource:OneWayVideoAudioSource");
                    return Config.getOneWayVideoAudioSource(service);
                }
            }
        }
    }

    private boolean hasPTTFlag() {
        boolean result = flagArrayList.contains("PTT");
        Log.i(TAG,"hasPTTFlag:" + result);
        return result;
    }


    private AudioTrack playZeroDataAudioTrack;
    /**
     * Sizes the track at least one chunk and keeps the size in audioTrackMinBufferSize. A failure
     * is only logged, so the track field may stay as before.
     */
    public void createAudioTrack() {
        try {
            int audioTrackBufferSize = AudioTrack.getMinBufferSize(Config.Frequency,
                    Config.ChannelConfiguration,Config.AudioEncoding);
            if(audioTrackBufferSize < KRawBufferSize){
                audioTrackBufferSize = KRawBufferSize;
            }

            Log.e(TAG,"AudioTrack MinBufferSize:" + audioTrackBufferSize);
            audioTrackMinBufferSize = audioTrackBufferSize;
            playZeroDataAudioTrack = new AudioTrack(Config.getCurrentStreamType(service), Config.Frequency,
                    Config.ChannelConfiguration, Config.AudioEncoding, audioTrackBufferSize, AudioTrack.MODE_STREAM);

            service.openDeviceSpeak("AudioTrack_" + playZeroDataAudioTrack.getAudioSessionId());
        }catch(Exception e){
            Log.e(TAG, "createAudioTrack:" + e.getMessage());
        }
    }

    /**
     * Plays a fixed WAV file in 160-byte slices and feeds each slice to the echo canceller as
     * far-end audio through bufferFarend.
     */
    class TestAecmThread extends Thread {
        /**
         * Volatile so that a stopThread call from the record thread is seen by the loop.
         */
        private volatile boolean isPlaying = true;
        @Override
        public void run() {
            File file = new File("storage/emulated/0/DCIM/Audio/testuser-group-340340/testuser-20210330151324.wav");
            if (file.exists()) {
                int audioTrackBufferSize = AudioTrack.getMinBufferSize(Config.Frequency,
                        Config.ChannelConfiguration,Config.AudioEncoding);
                if(audioTrackBufferSize < KRawBufferSize){
                    audioTrackBufferSize = KRawBufferSize;
                }
                AudioTrack audioTrack = new AudioTrack(Config.getCurrentStreamType(PocService.Self), Config.Frequency,
                        Config.ChannelConfiguration, Config.AudioEncoding, audioTrackBufferSize, AudioTrack.MODE_STREAM);
                service.openDeviceSpeak("AudioTrack_" + audioTrack.getAudioSessionId());
                int state = audioTrack.getState();
                Log.e(TAG,"audioTrack state:" + state);
                if (state == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.play();
                }
                byte[] data = CommonUtil.fileConvertToByteArray(file);
                // skip the 44-byte WAV header
                int length = (data.length - 44) / 160;
                byte[] b = new byte[160];
                for (int i = 0; i < length && isPlaying; i++) {
                    System.arraycopy(data,44 + i * 160,b,0,160);
                    short[] temp = ByteUtil.toShortArray(b);
                    audioTrack.write(temp,0,temp.length);
                    bufferFarend(temp, temp.length);
                }
                AndroidUtil.closeAudioTrack(audioTrack);
            }
        }

        public void stopThread () {
            isPlaying = false;
        }
    }

    /**
     * Writes a fresh zero-filled array, which is silence, but only while the track is playing.
     */
    public void playZeroData(int length) {
        if (playZeroDataAudioTrack != null && playZeroDataAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            byte [] data = new byte[length];
            playZeroDataAudioTrack.write(data, 0, data.length);
            Log.i(TAG,"playZeroData");
        }
    }

    /**
     * Feeds each 160-byte slice of data as far-end audio, then runs the same data through
     * webRtcProcess as near-end. It logs how long the buffering took and every output sample,
     * swapping each little-endian byte pair before ByteUtil.bytes2Short.
     */
    public byte[] testAecm(byte[] data, int delay) {
        int length = data.length / 160;
        byte[] temp = new byte[160];
        long delayTime = System.currentTimeMillis();
        for (int i = 0; i < length; i++) {
            System.arraycopy(data, i * 160, temp, 0, 160);
            short[] tempFarend = ByteUtil.toShortArray(temp);
            webRtcAecm.bufferFarend(tempFarend, tempFarend.length);
        }
        delayTime = System.currentTimeMillis() - delayTime;
        Log.e(TAG,"aecm delay:" + delayTime);
        byte[] aecmData = webRtcProcess(data, delay).getAecmData();
        Log.e(TAG,"after aecm");
        length = aecmData.length / 2;
        for (int i = 0; i < length; i++) {
            byte[] b = {aecmData[i * 2 + 1], aecmData[i * 2]};
            short value = ByteUtil.bytes2Short(b, 0);
            Log.e(TAG,"after aecm read:" + value);
        }
        return aecmData;
    }

    /**
     * For each 160-byte slice, noise suppression may run first on the raw samples. Its output goes
     * with the raw samples into AECM, and the echo output and noise output (or the raw slice) are
     * written to matching offsets. Bytes past the last whole slice stay zero, so 170 bytes give
     * one slice and 10 zero bytes.
     */
    private WebRtcProcessResult webRtcProcess(byte[] data, int delay) {
        Log.i(TAG,"webRtcProcess begin");
        WebRtcProcessResult webRtcProcessResult = new WebRtcProcessResult();
        int dataLength = data.length / 160;
        byte[] temp = new byte[160];
        byte[] aecmData = new byte[data.length];
        byte[] nsData = new byte[data.length];
        for (int i = 0; i < dataLength; i++) {
            System.arraycopy(data, i * 160, temp, 0, 160);
            short[] tempShort_In = new short[80];
            ByteBuffer buf_In = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN);
            buf_In.asShortBuffer().get(tempShort_In);
            short[] tempNsOut = null;
            // This preference is read for each slice, which is ten times per chunk.
            if(AndroidUtil.loadSharedPreferences(service, Constant.EnableAecmWebRtcNs,Constant.getDefaultEnableAecmWebRtcNs())) {
                short[] tempNs_In = new short[80];
                ByteBuffer buf_In_Ns = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN);
                buf_In_Ns.asShortBuffer().get(tempNs_In);
                // Created lazily and shared with webRtcNsProcess, so both paths keep one
                // noise-suppressor state.
                if(webRtcNs == null){
                    webRtcNs = new WebRtcJni.WebRtcNs(8000,2);
                }
                if(webRtcNs != null) {
                    tempNsOut = webRtcNs.process(tempNs_In,10);
                }
                Log.i(TAG,"ns process");
            }
            Log.i(TAG,"Aecm process");
            short[] tempAecmOut = webRtcAecm.process(tempShort_In, tempNsOut, (short) 80,delay);
            byte[] g = new byte[160];
            ByteBuffer buf_Out_Aecm = ByteBuffer.wrap(g).order(ByteOrder.LITTLE_ENDIAN);
            buf_Out_Aecm.asShortBuffer().put(tempAecmOut);
            System.arraycopy(g, 0, aecmData, i * 160, 160);
            if(tempNsOut == null) {
                System.arraycopy(temp, 0, nsData, i * 160, 160);
            }else {
                byte[] h = new byte[160];
                ByteBuffer buf_Out_Ns = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
                buf_Out_Ns.asShortBuffer().put(tempNsOut);
                System.arraycopy(h, 0, nsData, i * 160, 160);
            }
        }
        Log.i(TAG,"webRtcProcess finish");
        webRtcProcessResult.setAecmData(aecmData);
        webRtcProcessResult.setNsData(nsData);
        return webRtcProcessResult;
    }


    /**
     * Encoded data is dropped when no main view exists.
     */
    public void handleAACData(MediaFormat mediaFormat, byte[] data) {
        if(service.getMainView() != null) {
            Log.e(TAG, "handleAACData:" + data.length);
            service.getMainView().handleRecordData(mediaFormat, data, false, false,0);
        }
    }

    /**
     * Falls back to MIC when no recorder is open.
     */
    public int getAudioSource() {
        if(audioRecord != null){
            return audioRecord.getAudioSource();
        }
        return MediaRecorder.AudioSource.MIC;
    }

    /**
     * Does nothing unless echo cancellation is active. Holding aecmLock keeps it from racing the
     * release after the record loop, and it passes data.length as the count.
     */
    public void bufferFarend(short[] data, int dataLength) {

        synchronized (aecmLock) {
            if(webRtcAecm != null) {
                Log.i(TAG,"bufferFarend");
                webRtcAecm.bufferFarend(data, data.length);
            }
        }
    }

    public static boolean IsRecording() {
        return IsRecording;
    }

    /**
     * Runs noise suppression on each 160-byte slice. A slice keeps its raw samples when process
     * returns null, and bytes past the last whole slice stay zero.
     */
    private byte[] webRtcNsProcess(byte[] data) {
        Log.i(TAG,"ns begin");
        int dataLength = data.length / 160;
        byte[] temp = new byte[160];
        byte[] nsData = new byte[data.length];
        for (int i = 0; i < dataLength; i++) {
            System.arraycopy(data, i * 160, temp, 0, 160);
            short[] tempShort_In = new short[80];
            ByteBuffer buf_In = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN);
            buf_In.asShortBuffer().get(tempShort_In);
            short[] tempNsOut = null;
            if(webRtcNs == null){
                webRtcNs = new WebRtcJni.WebRtcNs(8000,2);
            }
            if(webRtcNs != null) {
                tempNsOut = webRtcNs.process(tempShort_In,10);
                if(tempNsOut != null){
                    tempShort_In = tempNsOut;
                }
            }

                byte[] h = new byte[160];
                ByteBuffer buf_Out_Ns = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
                buf_Out_Ns.asShortBuffer().put(tempShort_In);
                System.arraycopy(h, 0, nsData, i * 160, 160);

        }
        Log.i(TAG,"ns finish");
        return nsData;
    }
}
