/*
 * Tracks the database transactions opened together for one thread, keyed so each database begins
 * at most one transaction. The exclusive flag decides who may finish it: any caller may mark
 * success on or end a non-exclusive one, while an exclusive one responds only when exclusiveCaller
 * is true. The changed flag tells the owner whether to notify once on close.
 */
package com.minonia.cloudshare.api.db.provider;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CsTransaction {

	private final boolean exclusive;
	private final List<SQLiteDatabase> databases;
	private final Map<String, SQLiteDatabase> databasesByKey;
	private boolean changed;
	
	public CsTransaction(boolean exclusive) {
		this.exclusive = exclusive;
		this.databases = new ArrayList<SQLiteDatabase>();
		this.databasesByKey = new HashMap<String, SQLiteDatabase>();
		this.changed = false;
	}
	
	public final boolean isExclusive() {
		return exclusive;
	}
	
	public final boolean isChanged() {
		return changed;
	}
	
	public final void markChanged() {
		this.changed = true;
	}
	
	public final void addDatabase(SQLiteDatabase db, String key, SQLiteTransactionListener listener) {
		// A key already present is ignored, so no second transaction begins on it.
		if (!this.databasesByKey.containsKey(key)) {
			// Added at the front, so endTransactions ends the databases in reverse of the order
			// they began.
			this.databases.add(0, db);
			this.databasesByKey.put(key, db);

			if (listener != null) {
				db.beginTransactionWithListener(listener);
			} else {
				db.beginTransaction();
			}
		}
	}
	
	public final void setSuccessful(boolean exclusiveCaller) {
		if (!exclusive || exclusiveCaller) {
			for (SQLiteDatabase db : databases) {
				db.setTransactionSuccessful();
			}
		}
	}

	public final void endTransactions(boolean exclusiveCaller) {
		if (!exclusive || exclusiveCaller) {
			for (SQLiteDatabase db : databases) {
				db.endTransaction();
			}

			// Emptied and reset after ending, so the object holds no finished transactions and
			// reports no change.
			databases.clear();
			databasesByKey.clear();
			changed = false;
		}
	}
}
