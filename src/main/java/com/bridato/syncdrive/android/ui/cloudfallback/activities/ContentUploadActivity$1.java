/*
 * Background job from ContentUploadActivity.onCreate that checks the cloud account before the list
 * loads. It stores the "cloud" usage info in the activity's usageInfo field; if the lookup throws,
 * that field stays null. With a positive total, it posts ContentUploadActivity$1$1. Otherwise it
 * logs, asks the SDK's "cloud" remote storage manager, if there is one, to create its repository,
 * and posts ContentUploadActivity$1$2. Either path ends with the list initialized.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;

class ContentUploadActivity$1
  implements Runnable
{
  final ContentUploadActivity activity;

  ContentUploadActivity$1(ContentUploadActivity contentUploadActivity)
  {
    activity = contentUploadActivity;
  }
  
  @Override
  public void run()
  {
    try
    {
      activity.usageInfo = activity.mMobileContentTransfer.getUsageInfo("cloud");
    }
    catch (RemoteStorageManager.RemoteStorageManagerException remoteStorageManagerException)
    {
      remoteStorageManagerException.printStackTrace();
      remoteStorageManagerException.getMessage();
    }
    // A total of 0 bytes counts as invalid, the same as null, and takes the repository-creation
    // path.
    if ((activity.usageInfo != null) && (activity.usageInfo.getTotalBytes() > 0L))
    {
      activity.runOnUiThread(new ContentUploadActivity$1$1(this));
      return;
    }
    activity.mLog.log("ContentUploadActivity[Dynamic]", "UsageInfo is null or invalid, can not initialize activity");
    RemoteStorageManager remoteStorageManager = Mct.getInstance().getRemoteStorageManagers().get("cloud");
    if (remoteStorageManager != null)
    {
      try
      {
        // A failure here is only logged; initialization still follows below.
        remoteStorageManager.createRepository();
      }
      catch (RemoteStorageManager.RemoteStorageManagerException remoteStorageManagerException)
      {
        activity.mLog.log("ContentUploadActivity[Dynamic]", "Exception in createRepository " + remoteStorageManagerException.getMessage());
      }
    }
    activity.runOnUiThread(new ContentUploadActivity$1$2(this));
  }
}
