/*
 * Serves ContentResolver as a singleton by calling the module's provideContentResolver, with no
 * other bindings to link.
 */
package com.bridato.syncdrive.android.ui.application;

import android.content.ContentResolver;

import dagger.internal.ProvidesBinding;

public final class SyncDriveModule$$ModuleAdapter$ProvideContentResolverProvidesAdapter extends ProvidesBinding<ContentResolver>
{
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideContentResolverProvidesAdapter(SyncDriveModule module)
  {
    // The key is the bare class name, so it matches any request for an unqualified
    // ContentResolver.
    super("android.content.ContentResolver", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideContentResolver");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final ContentResolver get()
  {
    return this.module.provideContentResolver();
  }
}
