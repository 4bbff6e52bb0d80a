/*
 * Drives one database's server-to-client retrieval, or its client-initiated send, within a sync
 * session. For sync type 2001, `writeGet` sends a Get for each item ref, `processResults` saves
 * each returned item through a `BDataManager`, records per-item results and builds map items, and
 * `writeMap` reports the new client ids back. For sync type 2003, `writeGet` writes an Add command
 * instead. Type 2002 results only report counts and sizes to the listener. `lastMsgId` and
 * `lastMsgNo` hold the command id and message number of the last request written, and
 * `matchesMessage` compares incoming responses against them.
 */
package com.vallevel.sync.client.engine.engineclient;

import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.parser.BSyncMLWriter;
import com.vallevel.sync.client.engine.parser.SyncParserException;
import com.vallevel.sync.client.engine.parser.TFilter;
import com.vallevel.sync.client.engine.parser.TGet;
import com.vallevel.sync.client.engine.parser.TItem;
import com.vallevel.sync.client.engine.parser.TMap;
import com.vallevel.sync.client.engine.parser.TMapItem;
import com.vallevel.sync.client.engine.parser.TOutputStream;
import com.vallevel.sync.client.engine.parser.TProperty;
import com.vallevel.sync.client.engine.parser.TResults;
import com.vallevel.sync.client.engine.parser.TSourceTarget;
import com.vallevel.sync.client.engine.parser.TSyncCmd;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public class BCmdsEngine
{
	private TDataBaseParameters dbParams;
	private TSyncInf syncInf;
	private BSyncManager syncManager;
	private ISyncEvent syncEvent;
	private BDataManager dataManager;
	private ArrayList<TMapItem> mapItems;
    private int lastMsgId;
    private int lastMsgNo;
	private boolean terminated;
	private boolean started;
    /**
     * Maps a server source URI to the client id to use when a result comes back without a target;
     * it is null whenever it holds no entries.
     */
    private Hashtable<String, String> virtualIdMap;
    /**
     * Counts items fully received, so that truncated chunks of one item share a single progress
     * index.
     */
    private int itemCount;
	
	public BCmdsEngine(BSyncManager syncManager, TDataBaseParameters dbParams, ISyncEvent event,
	                DataInputStream dis, String deviceId) throws IOException
	{
		// Every field is reset before assignment, so `mapItems` and `dataManager` stay null unless
		// the sync type is 2001.
		this.dbParams = null;
		this.syncInf = null;
		this.syncManager = null;
		this.syncEvent = null;
		this.dataManager = null;
		this.mapItems = null;
		this.terminated = false;
		this.started = false;
		this.virtualIdMap = null;
		this.itemCount = 0;

		this.syncManager = syncManager;
		this.dbParams = dbParams;
		this.syncEvent = event;
		this.syncInf = new TSyncInf();
		if(dis != null)
		{
			// Virtual ids are loaded before the type check, so a mapping can exist even for types
			// that never read it.
			loadVirtualIds(dis);
		}
		
        // Only type 2001 needs a data manager and map list, because only that type saves incoming
        // items locally.
        if(this.dbParams.syncType == 2001)
        {
        	this.mapItems = new ArrayList<TMapItem>();
    		HashMap<String, Object> params = new HashMap<String, Object>();
    		params.put("SE", this.syncEvent);

    		if(this.dbParams.ui != null)
    		{
    			params.put("UI", this.dbParams.ui);
			}

    		// Create data manager
    		this.dataManager = new BDataManager(this.syncManager.getConnectorFactory(), event, this.dbParams.dbId, params, null, this.syncManager.getSyncInfos().getContext(), true);
		}
	}

	public final TDataBaseParameters getDbParams()
	{
		return this.dbParams;
	}

	/**
	 * Callers must have built the engine with type 2001 for the Get path, since it uses the data
	 * manager created in the constructor.
	 */
	public final void writeGet(BSyncMLWriter writer) throws SyncException, IOException
	{
        //-------------------------------------------
		// Synchronization type
        //-------------------------------------------
	    if(this.dbParams.syncType == 2001)
	    {
	    	TGet get = new TGet();

	    	// The session must be opened before `getLocalId`, `getParameters` and the filter
	    	// getters are queried below.
	    	this.dataManager.openSession(2001, false);
	        get.cmdId = this.syncManager.nextCmdId();
	        get.uri = this.dataManager.getLocalId();

	        String str = this.dataManager.getParameters();
	        if(str != null)
	        {
	        	// Extra parameters from the data manager are appended directly to the local id to
	        	// form the request URI.
	        	get.uri += str;
			}

            // One item is built per item ref, so an empty ref array produces a Get with no items.
            get.items = new TItem[this.dbParams.itemRefs.length];

			for (int i = 0; i < this.dbParams.itemRefs.length; i++)
			{
                get.items[i] = new TItem();
                get.items[i].target = new TSourceTarget();
                get.items[i].target.locUri = this.dbParams.itemRefs[i].target;
                if(this.dbParams.itemRefs[i].source != null &&
           			this.dbParams.itemRefs[i].source.length() > 0)
                {
                	get.items[i].source = new TSourceTarget();
                	get.items[i].source.locUri = this.dbParams.itemRefs[i].source;
				}

                //-------------------------------------------
        		// Specify the filter in case there are filtered fields or filtered part of data to get
                //-------------------------------------------
                TSourceTarget itemDef = get.items[i].target;
                String filterItem = this.dataManager.getFilterRecord();
                TProperty[] filterFields = this.dataManager.getFilterFields();
                // A filter record from the data manager takes precedence and is sent as inclusive;
                // the configured `dbParams.filter` is used only when the data manager returns
                // none.
                if(filterItem != null)
                {
                	itemDef.filter = new TFilter();
                	itemDef.filter.record = filterItem;
                	itemDef.filter.filterType = "INCLUSIVE";
                }
                else if((this.dbParams.filter != null) &&
                		(this.dbParams.filter.length() > 0))
                {
                	itemDef.filter = new TFilter();
                	itemDef.filter.record = this.dbParams.filter;
                	itemDef.filter.fields = this.dbParams.filterProperties;
                }
                // Field filters follow the same precedence, and they replace any `fields` set just
                // above from `dbParams.filterProperties`.
                if(filterFields != null)
                {
                	if(itemDef.filter == null)
                    {
                    	itemDef.filter = new TFilter();
                    }
                	itemDef.filter.fieldsType = "application/vnd.syncml-devinf+wbxml";
                	itemDef.filter.fields = filterFields;
                }
                else if(this.dbParams.filterProperties != null &&
                		this.dbParams.filterProperties.length > 0)
                {
                	if(itemDef.filter == null)
                    {
                    	itemDef.filter = new TFilter();
                    }
    				itemDef.filter.fieldsType = "application/vnd.syncml-devinf+wbxml";
    				itemDef.filter.fields = this.dbParams.filterProperties;
                }
			}

	        //-------------------------------------------
	        // Send request
	        //-------------------------------------------
	        writer.writeGet(get);
	        // The command id and the message number are recorded together so that `matchesMessage`
	        // can tell responses from different messages apart.
	        this.terminated = false;
            this.lastMsgId = get.cmdId;
            this.lastMsgNo = this.syncManager.getMessageId();
	    }
	    else if(this.dbParams.syncType == 2003)
	    {
	    	writeSyncCmd(writer);
	    }
	}

	/**
	 * Builds an Add command that names each item ref's target and optional source, using the
	 * connector's local name.
	 */
	private void writeSyncCmd(BSyncMLWriter writer) throws SyncException
	{
		TSyncCmd syncCmd = new TSyncCmd(3);
		IDataConnector dataConnector = null;

		syncCmd.cmdId = this.syncManager.nextCmdId();
		
		// Refresh SyncML properties
        try
		{
			dataConnector = this.syncManager.getConnectorFactory().createConnector(this.dbParams.dbId, this.syncManager.getSyncInfos().getContext());
		}
		catch (IOException e)
		{
			// A failure to create the connector surfaces as sync error 20 with the I/O message.
			throw new SyncException(20, e.getMessage());
		}
        
        syncCmd.localName = dataConnector.getLocalName();
		
		syncCmd.items = new TItem[this.dbParams.itemRefs.length];

		for (int i = 0; i < this.dbParams.itemRefs.length; i++)
		{
			syncCmd.items[i] = new TItem();
			syncCmd.items[i].target = new TSourceTarget();
			syncCmd.items[i].target.locUri = this.dbParams.itemRefs[i].target;
			if(this.dbParams.itemRefs[i].source != null &&
          			this.dbParams.itemRefs[i].source.length() > 0)
            {
            	syncCmd.items[i].source = new TSourceTarget();
            	syncCmd.items[i].source.locUri = this.dbParams.itemRefs[i].source;
			}
		}

        try
		{
			writer.writeAddCmd(syncCmd);
		}
		catch (SyncParserException e)
		{
			// Both branches rethrow with the parser's exception type, so type 7 ends up mapped the
			// same way as every other type.
			if(e.getExceptionType() == 7)
	    	{
	    		throw new SyncException(7);
	    	}
	    	throw new SyncException(e.getExceptionType());
		}

		this.terminated = false;
		this.lastMsgId = syncCmd.cmdId;
		this.lastMsgNo = this.syncManager.getMessageId();
	}
	
	/**
	 * Handles one Results command. For type 2001 it saves the first item and returns its output
	 * stream, which may be null; for other types it returns null.
	 */
	public final TOutputStream processResults(TResults resultsAtom) throws IOException
	{
		TOutputStream oos = null;

        if(this.dbParams.syncType == 2001)
        {
			// Start notification 13 is sent only once per engine, on the first result, with the
			// total equal to the number of item refs.
			if(this.started == false)
            {
				this.started = true;

				this.syncInf.nbItems = dbParams.itemRefs.length;

        		if(this.syncEvent != null)
        		{
    	            this.syncEvent.onSyncEvent(13,
        	              this.dbParams.dbId, this.syncInf);
        		}
            }

        	//-------------------------------------------
    		// Virtual ID mapping
        	//-------------------------------------------
            if(this.virtualIdMap != null &&
            		resultsAtom.items[0].source != null &&
            		resultsAtom.items[0].source.locUri != null &&
            		(resultsAtom.items[0].target == null || resultsAtom.items[0].target.locUri == null))
            {
            	if(resultsAtom.items[0].target == null)
            	{
					resultsAtom.items[0].target = new TSourceTarget();
				}
            	resultsAtom.items[0].target.locUri = this.virtualIdMap.remove(resultsAtom.items[0].source.locUri);
            	if(this.virtualIdMap.size() == 0)
            	{
            		this.virtualIdMap = null;
            	}
            }

	        TSyncItem syncItem = new TSyncItem();

	        if(resultsAtom.items[0].target != null)
	        {
	            syncItem.ClientId = resultsAtom.items[0].target.locUri;
            }
	        else
	        {
	            // Without a target item, the command's target reference serves as the client id.
	            syncItem.ClientId = resultsAtom.targetRef;
	        }

	        if(resultsAtom.items[0].source != null)
	        {
	            syncItem.ServerId = resultsAtom.items[0].source.locUri;
            }

	        if(resultsAtom.items[0].targetParent != null)
	        {
	        	syncItem.ClientParentId = resultsAtom.items[0].targetParent.locUri;
            }

	        if(resultsAtom.items[0].sourceParent != null)
	        {
	        	syncItem.ServerParentId = resultsAtom.items[0].sourceParent.locUri;
            }

	        syncItem.EncodingType = resultsAtom.items[0].meta.format;
	        syncItem.Data = resultsAtom.items[0].data;
			syncItem.Truncated = resultsAtom.items[0].moreData;
			if(resultsAtom.items[0].meta.offset != null)
	            {
				syncItem.Offset = Integer.parseInt(resultsAtom.items[0].meta.offset);
	        }

    		int ret;
			// Once a save has returned 420, `lastError` becomes 8212. Every later item then skips
			// saving and is reported with 420 as well.
			if(this.dbParams.lastError != 8212)
    		{
	        	// Save item in the DS
	        	ret = this.dataManager.saveItem(syncItem);
	        	if(ret == 420)
	        	{
	        		this.dbParams.lastError = 8212;
				}
	            // If the data manager supplied an output stream without an id, the stream is
	            // labelled with the server id.
	            if(syncItem.Output != null && syncItem.Output.itemId == null)
	            {
	            	syncItem.Output.itemId = syncItem.ServerId;
				}
	            oos = syncItem.Output;
    		}
	        else
	        {
				ret = 420;
			}

            // A complete item advances the counter. A truncated chunk reuses the current count,
            // plus one when the data manager supports truncated items. For example, with 2 items
            // done, a truncated chunk reports index 3, and its final chunk raises the count to 3
            // and also reports 3.
            if(resultsAtom.items[0].moreData == false)
            {
    	        this.itemCount++;
            	this.syncInf.itemIndex = this.itemCount;
            }
            else
            {
    	        this.syncInf.itemIndex = this.itemCount;
            	if(this.dataManager.supportsTruncatedItem())
            	{
            		this.syncInf.itemIndex++;
            	}
			}
            if(resultsAtom.items[0].meta.size != null)
        {
	            this.syncInf.totalSize =
	            	Long.parseLong(resultsAtom.items[0].meta.size);
	        }

	        this.syncInf.display = syncItem.Display;
	        this.syncInf.itemId = syncItem.ServerId;
	        // The offset is seeded from the item's own offset only while it is zero, and each
	        // chunk's data length is then added to it. For example, a first chunk with offset 0
	        // and 1000 bytes gives 1000, and a following 500-byte chunk gives 1500.
	        if(this.syncInf.offset == 0)
	        {
	            this.syncInf.offset = syncItem.Offset;
	        }
	        if(resultsAtom.items[0].data != null)
	        {
	            this.syncInf.offset += resultsAtom.items[0].data.length;
        }
	        else
	        // Use stream length to set Offset
	        if(syncItem.Output != null)
	        {
	        	this.syncInf.offset = syncItem.Output.length;
	        }
	        this.syncInf.nbItems = dbParams.itemRefs.length;
        	if(this.syncEvent != null)
        	{
                this.syncEvent.onSyncEvent(
        	    		5,
        	    			this.dbParams.dbId, this.syncInf);
            }

	        // Progress data is reset only after the last chunk of an item, so a truncated item
	        // keeps accumulating across calls.
	        if(!syncItem.Truncated)
	        {
	        	this.syncInf.reset();
            }
	        // Only a save that returns 201 (added) produces a map item linking the new client id
	        // to the server id. A missing or empty client id turns that result into 500 with no
	        // map item.
	        if(ret == 201)
	        {
            	// Add a new map item
	            if(syncItem.ClientId == null || syncItem.ClientId.length() == 0)
	            {
	            	// No client id for the added item
	            	ret = 500;
	            }
	            else
	            {
		        	TMapItem mapItem = new TMapItem();
		        	mapItem.source = new TSourceTarget();
		        	mapItem.source.locUri = syncItem.ClientId;
		        	mapItem.target = new TSourceTarget();
		        	mapItem.target.locUri = syncItem.ServerId;
		            this.mapItems.add(mapItem);
		            }
	        }
				
	        // Results with code 213 get no sync result. Results are keyed by client id, so a
	        // repeated id replaces the earlier entry while keeping its original position in the
	        // ordered map.
	        if(ret != 213)
	        {
	        	if(syncItem.ClientId != null)
	        	{
	                // Add a new result describing sync operation

	                TSyncResult syncAtom = new TSyncResult();

	                syncAtom.itemId = syncItem.ClientId;
	                syncAtom.errorCode = ret;
	                syncAtom.action = 1;

	                if(this.dbParams.syncResults == null)
	                {
	                	this.dbParams.syncResults = new LinkedHashMap<String, TSyncResult>();
                }
	                this.dbParams.syncResults.put(syncAtom.itemId, syncAtom);
	            }
	        }
	        return oos;
        }
		else if(this.dbParams.syncType == 2002)
		{
			// Type 2002 uses only the first result: when it has at least two items, their data are
			// parsed as decimal text for the item count and the total size.
			if(this.started == false)
            {
				this.started = true;
				if(resultsAtom.items != null &&
						resultsAtom.items.length > 1)
		        {
	                this.syncInf.nbItems =
	                	Integer.parseInt(new String(resultsAtom.items[0].data));
	                this.syncInf.totalSize =
	                	Integer.parseInt(new String(resultsAtom.items[1].data));
        	        if(this.syncEvent != null)
        	        {
        		        this.syncEvent.onSyncEvent(
        	    		        13,
        	    			        this.dbParams.dbId, this.syncInf);
                    }
		        }
		    }
		}
		
        return oos;
	}

	/**
	 * The stream holds an int count followed by pairs of UTF strings. The second string of each
	 * pair becomes the key and the first the value.
	 */
	private void loadVirtualIds(DataInputStream dis)
	{
		this.virtualIdMap = new Hashtable<String, String>();
		try {
			int count = dis.readInt();
			for (int i = 0; i < count; i++)
			{
				String str1 = dis.readUTF();
				String str2 = dis.readUTF();
				this.virtualIdMap.put(str2, str1);
			}
        } catch(IOException e) {
        	// A read failure keeps whatever pairs were read before it, and an empty result leaves
        	// the map null.
        	Log.e(CoreConfig.serviceName , "SYNC", e);
        }
        if(this.virtualIdMap.size() == 0)
        {
        	this.virtualIdMap = null;
        }
	}

	/**
	 * Requires the type 2001 setup, since `mapItems` is null otherwise. Nothing is written when no
	 * item was added.
	 */
	public final void writeMap(BSyncMLWriter writer) throws IOException
	{
		if(this.mapItems.size() > 0)
		{
			TMap map = new TMap();
			map.cmdId = this.syncManager.nextCmdId();
			map.source = new TSourceTarget();
			map.source.locUri = this.dataManager.getLocalName();
			map.target = new TSourceTarget();
			// The map's source is the local name and its target is the local id, matching the id
			// used as the Get URI.
			map.target.locUri = this.dataManager.getLocalId();

			map.items = new TMapItem[this.mapItems.size()];
			this.mapItems.toArray(map.items); 
	
			writer.writeMap(map);
		}
	}

	public final void setTerminated(boolean value)
	{
		this.terminated = value;
	}

	public final boolean isTerminated()
	{
		return this.terminated;
	}

    public final boolean matchesMessage(int msgId, int msgNo)
    {
        // check msg no, to support multiple sessions
        return this.lastMsgId == msgId && this.lastMsgNo == msgNo;
    }
}
