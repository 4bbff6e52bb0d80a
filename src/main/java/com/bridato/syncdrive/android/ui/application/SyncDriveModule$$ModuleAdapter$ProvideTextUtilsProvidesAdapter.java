/*
 * Supplies the singleton binding for the TextUtils type in the model.android.os package, not the
 * platform class, by forwarding get to SyncDriveModule.provideTextUtils().
 */
package com.bridato.syncdrive.android.ui.application;

import dagger.internal.ProvidesBinding;

public final class SyncDriveModule$$ModuleAdapter$ProvideTextUtilsProvidesAdapter extends ProvidesBinding
{
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideTextUtilsProvidesAdapter(SyncDriveModule module)
  {
    super("com.bridato.syncdrive.android.model.android.os.TextUtils", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideTextUtils");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final Object get()
  {
    return this.module.provideTextUtils();
  }
}
