/*
 * Singleton holder of three collections, created by injection. The current and MDI collections
 * stay fixed for the holder's life, while the pending one can be replaced through its setter.
 */
package com.minonia.dc;

import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.datacollector.mdi.MdiDataCollection;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DataCollectionWrapperImpl implements DataCollectionWrapper {
	/**
	 * Each field starts with a new empty collection, so the getters return a usable object before
	 * any setter runs.
	 */
	DataCollection collection = new DataCollection();
	DataCollection pendingCollection = new DataCollection();
	MdiDataCollection mdiCollection = new MdiDataCollection();
	
	@Inject
	public DataCollectionWrapperImpl() {

	}

	@Override
	public final synchronized DataCollection getCollection() {
		return collection;
	}
	
	/**
	 * @return the pendingCollection
	 */
	@Override
	public final DataCollection getPendingCollection() {
		return pendingCollection;
	}

	/**
	 * @param pendingCollection the pendingCollection to set
	 */
	@Override
	public final void setPendingCollection(DataCollection pendingCollection) {
		// Only the reference is replaced, so a caller that still holds the previous pending
		// collection keeps that object.
		this.pendingCollection = pendingCollection;
	}	

	@Override
	public final MdiDataCollection getMdiCollection() {
		return mdiCollection;
	}
	
}
