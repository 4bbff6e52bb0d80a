/*
 * UI-thread step after a valid cloud usage check. It shows the fixed 1000 MB space, then starts
 * the activity's initialization.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

class ContentUploadActivity$1$1
  implements Runnable
{
  final ContentUploadActivity$1 parent;

  ContentUploadActivity$1$1(ContentUploadActivity$1 parent)
  {
    this.parent = parent;
  }
  
  @Override
  public void run()
  {
    ContentUploadActivity.showAvailableSpace(parent.activity);
    parent.activity.startInitialization();
  }
}
