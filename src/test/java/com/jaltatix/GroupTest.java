/*
 * Drives the app under Robolectric against a local PoC server while Bob, a wire client logged in
 * outside the app, watches and answers the server's frames. The tests tap groups and members,
 * long-press rows for menus, send back keys, broadcasts and digit keys, then check both the drawn
 * list and what the server reports through Bob. setUp starts a fresh server and connects Bob
 * before each test, and tearDown closes Bob and stops the server. Static helpers find a row by
 * name, scrolling when the list is taller than the screen, then click or long-press it and wait on
 * titles and member states. Each helper ends by running the app for a set time so the next check
 * sees the result.
 */
package com.jaltatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltatix.server.PocServer;
import com.jaltatix.server.PocWire;
import com.jaltatix.server.WireClient;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Pick or enter a group and browse its members; temporary-group calls and member control. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    private PocServer server;
    /**
     * Bob's connection on the server; tests read the USERS, ENTERED, TMP_GROUP and CHAT_IN frames
     * it receives to see what the app did, and send chat commands through it.
     */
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

    /** The list row whose name starts with the text, or null. */
    static View row(MainView mainView, String name) {
        ListView list = (ListView) mainView.findViewById(R.id.UserListView);
        // The first == 0 test lets one pass run even on an empty list (getCount 0), so an empty
        // list returns null after one look. Each later pass scrolls position first to the top and
        // looks again, so a row below the fold is still found: with 7 items and 4 drawn, passes 0
        // to 6 check the drawn children after each scroll.
        for (int first = 0; first == 0 || first < list.getCount(); first++) {
            if (first > 0) { // scrolled a row on, as a person does on a small screen
                list.setSelection(first);
                AppHost.run(100);
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i);
                // Matches by prefix, so "Patrol" finds a row reading "Patrol(2/1)"; the first
                // drawn match wins.
                if (((TextView) v.findViewById(R.id.name)).getText().toString().startsWith(name)) return v;
            }
        }
        return null;
    }

    static void tap(MainView mainView, String name) {
        ListView list = (ListView) mainView.findViewById(R.id.UserListView);
        View v = row(mainView, name);
        assertNotNull(name + " not listed: " + AppHost.texts(list), v);
        // Child index and adapter position differ once the list has scrolled, so the position for
        // the click is taken from the view itself.
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        AppHost.run(500);
    }

    static String title(MainView mainView) {
        return ((TextView) mainView.findViewById(R.id.TextView_title)).getText().toString();
    }

    static void assertTitle(MainView mainView, String title) {
        // Waiting up to 3 s first and asserting afterwards makes a timeout fail with both the
        // expected and the actual title.
        AppHost.until(() -> title.equals(title(mainView)), 3000);
        assertEquals(title, title(mainView));
    }

    static int headerIcon(View row) {
        // Robolectric's shadow records which drawable resource built the icon, so member states
        // compare as R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.header)).getDrawable()).getCreatedFromResId();
    }

    /** Waits (the app running) for the server's member list of the group in which the user has the state. */
    static boolean seesState(WireClient client, long groupId, long userId, int state) {
        // 50 rounds of 100 ms give the app about 5 s. After each run every queued USERS frame is
        // drained with a 10 ms wait, and frames that don't match are consumed, not kept for a
        // later call.
        for (int t = 0; t < 50; t++) {
            AppHost.run(100);
            for (Object[] f; (f = client.await(PocWire.USERS, 10)) != null; ) {
                // A USERS frame carries the group id at [1], the member ids at [2] and their
                // states at [4]; ids[i] pairs with the state at the same index i.
                long[] ids = (long[]) f[2];
                for (int i = 0; i < ids.length; i++) {
                    if ((Long) f[1] == groupId && ids[i] == userId && ((int[]) f[4])[i] == state) return true;
                }
            }
        }
        return false;
    }

    @Test
    public void tapAGroupEntersItOnTheServerAndListsItsMembers() throws Exception {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        final View list = mainView.findViewById(R.id.UserListView);
        // Group rows show a count pair in parentheses after the name, and both groups must be
        // drawn before the title is checked.
        assertTrue(AppHost.texts(list), AppHost.until(() -> AppHost.texts(list).contains("Operations(3/1)") && AppHost.texts(list).contains("Patrol(2/1)"), 3000));
        assertEquals("Operations", title(mainView));

        tap(mainView, "Patrol");
        // Alice is user 1002 and Patrol is group 2; the assertion message reads state 3 as Alice
        // being in that group.
        assertTrue("server has Alice in Patrol", seesState(bob, 2, 1002, 3));
        assertTitle(mainView, "Patrol");
        // entered from the list: its members, with their state
        AppHost.until(() -> row(mainView, "Bob") != null, 3000);
        View bobRow = row(mainView, "Bob");
        assertNotNull(AppHost.texts(mainView.findViewById(R.id.UserListView)), bobRow);
        assertEquals(R.drawable.status_othergroup, headerIcon(bobRow));
        assertEquals(R.drawable.status_offline, headerIcon(row(mainView, "Dispatcher")));
        // Carol is not in Patrol, so her row must stay absent even after row has scrolled through
        // the whole list.
        assertNull("only Patrol's members", row(mainView, "Carol"));

        // back: the group list again
        mainView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back is sent as a key down followed by a key up.
        mainView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.run(500);
        // Operations being listed again shows the group list has replaced the member list.
        assertNotNull(row(mainView, "Operations"));

        // the buddy list row: everyone Alice shares a group with
        tap(mainView, "Contacts");
        assertEquals("Contacts", title(mainView));
        assertEquals(R.drawable.status_othergroup, headerIcon(row(mainView, "Bob")));
        assertEquals(R.drawable.status_offline, headerIcon(row(mainView, "Carol")));
    }

    static void back(MainView mainView) {
        mainView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mainView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // 500 ms lets the app switch pages before the caller looks at the list.
        AppHost.run(500);
    }

    static boolean checked(MainView mainView, String name) {
        // The row must be listed; a missing row makes row return null and this line throw
        // NullPointerException.
        return ((CheckBox) row(mainView, name).findViewById(R.id.checker)).isChecked();
    }

    @Test
    public void checkMembersInviteThemToATemporaryGroupAndBackLeavesIt() throws Exception {
        WireClient carol = new WireClient("carol", "carol1");
        try {
        MainView mainView = AppHost.start();
        // Saved before login so the member list allows only one checked member; Carol's tap
        // therefore stays unchecked.
        AndroidUtil.saveSharedPreferences(mainView, Constant.MaxInviteCount, 1);
        AppHost.login(mainView, "127.0.0.1", "dispatcher", "dispatch1");
        tap(mainView, "Operations"); // the active group: its members
        assertNotNull(row(mainView, "Alice"));

        tap(mainView, "Alice");
        // Only Bob and Carol have clients connected, so Alice is offline and tapping her leaves
        // her unchecked.
        assertFalse("an offline member can't be checked", checked(mainView, "Alice"));
        tap(mainView, "Bob");
        assertTrue(checked(mainView, "Bob"));
        tap(mainView, "Carol");
        assertFalse("no more than MaxInviteCount", checked(mainView, "Carol"));
        tap(mainView, "Bob");
        assertFalse("a second tap unchecks", checked(mainView, "Bob"));
        // The third tap on Bob rechecks him, so the invite goes to exactly one member.
        tap(mainView, "Bob");

        ListView list = (ListView) mainView.findViewById(R.id.UserListView);
        View bobRow = row(mainView, "Bob");
        int pos = list.getPositionForView(bobRow);
        // The long-click listener is called directly with the adapter position; Robolectric keeps
        // the popup it opens as the latest one.
        list.getOnItemLongClickListener().onItemLongClick(list, bobRow, pos, list.getItemIdAtPosition(pos));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        View invite = menu.getContentView().findViewById(R.id.Button_usermenu_inviteTmpGroup);
        assertEquals(View.VISIBLE, invite.getVisibility());
        invite.performClick();
        AppHost.run(500);

        Object[] tmp = bob.await(PocWire.TMP_GROUP, 5000);
        assertNotNull("Bob is called into a temporary group", tmp);
        // A TMP_GROUP frame holds true at [2] when Bob is called into the temporary group and
        // false when he is released.
        assertTrue((Boolean) tmp[2]);
        assertTitle(mainView, "Tmp-Dispatcher");

        back(mainView);
        tmp = bob.await(PocWire.TMP_GROUP, 5000);
        assertNotNull("back leaves the temporary group", tmp);
        assertFalse((Boolean) tmp[2]);
        assertTitle(mainView, "Operations");
        // Waiting only 100 ms is enough to show that no TMP_GROUP frame was queued for Carol.
        assertNull("Carol was not called", carol.await(PocWire.TMP_GROUP, 100));
        } finally {
            carol.close();
        }
    }

    @Test
    public void pullMovesAMemberIntoTheActiveGroup() throws Exception {
        // Bob enters Patrol, group 2, before the dispatcher logs in.
        bob.enter(2);
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "dispatcher", "dispatch1");
        // Both ENTERED frames already queued for Bob are drained here, so the next ENTERED frame
        // read is the one caused by the pull.
        assertNotNull(bob.await(PocWire.ENTERED, 100)); // the login's Operations, then Patrol
        assertEquals(2L, bob.await(PocWire.ENTERED, 100)[1]);
        tap(mainView, "Operations");
        // Pulling from the active group's member list sends Bob an ENTERED frame for Operations,
        // group 1.
        menu(mainView, "Bob", R.id.Button_usermenu_pullUserToGroup);
        Object[] entered = AppHost.await(bob, PocWire.ENTERED);
        assertNotNull(entered);
        assertEquals("Bob is in Operations", 1L, entered[1]);
    }

    @Test
    public void memberControlCommandsReachTheMemberAndAreObeyed() throws Exception {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "dispatcher", "dispatch1");
        tap(mainView, "Operations");
        menu(mainView, "Bob", R.id.Button_usermenu_froceUserOutGroup);
        Object[] cmd = bob.await(PocWire.CHAT_IN, 5000);
        assertNotNull(cmd);
        // The control text arrives at [6] of Bob's CHAT_IN frame and names the command and group
        // id 1.
        assertEquals("pttcmd:leavegroup:1", cmd[6]);
        menu(mainView, "Bob", R.id.Button_usermenu_forceExit);
        cmd = bob.await(PocWire.CHAT_IN, 5000);
        assertNotNull(cmd);
        assertEquals("pttcmd:exit:1", cmd[6]);

        // the same commands sent to this app
        bob.chat(1001, false, 1001, "pttcmd:leavegroup:1");
        // State 2 in group 1's member list: the dispatcher is still online but out of the group.
        assertTrue("told to leave, the app leaves its group", seesState(bob, 1, 1001, 2));
        assertTitle(mainView, mainView.getString(R.string.notInGroup));
        cmd = bob.await(PocWire.CHAT_IN, 5000);
        assertNotNull("the sender gets a receipt", cmd);
        // The app answers the sender with a success receipt that names the command it obeyed.
        assertEquals("pttcmd:success:leavegroup:1", cmd[6]);
        bob.chat(1001, false, 1001, "pttcmd:exit:1");
        // State 1 is what the server reports once the app has gone offline, after which the login
        // screen returns.
        assertTrue("told to exit, the app goes offline", seesState(bob, 1, 1001, 1));
        assertTrue(AppHost.until(() -> mainView.findViewById(R.id.LoginBtn) != null, 3000));
    }

    /** Long-presses the row and clicks the entry of the menu that opens. */
    static void menu(MainView mainView, String rowName, int entry) {
        // Uses the same row lookup as tap, but long-presses the row through the listener and
        // clicks the entry in the popup Robolectric reports as latest. The visibility check
        // matters because findViewById also finds hidden buttons.
        ListView list = (ListView) mainView.findViewById(R.id.UserListView);
        View v = row(mainView, rowName);
        assertNotNull(rowName + " not listed: " + AppHost.texts(list), v);
        int pos = list.getPositionForView(v);
        list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View button = popup.getContentView().findViewById(entry);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AppHost.run(500);
    }

    static String order(MainView mainView) {
        // Strips the "(n/m)" counts, trims, and turns line breaks into commas: a list text
        // "Contacts\nOperations(3/1)\nPatrol(2/1)" becomes "Contacts,Operations,Patrol".
        return AppHost.texts(mainView.findViewById(R.id.UserListView)).replaceAll("\\(\\d+/\\d+\\)", "").trim().replace('\n', ',');
    }

    @Test
    public void groupMenuPinsGroupsOnTopAndLeavesTheGroup() throws Exception {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        // Contacts stays first, and pinning moves a group above the unpinned ones.
        assertEquals("Contacts,Operations,Patrol", order(mainView));
        menu(mainView, "Patrol", R.id.Button_stickyOnTop);
        assertEquals("Contacts,Patrol,Operations", order(mainView));
        menu(mainView, "Operations", R.id.Button_stickyOnTop);
        assertEquals("the latest pin first", "Contacts,Operations,Patrol", order(mainView));
        menu(mainView, "Operations", R.id.Button_removeFromTop);
        // Removing Operations' pin leaves Patrol's pin in place, so Patrol stays ahead.
        assertEquals("Contacts,Patrol,Operations", order(mainView));

        menu(mainView, "Patrol", R.id.Button_leaveGroup);
        // Bob, in Operations, sees Alice (1002) with state 2 in group 1 after she leaves Patrol.
        assertTrue("server has Alice online in no group", seesState(bob, 1, 1002, 2));
        assertTitle(mainView, mainView.getString(R.string.notInGroup));
    }

    static void broadcast(String action) {
        // The intent goes to the application's registered receivers; 300 ms lets the group change
        // take effect.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        AppHost.run(300);
    }

    @Test
    public void groupKeysOfAnAccessoryStepThroughTheGroupsAndWrapAround() throws Exception {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        broadcast("com.jaltatix.group.next");
        assertTrue(seesState(bob, 2, 1002, 3));
        assertTitle(mainView, "Patrol");
        broadcast("com.jaltatix.group.next");
        // Next from Patrol, the last group, wraps to Operations, group 1, skipping the Contacts
        // row.
        assertTrue("past the last group: the first, not the buddy list", seesState(bob, 1, 1002, 3));
        assertTitle(mainView, "Operations");
        broadcast("com.jaltatix.group.previous");
        assertTrue(seesState(bob, 2, 1002, 3));
        assertTitle(mainView, "Patrol");
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w200dp-h260dp-mdpi")
    public void onASmallScreenDigitKeysFilterTheMemberList() throws Exception {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        tap(mainView, "Operations");
        assertNotNull(row(mainView, "Carol"));
        ListView list = (ListView) mainView.findViewById(R.id.UserListView);
        // Member count before filtering, compared again after back.
        int all = list.getCount();
        TalkTest.key(mainView, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2, 0);
        TalkTest.key(mainView, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2, 0);
        AppHost.run(300);
        // Digit 2 filters the list by name, and no Operations member's name contains a 2.
        assertEquals("no member's name holds a 2", 0, list.getCount());
        back(mainView);
        assertEquals("back takes the 2 off", all, list.getCount());
    }
}
