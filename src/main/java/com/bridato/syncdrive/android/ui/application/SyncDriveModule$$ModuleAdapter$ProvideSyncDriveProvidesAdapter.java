/*
 * Makes the SyncDrive object returned by SyncDriveModule.provideSyncDrive() injectable as a
 * singleton under its class-name key. With no dependencies to attach, get simply forwards to the
 * module.
 */
package com.bridato.syncdrive.android.ui.application;

import dagger.internal.ProvidesBinding;

public final class SyncDriveModule$$ModuleAdapter$ProvideSyncDriveProvidesAdapter extends ProvidesBinding
{
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideSyncDriveProvidesAdapter(SyncDriveModule module)
  {
    super("com.bridato.syncdrive.android.ui.application.SyncDrive", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideSyncDrive");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final Object get()
  {
    return this.module.provideSyncDrive();
  }
}
