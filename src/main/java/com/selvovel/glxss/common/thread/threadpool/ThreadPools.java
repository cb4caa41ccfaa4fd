/*
 * Factory for ThreadExecutor pools. The fixed pool has an unbounded queue, so AbortPolicy rejects
 * only after shutdown. The growing pool's rejection handler blocks the submitter until there is
 * room in the queue.
 */
package com.selvovel.glxss.common.thread.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
    public static IExecutor newFixedPool(int size, String name) {
        return new ThreadExecutor(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                name, new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * A pool that grows to max threads; when all are busy the caller waits for room in the queue.
     */
    public static IExecutor newExceedWaitPool(int core, int max, long keepAlive, TimeUnit unit, String name) {
        // A bounded queue of max; ThreadPoolExecutor adds threads beyond core only when the queue
        // is full, so core 2 and max 4 keep 2 threads until 4 tasks wait.
        final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(max);
        return new ThreadExecutor(core, max, keepAlive, unit, queue, name, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // After shutdown the task is dropped silently.
                if (executor.isShutdown()) {
                    return;
                }
                try {
                    // Blocks the submitter until a queue slot frees; the task then waits for an
                    // existing thread.
                    queue.put(r);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
    }
}
