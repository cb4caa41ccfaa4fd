/*
 * Frees external storage on a background thread until free space reaches Config's minimum. It
 * first asks the database manager to delete voice messages for that target, then repeatedly
 * deletes the single oldest file by last-modified time across the video, audio and picture folders
 * and their subfolders. It also stops when no file is left or a delete fails. A volatile running
 * flag, set under the instance lock and cleared by the worker in finally, allows at most one pass
 * at a time.
 */
package com.jaltatix.manager;

import android.content.Context;

import com.jaltatix.common.Config;
import com.jaltatix.database.DataBaseManager;
import com.jaltatix.util.Log;
import com.jaltatix.util.MemoryUtil;

import java.io.File;

//限制本地文件的内存：存储空间不足时从最早的文件开始删除
public class LimitLocalFileMemoryManager {

    private static final String TAG = LimitLocalFileMemoryManager.class.getSimpleName();
    /**
     * The config value is in megabytes, so 200 becomes 209715200 bytes.
     */
    private static final long MB = 1024 * 1024;
    private static LimitLocalFileMemoryManager instance;
    private Context context;
    private volatile boolean running;

    private LimitLocalFileMemoryManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LimitLocalFileMemoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new LimitLocalFileMemoryManager(context);
        }
        return instance;
    }

    public synchronized void startLimitLocalFile() {
        // A call while a pass is running returns at once; no second pass is queued.
        if (running) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    limitLocalFile();
                } catch (Exception e) {
                    Log.e(TAG, "limitLocalFile:" + e.getMessage());
                } finally {
                    // Cleared in finally, so a pass that threw still lets the next call start.
                    running = false;
                }
            }
        }).start();
    }

    private void limitLocalFile() {
        long minSize = Config.getMinStoragePrompt() * MB;
        Log.i(TAG, "limitLocalFile:minSize:" + minSize);
        DataBaseManager.getInstance(context).deleteVoiceMessageForStorage(minSize);
        String[] paths = {Config.getVideoPath(context), Config.getAudioPath(context), Config.getPicturePath(context)};
        // Free space is read again after every deletion, so each loop removes exactly one file.
        while (MemoryUtil.getAvailableExternalMemorySizeB(context) < minSize) {
            File oldest = null;
            for (String path : paths) {
                // A null folder path is skipped by getOldestFile.
                File file = getOldestFile(path == null ? null : new File(path));
                if (file != null && (oldest == null || file.lastModified() < oldest.lastModified())) {
                    oldest = file;
                }
            }
            // Stops when no file is left in any folder, even if space is still short.
            if (oldest == null) {
                break;
            }
            Log.i(TAG, "limitLocalFile:delete:" + oldest.getAbsolutePath());
            // A failed delete ends the pass; otherwise the same oldest file would be picked
            // forever.
            if (!oldest.delete()) {
                break;
            }
        }
    }

    /**
     * Searches recursively and returns only files, never directories; an empty or unreadable
     * directory yields null.
     */
    private File getOldestFile(File dir) {
        if (dir == null) {
            return null;
        }
        File[] files = dir.listFiles();
        // listFiles returns null when the path is missing, is not a directory, or cannot be read.
        if (files == null) {
            return null;
        }
        File oldest = null;
        for (File file : files) {
            File candidate = file.isDirectory() ? getOldestFile(file) : file;
            // On equal times, the file found first is kept.
            if (candidate != null && (oldest == null || candidate.lastModified() < oldest.lastModified())) {
                oldest = candidate;
            }
        }
        return oldest;
    }
}
