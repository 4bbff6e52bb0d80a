/*
 * ContentProgress listener handed to each cloud fetch in ContentRestoreActivity$1. Every callback
 * is empty, so progress, errors and completion reported during the fetch change nothing on screen.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;

class ContentRestoreActivity$2
  implements ContentProgress
{
  final ContentRestoreActivity activity;

  ContentRestoreActivity$2(ContentRestoreActivity contentRestoreActivity)
  {
    activity = contentRestoreActivity;
  }
  
  @Override
  public final void onStart() {}
  
  @Override
  public final void onProgress(ProgressInfo progressInfo) {}
  
  /**
   * Errors are not surfaced here; ContentRestoreActivity$1 reacts only to a null result.
   */
  @Override
  public final void onError(Exception exception) {}
  
  // ContentProgress has no category-size callback, so nothing calls this.
  public final void onCategorySize(String category, long size) {}
  
  @Override
  public final void onCategoryProgress(String category, ProgressInfo progressInfo) {}
  
  @Override
  public final void onCategoryError(String category, Exception exception) {}
  
  @Override
  public final void onFinish() {}
}
