/*
 * Adapts a ThreadPoolExecutor to IExecutor. Pool threads are named after the pool with a counter,
 * and each task appends its own name to the running thread's name, which is restored afterwards
 * even if the task throws. The package-private constructor is used by ThreadPools, and Exposed
 * lets a holder of the resulting IExecutor shut the pool down.
 */
package com.selvovel.glxss.common.thread.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * IExecutor over a ThreadPoolExecutor; tasks run on threads named after the pool and the task.
 */
public class ThreadExecutor implements IExecutor {
    private final ThreadPoolExecutor executor;

    ThreadExecutor(int core, int max, long keepAlive, TimeUnit unit, BlockingQueue<Runnable> queue,
                   final String name, java.util.concurrent.RejectedExecutionHandler rejected) {
        final AtomicInteger count = new AtomicInteger();
        executor = new ThreadPoolExecutor(core, max, keepAlive, unit, queue, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Counter shared by the pool's threads, so pool "io" names them io-1, io-2 and so
                // on.
                return new Thread(r, name + "-" + count.incrementAndGet());
            }
        }, rejected);
    }

    @Override
    public void execute(final String name, final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String old = thread.getName();
                // For example, thread io-1 running task "load" is named io-1-load during the task.
                thread.setName(old + "-" + name);
                try {
                    task.run();
                } finally {
                    // Restored so the next task on this reused thread starts from the pool name.
                    thread.setName(old);
                }
            }
        });
    }

    @Override
    public boolean isShutdown() {
        return executor.isShutdown();
    }

    /**
     * Gives access to the lifecycle of an IExecutor made by ThreadPools.
     */
    public static class Exposed {
        private final IExecutor executor;

        public Exposed(IExecutor executor) {
            this.executor = executor;
        }

        public void shutdown() {
            // Does nothing for other IExecutor types; shutdown lets queued tasks finish but stops
            // new ones from being accepted.
            if (executor instanceof ThreadExecutor) {
                ((ThreadExecutor) executor).executor.shutdown();
            }
        }
    }
}
