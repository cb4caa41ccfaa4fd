/*
 * Writes one video track and one audio track into an MP4 file through Android's MediaMuxer, doing
 * every sample write on a dedicated looper thread. The constructor creates the muxer and starts
 * WriteDataThread. addVideoTrack and addAudioTrack register formats, and whichever of them runs
 * second starts the muxer. writeSampleData only posts a MuxerData message; the thread's handler
 * passes it to ActWriteData, which drops samples until the muxer has started and drops any sample
 * that goes back in time on its track. close posts a stop message that stops and releases the
 * muxer and then quits the looper.
 */
package com.jaltatix.util;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MyMediaMuxer
{
    private static final String TAG = MyMediaMuxer.class.getSimpleName();
    private MediaMuxer mediaMuxer;
    /**
     * Index returned by addTrack; -1 means the track has not been added, which both allows the
     * first add and keeps startMediaMuxer from starting.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    /**
     * Set once start succeeds; ActWriteData discards samples while it is false, and ActStopWrite
     * calls stop only when it is true.
     */
    private boolean isStarted = false;
    /**
     * True from startWriteDataThread until close; it blocks a second writer thread and gates
     * whether queued samples are written.
     */
    private boolean isWriting = false;

    /**
     * Highest timestamp seen so far on each track, -1 before that track's first sample;
     * ActWriteData uses it to drop out-of-order samples.
     */
    private long lastAudioPresentationTime = -1;
    private long lastVideoPresentationTime = -1;

    /**
     * Zero until the first getPresentationTimeUs call, which records the start time in
     * microseconds.
     */
    private long startPts;

    private WriteDataThread writeDataThread;

    private String filePath;
    private int orientationHint;

    private int videoFrameCount;
    private int audioFrameCount;

    private Context context;

    /**
     * One queued write. The buffer and info are held by reference, so their contents are read
     * later on the writer thread, not when writeSampleData is called.
     */
    class MuxerData
    {
        private ByteBuffer byteBuffer;
        private MediaCodec.BufferInfo bufferInfo;
        private boolean isVideo;

        MuxerData(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo, boolean isVideo)
        {
            this.byteBuffer = byteBuffer;
            this.bufferInfo = bufferInfo;
            this.isVideo = isVideo;
        }
    }

    public MyMediaMuxer(Context context,String filePath)
    {
        this.context = context;
        this.filePath = filePath;
        createMediaMuxer();
    }

    /**
     * Without a path, or below API 18, mediaMuxer stays null. Then isReady returns false, no
     * writer thread starts, and the add, start and write methods do nothing.
     */
    public void createMediaMuxer()
    {
        if (filePath == null)
        {
            return;
        }
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            try
            {
                File file = new File(filePath);
                if (!file.exists())
                {
                    file.createNewFile();
                }

                mediaMuxer = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                // Reached only after the MediaMuxer constructor succeeds, so a failed construction
                // leaves writeDataThread null.
                startWriteDataThread();

                Log.e(TAG, "createMediaMuxer:" + filePath);
            }
            catch (IOException e)
            {
                Log.e(TAG, "createMediaMuxer:" + e.getMessage());
            }
            catch (NoClassDefFoundError e)
            {
                Log.e(TAG, "createMediaMuxer:" + e.getMessage());
            }
        }
    }

    public boolean isReady()
    {
        return mediaMuxer != null ? true : false;
    }

    /**
     * Only the first call registers a format; later calls are ignored. The hint is stored before
     * startMediaMuxer because that method applies it just before start, and MediaMuxer accepts the
     * hint and new tracks only before start. If addTrack throws, the error is logged and the index
     * stays -1.
     */
    public synchronized void addVideoTrack(MediaFormat trackFormat, int orientationHint)
    {
        try
        {
            if (mediaMuxer != null)
            {
                if (videoTrackIndex == -1)
                {
                    videoTrackIndex = mediaMuxer.addTrack(trackFormat);
                    this.orientationHint = orientationHint;
                    startMediaMuxer();
                    Log.e(TAG, "addVideoTrack:" + videoTrackIndex);
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "addVideoTrack:" + e.getMessage());
        }
    }

    /**
     * Same pattern as addVideoTrack: the first call adds the track and tries to start, so the
     * muxer starts on whichever of the two add calls comes second.
     */
    public synchronized void addAudioTrack(MediaFormat trackFormat)
    {
        try
        {
            if (mediaMuxer != null)
            {
                if (audioTrackIndex == -1)
                {
                    audioTrackIndex = mediaMuxer.addTrack(trackFormat);
                    startMediaMuxer();
                    Log.e(TAG, "addAudioTrack:" + audioTrackIndex);
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "addAudioTrack:" + e.getMessage());
        }
    }

    /**
     * Starts only when both track indexes are set; with one track the call just returns. If start
     * throws, isStarted stays false and ActWriteData drops every later sample.
     */
    public synchronized void startMediaMuxer()
    {
        try
        {
            if (mediaMuxer != null)
            {
                if (videoTrackIndex != -1 && audioTrackIndex != -1)
                {
                    mediaMuxer.setOrientationHint(orientationHint);
                    mediaMuxer.start();
                    isStarted = true;
                    Log.e(TAG, "startMediaMuxer");
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "startMediaMuxer:" + e.getMessage());
        }
    }

    public boolean isStarted()
    {
        return isStarted;
    }

    /**
     * Does no muxing itself; it only queues the sample for the writer thread, so it returns before
     * the data reaches the file. The sample is dropped if the thread's handler does not exist yet
     * or if ActStopWrite has cleared writeDataThread.
     */
    public synchronized void writeSampleData(ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo, boolean isVideo)
    {
        if (mediaMuxer != null)
        {
            try
            {
                if (writeDataThread != null)
                {
                    writeDataThread.writeData(new MuxerData(byteBuf,bufferInfo,isVideo));
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "writeSampleData:" + e.getMessage());
            }
        }
    }

    /**
     * Example: if the first call happens at nanoTime 5,000,000,000 ns, startPts becomes 5,000,000
     * µs and that call returns about 0. A call 40 ms later returns about 40,000. A startPts of
     * zero doubles as "not yet set".
     */
    public long getPresentationTimeUs()
    {
        if (startPts == 0)
        {
            startPts = System.nanoTime() / 1000;
        }
        long presentationTimeUs = System.nanoTime() / 1000 - startPts;
        Log.e(TAG,"getPresentationTimeUs,startPts:" + startPts + ",presentationTimeUs:" + presentationTimeUs);
        return presentationTimeUs;
    }

    /**
     * Clears isWriting before posting the stop, so ActWriteData discards samples still waiting in
     * the queue instead of writing them. A second close finds isWriting false and does nothing.
     */
    public synchronized void close()
    {
        Log.e(TAG, "close,isWriting:" + isWriting);
        if (isWriting)
        {
            isWriting = false;
            if (writeDataThread != null)
            {
                writeDataThread.stopWrite();
            }
        }
    }

    /**
     * The isWriting guard keeps a running writer thread from being replaced. The thread runs at
     * maximum priority.
     */
    public void startWriteDataThread()
    {
        Log.e(TAG, "startWriteDataThread,isWriting:" + isWriting);
        if (!isWriting)
        {
            isWriting = true;
            writeDataThread = new WriteDataThread();
            writeDataThread.setPriority(Thread.MAX_PRIORITY);
            writeDataThread.start();
        }
    }

    /**
     * Wraps the array without copying: position becomes info.offset, limit becomes offset+size,
     * and capacity is the whole array, which is what the log compares with size.
     */
    public ByteBuffer getByteBuffer(byte[] datas,MediaCodec.BufferInfo info)
    {
        ByteBuffer byteBuf = ByteBuffer.wrap(datas, info.offset, info.size);
        Log.i(TAG,"getByteBuffer,capacity:" + byteBuf.capacity() + ",size:" + info.size);
        return byteBuf;
    }

    /**
     * Describes the whole array as one sample starting at offset 0. The key-frame flag is set only
     * when the caller has parsed the frame type and found an I-frame; in every other case flags
     * are 0.
     */
    public MediaCodec.BufferInfo getBufferInfo(byte[] datas,long presentationTimeUs,boolean isIFrameParsed,boolean isIFrame)
    {
        MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
        mBufferInfo.offset = 0;
        mBufferInfo.size = datas.length;
        if (isIFrameParsed)
        {
            if (isIFrame)
            {
                Log.i(TAG,"getBufferInfo:IsIFrame");
                mBufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
            }
            else
            {
                Log.i(TAG,"getBufferInfo:other");
                mBufferInfo.flags = 0;
            }
        }
        else
        {
            mBufferInfo.flags = 0;
        }
        mBufferInfo.presentationTimeUs = presentationTimeUs;
        return mBufferInfo;
    }

    /**
     * Owns its own Looper, so all muxer writes and the final stop run on one thread in the order
     * their messages were posted.
     */
    public class WriteDataThread extends Thread
    {
        public static final int MSG_STOP_WRITE = 0x1;
        public static final int MSG_WRITE_DATA = 0x2;

        /**
         * Stays null until run() executes. writeData silently does nothing before that; a stop
         * requested before that is sent once the handler exists.
         */
        public Handler handler;

        /**
         * Read and written only under this thread object's lock, which stopWrite and the
         * synchronized block in run both hold.
         */
        private boolean stopPending;

        public void writeData(MuxerData muxerData)
        {
            Log.d("WriteDataThread", "run");
            Log.e(TAG, "writeData");
            if (handler != null)
            {
                Message msg = handler.obtainMessage(MSG_WRITE_DATA);
                msg.obj = muxerData;
                handler.sendMessage(msg);
            }
        }

        public synchronized void stopWrite()
        {
            Log.e(TAG, "stopWrite");
            if (handler != null)
            {
                Message msg = handler.obtainMessage(MSG_STOP_WRITE);
                handler.sendMessage(msg);
            }
            else
            {
                stopPending = true;
            }
        }

        /**
         * Runs on the writer thread. Codec-config buffers and empty buffers are logged or skipped
         * rather than written as samples.
         */
        public void ActWriteData(Message msg)
        {
            Log.e(TAG, "ActWriteData");

            MuxerData muxerData = (MuxerData) msg.obj;
            ByteBuffer byteBuf = muxerData.byteBuffer;
            MediaCodec.BufferInfo bufferInfo = muxerData.bufferInfo;
            boolean isVideo = muxerData.isVideo;
            try
            {
                if (mediaMuxer != null && isWriting)
                {
                    if (!isStarted)
                    {
                        Log.e(TAG,String.format(
                                "pumpStream [%s] but muxer is not start.ignore..."
                                , isVideo ? "video" : "audio"));
                        return;
                    }
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                    {
                        Log.e(TAG, "BUFFER_FLAG_CODEC_CONFIG");
                    }
                    else if (bufferInfo.size != 0)
                    {
                        Log.e(TAG, "ActWriteSampleData:" + (isVideo ? "video" : "audio"));
                        if (isVideo)
                        {
                            Log.e(TAG, "Video presentationTimeUs:" + bufferInfo.presentationTimeUs);
                            // The stored time only moves forward, so a sample is written only when
                            // its time is at least the highest seen so far. Example: after 1000, a
                            // sample at 1000 is written, while one at 900 leaves the stored time
                            // at 1000 and is dropped as "write video error".
                            if (lastVideoPresentationTime == -1)
                            {
                                lastVideoPresentationTime = bufferInfo.presentationTimeUs;
                            }
                            else
                            {
                                if (lastVideoPresentationTime < bufferInfo.presentationTimeUs)
                                {
                                    lastVideoPresentationTime = bufferInfo.presentationTimeUs;
                                }
                            }
                            if (lastVideoPresentationTime <= bufferInfo.presentationTimeUs)
                            {
                                mediaMuxer.writeSampleData(videoTrackIndex, byteBuf, bufferInfo);
                                videoFrameCount += 1;
                                Log.e(TAG, "write video:" + byteBuf.limit());
                                Log.e(TAG, "videoFrameCount:" + videoFrameCount);
                            }
                            else
                            {
                                Log.e(TAG, "write video error");
                            }
                        }
                        else
                        {
                            Log.e(TAG, "Audio presentationTimeUs:" + bufferInfo.presentationTimeUs);
                            // Audio uses the same forward-only check, with a stored time kept
                            // apart from video's.
                            if (lastAudioPresentationTime == -1)
                            {
                                lastAudioPresentationTime = bufferInfo.presentationTimeUs;
                            }
                            else
                            {
                                if (lastAudioPresentationTime < bufferInfo.presentationTimeUs)
                                {
                                    lastAudioPresentationTime = bufferInfo.presentationTimeUs;
                                }
                            }
                            if (lastAudioPresentationTime <= bufferInfo.presentationTimeUs)
                            {
                                mediaMuxer.writeSampleData(audioTrackIndex, byteBuf
                                        , bufferInfo);
                                Log.e(TAG, "write audio:" + byteBuf.limit());
                                audioFrameCount += 1;
                                Log.e(TAG, "audioFrameCount:" + audioFrameCount);
                            }
                            else
                            {
                                Log.e(TAG, "write audio error");
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // A failed write is logged, and the looper goes on to the next message.
                Log.e(TAG, "ActWriteSampleData:" + e.getMessage());
            }
        }

        /**
         * stop is called only after a successful start because MediaMuxer.stop fails on a muxer
         * that never started. release runs either way, and the muxer is nulled so every later call
         * sees it as gone. If the file exists, its path goes to
         * AndroidUtil.RefreshSystemAlbumFile. Quitting the looper ends run(), and clearing
         * writeDataThread turns later writeSampleData calls into no-ops.
         */
        public void ActStopWrite(Message msg)
        {
            Log.e(TAG, "ActStopWrite");
            if (mediaMuxer != null)
            {
                if (isStarted)
                {
                    try
                    {
                        mediaMuxer.stop();
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "ActStopWrite:" + CommonUtil.getStackTrace(e));
                    }
                }
                try
                {
                    mediaMuxer.release();
                }
                catch (Exception e)
                {
                    Log.e(TAG, "ActStopWrite:" + e.getMessage());
                }
                mediaMuxer = null;

                if (filePath != null && (new File(filePath).exists()))
                {
                    AndroidUtil.RefreshSystemAlbumFile(context, filePath);
                }
            }

            handler.getLooper().quit();
            writeDataThread = null;
            Log.e(TAG, "ActRelease");
        }

        @Override
        public void run()
        {
            // Looper.prepare must come before the no-argument Handler so the handler binds to this
            // thread's queue.
            Looper.prepare();
            handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    switch (msg.what)
                    {
                        case MSG_STOP_WRITE:
                            ActStopWrite(msg);
                            break;
                        case MSG_WRITE_DATA:
                            ActWriteData(msg);
                            break;
                    }
                }
            };
            // A stop that arrived before the handler existed is posted here, before the loop
            // begins.
            synchronized (this)
            {
                if (stopPending)
                {
                    handler.sendMessage(handler.obtainMessage(MSG_STOP_WRITE));
                }
            }
            Looper.loop();
        }
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public int getVideoFrameCount()
    {
        return videoFrameCount;
    }

    public int getAudioFrameCount()
    {
        return audioFrameCount;
    }

    public long getFileLength()
    {
        long length = 0;
        File file = new File(filePath);
        Log.i(TAG,"file.exists():" + file.exists());
        if (file.exists())
        {
            length = file.length();
        }
        Log.i(TAG,"getFileLength:" + length);
        return length;
    }
}
