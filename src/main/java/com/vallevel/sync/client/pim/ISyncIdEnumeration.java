package com.vallevel.sync.client.pim;

import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMException;

import java.util.Enumeration;
import java.util.List;

/** Enumerates the sync ids of the contacts to sync. */
@SuppressWarnings("rawtypes")
public interface ISyncIdEnumeration extends Enumeration
{
	// Each name falls back on the next one, so an enumeration may implement whichever of them it
	// knows: initialize / startEnumeration / init, getCount / countItems / size, close / closeCursor.
	default void initialize(int mode, IFields fields, ListIAdditionalPIM additional, List<Long> modifications) throws PIMException {
		startEnumeration(mode, fields, additional, modifications);
	}

	default int getCount() throws PIMException {
		return countItems();
	}

	default void close() {
		closeCursor();
	}

	default void startEnumeration(int mode, IFields fields, ListIAdditionalPIM additional, List<Long> modifications) throws PIMException {
		init(mode, fields, additional, modifications);
	}

	default void init(int mode, IFields fields, ListIAdditionalPIM additional, List<Long> modifications) throws PIMException {
		throw new UnsupportedOperationException("initialize");
	}

	default int countItems() throws PIMException {
		return size();
	}

	default int size() throws PIMException {
		throw new UnsupportedOperationException("getCount");
	}

	default void closeCursor() {
	}

	default void release() {
		close();
	}

	default int count() throws PIMException {
		return getCount();
	}
}
