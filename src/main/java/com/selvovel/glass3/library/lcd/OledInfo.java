/*
 * Holds four mutable integer calibration values, a horizontal and a vertical value for each of the
 * left and right screens. These are built by LCD when the native calibration callback fires. The
 * class is Parcelable: writeToParcel and the Parcel constructor must write and read the four ints
 * in the same order, and CREATOR lets Android rebuild instances from a Parcel.
 */
package com.selvovel.glass3.library.lcd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * LCD OLED屏幕校准参数
 */

public class OledInfo implements Parcelable {
    private int leftHorzinal;
    private int leftVertical;
    private int rightHorzinal;
    private int rightVertical;

    /**
     * Stores the four values as given, with no range checks.
     */
    public OledInfo(int leftHorzinal, int leftVertical, int rightHorzinal, int rightVertical) {
        this.leftHorzinal = leftHorzinal;
        this.leftVertical = leftVertical;
        this.rightHorzinal = rightHorzinal;
        this.rightVertical = rightVertical;
    }

    public int getLeftHorzinal() {
        return leftHorzinal;
    }

    public void setLeftHorzinal(int leftHorzinal) {
        this.leftHorzinal = leftHorzinal;
    }

    public int getLeftVertical() {
        return leftVertical;
    }

    public void setLeftVertical(int leftVertical) {
        this.leftVertical = leftVertical;
    }

    public int getRightHorzinal() {
        return rightHorzinal;
    }

    public void setRightHorzinal(int rightHorzinal) {
        this.rightHorzinal = rightHorzinal;
    }

    public int getRightVertical() {
        return rightVertical;
    }

    public void setRightVertical(int rightVertical) {
        this.rightVertical = rightVertical;
    }

    @Override
    public String toString() {
        return "OledInfo{" +
                "leftHorzinal=" + leftHorzinal +
                ", leftVertical=" + leftVertical +
                ", rightHorzinal=" + rightHorzinal +
                ", rightVertical=" + rightVertical +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is left horizontal, left vertical, right horizontal, right vertical. The
        // Parcel constructor reads them back in this exact order, so the two must change together.
        dest.writeInt(this.leftHorzinal);
        dest.writeInt(this.leftVertical);
        dest.writeInt(this.rightHorzinal);
        dest.writeInt(this.rightVertical);
    }

    /**
     * Reads the ints in the order writeToParcel wrote them. Reordering either side silently swaps
     * values instead of failing.
     */
    protected OledInfo(Parcel in) {
        this.leftHorzinal = in.readInt();
        this.leftVertical = in.readInt();
        this.rightHorzinal = in.readInt();
        this.rightVertical = in.readInt();
    }

    /**
     * Android looks up this static field by name to unparcel instances, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<OledInfo> CREATOR = new Creator<OledInfo>() {
        @Override
        public OledInfo createFromParcel(Parcel source) {
            return new OledInfo(source);
        }

        @Override
        public OledInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size for Parcel to fill.
            return new OledInfo[size];
        }
    };
}
