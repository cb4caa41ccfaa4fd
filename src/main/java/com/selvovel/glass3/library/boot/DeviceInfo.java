/*
 * Parcelable wrapper around a raw byte block, kept exactly as given and printed as hex by
 * toString.
 */
package com.selvovel.glass3.library.boot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Device information block read from the glasses, kept as the raw bytes it came in.
 */
public class DeviceInfo implements Parcelable {
    private final byte[] data;

    public DeviceInfo(byte[] data) {
        // Stores the array reference itself, so later changes by the caller show here.
        this.data = data;
    }

    protected DeviceInfo(Parcel in) {
        data = in.createByteArray();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DeviceInfo{");
        // A null array prints as DeviceInfo{}.
        if (data != null) {
            for (byte b : data) {
                // Masking with 0xFF keeps each byte to two hex digits, e.g. byte -1 prints as ff
                // instead of a sign-extended value.
                sb.append(String.format("%02x", b & 0xFF));
            }
        }
        return sb.append('}').toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeByteArray accepts null, and createByteArray then reads it back as null.
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
