/*
 * Registers the platform WifiManager returned by SyncDriveModule.provideWifiManager() as a
 * singleton binding. It declares no dependencies, so get works without any attach step.
 */
package com.bridato.syncdrive.android.ui.application;

import dagger.internal.ProvidesBinding;

public final class SyncDriveModule$$ModuleAdapter$ProvideWifiManagerProvidesAdapter extends ProvidesBinding
{
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideWifiManagerProvidesAdapter(SyncDriveModule module)
  {
    super("android.net.wifi.WifiManager", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideWifiManager");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final Object get()
  {
    return this.module.provideWifiManager();
  }
}
