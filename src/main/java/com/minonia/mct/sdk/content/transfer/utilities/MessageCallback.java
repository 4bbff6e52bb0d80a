/*
 * Reply callback for status messages sent to the peer; success, failure and timeout all count
 * alike as one finished reply.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.p2p.callbacks.IMessageCallback;
import com.minonia.p2p.common.P2PException;

class MessageCallback implements IMessageCallback
{
	final TransferHandler handler;

	MessageCallback(TransferHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public final void onSuccess()
	{
		// finish task
		canProceedPostTransfer();
	}

	@Override
	public final void onFailure(P2PException e)
	{
		// finish task
		canProceedPostTransfer();
	}

	@Override
	public final void onTimeout()
	{
		// finish task
		canProceedPostTransfer();
	}

	private void canProceedPostTransfer()
	{
		// The counter starts at 2: the first reply takes it to 1 and the second to 0, and only
		// that second reply calls handleAutoWifiForget.
		boolean iAmLastOne = (handler.postTransferPendingCallbacks.decrementAndGet() == 0);
		if (iAmLastOne) {
			handler.handleAutoWifiForget();
		}
	}
}
