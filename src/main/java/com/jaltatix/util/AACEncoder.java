/*
 * Encodes raw audio byte arrays to AAC with Android's MediaCodec and sends each encoded frame with
 * a 7-byte ADTS header behind either a 12-byte RTP-style header or a short FEC prefix. Callers
 * pass buffers to encodeAAC, which timestamps them and queues them. Depending on a shared
 * preference, either two polling threads or codec callbacks on a dedicated looper thread move
 * queued frames into the codec and hand finished output to releaseOutputBuffer. Codec access and
 * the list of parked input indices are guarded by lockObject. Codec errors go to catchThrowable,
 * which escalates from in-place restarts (three per successful creation) to one full re-creation
 * per object; close must be called to end the threads and release the codec.
 */
package com.jaltatix.util;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.entity.VideoFrame;
import com.jaltatix.manager.AudioRecordManager;
import com.jaltatix.manager.VideoRecoderManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AACEncoder {
        private static final String MIME_TYPE = "audio/mp4a-latm";
        private final static String TAG = AACEncoder.class.getSimpleName();

        /**
         * Receives both the bare encoded frame with its output format (handleAACData) and the
         * fully packetized bytes (sendAACData).
         */
        private AudioRecordManager recordManager;
        private int bitRate;

        /**
         * Chooses recovery by exception kind. On API 21 and above, a CodecException that is
         * neither recoverable nor transient rebuilds the codec, a recoverable one restarts it in
         * place, and a transient-only one does nothing. Any other throwable, or any throwable
         * below API 21, triggers a restart.
         */
        public void catchThrowable(String functionName, Throwable throwable) {
                Log.e(TAG, "catchThrowable:" + functionName + ":" + throwable.getMessage());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && throwable instanceof MediaCodec.CodecException) {
                        MediaCodec.CodecException codeException = (MediaCodec.CodecException) throwable;
                        if (!codeException.isRecoverable() && !codeException.isTransient()) {
                                reCreateMediaCodec();
                        } else if (codeException.isRecoverable()) {
                                restartMediaCodec();
                        }
                } else {
                        restartMediaCodec();
                }
        }

        private MediaFormat mediaFormat;
        private MediaCodec mediaCodec;
        private MediaFormat outputMediaFormat;

        private int reCreateMediaCodecCount;

        public void reCreateMediaCodec() {
                // The count is never reset, so only the first request rebuilds the codec and later
                // ones return at once. This also ends the createMediaCodec → reCreateMediaCodec
                // recursion after one retry when creation keeps failing.
                if (reCreateMediaCodecCount >= 1) {
                        return;
                }
                reCreateMediaCodecCount++;
                // Closing first releases the old codec and clears its parked input indices, which
                // are meaningless for the new instance.
                closeMediaCodec();
                createMediaCodec();
        }

        private Context context;

        /**
         * Below API 16 nothing is assigned, so mediaCodec stays null and encodeAAC ignores every
         * call. The async preference picks between callback delivery and the two polling threads.
         */
        public AACEncoder(Context context, AudioRecordManager recordManager, int bitRate) {
                if (Build.VERSION.SDK_INT >= 16) {
                        this.recordManager = recordManager;
                        this.bitRate = bitRate;
                        this.context = context;
                        boolean enableAsynchronousMediacodecMode = AndroidUtil.loadSharedPreferences(context, Constant.EnableAsynchronousMediacodecMode,
                                Constant.getDefaultEnableAsynchronousMediacodecMode());
                        if (enableAsynchronousMediacodecMode) {
                                mediaCodecCallbackThread = new MediaCodecCallbackThread();
                                mediaCodecCallbackThread.setPriority(Thread.MAX_PRIORITY);
                                mediaCodecCallbackThread.start();
                                // createMediaCodec passes this handler to setCallback, so the
                                // constructor spins in 20 ms steps until the looper thread has
                                // assigned it.
                                while (mediaCodecCallbackHandler == null) {
                                        CommonUtil.sleep(20);
                                }
                        }
                        // Must be true before any polling thread starts, otherwise their while
                        // loops would exit on the first check.
                        isEncoding = true;
                        createMediaCodec();
                        if (!enableAsynchronousMediacodecMode) {
                                releaseOutputBufferThread = new ReleaseOutputBufferThread();
                                releaseOutputBufferThread.setPriority(Thread.MAX_PRIORITY);
                                releaseOutputBufferThread.start();
                                queueInputBufferThread = new QueueInputBufferThread();
                                queueInputBufferThread.setPriority(Thread.MAX_PRIORITY);
                                queueInputBufferThread.start();
                        }
                }
        }

        private int restartMediaCodecCount;

        /**
         * Returns false when this attempt failed. The catch calls reCreateMediaCodec, which on its
         * first use closes the codec and tries once more; the nested call re-enters lockObject
         * without deadlock because synchronized is reentrant. The returned value reflects only the
         * outer attempt, not the retry.
         */
        public boolean createMediaCodec() {
                synchronized (lockObject) {
                        boolean result = true;
                        try {
                                Log.e(TAG, "createMediaCodec begin");
                                // Sample rate and channel count come from Config and the bitrate
                                // from the constructor, with the AAC LC profile.
                                mediaFormat = MediaFormat.createAudioFormat(MIME_TYPE, Config.Frequency, Config.ChannelCount);
                                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
                                mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                                mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
                                boolean enableAsynchronousMediacodecMode = AndroidUtil.loadSharedPreferences(context, Constant.EnableAsynchronousMediacodecMode,
                                        Constant.getDefaultEnableAsynchronousMediacodecMode());
                                // MediaCodec requires the callback to be set before configure, so
                                // it is installed here, ahead of the configure call below.
                                if (enableAsynchronousMediacodecMode) {
                                        mediaCodec.setCallback(new MediaCodec.Callback() {
                                                @Override
                                                public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                                                        Log.e(TAG, "onOutputFormatChanged");
                                                        // Saved so releaseOutputBuffer can pass it to
                                                        // handleAACData, which it only calls once a format
                                                        // is known.
                                                        outputMediaFormat = format;
                                                }

                                                @Override
                                                public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                                                        Log.e(TAG, "onError");
                                                        // Recovery runs under the lock so it cannot overlap
                                                        // encodeAAC, the handler or close touching the same
                                                        // codec.
                                                        synchronized (lockObject) {
                                                                catchThrowable("onError", e);
                                                        }
                                                }

                                                @Override
                                                public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo bufferInfo) {
                                                        Log.e(TAG, "onOutputBufferAvailable");
                                                        try {
                                                                ByteBuffer outputBuffer;
                                                                // Only the buffer lookup is locked;
                                                                // releaseOutputBuffer takes the lock itself around
                                                                // its own codec calls, so the copy and the network
                                                                // send do not block encodeAAC.
                                                                synchronized (lockObject) {
                                                                        outputBuffer = codec.getOutputBuffer(index);
                                                                }
                                                                releaseOutputBuffer(index, outputBuffer, bufferInfo);
                                                        } catch (Throwable e) {
                                                                catchThrowable("onOutputBufferAvailable", e);
                                                        }
                                                }

                                                @Override
                                                public void onInputBufferAvailable(MediaCodec codec, int index) {
                                                        Log.e(TAG, "onInputBufferAvailable");
                                                        synchronized (lockObject) {
                                                                try {
                                                                        // peek, not poll, because queueInputBuffer removes
                                                                        // the frame itself. With no frame waiting, the index
                                                                        // is parked until encodeAAC posts it to the handler.
                                                                        VideoFrame videoFrame = rawDataQueue.peek();
                                                                        if (videoFrame != null) {
                                                                                ByteBuffer inputBuffer = codec.getInputBuffer(index);
                                                                                queueInputBuffer(index, inputBuffer);
                                                                        } else {
                                                                                availableInputBufferIdList.add(index);
                                                                        }
                                                                } catch (Throwable e) {
                                                                        catchThrowable("onInputBufferAvailable", e);
                                                                }
                                                        }
                                                }
                                        }, mediaCodecCallbackHandler);
                                }
                                mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                                mediaCodec.start();
                                // A successful start renews the budget of three in-place restarts.
                                restartMediaCodecCount = 0;
                                Log.e(TAG, "createMediaCodec finish");
                        } catch (Throwable throwable) {
                                Log.e(TAG, "createMediaCodec：" + throwable.getMessage());
                                result = false;
                                reCreateMediaCodec();
                        }
                        return result;
                }
        }

        /**
         * Unbounded queue: encodeAAC adds frames and queueInputBuffer removes them, so frames wait
         * here until an input buffer is free.
         */
        private BlockingQueue<VideoFrame> rawDataQueue = new LinkedBlockingQueue<>();
        /**
         * Guards mediaCodec, the parked index list and every codec call made from the caller,
         * callback and polling threads.
         */
        private Object lockObject = new Object();
        /**
         * Filled only by onInputBufferAvailable, so it stays empty in polling mode. Cleared
         * whenever the codec is closed or restarted, because indices belong to one codec session.
         */
        private ArrayList<Integer> availableInputBufferIdList = new ArrayList<>();

        private long lastQueueInputBufferTime;

        /**
         * Callers hold lockObject and pass an index the codec has handed out. If the queue is
         * empty nothing happens and the index stays parked. Otherwise the whole frame is submitted
         * at offset 0 with the timestamp taken in encodeAAC and no flags.
         */
        protected void queueInputBuffer(int inputBufferIndex, ByteBuffer inputBuffer) throws Throwable {
                Log.i(TAG, "queueInputBuffer interval time:" + (System.currentTimeMillis() - lastQueueInputBufferTime));
                lastQueueInputBufferTime = System.currentTimeMillis();
                Log.e(TAG, "inputBufferIndex:" + inputBufferIndex);
                VideoFrame videoFrame = rawDataQueue.poll();
                if (videoFrame != null) {
                        ((Buffer) inputBuffer).clear();
                        // clear sets position to 0 and limit to capacity so the frame is written
                        // from the start. A frame larger than the buffer makes put throw, which
                        // every caller routes to catchThrowable.
                        inputBuffer.put(videoFrame.data);
                        mediaCodec.queueInputBuffer(inputBufferIndex, 0, videoFrame.data.length, videoFrame.presentationTimeUs, 0);
                        // Integer.valueOf selects remove(Object) and removes the index value. With
                        // the list [3, 7], removing 7 gives [3], while remove(int) would try
                        // position 7 and throw.
                        availableInputBufferIdList.remove(Integer.valueOf(inputBufferIndex));
                        inCount++;
                }
        }

        private int inCount;
        private int outCount;

        private long lastReleaseOutputTime;

        /**
         * Runs on ReleaseOutputBufferThread or the callback thread without lockObject held. It
         * copies the payload out, hands it to recordManager, wraps it in ADTS plus a header, sends
         * it, and then returns the buffer to the codec.
         */
        protected void releaseOutputBuffer(int outputBufferIndex, ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) throws Throwable {
                Log.e(TAG, "outputBufferIndex:" + outputBufferIndex);
                outCount++;
                Log.i(TAG, "releaseOutputBuffer interval time:" + (System.currentTimeMillis() - lastReleaseOutputTime));
                lastReleaseOutputTime = System.currentTimeMillis();
                Log.e(TAG, "bufferInfo.presentationTimeUs:" + bufferInfo.presentationTimeUs);
                int timeStamp = getRTPTimeStamp(bufferInfo.presentationTimeUs);
                final byte[] chunk = new byte[bufferInfo.size];
                ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                ((Buffer) outputBuffer).position(bufferInfo.offset);
                outputBuffer.get(chunk);
                MediaFormat oFormat = null;
                synchronized (lockObject) {
                        if (mediaCodec != null) {
                                try {
                                        // getOutputFormat(int) exists only from API 21; on older
                                        // platforms the NoSuchMethodError falls back to the
                                        // codec-wide format.
                                        oFormat = mediaCodec.getOutputFormat(outputBufferIndex);
                                } catch (NoSuchMethodError e) {
                                        Log.e(TAG, "getOutputFormat:" + e.getMessage());
                                        oFormat = mediaCodec.getOutputFormat();
                                }
                        }
                }
                // Seeds the format from the first output, which polling mode needs because it gets
                // no format-change callback.
                if (outputMediaFormat == null){
                        outputMediaFormat = oFormat;
                }
                if (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                Log.e(TAG, "INFO_OUTPUT_FORMAT_CHANGED");
                                outputMediaFormat = oFormat;
                        } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                Log.e(TAG, "BUFFER_FLAG_CODEC_CONFIG");
                                synchronized (lockObject) {
                                        if (mediaCodec != null) {
                                                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                                        }
                                }
                                return;
                        } else {
                                // Only this local hand-off waits for a known format; the network
                                // send below happens either way.
                                if (outputMediaFormat != null) {
                                        recordManager.handleAACData(outputMediaFormat, chunk);
                                }
                        }
                }

                // The length passed includes the 7 header bytes, as the ADTS frame-length field
                // requires. For a 200-byte payload the array is 207 bytes and the field holds 207.
                byte[] chunkyfifteen = new byte[bufferInfo.size + 7];
                addADTStoPacket(chunkyfifteen, bufferInfo.size + 7);

                System.arraycopy(chunk, 0, chunkyfifteen, 7, bufferInfo.size);

                byte[] sendData;
                // Read for every output frame, so changing the preference affects the next frame.
                boolean enableVoiceFEC = AndroidUtil.loadSharedPreferences(context, Constant.EnableAudioFEC, Constant.getDefaultEnableAudioFEC());
                if (enableVoiceFEC) {
                        Log.e(TAG, "sendData:fec");
                        // The FEC form is the bytes 0x00 0x20, then the timestamp as
                        // int2BytesReverse renders it, then the ADTS frame. It does not advance
                        // serialNumber, which only getVoiceRtpheader increments.
                        sendData = ByteUtil.bytesMerger(new byte[]{0x00, 0x20}, ByteUtil.int2BytesReverse(timeStamp));
                        sendData = ByteUtil.bytesMerger(sendData, chunkyfifteen);
                } else {
                        Log.e(TAG, "sendData:normal");
                        byte[] rtpHeaderByte = getVoiceRtpheader(timeStamp);
                        sendData = new byte[rtpHeaderByte.length + chunkyfifteen.length];
                        System.arraycopy(rtpHeaderByte, 0, sendData, 0, rtpHeaderByte.length);
                        System.arraycopy(chunkyfifteen, 0, sendData, rtpHeaderByte.length, chunkyfifteen.length);
                }
                Log.e(TAG, "sendData:" + sendData.length);
                recordManager.sendAACData(sendData);
                Log.e(TAG, "releaseOutputBuffer:" + outputBufferIndex);
                // Another thread may have closed or rebuilt the codec during the send, hence the
                // null check under the lock.
                synchronized (lockObject) {
                        if (mediaCodec != null) {
                                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                        }
                }
                // Wall-clock milliseconds minus presentation milliseconds, shared across
                // instances. With now = 500,000 ms and presentationTimeUs = 40,000, the value is
                // 500,000 − 40 = 499,960.
                TimeDifference = System.currentTimeMillis() - bufferInfo.presentationTimeUs / 1000;
        }

        public static long TimeDifference;


        /**
         * Errors from stop are only logged, so release still runs. Nulling the field makes every
         * other path's null check skip the codec, and the parked indices are dropped with it.
         */
        public void closeMediaCodec() {
                if (mediaCodec != null) {
                        synchronized (lockObject) {
                                try {
                                        mediaCodec.stop();
                                } catch (Exception e) {
                                        Log.e(TAG, "closeMediaCodec:" + e.getMessage());
                                }
                                mediaCodec.release();
                                mediaCodec = null;
                                availableInputBufferIdList.clear();
                        }
                }
        }

        private QueueInputBufferThread queueInputBufferThread;

        /**
         * Used only in polling mode. Each pass holds the lock; if a frame waits, it asks for an
         * input buffer without blocking and fills it. It sleeps 20 ms only when nothing was
         * queued, so a backlog drains back to back, and it stops once isEncoding is false.
         */
        class QueueInputBufferThread extends Thread {
                @Override
                public void run() {
                        while (isEncoding) {
                                Log.d(TAG, "QueueInputBufferThread run");
                                boolean sleep = true;
                                synchronized (lockObject) {
                                        try {
                                                Log.i(TAG, "rawDataQueue.size:" + rawDataQueue.size());
                                                VideoFrame videoFrame = rawDataQueue.peek();
                                                if (videoFrame != null && mediaCodec != null) {
                                                        int inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
                                                        if (inputBufferIndex >= 0) {
                                                                sleep = false;

                                                                // The index selects a buffer from the array form
                                                                // that the codec returns.
                                                                ByteBuffer inputBuffer = mediaCodec.getInputBuffers()[inputBufferIndex];
                                                                queueInputBuffer(inputBufferIndex, inputBuffer);
                                                        }
                                                }
                                        } catch (Throwable e) {
                                                // Recovery runs while the lock is still held; the
                                                // restart and re-create paths lock again
                                                // reentrantly.
                                                catchThrowable("QueueInputBufferThread", e);
                                        }
                                }
                                if (sleep) {
                                        CommonUtil.sleep(20);
                                }
                        }
                }
        }

        private ReleaseOutputBufferThread releaseOutputBufferThread;

        /**
         * One BufferInfo is reused on every pass. The dequeue and the buffer array are fetched
         * under the lock, and processing happens outside it. Negative results such as no output
         * yet or format changes are not processed and only lead to the 20 ms sleep.
         */
        class ReleaseOutputBufferThread extends Thread {
                @Override
                public void run() {
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        while (isEncoding) {
                                Log.d(TAG, "ReleaseOutputBufferThread run");
                                boolean sleep = true;
                                int outputBufferIndex = -1;
                                ByteBuffer[] outputBuffers = null;
                                try {
                                        synchronized (lockObject) {
                                                if (mediaCodec != null) {
                                                        outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                                                        // Fetched in the same locked step as the index so
                                                        // that both come from the same codec instance.
                                                        outputBuffers = mediaCodec.getOutputBuffers();
                                                }
                                        }

                                        if (outputBufferIndex >= 0) {
                                                sleep = false;
                                                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                                                releaseOutputBuffer(outputBufferIndex, outputBuffer, bufferInfo);
                                        }
                                } catch (Throwable e) {
                                        catchThrowable("ReleaseOutputBufferThread", e);
                                }
                                if (sleep) {
                                        CommonUtil.sleep(20);
                                }
                        }
                }
        }

        /**
         * Work runs on a new thread so the caller never waits for lockObject, and the method
         * returns before the codec is actually released. Clearing isEncoding ends both polling
         * loops after their current pass.
         */
        public void close() {
                new Thread(new Runnable() {
                        @Override
                        public void run() {
                                synchronized (lockObject) {
                                        try {
                                                isEncoding = false;
                                                closeMediaCodec();
                                                if (mediaCodecCallbackHandler != null) {
                                                        // Quitting the looper makes Looper.loop return and
                                                        // ends MediaCodecCallbackThread.
                                                        mediaCodecCallbackHandler.getLooper().quit();
                                                        mediaCodecCallbackThread = null;
                                                }
                                                Log.e(TAG, "close");
                                        } catch (Exception e) {
                                                Log.e(TAG, "close:" + e.getMessage());
                                        } catch (Error e) {
                                                Log.e(TAG, "close:" + e.getMessage());
                                        }
                                }
                        }
                }).start();
        }

        /**
         * Loop flag for the polling threads; set true only in the constructor and false only in
         * close.
         */
        private boolean isEncoding = false;

        /**
         * Ignored while mediaCodec is null: before creation, after close, or after a failed
         * rebuild. The timestamp is taken when the frame arrives, not when it enters the codec. In
         * polling mode the parked list is empty, so the frame simply waits for
         * QueueInputBufferThread.
         */
        public void encodeAAC(byte[] audioData) {
                if (mediaCodec != null) {
                        long presentationTimeUs = getPresentationTimeUs();
                        VideoFrame videoFrame = new VideoFrame();
                        videoFrame.data = audioData;
                        videoFrame.presentationTimeUs = presentationTimeUs;
                        rawDataQueue.offer(videoFrame);
                        synchronized (lockObject) {
                                Log.i(TAG, "offer begin");
                                Log.i(TAG, "rawDataQueue:" + rawDataQueue.size());
                                Log.i(TAG, "availableInputBufferIdList:" + availableInputBufferIdList.size());
                                // One parked index is posted per waiting frame. The handler re-checks
                                // that it is still listed, since a callback may have used it
                                // meanwhile.
                                if (availableInputBufferIdList.size() > 0) {
                                        // Picks position min(frames, parked) − 1. For 1 frame and
                                        // 3 parked that is position 0; for 5 frames and 2 parked
                                        // it is position 1. If a callback drained the queue before
                                        // the lock was taken, min is 0 and max(0, …) keeps the
                                        // position at 0 instead of −1.
                                        int inputBufferIndex = availableInputBufferIdList.get(Math.max(0, Math.min(rawDataQueue.size(), availableInputBufferIdList.size()) - 1));
                                        Message message = new Message();
                                        message.what = 0;
                                        message.arg1 = inputBufferIndex;
                                        if (mediaCodecCallbackHandler != null) {
                                                mediaCodecCallbackHandler.sendMessage(message);
                                        }
                                }
                        }
                        Log.i(TAG, "offer end");
                }
        }

        private MediaCodecCallbackThread mediaCodecCallbackThread;
        /**
         * Written by the looper thread and polled by the constructor until it appears.
         */
        private Handler mediaCodecCallbackHandler;

        /**
         * Looper.prepare lets the no-argument Handler bind to this thread's looper. Codec
         * callbacks registered with that handler and the messages posted by encodeAAC then run on
         * this thread one at a time. Looper.loop blocks until close quits it.
         */
        public class MediaCodecCallbackThread extends Thread {
                @Override
                public void run() {
                        Looper.prepare();
                        mediaCodecCallbackHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                        if (msg.what == 0) {
                                                synchronized (lockObject) {
                                                        try {
                                                                if (mediaCodec != null) {
                                                                        int inputBufferIndex = msg.arg1;
                                                                        if (availableInputBufferIdList.contains(inputBufferIndex)) {
                                                                                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);
                                                                                queueInputBuffer(inputBufferIndex, inputBuffer);
                                                                        }
                                                                }
                                                        } catch (Throwable e) {
                                                                catchThrowable("MediaCodecCallbackThread", e);
                                                        }
                                                }
                                        }
                                }
                        };
                        Looper.loop();
                }
        }

        /**
         * Allows three in-place restarts after each successful creation. reset on API 21 and
         * above, or stop below it, returns the codec to a state where it can be configured again
         * with the same format. The fourth request, or any failure during a restart, turns into
         * reCreateMediaCodec; a null codec is left alone.
         */
        public void restartMediaCodec() {
                synchronized (lockObject) {
                        if (restartMediaCodecCount < 3) {
                                if (mediaCodec != null) {
                                        try {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                        Log.e(TAG, "restartMediaCodec:reset");
                                                        mediaCodec.reset();
                                                } else {
                                                        Log.e(TAG, "restartMediaCodec:stop");
                                                        mediaCodec.stop();
                                                }
                                                // The restarted codec hands out fresh input indices,
                                                // so the parked ones must not be reused.
                                                availableInputBufferIdList.clear();
                                                Log.e(TAG, "restartMediaCodec:configure");
                                                mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                                                Log.e(TAG, "restartMediaCodec:start");
                                                mediaCodec.start();
                                                Log.e(TAG, "restartMediaCodec:success");
                                                restartMediaCodecCount++;
                                        } catch (Throwable e) {
                                                reCreateMediaCodec();
                                        }
                                }
                        } else {
                                reCreateMediaCodec();
                        }
                }
        }

        // 1.presentationTimeUs（音频编码）
        public long getPresentationTimeUs() {
                // Offsets are measured from a start mark shared through VideoRecoderManager;
                // whichever caller finds it at 0 sets it. Returns 0 when there is no mark. With a
                // start of 5,000,000 µs and now 5,040,000 µs, the result is 40,000.
                if (VideoRecoderManager.getVideoSyncMark() == null)
                        return 0;
                if (VideoRecoderManager.getVideoSyncMark().startTimeStamp == 0) {
                        VideoRecoderManager.getVideoSyncMark().startTimeStamp = System.nanoTime() / 1000;
                }
                long currentTimeStamp = System.nanoTime() / 1000;
                long pt = currentTimeStamp - VideoRecoderManager.getVideoSyncMark().startTimeStamp;
                Log.e(TAG, "presentationTimeUs:" + pt);
                return pt;
        }

        // 2.timeStamp（音频编码）
        private int getRTPTimeStamp(long presentationTimeUs) {
                // Integer-divides to milliseconds and multiplies by 8: 40,000 µs gives 40 ms and
                // then 320. The long result is cast to int, so values wrap once they pass the int
                // range.
                int timeStamp = (int) ((presentationTimeUs / 1000) * 8);
                Log.e(TAG, "getRTPTimeStamp:" + timeStamp);
                return timeStamp;
        }

        private short serialNumber;

        //无扩展头的RTP
        public byte[] getVoiceRtpheader(int timeStamp) {
                // Pre-increment makes the first packet's number 1. As a short it wraps from 32767
                // to −32768.
                short sn = ++serialNumber;

                // Byte 0 and byte 1 get fixed values; the sequence number fills bytes 2 and 3, the
                // timestamp bytes 4 to 7, and the source identifier bytes 8 to 11, in the fixed
                // 12-byte RTP header layout.
                byte[] rtpheader = new byte[12];

                rtpheader[0] |= 0x04;

                rtpheader[1] = 0x00;
                rtpheader[1] |= 0x20;

                byte[] snByte = ByteUtil.short2Bytes(sn);
                System.arraycopy(snByte, 0, rtpheader, 2, 2);

                byte[] timeStampByte = ByteUtil.int2Bytes(timeStamp);
                System.arraycopy(timeStampByte, 0, rtpheader, 4, 4);

                // The same identifier is written into every packet this method builds.
                int ssrc = 10;
                byte[] ssrcByte = ByteUtil.int2Bytes(ssrc);
                System.arraycopy(ssrcByte, 0, rtpheader, 8, 4);

                return rtpheader;
        }

        /**
         * Writes a 7-byte ADTS header into the start of packet, which must have room for it;
         * profile, rate index and channel values are fixed here rather than read from Config. Byte
         * 2 carries profile − 1 in its top two bits and the rate index in the next four, so (1 <<
         * 6) + (11 << 2) + 0 = 108.
         */
        public static void addADTStoPacket(byte[] packet, int packetLen) {
                int profile = 2; // AAC LC
                int freqIdx = 11; // 8000 Hz
                int chanCfg = 1; // 单声道

                // ADTS的七个头
                packet[0] = (byte) 0xFF; // 同步字高8位 1111 1111
                packet[1] = (byte) 0xF9; // 同步字低4位 1111，MPEG-2，layer 00，无CRC校验
                packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2)); // profile、采样率索引、声道配置高位
                // The 13-bit frame length is split across three bytes. For packetLen = 207, byte 3
                // gets 64 + (207 >> 11) = 64, byte 4 gets 207 >> 3 = 25, and byte 5 gets (7 << 5)
                // + 0x1F = 255, whose low five bits start the all-ones buffer-fullness field.
                packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
                packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
                packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
                packet[6] = (byte) 0xFC; // 缓冲区满度低位，帧内一个原始数据块
        }
}
