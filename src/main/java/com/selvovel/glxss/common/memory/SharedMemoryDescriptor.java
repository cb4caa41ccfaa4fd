/*
 * Parcelable wrapper that carries one SharedMemory across Binder: writeToParcel and CREATOR write
 * and read that single field. SharedMemoryController creates these from its region and reads the
 * package-private field to map the region on the receiving side.
 */
package com.selvovel.glxss.common.memory;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SharedMemory;

/**
 * Parcelable handle of a shared memory region, handed to other processes to map it.
 */
public class SharedMemoryDescriptor implements Parcelable {
    final SharedMemory sharedMemory;

    SharedMemoryDescriptor(SharedMemory sharedMemory) {
        this.sharedMemory = sharedMemory;
    }

    protected SharedMemoryDescriptor(Parcel in) {
        sharedMemory = in.readParcelable(SharedMemory.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sharedMemory, flags);
    }

    @Override
    public int describeContents() {
        // Marks the parcel as holding a file descriptor, which is what backs a SharedMemory.
        return CONTENTS_FILE_DESCRIPTOR;
    }

    public static final Creator<SharedMemoryDescriptor> CREATOR = new Creator<SharedMemoryDescriptor>() {
        @Override
        public SharedMemoryDescriptor createFromParcel(Parcel in) {
            return new SharedMemoryDescriptor(in);
        }

        @Override
        public SharedMemoryDescriptor[] newArray(int size) {
            return new SharedMemoryDescriptor[size];
        }
    };
}
