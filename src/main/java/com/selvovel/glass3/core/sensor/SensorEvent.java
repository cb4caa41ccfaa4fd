/*
 * Parcelable snapshot of one sensor reading: a type, an array of values and a status. The public
 * constructor copies the first length values, so the caller can reuse its buffer. The parcel
 * constructor reads the fields in the same order that writeToParcel writes them.
 */
package com.selvovel.glass3.core.sensor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reading of a glasses sensor: its type bit, values and accuracy status.
 */
public class SensorEvent implements Parcelable {
    private final int sensorType;
    private final float[] values;
    private final int status;

    public SensorEvent(int sensorType, float[] values, int length, int status) {
        this.sensorType = sensorType;
        this.values = new float[length];
        // length must not exceed values.length, or arraycopy throws; a length of 0 gives an empty
        // array.
        System.arraycopy(values, 0, this.values, 0, length);
        this.status = status;
    }

    protected SensorEvent(Parcel in) {
        sensorType = in.readInt();
        values = in.createFloatArray();
        status = in.readInt();
    }

    public int getSensorType() {
        return sensorType;
    }

    /**
     * Returns the internal array itself, so changes made by the caller show in this event.
     */
    public float[] getValues() {
        return values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sensorType);
        dest.writeFloatArray(values);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SensorEvent> CREATOR = new Creator<SensorEvent>() {
        @Override
        public SensorEvent createFromParcel(Parcel in) {
            return new SensorEvent(in);
        }

        @Override
        public SensorEvent[] newArray(int size) {
            return new SensorEvent[size];
        }
    };
}
