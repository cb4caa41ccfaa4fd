/*
 * Runs named tasks asynchronously and reports whether the executor is shut down.
 */
package com.selvovel.glxss.common.thread.threadpool;

public interface IExecutor {
    void execute(String name, Runnable task);

    boolean isShutdown();
}
