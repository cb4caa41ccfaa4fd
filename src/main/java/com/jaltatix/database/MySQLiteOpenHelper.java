/*
 * Creates and migrates the local SQLite store for chat messages. tab_message holds one row per
 * message with sender, group, content type, payload and transfer fields, and tab_message_record
 * holds per-recipient status rows linked by msgId. onCreate builds both tables in their full
 * current shape in one go. onUpgrade replays every schema step in order, whatever the old and new
 * version numbers are. Each upgrade step sits in its own try block, so a step that fails because
 * its column, index or table already exists is only logged, and the remaining steps still run.
 */
package com.jaltatix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltatix.util.Log;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
    /**
     * Full current schema. Any column added here also needs an "alter table" step in onUpgrade, or
     * databases created before the change will not have it.
     */
    private static final String CREATE_MESSAGE = "create table tab_message (id INTEGER primary key autoincrement,otherId INTEGER default 0,myId INTEGER default 0,groupId INTEGER default 0,otherName TEXT default null,groupName TEXT default null,type INTEGER default 0,contentType INTEGER default 0,uriString TEXT default null,state INTEGER default 0,format INTEGER default 1,time TIMESTAMP,data BLOB,deleteDataMark INTEGER default 0,process INTEGER default 0,size INTEGER default 0,message TEXT default null)";
    private static final String CREATE_MESSAGE_RECORD = "create table tab_message_record (id INTEGER primary key autoincrement,msgId INTEGER default 0,receiveId INTEGER default 0,receiveName TEXT default null,status INTEGER default 0)";
    private final static String TAG = MySQLiteOpenHelper.class.getSimpleName();

    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // SQLiteOpenHelper calls this only when the database file is new, so no upgrade step runs
        // after it.
        sqLiteDatabase.execSQL(CREATE_MESSAGE);
        sqLiteDatabase.execSQL(CREATE_MESSAGE_RECORD);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int arg1, int arg2) {
        try {
            sqLiteDatabase.execSQL("alter table tab_message add column contentType INTEGER default 0;");
        } catch (Exception e) {
            Log.e(TAG, "onUpgrade:" + e.getMessage());
        }

        try {
            // Back-fills contentType for rows still at the default 0: rows with no data blob
            // become 1, and rows with a blob become 2. The contentType=0 filter stops a rerun from
            // rewriting rows that are already classified. This block must stay after the step that
            // adds the column.
            sqLiteDatabase.execSQL("update tab_message set contentType=1 where data is null and contentType=0");
            sqLiteDatabase.execSQL("update tab_message set contentType=2 where data is not null and contentType=0");
        } catch (Exception e) {
            Log.e(TAG, "onUpgrade:" + e.getMessage());
        }

        try {
            sqLiteDatabase.execSQL("alter table tab_message add column uriString TEXT default null;");
        } catch (Exception e) {
            Log.e(TAG, "onUpgrade:" + e.getMessage());
        }

        try {
            sqLiteDatabase.execSQL("alter table tab_message add column state INTEGER default 0;");
        } catch (Exception e) {
            Log.e(TAG, "onUpgrade:" + e.getMessage());
        }

        try {
            sqLiteDatabase.execSQL("alter table tab_message add column format INTEGER default 1;");
        } catch (Exception e) {
            Log.e(TAG, "onUpgrade:" + e.getMessage());
        }

        try {
            // These four statements run as one block, so if one throws (for example because the
            // index already exists), the statements after it in this block are skipped.
            sqLiteDatabase.execSQL("CREATE INDEX otherId ON tab_message (otherId);");
            sqLiteDatabase.execSQL("CREATE INDEX groupId ON tab_message (groupId);");
            sqLiteDatabase.execSQL("CREATE INDEX myId ON tab_message (myId);");
            sqLiteDatabase.execSQL("CREATE INDEX contentType ON tab_message (contentType);");
        } catch (Exception e) {
            Log.e(TAG, "onUpgrade:" + e.getMessage());
        }

        try {
            sqLiteDatabase.execSQL("alter table tab_message add column deleteDataMark INTEGER default 0;");
        } catch (Exception e) {
            Log.e(TAG, "onUpgrade:" + e.getMessage());
        }

        try {
            sqLiteDatabase.execSQL("CREATE INDEX deleteDataMark ON tab_message (deleteDataMark);");
            sqLiteDatabase.execSQL("CREATE INDEX state ON tab_message (state);");
        } catch (Exception e) {
            Log.e(TAG, "onUpgrade:" + e.getMessage());
        }

        try {
            // Throws, and is only logged, when the record table already exists.
            sqLiteDatabase.execSQL(CREATE_MESSAGE_RECORD);
        } catch (Exception e) {
            Log.e(TAG, "onUpgrade:" + e.getMessage());
        }

        try {
            sqLiteDatabase.execSQL("CREATE INDEX msgId ON tab_message_record (msgId);");
        } catch (Exception e) {
            Log.e(TAG, "onUpgrade:" + e.getMessage());
        }
        try {
            sqLiteDatabase.execSQL("alter table tab_message add column process INTEGER default 0;");
        } catch (Exception e) {
            Log.e(TAG, "onUpgrade:" + e.getMessage());
        }
        try {
            sqLiteDatabase.execSQL("alter table tab_message add column size INTEGER default 0;");
        } catch (Exception e) {
            Log.e(TAG, "onUpgrade:" + e.getMessage());
        }
    }
}
