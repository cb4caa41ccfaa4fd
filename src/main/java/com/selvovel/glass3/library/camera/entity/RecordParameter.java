/*
 * Parcelable recording settings of video bit rate, audio channel and audio sample rate. Instances
 * come only from RecordParameterBuilder or from a Parcel, since the value constructor is private.
 * After creation, only the video bit rate can change. compareTo tests the three fields for
 * equality and returns 1 or 0.
 */
package com.selvovel.glass3.library.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Recording parameters: video bit rate, audio channels and audio sample rate.
 */
public class RecordParameter implements Parcelable {
    private int videoBitRate;
    private int audioChannel;
    private int audioSampleRate;

    /**
     * Private, so code outside this class goes through RecordParameterBuilder.build().
     */
    private RecordParameter(int videoBitRate, int audioChannel, int audioSampleRate) {
        this.videoBitRate = videoBitRate;
        this.audioChannel = audioChannel;
        this.audioSampleRate = audioSampleRate;
    }

    protected RecordParameter(Parcel in) {
        videoBitRate = in.readInt();
        audioChannel = in.readInt();
        audioSampleRate = in.readInt();
    }

    public int getVideoBitRate() {
        return videoBitRate;
    }

    /**
     * The only setter, so the audio values stay fixed once built.
     */
    public void setVideoBitRate(int videoBitRate) {
        this.videoBitRate = videoBitRate;
    }

    public int getAudioChannel() {
        return audioChannel;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    /**
     * 1 when both hold the same values, 0 otherwise.
     */
    public int compareTo(RecordParameter other) {
        // A null other gives 0, and a single differing field also gives 0.
        return other != null && videoBitRate == other.videoBitRate && audioChannel == other.audioChannel
                && audioSampleRate == other.audioSampleRate ? 1 : 0;
    }

    @Override
    public String toString() {
        return "RecordParameter{videoBitRate=" + videoBitRate + ", audioChannel=" + audioChannel
                + ", audioSampleRate=" + audioSampleRate + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor, or values are read into the wrong fields.
        dest.writeInt(videoBitRate);
        dest.writeInt(audioChannel);
        dest.writeInt(audioSampleRate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecordParameter> CREATOR = new Creator<RecordParameter>() {
        @Override
        public RecordParameter createFromParcel(Parcel in) {
            return new RecordParameter(in);
        }

        @Override
        public RecordParameter[] newArray(int size) {
            return new RecordParameter[size];
        }
    };

    /**
     * Holds the three values fixed at construction; each build() call returns a new, independent
     * RecordParameter carrying them.
     */
    public static class RecordParameterBuilder {
        private final int videoBitRate;
        private final int audioChannel;
        private final int audioSampleRate;

        public RecordParameterBuilder(int videoBitRate, int audioChannel, int audioSampleRate) {
            this.videoBitRate = videoBitRate;
            this.audioChannel = audioChannel;
            this.audioSampleRate = audioSampleRate;
        }

        public RecordParameter build() {
            return new RecordParameter(videoBitRate, audioChannel, audioSampleRate);
        }
    }
}
