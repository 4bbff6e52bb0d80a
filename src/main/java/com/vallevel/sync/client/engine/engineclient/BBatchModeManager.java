package com.vallevel.sync.client.engine.engineclient;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.parser.TStatus;
import com.vallevel.sync.client.engine.parser.TSyncCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Matches TBatchContext&lt;TSyncCmd, TBatchCmd, TStatus&gt;
 * This ensures consistency when calling batches to collectors
 */
public class BBatchModeManager
{
    private List<TBatchContext> contexts;
    /**
     * Null until computeReplacedIds runs. flushCommands reads its size, so it must be computed
     * before flushing non-empty contexts.
     */
    private List<String> replacedIds;

    public BBatchModeManager()
    {
        contexts = new ArrayList<TBatchContext>();
    }

    public final List<TBatchContext> getContexts() {
        return this.contexts;
    }

    public final List<String> getReplacedIds() {
        return this.replacedIds;
    }

    /**
     * The first pass counts replaces (Type 2) so the list is sized exactly; for example, 5
     * contexts with 2 replaces give capacity 2. The second pass collects their client ids in
     * context order.
     */
    public final void computeReplacedIds()
    {
        int replaceCount = 0;

        for (TBatchContext ctx : contexts)
        {
            if (ctx.batchCmd != null)
            {
                if (ctx.batchCmd.Type == 2)
                    replaceCount++;
            }
        }


        replacedIds = new ArrayList<String>(replaceCount);

        for (TBatchContext ctx : contexts)
        {
            if (ctx.batchCmd != null)
            {
                if (ctx.batchCmd.Type == 2)
                {
                    this.replacedIds.add(ctx.batchCmd.SyncItem.ClientId);
                }
            }
        }
    }

    /**
     * A null client id is logged and ignored. status must be non-null; its 200 is overwritten by
     * the batch result at flush.
     */
    public final void addDelete(String clientId, TStatus status)
    {
        if (clientId == null)
        {
            Log.e(CoreConfig.serviceName , "SYNC -  deleteEntry: client ID not defined.");
            return;
        }
        TBatchContext ctx = new TBatchContext();
        status.code = 200;

        ctx.status = status;
        ctx.batchCmd = new TBatchCmd(3, null, clientId, null);
        this.contexts.add(ctx);
    }

    /**
     * A null item is ignored. An unmapped client id becomes an add (Type 1), and a mapped one with
     * a non-null ClientId becomes a replace (Type 2).
     */
    public final void addReplace(TSyncCmd cmd, TSyncItem item, TStatus status, BDataManager dataManager)
    {
        if (item == null)
            return;

        boolean isReplace = dataManager.isMappedId(item.ClientId);
        if (isReplace == false || (item != null && item.ClientId != null))
        {
            TBatchContext ctx = new TBatchContext();
            ctx.syncCmd = cmd;
            ctx.status = status;
            ctx.batchCmd = new TBatchCmd(isReplace?2:1, null, null, item);
            status.code = 200;
            this.contexts.add(ctx);
        }
        else
            Log.e(CoreConfig.serviceName , "SYNC -  replaceEntry: sync item not defined.");
    }

    /**
     * A status-only context (code 213) with no batch command. At flush its status is forwarded
     * unchanged.
     */
    public final void addStatus(TSyncCmd cmd, TStatus status)
    {
        TBatchContext ctx = new TBatchContext();
        ctx.syncCmd = cmd;
        ctx.status = status;
        ctx.batchCmd = null;
        status.code = 213;
        this.contexts.add(ctx);
    }

    /**
     * Runs the whole batch in one call, then forwards every status in insertion order. Mappings
     * are saved after all statuses, and pending SQL is always committed, even with no contexts.
     */
    public final void flushCommands(BSyncManager syncManager, ISyncEngine engine, BDataManager dataManager,
            TDataBaseParameters dbParams, int totalItems)
    {
        IBatchModeCollector.BatchModeResult result = null;
        Integer retCode;


        if(contexts.size() > 0)
        {
    		result = dataManager.runBatch(this, dbParams, totalItems);

            // we keep references to all items that need to update mapping/add information in DB
            List<TBatchCmd> mapped = null;
            // The mapped list exists only when the batch returned virtual id mappings.
            if (result.mapVirtualIds != null)
                mapped = new ArrayList<TBatchCmd>(result.mapVirtualIds.size());

            // We also keep a Map between the TSyncItem old info and it's new SyncId
            Map<TSyncItem, TSyncId> map = null;
            if (this.replacedIds.size() > 0)
                map = new HashMap<TSyncItem, TSyncId>(this.replacedIds.size());
            
            for (TBatchContext ctx : contexts)
            {
                // Without a batch command, we simply send the status back and continue.
                if (ctx.batchCmd == null)
                {
                    syncManager.addStatus(ctx.status);
                    continue;
                }

                // we get the key of the error. can be the virtual id, or the client id.
                String key;
                // Errors are keyed by virtual id for adds, by the item's client id for replaces,
                // and by item id for deletes.
                if (ctx.batchCmd.Type == 1)
                    key = ctx.batchCmd.VirtualId;
                else if (ctx.batchCmd.Type == 2)
                    key = ctx.batchCmd.SyncItem.ClientId;
                else // (ctx.batchCmd.Type == 3)
                    key = ctx.batchCmd.ItemId;

                // we try to get the error code for the action.
                retCode = key == null || result.cmdErrors == null?null:result.cmdErrors.get(key);

                // if errored update TBatchCmd
                if (retCode != null)
                {
                    ctx.batchCmd.RetCode = retCode.intValue();
                }
                // if add, and the add was OK, we prepare mapping update for DB
                else if (ctx.batchCmd.Type == 1 && ctx.batchCmd.RetCode == 201 && !TextUtils.isEmpty(ctx.batchCmd.VirtualId) && result.mapVirtualIds != null)
                {
                    // we get the actual Id from the virtualId mapped in DB.
                    String clientId = result.mapVirtualIds.get(ctx.batchCmd.VirtualId);
                    
                    // We skip null or empty ids.
                    if (!TextUtils.isEmpty(clientId))
						{
                        // we save the info back in order to save it in the TSyncItem
                        ctx.batchCmd.SyncItem.ClientId = clientId;
                        // we make sure Sync Id exits
                        if (ctx.batchCmd.SyncId != null)
							{
                            // we update the Id in SyncId in order to map it in DB
                            ctx.batchCmd.SyncId._id = clientId;
                            // add it to the list in order to map it in one call.
                            mapped.add(ctx.batchCmd);
							}
                        else
                            //otherwise log it
                            Log.e(CoreConfig.serviceName , "SYNC - endSync: added item hasn't SyncId.");
						}
                	}
                // if Replace, and the replaced worked we prepare the mapping update in order to change sync items.
                else if (ctx.batchCmd.Type == 2 && ctx.batchCmd.RetCode == 200)
                {
                	// if the replace worked we add it to replace map.
                	map.put(ctx.batchCmd.SyncItem, ctx.batchCmd.SyncId);
                }
                
                // Add and replace statuses start at 200, so they are always rewritten with the
                // batch code. For example, an add returning 201 reports 201.
                if (ctx.status.code != 201 || ctx.batchCmd.RetCode != 200)
				{
                    // here we update the status to make it fit the current call
                	ctx.status.code = ctx.batchCmd.RetCode;
				}
                
                syncManager.addStatus(ctx.status);

                // we use synch mark if Syncitem is null
                if (ctx.batchCmd.SyncItem == null)
                {
                    if (ctx.status.itemRef != null)
                        engine.addSyncResult(ctx.status.itemRef, false, 3, ctx.status.code, null);

                }
                else
                // if the call is binded to a syncitem we use it to inform listener
                    engine.onItemStatus(ctx.syncCmd, ctx.status, ctx.batchCmd.SyncItem);
			}

            // we check if we have any mapping to save
            if (mapped != null && mapped.size() > 0 || map != null && map.size() > 0)
            {
                // first we send all data at once to the DB layer.
                dataManager.batchSaveItems(mapped, map);
                // we then call mapping.
                dataManager.updateBatchMapping(mapped, map);
        }
        }
        // we then flush all pending sql requests.
        dataManager.commitMapping();

        // clean the data
        contexts.clear();
        // Dropped after the flush, so the next flush needs computeReplacedIds again.
        if(replacedIds != null)
        {
            replacedIds.clear();
		replacedIds = null;
	}
    }
}
