package com.vallevel.service.userdirectory;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.vallevel.service.impl.BAbstractDatabaseComponent;

/**
 * The Class UserDirectoryProvider.
 */
public class UserDirectoryProvider extends BAbstractDatabaseComponent {

    private static boolean debug = UserDirectoryManager.LOCAL_DEBUG;

    /**
     * The Uri matcher used to determine which table has to be accessed.
     */
    private static final UriMatcher uriMatcher;

    /** The Constant USER_PROVIDER_URI. */
    private static final int USER_PROVIDER_URI = 1;

    /** The Constant SERVICES_PROVIDER_URI. */
    private static final int SERVICES_PROVIDER_URI = 2;

    /** The Constant DEVICEAGENTS_PROVIDER_URI. */
    private static final int DEVICEAGENTS_PROVIDER_URI = 3;

    private static final int STORAGE_PROVIDER_URI = 4;

    /**
     * Static block to do initialize final members
     */
    static {
        // -1 is UriMatcher.NO_MATCH, so an unknown URI falls to the default branches, which throw
        // IllegalArgumentException. The codes 1 to 4 must equal the *_PROVIDER_URI constants. Only
        // the four collection paths are registered; a URI with a row id appended, like the ones
        // insert returns, matches none of them.
        uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI(BAbstractDatabaseComponent.getProviderAuthorities(),
                "userdirectory/users", 1);
        uriMatcher.addURI(BAbstractDatabaseComponent.getProviderAuthorities(),
                "userdirectory/services", 2);
        uriMatcher.addURI(BAbstractDatabaseComponent.getProviderAuthorities(),
                "userdirectory/deviceagents", 3);
        uriMatcher.addURI(BAbstractDatabaseComponent.getProviderAuthorities(),
                "userdirectory/storage", 4);
    }

    /**
     * Instantiates a new user directory provider.
     */
    public UserDirectoryProvider() {
    }

    /**
     * Returns the provider version, which represents the db version.
     *
     * @return the int
     */
    @Override
    public int getProviderVersion() {
        // The steps in onUpgrade end at 9 to 10; raising this value needs a matching new step
        // there.
        return 10;
    }

    /**
     * Create tables in the db.
     *
     * @param db
     *            the db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // User
        db.execSQL("create table IF NOT EXISTS users"
                + " (_id INTEGER PRIMARY KEY,"
                + " blacklisted INTEGER,"
                + " classofservice INTEGER,"
                + " featuretype INTEGER,"
                + " syncstatus INTEGER,"
                + " userclassstatus INTEGER,"
                + " userstatus STRING,"
                + " devicekey STRING,"
                + " email STRING,"
                + " etag STRING,"
                + " firstname STRING,"
                + " middlename STRING,"
                + " lastname STRING,"
                + " locate STRING,"
                + " etagdeviceagentlist STRING,"
                + " authenticationstate INTEGER"
                + ");");

        // Device agents
        db.execSQL("create table IF NOT EXISTS deviceagents"
                + " (_id INTEGER PRIMARY KEY,"
                + " label STRING,"
                + " deviceid STRING,"
                + " appid STRING,"
                + " devicetype STRING,"
                + " addresstoken STRING,"
                + " addresstokenstatus STRING,"
                + " addressmsisdn STRING,"
                + " addressmsisdnstatus STRING,"
                + " addresspreference STRING,"
                + " physicaldeviceuri STRING,"
                + " etag STRING,"
                + " currentdevice INTEGER,"
                + " lastsyncdate STRING,"
                + " iconurl STRING" + ");");

        // Services
        db.execSQL("create table IF NOT EXISTS services"
                + " (_id INTEGER PRIMARY KEY,"
                + " servicestatus STRING,"
                + " servicetype STRING,"
                + " uri STRING,"
                + " etag STRING,"
                + " datauri STRING" + ");");

        // Storage
        db.execSQL("create table IF NOT EXISTS storage"
                + " (_id INTEGER PRIMARY KEY,"
                + " type INTEGER,"
                + "availablespace INTEGER,"
                + " occupiedspace INTEGER,"
                + " number INTEGER" + ");");
    }

    /**
     * Manage the migration (update of the database)
     *
     * @param newVersion
     *            - the version to upgrade
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // add etag on the device agents table
        if (oldVersion == 3) {
            // The steps are chained: each one bumps oldVersion so the next block also runs, and an
            // upgrade from 3 walks every step up to 10. Versions below 3 match no step and keep
            // their schema.
            db.execSQL("ALTER TABLE deviceagents ADD COLUMN etag TEXT");
            oldVersion++;
        }
        // Dropping users loses the stored user row; onCreate then recreates it, and IF NOT EXISTS
        // leaves the other tables and their rows in place.
        if (oldVersion == 4) {
            // we drop the table
            db.execSQL("DROP TABLE IF EXISTS users");
            // recreate the tables
            onCreate(db);
            oldVersion++;
        }
        if (oldVersion == 5) {
            // we drop the table
            db.execSQL("DROP TABLE IF EXISTS users");
            // recreate the tables
            onCreate(db);
            oldVersion++;
        }
        if (oldVersion == 6) {
            // we drop the table
            db.execSQL("DROP TABLE IF EXISTS users");
            // recreate the tables
            onCreate(db);
            // the recreated tables already hold the columns of the later steps
            oldVersion = getProviderVersion();
        }
        if (oldVersion == 7) {
            db.execSQL("ALTER TABLE users ADD COLUMN authenticationstate TEXT");
            oldVersion++;
        }
        if (oldVersion == 8) {
            // Creates whichever tables are still missing; existing tables are left as they are.
            onCreate(db);
            oldVersion++;
        }
        if (oldVersion == 9) {
            // Last step, reaching version 10, so oldVersion is not bumped; a step added after this
            // one needs the increment first.
            db.execSQL("ALTER TABLE users ADD COLUMN middlename TEXT");
        }
    }

    /**
     * Returns the provider id.
     *
     * @return the provider id
     */
    @Override
    public String getProviderId() {
        return "userdirectory";
    }

    /**
     * Query on the content provider.
     *
     * @param uri
     *            the uri
     * @param projection
     *            the projection
     * @param selection
     *            the selection
     * @param selectionArgs
     *            the selection args
     * @param sortOrder
     *            the sort order
     * @return the cursor
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Each URI maps to exactly one table; nothing is added to the selection from the URI, so
        // callers filter through selection.
        switch (uriMatcher.match(uri)) {
            case USER_PROVIDER_URI:
                queryBuilder.setTables("users");
                break;
            case SERVICES_PROVIDER_URI:
                queryBuilder.setTables("services");
                break;
            case DEVICEAGENTS_PROVIDER_URI:
                queryBuilder.setTables("deviceagents");
                break;
            case STORAGE_PROVIDER_URI:
                queryBuilder.setTables("storage");
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        String orderBy;
        // Null and empty sort orders both become "", and SQLiteQueryBuilder then adds no ORDER BY,
        // leaving row order to SQLite.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "";
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = _openHelper.getReadableDatabase();
        // No GROUP BY or HAVING; the cursor is returned open and the caller must close it.
        Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, null, null,
                orderBy);

        return c;
    }

    /**
     * Insert on the content provider.
     *
     * @param uri
     *            the uri
     * @param values
     *            the values
     * @return the uri
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowID;

        // Works on a copy so the caller's ContentValues is not altered; null becomes an empty set.
        ContentValues localContentValues;
        if (values != null) {
            localContentValues = new ContentValues(values);
        } else {
            localContentValues = new ContentValues();
        }
        Uri uriResult;
        boolean notify = false;
        if (uriMatcher.match(uri) == USER_PROVIDER_URI) {
            // Get a writable database connection
            SQLiteDatabase db = _openHelper.getWritableDatabase();
            rowID = db.insert("users", "users", localContentValues);
            uriResult = UserDirectoryTables.User.CONTENT_URI;
            // Only user inserts notify observers; inserts into the other tables, and all updates
            // and deletes, send no change notification.
            notify = true;
        } else if (uriMatcher.match(uri) == SERVICES_PROVIDER_URI) {
            // Get a writable database connection
            SQLiteDatabase db = _openHelper.getWritableDatabase();
            rowID = db.insert("services", "services", localContentValues);
            uriResult = UserDirectoryTables.Services.CONTENT_URI;
        } else if (uriMatcher.match(uri) == DEVICEAGENTS_PROVIDER_URI) {
            // Get a writable database connection
            SQLiteDatabase db = _openHelper.getWritableDatabase();
            rowID = db.insert("deviceagents", "deviceagents", localContentValues);
            uriResult = UserDirectoryTables.DeviceAgents.CONTENT_URI;
        } else if (uriMatcher.match(uri) == STORAGE_PROVIDER_URI) {
            // Get a writable database connection
            SQLiteDatabase db = _openHelper.getWritableDatabase();
            rowID = db.insert("storage", "storage", localContentValues);
            uriResult = UserDirectoryTables.Storage.CONTENT_URI;
        } else {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // If everything is OK we return the URI with the appended new ID
        if (rowID > 0) {
            Uri insertUri = Uri.withAppendedPath(uriResult, Long.toString(rowID));
            // Notify the resolver for URI changed
            if (notify) {
                getContext().getContentResolver().notifyChange(insertUri, null);
            }
            return insertUri;
        } else {
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    /**
     * Delete on the content provider.
     *
     * @param uri
     *            the uri
     * @param where
     *            the where
     * @param whereArgs
     *            the where args
     * @return count of rows deleted
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count;

        // The writable database is opened before the URI is checked, so even an unknown URI opens
        // it before the exception.
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case USER_PROVIDER_URI:
                // A null where deletes every row; clearAll depends on this.
                count = db.delete("users", where, whereArgs);
                break;
            case SERVICES_PROVIDER_URI:
                count = db.delete("services", where, whereArgs);
                break;
            case DEVICEAGENTS_PROVIDER_URI:
                count = db.delete("deviceagents", where, whereArgs);
                break;
            case STORAGE_PROVIDER_URI:
                count = db.delete("storage", where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        return count;
    }

    /**
     * Update on the content prodiver.
     *
     * @param uri
     *            the uri
     * @param values
     *            the values
     * @param where
     *            the where
     * @param whereArgs
     *            the where args
     * @return count of rows updated
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case USER_PROVIDER_URI:
                // Returns the number of rows changed; save passes _id=? to touch one user row.
                count = db.update("users", values, where, whereArgs);
                break;
            case SERVICES_PROVIDER_URI:
                count = db.update("services", values, where, whereArgs);
                break;
            case DEVICEAGENTS_PROVIDER_URI:
                count = db
                        .update("deviceagents", values, where, whereArgs);
                break;
            case STORAGE_PROVIDER_URI:
                count = db
                        .update("storage", values, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        return count;
    }

    /**
     * Returns the type of the given uri
     *
     * @param uri
     *            the uri
     * @return the type
     */
    @Override
    public String getType(Uri uri) {
        // Every table reports a dir type; there is no item type, in line with uriMatcher having no
        // id paths.
        switch (uriMatcher.match(uri)) {
            case USER_PROVIDER_URI:
                return "vnd.voxmobili.cursor.dir/vnd.voxsync.users";
            case SERVICES_PROVIDER_URI:
                return "vnd.voxmobili.cursor.dir/vnd.voxsync.services";
            case DEVICEAGENTS_PROVIDER_URI:
                return "vnd.voxmobili.cursor.dir/vnd.voxsync.deviceagents";
            case STORAGE_PROVIDER_URI:
                return "vnd.voxmobili.cursor.dir/vnd.voxsync.storage";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }
}
