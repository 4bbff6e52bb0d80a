package com.vallevel.sync.client.pim;

import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMException;

import java.util.Enumeration;
import java.util.List;

/** Enumerates the sync ids of the contacts to sync. */
@SuppressWarnings("rawtypes")
public interface ISyncIdEnumeration extends Enumeration
{
	void initialize(int mode, IFields fields, ListIAdditionalPIM additional, List<Long> modifications) throws PIMException;

	int getCount() throws PIMException;

	void close();
}
