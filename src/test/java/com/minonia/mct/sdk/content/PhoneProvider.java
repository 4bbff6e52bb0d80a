package com.minonia.mct.sdk.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Test helper: the phone's own providers (sms, call_log, media, contacts) as plain SQLite tables,
 * so that a Robolectric phone can be filled with content and read back. The table is the first
 * path segment (media: the second, e.g. images); contacts get a contacts view over raw_contacts
 * and their name rows.
 */
public class PhoneProvider extends ContentProvider {

    private static final Set<String> NUMERIC = new HashSet<String>(java.util.Arrays.asList("thread_id", "date",
            "date_sent", "read", "seen", "status", "type", "protocol", "reply_path_present", "locked", "error_code",
            "duration", "new", "presentation", "raw_contact_id", "contact_id", "msg_box", "deleted", "version", "starred", "dirty", "is_primary", "is_super_primary", "data_version", "msg_id", "mid",
            "seq", "charset", "chset", "m_type"));

    private static final List<SQLiteDatabase> OPEN = new java.util.ArrayList<SQLiteDatabase>();

    private SQLiteDatabase db;
    private final Set<String> tables = new HashSet<String>();

    /** Registers the providers of one phone; call again for a fresh, empty phone. */
    public static void install() {
        for (SQLiteDatabase old : OPEN) {
            old.close();
        }
        OPEN.clear();
        Robolectric.setupContentProvider(PhoneProvider.class, "sms");
        Robolectric.setupContentProvider(PhoneProvider.class, "call_log");
        Robolectric.setupContentProvider(PhoneProvider.class, "media");
        Robolectric.setupContentProvider(PhoneProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(PhoneProvider.class, "mms");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        OPEN.add(db);
        return true;
    }

    private String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String authority = uri.getAuthority();
        if ("media".equals(authority)) {
            return segments.size() > 1 ? segments.get(1) : "files";
        }
        if ("mms".equals(authority) && segments.size() == 2 && ("addr".equals(segments.get(1)) || "part".equals(segments.get(1)))) {
            return segments.get(1);
        }
        if ("sms".equals(authority) || "mms".equals(authority)) {
            return authority;
        }
        return segments.isEmpty() ? authority.replace('.', '_') : segments.get(0);
    }

    // the restore thread and the test both query: one thread at a time adds a missing column
    private synchronized void ensure(String table, Set<String> columns) {
        if (tables.add(table)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        }
        Set<String> have = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            have.add(c.getString(1));
        }
        c.close();
        for (String column : columns) {
            if (!have.contains(column)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + (NUMERIC.contains(column) ? " INTEGER" : " TEXT"));
            }
        }
    }

    private static Set<String> known(String table) {
        Set<String> s = new HashSet<String>();
        if ("sms".equals(table)) {
            for (String c : new String[] { "thread_id", "address", "date", "date_sent", "read", "seen", "status", "type",
                    "subject", "body", "protocol", "reply_path_present", "service_center", "locked", "error_code" }) {
                s.add(c);
            }
        } else if ("mms".equals(table)) {
            for (String c : new String[] { "thread_id", "date", "date_sent", "msg_box", "read", "seen", "sub", "m_type", "ct_t" }) {
                s.add(c);
            }
        } else if ("addr".equals(table)) {
            for (String c : new String[] { "msg_id", "address", "type", "charset" }) {
                s.add(c);
            }
        } else if ("part".equals(table)) {
            for (String c : new String[] { "mid", "seq", "ct", "name", "chset", "cid", "cl", "text" }) {
                s.add(c);
            }
        } else if ("calls".equals(table)) {
            for (String c : new String[] { "number", "date", "duration", "type", "new", "presentation" }) {
                s.add(c);
            }
        } else if ("raw_contacts".equals(table)) {
            for (String c : new String[] { "account_type", "account_name", "contact_id", "deleted", "version", "starred",
                    "sync1", "sync2", "sync3", "sync4", "sourceid", "dirty" }) {
                s.add(c);
            }
        } else if ("data".equals(table)) {
            for (String c : new String[] { "raw_contact_id", "mimetype", "is_primary", "is_super_primary", "data_version" }) {
                s.add(c);
            }
            for (int i = 1; i <= 15; i++) {
                s.add("data" + i);
            }
        } else {
            s.add("_data");
        }
        return s;
    }

    /** content://mms/ID/addr and /part rows belong to message ID (msg_id / mid). */
    private static String owner(String table) {
        return "addr".equals(table) ? "msg_id" : "part".equals(table) ? "mid" : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (owner(table) != null) {
            ensure(table, known(table));
            return db.query(table, projection, owner(table) + " = ?", new String[] { uri.getPathSegments().get(0) }, null, null, "_id");
        }
        if ("contacts".equals(table)) {
            ensure("raw_contacts", known("raw_contacts"));
            ensure("data", known("data"));
            return db.rawQuery("SELECT r._id AS _id, r._id AS lookup, d.data1 AS display_name FROM raw_contacts r"
                    + " LEFT JOIN data d ON d.raw_contact_id = r._id AND d.mimetype = 'vnd.android.cursor.item/name'", null);
        }
        Set<String> columns = known(table);
        if (projection != null) {
            for (String p : projection) {
                columns.add(p);
            }
        }
        columns.remove("_id");
        ensure(table, columns);
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (owner(table) != null) {
            values = new ContentValues(values);
            values.put(owner(table), Long.parseLong(uri.getPathSegments().get(0)));
        }
        Set<String> columns = known(table);
        columns.addAll(values.keySet());
        columns.remove("_id");
        ensure(table, columns);
        long id = db.insert(table, null, values);
        if (id >= 0 && "part".equals(table)) {
            return Uri.parse("content://mms/part/" + id); // where the part's data is opened
        }
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        ensure(table, known(table));
        return db.delete(table, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        Set<String> columns = known(table);
        columns.addAll(values.keySet());
        ensure(table, columns);
        return db.update(table, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
