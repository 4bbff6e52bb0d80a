/*
 * Background job started from ContentRestoreActivity.onCreate that fetches the cloud inventory and
 * passes the result to the UI thread. It asks mMobileContentTransfer for the "cloud" item
 * collection. Only when that collection is not null does it fetch the data collection, tag it
 * "cloud" and store it as pending. ContentRestoreActivity$1$1 receives the item collection, null
 * included, and chooses between initialization and an error dialog.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.datacollector.DataCollection;

class ContentRestoreActivity$1
  implements Runnable
{
  final ContentRestoreActivity activity;

  ContentRestoreActivity$1(ContentRestoreActivity contentRestoreActivity)
  {
    activity = contentRestoreActivity;
  }
  
  @Override
  public void run()
  {
    // Each fetch gets its own listener from createContentProgress, and every callback of that
    // listener is empty.
    ItemCollection itemCollection = activity.mMobileContentTransfer.fetchItemCollection("cloud", ContentRestoreActivity.createContentProgress(activity));
    if (itemCollection == null)
    {
      activity.mLog.log("ContentRestoreActivity[Dynamic]", "Got null itemCollection");
    }
    else
    {
      DataCollection dataCollection = activity.mMobileContentTransfer.fetchDataCollection(ContentRestoreActivity.createContentProgress(activity));
      if (dataCollection != null)
      {
        dataCollection.getNetworking().putString("link_type", "cloud");
        activity.mDataCollectionWrapper.setPendingCollection(dataCollection);
      }
      else
      {
        activity.mLog.log("ContentRestoreActivity[Dynamic]", "Got null dataCollection");
      }
      // This runs whether or not the data collection was null, so the wrapper's current collection
      // is tagged "cloud" in both cases.
      activity.mDataCollectionWrapper.getCollection().getNetworking().putString("link_type", "cloud");
    }
    // The result is posted to the UI thread, because hiding progress and showing dialogs must not
    // run on this thread.
    activity.runOnUiThread(new ContentRestoreActivity$1$1(this, itemCollection));
  }
}
