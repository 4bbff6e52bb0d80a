package com.minonia.syncdrive.android.nab;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** Test helper: the SIM phonebook of a test device (content://icc/adn: _id, name, number, emails). */
public class FakeSimProvider extends ContentProvider {

    private static final List<Object[]> ENTRIES = new ArrayList<Object[]>();

    static void add(String name, String number) {
        synchronized (ENTRIES) {
            ENTRIES.add(new Object[] {ENTRIES.size() + 1, name, number, ""});
        }
    }

    static void clear() {
        synchronized (ENTRIES) {
            ENTRIES.clear();
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name", "number", "emails"});
        synchronized (ENTRIES) {
            for (Object[] entry : ENTRIES) {
                cursor.addRow(entry);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
