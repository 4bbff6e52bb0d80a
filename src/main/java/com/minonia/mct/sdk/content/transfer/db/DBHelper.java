/*
 * Creates and versions the SQLite store used for transfer bookkeeping at schema version 3. It
 * defines four tables: collection keyed by id, standard and standardwl with identical columns
 * keyed by type, and nearbyrec keyed by origin. SQLiteOpenHelper calls onCreate the first time the
 * file is opened and onUpgrade when the stored version is below 3. Both callbacks keep the
 * database handed to them in the database field.
 */
package com.minonia.mct.sdk.content.transfer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minonia.mct.sdk.Mct;

public class DBHelper extends SQLiteOpenHelper {

	private SQLiteDatabase database;

    DBHelper(Context context) {
        // Both constructors must pass the same version; a version different from the stored one
        // makes the helper run onUpgrade.
        super(context, "collection.db", null, 3);
        Mct.getInstance().getLog().debug("DBHelper", "construct DBHelper(): default=collection.db");
    }

    DBHelper(Context context, String name) {
    	super(context, name, null, 3);
        Mct.getInstance().getLog().debug("DBHelper", "construct DBHelper(): dbname=" + name);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	database = db;
        // IF NOT EXISTS lets onUpgrade call this method again without failing on a table that
        // survived.
        database.execSQL("CREATE TABLE IF NOT EXISTS collection (id VARCHAR PRIMARY KEY, type VARCHAR, status VARCHAR, mimetype VARCHAR, serverpath VARCHAR, localpath VARCHAR, length LONG, progress LONG, modified VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS standard (type VARCHAR PRIMARY KEY, status VARCHAR, count LONG, serverpath VARCHAR, localpath VARCHAR, length LONG, progress LONG)");
        database.execSQL("CREATE TABLE IF NOT EXISTS standardwl (type VARCHAR PRIMARY KEY, status VARCHAR, count LONG, serverpath VARCHAR, localpath VARCHAR, length LONG, progress LONG)");
        database.execSQL("CREATE TABLE IF NOT EXISTS nearbyrec (origin VARCHAR PRIMARY KEY, CT_MESSAGE_COUNTER INTEGER, CT_INITIAL_SSID VARCHAR, CT_SSID VARCHAR, CT_INITIAL_IP_ADDRESS VARCHAR, CT_IP_ADDRESS VARCHAR, CT_INITIAL_PORT INTEGER, CT_PORT INTEGER, CT_INITIAL_SESSION_ID VARCHAR, CT_SESSION_ID VARCHAR, CT_OTHER_SESSION_ID VARCHAR, CT_TRANSFER_PAUSED_STATE VARCHAR, CT_APPLICATION_STATE VARCHAR, CT_TRANSFER_TYPE VARCHAR)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        database = db;
        // An upgrade keeps no data: every table is dropped and then rebuilt empty by onCreate
        // below.
        database.execSQL("DROP TABLE IF EXISTS collection");
        database.execSQL("DROP TABLE IF EXISTS standard");
        database.execSQL("DROP TABLE IF EXISTS standardwl");
        database.execSQL("DROP TABLE IF EXISTS nearbyrec");
        onCreate(database);
    }
}
