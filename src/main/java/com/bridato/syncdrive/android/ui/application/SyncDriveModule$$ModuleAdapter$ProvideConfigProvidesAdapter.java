/*
 * Serves Config from the Log and DebugProperties bindings through the module's provideConfig.
 * Unlike the other adapters here it passes false as the singleton flag, so the linker does not
 * cache the result and every request calls provideConfig again.
 */
package com.bridato.syncdrive.android.ui.application;

import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.minonia.configs.Config;
import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvideConfigProvidesAdapter extends ProvidesBinding<Config>
{
  private Binding<DebugProperties> debugProperties;
  private final SyncDriveModule module;
  /**
   * Bound to the same Log key as the other adapters; only the field name differs.
   */
  private Binding<Log> syncLog;

  public SyncDriveModule$$ModuleAdapter$ProvideConfigProvidesAdapter(SyncDriveModule module)
  {
    super("com.minonia.configs.Config", false, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideConfig");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    this.syncLog = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", SyncDriveModule.class, getClass().getClassLoader());
    this.debugProperties = (Binding<DebugProperties>) linker.requestBinding("com.bridato.syncdrive.android.model.configuration.DebugProperties", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set<Binding<?>> dependencies, Set<Binding<?>> injectMembersDependencies)
  {
    dependencies.add(this.syncLog);
    dependencies.add(this.debugProperties);
  }

  @Override
  public final Config get()
  {
    // Nothing caches the result, so each caller gets whatever provideConfig returns on that
    // particular call.
    return this.module.provideConfig(this.syncLog.get(), this.debugProperties.get());
  }
}
