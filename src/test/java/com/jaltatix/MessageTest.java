/*
 * Drives the app's messaging under Robolectric against a local PoC server, with wire clients for
 * Bob and Carol as the other users. Each test logs in, opens a chat through a row's long-press
 * menu or the Messages tab, and types text or picks a file. It then checks the chat's adapter rows
 * and their states, the frames the other client receives, and what the app stored in its database
 * or on disk. Some tests also post to the picture server over HTTP, either uploading a picture for
 * the app to fetch or downloading one it uploaded. Helpers find rows by drawn child index, open
 * long-press menus, and poll with AppHost.run until a row or dialog reaches the wanted state.
 */
package com.jaltatix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jaltatix.entity.MyMessage;
import com.jaltatix.server.PocServer;
import com.jaltatix.server.PocWire;
import com.jaltatix.server.WireClient;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Messages: the conversation list, sending and receiving text, files and photos, retry/cancel/clear, call alarm. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private PocServer server;
    /**
     * A fresh app instance is started for each test, and every helper looks up views in it.
     */
    private MainView mainView;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        PocService.ShowType = 1; // the list mode a new process starts in; Robolectric keeps the last test's
        mainView = AppHost.start();
    }

    private void login(String account, String password) {
        AppHost.login(mainView, "127.0.0.1", account, password);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String screen() {
        return AppHost.texts(mainView.getWindow().getDecorView());
    }

    /** The row of the group/user list that shows the text. */
    private int row(String text) {
        // Returns the child index among the drawn rows, not the adapter position. The first row
        // whose text contains the string wins, so callers pass "Operations(" to pick the group row
        // by its count.
        ListView list = mainView.getGroupManager().getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) return i;
        }
        // The failure message lists every drawn row's text.
        throw new AssertionError("no row " + text + " in\n" + AppHost.texts(list));
    }

    /** Taps the row showing the text. */
    private void tap(String text) {
        ListView list = mainView.getGroupManager().getListView();
        int i = row(text);
        // Adding the first visible position turns the child index into the adapter position the
        // click listener expects.
        list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
        AppHost.run(500);
    }

    /** Long-presses the row showing the text, as a person does, and returns the menu's content. */
    private View menu(String text) {
        ListView list = mainView.getGroupManager().getListView();
        int i = row(text);
        int pos = list.getFirstVisiblePosition() + i;
        // Calls the long-click listener directly and hands back the latest popup's content, so the
        // caller clicks the entry it needs.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), pos, 0);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return popup.getContentView();
    }


    /** The messages the open chat's rows hold, as drawn. */
    private java.util.List<MyMessage> chatRows() {
        ListView list = mainView.findViewById(R.id.ListView_detailMessageList);
        java.util.List<MyMessage> rows = new java.util.ArrayList<>();
        // Reads every adapter item, including rows scrolled out of view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((MyMessage) list.getAdapter().getItem(i));
        return rows;
    }

    private MyMessage lastRow() {
        java.util.List<MyMessage> rows = chatRows();
        // Assumes the chat has at least one row; an empty chat throws IndexOutOfBoundsException.
        return rows.get(rows.size() - 1);
    }

    private void type(String text) {
        ((EditText) mainView.findViewById(R.id.EditText_message)).setText(text);
        // No wait follows the click, so callers run the app or poll afterwards.
        mainView.findViewById(R.id.Button_sendMessage).performClick();
    }

    /** Waits until the last row of the open chat is in the state. */
    private void awaitState(final int state) {
        // Polls for up to 5 s, then asserts so a timeout reports the last state seen.
        AppHost.until(() -> lastRow().getState() == state, 5000);
        assertEquals(state, lastRow().getState());
    }

    /** Open Bob's chat from his menu and Patrol's from the group menu, type, press Send; Bob's client gets both and the rows turn sent. */
    @Test
    public void sendText() throws Exception {
        login("alice", "alice1");
        WireClient bob = new WireClient("bob", "bob1");
        try {
            // The group menu's entry opens Patrol's chat.
            menu("Patrol(").findViewById(R.id.Button_openGroupMessagePopup).performClick();
            AppHost.run(300);
            type("hello patrol");
            Object[] f = AppHost.await(bob, PocWire.CHAT_IN);
            assertNotNull(f);
            // A group message arrives with 1 at [1], group id 2 at [2], Alice's id 1002 at [3] as
            // sender and the text at [6].
            assertEquals(1, f[1]);
            assertEquals(2L, f[2]);
            assertEquals(1002L, f[3]);
            assertEquals("hello patrol", f[6]);
            // State 0 is the sent state these tests wait for.
            awaitState(0);
            mainView.findViewById(R.id.ImageView_messageback).performClick();
            AppHost.run(300);
            // The first tab brings the group list back so Operations can be entered and Bob's row
            // reached.
            mainView.findViewById(R.id.LinearLayout_tab1).performClick();
            AppHost.run(300);
            tap("Operations(");
            menu("Bob").findViewById(R.id.Button_openUserMessagePopup).performClick();
            AppHost.run(300);
            type("hello bob");
            f = AppHost.await(bob, PocWire.CHAT_IN);
            assertNotNull(f);
            // [1] holds 0 for a one-to-one message.
            assertEquals(0, f[1]);
            assertEquals("hello bob", f[6]);
            awaitState(0);
            assertTrue(screen().contains("Bob"));
            assertTrue(screen().contains("hello bob"));
        } finally {
            bob.close();
        }
    }

    /** Rules: too long text is refused; a text to an offline user fails (state 4), retry sends it once she is on; Clear empties the chat. */
    @Test
    public void failRetryClear() throws Exception {
        login("alice", "alice1");
        tap("Operations(");
        menu("Carol").findViewById(R.id.Button_openUserMessagePopup).performClick();
        AppHost.run(300);
        // 43 copies of U+4E2D make a text the app refuses: it shows the msgTooLong toast and adds
        // no row.
        String tooLong = new String(new char[43]).replace("\0", "\u4e2d");
        type(tooLong);
        AppHost.run(300);
        assertEquals(mainView.getString(R.string.msgTooLong), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, chatRows().size());

        type("are you there");
        // Carol has no client connected yet, so the send fails and the row ends in state 4.
        awaitState(4);
        WireClient carol = new WireClient("carol", "carol1");
        try {
            // Gives the app time to see Carol come online before the retry.
            AppHost.run(500);
            ListView list = mainView.findViewById(R.id.ListView_detailMessageList);
            View row = list.getChildAt(list.getChildCount() - 1);
            // Tapping the failed row's text opens a dialog whose neutral button retries the send.
            row.findViewById(R.id.TextView_mymessage).performClick();
            AppHost.run(300);
            android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
            Object[] f = AppHost.await(carol, PocWire.CHAT_IN);
            assertNotNull(f);
            assertEquals("are you there", f[6]);
            awaitState(0);
        } finally {
            carol.close();
        }

        mainView.findViewById(R.id.TextView_clear).performClick();
        AppHost.run(300);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The positive button confirms Clear; afterwards neither the adapter nor the database
        // holds the chat between 1002 and 1004.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
        assertEquals(0, chatRows().size());
        ArrayList<MyMessage> stored = new ArrayList<>();
        com.jaltatix.database.DataBaseManager.getInstance(mainView).getUserMessages(stored, 1002, 1004);
        assertEquals(0, stored.size());
    }

    /** Bob writes to Alice and to Patrol; the badge shows, the Messages page lists both chats with unread 1, opening Bob's shows his text and clears his count. */
    @Test
    public void receiveText() throws Exception {
        login("alice", "alice1");
        WireClient bob = new WireClient("bob", "bob1");
        try {
            AppHost.run(500);
            // One text goes to Alice (1002) and one to Patrol (group 2, group flag true), both
            // through Bob's client.
            bob.chat(1002, false, 1001, "hi alice");
            bob.chat(2, true, 1001, "hi patrol");
            View badge = mainView.findViewById(R.id.ImageView_messageNum);
            // Polls in 100 ms steps for up to 5 s until the unread badge shows.
            for (int t = 0; t < 5000 && badge.getVisibility() != View.VISIBLE; t += 100) AppHost.run(100);
            assertEquals(View.VISIBLE, badge.getVisibility());
            AppHost.run(500);

            mainView.findViewById(R.id.FrameLayout_tab3).performClick();
            AppHost.run(500);
            ListView list = mainView.getSortMessageManager().getListView();
            String page = AppHost.texts(list);
            System.out.println("PAGE:\n" + page);
            assertTrue(page.contains("Patrol\n"));
            // Each conversation row shows its last text followed by its unread count, hence "hi
            // patrol\n1\n".
            assertTrue(page.contains("hi patrol\n1\n"));
            assertTrue(page.contains("Bob\n"));
            assertTrue(page.contains("hi alice\n1\n"));
            // Opening the Messages tab hides the badge.
            assertEquals(View.GONE, badge.getVisibility());

            for (int i = 0; i < list.getChildCount(); i++) {
                // Passes the child index as the position, which matches the adapter position only
                // while the list has not scrolled.
                if (AppHost.texts(list.getChildAt(i)).startsWith("Bob")) list.performItemClick(list.getChildAt(i), i, i);
            }
            AppHost.run(500);
            assertEquals("hi alice", lastRow().getMessage());
            assertEquals(0, lastRow().getType());
            assertTrue(screen().contains("hi alice"));
            mainView.findViewById(R.id.ImageView_messageback).performClick();
            AppHost.run(500);
            page = AppHost.texts(mainView.getSortMessageManager().getListView());
            // After Bob's chat has been read, his row keeps the text but loses its count, while
            // Patrol's count stays at 1.
            assertTrue(page, page.contains("hi alice\n") && !page.contains("hi alice\n1\n"));
            assertTrue(page.contains("hi patrol\n1\n"));
        } finally {
            bob.close();
        }
    }

    /** Call alarm from Bob's menu rings Bob's client with the call-alarm text; one from Bob shows Alice the alarm dialog. */
    @Test
    public void callAlarm() throws Exception {
        login("alice", "alice1");
        WireClient bob = new WireClient("bob", "bob1");
        try {
            tap("Operations(");
            // The menu entry sends the CallAlarmContent string to Bob as a chat text.
            menu("Bob").findViewById(R.id.Button_usermenu_callAlarm).performClick();
            Object[] f = AppHost.await(bob, PocWire.CHAT_IN);
            assertNotNull(f);
            assertEquals(mainView.getString(R.string.CallAlarmContent), f[6]);

            // The same string sent back from Bob makes the app show a dialog reading the sender's
            // name, a colon and the text.
            bob.chat(1002, false, 1001, mainView.getString(R.string.CallAlarmContent));
            // Polls for up to 5 s until any dialog has been shown.
            for (int t = 0; t < 5000 && org.robolectric.shadows.ShadowDialog.getLatestDialog() == null; t += 100) AppHost.run(100);
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            String text = AppHost.texts(dialog.getWindow().getDecorView());
            assertTrue(text, text.contains("Bob:" + mainView.getString(R.string.CallAlarmContent)));
        } finally {
            bob.close();
        }
    }

    /** Bob's client posts to the picture server (:29997) as the app's Api does; returns the answer text. */
    private static String picture(java.util.Map<String, String> headers, byte[] body) throws Exception {
        return new String(pictureBytes(headers, body), "UTF-8");
    }

    private static byte[] pictureBytes(java.util.Map<String, String> headers, byte[] body) throws Exception {
        // The headers carry the method and ids, the body carries the raw bytes, and the whole
        // answer is read back.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:29997/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        for (java.util.Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        try (java.io.InputStream in = c.getInputStream()) {
            return readAll(in);
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads in 4 KiB chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** A small real JPEG. */
    private static final byte[] PICTURE = jpeg();

    /**
     * Encodes a new, all-black 8 by 8 RGB image as JPEG with ImageIO, once when the class loads;
     * an IOException becomes an IllegalStateException.
     */
    private static byte[] jpeg() {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last message of Alice's chat with the user (or group), once it is received with the named file (up to 8 s); null if none. */
    private MyMessage received(boolean group, long id, String name) {
        MyMessage m = null;
        // Polls the database every 100 ms for up to 8 s until the chat's last message is in state
        // 0 with a file path ending in "/" + name; each poll replaces m with the latest last
        // message.
        for (int t = 0; t < 8000 && (m == null || m.getState() != 0 || m.getUriString() == null || !m.getUriString().endsWith("/" + name)); t += 100) {
            AppHost.run(100);
            ArrayList<MyMessage> rows = new ArrayList<>();
            // Group chats are read with getGroupMessages and user chats with getUserMessages, both
            // from Alice's side, 1002.
            if (group) com.jaltatix.database.DataBaseManager.getInstance(mainView).getGroupMessages(rows, 1002, id);
            else com.jaltatix.database.DataBaseManager.getInstance(mainView).getUserMessages(rows, 1002, id);
            m = rows.isEmpty() ? null : rows.get(rows.size() - 1);
        }
        // After the wait, a last message with the named file is returned even if its state is not
        // 0; any other outcome gives null.
        return m != null && m.getUriString() != null && m.getUriString().endsWith("/" + name) ? m : null;
    }

    /**
     * Photo and file: Bob uploads a picture for Alice and tells her ("pttcmd:photo"); then his client sends her a file
     * and Patrol a photo over the PoC link, as the app's chat does. Each arrives in its chat as a picture or file row with
     * its bytes written, and the Messages page shows them.
     */
    @Test
    public void receivePhoto() throws Exception {
        login("alice", "alice1");
        WireClient bob = new WireClient("bob", "bob1");
        try {
            java.util.Map<String, String> h = new java.util.HashMap<>();
            // The upload names Bob (1003) as sender and Alice (1002) as receiver, and the chat
            // command sent afterwards tells Alice's app to fetch it.
            h.put("Method", "Upload");
            h.put("UserId", "1003");
            h.put("RecvId", "1002");
            h.put("SendType", "0");
            h.put("MsgType", "0");
            h.put("Name", "beach.jpg");
            picture(h, PICTURE);
            bob.chat(1002, false, 1001, "pttcmd:photo:1003");
            MyMessage m = received(false, 1003, "beach.jpg");
            assertNotNull(m);
            // Content type 3 marks a picture row, and 5 further down marks a file row.
            assertEquals(3, m.getContentType());
            // The file at the row's path must hold the uploaded bytes exactly.
            assertArrayEquals(PICTURE, java.nio.file.Files.readAllBytes(new java.io.File(m.getUriString()).toPath()));

            byte[] notes = "gate locked at 22:00".getBytes("UTF-8");
            // A FILE frame to user 1002 (group flag false) carries the name and the bytes.
            bob.send(PocWire.FILE, 1002L, false, "notes.txt", notes);
            m = received(false, 1003, "notes.txt");
            assertNotNull(m);
            assertEquals(5, m.getContentType());
            assertArrayEquals(notes, java.nio.file.Files.readAllBytes(new java.io.File(m.getUriString()).toPath()));

            bob.send(PocWire.FILE, 2L, true, "harbour.jpg", PICTURE);
            m = received(true, 2, "harbour.jpg");
            assertNotNull(m);
            assertEquals(3, m.getContentType());
            // In a group chat the other id is the sender, Bob.
            assertEquals(1003L, m.getOtherId());
            assertArrayEquals(PICTURE, java.nio.file.Files.readAllBytes(new java.io.File(m.getUriString()).toPath()));

            mainView.findViewById(R.id.FrameLayout_tab3).performClick();
            AppHost.run(500);
            String page = AppHost.texts(mainView.getSortMessageManager().getListView());
            // The Messages page shows Bob's chat ending in a file and Patrol's chat ending in a
            // picture, by their bracketed labels.
            assertTrue(page, page.contains("Bob\n") && page.contains("[" + mainView.getString(R.string.LocalFile) + "]\n"));
            assertTrue(page, page.contains("Patrol\n") && page.contains("[" + mainView.getString(R.string.Picture) + "]\n"));
        } finally {
            bob.close();
        }
    }

    /** The dispatcher (video privilege) opens Bob's chat, More > Photo, picks a picture in the picker; the picture row is sent (state 0) and Bob's client gets it. */
    @Test
    public void sendPhoto() throws Exception {
        login("dispatcher", "dispatch1");
        WireClient bob = new WireClient("bob", "bob1");
        try {
            // The photo picker lists pictures in DCIM under external storage.
            java.io.File dcim = new java.io.File(com.jaltatix.util.AndroidUtil.getExternalStorageDirectory(mainView), "DCIM");
            dcim.mkdirs();
            java.nio.file.Files.write(new java.io.File(dcim, "sunset.jpg").toPath(), PICTURE);
            tap("Operations(");
            menu("Bob").findViewById(R.id.Button_openUserMessagePopup).performClick();
            AppHost.run(300);
            View more = mainView.findViewById(R.id.RelativeLayout_moreFunctions);
            // A second tap within 300 ms is dropped (checkClickTime), so each tap repeats until it takes.
            for (int t = 0; t < 3000 && more.getVisibility() != View.VISIBLE; t += 100) {
                mainView.findViewById(R.id.ImageView_moreFunctions).performClick();
                AppHost.run(100);
            }
            android.widget.GridView grid = null;
            // Clicks Photo only until the grid exists, then keeps running the app until its
            // thumbnails are drawn.
            for (int t = 0; t < 5000 && (grid == null || grid.getChildCount() == 0); t += 100) {
                if (grid == null) mainView.findViewById(R.id.ImageView_photo).performClick();
                AppHost.run(100);
                grid = mainView.findViewById(R.id.GridView_photo);
            }
            // Picking the first thumbnail sends it straight into Bob's chat.
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            AppHost.run(300);
            assertEquals(3, lastRow().getContentType());
            awaitState(0);
            Object[] f = AppHost.await(bob, PocWire.FILE_IN);
            assertNotNull("the photo reaches Bob's client", f);
            // FILE_IN carries the sender at [3] (the dispatcher, 1001), the file name at [4] and
            // the bytes at [5].
            assertEquals(1001L, f[3]);
            assertEquals("sunset.jpg", f[4]);
            assertArrayEquals(PICTURE, (byte[]) f[5]);
        } finally {
            bob.close();
        }
    }

    /** Settings > File upload lists the local pictures; Alice ticks one and presses Upload; it shows under My upload as sent and the picture server holds its bytes. */
    @Test
    public void uploadLocalFile() throws Exception {
        login("alice", "alice1");
        java.io.File dcim = new java.io.File(com.jaltatix.util.AndroidUtil.getExternalStorageDirectory(mainView), "DCIM");
        dcim.mkdirs();
        // This is the only picture in DCIM, so the upload grid must show exactly one item.
        java.nio.file.Files.write(new java.io.File(dcim, "field.jpg").toPath(), PICTURE);
        mainView.findViewById(R.id.LinearLayout_tab4).performClick();
        AppHost.run(300);
        mainView.findViewById(R.id.RelativeLayout_fileUpload).performClick();
        android.widget.GridView grid = null;
        for (int t = 0; t < 5000 && (grid == null || grid.getChildCount() == 0); t += 100) {
            AppHost.run(100);
            grid = mainView.findViewById(R.id.GridView_photo);
        }
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppHost.run(300);
        mainView.findViewById(R.id.Button_action).performClick();
        AppHost.run(300);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog's neutral button queues the upload, which the toast then confirms.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.run(300);
        assertEquals(mainView.getString(R.string.AlreadyAddedToTheUploadQueue), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The upload appears as the last row of My upload, holding the local path.
        assertEquals(1L, lastRow().getOtherId());
        assertTrue(lastRow().getUriString().endsWith("/DCIM/field.jpg"));
        awaitState(0);
        java.util.Map<String, String> h = new java.util.HashMap<>();
        h.put("Method", "DownloadImage");
        h.put("PicId", "1");
        // Downloading picture id 1 from the picture server returns the uploaded bytes.
        assertArrayEquals(PICTURE, pictureBytes(h, new byte[0]));
    }
}
