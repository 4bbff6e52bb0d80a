/*
 * Provides the Android TelephonyManager as a singleton by forwarding get to
 * SyncDriveModule.provideTelephonyManager(). The key string must equal the type's fully qualified
 * name, or injection points of that type will not match.
 */
package com.bridato.syncdrive.android.ui.application;

import dagger.internal.ProvidesBinding;

public final class SyncDriveModule$$ModuleAdapter$ProvideTelephonyManagerProvidesAdapter extends ProvidesBinding
{
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideTelephonyManagerProvidesAdapter(SyncDriveModule module)
  {
    super("android.telephony.TelephonyManager", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideTelephonyManager");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final Object get()
  {
    return this.module.provideTelephonyManager();
  }
}
