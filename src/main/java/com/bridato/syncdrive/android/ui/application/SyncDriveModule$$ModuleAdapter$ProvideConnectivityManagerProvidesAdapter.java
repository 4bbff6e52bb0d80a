/*
 * Serves ConnectivityManager as a singleton by calling the module's provideConnectivityManager;
 * the AutoConnectionHandler adapter requests this key.
 */
package com.bridato.syncdrive.android.ui.application;

import android.net.ConnectivityManager;

import dagger.internal.ProvidesBinding;

public final class SyncDriveModule$$ModuleAdapter$ProvideConnectivityManagerProvidesAdapter extends ProvidesBinding<ConnectivityManager>
{
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideConnectivityManagerProvidesAdapter(SyncDriveModule module)
  {
    super("android.net.ConnectivityManager", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideConnectivityManager");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final ConnectivityManager get()
  {
    // The module alone decides how the manager is obtained; no other binding is linked, so no
    // attach step is needed.
    return this.module.provideConnectivityManager();
  }
}
