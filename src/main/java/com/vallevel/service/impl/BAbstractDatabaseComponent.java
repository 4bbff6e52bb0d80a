/*
 * Serves one component's tables through content URIs. open stores the context and database helper,
 * then builds a UriMatcher that gives each table from getTables two consecutive codes: an even one
 * for the whole table and the next odd one for a single row. getType, query, insert, update,
 * delete and bulkInsert turn a URI into its table with getTable and into row or table form with
 * isId, run the matching SQLite call, and post change notifications. onOpen chooses between
 * onCreate and onUpgrade by comparing getProviderVersion with the version last saved in shared
 * preferences. open must run before any data method, and initProviderAuthorities must run before
 * open, because the matcher patterns read the authority string.
 */
package com.vallevel.service.impl;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceService;
import com.vallevel.service.IDatabaseComponent;
import com.vallevel.service.ServiceParserConfig;

import java.util.ArrayList;
import java.util.Map;

public abstract class BAbstractDatabaseComponent implements IDatabaseComponent {

    private static final boolean LOCAL_DEBUG = DeviceService.debugEnabled;
    private static final String TAG = "BAbstractDatabaseComponent - ";
    /**
     * Set by open; used to reach the content resolver and shared preferences.
     */
    protected Context _context;

    protected SQLiteOpenHelper _openHelper;
    /**
     * Sized by initUrlMatcher to two entries per table, one for each match code.
     */
    protected int _databaseId[];
    protected UriMatcher _urlMatcher;
    
    /**
     * Column type codes for the three-argument bulkInsert; TYPE_UNKNOWN marks a column whose type
     * is not known yet, because its values so far were null or of a class not listed below.
     */
    private static final int TYPE_UNKNOWN = 0;
    private static final int TYPE_NULL = 1;
    private static final int TYPE_INTEGER = 2;
    private static final int TYPE_STRING = 3;
    private static final int TYPE_LONG = 4;
    
    /**
     * Last provider version in preferences (once a database is updated, new version is saved in prefs)
     */
    public static final String PREFS_COREDB_NAME = "coredb";
    /**
     * Boolean parameter indicates if modification notification has to be sent via a ContentObserver.
     */
    public static final String PARAMETER_NOTIFY = "notify";
    /**
     * Boolean parameter indicates if data has been modified.
     */
    public static final String PARAMETER_MODIFIED = "modified";
    
    /** Authorities of the provider */
    private static String PROVIDER_AUTHORITIES = "";
    
    /**
     * Builds the authority from the package name plus a fixed suffix; a null context leaves the
     * current value unchanged. It must run before open and getContentUri, since both read the
     * value.
     */
    public static final void initProviderAuthorities(Context context) {
    	if (context!=null) {
    		PROVIDER_AUTHORITIES = context.getPackageName() + ".sync.core.provider";
    	}
    }
    
    public static final String getProviderAuthorities() {
    	return PROVIDER_AUTHORITIES;
    }
    
    public static Uri getContentUri(String component, String table) {
        return Uri.parse("content://" + getProviderAuthorities() + "/" + component + "/" + table);
    }

    @Override
    public void open(Context context, SQLiteOpenHelper openHelper) {
        _openHelper = openHelper;
        _context = context;
        // With NO_MATCH, match() returns -1 for any URI that was not registered, which the data
        // methods test with match < 0.
        _urlMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        initUrlMatcher();
    }

    /**
     * For tables {"a","b"} and provider id P, this registers P/a as 0, P/a/# as 1, P/b as 2 and
     * P/b/# as 3. getTable and isId rely on this even/odd pairing, so the two addURI calls must
     * keep their order.
     */
    protected void initUrlMatcher() {
        int matchIdx = 0;
        String tablesName[] = getTables();
        
        // Without a table list no URI is registered, so every match returns -1.
        if (tablesName == null) {
            return;
        };
            
        _databaseId = new int[tablesName.length * 2];
        for (String tableName : tablesName) {
            _urlMatcher.addURI(getProviderAuthorities(), getProviderId() + "/" + tableName, matchIdx++);
            _urlMatcher.addURI(getProviderAuthorities(), getProviderId() + "/" + tableName + "/#", matchIdx++);
        }
    }
    
    /**
     * Halves the match code to get the table index, so codes 2 and 3 both give tables[1]. An index
     * past the end of the list gives null, which the callers turn into IllegalArgumentException.
     */
    protected String getTable(int matchId) {
        String tablesName[] = getTables();
        int index = matchId / 2;
        
        if (tablesName == null) {
            throw new IllegalArgumentException("You must implement getTable in your Database provider : " + getClass().getName());
        };
        
        if (index >= tablesName.length) {
            return null;
        }
        return tablesName[index];
    }
    
    /**
     * True for odd codes, which are the /# row patterns. For example, 3 gives (3/2)*2 = 2, which
     * differs from 3.
     */
    protected boolean isId(int matchId) {
        return ((matchId / 2) * 2 != matchId);
    }

    /**
     * Subclasses override this to list their tables; the order of the list fixes the match codes.
     */
    protected String[] getTables() {
        return null;
    }
    
    /**
     * Returns an item MIME type for single-row URIs and a directory type for table URIs; both end
     * in the table name.
     */
    @Override
    public String getType(Uri uri) {
        int match = _urlMatcher.match(uri);
        String tableName = match < 0 ? null : getTable(match);
        
        if (tableName == null) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        };
        
        if (isId(match)) {
            return "vnd.onmobile.core.cursor.item/vnd.onmobile.core." + tableName;
        };
        return "vnd.onmobile.core.cursor.dir/vnd.onmobile.core." + tableName;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        Uri notificationUri = uri;
        int match = _urlMatcher.match(uri);
        String tableName = match < 0 ? null : getTable(match);
        
        if (tableName == null) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        };
        
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        
        // For a row URI, the id from the last path segment is ANDed with any caller clause, so
        // /items/5 with where "x=1" becomes "_id=5 AND (x=1)".
        if (isId(match)) {
            String idStr = uri.getLastPathSegment();
            String where2 = BaseColumns._ID + "=" + idStr + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
            
            count = db.delete(tableName, where2, whereArgs);
            // Row deletes notify on the rebuilt table URI, so table observers hear of them. That
            // URI has no query part, so a notify=false on the row URI does not suppress this
            // notification.
            notificationUri = getContentUri(getProviderId(), tableName);
        } else {
            count = db.delete(tableName, where, whereArgs);
        }
        // notify an observers that the content has changed
        sendNotify(notificationUri);
        return count;
    }

    /**
     * Accepts table URIs only and rejects row URIs. On success it notifies on the table URI and
     * returns that URI with the new row id appended, for example .../items/42. A failed insert
     * returns -1 from db.insert and ends in SQLException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        Uri insertUri = null;
        int match = _urlMatcher.match(uri);
        String tableName = getTable(match);
        
        if (tableName == null) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        
        if (isId(match)) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        
        ContentValues values;
        // Works on a copy of the caller's values; a null argument becomes an empty set.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        long rowId = db.insert(tableName, tableName, values);
        
        if (rowId > 0) {
            insertUri = getContentUri(getProviderId(), tableName);
        }
        
        if (rowId > 0 && insertUri != null) {
            // Notify the resolver of the change and return the new entry's URI
        	sendNotify(insertUri);
            return Uri.withAppendedPath(insertUri, Long.toString(rowId));
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Query the database with given uri.
     */
    @Override
    public Cursor query(Uri uri, String[] projectionIn, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = _urlMatcher.match(uri);

        if (match < 0) {
            if (CoreConfig.DEBUG) {
				if (LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "query, bad matching, match = " + match);
        	}
            throw new IllegalArgumentException("Unknown URL " + uri);
        };

        String tableName = getTable(match);
        if (tableName == null) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        
        // For a row URI, the builder restricts the query to _id equal to the last path segment,
        // and SQLiteQueryBuilder ANDs any caller selection with that restriction.
        if (isId(match)) {
            qb.setTables(tableName);
            qb.appendWhere("_id=" + uri.getLastPathSegment());
        } else
            qb.setTables(tableName);

        String orderBy;
        // A null or empty sort order falls back to getDefaultOrder.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = getDefaultOrder(tableName);
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = _openHelper.getReadableDatabase();
        Cursor c = qb.query(db, projectionIn, selection, selectionArgs, null, null, orderBy);

        // The cursor watches the exact request URI, so it is told to refresh when a change is
        // notified for it.
        if (c != null) {
            // Tell the cursor what uri to watch, so it knows when its source data changes
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    /**
     * An empty string adds no ORDER BY clause; subclasses can return a per-table order.
     */
    protected String getDefaultOrder(String tableName) {
        return "";
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        
        // Builds the row filter the same way delete does. Table updates notify directly and then
        // again through sendNotify; row updates notify only through sendNotify, on the row URI
        // itself.
        int match = _urlMatcher.match(uri);
        String tableName = match < 0 ? null : getTable(match);
        
        if (tableName == null) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        };
        
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (isId(match)) {
            String idStr = uri.getLastPathSegment();
            String where2 = BaseColumns._ID + "=" + idStr + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
            
            count = db.update(tableName, values, where2, whereArgs);
        } else {
            count = db.update(tableName, values, where, whereArgs);
            getContext().getContentResolver().notifyChange(uri, null);
        }
        // notify an observers that the content has changed
        sendNotify(uri);
        return count;
    }

    /**
     * Get the Android Context
     * @return returns the Android Context
     */
    protected Context getContext() {
        return _context;
    }
    
    // -----------------------------------------------------------------------------------------------------------
    // HELP METHODS
    
    protected void sendNotify(Uri uri) {
    	// Posts a change unless the URI's notify parameter is present with a value other than
    	// "true". A missing parameter counts as true, so appendNotification(uri, false) is the way
    	// to silence a write.
    	if (uri == null) {
    	    // ignore
    	    return;
    	};
    	
    	String notify = uri.getQueryParameter(PARAMETER_NOTIFY);
    	if (notify == null || "true".equals(notify)) {
        	_context.getContentResolver().notifyChange(uri, null);
    	}
    }
    
    /**
     * Append notification param on a uri
     * @param uri Uri
     * @param notify if notification should be sent
     */
    public static Uri appendNotification(Uri uri, boolean notify) {
    	return appendUriParameter(uri, PARAMETER_NOTIFY, notify);
    }
    
    /**
     * Append modified param on a uri
     * @param uri Uri
     * @param modified if data has modified
     */
    public static Uri appendModified(Uri uri, boolean modified) {
    	return appendUriParameter(uri, PARAMETER_MODIFIED, modified);
    }

    /**
     * Returns a new URI with name=true or name=false added to its query, leaving the input Uri
     * unchanged because Uri is immutable. A null URI gives null.
     */
    protected static Uri appendUriParameter(Uri uri, String name, boolean value) {
        // Create a builder
        if (uri != null) {
        	Uri.Builder builder = uri.buildUpon();
        	
        	// append notification
        	if (value) {
        		builder.appendQueryParameter(name, "true");
        	} else {
        		builder.appendQueryParameter(name, "false");
        	}
        	
        	// Return new Uri
        	return builder.build();
        }
    	return null;
    }

    /**
     * Helper to perform a batch insert of rows efficiently with an InsertHelper.
     * 
     * The column types are taken from the first row, and from the first non-null value
     * where the first row holds null :
     *      String  => bind String
     *      Integer => bind int
     *      Long    => bind long
     *      null    => bindNull
     */ 
    public int bulkInsert(Uri uri, ContentValues values[], String tableName) {
        // Rows go to tableName as given. There is no URI matching, no transaction opened here and
        // no change notification.
        DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(_openHelper.getWritableDatabase(), tableName);
        int type[];
        int col[];
        String colName[];
        int idx = 0;
        
        // The column set comes from the first row, so values must hold at least one row, and keys
        // that appear only in later rows are not written.
        type = new int[values[0].size()];
        col = new int[type.length];
        colName = new String[type.length];
        
        for (Map.Entry<String, Object> entry : values[0].valueSet()) {
            col[idx] = inserter.getColumnIndex(entry.getKey());
            colName[idx] = entry.getKey();
            
            Object value = entry.getValue();
            // A first-row null, or a value of an unlisted class such as Double, leaves the slot at
            // its default TYPE_UNKNOWN (0).
            if (value != null) {
                Class<?> valueClass = value.getClass();
                if (valueClass == String.class) {
                    type[idx] = TYPE_STRING;
                } else if (valueClass == Integer.class) {
                    type[idx] = TYPE_INTEGER;
                } else if (valueClass == Long.class) {
                    type[idx] = TYPE_LONG;
                }
            } else {
            	type[idx] = TYPE_UNKNOWN;
            }
            idx++;
        }
        
        for (int i = 0; i < values.length; i++) {
            inserter.prepareForInsert();
            for (int x = 0; x < colName.length; x++) {
                
                // get returns null both for an explicit null and for a missing key, so both cases
                // bind SQL NULL.
                Object value = values[i].get(colName[x]);
                if (value == null) {
                	inserter.bindNull(col[x]);
                } else {
                    // value != null
                	if(type[x]== TYPE_UNKNOWN){
                    	Class<?> valueClass = value.getClass();
                        if (valueClass == String.class) {
                            type[x] = TYPE_STRING;
                        } else if (valueClass == Integer.class) {
                            type[x] = TYPE_INTEGER;
                        } else if (valueClass == Long.class) {
                            type[x] = TYPE_LONG;
                        }
                	}
                    switch (type[x]) {
                    case TYPE_STRING:
                    	String valueStr = (String)value;
                        inserter.bind(col[x], valueStr);
                        break;
                    case TYPE_INTEGER:
                    case TYPE_LONG:
                        // an int in one row and a long in another bind alike
                        inserter.bind(col[x], ((Number)value).longValue());
                        break;
                    // Columns still TYPE_UNKNOWN, such as those holding Double, Boolean or byte[]
                    // values, are bound by each value's runtime class; anything else is bound as
                    // its toString() text.
                    default:
                        if (value instanceof Double || value instanceof Float) {
                            inserter.bind(col[x], ((Number)value).doubleValue());
                        } else if (value instanceof Number) {
                            inserter.bind(col[x], ((Number)value).longValue());
                        } else if (value instanceof Boolean) {
                            inserter.bind(col[x], ((Boolean)value).booleanValue());
                        } else if (value instanceof byte[]) {
                            inserter.bind(col[x], (byte[])value);
                        } else {
                            inserter.bind(col[x], value.toString());
                        }
                        break;
                    }
                }
            }
            inserter.execute();
        }

        inserter.close();
        // Returns the number of rows passed in. The row ids that execute() returns are not
        // checked.
        return values.length;
    }    

	/**
	 * Does nothing here; subclasses can override it.
	 */
	public void onTableUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
	
	@Override
	public void onOpen(SQLiteDatabase database, ServiceParserConfig.TDatabaseComponentClass databaseComponentClass, boolean onCreate) {
        // The saved version is keyed by the component's alias, or by its class name when the alias
        // is null, in the private coredb preferences. For example, saved 3 with provider version 5
        // calls onUpgrade(db, 3, 5) and saves 5; saved 5 with version 5 does nothing.
        int newVersion = getProviderVersion();
        if (databaseComponentClass != null) {
    		// Get the last version of the providerId
    		String serviceVersion = (databaseComponentClass._alias != null ? databaseComponentClass._alias : databaseComponentClass._class);
    		int lastVersion = -1;
    		// On a freshly created database the saved value is ignored and treated as -1, so
    		// onCreate runs even if preferences still hold an old version.
    		if (!onCreate) {
    			lastVersion = getPrefInt(_context, PREFS_COREDB_NAME, serviceVersion, -1);
    		}
    	
            if (LOCAL_DEBUG) {
            	Log.i(CoreConfig.serviceName, TAG + "onCreate, providerId = " + getProviderId() + ", last version = " + lastVersion + ", new version = " + newVersion);
            }
            
            // Check if a new version has been thrown
            if ( newVersion > lastVersion) {
                
            	// No previous version
        		if (lastVersion<=0) {
                    // Create databases
        			onCreate(database);
                } else {
					// Call specialize onUpgrade (with the new version)
                    onUpgrade(database, lastVersion, newVersion);
                }
                
            	// Save last version
                setPrefInt(_context, PREFS_COREDB_NAME, serviceVersion, newVersion);

            } else if (LOCAL_DEBUG) {
                Log.i(CoreConfig.serviceName, "Same version for the providerid : " + getProviderId());
            }
    	} else {
    		Log.e(CoreConfig.serviceName, "No version for the providerid : " + getProviderId());
    	}
    }

    private int getPrefInt(Context context, String prefName, String key, int defValue) {
        SharedPreferences settings = context.getSharedPreferences(prefName, android.content.Context.MODE_PRIVATE);
        return settings.getInt(key, defValue);
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory value is visible to getPrefInt at
     * once.
     */
    private synchronized void setPrefInt(Context context, String prefName, String key, int value) {
        SharedPreferences.Editor settings = context.getSharedPreferences(prefName, android.content.Context.MODE_PRIVATE).edit();
        settings.putInt(key, value);
        settings.apply();
    }
    
    /**
     * ContentProvider Implementationn
     */
    @Override
    public ContentProviderResult[] applyBatch(ContentProvider contentProvider, ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Runs every operation inside one transaction and passes the results array along so
        // back-references can reach earlier results.
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        int i = 0;
        db.beginTransaction();
        try {
            for (ContentProviderOperation operation : operations) {
                results[i] = operation.apply(contentProvider, results, i + 1);
                i++;
            }
            db.setTransactionSuccessful();
        } catch (OperationApplicationException oae) {
            Log.e(CoreConfig.serviceName, TAG + "batch failed: " + oae.getLocalizedMessage());
            // The error is logged and rethrown. The finally block then ends the transaction
            // without setTransactionSuccessful, which rolls back operations already applied; any
            // other exception also rolls back this way.
            throw oae;
        } finally {
            db.endTransaction();
        }
        return results;
    }

    /**
     * Insert multiple rows in a single transaction.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Unlike the three-argument version, this one matches the URI, runs in one transaction and
        // uses insertOrThrow, so any failed row throws and rolls back every row of the batch.
        int match = _urlMatcher.match(uri);
        String tableName = match < 0 ? null : getTable(match);
        
        if (tableName == null) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        };
        
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            for (ContentValues value : values) {
                long rowId = db.insertOrThrow(tableName, null, value);
                if (rowId <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            db.setTransactionSuccessful();
            // Notifies on the request URI directly rather than through sendNotify, so notify=false
            // does not suppress this notification.
            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            db.endTransaction();
        }
        return values.length;
    }
}
