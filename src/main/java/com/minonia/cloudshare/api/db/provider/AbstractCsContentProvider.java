/*
 * Wraps each insert, delete and update in a per-thread CsTransaction, so that bulkInsert and
 * applyBatch can run many single operations under one exclusive transaction. A single call joins
 * the transaction already open on its thread, or opens a non-exclusive one. An exclusive
 * transaction is finished only by the exclusive caller. Closing fires one change notification if
 * anything was written, ends the transactions and clears the thread-local slot. Subclasses supply
 * the database helper, the thread-local holder and the actual record writes.
 */
package com.minonia.cloudshare.api.db.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;

import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import java.util.ArrayList;

public abstract class AbstractCsContentProvider extends ContentProvider implements SQLiteTransactionListener {

	/**
	 * A separate matcher, so its marker code 6000 does not clash with a subclass's table code 6000
	 * on a different matcher.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		// marker URI that, as the first operation of a batch, turns off synchronous writes for that batch
		uriMatcher.addURI("com.minonia.cscontentprovider", "SYNCHRONOUS", 6000);
	}	
	
	protected Log log;
	private SQLiteOpenHelper fallbackDbHelper;
	private String transactionKey;
	private SQLiteTransactionListener transactionListener;
	private SQLiteOpenHelper dbHelper;

	/**
	 * The current thread's open transaction, or null when none is open.
	 */
	private ThreadLocal<CsTransaction> transactions;
	
	protected abstract SQLiteOpenHelper createDbHelper(Context context);
	protected abstract ThreadLocal<CsTransaction> createTransactions();

	protected abstract Uri insertRecord(Uri uri, ContentValues initialValues);
	protected abstract int deleteRecords(Uri uri, String whereClause, String[] whereArgs);

	protected abstract void notifyDataChanged();
	
	@Override
	public boolean onCreate() {
		log = new LogImpl();
		dbHelper = createDbHelper(getContext());
		// Must be set before any insert, delete or batch runs, since every one of them reads this
		// holder.
		transactions = createTransactions();
		
		return true;
	}
	
	public final CsTransaction getTransaction() {
		// Null when no transaction is open on the calling thread.
		return transactions.get();
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Inside bulkInsert or applyBatch this returns the batch's exclusive transaction instead
		// of opening a new one.
		CsTransaction t = openTransaction(false);
		try {
			insertRecord(uri, initialValues);
			t.markChanged();
			// Has effect only when the transaction is non-exclusive; inside a batch, the batch
			// marks success itself.
			t.setSuccessful(false);

		} finally {
			// Passing false leaves an enclosing exclusive transaction open, so the batch can go on
			// with the next row.
			closeTransaction(false);
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		CsTransaction t = openTransaction(false);
		try {
			int count = deleteRecords(uri, where, whereArgs);
			if (count > 0) {
				t.markChanged();
			}
			t.setSuccessful(false);
			return count;

		} finally {
			closeTransaction(false);
		}
		
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		CsTransaction t = openTransaction(false);
		try {
			int count = 0;
			t.setSuccessful(false);

			return count;
		} finally {
			closeTransaction(false);
		}
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] contentValues) {
		// Exclusive, so the per-row insert calls neither commit nor close. For three values, three
		// inserts run, their closes are skipped and at most one notifyDataChanged fires at the
		// end.
		CsTransaction t = openTransaction(true);
		
		int numValues = contentValues.length;
		try {
			for (int i = 0; i < numValues; i++) {
				insert(uri, contentValues[i]);
			}
	
			t.setSuccessful(true);
		} finally {
			closeTransaction(true);
		}
		// Returns the number of values passed in, not the number of rows the subclass actually
		// wrote.
		return numValues;
	}
	
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		CsTransaction t = openTransaction(true);
		try {
			boolean synchronousOff = false;
			// The marker counts only as the first operation and is removed from the caller's list
			// before the results array is sized.
			if (uriMatcher.match(operations.get(0).getUri()) == 6000) {
				operations.remove(0);
				synchronousOff = true;
			}
			
			int numOperations = operations.size();
			ContentProviderResult[] results = new ContentProviderResult[numOperations];
			if (synchronousOff) {
				// Synchronous writes are switched off for this batch's operations and switched
				// back on after all of them have applied.
				dbHelper.getWritableDatabase().execSQL("PRAGMA synchronous=OFF");
			}
			for (int i = 0; i < numOperations; i++) {
				// Passing results lets an operation refer back to earlier results; each operation
				// calls insert, delete or update on this provider and joins the exclusive
				// transaction.
				results[i] = operations.get(i).apply(this, results, i);
			}
			if (synchronousOff) {
				dbHelper.getWritableDatabase().execSQL("PRAGMA synchronous=ON");
			}
			t.setSuccessful(true);
			return results;
		} finally {
			closeTransaction(true);
		}
	}
	
	/**
	 * The exclusive flag is used only when creating a transaction; an existing one is returned as
	 * it is.
	 */
	private CsTransaction openTransaction(boolean exclusive) {
		CsTransaction t = getTransaction();
		
		if (t == null) {
			t = new CsTransaction(exclusive);
			
			if (fallbackDbHelper != null) {
				// When a fallback helper is set, its writable database begins a transaction under
				// transactionKey.
				t.addDatabase(fallbackDbHelper.getWritableDatabase(), transactionKey, transactionListener);
			}
			transactions.set(t);
		}
		return t;
	}

	private void closeTransaction(boolean exclusiveCaller) {
		CsTransaction t = getTransaction();
		
		// Closes when the transaction is non-exclusive or the caller is exclusive. For example, an
		// insert inside bulkInsert has t exclusive and caller false, so nothing happens.
		if (t != null && (!t.isExclusive() || exclusiveCaller)) {
			try {
				if (t.isChanged()) {
					// Notifies before the transactions end.
					notifyDataChanged();
				}
				
				t.endTransactions(exclusiveCaller);
				
			} finally {
				// Cleared even if notifying or ending throws, so the next call on this thread
				// opens a fresh transaction.
				transactions.set(null);
			}
		}
	}
}
