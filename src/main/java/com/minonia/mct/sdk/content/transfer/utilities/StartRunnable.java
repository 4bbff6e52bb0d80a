/*
 * Worker body run on mTransferThread when the handler is in cloud mode. It brackets runDownload
 * with status messages to the peer and always releases the handler's transfer state afterwards.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.p2p.containers.Status;

// Downloads the transfer content and starts the restore afterwards
class StartRunnable implements Runnable
{
	final TransferHandler handler;

	StartRunnable(TransferHandler transferHandler)
	{
		handler = transferHandler;
	}

	@Override
	public void run()
	{
		try {
			handler.mIsRunning = true;
			// Clears a stop left over from an earlier run before the download loops start polling
			// it.
			TransferHandler.mStopRequested = false;
			if (handler.mClient != null) {
				handler.mClient.sendStatus(new Status(Status.Statuses.started), 10000, new Canal(handler));
			}
			handler.runDownload();
			// user.finished is sent only after an unstopped run against a cloud remote.
			if (handler.mClient != null && !TransferHandler.mStopRequested && handler.isCloud()) {
				handler.mLogger.debug("TransferHandler", "just sent complete and isCloud() - about to send user.finished...");
				handler.sendUserFinishedStatus();
			}
		} finally {
			// Runs even if runDownload throws: the scanner is released and mTransferThread
			// cleared, so start can create a new worker.
			handler.disconnectScanner();
			handler.afterTransferThreadRun();
			if (handler.isCloud()) {
				handler.handleAutoWifiForget();
			}
		}
	}
}
