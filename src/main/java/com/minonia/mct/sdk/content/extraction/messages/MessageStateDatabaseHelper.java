package com.minonia.mct.sdk.content.extraction.messages;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minonia.util.Log;

/**
 * Holds one table, message_state, with client_id and server_id text columns keyed by _id.
 */
public class MessageStateDatabaseHelper extends SQLiteOpenHelper {
    static final String TAG = "MessageStateDatabaseHelper";

    private Log log;

    protected MessageStateDatabaseHelper() {
        super(null, null, 0, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String sql = "CREATE TABLE message_state (_id INTEGER PRIMARY KEY,client_id TEXT,server_id TEXT);";
        // The logger is never assigned, so it may be missing
        if (log != null) {
            log.debug(TAG, sql);
        }
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored row, and the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS message_state");
        onCreate(db);
    }
}
