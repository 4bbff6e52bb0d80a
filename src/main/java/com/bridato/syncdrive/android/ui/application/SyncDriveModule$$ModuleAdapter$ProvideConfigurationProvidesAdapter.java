/*
 * Serves the Android Configuration as a singleton taken from the Resources binding through the
 * module's provideConfiguration. attach resolves Resources, getDependencies reports it, and get
 * reads it and forwards it.
 */
package com.bridato.syncdrive.android.ui.application;

import android.content.res.Configuration;
import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvideConfigurationProvidesAdapter extends ProvidesBinding<Configuration>
{
  private final SyncDriveModule module;
  private Binding<Resources> resources;

  public SyncDriveModule$$ModuleAdapter$ProvideConfigurationProvidesAdapter(SyncDriveModule module)
  {
    // With the singleton flag set to true, the linker calls get once and reuses the Configuration
    // it returns.
    super("android.content.res.Configuration", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideConfiguration");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    this.resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set<Binding<?>> dependencies, Set<Binding<?>> injectMembersDependencies)
  {
    dependencies.add(this.resources);
  }

  @Override
  public final Configuration get()
  {
    // Needs attach first; the resources field stays null until then.
    return this.module.provideConfiguration(this.resources.get());
  }
}
