/*
 * Supplies the Integer qualified as @Named("targetSdkVersion") by passing the resolved Context to
 * SyncDriveModule.providesTargetSdkVersion. Unlike most adapters here, it is registered with the
 * singleton flag false. Each request therefore calls the module method again instead of reusing a
 * cached Integer.
 */
package com.bridato.syncdrive.android.ui.application;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvidesTargetSdkVersionProvidesAdapter extends ProvidesBinding
{
  private Binding<Context> contextBinding;
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvidesTargetSdkVersionProvidesAdapter(SyncDriveModule module)
  {
    // The key's qualifier text must exactly match the one requested by the ActivityCompat adapter,
    // or that request finds no binding.
    super("@javax.inject.Named(value=targetSdkVersion)/java.lang.Integer", false, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "providesTargetSdkVersion");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    this.contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set dependencies, Set membersDependencies)
  {
    dependencies.add(this.contextBinding);
  }

  @Override
  public final Object get()
  {
    return this.module.providesTargetSdkVersion(this.contextBinding.get());
  }
}
