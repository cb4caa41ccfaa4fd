/*
 * Parcelable record of four int flags for auto focus, auto exposure, region of interest and field
 * of view. Beyond toString for logging, it only parcels the fields, writing and reading them in
 * the same fixed order.
 */
package com.selvovel.glass3.library.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the glasses camera supports (1 = supported).
 */
public class CameraCapability implements Parcelable {
    public int autoFocus;
    public int autoExposure;
    public int roi;
    public int fov;

    /**
     * Values are stored as given; nothing limits them to 0 or 1.
     */
    public CameraCapability(int autoFocus, int autoExposure, int roi, int fov) {
        this.autoFocus = autoFocus;
        this.autoExposure = autoExposure;
        this.roi = roi;
        this.fov = fov;
    }

    /**
     * The order must mirror writeToParcel: autoFocus, autoExposure, roi, fov.
     */
    protected CameraCapability(Parcel in) {
        autoFocus = in.readInt();
        autoExposure = in.readInt();
        roi = in.readInt();
        fov = in.readInt();
    }

    @Override
    public String toString() {
        return "CameraCapability{autoFocus=" + autoFocus + ", autoExposure=" + autoExposure + ", roi=" + roi + ", fov=" + fov + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(autoFocus);
        dest.writeInt(autoExposure);
        dest.writeInt(roi);
        dest.writeInt(fov);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CameraCapability> CREATOR = new Creator<CameraCapability>() {
        @Override
        public CameraCapability createFromParcel(Parcel in) {
            return new CameraCapability(in);
        }

        @Override
        public CameraCapability[] newArray(int size) {
            return new CameraCapability[size];
        }
    };
}
