/*
 * Parcelable firmware record built from a verification value, a version string and a checksum
 * string. The constructor derives version and projectName from the string. The last run of five or
 * more digits becomes the number, and the text before that run, stripped of trailing separators,
 * becomes the project name.
 */
package com.selvovel.glass3.library.boot;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Firmware information reported by the glasses: the version string is split into the project name
 * (e.g. "G40") and the numeric version (e.g. 10000030).
 */
public class FirmwareInfo implements Parcelable {
    /**
     * The lookahead forbids another run of five or more digits after the match, so find() lands on
     * the last such run.
     */
    private static final Pattern VERSION = Pattern.compile("(\\d{5,})(?!.*\\d{5,})");
    public int verify;
    public String versionName;
    public long version;
    public String projectName;
    public String crc32;

    public FirmwareInfo(int verify, String versionName, String crc32) {
        this.verify = verify;
        this.versionName = versionName;
        this.crc32 = crc32;
        // A null versionName leaves version at 0 and projectName null.
        if (versionName != null) {
            Matcher matcher = VERSION.matcher(versionName);
            if (matcher.find()) {
                // A digit run too large for a long makes parseLong throw NumberFormatException.
                version = Long.parseLong(matcher.group(1));
                // Example: "G40_10000030" gives the prefix "G40_", and removing trailing
                // underscores, hyphens, whitespace or dots leaves "G40".
                projectName = versionName.substring(0, matcher.start()).replaceAll("[_\\-\\s.]+$", "");
            } else {
                // With no such digit run, version stays 0 and the whole string becomes the project
                // name.
                projectName = versionName;
            }
        }
    }

    /**
     * The derived fields are read back from the parcel, not parsed again, so the order must mirror
     * writeToParcel.
     */
    protected FirmwareInfo(Parcel in) {
        verify = in.readInt();
        versionName = in.readString();
        version = in.readLong();
        projectName = in.readString();
        crc32 = in.readString();
    }

    @Override
    public String toString() {
        return "FirmwareInfo{verify=" + verify + ", version=" + version + ", projectName=" + projectName
                + ", crc32=" + crc32 + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(verify);
        dest.writeString(versionName);
        dest.writeLong(version);
        dest.writeString(projectName);
        dest.writeString(crc32);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FirmwareInfo> CREATOR = new Creator<FirmwareInfo>() {
        @Override
        public FirmwareInfo createFromParcel(Parcel in) {
            return new FirmwareInfo(in);
        }

        @Override
        public FirmwareInfo[] newArray(int size) {
            return new FirmwareInfo[size];
        }
    };
}
