/*
 * Builds the history of one sync run: the constructor stores the run's row values and then
 * immediately queries the sync provider for that run's per-database results. For each database row
 * it fills the client and server add, delete and update counts. From a second cursor over every
 * account-history row, it also fills the item count per contact account. Contact accounts are
 * loaded once per instance and matched by id to turn account rows into SyncAccount keys.
 */
package com.vallevel.api.sync.launcher.impl;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncHistory;
import com.vallevel.api.sync.launcher.SyncRetCode;
import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.provider.Sync;
import com.vallevel.tools.account.AccountTools;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.account.ContactAccountParserConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultSyncHistory extends SyncHistory
{
	private final static boolean debugEnabled = BAbstractSyncLauncherImpl.isDebuggable;

	private Context context;

	private ContactAccountParserConfig parserConfig;

	/**
	 * Filled by loadDatabases before any call to getSyncAccountCounts, which returns null while
	 * this list is null or empty.
	 */
	private List<ContactAccount> contactAccounts;

	public DefaultSyncHistory(Context context, ContactAccountParserConfig parserConfig, long identifier,
		SyncRetCode status, long date, long duration, int size, int auto)
	{

		// context and parserConfig must be set before loadDatabases runs at the end of the
		// constructor, since it reads both.
		this.context = context;
		this.parserConfig = parserConfig;
		SyncId = identifier;
		Status = status;
		Date = date;
		Duration = duration;
		Size = size;
		// Any value other than 1, such as 0 or 2, marks the run as not automatic.
		SyncAuto = auto == 1;

		// Runs provider queries on the constructing thread; Databases stays null when the query
		// returns no cursor or no rows, or fails before the array is allocated.
		Databases = loadDatabases();
	}

	/**
	 * Loads the history of each database synchronized during this synchronization.
	 *
	 * @return the database histories, or null if none could be read
	 */
	private SyncHistory.DatabaseHistory[] loadDatabases()
	{

		SyncHistory.DatabaseHistory[] result = null;
		// Only rows whose syncId matches this run are read; the projection order fixes the column
		// indexes used below, so adding or reordering columns means updating every getInt and
		// getLong index.
		Cursor cursor = context.getContentResolver().query(Sync.DatabaseHistory.CONTENT_URI,
			new String[] {"_id", "databaseId", "status", "clientAdded", "clientDeleted", "clientUpdated",
				"clientAddedTotal", "clientDeletedTotal", "clientUpdatedTotal", "serverAdded", "serverDeleted",
				"serverUpdated", "serverAddedTotal", "serverDeletedTotal", "serverUpdatedTotal",
				"numberItemsInSyncTotal"},
			"syncId = " + SyncId, null, null);
		if (cursor != null)
		{
			// With no selection, this cursor holds account rows for every run and database; it is
			// opened once and rescanned from the start for each database row.
			Cursor syncCursor = context.getContentResolver().query(Sync.SyncAccountHistory.CONTENT_URI,
				new String[] {"databaseHistoryId", "accountId", "numberItemsInSource", "syncId"}, null, null, null);
			try
			{
				int count = cursor.getCount();

				if (count > 0)
				{
					// Contact accounts are read only when there is at least one database row, and
					// stay null otherwise.
					contactAccounts = AccountTools.getContactsAccounts(context, "accountstoolsprefsfile",
						false, parserConfig.getContactAccountComponents(),
						parserConfig.getMode());

					// If an exception stops the loop, the returned array keeps null entries for
					// the rows not yet read.
					result = new SyncHistory.DatabaseHistory[count];
					cursor.moveToFirst();
					for (int i = 0; i < count; i++)
					{
						long dbHistoryId = cursor.getLong(0/*idxId*/);
						SyncDatabase database = SyncTools.getDatabase(cursor.getInt(1/*idxDatabaseId*/));
						int status = cursor.getInt(2/*idxStatus*/);
						int clientAdded = cursor.getInt(3/*idxClientAdded*/);
						int clientDeleted = cursor.getInt(4/*idxClientDeleted*/);
						int clientUpdated = cursor.getInt(5/*idxClientUpdated*/);
						int clientAddedTotal = cursor.getInt(6/*idxClientAddedTotal*/);
						int clientDeletedTotal = cursor.getInt(7/*idxClientDeletedTotal*/);
						int clientUpdatedTotal = cursor.getInt(8/*idxClientUpdatedTotal*/);
						int serverAdded = cursor.getInt(9/*idxServerAdded*/);
						int serverDeleted = cursor.getInt(10/*idxServerDeleted*/);
						int serverUpdated = cursor.getInt(11/*idxServerUpdated*/);
						int serverAddedTotal = cursor.getInt(12/*idxServerAddedTotal*/);
						int serverDeletedTotal = cursor.getInt(13/*idxServerDeletedTotal*/);
						int serverUpdatedTotal = cursor.getInt(14/*idxServerUpdatedTotal*/);
						int numberInSyncTotal = cursor.getInt(15/*idxNumberInSyncTotal*/);
						// Null when no account row matches this database history entry or no
						// contact account is known.
						LinkedHashMap<SyncAccount, Integer> syncAccountCount = getSyncAccountCounts(
							dbHistoryId, syncCursor);

						SyncHistory.DatabaseHistory h = new SyncHistory.DatabaseHistory();
						h.DatabaseName = database;
						h.Status = SyncTools.getSyncRetCode(status);
						h.ClientHistory = new SyncHistory.SyncPeerHistory();
						h.ServerHistory = new SyncHistory.SyncPeerHistory();
						h.NumberItemsInSyncTotal = numberInSyncTotal;
						h.ClientHistory.NumberAdded = clientAdded;
						h.ClientHistory.NumberDeleted = clientDeleted;
						h.ClientHistory.NumberReplaced = clientUpdated;
						h.ClientHistory.NumberAddedTotal = clientAddedTotal;
						h.ClientHistory.NumberDeletedTotal = clientDeletedTotal;
						h.ClientHistory.NumberReplacedTotal = clientUpdatedTotal;
						h.ServerHistory.NumberAdded = serverAdded;
						h.ServerHistory.NumberDeleted = serverDeleted;
						h.ServerHistory.NumberReplaced = serverUpdated;
						h.ServerHistory.NumberAddedTotal = serverAddedTotal;
						h.ServerHistory.NumberDeletedTotal = serverDeletedTotal;
						h.ServerHistory.NumberReplacedTotal = serverUpdatedTotal;
						h.NumberItemsInSyncBySource = syncAccountCount;

						result[i] = h;

						// In debug builds the counts are read again for each database row,
						// scanning the account cursor a second time.
						if (debugEnabled)
						{
							Map<SyncAccount, Integer> numberItemsInSyncBySource = getSyncAccountCounts(
								dbHistoryId, syncCursor);
							if (numberItemsInSyncBySource != null)
							{
								for (Map.Entry<SyncAccount, Integer> entry : numberItemsInSyncBySource.entrySet())
								{
									if (entry != null)
									{
										SyncAccount syncAccount = entry.getKey();
										Integer numbers = entry.getValue();
										String tag = CoreConfig.serviceName;
										String message = "DefaultSyncHistory - loadDatabases - SyncAccount Name: " +
											syncAccount.getAccountName() + " - Number of contact: "  + numbers;
									}
								}
							}
						}

						// Advancing once per pass keeps the cursor in step with index i, which
						// runs up to getCount.
						cursor.moveToNext();
					}
				}
			}
			catch (Exception e)
			{
				Log.e(CoreConfig.serviceName, "DefaultSyncHistory - SyncHistory - an error occured: ", e);
			}
			finally
			{
				// Both cursors are closed here whether the loop completes or throws.
				cursor.close();

				if (syncCursor != null)
					syncCursor.close();
			}
		}
		else
		{
			Log.e(CoreConfig.serviceName, "DefaultSyncHistory - SyncHistory - cursor is null");
		}
		return result;
	}

	/**
	 * Counts the items synchronized per contact account for one database history entry,
	 * default accounts first.
	 */
	private LinkedHashMap<SyncAccount, Integer> getSyncAccountCounts(long dbHistoryId, Cursor syncCursor)
	{
		LinkedHashMap<SyncAccount, Integer> numberItemsInSyncBySource = null;
		// Returns null without touching the cursor when there is no cursor or no known contact
		// account.
		if ((syncCursor != null) && (contactAccounts != null) && (contactAccounts.size() > 0))
		{
			try
			{
				// Rewinding is needed because the same cursor is shared across the calls for every
				// database row; an empty cursor yields null.
				if (syncCursor.moveToFirst())
				{
                    LinkedHashMap<SyncAccount, Integer> defaultNumberItemsInSyncBySource =
                            new LinkedHashMap<SyncAccount, Integer>();
                    LinkedHashMap<SyncAccount, Integer> otherNumberItemsInSyncBySource =
                            new LinkedHashMap<SyncAccount, Integer>();
                    // On error, the default accounts read so far are returned
                    numberItemsInSyncBySource = defaultNumberItemsInSyncBySource;
                    do
                    {
                        long dbHistoryRefId = syncCursor.getLong(0/*idxDatabaseHistoryId*/);
                        // Rows of other database history entries are skipped, so each call scans
                        // the whole account table.
                        if (dbHistoryRefId == dbHistoryId)
                        {
                            long syncAccountId = syncCursor.getLong(1/*idxAccountId*/);//get account
                            // Account rows whose id matches no loaded contact account are left out
                            // of the counts.
                            ContactAccount ca = AccountTools.getClientIdAccount(contactAccounts, syncAccountId);
                            if (ca != null)
                            {
                                // The writable flag passed to SyncAccount is the inverse of the
                                // account's readOnly field.
                                SyncAccount synca = new SyncAccount((String) ca.displayLabel, ca.name, ca.type,
                                        ca.isDefault, !ca.readOnly);
                                if (ca.isDefault())
                                    defaultNumberItemsInSyncBySource.put(synca, syncCursor.getInt(2/*idxNumberInSource*/));
                                else
                                    otherNumberItemsInSyncBySource.put(synca, syncCursor.getInt(2/*idxNumberInSource*/));
                            }
                        }
                    }
                    while (syncCursor.moveToNext());

                    if (otherNumberItemsInSyncBySource.size() > 0 || defaultNumberItemsInSyncBySource.size() > 0)
                    {
                        // Appending the non-default map to the default one puts defaults first in
                        // iteration order; if the cursor gives A (other, 10) before B (default,
                        // 4), iteration yields B=4 then A=10.
                        defaultNumberItemsInSyncBySource.putAll(otherNumberItemsInSyncBySource);
                        return defaultNumberItemsInSyncBySource;
                    }
                    // Reached when no row matched, so callers get null rather than an empty map.
                    numberItemsInSyncBySource = null;
				}
			}
			catch (Exception e)
			{
				Log.e(CoreConfig.serviceName, "DefaultSyncHistory - SyncHistory - an error occured: ", e);
			}
		}
		return numberItemsInSyncBySource;
	}
}
