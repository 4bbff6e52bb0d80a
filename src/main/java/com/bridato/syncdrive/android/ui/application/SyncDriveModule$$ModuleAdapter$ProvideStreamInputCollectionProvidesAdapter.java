/*
 * Binds the StreamInputCollection key to the object from
 * SyncDriveModule.provideStreamInputCollection() as a dependency-free singleton. The setLibrary
 * flag keeps the binding from being reported as unused when nothing injects it.
 */
package com.bridato.syncdrive.android.ui.application;

import dagger.internal.ProvidesBinding;

public final class SyncDriveModule$$ModuleAdapter$ProvideStreamInputCollectionProvidesAdapter extends ProvidesBinding
{
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideStreamInputCollectionProvidesAdapter(SyncDriveModule module)
  {
    super("com.minonia.storage.io.StreamInputCollection", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideStreamInputCollection");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final Object get()
  {
    return this.module.provideStreamInputCollection();
  }
}
