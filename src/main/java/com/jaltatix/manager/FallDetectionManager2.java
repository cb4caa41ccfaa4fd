/*
 * Runs a three-stage fall detector over raw accelerometer samples. A magnitude below FREE_FALL
 * marks free fall, and a spike above IMPACT less than a second later marks an impact. After that,
 * the first reading near gravity once two seconds have passed raises SOS through the service's
 * handler, while a moving reading after that point drops the impact. The stage timestamps are
 * static, so all callers share one detector, and alarms are held off for ten seconds after each
 * one.
 */
package com.jaltatix.manager;

import com.jaltatix.PocService;
import com.jaltatix.util.Log;

//跌倒检测：先失重，随后出现冲击，再保持静止，则认为跌倒并发送SOS
public class FallDetectionManager2 {

    private static final String TAG = FallDetectionManager2.class.getSimpleName();
    private static final float GRAVITY = 9.81f;
    private static final float FREE_FALL = 0.4f * GRAVITY;
    private static final float IMPACT = 2.5f * GRAVITY;
    private static final long IMPACT_WINDOW = 1000;
    private static final long STILL_TIME = 2000;
    private static final float STILL_RANGE = 0.3f * GRAVITY;

    private static long freeFallTime;
    private static long impactTime;
    private static long lastAlarmTime;

    public static void setAccelerometerValues(float[] values) {
        float x = values[0], y = values[1], z = values[2];
        // The magnitude makes orientation irrelevant; FREE_FALL is about 3.92 and IMPACT about
        // 24.5 m/s².
        float acc = (float) Math.sqrt(x * x + y * y + z * z);
        long now = System.currentTimeMillis();
        // Every low reading refreshes freeFallTime, so the one-second impact window counts from
        // the last low sample.
        if (acc < FREE_FALL) {
            freeFallTime = now;
        } else if (acc > IMPACT && freeFallTime > 0 && now - freeFallTime < IMPACT_WINDOW) {
            impactTime = now;
            // Clearing free fall means one drop yields at most one impact.
            freeFallTime = 0;
        } else if (impactTime > 0) {
            if (Math.abs(acc - GRAVITY) > STILL_RANGE) {
                if (now - impactTime > STILL_TIME) {
                    impactTime = 0;
                }
            } else if (now - impactTime >= STILL_TIME) {
                impactTime = 0;
                onFall(now);
            }
        }
    }

    private static void onFall(long now) {
        // A fall 5 s after the last alarm is ignored; one 10 s after it goes through.
        if (now - lastAlarmTime < 10000) {
            return;
        }
        lastAlarmTime = now;
        Log.i(TAG, "fall detected");
        final PocService service = PocService.Self;
        if (service != null) {
            // The SOS is sent on the service's handler thread, not on the thread that delivered
            // the sensor values.
            service.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    service.sendSOSData();
                }
            });
        }
    }
}
