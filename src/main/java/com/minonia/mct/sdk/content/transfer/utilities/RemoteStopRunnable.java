package com.minonia.mct.sdk.content.transfer.utilities;

// Called after ending remote transfer in a separate Thread.
class RemoteStopRunnable implements Runnable
{
    final TransferHandler handler;

    RemoteStopRunnable(TransferHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void run()
    {
        // Runs on its own thread so stop() is not held up by this call.
        this.handler.mRemote.stop();
    }
}
