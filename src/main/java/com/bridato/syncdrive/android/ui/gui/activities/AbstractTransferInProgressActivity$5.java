/*
 * Runnable that resumes the activity's transfer when a service is bound. Any exception from the
 * call is caught and logged, so the worker thread ends quietly.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

class AbstractTransferInProgressActivity$5
  implements Runnable
{
  /**
   * Must be assigned before run: run reads it without a null check.
   */
  AbstractTransferInProgressActivity activity;

  @Override
  public void run()
  {
    try
    {
      if (this.activity.transferService != null)
        this.activity.transferService.resumeTransfer();
      return;
    }
    catch (Exception e)
    {
      this.activity.mLog.error(ContentTransferBaseActivity.TAG, "ERROR pauseTransfer()");
    }
  }
}
