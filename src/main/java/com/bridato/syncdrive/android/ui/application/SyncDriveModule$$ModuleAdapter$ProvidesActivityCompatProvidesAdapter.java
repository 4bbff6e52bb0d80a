/*
 * Provides the singleton ActivityCompat binding from the Integer qualified as
 * @Named("targetSdkVersion"), which ProvidesTargetSdkVersionProvidesAdapter in this package
 * supplies. attach resolves that binding, and get unboxes it for
 * SyncDriveModule.providesActivityCompat.
 */
package com.bridato.syncdrive.android.ui.application;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvidesActivityCompatProvidesAdapter extends ProvidesBinding
{
  private final SyncDriveModule module;
  private Binding<Integer> isTargetSdkVersionProvidedBy;

  public SyncDriveModule$$ModuleAdapter$ProvidesActivityCompatProvidesAdapter(SyncDriveModule module)
  {
    super("com.bridato.syncdrive.android.model.permission.ActivityCompat", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "providesActivityCompat");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    this.isTargetSdkVersionProvidedBy = (Binding<Integer>) linker.requestBinding("@javax.inject.Named(value=targetSdkVersion)/java.lang.Integer", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set dependencies, Set membersDependencies)
  {
    dependencies.add(this.isTargetSdkVersionProvidedBy);
  }

  @Override
  public final Object get()
  {
    // intValue unboxes the Integer for the module's int parameter, so a null from the
    // targetSdkVersion binding throws a NullPointerException here. Because this binding is a
    // singleton, the value read when it is first created is kept.
    return this.module.providesActivityCompat(this.isTargetSdkVersionProvidedBy.get().intValue());
  }
}
