/*
 * Parcelable preview size record: format type, two list indexes, width, height and an array of
 * frame rates. getCurrentFrameRate derives the highest listed rate. Parceling writes and reads the
 * six fields in one fixed order.
 */
package com.selvovel.glass3.library.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A preview size of the glasses camera: format type, indexes in the camera's list, width, height
 * and the frame rates it supports.
 */
public class Size implements Parcelable {
    public int type;
    public int index;
    public int id;
    public int width;
    public int height;
    public int[] fps;

    public Size(int type, int index, int id, int width, int height, int[] fps) {
        this.type = type;
        this.index = index;
        this.id = id;
        this.width = width;
        this.height = height;
        // Keeps the caller's array reference, so later changes to that array show here.
        this.fps = fps;
    }

    protected Size(Parcel in) {
        type = in.readInt();
        index = in.readInt();
        id = in.readInt();
        width = in.readInt();
        height = in.readInt();
        // createIntArray returns null when writeIntArray was given null, so a null fps survives a
        // round trip.
        fps = in.createIntArray();
    }

    /**
     * The highest frame rate of this size, 0 if none is listed.
     */
    public int getCurrentFrameRate() {
        // Starting at 0 means a null or empty array, or one with only non-positive rates, yields
        // 0; e.g. {15, 30, 25} yields 30.
        int max = 0;
        if (fps != null) {
            for (int f : fps) {
                max = Math.max(max, f);
            }
        }
        return max;
    }

    @Override
    public String toString() {
        // index and id are left out of the printed form.
        return "Size{type=" + type + ", " + width + "x" + height + ", fps=" + Arrays.toString(fps) + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(index);
        dest.writeInt(id);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeIntArray(fps);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Size> CREATOR = new Creator<Size>() {
        @Override
        public Size createFromParcel(Parcel in) {
            return new Size(in);
        }

        @Override
        public Size[] newArray(int size) {
            return new Size[size];
        }
    };
}
