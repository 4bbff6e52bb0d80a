/*
 * Works like the input-collection adapter, but for StreamOutputCollection: get forwards to
 * SyncDriveModule.provideStreamOutputCollection() with no arguments. The singleton flag makes the
 * linker reuse the first result for every later injection.
 */
package com.bridato.syncdrive.android.ui.application;

import dagger.internal.ProvidesBinding;

public final class SyncDriveModule$$ModuleAdapter$ProvideStreamOutputCollectionProvidesAdapter extends ProvidesBinding
{
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideStreamOutputCollectionProvidesAdapter(SyncDriveModule module)
  {
    super("com.minonia.storage.io.StreamOutputCollection", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideStreamOutputCollection");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final Object get()
  {
    return this.module.provideStreamOutputCollection();
  }
}
