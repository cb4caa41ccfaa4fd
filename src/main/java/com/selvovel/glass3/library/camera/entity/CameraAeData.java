/*
 * Parcelable auto-exposure setting of mode, exposure time and gain, held in public mutable fields.
 * compareTo is an equality test returning 1 or 0, not an ordering. The parcel constructor reads
 * the three ints in the order writeToParcel writes them.
 */
package com.selvovel.glass3.library.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Auto-exposure setting of the glasses camera.
 */
public class CameraAeData implements Parcelable {
    public int mode;
    public int exposureTime;
    public int gain;

    public CameraAeData(int mode, int exposureTime, int gain) {
        this.mode = mode;
        this.exposureTime = exposureTime;
        this.gain = gain;
    }

    protected CameraAeData(Parcel in) {
        mode = in.readInt();
        exposureTime = in.readInt();
        gain = in.readInt();
    }

    /**
     * 1 when both hold the same values, 0 otherwise.
     */
    public int compareTo(CameraAeData other) {
        // A null other yields 0 rather than throwing.
        return other != null && mode == other.mode && exposureTime == other.exposureTime && gain == other.gain ? 1 : 0;
    }

    @Override
    public String toString() {
        return "CameraAeData{mode=" + mode + ", exposureTime=" + exposureTime + ", gain=" + gain + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor, or values land in the wrong fields.
        dest.writeInt(mode);
        dest.writeInt(exposureTime);
        dest.writeInt(gain);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CameraAeData> CREATOR = new Creator<CameraAeData>() {
        @Override
        public CameraAeData createFromParcel(Parcel in) {
            return new CameraAeData(in);
        }

        @Override
        public CameraAeData[] newArray(int size) {
            return new CameraAeData[size];
        }
    };
}
