/*
 * Registers SyncDriveModule.provideResources() as the singleton binding for the Resources key,
 * which several other adapters here request as a dependency. It needs no attach or getDependencies
 * override.
 */
package com.bridato.syncdrive.android.ui.application;

import dagger.internal.ProvidesBinding;

public final class SyncDriveModule$$ModuleAdapter$ProvideResourcesProvidesAdapter extends ProvidesBinding
{
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideResourcesProvidesAdapter(SyncDriveModule module)
  {
    super("android.content.res.Resources", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideResources");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final Object get()
  {
    return this.module.provideResources();
  }
}
