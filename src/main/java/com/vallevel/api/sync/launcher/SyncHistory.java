package com.vallevel.api.sync.launcher;

import java.util.LinkedHashMap;

/** One past sync: its result, date, duration, size and the history of each database. */
public class SyncHistory
{
	public long SyncId;
	public SyncRetCode Status;
	public long Date;
	public long Duration;
	public int Size;
	public boolean SyncAuto;
	public DatabaseHistory[] Databases;

	/** What one database exchanged. */
	public static class DatabaseHistory
	{
		public SyncDatabase DatabaseName;
		public SyncRetCode Status;
		public int NumberItemsInSyncTotal;
		public SyncPeerHistory ClientHistory;
		public SyncPeerHistory ServerHistory;
		public LinkedHashMap<SyncAccount, Integer> NumberItemsInSyncBySource;
	}

	/** Items added, deleted and replaced on one side, in this sync and in total. */
	public static class SyncPeerHistory
	{
		public int NumberAdded;
		public int NumberDeleted;
		public int NumberReplaced;
		public int NumberAddedTotal;
		public int NumberDeletedTotal;
		public int NumberReplacedTotal;
	}
}
