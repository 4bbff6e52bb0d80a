/*
 * Exposes SyncDriveModule.providesContextCompat() as the singleton ContextCompat binding, which
 * the PermissionManager adapter requests. Since it has no inputs, get needs no prior attach call.
 */
package com.bridato.syncdrive.android.ui.application;

import dagger.internal.ProvidesBinding;

public final class SyncDriveModule$$ModuleAdapter$ProvidesContextCompatProvidesAdapter extends ProvidesBinding
{
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvidesContextCompatProvidesAdapter(SyncDriveModule module)
  {
    super("com.bridato.syncdrive.android.model.permission.ContextCompat", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "providesContextCompat");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final Object get()
  {
    return this.module.providesContextCompat();
  }
}
