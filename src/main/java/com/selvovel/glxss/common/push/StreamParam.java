package com.selvovel.glxss.common.push;

/**
 * Encoding parameters of a recording or a push stream.
 */
public class StreamParam {
    public enum EnCodeType {
        SURFACE, NV21
    }

    public EnCodeType mEnCodeType = EnCodeType.SURFACE;
    public int mAudioChannel = 1;
    public int samplingRate = 16000;
    public int width;
    public int height;
    public int frameRate = 30;
    public int videoBitRate;
    public int audioBitRate = 64 * 1000;
}
