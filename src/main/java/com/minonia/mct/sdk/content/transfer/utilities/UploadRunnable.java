/*
 * Worker body for upload(). Exceptions are logged rather than rethrown, and the finally block
 * clears the running state and the thread, then applies the auto wifi forget setting.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

class UploadRunnable implements Runnable
{
	final TransferHandler handler;

	UploadRunnable(TransferHandler transferHandler)
	{
		handler = transferHandler;
	}

	@Override
	public void run()
	{
		try {
			this.handler.mIsRunning = true;
			TransferHandler.mStopRequested = false;
			this.handler.upload();
		} catch (Exception e2) {
			this.handler.mLogger.error("TransferHandler", "upload(): ", e2, new Object[0]);
		} finally {
			this.handler.afterTransferThreadRun();
			this.handler.handleAutoWifiForget();
		}
	}
}
