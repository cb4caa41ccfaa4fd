package com.jaltatix.entity;

/**
 * A clip queued on AudioPlayManager: raw PCM, or Speex (format 0) / EVRC frames when encoded.
 * A non-null flag is reported back through onPlayTTSEnd once the clip has played.
 */
public class Voice {
    private byte[] playData;
    private boolean encodeData;
    private int format;
    private boolean needPlayEnd;
    private boolean audioRecord;
    private String flag;

    public Voice(byte[] playData, boolean encodeData, int format, boolean needPlayEnd, boolean audioRecord, String flag) {
        this.playData = playData;
        this.encodeData = encodeData;
        this.format = format;
        this.needPlayEnd = needPlayEnd;
        this.audioRecord = audioRecord;
        this.flag = flag;
    }

    public byte[] getPlayData() {
        return playData;
    }

    public boolean isEncodeData() {
        return encodeData;
    }

    public int getFormat() {
        return format;
    }

    public boolean isNeedPlayEnd() {
        return needPlayEnd;
    }

    public boolean isAudioRecord() {
        return audioRecord;
    }

    public String getFlag() {
        return flag;
    }
}
