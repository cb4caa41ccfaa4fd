/*
 * Records camera video with MediaRecorder as an MPEG-2 transport stream written into a pipe. A
 * reader thread splits that stream into 188-byte packets and hands H.264 frames with 90 kHz
 * timestamps to VideoRecoderManager.handleH264Frame. startRecordVideo creates the pipe and starts
 * VideoReceiveThread, then configures and starts the recorder. stopVideoRecord ends the thread
 * through isRecording, closes the pipe and releases the recorder on a background thread. restart
 * runs both in order with isReStart set, so timestamps of the new stream continue from the
 * wall-clock time elapsed since the first recording.
 */
package com.jaltatix.manager;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.ParcelFileDescriptor;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import com.jaltatix.util.ByteUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;
import com.jaltatix.view.TextureViewInterface;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MediaRecorderManager implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {

    private static final String TAG = MediaRecorderManager.class.getSimpleName();
    private MediaRecorder mMediaRecorder;
    private TextureViewInterface textureViewInterface;
    /**
     * Loop condition of VideoReceiveThread; volatile so the reader thread sees a stop set from
     * another thread.
     */
    private volatile boolean isRecording = false;
    private int width;
    private int height;
    private int bitrate;
    private Camera camera;
    private ParcelFileDescriptor parcelRead;
    private ParcelFileDescriptor parcelWrite;
    private VideoRecoderManager videoRecoderManager;
    private VideoReceiveThread videoReceiveThread;
    /**
     * First non-zero PTS of the current stream, subtracted so timestamps start at 0; cleared on
     * stop.
     */
    private long baseTimestamp;
    private static MediaRecorderManager instance;
    /**
     * Passed to handleH264Frame with every frame as well as given to the recorder.
     */
    public int orientationHint;
    /**
     * Wall-clock milliseconds at the first PAT of a recording that was not restarted; stop does
     * not clear it, so restarts measure from the original start.
     */
    private long firstRecordTime;
    private boolean isReStart = false;
    /**
     * Offset in 90 kHz ticks added to every timestamp after a restart; 0 for a fresh recording.
     */
    public long addTimestamp;
    /**
     * Wraps the TextureView's SurfaceTexture; created here and released after the recorder is
     * released.
     */
    private Surface previewSurface;

    private MediaRecorderManager(VideoRecoderManager videoRecoderManager) {
        this.videoRecoderManager = videoRecoderManager;
    }

    /**
     * Only the first call's VideoRecoderManager is kept; later arguments are ignored.
     */
    public static MediaRecorderManager getInstance(VideoRecoderManager videoRecoderManager) {
        if (instance == null) {
            instance = new MediaRecorderManager(videoRecoderManager);
        }
        return instance;
    }

    /**
     * Index 0 is the read end consumed by VideoReceiveThread, and index 1 is the write end that
     * becomes MediaRecorder's output file.
     */
    public void initParcelFileDescriptor() {
        ParcelFileDescriptor[] parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = ParcelFileDescriptor.createPipe();
        } catch (IOException e) {
            Log.i(TAG, "initParcelFileDescriptor:" + e.getMessage());
        }
        parcelRead = new ParcelFileDescriptor(parcelFileDescriptor[0]);
        parcelWrite = new ParcelFileDescriptor(parcelFileDescriptor[1]);
    }

    /**
     * Returns false when there is no preview view or when the setup, prepare or start fails. In all
     * but the first case the pipe and reader thread are torn down again.
     */
    public boolean startRecordVideo(TextureViewInterface textureViewInterface, int width, int height, Camera camera, int bitrate, int displayOrientation) {
        try {
            Log.i(TAG, "startRecordVideo");
            this.textureViewInterface = textureViewInterface;
            this.width = width;
            this.height = height;
            this.camera = camera;
            this.bitrate = bitrate;
            this.orientationHint = displayOrientation;
            if (textureViewInterface == null) {
                Log.e(TAG, "startRecordVideo:textureView is null");
                return false;
            }
            // Must be true before the reader thread starts, or its loop would exit at once.
            isRecording = true;
            initParcelFileDescriptor();
            videoReceiveThread = new VideoReceiveThread();
            videoReceiveThread.start();
            mMediaRecorder = new MediaRecorder();
            try {
                // The camera must be unlocked before MediaRecorder.setCamera can use it; a failure
                // here is only logged.
                camera.unlock();
            } catch (Exception e) {
                Log.e(TAG, "startRecordVideo:unlock:" + e.getMessage());
            }
            mMediaRecorder.setCamera(camera);
            // MediaRecorder needs the source before the output format, and the format before the
            // encoder and size settings.
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // A transport stream is written sequentially, so it can go into the pipe and be parsed
            // packet by packet as it arrives.
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_2_TS);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setVideoSize(width, height);
            Log.i(TAG, "startRecordVideo:width:" + width + ",height:" + height);
            mMediaRecorder.setVideoEncodingBitRate(bitrate);
            mMediaRecorder.setVideoFrameRate(30);
            mMediaRecorder.setOrientationHint(displayOrientation);
            // A view that is neither a SurfaceView nor a TextureView gets no preview display.
            if (textureViewInterface instanceof SurfaceView) {
                Log.i(TAG, "startRecordVideo:setPreviewDisplay:SurfaceView");
                mMediaRecorder.setPreviewDisplay(((SurfaceView) textureViewInterface).getHolder().getSurface());
            } else if (textureViewInterface instanceof TextureView) {
                Log.i(TAG, "startRecordVideo:setPreviewDisplay:TextureView");
                previewSurface = new Surface(((TextureView) textureViewInterface).getSurfaceTexture());
                mMediaRecorder.setPreviewDisplay(previewSurface);
            }
            mMediaRecorder.setOutputFile(parcelWrite.getFileDescriptor());
            mMediaRecorder.setOnInfoListener(this);
            mMediaRecorder.setOnErrorListener(this);
            try {
                mMediaRecorder.prepare();
                Log.i(TAG, "startRecordVideo:prepare");
            } catch (Exception e) {
                Log.e(TAG, "startRecordVideo:" + CommonUtil.getStackTrace(e));
                // stopVideoRecord also tears down the pipe and the reader thread that were already
                // started.
                stopVideoRecord();
                return false;
            }
            try {
                mMediaRecorder.start();
                Log.i(TAG, "startRecordVideo: start");
            } catch (Exception e) {
                Log.e(TAG, "startRecordVideo:" + CommonUtil.getStackTrace(e));
                stopVideoRecord();
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.i(TAG, "startRecordVideo:" + CommonUtil.getStackTrace(e));
            stopVideoRecord();
            return false;
        }
    }

    public void stopVideoRecord() {
        Log.i(TAG, "stopVideoRecord");
        try {
            isRecording = false;
            Log.i(TAG, "join videoReceiveThread");
            // Waits at most 2 s; the reader checks isRecording after each read and after each 100
            // ms idle sleep.
            videoReceiveThread.join(2000);
            videoReceiveThread = null;
            Log.i(TAG, "close ParcelFileDescriptor");
            parcelRead.close();
            parcelRead = null;
            parcelWrite.close();
            parcelWrite = null;
            // Timestamp state is cleared here; restart sets isReStart again only after this call.
            isReStart = false;
            addTimestamp = 0;
            baseTimestamp = 0;
            // The recorder and surface are copied into locals and released on a new thread, so
            // stopping the recorder does not run on the caller's thread.
            MediaRecorder mediaRecorder = mMediaRecorder;
            final Surface surface = previewSurface;
            previewSurface = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    releaseMediaRecorder(mediaRecorder);
                    if (surface != null) {
                        surface.release();
                    }
                }
            }).start();
            Log.i(TAG, "stopVideoRecord end");
        } catch (Exception e) {
            Log.i(TAG, "stopVideoRecord：" + CommonUtil.getStackTrace(e));
        }
    }

    /**
     * Listeners and the preview are detached first. If stop() throws, reset() returns the recorder
     * to idle before release(). A null recorder only logs.
     */
    public void releaseMediaRecorder(MediaRecorder mediaRecorder) {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setPreviewDisplay(null);
                try {
                    Log.i(TAG, "stop MediaRecorder");
                    mediaRecorder.stop();
                } catch (Exception e) {
                    Log.i(TAG, "stop MediaRecorder：" + e.getMessage());
                    Log.i(TAG, "reset MediaRecorder");
                    mediaRecorder.reset();
                }
                Log.i(TAG, "release MediaRecorder");
                mediaRecorder.release();
            }
            Log.i(TAG, "stop MediaRecorder end");
        } catch (Exception e) {
            Log.i(TAG, "stop MediaRecorder：" + e.getMessage());
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Log.i(TAG, "onInfo:" + what + "," + extra);
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Log.i(TAG, "onError:" + what + "," + extra);
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * The current recorder is released here and the field cleared, so the background release in
     * stopVideoRecord gets null. isReStart is set after the stop, which clears it, so the new
     * reader computes addTimestamp at its first PAT. The parameters of the last start are reused.
     */
    public void restart() {
        MediaRecorder mediaRecorder = mMediaRecorder;
        mMediaRecorder = null;
        releaseMediaRecorder(mediaRecorder);
        stopVideoRecord();
        isReStart = true;
        startRecordVideo(textureViewInterface, width, height, camera, bitrate, orientationHint);
    }

    /**
     * Parses the transport stream from the pipe: PAT packets give PMT PIDs, PMT packets give the
     * H.264 PID, and that PID's PES packets are joined into frames.
     */
    public class VideoReceiveThread extends Thread {

        @Override
        public void run() {
            try {
                DataInputStream dataInputStream = new DataInputStream(new ParcelFileDescriptor.AutoCloseInputStream(parcelRead));
                // Each read returns up to 100000 bytes, and a read need not end on a packet
                // boundary.
                byte[] body = new byte[100000];
                byte[] newData = null;
                byte[] videoData = null;
                int videoPid = 0;
                // PMT PIDs learned from PATs; a PID is added again each time a PAT repeats it.
                ArrayList<Integer> program_map_PIDList = new ArrayList<Integer>();
                long timestamp = 0;
                boolean firstPat = true;

                while (isRecording) {
                    // Polls rather than blocking, so the loop can see isRecording turn false.
                    if (dataInputStream.available() > 0) {
                        int readSize = dataInputStream.read(body);
                        if (readSize > 0) {
                            byte[] data_ = new byte[readSize];
                            System.arraycopy(body, 0, data_, 0, readSize);

                            // Bytes of a partial packet left by the previous read are put in front
                            // of the new data.
                            if (newData != null) {
                                data_ = ByteUtil.bytesMerger(newData, data_);
                                newData = null;
                            }

                            // Example: a 400-byte buffer gives 2 packets (376 bytes), and 24 bytes
                            // are carried over to the next read.
                            int iIntegerPart = data_.length / 188;
                            int iRemainder = data_.length % 188;


                            for (int i = 0; i < iIntegerPart; i++) {
                                byte[] transport_Packet = new byte[188];
                                System.arraycopy(data_, i * 188, transport_Packet, 0, 188);

                                //Transport_Packet
                                byte syncByte = transport_Packet[0];
                                // Byte 1 bit 0x40 marks a unit start, the low 13 bits of bytes 1–2
                                // are the PID, and byte 3 bit 0x20 means an adaptation field is
                                // present.
                                int payload_unit_start_indicator = (transport_Packet[1] & 0x40);
                                int PID = ByteUtil.bytes2Short(transport_Packet, 1) & 0x1fff;
                                int adaptation_field_control = transport_Packet[3] & 0x20;//自适应字段
                                byte continuity_counter = transport_Packet[3];


                                //有效负载
                                int position = 0;
                                // A PAT or PMT packet that starts a section has one pointer_field
                                // byte before the table, which the starting position of 1 skips;
                                // PES packets have no such byte.
                                if ((PID == 0 || program_map_PIDList.contains(PID)) && payload_unit_start_indicator > 0) {
                                    position = 1;
                                }
                                byte[] payload = null;
                                // The payload follows the 4-byte header, the length byte and that
                                // many adaptation bytes; a length of 7 leaves 188 - 4 - 1 - 7 =
                                // 176 payload bytes.
                                if (adaptation_field_control > 0) {
                                    position += 4;
                                    int adaptation_field_length = transport_Packet[position] & 0xff;
                                    position++;//adaptation_field_length

                                    int payloadLength = 188 - position - adaptation_field_length;
                                    payload = new byte[payloadLength];
                                    System.arraycopy(transport_Packet, position + adaptation_field_length, payload, 0, payloadLength);
                                } else {
                                    position += 4;
                                    int payloadLength = 188 - position;
                                    payload = new byte[payloadLength];
                                    System.arraycopy(transport_Packet, position, payload, 0, payloadLength);
                                }

                                if (PID == 0) {
                                    //PAT
                                    String byte12 = ByteUtil.byteToBit(payload[10]);
                                    String byte13 = ByteUtil.byteToBit(payload[11]);
                                    String program_map_PID = byte12 + byte13;
                                    // Of these 16 bits the first 3 are reserved, and the remaining
                                    // 13 are the PMT PID.
                                    int program_map_PIDValue = Integer.parseInt(program_map_PID.substring(3, program_map_PID.length()), 2);
                                    Log.i(TAG, "VideoReceiveThread:读取：program_map_PID:" + program_map_PIDValue);
                                    program_map_PIDList.add(program_map_PIDValue);

                                    // Only the first PAT seen by this thread sets the time anchor.
                                    // Example: restarting 2500 ms after firstRecordTime gives
                                    // addTimestamp 2500 × 90 = 225000 ticks.
                                    if (firstPat) {
                                        firstPat = false;
                                        if (!isReStart) {
                                            firstRecordTime = System.currentTimeMillis();
                                            Log.i(TAG, "VideoReceiveThread:firstRecordTime:" + firstRecordTime);
                                        } else {
                                            long recordTime = System.currentTimeMillis();
                                            addTimestamp = ((recordTime - firstRecordTime) * 90);
                                            Log.i(TAG, "VideoReceiveThread:addTimestamp:" + addTimestamp);
                                        }
                                    }
                                } else {
                                    byte stream_type = 0;
                                    if (PID == videoPid) {
                                        // A new video PES means the frame being gathered is
                                        // complete, so it is handed on with the timestamp parsed
                                        // from its own header.
                                        if (payload_unit_start_indicator > 0) {
                                            if (videoData != null) {
                                                Log.i(TAG, "VideoReceiveThread:视频帧:" + videoData.length);
                                                videoRecoderManager.handleH264Frame(videoData, timestamp, orientationHint, width, height);
                                            }

                                            Log.i(TAG, "VideoReceiveThread:视频头包");

                                            // A PES header is 9 fixed bytes plus
                                            // PES_header_data_length optional bytes, and the H.264
                                            // data starts after them.
                                            int PES_header_data_length = payload[8] & 0xff;
                                            videoData = new byte[payload.length - 9 - PES_header_data_length];
                                            System.arraycopy(payload, 9 + PES_header_data_length, videoData, 0, videoData.length);

                                            // Bytes 9–13 hold the 5-byte PTS. Dropping the 4
                                            // prefix bits and the marker bits at positions 7, 23
                                            // and 39 leaves 3 + 15 + 15 = 33 bits.
                                            StringBuffer byteStringBuffer = new StringBuffer();
                                            byteStringBuffer.append(ByteUtil.byteToBit(payload[9]));
                                            byteStringBuffer.append(ByteUtil.byteToBit(payload[10]));
                                            byteStringBuffer.append(ByteUtil.byteToBit(payload[11]));
                                            byteStringBuffer.append(ByteUtil.byteToBit(payload[12]));
                                            byteStringBuffer.append(ByteUtil.byteToBit(payload[13]));
                                            String timeStampBits = byteStringBuffer.toString();
                                            String timeStampBits2 = (timeStampBits.substring(4, 7)) + (timeStampBits.substring(8, 23)) + (timeStampBits.substring(24, 39));
                                            long timestamp_ = Long.parseLong(timeStampBits2, 2);
                                            Log.i(TAG, "VideoReceiveThread:original timestamp:" + timestamp_);
                                            // The first non-zero PTS becomes the base and maps to
                                            // 0, and later ones are offsets from it: base 900000
                                            // and PTS 903000 give 3000 ticks, about 33 ms at 90
                                            // kHz. A PTS of 0 clears the base.
                                            if (timestamp_ == 0) {
                                                baseTimestamp = 0;
                                                timestamp_ = timestamp_ - baseTimestamp;
                                            } else if (timestamp_ > 0 && baseTimestamp == 0) {
                                                baseTimestamp = timestamp_;
                                                timestamp_ = 0;
                                            } else {
                                                timestamp_ = timestamp_ - baseTimestamp;
                                            }

                                            timestamp = timestamp_ + addTimestamp;
                                            Log.i(TAG, "VideoReceiveThread:timestamp:" + timestamp);
                                        } else {
                                            // Packets that continue a PES are appended to the
                                            // current frame.
                                            videoData = ByteUtil.bytesMerger(videoData, payload);
                                        }
                                    } else if (program_map_PIDList.contains(PID)) {
                                        // stream_type at byte 12 and the 13-bit elementary PID at
                                        // bytes 13–14 are where the first stream entry of a PMT
                                        // sits when no program descriptors come before it.
                                        stream_type = payload[12];
                                        Log.i(TAG, "VideoReceiveThread:读取：stream_type:" + stream_type);
                                        PID = ByteUtil.bytes2Short(payload, 13) & 0x1fff;
                                        Log.i(TAG, "VideoReceiveThread:读取：elementary_PID:" + PID);
                                        if (stream_type == 0x1b) {
                                            //H.264
                                            videoPid = PID;
                                        }
                                    }
                                }
                            }

                            // 不能丢掉尾包
                            if (iRemainder > 0) {
                                // The partial packet at the end is kept and put in front of the
                                // next read, so packets split across reads are not lost.
                                newData = new byte[iRemainder];
                                System.arraycopy(data_, iIntegerPart * 188, newData, 0, iRemainder);
                            }
                        }
                    } else {
                        // With nothing to read, the loop sleeps 100 ms before checking again.
                        CommonUtil.sleep(100);
                    }
                }
                Log.i(TAG, "VideoReceiveThread end");
                // Closing the stream also closes the read descriptor wrapped by
                // AutoCloseInputStream.
                dataInputStream.close();
                dataInputStream = null;
            } catch (Exception e) {
                Log.i(TAG, "VideoReceiveThread:" + CommonUtil.getStackTrace(e));
            }
        }
    }
}
