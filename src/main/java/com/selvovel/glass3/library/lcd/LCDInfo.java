/*
 * Carries the LCD's width, height, luminance and display mode as public ints, and moves them
 * across a Binder as a Parcelable.
 */
package com.selvovel.glass3.library.lcd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Size, luminance and display mode of the glasses LCD.
 */
public class LCDInfo implements Parcelable {
    public int width;
    public int height;
    public int luminance;
    public int displayMode;

    public LCDInfo(int width, int height, int luminance, int displayMode) {
        this.width = width;
        this.height = height;
        this.luminance = luminance;
        this.displayMode = displayMode;
    }

    /**
     * Reads the four ints in the same order writeToParcel writes them; changing one order without
     * the other shifts every field.
     */
    protected LCDInfo(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        luminance = in.readInt();
        displayMode = in.readInt();
    }

    @Override
    public String toString() {
        return "LCDInfo{width=" + width + ", height=" + height + ", luminance=" + luminance + ", displayMode=" + displayMode + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(luminance);
        dest.writeInt(displayMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's parceling looks up this static field by name to rebuild LCDInfo objects and
     * arrays.
     */
    public static final Creator<LCDInfo> CREATOR = new Creator<LCDInfo>() {
        @Override
        public LCDInfo createFromParcel(Parcel in) {
            return new LCDInfo(in);
        }

        @Override
        public LCDInfo[] newArray(int size) {
            return new LCDInfo[size];
        }
    };
}
