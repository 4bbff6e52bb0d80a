/*
 * Content provider over the shares, members, resources, owners, links and resource summary group
 * tables, mapping each collection URI to one table, plus item URIs ending in a numeric id. Inserts
 * and deletes arrive through the base class's transaction wrapping and run on the CsDatabaseHelper
 * singleton's writable database. Queries use its readable database through SQLiteQueryBuilder and
 * register the cursor for notifications on the request URI. It hands its own thread-local holder
 * to the base class, so both see the same per-thread transaction.
 */
package com.minonia.cloudshare.api.db.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;
import android.text.TextUtils;

import com.minonia.cloudshare.api.db.helper.CsDatabaseHelper;

public class CsContentProvider extends AbstractCsContentProvider implements SQLiteTransactionListener {

	/**
	 * The thousands digit picks the table and adding 1 gives the item URI with a numeric id.
	 */
	private static final UriMatcher tableUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	/**
	 * Created in the constructor so it already exists when the base onCreate calls
	 * createTransactions.
	 */
	private final ThreadLocal<CsTransaction> transactions;
	/**
	 * Set in onCreate; the methods below fetch the helper singleton again on each call rather than
	 * reading this field.
	 */
	private CsDatabaseHelper dbHelper;
	
	static {
		
		tableUriMatcher.addURI("com.minonia.cscontentprovider", "shares", 1000);
		tableUriMatcher.addURI("com.minonia.cscontentprovider", "shares/#", 1001);
		
		tableUriMatcher.addURI("com.minonia.cscontentprovider", "members", 2000);
		tableUriMatcher.addURI("com.minonia.cscontentprovider", "members/#", 2001);
		
		tableUriMatcher.addURI("com.minonia.cscontentprovider", "resources", 3000);
		tableUriMatcher.addURI("com.minonia.cscontentprovider", "resources/#", 3001);
		
		tableUriMatcher.addURI("com.minonia.cscontentprovider", "owners", 4000);
		tableUriMatcher.addURI("com.minonia.cscontentprovider", "owners/#", 4001);
		
		tableUriMatcher.addURI("com.minonia.cscontentprovider", "links", 5000);		
		// The URI path is plural while the table used below is named resourceSummaryGroup.
		tableUriMatcher.addURI("com.minonia.cscontentprovider", "resourceSummaryGroups", 6000);
		
	}


	public CsContentProvider(){
		this.transactions       = new ThreadLocal<CsTransaction>();

	}


	@Override
	public boolean onCreate() {
		// Runs first because it sets the log used in the catch below and the transaction holder.
		boolean result = super.onCreate();
		try {  
			dbHelper = CsDatabaseHelper.getInstance(getContext());
		} catch(RuntimeException ex){
			log.e("CsContentProvider","Cannot start provider",ex);
			result = false;
			return result; 
		}
			
		return result;
	}
	
	@Override
	protected final ThreadLocal<CsTransaction> createTransactions() {
		return transactions;
	}
	
	@Override
	protected final Uri insertRecord(Uri uri, ContentValues initialValues) {
		// Only collection URIs insert; item URIs such as shares/5 fall to default and write
		// nothing.
		int uriType = tableUriMatcher.match(uri);
		switch (uriType) {
			case 1000:
				SQLiteDatabase sharesDb = CsDatabaseHelper.getInstance(getContext()).getWritableDatabase();
				// A null or empty value set writes no row, yet the base insert still marks the
				// transaction changed.
				if (sharesDb != null && initialValues != null && initialValues.size() > 0) {
					sharesDb.insert("shares", null, initialValues);
				}
				break;
			case 2000:
				SQLiteDatabase memberDb = CsDatabaseHelper.getInstance(getContext()).getWritableDatabase();
				if (memberDb != null && initialValues != null && initialValues.size() > 0) {
					memberDb.insert("members", null, initialValues);
				}
				
				break;
			case 3000:
				SQLiteDatabase resourceDb = CsDatabaseHelper.getInstance(getContext()).getWritableDatabase();
				if (resourceDb != null && initialValues != null && initialValues.size() > 0) {
					resourceDb.insert("resources", null, initialValues);
				}
				
				break;
			case 4000:
				SQLiteDatabase ownerDb = CsDatabaseHelper.getInstance(getContext()).getWritableDatabase();
				if (ownerDb != null && initialValues != null && initialValues.size() > 0) {
					ownerDb.insert("owners", null, initialValues);
				}
				
				break;
			case 5000:

				SQLiteDatabase linksDatabase = CsDatabaseHelper.getInstance(getContext()).getWritableDatabase();
				if (linksDatabase != null && initialValues != null && initialValues.size() > 0) {
					linksDatabase.insert("links", null, initialValues);
				}

				break;
			case 6000:

				SQLiteDatabase resourceTotalsDB = CsDatabaseHelper.getInstance(getContext()).getWritableDatabase();
				if (resourceTotalsDB != null && initialValues != null && initialValues.size() > 0) {
					resourceTotalsDB.insert("resourceSummaryGroup", null, initialValues);
				}
				break;
	
			default:
				break;
		}
		
		// The base insert discards this value.
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		return super.insert(uri, initialValues);
	}
	
	@Override
	protected final int deleteRecords(Uri uri, String where, String[] whereArgs) {
		int count = 0;
		int uriType = tableUriMatcher.match(uri);
        // If no writable database is returned, the count stays 0 and the URI is never checked.
        SQLiteDatabase sqlDB = CsDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        if (sqlDB != null){
	        switch (uriType) {
	        case 1000:
	            count = sqlDB.delete("shares", where, whereArgs);
	            break;
	        case 1001:
	            // The "#" pattern guarantees a numeric last segment. For example, shares/42 with
	            // where "x=1" becomes "share_uid = 42 AND x=1".
	            String id = uri.getLastPathSegment();
	            if (TextUtils.isEmpty(where)) {
	                where = "share_uid = " + id;
	            } else {
	                where = "share_uid = " + id + " AND " + where;
	            }
	            count = sqlDB.delete("shares", where, whereArgs);
	            break;
	        case 2000:
	            count = sqlDB.delete("members", where, whereArgs);
	            break;
	        case 3000:
	            count = sqlDB.delete("resources", where, whereArgs);
	            break;
	        case 4000:
	            count = sqlDB.delete("owners", where, whereArgs);
	            break;
	        case 5000:
	            count = sqlDB.delete("links", where, whereArgs);
	            break;
			case 6000:
	            count = sqlDB.delete("resourceSummaryGroup", where, whereArgs);
	            break;
	
	        default:
	            // Item URIs other than shares/#, such as members/7, are rejected here.
	            throw new IllegalArgumentException("Unsupported URI: " + uri);
	        }
	        // Per-URI notification only outside batches; inside an exclusive batch the base class
	        // sends one notification when it closes. The transaction is never null here, because
	        // the base delete opened it.
	        if (count > 0 && !getTransaction().isExclusive()) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
        }
		return count;
		
	}
	
	@Override
	protected final void notifyDataChanged() {
		// One notification on the provider's root URI covers every change made under the closing
		// transaction.
		getContext().getContentResolver().notifyChange(CsDbSchema.PROVIDER_URI, null);
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int uriType = tableUriMatcher.match(uri);
		Cursor result = null;
	
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		SQLiteDatabase db = CsDatabaseHelper.getInstance(getContext()).getReadableDatabase();
		if (db != null){
			switch (uriType) {
				case 1000:
					queryBuilder.setTables("shares");
					// Only the shares collection gets a default order, newest modification first.
					if (TextUtils.isEmpty(sortOrder)) {
						sortOrder = "last_modified_date DESC";
					}
					break;
				case 1001:
					queryBuilder.setTables("shares");
					// The id filter is ANDed with any selection the caller passes.
					queryBuilder.appendWhere("share_uid = " + uri.getLastPathSegment());
					
					break;
				case 2000:
					queryBuilder.setTables("members");
					
					break;
				case 3000:
					queryBuilder.setTables("resources");
					
					break;
				case 4000:
					queryBuilder.setTables("owners");
					
					break;
				case 5000:
					queryBuilder.setTables("links");
					
					break;
				case 6000:

					queryBuilder.setTables("resourceSummaryGroup");
					
					break;
				default:
					throw new IllegalArgumentException("Unsupported URI: " + uri);
			}
	
			// Runs without GROUP BY or HAVING; the sort order may be the default set above.
			result = queryBuilder.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			
			// register the cursor for change notifications on this uri
			if (result != null) {
				result.setNotificationUri(getContext().getContentResolver(), uri); 
			}
		}
		return result;
	}

	@Override
	protected final SQLiteOpenHelper createDbHelper(Context context) {
		return CsDatabaseHelper.getInstance(context);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	/**
	 * The listener callbacks below take no action.
	 */
	@Override
	public void onBegin() {
	}

	@Override
	public void onCommit() {
	}

	@Override
	public void onRollback() {
	}
}
