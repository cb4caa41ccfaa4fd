/*
 * Plays prompt sounds from raw resources through Android SoundPool, with one-shot plays (repeat
 * other than -1) and endless loops (repeat -1) on separate paths. Every request builds a new
 * SoundPool and starts an asynchronous load, and the sound plays only in MyOnLoadCompleteListener
 * once the load succeeds. Only the latest one-shot pool is kept in onceSoundPool, and PlayFag
 * records track whether each pool has finished loading or has been replaced while still loading.
 * Each looping sound id has one LoopPlayFag holding a list of owner flags, and the loop stops only
 * when the last owner leaves. lockObject guards the lists, onceSoundPool and playCount for callers
 * and for load callbacks alike, and the service opens and closes the device speaker around
 * playback.
 */
package com.jaltatix.manager;

import android.media.SoundPool;

import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

import java.util.ArrayList;

public class SoundPlayManager {

    //提示音
    public static final int Voice_Begin = 0;
    public static final int Voice_End = 1;
    public static final int Voice_Other_Begin = 2;
    public static final int Voice_Other_End = 3;
    public static final int Voice_Error = 4;//错误音
    public static final int Voice_Success = 5;//成功响应
    public static final int Voice_Alarm = 6;//告警音
    public static final int Voice_Rongqia_Begin = 7;
    public static final int Voice_Rongqia_End = 8;
    public static final int Voice_Rongqia_Key = 9;
    public static final int Voice_Fixedaccount_Begin = 10;
    public static final int Voice_Fixedaccount_End = 11;

    public static final int Voice_Red_Begin = 12;
    public static final int Voice_Red_OtherBegin = 13;
    public static final int Voice_RedPTT_Welcome = 14;

    public static final int Voice_Busy = 15;//忙碌提示音

    public static final int Voice_Begin_diga = 16;

    public static final int Voice_Ring = 17;//响铃

    public static final int Voice_Networks_Begin = 18;
    public static final int Voice_Networks_End = 19;

    /**
     * The value, not the position in this list, picks the Ids slot, so Voice_Begin_ghl uses slot
     * 29 even though it is declared among lower numbers.
     */
    public static final int Voice_Begin_ghl = 29;

    public static final int Voice_CY_Begin = 20;
    public static final int Voice_CY_End = 21;
    public static final int Voice_CY_End2 = 22;

    public static final int Voice_409PTT_Begin = 23;

    public static final int Voice_ScreenShot = 25;

    public static final int Voice_Call_Alarm = 24;

    public static final int Voice_Ecar_Begin = 26;

    public static final int Voice_Video_End = 27;

    public static final int Voice_Patrol = 28;

    public static final int Voice_End_ghl = 30;

    public static final int Voice_Welcome_Digi = 31;

    public static final int Voice_FleetConnect = 32;

    public static final int Voice_ThreeDi = 33;

    public static final int Voice_jingyin = 34;

    public static final int Voice_Alarm2 = 35;

    public static final int Voice_sepura_ring_once = 36;
    public static final int Voice_sepura_ring = 37;
    public static final int Voice_sepura_sos = 38;
    public static final int Voice_sepura_self_begin = 39;
    public static final int Voice_sepura_self_end = 40;
    public static final int Voice_sepura_other = 41;
    public static final int Voice_nextel_alert = 42;

    /**
     * priority and rate are copied into each listener when its pool is created, so a change made
     * through config only affects pools created after it.
     */
    private int priority = 1; //优先级
    private float rate = 1.0f; //速率

    // 提示音编号到raw资源的映射
    private static int[] Ids = new int[43];

    /**
     * Holds at most one entry per looping Voice id, as playRaw adds an entry only when
     * getLoopPlayFag finds none.
     */
    private ArrayList<LoopPlayFag> loopPlayFagList = new ArrayList<>();//循环
    /**
     * Only the most recent one-shot pool; starting another one-shot releases or retires this one
     * first.
     */
    private SoundPool onceSoundPool;//单次
    /**
     * Guards loopPlayFagList, playFagList, onceSoundPool and playCount, and is taken by load
     * callbacks as well as by callers.
     */
    private Object lockObject = new Object();

    /**
     * Records for one-shot pools that have not yet been released, matched by pool identity.
     */
    private ArrayList<PlayFag> playFagList = new ArrayList<>();
    /**
     * Goes up when a one-shot pool is created and down when a load succeeds; within this class it
     * is only read for logging.
     */
    public int playCount;
    static {
        // Maps each Voice_ index to a raw resource id, filled once when the class loads; slots 0
        // and 2 share the begin resource and slots 1 and 3 share end.
        Ids[0] = R.raw.begin;
        Ids[1] = R.raw.end;
        Ids[2] = R.raw.begin;//其他多方发起
        Ids[3] = R.raw.end;//其他多方挂断

        Ids[4] = R.raw.error;
        Ids[5] = R.raw.success;
        Ids[6] = R.raw.alarm;
        Ids[7] = R.raw.end;
        Ids[8] = R.raw.begin;

        // These slots look up the resource id by name at class load instead of referring to R.raw
        // directly.
        Ids[9] = AndroidUtil.getRawResourceId("rongqia_key");
        Ids[10] = AndroidUtil.getRawResourceId("fixedaccount_begin");
        Ids[11] = AndroidUtil.getRawResourceId("fixedaccount_end");
        Ids[12] = AndroidUtil.getRawResourceId("red_begin");
        Ids[13] = AndroidUtil.getRawResourceId("red_otherbegin");
        Ids[14] = AndroidUtil.getRawResourceId("redptt_welcome");

        Ids[15] =  R.raw.busy;

        Ids[16] = AndroidUtil.getRawResourceId("begin_diga");
        Ids[17] =  R.raw.ring;

        Ids[18] = AndroidUtil.getRawResourceId("networks_begin");
        Ids[19] = R.raw.voice8;

        Ids[20] = AndroidUtil.getRawResourceId("begin_sw");
        Ids[21] = R.raw.voice1;

        Ids[22] = AndroidUtil.getRawResourceId("gestar");

        Ids[23] = AndroidUtil.getRawResourceId("i409ptt_start");

        Ids[24] = R.raw.callalarm;

        Ids[25] = R.raw.screenshot;

        Ids[26] = AndroidUtil.getRawResourceId("ecar_begin");

        Ids[27] = R.raw.video_end;

        Ids[28] = R.raw.patrol;

        Ids[29] = AndroidUtil.getRawResourceId("begin_ghl");

        Ids[30] = AndroidUtil.getRawResourceId("mdc");

        Ids[31] = AndroidUtil.getRawResourceId("welcome_digi");

        Ids[32] = AndroidUtil.getRawResourceId("fleetconnect");

        Ids[33] = AndroidUtil.getRawResourceId("threedi");

        Ids[34] = R.raw.jingyin;

        Ids[35] = AndroidUtil.getRawResourceId("alarm2");


        Ids[36] = AndroidUtil.getRawResourceId("sepura_ring_once");
        Ids[37] = AndroidUtil.getRawResourceId("sepura_ring");
        Ids[38] = AndroidUtil.getRawResourceId("sepura_sos");
        Ids[39] = AndroidUtil.getRawResourceId("sepura_self_begin");
        Ids[40] = AndroidUtil.getRawResourceId("sepura_self_end");
        Ids[41] = AndroidUtil.getRawResourceId("sepura_other");
        Ids[42] = AndroidUtil.getRawResourceId("nextelalert");
    }

    /**
     * Supplies the context for loading, the handler for retries, the mute state and speaker
     * control.
     */
    private PocService service;

    private static final String TAG = SoundPlayManager.class.getSimpleName();


    public SoundPlayManager(PocService service) {
        this.service = service;
    }

    /**
     * Takes effect only for pools created afterwards, because createSoundPool copies the values
     * into the listener.
     */
    public void config(int priority, float rate){
        this.priority = priority;
        this.rate = rate;
    }

    /**
     * Accepts null, and logs and swallows any exception thrown while releasing.
     */
    public void releaseSoundPool(SoundPool soundPool){
        if(soundPool != null){
            try {
                Log.i(TAG, "releaseSoundPool:" + soundPool);
                soundPool.release();
            }catch (Exception e){
                Log.i(TAG, "releaseSoundPool:" + e.getMessage());
            }
        }
    }

    /**
     * Removes one owner flag, and stops the loop only when no flags remain: after loopPlay(17,"a")
     * and loopPlay(17,"b"), stopLoopPlay(17,"a") leaves the ring playing and stopLoopPlay(17,"b")
     * ends it. An unknown flag changes nothing.
     */
    public void stopLoopPlay(int id, String flag){
        Log.i(TAG, "stopLoopPlay:" + id + ",flag:" + flag);
        synchronized (lockObject){
            LoopPlayFag targetLoopPlayFag = getLoopPlayFag(id);
            Log.i(TAG, "stopLoopPlay:targetLoopPlayFag:" + targetLoopPlayFag);
            if(targetLoopPlayFag != null){
                ArrayList<String> flagList = targetLoopPlayFag.flagList;
                flagList.remove(flag);
                if(flagList.size() == 0){
                    // The pending reload is cancelled before the pool is released, so the retry
                    // cannot call load on a released pool.
                    targetLoopPlayFag.removeRetryLoadSoundPool();
                    if(targetLoopPlayFag.soundPool != null){
                        // playId is set only when the listener started playback, and the speaker
                        // tag closed here matches the one opened there.
                        if(targetLoopPlayFag.playId >= 0){
                            targetLoopPlayFag.soundPool.stop(targetLoopPlayFag.playId);
                            service.closeDeviceSpeak("SoundPool_" + targetLoopPlayFag.playId);
                        }
                        releaseSoundPool(targetLoopPlayFag.soundPool);
                    }
                    Log.i(TAG, "stopLoopPlay:remove");
                    loopPlayFagList.remove(targetLoopPlayFag);
                }
            }
        }

    }

    /**
     * Ends every loop whatever its owner flags are, cancelling retries, stopping streams, closing
     * their speaker tags and releasing pools.
     */
    public void stopAllLoopPlay(){
        synchronized (lockObject){
            for(LoopPlayFag loopPlayFag : loopPlayFagList){
                loopPlayFag.flagList.clear();
                loopPlayFag.removeRetryLoadSoundPool();

                if(loopPlayFag.soundPool != null){
                    if(loopPlayFag.playId >= 0){
                        loopPlayFag.soundPool.stop(loopPlayFag.playId);
                        service.closeDeviceSpeak("SoundPool_" + loopPlayFag.playId);
                    }
                    releaseSoundPool(loopPlayFag.soundPool);
                }
            }
            loopPlayFagList.clear();
            Log.i(TAG, "stopAllLoopPlay");
        }
    }

    /**
     * Linear search returning the first entry with this Voice id, or null; callers in this class
     * hold lockObject while calling it.
     */
    public LoopPlayFag getLoopPlayFag(int id){
        Log.i(TAG, "getLoopPlayFag:id:" + id);
        Log.i(TAG, "getLoopPlayFag:loopPlayFagList:" + loopPlayFagList.size());
        LoopPlayFag targetLoopPlayFag = null;
        for(LoopPlayFag loopPlayFag : loopPlayFagList){
            Log.i(TAG, "getLoopPlayFag:loopPlayFagList:id:" + loopPlayFag.id);
            if(loopPlayFag.id == id){
                targetLoopPlayFag = loopPlayFag;
                break;
            }
        }
        return targetLoopPlayFag;
    }

    /**
     * repeat -1 sends the request down the loop path, using the configured SoundPool volume for
     * both channels.
     */
    public void loopPlay(int id, String flag, boolean absoluteMute){
        Log.i(TAG, "loopPlay:" + flag);
        play(id, -1, Config.getSoundPoolVolume(service), Config.getSoundPoolVolume(service), flag, absoluteMute);
    }

    public void loopPlay(int id, String flag){
        Log.i(TAG, "loopPlay:" + flag);
        play(id, -1, Config.getSoundPoolVolume(service), Config.getSoundPoolVolume(service), flag);
    }

    public void loopPlay(int id, float leftVolume, float rightVolume, String flag){
        play(id, -1, leftVolume, rightVolume, flag);
    }

    /**
     * Here id is a raw resource id, not a Voice index; the listener receives -1 as the Voice id,
     * which it uses only on the loop path.
     */
    public void playRaw(int id){
        playRaw(-1, id, 0, Config.getSoundPoolVolume(service), Config.getSoundPoolVolume(service), null, false);
    }

    public void playRaw(int id, boolean absoluteMute){
        playRaw(-1, id, 0, Config.getSoundPoolVolume(service), Config.getSoundPoolVolume(service), null, absoluteMute);
    }

    public void play(int id){
        play(id, 0, Config.getSoundPoolVolume(service), Config.getSoundPoolVolume(service), null);
    }

    public void play(int id, boolean absoluteMute){
        play(id, 0, Config.getSoundPoolVolume(service), Config.getSoundPoolVolume(service), null, absoluteMute);
    }

    public void play(int id, boolean absoluteMute, float leftVolume, float rightVolume){
        play(id, 0, leftVolume, rightVolume, null, absoluteMute);
    }

    public void play(int id, float leftVolume, float rightVolume){
        play(id, 0, leftVolume, rightVolume, null);
    }

    /**
     * repeat follows SoundPool.play semantics: 0 plays once and -1 loops with a null owner flag.
     */
    public void play(int id, int repeat){
        play(id, repeat, Config.getSoundPoolVolume(service), Config.getSoundPoolVolume(service), null);
    }

    /**
     * The Voice id indexes Ids directly, so an id outside 0 to 42 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void play(int id, int repeat, float leftVolume, float rightVolume, String flag, boolean absoluteMute){
        playRaw(id, Ids[id], repeat, leftVolume, rightVolume, flag, absoluteMute);
    }

    public void play(int id, int repeat, float leftVolume, float rightVolume, String flag){
        playRaw(id, Ids[id], repeat, leftVolume, rightVolume, flag, false);
    }

    public void playRaw(int id, int rawId, int repeat, float leftVolume, float rightVolume, String flag, boolean absoluteMute){
        Log.i(TAG, "playRaw:id:" + id + ",rawId:" + rawId);
        if(repeat != -1) {
            synchronized (lockObject) {
                Log.i(TAG, "playRaw:Once SoundPool size:" + playFagList.size());
                Log.i(TAG, "playRaw:playCount:" + playCount);
                // The previous one-shot is retired first: if it has loaded, it is released at
                // once, cutting off any sound still playing; if it is still loading, it is marked
                // isOff so the listener releases it instead of playing it; if it has no record, it
                // is released directly.
                if (onceSoundPool != null) {
                    PlayFag playFag = getPlayFag(onceSoundPool);
                    if (playFag != null) {
                        if (playFag.isLoadCompleted) {
                            Log.i(TAG, "Once SoundPool is release");
                            playFagList.remove(playFag);
                            releaseSoundPool(onceSoundPool);
                        } else {
                            // 尚未加载完成，加载完成后再释放
                            playFag.isOff = true;
                        }
                    } else {
                        releaseSoundPool(onceSoundPool);
                    }
                }
                // Created while the lock is held, so the PlayFag added inside createSoundPool is
                // registered under the lock.
                onceSoundPool = createSoundPool(id, rawId, repeat, leftVolume, rightVolume, absoluteMute);

            }
        }else {
            synchronized (lockObject) {
            LoopPlayFag targetLoopPlayFag = getLoopPlayFag(id);
            Log.i(TAG, "targetLoopPlayFag:" + targetLoopPlayFag);
            // The entry and its flag are registered before the load starts, so when the listener
            // looks the sound up by Voice id it finds this entry.
            if(targetLoopPlayFag == null){
                final LoopPlayFag loopPlayFag = new LoopPlayFag(id);
                loopPlayFag.rawId = rawId;
                loopPlayFag.flagList.add(flag);
                loopPlayFagList.add(loopPlayFag);
                loopPlayFag.soundPool = createSoundPool(id, rawId, repeat, leftVolume, rightVolume, absoluteMute);
                // If no successful load arrives within 1000 ms, the same resource is loaded again;
                // a successful load or a stop cancels this.
                loopPlayFag.postRetryLoadSoundPool();
            }else {

                // A flag already present returns early, so each owner needs only one stopLoopPlay
                // call to release its share.
                if(targetLoopPlayFag.flagList.contains(flag)){
                    return;
                }
                targetLoopPlayFag.flagList.add(flag);
            }
            }
        }
        Log.i(TAG, "playRaw:end");
    }

    /**
     * Builds a single-stream pool on the stream type from Config, attaches a listener with the
     * current priority and rate, and starts the load; playback happens later in the listener. Only
     * one-shot pools get a PlayFag and count toward playCount.
     */
    public SoundPool createSoundPool(int id, int rawId, int repeat, float leftVolume, float rightVolume, boolean absoluteMute){
        Log.i(TAG, "createSoundPool");
        final SoundPool soundPool = new SoundPool(1, Config.getCurrentStreamType(service), 0);
        Log.i(TAG, "createSoundPool：setOnLoadCompleteListener");
        soundPool.setOnLoadCompleteListener(new MyOnLoadCompleteListener(id, leftVolume, rightVolume, priority, repeat, rate, soundPool, absoluteMute));
        if(repeat != -1){
            playFagList.add(new PlayFag(soundPool));
            playCount++;
        }
        Log.i(TAG, "createSoundPool：load");
        soundPool.load(service, rawId, 0);
        Log.i(TAG, "createSoundPool:" + soundPool);
        return soundPool;
    }

    /**
     * Compares pools by identity and returns null when no record exists.
     */
    public PlayFag getPlayFag(SoundPool soundPool){
        Log.i(TAG, "getPlayFag:" + soundPool);
        Log.i(TAG, "getPlayFag:" + playFagList.size());
        PlayFag targetPlayFag = null;
        for(PlayFag playFag : playFagList){
            Log.i(TAG, "getLoopPlayFag:playFagList:soundPool:" + playFag.soundPool);
            if(playFag.soundPool == soundPool){
                targetPlayFag = playFag;
                break;
            }
        }
        return targetPlayFag;
    }

    /**
     * State for one looping sound: its raw id, its owner flags, the stream id once playing, and
     * its pool.
     */
    class LoopPlayFag{
        public int id;
        public int rawId;
        public ArrayList<String> flagList = new ArrayList<>();
        /**
         * -1 means no stream has been started, and the stop paths check this before calling stop.
         */
        public int playId = -1;
        private RetryLoadSoundPoolCallBack retryLoadSoundPoolCallBack;

        private SoundPool soundPool;

        public LoopPlayFag(int id){
            this.id = id;
        }

        /**
         * Loads the same raw resource into the existing pool again; a successful load fires that
         * pool's listener.
         */
        class RetryLoadSoundPoolCallBack implements Runnable {
            @Override
            public void run() {
                Log.i(TAG, "RetryLoadSoundPoolCallBack");
                soundPool.load(service, rawId, 0);
            }
        }

        /**
         * One runnable is reused and removed before it is posted, so calling this again replaces
         * the pending retry instead of queueing a second one.
         */
        public void postRetryLoadSoundPool(){
            Log.i(TAG, "postRetryLoadSoundPool");
            service.getHandler().removeCallbacks(retryLoadSoundPoolCallBack);
            if(retryLoadSoundPoolCallBack == null){
                retryLoadSoundPoolCallBack = new RetryLoadSoundPoolCallBack();
            }
            service.getHandler().postDelayed(retryLoadSoundPoolCallBack, 1000);
        }

        public void removeRetryLoadSoundPool(){
            service.getHandler().removeCallbacks(retryLoadSoundPoolCallBack);
        }

    }

    /**
     * isOff marks a pool replaced by a newer one-shot before it finished loading; isLoadCompleted
     * marks a pool whose load callback has run.
     */
    class PlayFag{
        public SoundPool soundPool;
        public boolean isOff;
        public boolean isLoadCompleted;

        public PlayFag(SoundPool soundPool){
            this.soundPool = soundPool;
        }
    }

    /**
     * Holds the play parameters as they were when the pool was created.
     */
    class MyOnLoadCompleteListener implements SoundPool.OnLoadCompleteListener {

        private float leftVolume;
        private float rightVolume;
        private int priority;
        private int repeat;
        private float rate;
        private SoundPool soundPool;
        private int id;
        private boolean absoluteMute;

        public MyOnLoadCompleteListener(int id, float leftVolume, float rightVolume, int priority, int repeat, float rate, final SoundPool soundPool, boolean absoluteMute){
            this.leftVolume = leftVolume;
            this.rightVolume = rightVolume;
            this.priority = priority;
            this.repeat = repeat;
            this.rate = rate;
            this.id = id;
            this.soundPool = soundPool;
            this.absoluteMute = absoluteMute;
        }

        /**
         * status 0 means success, and load is the sample id that was passed to play; the soundPool
         * parameter, not the field, is used throughout.
         */
        @Override
        public void onLoadComplete(SoundPool soundPool, int load, int status) {
            Log.e(TAG, "onLoadComplete:" + load + ":" + status);
            // For this version type both channels are forced to full volume, overriding the
            // caller's values.
            if(Config.VersionType == Config.VERSION_ZIVER){
                leftVolume = 1.0f;
                rightVolume = 1.0f;
            }

            // A failed one-shot load is only marked finished so its pool can be released. It does
            // not decrement playCount, and a loop relies on the single reload posted by playRaw.
            if(status != 0 && repeat != -1) {
                synchronized(lockObject) {
                    PlayFag failedFag = getPlayFag(soundPool);
                    // A missing or replaced record means the pool is released now;
                    // playFagList.remove(null) does nothing when there is no record.
                    if (failedFag == null || failedFag.isOff) {
                        playFagList.remove(failedFag);
                        releaseSoundPool(soundPool);
                    } else {
                        failedFag.isLoadCompleted = true;
                    }
                }
            }
            if(status == 0) {
                if(repeat != -1) {
                    synchronized(lockObject) {
                        playCount--;

                        PlayFag playFag = getPlayFag(soundPool);
                        if (playFag != null) {
                            // A pool replaced while it was loading is released without playing.
                            if (playFag.isOff) {
                                Log.i(TAG, "Once SoundPool is off");
                                playFagList.remove(playFag);
                                releaseSoundPool(soundPool);
                            } else {
                                playFag.isLoadCompleted = true;
                                // Plays unless silent prompts are configured; absoluteMute
                                // overrides the service's mute but not needSilentPrompt. For
                                // example, muted with absoluteMute true and needSilentPrompt false
                                // still plays.
                                if (!Config.needSilentPrompt() && (!service.isMuted() || absoluteMute)) {
                                    Log.i(TAG, "开始播放");
                                        int play = soundPool.play(load, leftVolume, rightVolume, priority, repeat, rate);
                                        // The speaker is opened and its close is posted right
                                        // away; how long it stays open is up to the service.
                                        service.openDeviceSpeak("PLAYONCE");
                                        Log.i(TAG, "play:" + play);
                                    Log.i(TAG, "结束播放");
                                    service.postCloseDeviceSpeakCallBack();
                                }

                            }
                        } else {
                            // A pool that has no record is released without playing.
                            releaseSoundPool(soundPool);
                        }

                    }
                }else {
                    Log.i(TAG, "synchronized");
                    synchronized (lockObject) {
                        // The loop is found by Voice id, so if stopLoopPlay removed it during
                        // loading, nothing plays.
                        LoopPlayFag targetLoopPlayFag = getLoopPlayFag(id);
                        Log.i(TAG, "targetLoopPlayFag:" + targetLoopPlayFag);
                        if(targetLoopPlayFag != null){

                            if (!Config.needSilentPrompt() && (!service.isMuted() || absoluteMute)) {
                                int play = soundPool.play(load, leftVolume, rightVolume, priority, repeat, rate);
                                Log.i(TAG, "play:" + play);
                                // The stream id is kept so stopLoopPlay can stop this stream and
                                // close the matching speaker tag.
                                targetLoopPlayFag.playId = play;
                                service.openDeviceSpeak("SoundPool_" + targetLoopPlayFag.playId);
                            }

                            // The retry is cancelled after any successful load, even when muting
                            // kept the sound from playing.
                            targetLoopPlayFag.removeRetryLoadSoundPool();
                        }
                    }
                }
            }
        }


    }


}
