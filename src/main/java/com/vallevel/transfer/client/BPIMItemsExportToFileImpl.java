package com.vallevel.transfer.client;

import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.IDataConnector;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;

import java.io.IOException;
import java.util.HashMap;

/**
 * Base Class for PIM components Items Export, backed by a data connector
 */
public abstract class BPIMItemsExportToFileImpl implements PIMItemsExportToFile {
	private static final String logTag = BPIMItemsExportToFileImpl.class.getSimpleName() + " - ";

	/**
	 * Connector giving access to the items of the exported component
	 */
	protected IDataConnector connector;

	/**
	 * current sync Id to be used for operations
	 */
	private TSyncId syncId;

	/**
	 * Does not set connector; subclasses must assign it in their constructor before start() is
	 * called.
	 */
	public BPIMItemsExportToFileImpl() throws IOException {
	}

	/**
	 * Initializes and opens the connector and builds the list of item ids
	 */
	@Override
	public final void start() throws IOException {
		final HashMap<String, Object> syncParams = new HashMap<String, Object>();
		
		// SyncException is logged and rethrown as IOException, so callers see when the
		// connector failed to initialise.
		try {
			connector.init(syncParams, null);
			connector.open(203);
			connector.createListIds(true, false, 0);
		
		} catch (SyncException e) {
			Log.e(CoreConfig.serviceName, logTag, e);
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public final int getCount() {
		try {
			return connector.getCount();
		} catch (SyncException e) {
			Log.e(CoreConfig.serviceName, logTag, e);	
		}
		// Returns 0 on failure, so a failed count looks like an empty component.
		return 0;
	}

	@Override
	public final boolean hasNext() {
		return connector.hasNextId();
	}

	@Override
	public final long getId() {
		// syncId is only set by moveNext(), so call moveNext() before getId() or getData().
		return Long.valueOf(syncId.getId());
	}

	@Override
	public final void close() {
		try {
			connector.close(null);
		} catch (SyncException e) {
			Log.e(CoreConfig.serviceName, logTag, e);
		}
	}

	/*-************************************************************************/
	/** ACCESSOR                                                               */

	@Override
	public final boolean moveNext() {
		// move pointer to next item
		boolean moved = false;
		
		try {
			syncId = connector.nextSyncId(true);
			// Reports whether more ids remain after advancing, not whether this advance worked;
			// moving onto the last item returns false although syncId is valid.
			moved = connector.hasNextId();
		
		} catch (SyncException e) {
			Log.e(CoreConfig.serviceName, logTag, e);
		}
		
		return moved;
	}

	@Override
	public final byte[] getData() {
		TSyncItem item = null;

		try {
			// Returns null on failure or missing entry; callers skip such items.
			item = connector.getEntry(syncId, 0, false);
			
			if(null != item) {
				return item.Data;
			}
		} catch (SyncException e) {
			Log.e(CoreConfig.serviceName, logTag, e);
		}
		
		return null;
	}
}
