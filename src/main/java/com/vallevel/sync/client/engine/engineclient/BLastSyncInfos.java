package com.vallevel.sync.client.engine.engineclient;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallevel.sync.client.provider.SyncProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The databases of the current sync and the outcome of the last one. The outcome and the
 * first-sync flag of each database are kept in the preferences file "lastsyncinfos"; a finished
 * sync is also recorded in the sync history, which keeps the journal size's latest entries.
 */
public class BLastSyncInfos
{
	private static final String PREFS = "lastsyncinfos";

	private final Context context;
	private final ArrayList<TDataBaseParameters> databases = new ArrayList<TDataBaseParameters>();
	private long lastSyncDate;
	private long lastSyncDuration;
	private int lastSyncError;
	private int lastSyncSize;
	private int lastSyncType;
	private boolean lastSyncAuto;
	private int syncJournalSize;
	private int syncLastOperationsListSize;

	private BLastSyncInfos(Context context)
	{
		this.context = context;
	}

	public static BLastSyncInfos load(Context context)
	{
		BLastSyncInfos infos = new BLastSyncInfos(context);
		if (context != null)
		{
			SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			infos.lastSyncDate = p.getLong("date", 0);
			infos.lastSyncDuration = p.getLong("duration", 0);
			infos.lastSyncError = p.getInt("error", 0);
			infos.lastSyncSize = p.getInt("size", 0);
			infos.lastSyncType = p.getInt("type", 0);
			infos.lastSyncAuto = p.getBoolean("auto", false);
		}
		return infos;
	}

	public final void save(boolean withResult)
	{
		if (context == null)
			return;
		SharedPreferences.Editor e = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		e.putLong("date", lastSyncDate);
		e.putInt("type", lastSyncType);
		e.putBoolean("auto", lastSyncAuto);
		if (withResult)
		{
			e.putLong("duration", lastSyncDuration);
			e.putInt("error", lastSyncError);
			e.putInt("size", lastSyncSize);
		}
		e.commit();
		if (withResult)
			SyncProvider.saveHistory(context, 0, lastSyncDate, lastSyncDuration, lastSyncType, lastSyncAuto, lastSyncError, lastSyncSize,
				databases, true, -1, null, syncJournalSize);
	}

	public final void clean()
	{
		databases.clear();
		lastSyncDate = 0;
		lastSyncDuration = 0;
		lastSyncError = 0;
		lastSyncSize = 0;
		if (context != null)
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** Adds a database to the current sync and returns its parameters. */
	public final TDataBaseParameters addDatabase(int dbId, int syncMode, Object ui, TUids[] uids)
	{
		TDataBaseParameters params = new TDataBaseParameters();
		params.id = dbId;
		params.dbId = dbId;
		params.databaseId = dbId;
		params.syncMode = syncMode;
		params.syncType = syncMode;
		params.ui = ui;
		params.itemRefs = uids;
		databases.add(params);
		return params;
	}

	public final void freeDataBases()
	{
		databases.clear();
	}

	public final Iterator<TDataBaseParameters> getDatabases()
	{
		return new ArrayList<TDataBaseParameters>(databases).iterator();
	}

	public final int getNbDatabases()
	{
		return databases.size();
	}

	public final int getLastNbDatabases()
	{
		return databases.size();
	}

	public final java.util.List<TDataBaseParameters> getLastDatabases()
	{
		return databases;
	}

	public final TDataBaseParameters getLastDatabase(int index)
	{
		return databases.get(index);
	}

	/** A database syncs for the first time until a sync of it ended well. */
	public final Boolean getFirstSync(int dbId)
	{
		if (context == null)
			return Boolean.TRUE;
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("first" + dbId, true);
	}

	public final void setFirstSync(int dbId, boolean first)
	{
		if (context != null)
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("first" + dbId, first).commit();
	}

	/** The sync fails with the first database error when the session itself ended well. */
	public final void determineSyncResult()
	{
		if (lastSyncError != 0)
			return;
		for (TDataBaseParameters db : databases)
		{
			if (db.errorCode != 0)
			{
				lastSyncError = db.errorCode;
				return;
			}
		}
	}

	public final void setItemsInSyncCount(int dbId, int count)
	{
		for (TDataBaseParameters db : databases)
			if (db.dbId == dbId)
				db.numberItemsInSyncTotal = count;
	}

	public final void setItemsInSyncCountBySource(int dbId, LinkedHashMap<Long, Integer> counts)
	{
		for (TDataBaseParameters db : databases)
			if (db.dbId == dbId)
				db.accountItemCounts = counts;
	}

	public final void setLastSyncDate(long date)
	{
		lastSyncDate = date;
	}

	public final void setLastSyncDuration(long duration)
	{
		lastSyncDuration = duration;
	}

	public final void setLastSyncError(int error)
	{
		lastSyncError = error;
	}

	public final int getLastSyncError()
	{
		return lastSyncError;
	}

	public final void setLastSyncSize(int size)
	{
		lastSyncSize = size;
	}

	public final void setLastSyncType(int type)
	{
		lastSyncType = type;
	}

	public final int getLastSyncType()
	{
		return lastSyncType;
	}

	public final void setLastSyncAuto(boolean auto)
	{
		lastSyncAuto = auto;
	}

	public final void setSyncJournalSize(int size)
	{
		syncJournalSize = size;
	}

	public final void setSyncLastOperationsListSize(int size)
	{
		syncLastOperationsListSize = size;
	}
}
