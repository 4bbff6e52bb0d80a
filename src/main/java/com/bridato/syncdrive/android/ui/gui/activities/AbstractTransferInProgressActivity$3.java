/*
 * Handler callback that takes only messages whose code is 245, the code postProgress sends, and
 * passes their data bundle to handleProgressUpdate. Returning false for any other code leaves the
 * message to the Handler's own handling.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Handler;
import android.os.Message;

class AbstractTransferInProgressActivity$3
  implements Handler.Callback
{
  final AbstractTransferInProgressActivity activity;

  AbstractTransferInProgressActivity$3(AbstractTransferInProgressActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean handleMessage(Message message)
  {
    // 245 marks a transfer progress update
    if (message.what != 245)
      return false;
    this.activity.handleProgressUpdate(message.getData());
    return true;
  }
}
