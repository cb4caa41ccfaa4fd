/*
 * startCalculateSpeed records baseline counters and a timestamp, then posts this runnable. Each
 * run computes KB/s from the deltas since the previous sample, stores the new baseline, reports
 * the result and reposts itself one second later. This repeats until stopCalculateSpeed clears
 * running and removes any pending post.
 */
package com.jaltatix.util;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.SystemClock;

/**
 * Samples the device's traffic counters every second and reports the upload and download
 * speed in KB/s.
 */
public class NetworkSpeedHandler implements Runnable {
    private static final int INTERVAL = 1000;
    private Handler handler;
    private NetworkSpeedCallBack callBack;
    private long lastTxBytes;
    private long lastRxBytes;
    private long lastTime;
    private boolean running;

    public NetworkSpeedHandler(Handler handler, NetworkSpeedCallBack callBack) {
        this.handler = handler;
        this.callBack = callBack;
    }

    public void startCalculateSpeed() {
        // Removing pending posts first keeps a repeated start from running two chains of samples.
        handler.removeCallbacks(this);
        running = true;
        lastTxBytes = TrafficStats.getTotalTxBytes();
        lastRxBytes = TrafficStats.getTotalRxBytes();
        lastTime = SystemClock.elapsedRealtime();
        handler.postDelayed(this, INTERVAL);
    }

    public void stopCalculateSpeed() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        long txBytes = TrafficStats.getTotalTxBytes();
        long rxBytes = TrafficStats.getTotalRxBytes();
        long now = SystemClock.elapsedRealtime();
        // The gap is at least 1 ms, so a zero gap cannot divide by zero.
        long elapsed = Math.max(1, now - lastTime);
        // Example: 2,048,000 bytes over 1000 ms gives 2,048,000 * 1000 / 1000 / 1024 = 2000 KB/s.
        float uploadSpeed = (txBytes - lastTxBytes) * 1000f / elapsed / 1024;
        float downloadSpeed = (rxBytes - lastRxBytes) * 1000f / elapsed / 1024;
        lastTxBytes = txBytes;
        lastRxBytes = rxBytes;
        lastTime = now;
        if (callBack != null) {
            // A drop in the counters would give a negative speed, which is reported as 0.
            callBack.OnSpeed(Math.max(0, uploadSpeed), Math.max(0, downloadSpeed));
        }
        handler.postDelayed(this, INTERVAL);
    }

    public interface NetworkSpeedCallBack {
        void OnSpeed(float uploadSpeed, float downloadSpeed);
    }
}
