/*
 * Sends one progress Status to the peer on its own thread. broadcastTallies builds it from the
 * category snapshot, the current category name and the wire statistic's time estimate for the
 * bytes still remaining.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.Status;

class ProgressSendRunnable implements Runnable
{
	final TransferHandler handler;
	final ItemCategory itemCategories[];
	final String catName2Send;
	final AllTransferableCategories statsObj;

	ProgressSendRunnable(TransferHandler handler, ItemCategory itemCategories[], String catName2Send,
			AllTransferableCategories statsObj)
	{
		this.handler = handler;
		this.itemCategories = itemCategories;
		this.catName2Send = catName2Send;
		this.statsObj = statsObj;
	}

	@Override
	public void run()
	{
		try {
			// A P2PException ends only this send attempt; it is neither retried nor reported.
			handler.mClient.sendStatus(new Status("progress", itemCategories, catName2Send, handler.mWireStat.calculateMilliseconds(statsObj
							.getBytesRemaining())), 10000, new Canal(handler));
		} catch (P2PException e) {
		}
	}
}
