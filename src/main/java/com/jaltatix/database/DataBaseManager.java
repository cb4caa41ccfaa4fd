/*
 * Keeps chat messages and per-receiver delivery records in a local SQLite database, shared through
 * one lazily created instance. The constructor opens a writable database, trims the message table
 * to the configured cap, and then drops delivery records whose message row is gone. Readers turn
 * each tab_message row into a MyMessage by looking up every column by name. List readers either
 * clear and refill a list the caller passes in, or return a new list. Writes run straight against
 * the one open database handle. Before each insert, the oldest rows and their files are removed so
 * the cap holds. The file-removal helpers delete a message's file only when its path lies under
 * one of the storage roots built by getOwnFilePaths. Most methods catch exceptions and log them,
 * then return a default such as null, -1, 0 or an empty list.
 */
package com.jaltatix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.jaltatix.MyApplication;
import com.jaltatix.common.Config;
import com.jaltatix.entity.MessageRecord;
import com.jaltatix.entity.MyMessage;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;
import com.jaltatix.util.MemoryUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds one writable SQLiteDatabase for as long as the instance lives, and every method works on
 * that shared handle. No locking is done here, so calls from several threads rely on the
 * database's own serialisation.
 */
public class DataBaseManager {
    private static final String TAG = DataBaseManager.class.getSimpleName();

    /**
     * Used as the database file name given to MySQLiteOpenHelper.
     */
    private static final String DATABASE_NAME = "com.jaltatix";
    /**
     * Schema version handed to MySQLiteOpenHelper together with the name.
     */
    private static final int DATABASE_VERSION = 15;

    /**
     * Opened once in the constructor and never closed in this class, so it stays open for the
     * singleton's whole life.
     */
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Context of the first getInstance call. It is used for the Config cap lookup and for
     * CommonUtil.deleteFile, while getOwnFilePaths uses MyApplication.getContext() instead.
     */
    private Context context;

    /**
     * Latest message per conversation. The first subquery takes the highest id per otherId among
     * one-to-one rows (groupId=0), and the second takes the highest id per groupId among group
     * rows. Both are joined back for full rows and sorted newest first. Example: one-to-one rows 1
     * and 2 with other 5, and group rows 3 and 4 in group 9, give ids 2 and 4, returned as 4 then
     * 2. Both placeholders take myId.
     */
    private static final String GetSortMessages = "select * from tab_message m join (select max(id) id from tab_message where myId=? and groupId=0 group by otherId union select max(id) id from tab_message where myId=? and groupId>0 group by groupId) mid on m.id=mid.id order by m.id desc";
    /**
     * Placeholders are myId then otherId. There is no ORDER BY, so row order is whatever SQLite
     * yields.
     */
    private static final String GetUserMessages = "select * from tab_message where myId=? and otherId=? and groupId=0";
    /**
     * Placeholders are myId then groupId, with no ORDER BY. The same text drives both
     * getGroupMessages and deleteGroupMessageFile, so both see the same rows. Passing groupId 0
     * would match all of myId's one-to-one rows.
     */
    private static final String GetGroupMessages = "select * from tab_message where myId=? and groupId=?";
    /**
     * Every row for every myId, in no stated order.
     */
    private static final String GetAllMessages = "select * from tab_message";

    /**
     * Null until the first getInstance call builds it, then reused for the life of the process.
     */
    private static DataBaseManager instance;

    /**
     * The context from the first call is the one kept, and later contexts are ignored. The first
     * call also pays for opening the database and for both start-up cleanups.
     */
    public static DataBaseManager getInstance(Context context){
        if(instance==null){
            instance = new DataBaseManager(context);
        }
        return instance;
    }

    /**
     * The order matters here. The database must be open before either cleanup, and the cap runs
     * before the orphan sweep, so delivery records of messages just removed by the cap are swept
     * at the same start-up.
     */
    private DataBaseManager(Context context){
        MySQLiteOpenHelper helper;
        this.context = context;
        helper = new MySQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        // This can create or upgrade the database file. Any exception here is not caught and
        // reaches the getInstance caller.
        sqLiteDatabase = helper.getWritableDatabase();

        limitMessageCount();
        deleteInvalidMessageRecord();
    }

    /**
     * Deletes just enough of the oldest rows that one more insert brings the table to the cap.
     * Example: count 1000 with cap 1000 gives deleteCount 1, leaving 999, and the next insert
     * makes it 1000. Count 500 with cap 1000 gives -499, so nothing is deleted. The count covers
     * every user's rows, so the cap is shared by all accounts.
     */
    public void limitMessageCount(){
        int count = getMessageCount();
        Log.i(TAG, "limitMessageCount,count:" + count);
        int maxMessageCount = Config.getMaxMessageCount(context);
        // The +1 leaves room for the row about to be inserted by addMessage.
        int deleteCount = count - maxMessageCount + 1;
        if(deleteCount>0){
            Log.i(TAG, "limitMessageCount,deleteCount:" + deleteCount);
            // Files go first because deleteAudioFile finds its paths by reading those same oldest
            // rows. Once deleteTopMessage has run, those rows are gone and their files could no
            // longer be located.
            deleteAudioFile(deleteCount);
            deleteTopMessage(deleteCount);
        }
    }

    /**
     * Removes the file behind each of the count lowest-id rows, whatever their contentType. No
     * ownership check is made, unlike the isOwnFile-filtered deletions further down. Failures are
     * logged and the loop stops, and the rows themselves are left for deleteTopMessage.
     */
    private void deleteAudioFile(int count){
        // The subquery matches deleteTopMessage's. "1=1" filters nothing, ascending id means
        // oldest first, and "limit 0,count" keeps the first count rows.
        String sql = "select * from tab_message where id in (select id from tab_message where 1=1 order by id limit 0," + count + ")";
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String uriString = cursor.getString(cursor.getColumnIndex("uriString"));
                if (uriString != null) {
                    File file = new File(uriString);
                    if (file.exists()) {
                        Log.i(TAG, "deleteAudioFile:" + uriString);
                        CommonUtil.deleteFile(context, file);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getMessage：" + e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the new row id, or -1 when message is null or the insert fails. The row id returned
     * by insert is what later id-based lookups such as getMessage and updateMessage expect. No id
     * is supplied in the values.
     */
    public long addMessage(MyMessage message) {
        long rowId = -1;
        if (message == null) {
            return -1;
        }

        // Trimming happens before the insert, so the table never grows past the cap because of
        // this call.
        limitMessageCount();

        if (message != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("otherId", message.getOtherId());
                values.put("myId", message.getMyId());
                values.put("groupId", message.getGroupId());
                values.put("type", message.getType());
                values.put("time", message.getTime());
                values.put("otherName", message.getOtherName());
                values.put("groupName", message.getGroupName());
                values.put("message", message.getMessage());
                values.put("data", message.getData());
                values.put("contentType", message.getContentType());
                values.put("uriString", message.getUriString());
                values.put("state", message.getState());
                values.put("format", message.getFormat());
                values.put("size", message.getSize());

                // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so
                // rowId can be -1 without the catch running.
                rowId = sqLiteDatabase.insert("tab_message", null, values);

            } catch (Exception e) {
                Log.e(TAG, "addMessage：" + e.getMessage());
            }
        }

        return rowId;
    }

    /**
     * Returns null when no row has this id or when the query throws. The id column is read as an
     * int, although the lookup key is a long.
     */
    public MyMessage getMessage(long id) {
        Cursor cursor = null;
        MyMessage message = null;
        try {
            String[] args = {"" + id};
            cursor = sqLiteDatabase.query("tab_message", null, "id = ?", args, null, null, null);
            // An empty cursor skips the mapping block, so message stays null.
            if (cursor.moveToFirst()) {
                message = new MyMessage();
                message.setId(cursor.getInt(cursor.getColumnIndex("id")));
                message.setOtherId(cursor.getLong(cursor.getColumnIndex("otherId")));
                message.setMyId(cursor.getLong(cursor.getColumnIndex("myId")));
                message.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
                message.setType(cursor.getInt(cursor.getColumnIndex("type")));
                message.setTime(cursor.getString(cursor.getColumnIndex("time")));
                message.setOtherName(cursor.getString(cursor.getColumnIndex("otherName")));
                message.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
                message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                message.setData(cursor.getBlob(cursor.getColumnIndex("data")));
                message.setContentType(cursor.getInt(cursor.getColumnIndex("contentType")));
                message.setUriString(cursor.getString(cursor.getColumnIndex("uriString")));
                message.setState(cursor.getInt(cursor.getColumnIndex("state")));
                message.setFormat(cursor.getInt(cursor.getColumnIndex("format")));
                message.setProcess(cursor.getInt(cursor.getColumnIndex("process")));
                message.setSize(cursor.getInt(cursor.getColumnIndex("size")));
            }

        } catch (Exception e) {
            Log.e(TAG, "getMessage：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return message;
    }

    /**
     * The caller's list is cleared first and then filled. If a row fails midway, the rows already
     * added stay and the error is only logged. Group rows are excluded by groupId=0 in the query.
     */
    public void getUserMessages(ArrayList<MyMessage> data, long myId, long otherId) {
        data.clear();

        Cursor cursor = null;
        try {
            // The array order must match the placeholder order in GetUserMessages: myId, then
            // otherId.
            String[] args = {"" + myId, "" + otherId};
            cursor = sqLiteDatabase.rawQuery(GetUserMessages, args);
            while (cursor.moveToNext()) {
                MyMessage message = new MyMessage();
                message.setId(cursor.getInt(cursor.getColumnIndex("id")));
                message.setOtherId(cursor.getLong(cursor.getColumnIndex("otherId")));
                message.setMyId(cursor.getLong(cursor.getColumnIndex("myId")));
                message.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
                message.setType(cursor.getInt(cursor.getColumnIndex("type")));
                message.setTime(cursor.getString(cursor.getColumnIndex("time")));
                message.setOtherName(cursor.getString(cursor.getColumnIndex("otherName")));
                message.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
                message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                message.setData(cursor.getBlob(cursor.getColumnIndex("data")));
                message.setContentType(cursor.getInt(cursor.getColumnIndex("contentType")));
                message.setUriString(cursor.getString(cursor.getColumnIndex("uriString")));
                message.setState(cursor.getInt(cursor.getColumnIndex("state")));
                message.setFormat(cursor.getInt(cursor.getColumnIndex("format")));
                message.setProcess(cursor.getInt(cursor.getColumnIndex("process")));
                message.setSize(cursor.getInt(cursor.getColumnIndex("size")));

                data.add(message);
            }

        } catch (Exception e) {
            Log.e(TAG, "getUserMessages：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Always returns a list and never null. The list is empty when nothing matches or the query
     * fails. State 4 is the value updateUploadFailedMessages assigns to rows in states 1, 2, 3 and
     * 6, and only rows that carry a file path are returned.
     */
    public ArrayList<MyMessage> getFailedUploadMessages(long myId){
        ArrayList<MyMessage> messages = new ArrayList<>();

        Cursor cursor = null;
        try {
            String sql = "select * from tab_message where myId=" + myId +" and state =4 and uriString is not null";
            cursor = sqLiteDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                MyMessage message = new MyMessage();
                message.setId(cursor.getInt(cursor.getColumnIndex("id")));
                message.setOtherId(cursor.getLong(cursor.getColumnIndex("otherId")));
                message.setMyId(cursor.getLong(cursor.getColumnIndex("myId")));
                message.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
                message.setType(cursor.getInt(cursor.getColumnIndex("type")));
                message.setTime(cursor.getString(cursor.getColumnIndex("time")));
                message.setOtherName(cursor.getString(cursor.getColumnIndex("otherName")));
                message.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
                message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                message.setData(cursor.getBlob(cursor.getColumnIndex("data")));
                message.setContentType(cursor.getInt(cursor.getColumnIndex("contentType")));
                message.setUriString(cursor.getString(cursor.getColumnIndex("uriString")));
                message.setState(cursor.getInt(cursor.getColumnIndex("state")));
                message.setFormat(cursor.getInt(cursor.getColumnIndex("format")));
                message.setProcess(cursor.getInt(cursor.getColumnIndex("process")));
                message.setSize(cursor.getInt(cursor.getColumnIndex("size")));

                messages.add(message);
            }

        } catch (Exception e) {
            Log.e(TAG, "getFailedUploadMessages：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messages;
    }

    /**
     * Same fill pattern as getUserMessages: the list is cleared, then filled with every row of
     * that group for myId, from any sender and in no stated order.
     */
    public void getGroupMessages(ArrayList<MyMessage> data, long myId, long groupId) {
        data.clear();

        Cursor cursor = null;
        try {
            String[] args = {"" + myId, "" + groupId};
            cursor = sqLiteDatabase.rawQuery(GetGroupMessages, args);
            while (cursor.moveToNext()) {
                MyMessage message = new MyMessage();
                message.setId(cursor.getInt(cursor.getColumnIndex("id")));
                message.setOtherId(cursor.getLong(cursor.getColumnIndex("otherId")));
                message.setMyId(cursor.getLong(cursor.getColumnIndex("myId")));
                message.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
                message.setType(cursor.getInt(cursor.getColumnIndex("type")));
                message.setTime(cursor.getString(cursor.getColumnIndex("time")));
                message.setOtherName(cursor.getString(cursor.getColumnIndex("otherName")));
                message.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
                message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                message.setData(cursor.getBlob(cursor.getColumnIndex("data")));
                message.setContentType(cursor.getInt(cursor.getColumnIndex("contentType")));
                message.setUriString(cursor.getString(cursor.getColumnIndex("uriString")));
                message.setState(cursor.getInt(cursor.getColumnIndex("state")));
                message.setFormat(cursor.getInt(cursor.getColumnIndex("format")));
                message.setProcess(cursor.getInt(cursor.getColumnIndex("process")));
                message.setSize(cursor.getInt(cursor.getColumnIndex("size")));

                data.add(message);
            }

        } catch (Exception e) {
            Log.e(TAG, "getGroupMessages：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fills the list with one row per conversation, newest conversation first, using
     * GetSortMessages. One-to-one chats are keyed by otherId and groups by groupId.
     */
    public void getSortMessages(ArrayList<MyMessage> data, long myId) {
        data.clear();

        Cursor cursor = null;
        try {
            String myIdS = myId + "";
            // GetSortMessages has two placeholders, one per subquery, and both take myId.
            String[] args = { myIdS, myIdS };
            cursor = sqLiteDatabase.rawQuery(GetSortMessages, args);
            while (cursor.moveToNext()) {
                MyMessage message = new MyMessage();
                message.setId(cursor.getInt(cursor.getColumnIndex("id")));
                message.setOtherId(cursor.getLong(cursor.getColumnIndex("otherId")));
                message.setMyId(cursor.getLong(cursor.getColumnIndex("myId")));
                message.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
                message.setType(cursor.getInt(cursor.getColumnIndex("type")));
                message.setTime(cursor.getString(cursor.getColumnIndex("time")));
                message.setOtherName(cursor.getString(cursor.getColumnIndex("otherName")));
                message.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
                message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                message.setData(cursor.getBlob(cursor.getColumnIndex("data")));
                message.setContentType(cursor.getInt(cursor.getColumnIndex("contentType")));
                message.setUriString(cursor.getString(cursor.getColumnIndex("uriString")));
                message.setState(cursor.getInt(cursor.getColumnIndex("state")));
                message.setFormat(cursor.getInt(cursor.getColumnIndex("format")));
                message.setSize(cursor.getInt(cursor.getColumnIndex("size")));
                message.setProcess(cursor.getInt(cursor.getColumnIndex("process")));

                data.add(message);
            }

        } catch (Exception e) {
            Log.e(TAG, "getSortMessages：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes all of myId's rows, both one-to-one and group. Files are not touched. Their delivery
     * records remain until deleteInvalidMessageRecord runs, which happens in the constructor.
     */
    public void deleteMessages(long myId) {
        try {
            String whereArgs[] = { myId + "" };
            sqLiteDatabase.delete("tab_message", "myId=?", whereArgs);

        } catch (Exception e) {
            Log.e(TAG, "deleteMessages：" + e.getMessage());
        }
    }

    /**
     * Arguments bind in the order groupId, then myId. Because deleteGroupMessageFile finds files
     * by reading these rows, it has to run before this call if the files should go too.
     */
    public void deleteGroupMessages(long groupId, long myId) {
        try {
            String whereArgs[] = { groupId + "", myId + "" };
            sqLiteDatabase.delete("tab_message", "groupId=? and myId=?", whereArgs);

        } catch (Exception e) {
            Log.e(TAG, "deleteGroupMessages：" + e.getMessage());
        }
    }

    /**
     * The three arguments bind to otherId, myId and the literal groupId 0. Because
     * deleteUserMessageFile reads these rows to find paths, it must run first.
     */
    public void deleteUserMessages(long otherId, long myId) {
        try {
            String whereArgs[] = { otherId + "", myId + "", "0" };
            // One-to-one rows only (groupId=0). Files are left on disk.
            sqLiteDatabase.delete("tab_message", "otherId=? and myId=? and groupId=?", whereArgs);

        } catch (Exception e) {
            Log.e(TAG, "deleteUserMessages：" + e.getMessage());
        }
    }

    // 0 最新的语音消息 1最新的用户语音消息
    public MyMessage getVoiceMessage(int position, long myId, int type) {
        // The guard count covers all of myId's contentType=2 rows and ignores type. So with type 1
        // a position below the count can still find no row, and null comes back through the cursor
        // check. Example: with 5 such rows, position 5 returns null, and position 2 returns the
        // third newest.
        int allVoiceCount = getVoiceMessageCount(myId);
        if (allVoiceCount == 0) {
            return null;
        } else if (position >= allVoiceCount) {
            return null;
        } else {

            Cursor cursor = null;
            MyMessage message = null;
            try {
                String sql = "select * from tab_message where contentType=2 and myId=" + myId;
                // Only type 1 narrows the query, to rows with otherId>0. Any other type value
                // leaves it unfiltered.
                if (type == 1) {
                    sql += " and otherId>0 ";
                }

                // "limit position,1" skips position rows in newest-first order and takes one.
                sql += " order by id desc limit " + position + ",1";
                cursor = sqLiteDatabase.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    message = new MyMessage();
                    message.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    message.setOtherId(cursor.getLong(cursor.getColumnIndex("otherId")));
                    message.setMyId(cursor.getLong(cursor.getColumnIndex("myId")));
                    message.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
                    message.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    message.setTime(cursor.getString(cursor.getColumnIndex("time")));
                    message.setOtherName(cursor.getString(cursor.getColumnIndex("otherName")));
                    message.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
                    message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    message.setData(cursor.getBlob(cursor.getColumnIndex("data")));
                    message.setContentType(cursor.getInt(cursor.getColumnIndex("contentType")));
                    message.setUriString(cursor.getString(cursor.getColumnIndex("uriString")));
                    message.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    message.setFormat(cursor.getInt(cursor.getColumnIndex("format")));
                    message.setSize(cursor.getInt(cursor.getColumnIndex("size")));
                    message.setProcess(cursor.getInt(cursor.getColumnIndex("process")));
                }

            } catch (Exception e) {
                Log.e(TAG, "getVoiceMessage：" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return message;
        }
    }

    /**
     * Counts myId's contentType=2 rows. Returns 0 when there are none or the query fails.
     */
    public int getVoiceMessageCount(long myId) {
        Cursor cursor = null;
        int count = 0;
        try {
            String sql = "select count(*) from tab_message where myId=" + myId + " and contentType=2";
            cursor = sqLiteDatabase.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            // Returning inside try still runs finally, so the cursor is closed on this path too.
            return count;

        } catch (Exception e) {
            Log.e(TAG, "getVoiceMessageCount：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Counts every row for every user. Returns 0 on failure, in which case limitMessageCount
     * deletes nothing.
     */
    public int getMessageCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = sqLiteDatabase.rawQuery("select count(*) from tab_message", null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            return count;

        } catch (Exception e) {
            Log.e(TAG, "getMessageCount：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Deletes one row chosen by getFirstVoiceMessageId and leaves its file in place. When no
     * contentType=2 row exists, the lookup yields 0 and the delete targets id 0.
     */
    public void deleteFirstVoiceMessage(){
        try {
            int firstMessageId = getFirstVoiceMessageId();
            String whereArgs[] = { firstMessageId + "" };
            Log.i(TAG, "deleteFirstVoiceMessage:" + firstMessageId);
            sqLiteDatabase.delete("tab_message", "id=?", whereArgs);

        } catch (Exception e) {
            Log.e(TAG, "deleteFirstVoiceMessage：" + e.getMessage());
        }
    }

    /**
     * There is no ORDER BY, so which contentType=2 row comes first is left to SQLite. Returns 0
     * when none exist or the query fails.
     */
    public int getFirstVoiceMessageId() {
        Cursor cursor = null;
        int id = 0;
        try {
            cursor = sqLiteDatabase.rawQuery("select id from tab_message where contentType=2 limit 0,1", null);
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }

            return id;

        } catch (Exception e) {
            Log.e(TAG, "getFirstVoiceMessageId：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Overwrites every listed column, including process, on the row whose id equals
     * message.getId(). Returns -1 only for a null message. Otherwise it returns 0 whether one row,
     * no row or an error resulted.
     */
    public long updateMessage(MyMessage message) {
        if (message == null) {
            return -1;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("otherId", message.getOtherId());
            values.put("myId", message.getMyId());
            values.put("groupId", message.getGroupId());
            values.put("type", message.getType());
            values.put("time", message.getTime());
            values.put("otherName", message.getOtherName());
            values.put("groupName", message.getGroupName());
            values.put("message", message.getMessage());
            values.put("data", message.getData());
            values.put("contentType", message.getContentType());
            values.put("uriString", message.getUriString());
            values.put("state", message.getState());
            values.put("format", message.getFormat());
            values.put("process",message.getProcess());
            values.put("size", message.getSize());

            // The id must already be set, for example from getMessage or from the row id that
            // addMessage returned.
            String whereArgs[] = { String.valueOf(message.getId()) };
            sqLiteDatabase.update("tab_message", values, "id=?", whereArgs);

        } catch (Exception e) {
            Log.e(TAG, "updateMessage：" + e.getMessage());
        }

        return 0;
    }

    /**
     * Moves rows in states 1, 2, 3 or 6 to state 4 for every user, with no myId filter.
     * getFailedUploadMessages then returns the ones that have a file path.
     */
    public void updateUploadFailedMessages(){
        try {
            String sql = "update tab_message set state=4 where state in(1,2,3,6)";
            sqLiteDatabase.execSQL(sql);

        } catch (Exception e) {
            Log.e(TAG, "updateUploadFailedMessages：" + e.getMessage());
        }
    }

    /**
     * Removes one row only. Its file stays unless deleteMessageFile runs first, and its delivery
     * records stay until the next orphan sweep.
     */
    public void deleteMessage(long id) {
        try {
            String whereArgs[] = { id + "" };
            sqLiteDatabase.delete("tab_message", "id=?", whereArgs);

        } catch (Exception e) {
            Log.e(TAG, "deleteMessage：" + e.getMessage());
        }
    }

    /**
     * Clears the list and fills it with every row in the table, for all users.
     */
    public void getAllMessages(ArrayList<MyMessage> data) {
        data.clear();

        Cursor cursor = null;
        try {
            String[] args = {};
            cursor = sqLiteDatabase.rawQuery(GetAllMessages, args);
            while (cursor.moveToNext()) {
                MyMessage message = new MyMessage();
                message.setId(cursor.getInt(cursor.getColumnIndex("id")));
                message.setOtherId(cursor.getLong(cursor.getColumnIndex("otherId")));
                message.setMyId(cursor.getLong(cursor.getColumnIndex("myId")));
                message.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
                message.setType(cursor.getInt(cursor.getColumnIndex("type")));
                message.setTime(cursor.getString(cursor.getColumnIndex("time")));
                message.setOtherName(cursor.getString(cursor.getColumnIndex("otherName")));
                message.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
                message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                message.setData(cursor.getBlob(cursor.getColumnIndex("data")));
                message.setContentType(cursor.getInt(cursor.getColumnIndex("contentType")));
                message.setUriString(cursor.getString(cursor.getColumnIndex("uriString")));
                message.setState(cursor.getInt(cursor.getColumnIndex("state")));
                message.setFormat(cursor.getInt(cursor.getColumnIndex("format")));
                message.setSize(cursor.getInt(cursor.getColumnIndex("size")));
                message.setProcess(cursor.getInt(cursor.getColumnIndex("process")));

                data.add(message);
            }

        } catch (Exception e) {
            Log.e(TAG, "getAllMessages：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the count lowest ids, using the same subquery as deleteAudioFile. In SQLite a
     * negative limit means no limit, so a negative count would select every row. limitMessageCount
     * only passes values above zero.
     */
    public void deleteTopMessage(int count){
        try {
            String sql = "delete from tab_message where id in (select id from tab_message where 1=1 order by id limit 0," + count + ")";
            sqLiteDatabase.execSQL(sql);
        } catch (Exception e) {
            Log.e(TAG, "deleteMessage：" + e.getMessage());
        }
    }

    // 空间不足的情况下，删除一些音频早期音频文件
    public void deleteVoiceMessageForStorage(long length) {
        // Walks contentType=2 rows that have a path and are not yet marked, in no stated order.
        // For each one it deletes the file and sets deleteDataMark so the row stays but is not
        // picked again. After each row it stops once free external space reaches length bytes. If
        // that never happens, every candidate is processed. Example: with length 10 MB and 8 MB
        // free, it keeps deleting until the reading is at least 10 MB.
        Log.i(TAG, "deleteVoiceMessageForStorage，length：" + length);
        Cursor cursor = null;
        try {
            String sql = "select * from tab_message where contentType=2 and uriString is not null and deleteDataMark=0";
            cursor = sqLiteDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String uriString = cursor.getString(cursor.getColumnIndex("uriString"));
                if (uriString != null) {
                    File file = new File(uriString);
                    if (file.exists()) {
                        Log.i(TAG, "deleteVoiceMessageForStorage，deleteFile：" + uriString);
                        CommonUtil.deleteFile(context, file);
                    }
                    // The mark is set even when the file was already gone, so such rows are not
                    // revisited on later calls.
                    updateMessageDeleteMark(id);
                }

                // Free space is re-measured after every row, so the loop stops as soon as enough
                // space exists rather than clearing all candidates.
                long availableExternalMemorySize = MemoryUtil.getAvailableExternalMemorySizeB(context);
                Log.e(TAG, "deleteVoiceMessageForStorage，availableExternalMemorySize：" + availableExternalMemorySize);
                if (availableExternalMemorySize >= length){
                    break;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "deleteVoiceMessageForStorage：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Flags one row as having had its file removed. The row itself is kept, and
     * deleteVoiceMessageForStorage skips flagged rows.
     */
    public void updateMessageDeleteMark(int id){
        try {
            Log.e(TAG, "updateMessageDeleteMark：" + id);
            String sql = "update tab_message set deleteDataMark=1 where id=" + id;
            sqLiteDatabase.execSQL(sql);

        } catch (Exception e) {
            Log.e(TAG, "updateMessageDeleteMark：" + e.getMessage());
        }
    }

    /**
     * Adds one delivery record per receiver of a message. Returns its row id, or -1 for a null
     * record or a failed insert. status is not supplied here, and updateMessageRecordStatus later
     * sets it to 1.
     */
    public long addGroupMessageRecord(MessageRecord messageRecord) {
        long result = -1;
        if (messageRecord == null) {
            return -1;
        }

        if (messageRecord != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("msgId", messageRecord.getMsgId());
                values.put("receiveId", messageRecord.getReceiveId());
                values.put("receiveName", messageRecord.getReceiveName());

                result = sqLiteDatabase.insert("tab_message_record", null, values);

            } catch (Exception e) {
                Log.e(TAG, "addGroupMessageRecord：" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * The first argument is matched against receiveId. If no record has that receiver and msgId,
     * nothing changes and no error is raised.
     */
    public void updateMessageRecordStatus(long id,long msgId){
        try {
            Log.e(TAG, "updateMessageRecordStatus：msgId:" + msgId + ",userId:" + id);
            String sql = "update tab_message_record set status=1 where receiveId = " + id + " and msgId = " + msgId;
            sqLiteDatabase.execSQL(sql);
        } catch (Exception e) {
            Log.e(TAG, "updateMessageRecordStatus：" + e.getMessage());
        }
    }

    /**
     * The left join keeps records whose msgId has no matching tab_message row, and those records
     * are deleted. Messages removed by the cap or by the delete methods therefore lose their
     * records here, at start-up.
     */
    public void deleteInvalidMessageRecord(){
        try {
            Log.e(TAG, "deleteInvalidMessageRecord");
            String sql = "delete from tab_message_record where id in(select * from (select mr.id from tab_message_record mr left join tab_message m on mr.msgId=m.id where m.id is null)a )";
            sqLiteDatabase.execSQL(sql);
        } catch (Exception e) {
            Log.e(TAG, "deleteInvalidMessageRecord：" + e.getMessage());
        }
    }


    /**
     * Always returns a list. Ordering by status descending puts records already set to 1 ahead of
     * the rest.
     */
    public ArrayList<MessageRecord> getMessageRecord(int msgId) {
        ArrayList<MessageRecord> messageRecords = new ArrayList<>();

        Cursor cursor = null;
        try {
            String[] whereArgs = {msgId + ""};
            cursor = sqLiteDatabase.rawQuery("select * from tab_message_record where msgId=? order by status desc", whereArgs);
            while (cursor.moveToNext()) {
                MessageRecord messageRecord = new MessageRecord();
                messageRecord.setId(cursor.getInt(cursor.getColumnIndex("id")));
                messageRecord.setMsgId(cursor.getInt(cursor.getColumnIndex("msgId")));
                messageRecord.setReceiveId(cursor.getLong(cursor.getColumnIndex("receiveId")));
                messageRecord.setReceiveName(cursor.getString(cursor.getColumnIndex("receiveName")));
                messageRecord.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

                messageRecords.add(messageRecord);
            }

        } catch (Exception e) {
            Log.e(TAG, "getMessageRecord：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageRecords;
    }

    /**
     * Counts records of this message whose status is still 0, read through the "num" alias.
     * Example: 3 receivers with one marked by updateMessageRecordStatus gives 2. Returns 0 on
     * failure.
     */
    public int getNotReceivedMessageCount(int msgId) {
        Cursor cursor = null;
        int number = 0;
        try {
            String[] whereArgs = {msgId + ""};
            cursor = sqLiteDatabase.rawQuery("select count(*) num from tab_message_record where msgId=? and status=0", whereArgs);
            if (cursor.moveToNext()) {
                number = cursor.getInt(cursor.getColumnIndex("num"));
                Log.i(TAG, "getNotReceivedMessageCount:" + number);
            }

        } catch (Exception e) {
            Log.e(TAG, "getNotReceivedMessageCount：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return number;
    }

    /**
     * Deletes contentType=2 rows for every user. Their files stay on disk and their delivery
     * records stay until the next orphan sweep.
     */
    public void deleteAllVoiceMessage() {
        try {
            String sql = "delete from tab_message where contentType=2";
            sqLiteDatabase.execSQL(sql);

        } catch (Exception e) {
            Log.e(TAG, "deleteAllVoiceMessage：" + e.getMessage());
        }
    }

    /**
     * Reads the same rows as getGroupMessages and deletes only files whose path lies under an own
     * root. The rows stay, so this must run before deleteGroupMessages.
     */
    public void deleteGroupMessageFile(long groupId, long myId){
        Log.i(TAG, "deleteGroupMessageFile:" + groupId);
        Cursor cursor = null;
        try {
            String[] args = {"" + myId, "" + groupId};
            cursor = sqLiteDatabase.rawQuery(GetGroupMessages, args);
            // The root list is built once per call rather than once per row.
            ArrayList<String> ownFilePaths = getOwnFilePaths();
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("uriString"));
                Log.i(TAG, "deleteGroupMessageFile:" + path);
                if(isOwnFile(ownFilePaths, path)){
                    deleteFile(path);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "deleteGroupMessageFile：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the same one-to-one rows as getUserMessages, filtered by ownership. Call it before
     * deleteUserMessages, which removes the rows it reads.
     */
    public void deleteUserMessageFile(long otherId, long myId){
        Log.i(TAG, "deleteUserMessageFile:" + otherId);
        Cursor cursor = null;
        try {
            String[] args = {"" + myId, "" + otherId};
            cursor = sqLiteDatabase.rawQuery(GetUserMessages, args);
            ArrayList<String> ownFilePaths = getOwnFilePaths();
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("uriString"));
                Log.i(TAG, "deleteUserMessageFile:" + path);
                if(isOwnFile(ownFilePaths, path)){
                    deleteFile(path);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "deleteUserMessageFile：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the file of a single row, if that row exists and its path is under an own root. The
     * row itself is kept.
     */
    public void deleteMessageFile(long id){
        Log.i(TAG, "deleteMessageFile:" + id);
        Cursor cursor = null;
        try {
            String[] args = {"" + id};
            cursor = sqLiteDatabase.query("tab_message", null, "id = ?", args, null, null, null);
            ArrayList<String> ownFilePaths = getOwnFilePaths();
            if (cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex("uriString"));
                Log.i(TAG, "deleteMessageFile:" + path);
                if(isOwnFile(ownFilePaths, path)){
                    deleteFile(path);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "deleteMessageFile：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A null path is ignored. No ownership check is done here, so the three callers above filter
     * with isOwnFile before calling it.
     */
    public void deleteFile(String fileString) {
        if (fileString != null) {
            File file = new File(fileString);
            CommonUtil.deleteFile(context, file);
        }
    }

    /**
     * The separator appended to each root stops sibling folders from matching. Example:
     * "/storage/emulated/0/Audio/a.amr" matches the root "/storage/emulated/0/Audio", but
     * "/storage/emulated/0/AudioX/a.amr" does not. An empty root list always gives false.
     */
    private boolean isOwnFile(ArrayList<String> ownFilePaths, String filePath){
        // messages without a file have no uriString
        if (filePath == null) {
            return false;
        }
        for (String path : ownFilePaths) {
            // A match is any path that contains a root followed by a separator anywhere, not only at its start.
            if(filePath.contains(path + "/")){
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the folders treated as the app's own: fixed subfolders under the external directory
     * from AndroidUtil, plus that directory's Android/data/<package> folder. When a removable card
     * exists and differs from primary storage, the same subfolders are added for the other volume,
     * but without the Android/data entry. Any exception here propagates. The three file-deleting
     * callers call it inside their try, so a failure logs and deletes nothing.
     */
    public ArrayList<String> getOwnFilePaths(){
        ArrayList<String> ownFilePaths = new ArrayList<>();
        String externalStorageDirectory = AndroidUtil.getExternalStorageDirectory(MyApplication.getContext()).getAbsolutePath();
        Log.i(TAG, "externalStorageDirectory:" + externalStorageDirectory);
        ownFilePaths.add(externalStorageDirectory + "/Android/data/" + MyApplication.getContext().getPackageName());
        ownFilePaths.add(externalStorageDirectory + "/Audio");
        ownFilePaths.add(externalStorageDirectory + "/Picture");
        ownFilePaths.add(externalStorageDirectory + "/Video");
        ownFilePaths.add(externalStorageDirectory + "/File");
        ownFilePaths.add(externalStorageDirectory + "/JaltatixAudio");
        ownFilePaths.add(externalStorageDirectory + "/JaltatixPicture");
        ownFilePaths.add(externalStorageDirectory + "/JaltatixVideo");
        ownFilePaths.add(externalStorageDirectory + "/JaltatixFile");
        ownFilePaths.add(externalStorageDirectory + "/DCIM/Video");
        ownFilePaths.add(externalStorageDirectory + "/DCIM/File");
        ownFilePaths.add(externalStorageDirectory + "/DCIM/Picture");
        ownFilePaths.add(externalStorageDirectory + "/DCIM/Audio");
        ownFilePaths.add(externalStorageDirectory + "/MCU/Video");
        ownFilePaths.add(externalStorageDirectory + "/MCU/File");
        ownFilePaths.add(externalStorageDirectory + "/MCU/Picture");
        ownFilePaths.add(externalStorageDirectory + "/MCU/Audio");
        String removableSdCardPath = AndroidUtil.getRemovableSdCardPath(MyApplication.getContext());
        Log.i(TAG, "removableSdCardPath:" + removableSdCardPath);
        String deviceExternalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        Log.i(TAG, "deviceExternalStorageDirectory:" + deviceExternalStorageDirectory);
        // Taken when the app's directory sits on the removable card, so the device's primary
        // storage folders are added as well. Example: card "/storage/ABCD" with app dir
        // "/storage/ABCD/x" adds the "/storage/emulated/0/..." set.
        if(removableSdCardPath!=null && externalStorageDirectory.contains(removableSdCardPath)
                && !removableSdCardPath.equals(deviceExternalStorageDirectory)){
            ownFilePaths.add(deviceExternalStorageDirectory + "/Audio");
            ownFilePaths.add(deviceExternalStorageDirectory + "/Picture");
            ownFilePaths.add(deviceExternalStorageDirectory + "/Video");
            ownFilePaths.add(deviceExternalStorageDirectory + "/File");
            ownFilePaths.add(deviceExternalStorageDirectory + "/JaltatixAudio");
            ownFilePaths.add(deviceExternalStorageDirectory + "/JaltatixPicture");
            ownFilePaths.add(deviceExternalStorageDirectory + "/JaltatixVideo");
            ownFilePaths.add(deviceExternalStorageDirectory + "/JaltatixFile");
            ownFilePaths.add(deviceExternalStorageDirectory + "/DCIM/Video");
            ownFilePaths.add(deviceExternalStorageDirectory + "/DCIM/File");
            ownFilePaths.add(deviceExternalStorageDirectory + "/DCIM/Picture");
            ownFilePaths.add(deviceExternalStorageDirectory + "/DCIM/Audio");
            ownFilePaths.add(deviceExternalStorageDirectory + "/MCU/Video");
            ownFilePaths.add(deviceExternalStorageDirectory + "/MCU/File");
            ownFilePaths.add(deviceExternalStorageDirectory + "/MCU/Picture");
            ownFilePaths.add(deviceExternalStorageDirectory + "/MCU/Audio");
        }else if(removableSdCardPath!=null && externalStorageDirectory.contains(deviceExternalStorageDirectory)
                && !removableSdCardPath.equals(deviceExternalStorageDirectory)){
            ownFilePaths.add(removableSdCardPath + "/Audio");
            ownFilePaths.add(removableSdCardPath + "/Picture");
            ownFilePaths.add(removableSdCardPath + "/Video");
            ownFilePaths.add(removableSdCardPath + "/File");
            ownFilePaths.add(removableSdCardPath + "/JaltatixAudio");
            ownFilePaths.add(removableSdCardPath + "/JaltatixPicture");
            ownFilePaths.add(removableSdCardPath + "/JaltatixVideo");
            ownFilePaths.add(removableSdCardPath + "/JaltatixFile");
            ownFilePaths.add(removableSdCardPath + "/DCIM/Video");
            ownFilePaths.add(removableSdCardPath + "/DCIM/File");
            ownFilePaths.add(removableSdCardPath + "/DCIM/Picture");
            ownFilePaths.add(removableSdCardPath + "/DCIM/Audio");
            ownFilePaths.add(removableSdCardPath + "/MCU/Video");
            ownFilePaths.add(removableSdCardPath + "/MCU/File");
            ownFilePaths.add(removableSdCardPath + "/MCU/Picture");
            ownFilePaths.add(removableSdCardPath + "/MCU/Audio");
        }
        return ownFilePaths;
    }
}
