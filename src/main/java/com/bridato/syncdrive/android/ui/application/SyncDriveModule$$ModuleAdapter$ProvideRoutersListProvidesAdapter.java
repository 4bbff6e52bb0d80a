/*
 * Builds the singleton RoutersList binding from Resources. attach asks the linker for the
 * Resources binding, getDependencies reports it so the graph check sees the edge, and get hands
 * the resolved Resources to SyncDriveModule.provideRoutersList.
 */
package com.bridato.syncdrive.android.ui.application;

import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvideRoutersListProvidesAdapter extends ProvidesBinding
{
  private Binding<Resources> resourcesBinding;
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideRoutersListProvidesAdapter(SyncDriveModule module)
  {
    super("com.minonia.mct.sdk.net.wifi.RoutersList", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideRoutersList");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    // SyncDriveModule.class is passed as the requester, so a missing Resources binding is reported
    // against this module.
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
    return this.module.provideRoutersList(this.resourcesBinding.get());
  }
}
