/*
 * Runs with a ContentRestoreActivity$3 as its parent. It hides the progress indicator, then opens
 * RestoreInProgressActivity from the parent's activity.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

class ContentRestoreActivity$3$1
  implements Runnable
{
  final ContentRestoreActivity$3 parent;

  ContentRestoreActivity$3$1(ContentRestoreActivity$3 parent)
  {
    this.parent = parent;
  }
  
  @Override
  public void run()
  {
    parent.activity.hideProgress();
    parent.activity.launchActivity(RestoreInProgressActivity.class);
  }
}
