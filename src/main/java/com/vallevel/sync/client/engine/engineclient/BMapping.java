/*
 * Keeps the mapping between local item ids and server ids for one database id, stored through a
 * content provider in a LastSyncInf table (start and end sync times per dbId) and an Ids table
 * (one row per item). Changes are first buffered in pending, keyed by item id. commitId takes an
 * entry out, stamps it and, by its state, hands it to addSyncInf, updateSyncInf or deleteSyncInf.
 * When the mapping is persistent, those methods either write at once or queue operations that
 * commitBatch applies. loadSyncInf fills loadedIds for removeLoaded and drainLoaded, while loadIds
 * fills ids, which backs exists and the pending counts; static helpers delete or read rows without
 * an instance.
 */
package com.vallevel.sync.client.engine.engineclient;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.provider.Sync;
import com.vallevel.sync.client.provider.Sync.Ids;
import com.vallevel.sync.client.provider.Sync.LastSyncInf;
import com.vallevel.tools.database.BatchModeCollector;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BMapping
{
    /**
     * Decimal string of the int database id, used as the "dbId=?" selection argument in every
     * query so rows of different databases stay apart.
     */
    protected String dbId;

    protected Context context;
    
    /**
     * Read from LastSyncInf by loadSyncInf, written by writeLastSync and zeroed by reset;
     * lastEndSync below follows the same path.
     */
    protected long lastStartSync;
    
    protected long lastEndSync;
    
    /**
     * Null until loadSyncInf finds Ids rows; removeLoaded takes entries out one at a time and
     * drainLoaded hands out the rest and drops the map.
     */
    protected HashMap<String, TSyncId> loadedIds;
    
    /**
     * In-memory view of the Ids rows, kept in step by addSyncInf, updateSyncInf and deleteSyncInf
     * and replaced wholesale by loadIds.
     */
    private HashMap<String, TSyncId> ids;
    
    private boolean withEtag = false;
    
    /**
     * When false, add, update, delete, writeLastSync and reset skip the provider entirely and only
     * the in-memory state changes.
     */
    private boolean persistent;
 
    /**
     * Stays true until loadSyncInf reads at least one Ids row; reset sets it back to true.
     */
    protected boolean initial = true;

    private final static boolean logging = false;

    /**
     * Column order fixes the cursor indexes 0 to 4 read in loadSyncInf and loadIds; the etag
     * variant adds extraSParam at index 5.
     */
    private static final String[] COLUMNS = { "itemId", "hashcode", "status", "syncId", "extraLParam" };

    private static final String[] COLUMNS_WITH_ETAG = { "itemId", "hashcode", "status", "syncId", "extraLParam",
            "extraSParam" };

    //	attributes for buffered batch
    protected HashMap<String, TSyncId> pending = new HashMap<String, TSyncId>();

    // attributes for persistent batch
	private BatchModeCollector batchCollector;

    public BMapping(Context ctx, int a_DbId, boolean a_IsPersistent)
    {
        // Stored as a string once so every selection can pass it directly as an argument.
        this.dbId = Integer.toString(a_DbId);
        this.context = ctx;
        this.ids = new HashMap<String, TSyncId>();
        this.withEtag = false;
        this.persistent = a_IsPersistent;
    }

    /**
     * Returns null when nothing was loaded or the id is absent; an entry removed here is no longer
     * returned by drainLoaded.
     */
    public final TSyncId removeLoaded(String a_id)
    {
        if(loadedIds == null)
        {
            return null;
        }
        return loadedIds.remove(a_id);
    }
    
    public final Iterator<TSyncId> drainLoaded()
    {
        // Returns null rather than an empty iterator when nothing is left.
        if (loadedIds == null || loadedIds.size() == 0)
        return null;

        Iterator<TSyncId> ret = loadedIds.values().iterator();
        // The iterator still walks the old map; after this, removeLoaded and a second drainLoaded
        // both return null until loadSyncInf runs again.
        loadedIds = null;
        return ret;
    }

    public final long getLastStartSync()
    {
        return lastStartSync;
    }

    public final long getLastEndSync()
    {
        return lastEndSync;
    }

    public final void setLastStartSync(long a_value)
    {
        lastStartSync = a_value;
    }

    public final void setLastEndSync(long a_value)
    {
        lastEndSync = a_value;
    }

    public final boolean isInitial()
    {
        return initial;
    }
    
    public final void bufferAdd(TSyncId a_syncId, boolean a_wait)
    {
        // Keyed by _id, so a later bufferAdd, bufferUpdate or bufferDelete for the same id
        // replaces this entry, and only the last one reaches commitId.
        pending.put(a_syncId._id, a_syncId);
        if (logging)
        Log.d(CoreConfig.serviceName,
                "SYNC- BMapping - SYNC - addSyncInf() - Buffered, Add Id = " +
                a_syncId.getId() + " Hash code = " + a_syncId.getHashcode());
    }

    public final TSyncId getBuffered(String a_id)
    {
    	// Guards against a null pending map and returns null both for that case and for an unknown
    	// id.
    	if(pending == null)
    	{
    		return null;
    	}
    	return pending.get(a_id);
    }

    public final void bufferDelete(TSyncId a_syncId, boolean a_wait)
    {
        // Same map as bufferAdd; the entry's own state, not the method called, later decides what
        // commitId writes.
        pending.put(a_syncId._id, a_syncId);
        if (logging)
        Log.d(CoreConfig.serviceName,
                "SYNC - BMapping - delete() - Buffered, Delete Id = " + a_syncId.getId() +
                " Hash code = " + a_syncId.getHashcode());
    }

    public final void bufferUpdate(TSyncId a_syncId, boolean a_wait)
    {
        pending.put(a_syncId._id, a_syncId);
        if (logging)
        Log.d(CoreConfig.serviceName,
                "SYNC - BMapping - update() - Buffered, Update Id = " + a_syncId.getId() +
                " Hash code = " + a_syncId.getHashcode());
    }
    
    /**
     * Commits a buffered id to the database.
     */
    public final void commitId(String a_id, String a_mServerId)
    {
    	if(logging) Log.d(CoreConfig.serviceName, "SYNC - BMapping, commit() - Id = "+ a_id);
        // Empty or null ids are ignored before touching the buffer.
        if(TextUtils.isEmpty(a_id))
        {
            return;
        }
        // Removing the entry means a second commitId for the same id finds nothing and returns
        // without writing.
        TSyncId syncId = pending.remove(a_id);
        if (syncId == null)
        {
        	if (CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, "SYNC - BMapping, commit() - Id = "+ a_id + " doesn't exist");
            return;
        }
        // The date and server id are set at commit time, so the values written reflect this commit
        // rather than the moment of buffering.
        syncId.setSyncDate(System.currentTimeMillis());
        syncId.setServerId(a_mServerId);
        
        // 1: added, 2: modified, 3 and 5: deleted
        switch (syncId._state)
        {
		case 2:
		    // The hashcode is narrowed to int before being passed, so only its low 32 bits are
		    // stored; the write is queued into the batch.
		    updateSyncInf(syncId.getId(), syncId.mServerId, (int) syncId.getHashcode(), syncId.getStatus(), syncId.getSyncDate(), syncId.getServerEtag(), true);
			break;
		case 1:
		    // Queued through the batch collector when persistent, and added to ids.
		    addSyncInf(syncId, true);
			break;
		case 3:
        case 5:
			// States 3 and 5 both remove the mapping row and the in-memory entry.
			deleteSyncInf(syncId.getId(), true);
            break;
		default:
            // Any other state writes nothing, and the entry has already left pending.
            if (CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, "SYNC - commit() - Bad state !");
            break;
		}
    }  
      
    
	/**
     * Load mapping infos from database
     */
    public final void loadSyncInf()
    {
        // The Ids rows are read only when a LastSyncInf row exists for this dbId; without it,
        // loadedIds and initial stay as they were.
        Cursor cur = context.getContentResolver().query(LastSyncInf.CONTENT_URI,
                new String[] { "lastStartSync",
                        "lastEndSync" },
                "dbId=?",
                new String[] { this.dbId }, null);
        if (cur != null && cur.moveToFirst())
        {
            // Indexes follow the projection order above: 0 is lastStartSync and 1 is lastEndSync.
            this.lastStartSync = cur.getLong(0);
            this.lastEndSync = cur.getLong(1);
            cur.close();
            cur = context.getContentResolver().query(Ids.CONTENT_URI,
                    getColumns(), "dbId=?",
                    new String[] { this.dbId }, null);
            if (cur != null && cur.moveToFirst())
            {
                // Returns with initial unchanged and loadedIds untouched when there are no mapping
                // rows.
                if (cur.getCount() == 0)
                {
                    cur.close();
                    return;
                }
                
                this.initial = false;
                // A fresh map on every load, so entries from an earlier load are dropped.
                loadedIds = new HashMap<String, TSyncId>(cur.getCount()); 
    			int hashcode = -1;
    			int status = -1;
    			
    			String newId = null;
    			String deviceId = null;
    			String globalEtag = null;
    			long accountId = 0;

				// A do-while loop, because moveToFirst has already positioned the cursor on the
				// first row.
				do
                {
            		newId = cur.getString(0);
					hashcode = cur.getInt(1);
					status = cur.getInt(2);
    				deviceId = cur.getString(3);
    				accountId = cur.getLong(4);
    				
    				// Column 5 exists only in the etag projection, so it is read only when
    				// withEtag is set.
    				if(this.withEtag == false)
    				{
    					if(logging) Log.d(CoreConfig.serviceName, "SYNC - loadSyncInf() - Read Id = " + newId + " syncId = " + deviceId + " Hash code = " + hashcode + " status = " + status);
    					
    					TSyncId syncId = new TSyncId(newId, deviceId,
    							hashcode, false, true, status);
                        syncId.setAccountId(accountId);
    					// If two rows share an itemId, the later row overwrites the earlier one in
    					// the map.
    					loadedIds.put(newId, syncId);
					}
					else
					{
						if(logging) Log.d(CoreConfig.serviceName, "SYNC - loadSyncInf() - Read Id = " + newId + " syncId = " + deviceId + " Hash code = " + hashcode + " status = " + status + " serverEtag = " + globalEtag);
						globalEtag = cur.getString(5);
    		        	TSyncId syncId = new TSyncId(newId, deviceId, hashcode, false, true, status);
    		        	syncId.setServerEtag(globalEtag);
                        syncId.setAccountId(accountId);
    		        	loadedIds.put(newId, syncId);
					}
                }
                while (cur.moveToNext());

                cur.close();
            }
            else if (cur != null)
            {
                cur.close();
            }
        }
        else if (cur != null)
        {
            cur.close();
        }
    }
    

    /**
     * Does the same as persistSyncState: both only call writeLastSync.
     */
    public final void saveSyncState()
    {
        writeLastSync();
    }
    
    public final void persistSyncState()
    {
        writeLastSync();
    }

    private void writeLastSync()
    {
        // Non-persistent mappings never write their sync times.
        if (!this.persistent)
        {
        	return;
        }
        
        ContentValues args = new ContentValues();
        args.put("lastStartSync", Long
                .valueOf(this.lastStartSync));
        args.put("lastEndSync", Long.valueOf(this.lastEndSync));

        // Update-then-insert: the existing row for dbId is updated first.
        int ret = context.getContentResolver()
                .update(LastSyncInf.CONTENT_URI, args,
                        "dbId=?", new String[] { this.dbId });
        
        // When no row matched, dbId is added to the values and a new row is inserted; it is left
        // out of the update because the selection already fixes it.
        if (ret == 0)
        {
            args.put("dbId", this.dbId);

            context.getContentResolver().insert(LastSyncInf.CONTENT_URI, args);
        }
    }

    /**
     * Reset mapping entries
     * 
     */
    public final void reset()
    {
        // Provider rows are deleted only when persistent, while the times and initial below are
        // reset in every case; ids, loadedIds and pending are left as they are.
        if (this.persistent)
        {
            context.getContentResolver().delete(LastSyncInf.CONTENT_URI,
                    "dbId=?",
                    new String[] { this.dbId });
            context.getContentResolver().delete(Ids.CONTENT_URI,
                    "dbId=?", new String[] { this.dbId });
        }
        this.lastStartSync = 0;
        this.lastEndSync = 0;
        this.initial = true;
        if (logging)
        Log.d(CoreConfig.serviceName, "SYNC - BMapping, reset() - everything is reseted");
    }

	/**
	 * Deletes only Ids rows whose extraLParam holds this account id, which is the column
	 * addSyncInf fills with the account id; LastSyncInf is untouched.
	 */
	public static void removeByAccount(Context context, int a_DbId, long a_accountId)
	{
        context.getContentResolver().delete(Ids.CONTENT_URI, "dbId=? AND extraLParam=?", new String[] { Integer.toString(a_DbId), String.valueOf(a_accountId) });
        if(logging) Log.d(CoreConfig.serviceName, "SYNC - BMapping, removeAll() with a_DbId " + a_DbId + " a_ExtraLParam = " + a_accountId);
	}
	
    /** Removes all data mappings */
    public static void removeAllForDbIds(Context context, int[] a_dbIds)
    {
    	if(logging) Log.d(CoreConfig.serviceName, "SYNC - BMapping, removeAll() with dbIds = " + Arrays.toString(a_dbIds));
    	
    	// A null array does nothing; an empty array reaches the tmpIn check below and only logs a
    	// warning.
    	if (a_dbIds == null)
    	{
    		return;
    	}
    	
    	String tmpIn = "", in = "";
    	String[] args = new String[a_dbIds.length];
    	StringBuilder si = new StringBuilder();
    	int i = 0;
    	
    	// One placeholder per id, for example {3, 7} gives "?,?," and args ["3", "7"], trimmed
    	// below to " IN (?,?)".
    	for (int j : a_dbIds)
        {
    		si.append("?,");
            args[i++] = Integer.toString(j);
        }

    	tmpIn = si.toString();
    	
    	if(tmpIn.length() == 0)
    	{
    		Log.w(CoreConfig.serviceName, "SYNC - BMapping, removeAll() with invalid databases.");
    		return;
    	}

    	in = " IN (".concat(tmpIn.substring(0, tmpIn.length() - 1)).concat(")");
    	
    	int ret1, ret2;
    	
        // The same IN clause and arguments clear both tables for all listed databases.
        ret1 = context.getContentResolver().delete(LastSyncInf.CONTENT_URI, "dbId" + in, args);
        ret2 = context.getContentResolver().delete(Ids.CONTENT_URI, "dbId" + in, args);
		if(logging) Log.d(CoreConfig.serviceName, "SYNC - BMapping, removeAll() - deleted entries: lastsyncinf=" + ret1 + ", mapping="+ret2);
    }

    
    public final void addSyncInf(TSyncId a_syncId, boolean a_wait)
    {
        if (persistent)
        {
            ContentValues values = new ContentValues();

            values.put("dbId", this.dbId);
            values.put("itemId", a_syncId.getId());
            values.put("hashcode", Long.valueOf(a_syncId.getHashcode()));
            values.put("status", Integer.valueOf(a_syncId.getStatus()));
            values.put("syncId", a_syncId.mServerId);
            values.put("extraLParam", a_syncId.getAccountId());
            // The server etag is stored in extraSParam and the account id in extraLParam.
            values.put("extraSParam", a_syncId.getServerEtag());
			
			// syncDate is written only when positive, so a zero date leaves the column to whatever
			// the provider stores by default.
			if(a_syncId.getSyncDate() > 0)
			{
				values.put("syncDate", Long.valueOf(a_syncId.getSyncDate()));
			}

			if (a_wait)
            {
	            // The collector is created lazily and shared by add, update and delete until
	            // commitBatch applies and drops it.
	            if(this.batchCollector == null)
	            {
	            	this.batchCollector = new BatchModeCollector(context, Sync.AUTHORITY);
	            }
	            this.batchCollector.addInsert(ContentProviderOperation.newInsert(Ids.CONTENT_URI).withValues(values).build());
	        }
	        else
	        {
	            context.getContentResolver().insert(Ids.CONTENT_URI, values);
	        }
        }
        
        // An existing in-memory entry is kept, so a repeated add inserts a row but does not
        // replace the object held in ids.
        if(!ids.containsKey(a_syncId.getId()))
        {
            ids.put(a_syncId.getId(), a_syncId);
        }
        
        if(logging) Log.d(CoreConfig.serviceName, "SYNC - addSyncInf() - Add Id = " + a_syncId.getId() + " Hash code = " + a_syncId.getHashcode());    
    }
    
    /** Returns the columns to read from the ids table. */
    private String[] getColumns()
    {
    	// The etag column is only read when etags are used
    	if(this.withEtag)
    	{
    		return COLUMNS_WITH_ETAG;
    	}
    	else
    	{
    		return COLUMNS;
    	}
    	
    }
    
    public final void updateSyncInf(String a_id, String a_serverId,
            long hash, int status, long a_syncDate, String a_serverEtag, boolean a_wait)
    {
        if (persistent)
        {
            ContentValues values = new ContentValues();

            values.put("hashcode", Long.valueOf(hash));
            values.put("status", Integer.valueOf(status));
            values.put("syncId", a_serverId);
            // The row is selected by itemId and dbId; extraLParam (the account) is not changed by
            // an update.
            values.put("extraSParam", a_serverEtag);

            if(a_syncDate > 0)
            {
                values.put("syncDate", Long.valueOf(a_syncDate));
            }

			if (a_wait)
            {
	            if(this.batchCollector == null)
	            {
	            	this.batchCollector = new BatchModeCollector(context, Sync.AUTHORITY);
	            }
	            this.batchCollector.addUpdate(ContentProviderOperation.newUpdate(Ids.CONTENT_URI).withValues(values).withSelection("itemId=? and dbId=?", new String[] { a_id, this.dbId }).build());
	        }
	        else
	        {
	            context.getContentResolver().update(Ids.CONTENT_URI, values,
	                    "itemId=? and dbId=?",
	                    new String[] { a_id, this.dbId });
	        }
        }
        // Only the status is copied into an existing in-memory entry; the hash, server id and etag
        // there stay unchanged, and a missing id is not created.
        if(this.ids.containsKey(a_id))
        {
            TSyncId syncId = this.ids.get(a_id);
            syncId.mStatus = status;
            this.ids.put(a_id, syncId);
        }
    }

    public final void deleteSyncInf(String a_id, boolean a_wait)
    {
        if (persistent)
        {
            String[] args = new String[] { a_id, this.dbId };

            if (a_wait)
			{
	            if(this.batchCollector == null)
	            {
	            	this.batchCollector = new BatchModeCollector(context, Sync.AUTHORITY);
	            }
	            // Queued as a delete with the same itemId and dbId selection used for the
	            // immediate path.
	            this.batchCollector.addDelete(ContentProviderOperation.newDelete(Ids.CONTENT_URI).withSelection("itemId=? and dbId=?", args).build());
	        }
	        else
	        {
	            context.getContentResolver().delete(Ids.CONTENT_URI, "itemId=? and dbId=?",
	                    args);
	        }
        }
        // The in-memory entry is removed even when the mapping is not persistent.
        ids.remove(a_id);
    }
    
    public final void commitBatch()
    {
    	if(logging) Log.d(CoreConfig.serviceName, "SYNC - BMapping - commitBatch()");
    	// Does nothing when no waited write has queued anything; afterwards the next waited write
    	// starts a new collector.
    	if(this.batchCollector != null)
    	{
    		this.batchCollector.commit();
    		this.batchCollector = null;
    	}
    }
    
    public final void removeSyncInf(String id)
    {
        // Removed immediately instead of being batched
        deleteSyncInf(id, false);
    }

    /**
     * Returns itemId to syncId for one database without needing an instance; the result is never
     * null and is empty when the cursor is null or has no rows.
     */
    public static Map<String, String> getServerIds(Context ctx, int a_DbaseID)
    {
    	if(logging) Log.d(CoreConfig.serviceName, "SYNC - getServerIds()");
    	Map<String, String> result = null;
        Cursor cur = ctx.getContentResolver().query(Ids.CONTENT_URI,
        		new String[] { "itemId", "syncId" },
                "dbId=?",
                new String[] { Integer.toString(a_DbaseID) }, null);
        if (cur != null)
        {
			try
			{
				if (cur.moveToFirst())
				{
					result = new HashMap<String, String>(cur.getCount());
	
					do
					{
						// If several rows share an itemId, the last one read wins.
						result.put(cur.getString(0), cur.getString(1));
					}
					while (cur.moveToNext());
				}
			}
			finally
			{
				cur.close();
			}
        }
        if (result == null)
        {
        	result = new HashMap<String, String>(0);
        }
        if(logging) Log.d(CoreConfig.serviceName, "SYNC - getServerIds(): found " + result.size() + " account(s) in mapping.");
    	return result;
    }

	public final boolean exists(String a_id)
	{
		// Looks only at ids, filled by loadIds and addSyncInf, so an id that is only buffered in
		// pending is reported as absent.
		if(TextUtils.isEmpty(a_id))
		{
			return false;
		}
		
		boolean out = this.ids != null && this.ids.containsKey(a_id);
		
		if(logging) Log.d(CoreConfig.serviceName, "SYNC - exist() - Id = " + a_id + " => " + out);
		return out;
	}
	
	/**
	 * Counts in-memory entries whose mStatus is 0; for example, statuses 0, 1, 0 give 2.
	 */
	public final int countPending()
	{
        int out = 0;

        if (this.ids != null && this.ids.size() > 0)
        {
            Set<Map.Entry<String, TSyncId>> entries = this.ids
                    .entrySet();

            for (Map.Entry<String, TSyncId> entry : entries)
            {
            	if(entry != null)
            	{
					TSyncId syncId = entry.getValue();
					if (syncId != null
                        && syncId.mStatus == 0)
						{
							out++;
						}
            	}
            }
        }
		
		return out;
	}
	
	/**
	 * Groups the status-0 entries by account, for example accounts 5, 5, 9 give {5=2, 9=1}; keys
	 * appear in the order they are first met while iterating the HashMap.
	 */
	public final LinkedHashMap<Long, Integer> countPendingByAccount()
	{
		LinkedHashMap<Long, Integer> pending = new LinkedHashMap<Long, Integer>();

		if (this.ids != null && this.ids.size() > 0)
		{
		    Set<Map.Entry<String, TSyncId>> entries = this.ids
		            .entrySet();

		    for (Map.Entry<String, TSyncId> entry : entries)
		    {
		    	if(entry != null)
		    	{
		            TSyncId syncId = entry.getValue();
		            if (syncId != null
		                    && syncId.mStatus == 0)
					{
			    		Integer current = pending.get(syncId._accountId);
			    		try
			    		{
			    			pending.put(syncId._accountId, (current == null ? 1 : current + 1));
			    		}
			    		catch(UnsupportedOperationException unsuportedEx)
			    		{
			    			Log.e(CoreConfig.serviceName, "SYNC - MAPPING: Bad value of source. ", unsuportedEx);
			    		}
					}
		    	}
		    }
		}
		return pending;
	}


	/**
	 * Reads only columns 0 to 4, ignoring any etag; when the cursor is not null, ids is replaced
	 * even if no rows come back, and when it is null the old map is kept.
	 */
	public final void loadIds()
	{
        Cursor cur = context.getContentResolver().query(
                Ids.CONTENT_URI, getColumns(),
                "dbId=?",
                new String[] { this.dbId }, null);
        if (cur != null)
        {
        	try 
            {
               	ids = new HashMap<String, TSyncId>(cur.getCount());
    			int hashcode = -1;
    			int status = -1;
    			
    			String newId = null;
    			String deviceId = null;
    			long accountId = 0;
    			
    			// A plain while loop works because a fresh cursor starts before the first row.
    			while(cur.moveToNext())
            	{
                    newId = cur.getString(0);
					hashcode = cur.getInt(1);
					status = cur.getInt(2);
    				deviceId = cur.getString(3);
    				accountId = cur.getLong(4);
					
    				if(logging) Log.d(CoreConfig.serviceName,
    						"SYNC - loadSyncInf() - Read Id = " + newId +
    						" syncId = " + deviceId +
    						" Hash code = " + hashcode +
    						" status = " + status);
                    
                    TSyncId syncId = new TSyncId(newId, deviceId,
    					hashcode, false, true, status);
                    syncId.setAccountId(accountId);
                    ids.put(newId, syncId);            	
            	}
            }
            finally
            {
            	cur.close();
            }
        }
	}
	
}
