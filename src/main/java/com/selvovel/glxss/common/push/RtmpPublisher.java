/*
 * Carries captured media to an RTMP stream. Video frames (pushed as YUV or drawn onto the
 * encoder's input surface) and microphone PCM go into the video and audio encoders. The encoders
 * call back here with H.264 and AAC buffers, which are forwarded to the FLV muxer only while it
 * reports a connection. The constructor builds the muxer and both encoders, prepareRtmp must then
 * configure them from a StreamParam, and start opens the stream. stop releases every component and
 * clears the fields, so the next session needs a fresh publisher.
 */
package com.selvovel.glxss.common.push;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.selvovel.glxss.common.push.encoder.audio.AudioEncoder;
import com.selvovel.glxss.common.push.encoder.audio.GetAacData;
import com.selvovel.glxss.common.push.encoder.audio.GetMicrophoneData;
import com.selvovel.glxss.common.push.encoder.audio.MicrophoneManager;
import com.selvovel.glxss.common.push.encoder.video.GetVideoData;
import com.selvovel.glxss.common.push.encoder.video.VideoEncoder;
import com.selvovel.glxss.common.push.encoder.video.input.Frame;
import com.selvovel.glxss.common.push.encoder.video.utils.FormatVideoEncoder;
import com.selvovel.glxss.common.push.rtmp.net.ConnectCheckerRtmp;
import com.selvovel.glxss.common.push.rtmp.net.SrsFlvMuxer;

import java.nio.ByteBuffer;

/**
 * RTMP交互代码
 */

public class RtmpPublisher implements GetAacData, GetMicrophoneData, GetVideoData {

    private String streamUrl;
    private SrsFlvMuxer muxer;
    private AudioEncoder audioEncoder;
    private VideoEncoder videoEncoder;
    private MicrophoneManager microphoneManager;
    /**
     * Kept from prepareRtmp; holds the size, rates and channel settings applied to the encoders
     * and the muxer.
     */
    private StreamParam streamParam;

    public RtmpPublisher(ConnectCheckerRtmp connectCheckerRtmp) {
        createComponents(connectCheckerRtmp);
    }

    private void createComponents(ConnectCheckerRtmp connectCheckerRtmp) {
        muxer = new SrsFlvMuxer(connectCheckerRtmp);
        videoEncoder = new VideoEncoder(this);
        audioEncoder = new AudioEncoder(this);
    }

    /**
     * sps PPS是H.264视频码流解码需要的重要参数
     * 初始化 SPS PPS 的实现
     *
     * @param sps
     * @param pps
     */
    @Override
    public void onSpsPps(ByteBuffer sps, ByteBuffer pps) {
        // The check is needed because stop sets muxer to null.
        if (muxer != null) {
            muxer.setSpsPPs(sps, pps);
        }
    }

    /**
     * s:HEVC参数集, 不处理
     */
    @Override
    public void onSpsPpsVps(ByteBuffer sps, ByteBuffer pps, ByteBuffer vps) {


    }

    /**
     * 发送视频数据
     *
     * @param h264Buffer
     * @param info
     */
    @Override
    public void getVideoData(ByteBuffer h264Buffer, MediaCodec.BufferInfo info) {
        // Frames produced before the muxer connects, or after it drops, are discarded rather than
        // queued.
        if (muxer.isConnected()) {
            muxer.sendVideo(h264Buffer, info);
        }
    }

    /**
     * s:视频格式回调, 不处理
     */
    @Override
    public void onVideoFormat(MediaFormat mediaFormat) {

    }

    /**
     * s:入画面数据(Buffer)
     */
    public void inputYUVData(Frame frame) {
        // Used when prepareRtmp picked YUV420Dynamical; in SURFACE mode frames come through
        // getEncodeSurface instead.
        videoEncoder.inputYUVData(frame);
    }

    /**
     * s:入音流数据(pcm)
     */
    @Override
    public void inputPCMData(byte[] byteBuffer, int size, int format) {
        audioEncoder.inputPCMData(byteBuffer, size, format);
    }

    /**
     * s:发送音频数据
     */
    @Override
    public void getAacData(ByteBuffer aacBuffer, MediaCodec.BufferInfo info) {
        if (muxer.isConnected()) {
            muxer.sendAudio(aacBuffer, info);
        }
    }

    /**
     * s:音频格式回调, 不处理
     */
    @Override
    public void onAudioFormat(MediaFormat mediaFormat) {

    }

    /**
     * s:初始化RTMP
     */
    public boolean prepareRtmp(StreamParam streamParam) {

        this.streamParam = streamParam;

        microphoneManager = new MicrophoneManager(this);
        // The channel flag treats mAudioChannel == 1 as stereo; the same test is passed to the
        // audio encoder and to the muxer below, so all three agree.
        microphoneManager.createMicrophone(this.streamParam.samplingRate,
                this.streamParam.mAudioChannel == 1, false, false);
        // NV21 input needs a YUV buffer encoder; any other encode type renders into the encoder's
        // Surface.
        FormatVideoEncoder formatVideoEncoder = this.streamParam.mEnCodeType == StreamParam.EnCodeType.NV21 ?
                FormatVideoEncoder.YUV420Dynamical : FormatVideoEncoder.SURFACE;
        boolean resultVideo = videoEncoder.prepareVideoEncoder(this.streamParam.width,
                this.streamParam.height, this.streamParam.frameRate, this.streamParam.videoBitRate,
                0, false,
                2,
                formatVideoEncoder);

        // The encoder input size follows the microphone's buffer size, falling back to 1024 * 4 =
        // 4096 bytes when no manager exists.
        boolean resultAudio = audioEncoder.prepareAudioEncoder(this.streamParam.audioBitRate,
                this.streamParam.samplingRate, this.streamParam.mAudioChannel == 1,
                microphoneManager != null ?
                        microphoneManager.getMaxInputSize() : 1024 * 4);

        //设置音频的数据采样频率
        muxer.setSampleRate(this.streamParam.samplingRate);
        //设置视频的分辨率
        muxer.setVideoResolution(this.streamParam.width, this.streamParam.height);
        muxer.setIsStereo(this.streamParam.mAudioChannel == 1);

        boolean result = resultVideo && resultAudio;

        // On failure only the microphone is released; the encoders and muxer remain, so the caller
        // can still call stop.
        if (!result) {
            if (microphoneManager != null && microphoneManager.isCreated()) {
                microphoneManager.stop();
                microphoneManager = null;
            }
        }

        return result;
    }

    /**
     * 添加账号密码
     */
    public void setAuthorization(String user, String password) {
        muxer.setAuthorization(user, password);
    }

    /**
     * s:开始推流
     */
    public void start(String streamUrl) throws Exception {
        this.streamUrl = streamUrl;
        // streamUrl has already been overwritten when this check throws for a second start.
        if (muxer.isConnected()) {
            throw new Exception(streamUrl + " is already started");
        }

        // The muxer is started before the encoders; output they emit before the connection
        // completes is dropped by the isConnected checks in the callbacks.
        muxer.start(streamUrl);
        if (!audioEncoder.isRunning()) {
            audioEncoder.start();
        }
        if (microphoneManager != null) {
            microphoneManager.start();
        }
        if (!videoEncoder.isRunning()) {
            videoEncoder.start();
        }
    }

    public boolean isConnected() {
        // Audio encoder state is not considered; a running video encoder plus a connected muxer
        // counts as connected.
        return muxer != null && videoEncoder != null && muxer.isConnected() && videoEncoder.isRunning();
    }

    /**
     * 获取Surface
     */
    public Surface getEncodeSurface() {
        // Returns null once stop has cleared the video encoder.
        return videoEncoder != null ? videoEncoder.getInputSurface() : null;
    }

    /**
     * s:退出RTMP
     */
    public void stop() {
        // The microphone is stopped first so no more PCM is fed to the audio encoder, then both
        // encoders, then the muxer. A repeated call does nothing because each field is checked and
        // cleared.
        if (microphoneManager != null && microphoneManager.isCreated()) {
            microphoneManager.stop();
            microphoneManager = null;
        }
        if (videoEncoder != null) {
            videoEncoder.stop();
            videoEncoder = null;
        }

        if (audioEncoder != null) {
            audioEncoder.stop();
            audioEncoder = null;
        }

        if (muxer != null) {
            muxer.stop();
            muxer = null;
        }

    }
}
