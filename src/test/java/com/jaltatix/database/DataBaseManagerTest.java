/*
 * Checks DataBaseManager on the application's database under Robolectric. One test writes a
 * message with every field filled, reads each field back, then updates and deletes it. The other
 * fills several conversations for one own id and checks the conversation list and the per-user and
 * per-group queries. The message helper builds rows that differ only in own id, other id, group id
 * and text, and all rows share one time string.
 */
package com.jaltatix.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jaltatix.entity.MyMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The message store: a MyMessage written through DataBaseManager over MySQLiteOpenHelper's schema. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {

    private static MyMessage message(long myId, long otherId, long groupId, String text) {
        MyMessage m = new MyMessage();
        m.setMyId(myId);
        m.setOtherId(otherId);
        m.setGroupId(groupId);
        m.setOtherName("Bob");
        // Only group rows get a group name; user rows keep null.
        m.setGroupName(groupId > 0 ? "Patrol" : null);
        m.setType(1);
        m.setContentType(3);
        m.setTime("2026-12-17 06:00:00");
        m.setMessage(text);
        m.setData(new byte[]{0, 0, 0, 0, 0, 0, 0, 7});
        m.setUriString("/sdcard/p.jpg");
        m.setState(6);
        m.setFormat(2);
        m.setSize(12345);
        return m;
    }

    /** Every column comes back as written; update rewrites state and process; delete removes the row. */
    @Test
    public void messageRoundTrip() {
        DataBaseManager db = DataBaseManager.getInstance(RuntimeEnvironment.getApplication());
        // addMessage returns the new row's id, which every later lookup uses.
        long id = db.addMessage(message(1002, 1003, 0, "hello"));
        MyMessage m = db.getMessage(id);
        assertEquals(id, m.getId());
        assertEquals(1002, m.getMyId());
        assertEquals(1003, m.getOtherId());
        assertEquals(0, m.getGroupId());
        assertEquals("Bob", m.getOtherName());
        assertEquals(1, m.getType());
        assertEquals(3, m.getContentType());
        assertEquals("2026-12-17 06:00:00", m.getTime());
        assertEquals("hello", m.getMessage());
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 7}, m.getData());
        assertEquals("/sdcard/p.jpg", m.getUriString());
        assertEquals(6, m.getState());
        assertEquals(2, m.getFormat());
        assertEquals(12345, m.getSize());

        // Only state and process change before the update, and both are checked afterwards.
        m.setState(0);
        m.setProcess(100);
        db.updateMessage(m);
        assertEquals(0, db.getMessage(id).getState());
        assertEquals(100, db.getMessage(id).getProcess());

        db.deleteMessage(id);
        // A deleted id reads back as null, not as an empty message.
        assertNull(db.getMessage(id));
    }

    /** The conversation list holds the newest row of each user and group chat of the own id, newest first. */
    @Test
    public void sortMessagesOnePerConversation() {
        DataBaseManager db = DataBaseManager.getInstance(RuntimeEnvironment.getApplication());
        // Clears own id 2002 first, so rows left under that id cannot change the counts.
        db.deleteMessages(2002);
        db.addMessage(message(2002, 2003, 0, "u1"));
        db.addMessage(message(2002, 0, 2, "g1"));
        db.addMessage(message(2002, 2003, 0, "u2"));
        db.addMessage(message(2002, 2004, 0, "v1"));
        // A row under another own id, which the list must leave out.
        db.addMessage(message(2099, 2003, 0, "not mine"));
        ArrayList<MyMessage> list = new ArrayList<>();
        // u1 and u2 share the conversation with 2003, so three rows remain; with equal times, the
        // order v1, u2, g1 follows insertion from newest.
        db.getSortMessages(list, 2002);
        assertEquals(3, list.size());
        assertEquals("v1", list.get(0).getMessage());
        assertEquals("u2", list.get(1).getMessage());
        assertEquals("g1", list.get(2).getMessage());

        ArrayList<MyMessage> chat = new ArrayList<>();
        // Two rows with 2003 come back; the group query then leaves a size of 1, so each query
        // replaces the list's content rather than appending.
        db.getUserMessages(chat, 2002, 2003);
        assertEquals(2, chat.size());
        db.getGroupMessages(chat, 2002, 2);
        assertEquals(1, chat.size());
        // Clearing Bob's chat leaves his rows in the group chat.
        db.addMessage(message(2002, 2003, 2, "g2"));
        // Takes the other id first and the own id second, the reverse of getUserMessages.
        db.deleteUserMessages(2003, 2002);
        db.getGroupMessages(chat, 2002, 2);
        assertEquals(2, chat.size());
        db.deleteGroupMessages(2, 2002);
        // The user rows with 2003 and both group 2 rows are gone, leaving only v1.
        db.getSortMessages(list, 2002);
        assertEquals(1, list.size());
    }
}
