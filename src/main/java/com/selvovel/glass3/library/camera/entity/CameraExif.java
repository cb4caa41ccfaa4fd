/*
 * Parcelable record holding exposure time, ISO and white balance as plain ints, parceled in a
 * fixed field order and printed by toString.
 */
package com.selvovel.glass3.library.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Exposure data of the glasses camera's last frame.
 */
public class CameraExif implements Parcelable {
    public int exposureTime;
    public int iso;
    public int whiteBalance;

    /**
     * Values are stored without range checks or unit conversion.
     */
    public CameraExif(int exposureTime, int iso, int whiteBalance) {
        this.exposureTime = exposureTime;
        this.iso = iso;
        this.whiteBalance = whiteBalance;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them.
     */
    protected CameraExif(Parcel in) {
        exposureTime = in.readInt();
        iso = in.readInt();
        whiteBalance = in.readInt();
    }

    @Override
    public String toString() {
        return "CameraExif{exposureTime=" + exposureTime + ", iso=" + iso + ", whiteBalance=" + whiteBalance + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(exposureTime);
        dest.writeInt(iso);
        dest.writeInt(whiteBalance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CameraExif> CREATOR = new Creator<CameraExif>() {
        @Override
        public CameraExif createFromParcel(Parcel in) {
            return new CameraExif(in);
        }

        @Override
        public CameraExif[] newArray(int size) {
            return new CameraExif[size];
        }
    };
}
