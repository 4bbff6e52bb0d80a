/*
 * Reads every sync run from the history provider, newest date first, so getLast on the resulting
 * list gives the newest run. It wraps each row in a DefaultSyncHistory, which runs its own
 * per-database queries. load must be called before getHistoryList, which returns null until then
 * or when the cursor is null or empty.
 */
package com.vallevel.api.sync.launcher.impl;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.vallevel.api.sync.launcher.SyncHistory;
import com.vallevel.api.sync.launcher.SyncHistoryList;
import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.provider.Sync;
import com.vallevel.tools.account.ContactAccountParserConfig;

import java.util.ArrayList;

public class SyncHistoryTools
{
	private ArrayList<SyncHistory> histories;

	public final void load(Context context, ContactAccountParserConfig parserConfig)
	{
        // Reset so a failed or empty load leaves no stale list from an earlier call.
        histories = null;
		Cursor cursor = context.getContentResolver().query(Sync.History.CONTENT_URI,
			new String[] {"_id", "status", "date", "duration", "size", "auto"},
			null, null, "date DESC");
		if (cursor != null)
		{
			try
			{
				int count = cursor.getCount();
				if (count > 0)
				{
					histories = new ArrayList<SyncHistory>(count);
					cursor.moveToFirst();
					for (int i = 0; i < count; i++)
					{
						long identifier = cursor.getLong(0); // idxId
						int status = cursor.getInt(1); // idxStatus

						long date = cursor.getLong(2); // idxDate
						long duration = cursor.getLong(3); // idxDuration
						int size = cursor.getInt(4); // idxSize

						int auto = cursor.getInt(5); // idxAuto
						DefaultSyncHistory historyItem = new DefaultSyncHistory(context,
								parserConfig, identifier, SyncTools.getSyncRetCode(status), date, duration, size, auto);
						histories.add(historyItem);
						cursor.moveToNext();
					}
				}
			}
			catch (Exception e)
			{
				// An exception mid-loop keeps the rows already added, so the history may be
				// partial.
				Log.e(CoreConfig.serviceName, "SyncHistoryTools - load - an error occured: ", e);
			}
			finally
			{
				cursor.close();
			}
		}
		else
		{
			Log.e(CoreConfig.serviceName, "SyncHistoryTools - load - cursor is null");
		}
	}

	public final SyncHistoryList getHistoryList()
	{
		// load assigns a new list, so a SyncHistoryList returned earlier keeps its old rows.
		return (histories == null) ? null : new SyncHistoryList(histories);
	}
}
