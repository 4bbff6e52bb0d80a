/*
 * Sends the user.finished status from its own thread; sendUserFinished starts it.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

class UserFinishedRunnable implements Runnable
{
    final TransferHandler handler;

    UserFinishedRunnable(TransferHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void run()
    {
        this.handler.sendUserFinishedStatus();
    }
}
