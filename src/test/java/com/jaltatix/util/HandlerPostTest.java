package com.jaltatix.util;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** HandlerPost, the retry timer of MainView.postConnectServiceCallBack and MessageManager's alarm dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HandlerPostTest {
    private final List<String> events = new ArrayList<>();

    private HandlerPost post(int maxTimes, final int cancelAt) {
        final HandlerPost[] holder = new HandlerPost[1];
        holder[0] = new HandlerPost(new Handler(Looper.getMainLooper()), 1000, maxTimes, new HandlerPost.HandlerCallBack() {
            @Override
            public void run() {
                events.add("run" + holder[0].getCurrentRunTime());
                if (holder[0].getCurrentRunTime() == cancelAt) holder[0].cancel();
            }

            @Override
            public void onEnd() {
                events.add("end");
            }
        });
        return holder[0];
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void runsMaxTimesAtTheIntervalThenEnds() {
        // MainView restarts the app when the run count reaches 5: the fifth run must come, and no sixth.
        HandlerPost post = post(5, -1);
        post.postDelayed(1000);
        idle(999);
        assertEquals("[]", events.toString());
        idle(1);
        assertEquals("[run1]", events.toString());
        idle(3000);
        assertEquals("[run1, run2, run3, run4]", events.toString());
        idle(10000);
        assertEquals("[run1, run2, run3, run4, run5, end]", events.toString());

        // Each postDelayed starts a new round from 1, and a pending run is not doubled.
        events.clear();
        post.postDelayed(1000);
        idle(1500);
        post.postDelayed(1000);
        idle(10000);
        assertEquals("[run1, run1, run2, run3, run4, run5, end]", events.toString());
    }

    @Test
    public void cancelStopsFurtherRunsAndTheEnd() {
        // MessageManager's dialog callback cancels from inside run once the main view is up.
        HandlerPost post = post(5, 2);
        post.postDelayed(3000);
        idle(20000);
        assertEquals("[run1, run2]", events.toString());

        // cancel from outside before the first run
        events.clear();
        post.postDelayed(1000);
        post.cancel();
        idle(20000);
        assertEquals("[]", events.toString());
    }
}
