/*
 * Serves the Context binding by calling the module's provideContext; the authentication-storage,
 * auto-connection, data-storage and messaging adapters all request this key.
 */
package com.bridato.syncdrive.android.ui.application;

import android.content.Context;

import dagger.internal.ProvidesBinding;

public final class SyncDriveModule$$ModuleAdapter$ProvideContextProvidesAdapter extends ProvidesBinding<Context>
{
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideContextProvidesAdapter(SyncDriveModule module)
  {
    // Singleton, so every dependent receives the same Context.
    super("android.content.Context", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideContext");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final Context get()
  {
    return this.module.provideContext();
  }
}
