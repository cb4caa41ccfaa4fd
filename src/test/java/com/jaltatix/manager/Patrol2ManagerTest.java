/*
 * Drives patrol through the app's screens: the check-in row of the fourth tab, the patrol list
 * rows, and the dialogs and toasts the app shows. Positions come from AppHost.fix, and the fix
 * 31.2304, 121.4737 is the one the server names North Gate. Results are read from the latest
 * toast, from the text of dialogs still showing, and from lines the server prints to System.out.
 * Two tests capture those lines and restore System.out in finally. The reminder test restarts the
 * server with a rules file whose reminder time is moved to ten seconds from now.
 */
package com.jaltatix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatix.AppHost;
import com.jaltatix.MainView;
import com.jaltatix.PocEngine;
import com.jaltatix.R;
import com.jaltatix.common.Constant;
import com.jaltatix.server.PocServer;
import com.jaltatix.util.AndroidUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;

/** Patrol check-ins by GPS from the settings page and event reports, against the stand-in patrol server (:29996). */
@RunWith(RobolectricTestRunner.class)
public class Patrol2ManagerTest {
    /**
     * Reassigned by the reminder test when it restarts the server, so tearDown stops the one
     * running last.
     */
    private PocServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Concatenates the view texts of every dialog still showing, so a dismissed dialog no longer
     * matches.
     */
    private static String dialogs() {
        String shown = "";
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) shown += AppHost.texts(d.getWindow().getDecorView());
        }
        return shown;
    }

    /**
     * Opens tab 4, lets the page settle 300 ms, then clicks the check-in row; callers run the
     * looper afterwards themselves.
     */
    private static void checkIn(MainView mainView) {
        mainView.findViewById(R.id.LinearLayout_tab4).performClick();
        AppHost.run(300);
        View checkIn = mainView.findViewById(R.id.RelativeLayout_checkIn);
        checkIn.performClick();
    }

    @Test
    public void gpsCheckInAtAPatrolPointOrElsewhere() throws Exception {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        assertEquals(2, mainView.getService().GetCurrentState());
        // Sign-in patrol, as the device's provisioning sets it.
        AndroidUtil.saveSharedPreferences(mainView, Constant.PatrolType, Constant.PatrolType_Sign);

        // Without a recent fix the check-in is refused.
        checkIn(mainView);
        AppHost.run(300);
        // The expected text joins the two strings with a comma, in the form the toast is compared
        // against.
        String noFix = mainView.getString(R.string.CheckInFailed) + "," + mainView.getString(R.string.NoLatestPositioning);
        assertEquals(noFix, ShadowToast.getTextOfLatestToast());

        // At the North Gate the server names the point.
        AppHost.fix(LocationManager.GPS_PROVIDER, 31.2304, 121.4737);
        AppHost.run(300);
        checkIn(mainView);
        AppHost.run(300);
        // This first toast only says the check-in started; the point's name arrives later in a
        // dialog.
        assertEquals(mainView.getString(R.string.checkIn) + "...", ShadowToast.getTextOfLatestToast());
        // Again at once: too frequent.
        checkIn(mainView);
        AppHost.run(100);
        // The repeat is refused at once, before the dialog for the first check-in is awaited
        // below.
        assertEquals(mainView.getString(R.string.tooFrequentOperation), ShadowToast.getTextOfLatestToast());
        // The point name is polled for up to 5 s in the showing dialogs.
        assertTrue(dialogs(), AppHost.until(() -> dialogs().contains(mainView.getString(R.string.patrolPoint) + ":North Gate"), 5000));

        // A kilometre away, once the 2 s repeat guard (wall clock) is over: the server's "out of range" code is shown.
        for (long end = System.currentTimeMillis() + 2100; System.currentTimeMillis() < end; ) AppHost.run(100);
        AppHost.run(5000);
        // 31.2400 minus 31.2304 is 0.0096 degrees north, about 1.07 km at 111 km per degree of
        // latitude.
        AppHost.fix(LocationManager.GPS_PROVIDER, 31.2400, 121.4737);
        AppHost.run(300);
        checkIn(mainView);
        String outOfRange = mainView.getString(R.string.patrolErrorGPSOutRange);
        assertTrue(ShadowToast.getTextOfLatestToast(), AppHost.until(() -> outOfRange.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void theServersReminderShowsAndNoLongerRemindReachesIt() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so printed lines show in printed as soon as they are written.
        System.setOut(new PrintStream(printed, true));
        try {
            MainView mainView = AppHost.start();
            // The North Gate's rule is due in 10 s.
            server.stop();
            File data = File.createTempFile("pocserver", ".txt");
            data.deleteOnExit();
            String rules = new String(Files.readAllBytes(Paths.get("stubs/pocserver-accounts.txt")), StandardCharsets.UTF_8);
            // LocalTime.toString gives HH:mm:ss when the seconds are not zero, so at 14:05:20 the
            // text becomes "14:05:30"; withNano(0) keeps fractions out.
            Files.write(data.toPath(), rules.replace("22:00 02:00", LocalTime.now().plusSeconds(10).withNano(0).toString()).getBytes(StandardCharsets.UTF_8));
            // Reassigning the field lets tearDown stop this server.
            server = PocServer.start(data.getPath(), null, PocEngine.DEFAULT_PORT, 29997, 29996, 7777);
            AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
            // The person turns patrol reminders on (Settings).
            mainView.findViewById(R.id.LinearLayout_tab4).performClick();
            AppHost.run(300);
            mainView.findViewById(R.id.RelativeLayout_patrolReminder).performClick();

            String reminder = mainView.getString(R.string.patrolPoint) + ":North Gate," + mainView.getString(R.string.TimeToPatrol);
            // Waits up to 30 s of real time for the reminder, since the rule time is 10 s of wall
            // clock ahead.
            for (long end = System.currentTimeMillis() + 30000; !dialogs().contains(reminder) && System.currentTimeMillis() < end; ) AppHost.run(100);
            assertTrue(dialogs(), dialogs().contains(reminder));
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            assertTrue(AppHost.until(() -> printed.toString().contains("patrol reminders off: user 1002 rule 1"), 3000));
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void autoPatrolChecksInWhereTheGpsReachesAPatrolPoint() throws Exception {
        MainView mainView = AppHost.start();
        // Auto patrol on, as the device's provisioning sets it (its Settings row stays hidden).
        AndroidUtil.saveSharedPreferences(mainView, Constant.AutoPatrol, true);
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        AppHost.fix(LocationManager.GPS_PROVIDER, 31.2304, 121.4737);
        String checkedIn = mainView.getString(R.string.checkInSuccess) + "," + mainView.getString(R.string.patrolPoint) + ":North Gate";
        // No check-in row is clicked here; the fix alone must lead to the success dialog.
        assertTrue(dialogs(), AppHost.until(() -> dialogs().contains(checkedIn), 5000));
    }

    /** The row of the patrol list on the screen that shows the text, or null. */
    private static View row(MainView mainView, String name) {
        // Looks only at the list's child views, the rows currently laid out, and compares the
        // whole TextView_name text; the list null check makes a missing list give null.
        ListView list = mainView.getContentView().findViewById(R.id.ListView_check);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.TextView_name);
            if (text != null && name.equals(text.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private static void tap(MainView mainView, String name) {
        // Waits up to 3 s for the row, with the screen's texts as the failure message.
        assertTrue(AppHost.texts(mainView.getContentView()), AppHost.until(() -> row(mainView, name) != null, 3000));
        View row = row(mainView, name);
        ListView list = mainView.getContentView().findViewById(R.id.ListView_check);
        // performItemClick needs the adapter position, taken from the row view; the id is passed
        // as 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
        AppHost.run(300);
    }

    @Test
    public void taskCheckInOpensTheSiteRuleAndReportsTheChosenResultAndRemark() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            MainView mainView = AppHost.start();
            AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
            assertEquals(2, mainView.getService().GetCurrentState());
            // Task patrol, the default: the check-in at the North Gate opens the events of its rule.
            AppHost.fix(LocationManager.GPS_PROVIDER, 31.2304, 121.4737);
            AppHost.run(300);
            checkIn(mainView);
            tap(mainView, "Gate");
            // The rule page shows the point name on a line of its own.
            assertTrue(AppHost.texts(mainView.getContentView()), AppHost.texts(mainView.getContentView()).contains("North Gate\n"));
            // Its results; the person ticks "Locked", types a remark and presses OK.
            tap(mainView, "Locked");
            ((android.widget.EditText) mainView.getContentView().findViewById(R.id.EditText_checkText)).setText("gate chained");
            // OK sends the result first: the server line must carry the event and the chosen
            // result as JSON with flag 0, and the remark comes in a separate line.
            mainView.getContentView().findViewById(R.id.TextView_ok).performClick();

            // The server gets the report, and the result view marks the row sent.
            assertTrue(AppHost.until(() -> printed.toString().contains(
                    "patrol event: user 1002 time ") && printed.toString().contains(" result {\"event\":\"Gate\", \"result\":\"Locked\", \"flag\":0}"), 5000));
            // The row is named "event -> result", and its success icon must be visible once the
            // result is sent.
            assertTrue(AppHost.until(() -> row(mainView, "Gate -> Locked") != null
                    && row(mainView, "Gate -> Locked").findViewById(R.id.ImageView_success).getVisibility() == View.VISIBLE, 5000));
            // The remark follows once the server has answered the result.
            assertTrue(AppHost.until(() -> printed.toString().contains(" result gate chained"), 5000));
        } finally {
            System.setOut(out);
        }
    }
}
