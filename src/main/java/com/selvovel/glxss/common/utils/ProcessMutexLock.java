/*
 * Gives mutual exclusion across processes with a java.nio file lock. tryLock opens the lock file
 * and takes an exclusive lock without blocking; unLock releases the lock and closes the file. The
 * open RandomAccessFile and the FileLock are shared state guarded by this object's monitor, and
 * the file stays open while the lock is held.
 */
package com.selvovel.glxss.common.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * A lock shared between processes: an exclusive lock on a file named after the lock.
 */
public class ProcessMutexLock {
    /**
     * Sits under the app's files folder with a .lock suffix, so locks built with the same name
     * contend for one file.
     */
    private final File file;
    private RandomAccessFile raf;
    private FileLock lock;

    public ProcessMutexLock(Context context, String name) {
        file = new File(context.getApplicationContext().getFilesDir(), name + ".lock");
    }

    public synchronized boolean tryLock() {
        // A second call while the lock is held returns true without locking again.
        if (lock != null) {
            return true;
        }
        try {
            raf = new RandomAccessFile(file, "rw");
            // FileChannel.tryLock returns null when another process holds the lock, and throws
            // OverlappingFileLockException when this JVM already holds a lock on the file.
            lock = raf.getChannel().tryLock();
        } catch (IOException | OverlappingFileLockException e) {
            lock = null;
        }
        if (lock == null) {
            // A failed attempt closes the file, so it keeps no descriptor open.
            closeFile();
            return false;
        }
        return true;
    }

    public synchronized void unLock() {
        if (lock != null) {
            try {
                lock.release();
            } catch (IOException e) {
                LogUtil.w("ProcessMutexLock", e);
            }
            lock = null;
        }
        // Runs even when no lock was held, so a file left open by an earlier step is still closed.
        closeFile();
    }

    public void destroy() {
        unLock();
    }

    private void closeFile() {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException ignored) {
            }
            raf = null;
        }
    }
}
