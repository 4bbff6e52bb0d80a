/*
 * Exposes SyncDriveModule.providePackageManager() to the Dagger 1 object graph as a singleton
 * library binding under the PackageManager key. get() takes no dependencies, so this adapter needs
 * no attach step.
 */
package com.bridato.syncdrive.android.ui.application;

import dagger.internal.ProvidesBinding;

public final class SyncDriveModule$$ModuleAdapter$ProvidePackageManagerProvidesAdapter extends ProvidesBinding
{
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvidePackageManagerProvidesAdapter(SyncDriveModule module)
  {
    super("android.content.pm.PackageManager", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "providePackageManager");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final Object get()
  {
    return this.module.providePackageManager();
  }
}
