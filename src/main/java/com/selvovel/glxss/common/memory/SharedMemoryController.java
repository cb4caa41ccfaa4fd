/*
 * Wraps an android.os.SharedMemory region mapped read/write. The public constructor creates a new
 * region and owns it, while openShareMemory maps a region received as a SharedMemoryDescriptor,
 * for example from another process. read and write copy bytes through a duplicate of the mapped
 * buffer, so the shared buffer's position never moves between calls. Both are synchronized with
 * close and throw IOException once it has run. close unmaps the buffer and closes the region only
 * when this instance created it.
 */
package com.selvovel.glxss.common.memory;

import android.content.Context;
import android.os.SharedMemory;
import android.system.ErrnoException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A shared memory region (android.os.SharedMemory) mapped read/write, created by its owner or
 * opened from a descriptor it handed out.
 */
public class SharedMemoryController {
    private final SharedMemory sharedMemory;
    private final boolean owner;
    private ByteBuffer buffer;

    public SharedMemoryController(Context context, String name, int length) {
        try {
            sharedMemory = SharedMemory.create(name, length);
            buffer = sharedMemory.mapReadWrite();
        } catch (ErrnoException e) {
            // A failed create or map is rethrown unchecked, so a constructed controller always has
            // a mapped buffer.
            throw new IllegalStateException(e);
        }
        owner = true;
    }

    private SharedMemoryController(SharedMemory sharedMemory) throws ErrnoException {
        this.sharedMemory = sharedMemory;
        this.buffer = sharedMemory.mapReadWrite();
        owner = false;
    }

    public static SharedMemoryController openShareMemory(Context context, SharedMemoryDescriptor descriptor) {
        if (descriptor == null || descriptor.sharedMemory == null) {
            return null;
        }
        try {
            return new SharedMemoryController(descriptor.sharedMemory);
        } catch (ErrnoException e) {
            // A missing descriptor or a failed mapping gives null rather than an exception, so
            // callers must check the result.
            return null;
        }
    }

    public synchronized int read(byte[] dst, int srcOffset, int dstOffset, int count) throws IOException {
        if (buffer == null) {
            throw new IOException("shared memory closed");
        }
        ByteBuffer view = buffer.duplicate();
        view.position(srcOffset);
        // If srcOffset plus count runs past the region, this throws instead of copying part of the
        // data.
        view.get(dst, dstOffset, count);
        // Always returns the full count, because a short copy throws rather than returning less.
        return count;
    }

    public synchronized void write(byte[] src, int srcOffset, int dstOffset, int count) throws IOException {
        if (buffer == null) {
            throw new IOException("shared memory closed");
        }
        ByteBuffer view = buffer.duplicate();
        view.position(dstOffset);
        view.put(src, srcOffset, count);
    }

    public SharedMemoryDescriptor getSharedMemoryDescriptor() {
        return new SharedMemoryDescriptor(sharedMemory);
    }

    public int getSharedMemoryFileLength() {
        return sharedMemory.getSize();
    }

    public synchronized void close() {
        if (buffer != null) {
            SharedMemory.unmap(buffer);
            buffer = null;
        }
        if (owner) {
            sharedMemory.close();
        }
    }
}
