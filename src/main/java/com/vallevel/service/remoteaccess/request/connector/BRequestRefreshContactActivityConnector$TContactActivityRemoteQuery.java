/*
 * A batch query for the contact-activity refresh that, once its name is set, holds the date filter
 * sent with that query and the total count read from Content-Range, both of which persistQueries
 * saves.
 */
package com.vallevel.service.remoteaccess.request.connector;

import com.vallevel.service.remoteaccess.RemoteAccessManager;

class BRequestRefreshContactActivityConnector$TContactActivityRemoteQuery extends BAbstractRequestBatchConnector.TRemoteQuery
	{
		public String date;
		final BRequestRefreshContactActivityConnector connector;
		public int contentRange = 0;
		
		BRequestRefreshContactActivityConnector$TContactActivityRemoteQuery(BRequestRefreshContactActivityConnector connector)
		{
			super(connector);
			this.connector = connector;
		}
		
		// Picks the date filter that was sent for the query of this name
		@Override
		public final void setName(String value)
		{
			super.setName(value);
			if(name.compareTo(RemoteAccessManager.QRETRIEVE_PERIOD1) == 0)
			{
				date = connector._stringParameters[2];
			}
			else if(name.compareTo(RemoteAccessManager.QRETRIEVE_PERIOD2) == 0)
			{
				date = connector._stringParameters[3];
			}
			else if(name.compareTo(RemoteAccessManager.QRETRIEVE_PERIOD3) == 0)
			{
				date = connector._stringParameters[4];
			}
			else if(name.compareTo(RemoteAccessManager.QRETRIEVE_6) == 0)
			{
				// QRETRIEVE_6 shares index 4 with QRETRIEVE_PERIOD3 because getQueryIcon is built
				// from _stringParameters[4] as well.
				date = connector._stringParameters[4];
			}
		}
	}
