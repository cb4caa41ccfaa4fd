/*
 * Parcelable auto-focus setting: a mode plus a focus window given as left, top, right and bottom.
 * compareTo tests all five fields for equality and returns 1 or 0 rather than an ordering; a null
 * argument gives 0.
 */
package com.selvovel.glass3.library.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Auto-focus setting (mode and focus window) of the glasses camera.
 */
public class CameraAfData implements Parcelable {
    public int mode;
    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * Coordinates are stored as given; nothing checks that left ≤ right or top ≤ bottom.
     */
    public CameraAfData(int mode, int left, int top, int right, int bottom) {
        this.mode = mode;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Reads the five ints in exactly the order writeToParcel writes them; changing only one side
     * shifts every later field.
     */
    protected CameraAfData(Parcel in) {
        mode = in.readInt();
        left = in.readInt();
        top = in.readInt();
        right = in.readInt();
        bottom = in.readInt();
    }

    /**
     * 1 when both hold the same values, 0 otherwise.
     */
    public int compareTo(CameraAfData other) {
        // Example: the same mode and window in both objects give 1, while any single differing
        // field gives 0.
        return other != null && mode == other.mode && left == other.left && top == other.top && right == other.right && bottom == other.bottom ? 1 : 0;
    }

    @Override
    public String toString() {
        return "CameraAfData{mode=" + mode + ", left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(right);
        dest.writeInt(bottom);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CameraAfData> CREATOR = new Creator<CameraAfData>() {
        @Override
        public CameraAfData createFromParcel(Parcel in) {
            return new CameraAfData(in);
        }

        @Override
        public CameraAfData[] newArray(int size) {
            return new CameraAfData[size];
        }
    };
}
