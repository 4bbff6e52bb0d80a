/*
 * Single SQLite helper for the cloud share store. getInstance creates one helper for the database
 * file, onCreate builds six tables (resources, shares, members, owners, links and resource summary
 * groups), and onUpgrade drops them all and rebuilds them. Rows in every table are linked by the
 * share_uid text column, and most tables also require a direction column. Raising
 * CS_DATABASE_VERSION triggers the rebuild on devices that hold an older file.
 */
package com.minonia.cloudshare.api.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CsDatabaseHelper extends SQLiteOpenHelper
{
    public static CsDatabaseHelper getInstance(Context context)
    {
        // The instance is created lazily, so the context from the first call is the one given to
        // the helper and later contexts are ignored.
        if (CsDatabaseHelper.instance == null)
        {
            synchronized (CsDatabaseHelper.class)
            {
                CsDatabaseHelper.instance = new CsDatabaseHelper(context, CS_DATABASE_NAME, null, CS_DATABASE_VERSION);
            }
        }

        return CsDatabaseHelper.instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Resources are keyed by an autoincrement uid; resource_uid and direction are required,
        // and size is 0 when not supplied.
        db.execSQL("CREATE TABLE " + CsDatabaseHelper.RESOURCE_DB_TABLE_NAME + "(" + "uid INTEGER PRIMARY KEY AUTOINCREMENT," + "resource_uid TEXT NOT NULL," + "share_uid TEXT," + "direction TEXT NOT NULL," + "type TEXT," + "subtype TEXT," + "mime_type TEXT," + "location TEXT," + "resource_id TEXT," + "size INTEGER NOT NULL DEFAULT 0," + "name TEXT," + "resource_last_modified_date DATETIME," + "content_token TEXT" + ")");
        // Shares require share_uid and direction, and their member count, resource count and
        // is_viewed each default to 0.
        db.execSQL("CREATE TABLE " + CsDatabaseHelper.SHARE_DB_TABLE_NAME + "(" + "uid INTEGER PRIMARY KEY AUTOINCREMENT," + "share_uid TEXT NOT NULL," + "total_members_count INTEGER NOT NULL DEFAULT 0," + "total_resource_count INTEGER NOT NULL DEFAULT 0," + "expires_in INTEGER," + "expiration_date DATETIME," + "creation_date DATETIME," + "last_modified_date DATETIME," + "visibility TEXT," + "public_invite_key TEXT," + "inbound_last_modified TEXT," + "is_viewed INTEGER NOT NULL DEFAULT 0," + "direction TEXT NOT NULL" + ")");
        // Members use the text _uid as primary key, so a second row with the same _uid violates
        // the key.
        db.execSQL("CREATE TABLE " + CsDatabaseHelper.MEMBER_DB_TABLE_NAME + "(" + "_uid TEXT NOT NULL PRIMARY KEY," + "share_uid TEXT," + "first_name TEXT," + "last_name TEXT," + "phone_number INTEGER," + "email_address TEXT," + "membership_status TEXT," + "contact_guid TEXT," + "group_guid TEXT," + "is_viewed INTEGER NOT NULL DEFAULT 0," + "invite_key TEXT" + ")");
        db.execSQL("CREATE TABLE " + CsDatabaseHelper.OWNERS_DB_TABLE_NAME + "(" + "_uid INTEGER PRIMARY KEY AUTOINCREMENT," + "share_uid TEXT," + "direction TEXT NOT NULL," + "first_name TEXT," + "last_name TEXT," + "phone_number INTEGER," + "email_address TEXT" + ")");
        db.execSQL("CREATE TABLE " + CsDatabaseHelper.LINKS_DB_TABLE_NAME + "(" + "_uid INTEGER PRIMARY KEY AUTOINCREMENT," + "source TEXT," + "share_uid TEXT," + "direction TEXT NOT NULL," + "resource_id TEXT," + "rel TEXT," + "href TEXT" + ")");
        db.execSQL("CREATE TABLE " + CsDatabaseHelper.RESOURCE_SUMMARY_GROUP_DB_TABLE_NAME + "(" + "_uid INTEGER PRIMARY KEY AUTOINCREMENT," + "share_uid TEXT," + "direction TEXT NOT NULL," + "type TEXT," + "subtype TEXT," + "resource_id TEXT," + "count INTEGER NOT NULL DEFAULT 0" +")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Every upgrade drops all six tables whatever oldVersion and newVersion are, so all stored
        // rows are lost and onCreate rebuilds an empty schema; IF EXISTS keeps a missing table
        // from making the upgrade fail.
        db.execSQL("DROP TABLE IF EXISTS " + CsDatabaseHelper.SHARE_DB_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CsDatabaseHelper.RESOURCE_DB_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CsDatabaseHelper.MEMBER_DB_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CsDatabaseHelper.OWNERS_DB_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CsDatabaseHelper.LINKS_DB_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CsDatabaseHelper.RESOURCE_SUMMARY_GROUP_DB_TABLE_NAME);
        onCreate(db);
    }

    /**
     * SQLiteOpenHelper compares this with the version stored in the file; for example, a file at 8
     * opened with 9 runs onUpgrade(db, 8, 9).
     */
    public static final int     CS_DATABASE_VERSION                 = 9;
    public static final String  CS_DATABASE_NAME                    = "cloud_share.db";

    public static final String  SHARE_DB_TABLE_NAME                 = "shares";
    public static final String  RESOURCE_DB_TABLE_NAME              = "resources";
    public static final String  MEMBER_DB_TABLE_NAME                = "members";
    public static final String  OWNERS_DB_TABLE_NAME                = "owners";
    public static final String  LINKS_DB_TABLE_NAME                 = "links";
    public static final String  RESOURCE_SUMMARY_GROUP_DB_TABLE_NAME= "resourceSummaryGroup";

    private static CsDatabaseHelper instance;

    private CsDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        // The superclass always receives CS_DATABASE_VERSION and a null cursor factory.
        super(context, name, null, CsDatabaseHelper.CS_DATABASE_VERSION);
    }

}
