/*
 * UI-thread step after a failed usage check. It does the same as ContentUploadActivity$1$1: it
 * shows 1000 MB and initializes.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

class ContentUploadActivity$1$2
  implements Runnable
{
  final ContentUploadActivity$1 parent;

  ContentUploadActivity$1$2(ContentUploadActivity$1 parent)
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
