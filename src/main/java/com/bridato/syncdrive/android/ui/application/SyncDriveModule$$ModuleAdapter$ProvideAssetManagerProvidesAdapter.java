/*
 * Serves the AssetManager binding by calling the module's provideAssetManager, needing no other
 * bindings.
 */
package com.bridato.syncdrive.android.ui.application;

import android.content.res.AssetManager;

import dagger.internal.ProvidesBinding;

public final class SyncDriveModule$$ModuleAdapter$ProvideAssetManagerProvidesAdapter extends ProvidesBinding<AssetManager>
{
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideAssetManagerProvidesAdapter(SyncDriveModule module)
  {
    super("android.content.res.AssetManager", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideAssetManager");
    this.module = module;
    // Library mode keeps this binding from being reported as unused when the graph is checked.
    setLibrary(true);
  }

  @Override
  public final AssetManager get()
  {
    return this.module.provideAssetManager();
  }
}
