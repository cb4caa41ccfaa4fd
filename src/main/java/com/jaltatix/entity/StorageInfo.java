/*
 * Describes one storage volume through public fields. isMounted compares state with
 * Environment.MEDIA_MOUNTED, and toString prints every field.
 */
package com.jaltatix.entity;

import android.os.Environment;

public class StorageInfo {
    public String path;
    public String state;
    public boolean isRemoveable;
    public String availableSize;
    public String totalSize;

    public boolean isMounted() {
        // The comparison calls equals on the constant, so a null state gives false instead of
        // throwing.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    @Override
    public String toString() {
        return "StorageInfo{path=" + path + ", state=" + state + ", isRemoveable=" + isRemoveable
                + ", availableSize=" + availableSize + ", totalSize=" + totalSize + "}";
    }
}
