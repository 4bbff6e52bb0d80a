/*
 * Runs on the UI thread after the cloud fetch in ContentRestoreActivity$1 and always hides the
 * progress indicator first. If an item collection arrived, it starts initialization. If the
 * collection is null, it sends update event 25 with an empty message and shows a restore-failed
 * dialog.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.minonia.p2p.containers.ItemCollection;

class ContentRestoreActivity$1$1
  implements Runnable
{
  final ContentRestoreActivity$1 parent;
  final ItemCollection collection;

  ContentRestoreActivity$1$1(ContentRestoreActivity$1 parent, ItemCollection collection)
  {
    this.parent = parent;
    this.collection = collection;
  }
  
  @Override
  public void run()
  {
    parent.activity.hideProgress();
    if (collection != null)
    {
      parent.activity.startInitialization();
      return;
    }
    MctUpdateBroadcast.sendEventWithMessage(parent.activity.getApplicationContext(), 25, "");
    parent.activity.showErrorDialog("Restore Failed", "Not able to connect to cloud-possible authentication error or no contents found.");
  }
}
