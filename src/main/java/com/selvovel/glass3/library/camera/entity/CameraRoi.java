/*
 * Parcelable rectangle of left, top, right and bottom ints. compareTo checks all four for equality
 * and returns 1 or 0 with no ordering, and parceling keeps the same field order in both
 * directions.
 */
package com.selvovel.glass3.library.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Region of interest of the glasses camera, in sensor pixels.
 */
public class CameraRoi implements Parcelable {
    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * Edges are stored as given, so an empty or inverted rectangle is accepted.
     */
    public CameraRoi(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    protected CameraRoi(Parcel in) {
        left = in.readInt();
        top = in.readInt();
        right = in.readInt();
        bottom = in.readInt();
    }

    /**
     * 1 when both hold the same values, 0 otherwise.
     */
    public int compareTo(CameraRoi other) {
        // Example: (0,0,640,480) against (0,0,640,480) gives 1, while a null argument or any
        // differing edge gives 0.
        return other != null && left == other.left && top == other.top && right == other.right && bottom == other.bottom ? 1 : 0;
    }

    @Override
    public String toString() {
        return "CameraRoi{left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: left, top, right, bottom.
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(right);
        dest.writeInt(bottom);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CameraRoi> CREATOR = new Creator<CameraRoi>() {
        @Override
        public CameraRoi createFromParcel(Parcel in) {
            return new CameraRoi(in);
        }

        @Override
        public CameraRoi[] newArray(int size) {
            return new CameraRoi[size];
        }
    };
}
