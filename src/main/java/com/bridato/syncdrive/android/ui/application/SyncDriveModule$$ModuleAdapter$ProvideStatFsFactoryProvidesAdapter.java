/*
 * Exposes SyncDriveModule.provideStatFsFactory() as the singleton StatFsFactory binding. It takes
 * no dependencies, so get calls the module method directly and the linker keeps that single
 * result.
 */
package com.bridato.syncdrive.android.ui.application;

import dagger.internal.ProvidesBinding;

public final class SyncDriveModule$$ModuleAdapter$ProvideStatFsFactoryProvidesAdapter extends ProvidesBinding
{
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideStatFsFactoryProvidesAdapter(SyncDriveModule module)
  {
    super("com.minonia.storage.factory.StatFsFactory", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideStatFsFactory");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final Object get()
  {
    return this.module.provideStatFsFactory();
  }
}
