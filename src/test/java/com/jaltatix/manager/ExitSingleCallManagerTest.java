/*
 * Logs in through AppHost, starts a single call to the bob wire client and talks by push-to-talk
 * broadcasts. It then looks in Robolectric's alarm manager for the exit alarm. The
 * AutoExitPrivateCall preference is saved before each call, and it decides whether that alarm is
 * armed. Firing the alarm by hand and running the looper replaces waiting the full minute.
 */
package com.jaltatix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.SystemClock;

import com.jaltatix.AppHost;
import com.jaltatix.KeepAliveUtil;
import com.jaltatix.MainView;
import com.jaltatix.PocService;
import com.jaltatix.common.Constant;
import com.jaltatix.server.PocServer;
import com.jaltatix.server.PocWire;
import com.jaltatix.server.WireClient;
import com.jaltatix.util.AndroidUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** A single call no one talks in is left after the time chosen in the settings; "not limited" keeps it. */
@RunWith(RobolectricTestRunner.class)
public class ExitSingleCallManagerTest {
    /**
     * Each test gets a fresh server and a second account connected over the wire protocol;
     * tearDown closes both.
     */
    private PocServer server;
    private WireClient bob;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        bob = new WireClient("bob", "bob1");
    }

    @After
    public void tearDown() {
        bob.close();
        server.stop();
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent carries the exit action, or null;
     * alarms without a PendingIntent are skipped.
     */
    static ShadowAlarmManager.ScheduledAlarm exitAlarm() {
        AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (a.operation != null && KeepAliveUtil.Action_ExitSingleCall.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    /** Alice calls Bob alone and talks a moment. */
    void callBobAndTalk(PocService service) throws Exception {
        service.setSelectedUserId(bob.userId);
        service.singleCallSelectedUser();
        // Polls up to 50 times 100 ms, about 5 s, for the temporary group of the single call.
        for (int i = 0; i < 50 && !service.HasTmpGroup(); i++) AppHost.run(100);
        assertTrue("in the single call", service.HasTmpGroup());
        // The down and up broadcasts press and release the talk key; the other side must see the
        // talker start and end within 5 s each.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.jaltatix.ptt.down"));
        AppHost.run(300);
        assertNotNull(bob.await(PocWire.TALKER_START, 5000));
        AppHost.run(1500);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.jaltatix.ptt.up"));
        AppHost.run(300);
        assertNotNull(bob.await(PocWire.TALKER_END, 5000));
    }

    @Test
    public void aQuietSingleCallEndsAfterTheChosenTime() throws Exception {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        PocService service = mainView.getService();
        AndroidUtil.saveSharedPreferences(mainView, Constant.AutoExitPrivateCall, 2); // "60 s"

        callBobAndTalk(service);
        ShadowAlarmManager.ScheduledAlarm alarm = exitAlarm();
        assertNotNull("the exit is armed", alarm);
        // triggerAtTime is on the elapsed-realtime clock, so the time left is taken against
        // SystemClock.elapsedRealtime(). For example, with the alarm 60 000 ms after release and 1
        // 200 ms passed since, left is 58 800 and falls inside (55 000, 60 000].
        long left = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue("about 60 s after the last voice: " + left, left > 55000 && left <= 60000);
        // Fires the alarm at once instead of advancing the clock a minute.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).fireAlarm(alarm);
        AppHost.run(1000);
        assertFalse("the call is left", service.HasTmpGroup());

        AndroidUtil.saveSharedPreferences(mainView, Constant.AutoExitPrivateCall, 0); // "not limited"
        callBobAndTalk(service);
        // With 0 saved, no exit alarm is armed after talking, and the call stays.
        assertNull(exitAlarm());
        assertTrue(service.HasTmpGroup());
    }
}
