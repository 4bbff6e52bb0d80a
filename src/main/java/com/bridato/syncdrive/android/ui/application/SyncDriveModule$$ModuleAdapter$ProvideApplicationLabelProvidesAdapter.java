/*
 * Serves the String qualified as applicationLabel by handing each request straight to the module's
 * provideApplicationLabel, with no other bindings to link first.
 */
package com.bridato.syncdrive.android.ui.application;

import dagger.internal.ProvidesBinding;

public final class SyncDriveModule$$ModuleAdapter$ProvideApplicationLabelProvidesAdapter extends ProvidesBinding<String>
{
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideApplicationLabelProvidesAdapter(SyncDriveModule module)
  {
    // The true flag marks the binding a singleton, so the linker asks for the label once per
    // object graph.
    super("@javax.inject.Named(value=applicationLabel)/java.lang.String", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideApplicationLabel");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final String get()
  {
    return this.module.provideApplicationLabel();
  }
}
