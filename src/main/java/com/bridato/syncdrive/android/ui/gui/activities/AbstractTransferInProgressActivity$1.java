/*
 * Runnable that calls resumeRestore on the activity's transfer service on whatever thread runs it.
 * A RemoteException from the service is logged as an error rather than rethrown, so the thread
 * ends quietly.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.RemoteException;

class AbstractTransferInProgressActivity$1
  implements Runnable
{
  final AbstractTransferInProgressActivity activity;

  AbstractTransferInProgressActivity$1(AbstractTransferInProgressActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    try
    {
      this.activity.transferService.resumeRestore();
      return;
    }
    catch (RemoteException e)
    {
      this.activity.mLog.error(ContentTransferBaseActivity.TAG, "Exception in resumeRestore");
    }
  }
}
