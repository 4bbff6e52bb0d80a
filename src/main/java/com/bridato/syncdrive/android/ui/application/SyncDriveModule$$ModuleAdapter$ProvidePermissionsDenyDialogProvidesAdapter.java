/*
 * Binds the PermissionsDenyDialog key to SyncDriveModule.providePermissionsDenyDialog(). The false
 * flag passed to super makes this binding non-singleton, so every injection calls the module
 * method again and receives whatever it returns on that call.
 */
package com.bridato.syncdrive.android.ui.application;

import dagger.internal.ProvidesBinding;

public final class SyncDriveModule$$ModuleAdapter$ProvidePermissionsDenyDialogProvidesAdapter extends ProvidesBinding
{
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvidePermissionsDenyDialogProvidesAdapter(SyncDriveModule module)
  {
    super("com.bridato.syncdrive.android.ui.permission.PermissionsDenyDialog", false, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "providePermissionsDenyDialog");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final Object get()
  {
    return this.module.providePermissionsDenyDialog();
  }
}
