/*
 * Provides the Boolean qualified as @Named("refreshAuthEnabled") by passing the resolved Resources
 * to SyncDriveModule.provideRefreshAuthEnabled. It is a singleton binding, so the linker reuses
 * the module method's first result for every later injection.
 */
package com.bridato.syncdrive.android.ui.application;

import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvideRefreshAuthEnabledProvidesAdapter extends ProvidesBinding
{
  private Binding<Resources> resourcesBinding;
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideRefreshAuthEnabledProvidesAdapter(SyncDriveModule module)
  {
    super("@javax.inject.Named(value=refreshAuthEnabled)/java.lang.Boolean", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideRefreshAuthEnabled");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    this.resourcesBinding = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set dependencies, Set membersDependencies)
  {
    dependencies.add(this.resourcesBinding);
  }

  @Override
  public final Object get()
  {
    // resourcesBinding is set only in attach, so calling get before the linker has attached this
    // binding throws a NullPointerException.
    return this.module.provideRefreshAuthEnabled(this.resourcesBinding.get());
  }
}
