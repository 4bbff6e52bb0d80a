package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.os.RemoteException;

import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.ui.adapters.MctSelection;

/**
 * Restore-prepare worker started by ContentRestoreActivity.startTransfer. It applies the user's
 * selection to the SDK's restore DB, points the transfer service at the cloud store, and then
 * ContentRestoreActivity$3$1 opens RestoreInProgressActivity, which starts the restore.
 */
class ContentRestoreActivity$3
  implements Runnable
{
  final ContentRestoreActivity activity;

  ContentRestoreActivity$3(ContentRestoreActivity contentRestoreActivity)
  {
    activity = contentRestoreActivity;
  }

  @Override
  public void run()
  {
    if (activity.adapter != null)
    {
      for (MctSelection selection : activity.adapter.getAllItems())
      {
        activity.mMobileContentTransfer.setCategorySelected(selection.getKey(), selection.isChecked(), 0);
      }
    }
    try
    {
      if (activity.transferService != null)
      {
        activity.transferService.connect(MobileContentTransfer.REMOTE_STORAGE_MANAGER_TAG_CLOUD, null, 0, false);
      }
    }
    catch (RemoteException remoteException)
    {
      activity.mLog.log("ContentRestoreActivity[Dynamic]", "prepareTransfer(), connect to cloud failed", remoteException, new Object[0]);
    }
    activity.runOnUiThread(new ContentRestoreActivity$3$1(this));
  }
}
