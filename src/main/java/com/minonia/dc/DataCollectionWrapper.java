/*
 * Contract for one holder of the current, pending and MDI data collections, which lets callers
 * replace the pending one.
 */
package com.minonia.dc;

import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.datacollector.mdi.MdiDataCollection;

public interface DataCollectionWrapper {
	public DataCollection getCollection();
	public void setPendingCollection(DataCollection pendingCollection);
	public DataCollection getPendingCollection();
	public MdiDataCollection getMdiCollection();
}
