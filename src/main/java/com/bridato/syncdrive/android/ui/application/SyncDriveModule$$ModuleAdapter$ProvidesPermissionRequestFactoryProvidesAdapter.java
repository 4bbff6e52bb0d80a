/*
 * Produces the singleton PermissionRequestFactory by forwarding the resolved Resources binding to
 * SyncDriveModule.providesPermissionRequestFactory. Its result feeds the PermissionManager
 * adapter, which requests this key as its first dependency.
 */
package com.bridato.syncdrive.android.ui.application;

import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvidesPermissionRequestFactoryProvidesAdapter extends ProvidesBinding
{
  private Binding<Resources> resourcesBinding;
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvidesPermissionRequestFactoryProvidesAdapter(SyncDriveModule module)
  {
    super("com.bridato.syncdrive.android.model.permission.PermissionRequestFactory", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "providesPermissionRequestFactory");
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
    // resourcesBinding is assigned only in attach, so the linker must attach this binding before
    // get runs. The Resources value is whatever is bound to that key, such as the result of
    // provideResources.
    return this.module.providesPermissionRequestFactory(this.resourcesBinding.get());
  }
}
