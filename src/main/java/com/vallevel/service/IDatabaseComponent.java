package com.vallevel.service;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The tables of one component in the core database, reached through CoreDatabaseProvider under
 * content://&lt;authority&gt;/&lt;provider id&gt;/&lt;table&gt;.
 */
public interface IDatabaseComponent {

    String getProviderId();

    int getProviderVersion();

    void open(Context context, SQLiteOpenHelper openHelper);

    void onOpen(SQLiteDatabase database, ServiceParserConfig.TDatabaseComponentClass databaseComponentClass,
            boolean onCreate);

    void onCreate(SQLiteDatabase database);

    void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);

    String getType(Uri uri);

    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    Uri insert(Uri uri, ContentValues values);

    int update(Uri uri, ContentValues values, String where, String[] whereArgs);

    int delete(Uri uri, String where, String[] whereArgs);

    int bulkInsert(Uri uri, ContentValues[] values);

    ContentProviderResult[] applyBatch(ContentProvider contentProvider, ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException;
}
