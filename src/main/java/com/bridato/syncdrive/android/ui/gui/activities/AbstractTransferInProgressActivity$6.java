/*
 * Runnable that stopTransferAsync runs on a new thread to stop the transfer. It does nothing when
 * no service is bound and logs a debug line once stopTransfer returns. Any exception is logged at
 * debug level together with its stack trace.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

class AbstractTransferInProgressActivity$6
  implements Runnable
{
  final AbstractTransferInProgressActivity activity;

  AbstractTransferInProgressActivity$6(AbstractTransferInProgressActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    try
    {
      if (this.activity.transferService != null)
      {
        this.activity.transferService.stopTransfer();
        this.activity.mLog.debug(ContentTransferBaseActivity.TAG, "stopTransfer() was executed");
      }
      return;
    }
    catch (Exception e)
    {
      this.activity.mLog.debug(ContentTransferBaseActivity.TAG, "ERROR stopTransfer()", e, new Object[0]);
    }
  }
}
