/*
 * Storage sizes come from StatFs (block count times block size) for a directory, and RAM sizes
 * come from ActivityManager memory info. The MB variants integer-divide bytes by 1024*1024, so
 * they round down. External storage means the app's external files directory, falling back to the
 * shared storage root. Any error reading a path gives 0.
 */
package com.jaltatix.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Storage and RAM sizes. Methods ending in B return bytes, getAvailableMemorySize(File) too;
 * the others return MB.
 */
public class MemoryUtil {
    /**
     * With MB = 1,048,576, a value of 1,572,863 bytes gives 1, and anything under one MB gives 0.
     */
    private static final long MB = 1024 * 1024;

    public static long getAvailableMemorySize(File path) {
        try {
            StatFs stat = new StatFs(path.getPath());
            // The long getters keep large volumes from overflowing. Available blocks count only
            // what apps may use, which can be fewer than all free blocks.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            Log.e("MemoryUtil", "getAvailableMemorySize:" + e.getMessage());
            // A null or unreadable path also ends here as 0, which callers cannot tell apart from
            // a full volume.
            return 0;
        }
    }

    private static long getTotalMemorySize(File path) {
        try {
            StatFs stat = new StatFs(path.getPath());
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            Log.e("MemoryUtil", "getTotalMemorySize:" + e.getMessage());
            return 0;
        }
    }

    private static File getExternalDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the fallback is
        // then the root of primary external storage.
        return dir != null ? dir : Environment.getExternalStorageDirectory();
    }

    public static long getAvailableInternalMemorySize() {
        return getAvailableMemorySize(Environment.getDataDirectory()) / MB;
    }

    public static long getTotalInternalMemorySize() {
        return getTotalMemorySize(Environment.getDataDirectory()) / MB;
    }

    public static long getAvailableExternalMemorySizeB(Context context) {
        return getAvailableMemorySize(getExternalDir(context));
    }

    public static long getAvailableExternalMemorySize(Context context) {
        return getAvailableExternalMemorySizeB(context) / MB;
    }

    public static long getTotalExternalMemorySize(Context context) {
        return getTotalMemorySize(getExternalDir(context)) / MB;
    }

    /**
     * Free space on the secondary (removable) storage when one is mounted, otherwise on the primary storage.
     */
    public static long getAvailableRealExternalMemorySize(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        // Index 0 is primary storage. The loop starts at 1, so it checks secondary volumes only
        // and uses the first one that is mounted; null entries are skipped.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null && Environment.MEDIA_MOUNTED.equals(Environment.getStorageState(dirs[i]))) {
                return getAvailableMemorySize(dirs[i]) / MB;
            }
        }
        return getAvailableExternalMemorySize(context);
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place.
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public static long getTotalRAMSize(Context context) {
        return getMemoryInfo(context).totalMem / MB;
    }

    public static long getAvailableRAMSize(Context context) {
        return getMemoryInfo(context).availMem / MB;
    }
}
