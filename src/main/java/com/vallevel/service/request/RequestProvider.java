/*
 * Exposes two SQLite tables, request and filecache, through content provider operations that pick
 * a table by matching the incoming URI against four patterns, one collection pattern and one
 * single-row pattern per table. Each of update, query and delete turns a single-row URI into an
 * extra WHERE term built from its last path segment and combines it with the caller's selection.
 * For request rows, insert also stamps a creation time, and every insert returns the new row's
 * URI. onCreate builds the schema at PROVIDER_VERSION, and onUpgrade moves older schemas forward
 * one step at a time. getContentUri and getTableName share the URI-to-table mapping that insert
 * relies on.
 */
package com.vallevel.service.request;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.impl.BAbstractDatabaseComponent;

/**
 * Content provider for requests.
 * 
 */
public class RequestProvider extends BAbstractDatabaseComponent {

    // Debug flag
    private static final String TAG = "RequestProvider - ";
    private static boolean LOCAL_DEBUG = RequestManager.LOCAL_DEBUG;
    /**
     * Evaluates to false whichever way CoreConfig.DEBUG is set, so dump() stops at its first check
     * and the row logging after it does not run.
     */
    private static boolean LOCAL_DUMP_DEBUG = CoreConfig.DEBUG ? false : false;

    // Provider constants
    public static final String PROVIDER_ID = "request";
    /**
     * Schema version handed to the database component. The steps in onUpgrade bring any version
     * from 1 to 5 forward to 6, so raising this value needs a matching step there.
     */
    public static final int PROVIDER_VERSION = 6;

    // UriMatcher constants
    private static final String EQUAL = "=";
    /**
     * Codes returned by URL_MATCHER that every operation below switches on. UriMatcher.NO_MATCH
     * (-1) covers every other URI.
     */
    public static final int REQUEST_DATA = 1;
    public static final int REQUEST_DATA_OPERATION_ID = 2;
    private static final int FILECACHE = 3;
    private static final int FILECACHE_ID = 4;

    // Uri matcher
    public static UriMatcher URL_MATCHER;

    static {
        // A URI that fits none of the patterns gets NO_MATCH. update ignores it, while getType,
        // delete, getContentUri and getTableName reject it with IllegalArgumentException.
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URL_MATCHER.addURI(getProviderAuthorities(), "request/request_data", REQUEST_DATA);
        // The # wildcard matches only a numeric segment, so single-row URIs reaching the code
        // below end in digits, for example request/request_data/42.
        URL_MATCHER.addURI(getProviderAuthorities(), "request/request_data/#", REQUEST_DATA_OPERATION_ID);
        URL_MATCHER.addURI(BAbstractDatabaseComponent.getProviderAuthorities(), "request/filecache", FILECACHE);
        URL_MATCHER.addURI(BAbstractDatabaseComponent.getProviderAuthorities(), "request/filecache/#", FILECACHE_ID);
    }


    // ////////////////////////////////////////////////////////////////////////////////////////
    //
    // LOCAL METHODS
    //
    // ////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String getProviderId() {
        return PROVIDER_ID;
    }

    @Override
    public int getProviderVersion() {
        return PROVIDER_VERSION;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////
    //
    // CONTENT PROVIDER IMPLEMENTATION
    //
    // ////////////////////////////////////////////////////////////////////////////////////////
    //
    // UPDATE
    //
    // ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @see android.content.ContentProvider#update
     */
    @Override
    public int update(Uri a_Uri, ContentValues a_Values, String a_Where,
            String[] a_WhereArgs) {
        // Logs the request table before the update runs. With LOCAL_DUMP_DEBUG false, this returns
        // at once.
        RequestProvider.dump(_context);

        SQLiteDatabase db = _openHelper.getWritableDatabase();
        int count = 0;
        String segment = null;
        // There is no default case, so an unmatched URI updates nothing and returns 0 instead of
        // throwing, unlike delete and getType.
        switch (URL_MATCHER.match(a_Uri)) {
            case REQUEST_DATA:
                count = db.update("request",
                        a_Values, a_Where, a_WhereArgs);
                break;
            case REQUEST_DATA_OPERATION_ID:
                // For request rows the numeric segment is compared with _operation_id, not the _id
                // primary key. For example, request/request_data/42 updates every row whose
                // operation id is 42.
                segment = a_Uri.getLastPathSegment();
                StringBuilder whr = new StringBuilder("_operation_id"
                        + EQUAL + segment);
                // The caller's selection is wrapped in parentheses and ANDed, so an OR inside it
                // cannot widen the match beyond the chosen operation, and its ? placeholders still
                // bind to a_WhereArgs. For example, where "_status=?" gives "_operation_id=42 AND
                // (_status=?)".
                if (!TextUtils.isEmpty(a_Where)) {
                    whr.append(" AND (" + a_Where + ")");
                }
                count = db.update("request",
                        a_Values, whr.toString(), a_WhereArgs);
                break;
            case FILECACHE:
                count = db.update("filecache",
                        a_Values, a_Where, a_WhereArgs);
                break;
            case FILECACHE_ID:
                segment = a_Uri.getLastPathSegment();
                // File cache rows are addressed by their _id primary key, with the same
                // parenthesised AND applied to any extra selection.
                count = db.update(
                        "filecache",
                        a_Values,
                        "_id" + EQUAL + segment
                                + (!TextUtils.isEmpty(a_Where) ? " AND (" + a_Where + ")" : ""),
                        a_WhereArgs);
                break;
        }

        if (LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "update() count = " + count);
        // Observers of a_Uri are notified only when at least one row changed, so an update that
        // matches nothing stays silent.
        if (count > 0) {
            if (LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "update() notifyChange on Uri = " + a_Uri);
            getContext().getContentResolver().notifyChange(a_Uri, null);
        }

        return count;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////
    //
    // QUERY
    //
    // ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @see android.content.ContentProvider#query
     */
    @Override
    public Cursor query(Uri a_Uri, String[] a_Projection, String a_Where,
            String[] a_WhereArgs, String a_SortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy = null;

        switch (URL_MATCHER.match(a_Uri)) {
            case REQUEST_DATA:
                qb.setTables("request");
                orderBy = RequestTables.RequestData.DEFAULT_SORT_ORDER;
                break;
            case REQUEST_DATA_OPERATION_ID:
                // Unlike update and delete, a single request row is selected through the builder's
                // appendWhere, which the builder ANDs with a_Where when the query runs.
                qb.appendWhere("_operation_id" + EQUAL
                        + a_Uri.getLastPathSegment());
                qb.setTables("request");
                // Request lists default to the table's declared sort order, while file cache
                // queries default to no ordering.
                orderBy = RequestTables.RequestData.DEFAULT_SORT_ORDER;
                break;
            case FILECACHE:
                qb.setTables("filecache");
                orderBy = "";
                break;
            case FILECACHE_ID:
                // The file cache id goes in as a bound argument: concatenateWhere ANDs "_id=?"
                // onto a_Where, and appendSelectionArgs puts the segment after the caller's
                // arguments so the placeholders line up. For example, "_status=?" with ["1"] and
                // .../filecache/7 becomes "(_status=?) AND (_id=?)" with ["1","7"].
                a_Where = DatabaseUtils.concatenateWhere(a_Where, "_id" + EQUAL + "?");
                a_WhereArgs = DatabaseUtils.appendSelectionArgs(a_WhereArgs, new String[] {a_Uri.getLastPathSegment()});
                qb.setTables("filecache");
                orderBy = "";
                break;
        }

        // A non-empty sort order from the caller replaces the default chosen above.
        if (!TextUtils.isEmpty(a_SortOrder)) {
            orderBy = a_SortOrder;
        }

        // Access database
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        // The cursor is returned open, and the caller is responsible for closing it.
        Cursor cursor = qb.query(db, a_Projection, a_Where, a_WhereArgs,
                null, null, orderBy);
        if (LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "query() URI=" + a_Uri + ": number of rows = " + cursor.getCount());
        return cursor;
    }


    // ////////////////////////////////////////////////////////////////////////////////////////
    //
    // GET TYPE
    //
    // ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @see android.content.ContentProvider#getType
     */
    @Override
    public String getType(Uri a_Uri) {
        if (LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "getType() URI=" + a_Uri);
        // Single-row patterns return an item MIME type and collection patterns a dir type.
        switch (URL_MATCHER.match(a_Uri)) {
            case REQUEST_DATA:
                return "vnd.voxmobili.cursor.dir/vnd.voxsync.request";
            case REQUEST_DATA_OPERATION_ID:
                return "vnd.voxmobili.cursor.item/vnd.voxsync.request_id";
            case FILECACHE:
                return "vnd.voxmobili.cursor.dir/vnd.voxsync.filecache";
            case FILECACHE_ID:
                return "vnd.voxmobili.cursor.item/vnd.voxsync.filecache";
            default:
                throw new IllegalArgumentException("Unknown URL " + a_Uri);
        }
    }


    // ////////////////////////////////////////////////////////////////////////////////////////
    //
    // DELETE
    //
    // ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @see android.content.ContentProvider#delete
     */
    @Override
    public int delete(Uri a_Uri, String a_Where, String[] a_WhereArgs) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        String segment = null;
        int count = 0;
        // Rows are addressed the same way as in update: _operation_id for request rows and _id for
        // file cache rows, each ANDed with the caller's selection in parentheses.
        switch (URL_MATCHER.match(a_Uri)) {
            case REQUEST_DATA:
                count = db.delete("request", a_Where, a_WhereArgs);
                break;
            case REQUEST_DATA_OPERATION_ID:
                segment = a_Uri.getLastPathSegment();
                StringBuilder where = new StringBuilder(
                        "_operation_id" + EQUAL + segment
                                + (!TextUtils.isEmpty(a_Where) ? " AND (" + a_Where + ")" : ""));
                count = db.delete("request", where.toString(), a_WhereArgs);
                break;
            case FILECACHE:
                count = db.delete("filecache", a_Where, a_WhereArgs);
                break;
            case FILECACHE_ID:
                segment = a_Uri.getLastPathSegment();
                count = db.delete("filecache",
                        "_id" + EQUAL
                                + segment
                                + (!TextUtils.isEmpty(a_Where) ? " AND (" + a_Where + ")" : ""),
                        a_WhereArgs);
                break;
            // Unlike update, an unmatched URI throws here rather than deleting nothing.
            default:
                throw new IllegalArgumentException("delete() Unknown URL " + a_Uri);
        }
        // No change notification is sent, even when rows were removed.
        return count;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////
    //
    // INSERT
    //
    // ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @see android.content.ContentProvider#insert
     */
    @Override
    public Uri insert(Uri a_Uri, ContentValues a_InitialValues) {
        if (LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "insert() URI=" + a_Uri);

        // Get database
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        // Initializes objects
        long rowId = 0;
        ContentValues values = null;
        Uri rowUri = null;

        // Set content values
        if (a_InitialValues != null) {
            // The caller's values are copied, so the _created timestamp written for request rows
            // never lands in the caller's object. Any _created the caller supplied is overwritten
            // with the current time in milliseconds.
            values = new ContentValues(a_InitialValues);
        }
        else {
            values = new ContentValues();
        }

        // Specific case for request insertion
        if (URL_MATCHER.match(a_Uri) == REQUEST_DATA) {
            // Specific case for traces
            if (LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "insert()");

            // Set the creation date
            values.put("_created", System.currentTimeMillis());
            // Insert db.
            rowId = db.insert("request",
                    "request", values);

            if (LOCAL_DEBUG) Log.v(CoreConfig.serviceName, TAG + "insert() rowID       = " + rowId);

            // SQLiteDatabase.insert returns -1 on failure, so only a positive row id yields a URI.
            // Otherwise control falls through to the SQLException at the end.
            if (rowId > 0) {
                rowUri = getContentUri(a_Uri);
            }

            // The result is the table's base content URI with the SQLite row id appended. For
            // example, row 12 gives CONTENT_URI/12.
            if (rowUri != null) {
                // Returns the uri with its id.
                Uri uri = Uri.withAppendedPath(rowUri, Long.toString(rowId));
                // No notify on request.
                return uri;
            }
        }
        else {
            // Insert db
            rowId = db.insert(getTableName(a_Uri), getTableName(a_Uri), values);

            // Any other matched URI inserts into that URI's table. This includes
            // request/request_data/42, which therefore gets no _created stamp and whose numeric
            // segment is ignored. getTableName throws for an unmatched URI before anything is
            // written.
            if (rowId > 0) {
                rowUri = getContentUri(a_Uri);
            }

            // No change notification is sent from this branch either.
            if (rowUri != null) {
                // Returns the uri with its id.
                Uri uri = Uri.withAppendedPath(rowUri, Long.toString(rowId));
                return uri;
            }
        }

        // Send exception
        throw new SQLException("Failed to insert row into " + a_Uri);
    }


    /**
     * Creates the request and file cache tables.
     */
    @Override
    public void onCreate(SQLiteDatabase a_Db) {
        if (LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onCreate()");

        // Creates native database
        String requestDataTable = "create table IF NOT EXISTS request (_id INTEGER PRIMARY KEY AUTOINCREMENT, _operation_id INTEGER, _request_type INTEGER, _request_mode INTEGER, _string_param1 TEXT, _string_param2 TEXT, _string_param3 TEXT, _string_param4 TEXT, _string_param5 TEXT, _integer_param1 INTEGER, _integer_param2 INTEGER, _integer_param3 INTEGER, _long_param1 INTEGER, _long_param2 INTEGER, _bundle_param BLOB, _status INTEGER, _response_value TEXT, _error_type INTEGER, _created INTEGER, _uploaded_size INTEGER, _request_factory TEXT, _retry_policy INTEGER, _retried INTEGER);";
        // The column order here fixes the positions seen by readers using a null projection: _id
        // at 0, _operation_id at 1, _bundle_param at 14, and so on up to _retried at 22.
        a_Db.execSQL(requestDataTable);

        // _type takes -1 when an insert leaves it out.
        String createQuery = "create table IF NOT EXISTS filecache (_id INTEGER PRIMARY KEY, _url TEXT, _guid TEXT, _status INTEGER, _type INTEGER default '-1', _typeSize INTEGER, _data TEXT, _last_access_date INTEGER);";
        a_Db.execSQL(createQuery);

        // The indexes on _url and _guid serve lookups of cache entries by either column.
        createQuery = "CREATE INDEX urlCacheIdx ON filecache (_url);";
        a_Db.execSQL(createQuery);

        createQuery = "CREATE INDEX guidCacheIdx ON filecache (_guid);";
        a_Db.execSQL(createQuery);
    }


    /**
     * Upgrades the request and file cache tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase a_Db, int a_OldVersion, int a_NewVersion) {
        // a_NewVersion is only logged, and the steps stop at version 6 whatever its value.
        if (LOCAL_DEBUG)
            Log.d(CoreConfig.serviceName, TAG + "onUpgrade() oldVersion " + a_OldVersion + " newVersion " + a_NewVersion);

        // Each step raises a_OldVersion, and the checks run in ascending order, so one call
        // applies every later step in turn. For example, an old version 2 adds _uploaded_size,
        // becomes 3, has filecache rebuilt and jumps to 6, then gets _request_factory.
        if (a_OldVersion == 1) {
            // Adding creation date to the request
            a_Db.execSQL("ALTER TABLE request ADD COLUMN _created INTEGER");
            // Adding type column
            a_Db.execSQL("ALTER TABLE filecache ADD COLUMN _type INTEGER");
            a_OldVersion++;
        }
        if (a_OldVersion == 2) {
            // Best effort to transfer old request (without uploaded size)
            a_Db.execSQL("ALTER TABLE request ADD COLUMN _uploaded_size INTEGER");
            a_OldVersion++;
        }
        // Versions 3 and 4 lose every cached file entry. Jumping the counter to 6 skips step 5,
        // whose ALTER TABLE would fail on the _typeSize column the new table already has.
        if (a_OldVersion == 3 || a_OldVersion == 4) {
            // Recreate cache => Create uncompatible cache with old
            // version
            a_Db.execSQL("DROP TABLE IF EXISTS filecache");
            a_Db.execSQL("create table IF NOT EXISTS filecache (_id INTEGER PRIMARY KEY, _url TEXT, _guid TEXT, _status INTEGER, _type INTEGER default '-1', _typeSize INTEGER, _data TEXT, _last_access_date INTEGER);");
            a_Db.execSQL("CREATE INDEX urlCacheIdx ON filecache (_url);");
            a_Db.execSQL("CREATE INDEX guidCacheIdx ON filecache (_guid);");
            // The recreated table already has the type size column
            a_OldVersion = 6;
        }
        // Rows already in the table get -1 in the new _typeSize column through its default.
        if (a_OldVersion == 5) {
            // Add the type size column
            a_Db.execSQL("ALTER TABLE filecache ADD COLUMN _typeSize INTEGER default '-1'");
            a_OldVersion++;
        }
        // Every starting version from 1 to 6 ends here. This last step leaves a_OldVersion
        // unchanged.
        if (a_OldVersion == 6) {
            // Add request factory column
            a_Db.execSQL("ALTER TABLE request ADD COLUMN _request_factory TEXT");
        }
    }

    /**
     * Helper function to dump the content of the request table
     */
    static public void dump(Context a_Context) {
        // This static flag is checked before the context, so nothing is queried while it is false.
        if (!LOCAL_DUMP_DEBUG) {
            return;
        }
        Log.v(CoreConfig.serviceName, TAG + "dump()");

        // Error handler
        if (a_Context == null) {
            Log.d(CoreConfig.serviceName, TAG + "dump() context null");
            return;
        }

        // Get correct Uri
        Uri br = RequestTables.RequestData.CONTENT_URI;

        // Get requests
        Cursor cursor = a_Context.getContentResolver().query(br, null, null, null, null);

        // ContentResolver.query can return null, for example when no provider answers the URI, so
        // the loop is skipped in that case.
        if (cursor == null) {
            Log.d(CoreConfig.serviceName, TAG + "dump() cursor null");
            return;
        }

        int rowID;
        int operationID;
        int requestType;
        int requestMode;
        String stringParam1;
        String stringParam2;
        String stringParam3;
        String stringParam4;
        String stringParam5;
        int integerParam1;
        int integerParam2;
        int integerParam3;
        long longParam1;
        long longParam2;
        byte[] bundleParam;
        int status;
        String responseValue;
        int errorType;
        int retryPolicy;
        int retried;
        int created;
        int uploadedSize;

        // Dump each request
        while (cursor.moveToNext()) {
            // Columns are read by position from a null-projection query, so each index depends on
            // the table's column order.
            int i = 0;
            // Get basic fields
            rowID = cursor.getInt(i++);
            operationID = cursor.getInt(i++);
            requestType = cursor.getInt(i++);
            requestMode = cursor.getInt(i++);
            stringParam1 = cursor.getString(i++);
            stringParam2 = cursor.getString(i++);
            stringParam3 = cursor.getString(i++);
            stringParam4 = cursor.getString(i++);
            stringParam5 = cursor.getString(i++);
            integerParam1 = cursor.getInt(i++);
            integerParam2 = cursor.getInt(i++);
            integerParam3 = cursor.getInt(i++);
            longParam1 = cursor.getLong(i++);
            longParam2 = cursor.getLong(i++);
            bundleParam = cursor.getBlob(i++);
            status = cursor.getInt(i++);
            responseValue = cursor.getString(i++);
            errorType = cursor.getInt(i++);
            retryPolicy = cursor.getInt(i++);
            retried = cursor.getInt(i++);
            created = cursor.getInt(i++);
            uploadedSize = cursor.getInt(i++);

            if (LOCAL_DUMP_DEBUG) {
                Log.d(CoreConfig.serviceName, TAG + "DUMP: ID             = " + rowID + "DUMP: OPERATION_ID   = " + operationID + "DUMP: REQUEST_TYPE   = "
                        + requestType + "DUMP: REQUEST_MODE   = " + requestMode + "DUMP: STRING_PARAM1  = " + stringParam1 + "DUMP: STRING_PARAM2  = " + stringParam2
                        + "DUMP: STRING_PARAM3  = " + stringParam3 + "DUMP: STRING_PARAM4  = " + stringParam4 + "DUMP: STRING_PARAM5  = " + stringParam5
                        + "DUMP: INTEGER_PARAM1 = " + integerParam1 + "DUMP: INTEGER_PARAM2 = " + integerParam2 + "DUMP: INTEGER_PARAM3 = " + integerParam3
                        + "DUMP: LONG_PARAM1    = " + longParam1 + "DUMP: LONG_PARAM2    = " + longParam2 + "DUMP: STATUS         = " + status + "DUMP: RESPONSE_VALUE = "
                        + responseValue + "DUMP: ERROR_TYPE     = " + errorType + "DUMP: RETRY_POLICY   = " + retryPolicy + "DUMP: RETRIED        = " + retried
                        + "DUMP: CREATED        = " + created + "DUMP: UPLOADED_SIZE  = " + uploadedSize);
            }
        }

        // getCount is read after the loop and before close, since a closed cursor can no longer be
        // queried.
        final int count = cursor.getCount();
        if (LOCAL_DUMP_DEBUG) Log.v(CoreConfig.serviceName, TAG + "dump() number of requests = " + count);

        // Close cursor
        cursor.close();
    }

    // ////////////////////////////////////////////////////////////////////////////////////////
    //
    // MANAGE PROVIDER TABLES
    //
    // ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Method to get the content Uri of given Uri
     * 
     * @param a_Uri
     *            given uri
     * @return content uri
     */
    public Uri getContentUri(Uri a_Uri) {
        // Collection and single-row URIs of a table map to the same base content URI, which insert
        // extends with the new row id.
        switch (URL_MATCHER.match(a_Uri)) {
            case REQUEST_DATA:
            case REQUEST_DATA_OPERATION_ID:
                return RequestTables.RequestData.CONTENT_URI;
            case FILECACHE:
            case FILECACHE_ID:
                return RequestTables.FileCache.CONTENT_URI;
        }
        throw new IllegalArgumentException("Unknown URL " + a_Uri);
    }


    /**
     * @param a_Uri
     *            given uri
     * @return Name of the table
     */
    public String getTableName(Uri a_Uri) {
        // Uses the same table mapping as getContentUri. insert calls it for both the table
        // argument and the null-column argument.
        switch (URL_MATCHER.match(a_Uri)) {
            case REQUEST_DATA:
            case REQUEST_DATA_OPERATION_ID:
                return "request";
            case FILECACHE:
            case FILECACHE_ID:
                return "filecache";
        }
        throw new IllegalArgumentException("Unknown URL " + a_Uri);
    }
}
