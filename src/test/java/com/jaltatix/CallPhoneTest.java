/*
 * Robolectric test of phoning a member picked in a group's member list with the CALL key. A
 * contacts provider defined here is registered before the app starts, and the loopback PoC server
 * from AppHost.server runs for each test. The test logs in, opens a group's members, moves the
 * list selection and presses CALL, then checks the dial intent or the number chooser that results.
 */
package com.jaltatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.widget.ListView;

import com.jaltatix.entity.User;
import com.jaltatix.server.PocServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** With a member selected in the list, the CALL key phones the number the phone's contacts give for the member's name, else the server's. */
@RunWith(RobolectricTestRunner.class)
public class CallPhoneTest {
    /**
     * Started before each test and stopped after it, so each test gets a fresh server.
     */
    private PocServer server;

    /** The phone's contacts: Bob has one number, Carol two ("a-b"). */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers two kinds of query: the contact list at CONTENT_URI, and any other URI as a
         * phone lookup whose selection ends with the contact id.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                c.addRow(new Object[] {"7", "Bob"});
                c.addRow(new Object[] {"8", "Carol"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The selection must not be null. An id other than 7 or 8 returns an empty cursor,
            // which means no number.
            if (selection.endsWith("= 7")) c.addRow(new Object[] {"5550100"});
            // Carol's two numbers come as one hyphen-joined string; the last check expects a
            // chooser that offers both halves.
            if (selection.endsWith("= 8")) c.addRow(new Object[] {"5550101-5550102"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends a full press, down then up, then runs the app for 300 ms so work its handlers post
     * takes place.
     */
    static void key(MainView mainView, int keyCode) {
        mainView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mainView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        AppHost.run(300);
    }

    /** Moves the list's selection down to the member. */
    static void select(MainView mainView, String name) {
        ListView list = mainView.findViewById(R.id.UserListView);
        list.requestFocus();
        // Presses DPAD_DOWN at most six times and stops once the selected row's User tag has the
        // name; the assert below fails if the member was never reached.
        for (int i = 0; i < 6 && !(list.getSelectedView() != null && name.equals(((User) list.getSelectedView().getTag()).getName())); i++) {
            key(mainView, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals(name, ((User) list.getSelectedView().getTag()).getName());
    }

    @Test
    public void theCallKeyPhonesTheSelectedMember() throws Exception {
        // Registered before start so the app's contact queries reach the Contacts provider above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainView mainView = AppHost.start();
        shadowOf(mainView.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        // Tapping the group shows its members; if ShowType is still not 2, the group is tapped a
        // second time, and the assert below requires 2.
        GroupTest.tap(mainView, "Operations"); // its members
        if (PocService.ShowType != 2) GroupTest.tap(mainView, "Operations");
        assertEquals(2, PocService.ShowType);

        // No contact for the dispatcher: a build with EnableCallPhone asks the server for the number.
        com.jaltatix.util.AndroidUtil.saveSharedPreferences(mainView, com.jaltatix.common.Constant.EnableCallPhone, true);
        // Takes every activity started so far off the queue, so the next one read comes from the
        // CALL key.
        while (shadowOf(mainView).getNextStartedActivity() != null) { } // the first focus's requests
        select(mainView, "Dispatcher");
        key(mainView, KeyEvent.KEYCODE_CALL);
        // The number is fetched from the server asynchronously, so the app runs for up to 5 s
        // until an activity starts; Dispatcher has no contact row.
        assertTrue(AppHost.until(() -> shadowOf(mainView).peekNextStartedActivity() != null, 5000));
        assertEquals("tel:5550199", shadowOf(mainView).getNextStartedActivity().getDataString());

        select(mainView, "Bob");
        key(mainView, KeyEvent.KEYCODE_CALL);
        // Read straight after the key's 300 ms run with no waiting loop; Bob's contact id 7 gives
        // 5550100.
        Intent call = shadowOf(mainView).getNextStartedActivity();
        assertNotNull("a call is placed", call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());

        select(mainView, "Carol");
        key(mainView, KeyEvent.KEYCODE_CALL);
        // Carol's id 8 gives 5550101-5550102; the latest dialog's visible texts must show both
        // numbers.
        String chooser = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(chooser, chooser.contains("5550101") && chooser.contains("5550102"));
    }
}
