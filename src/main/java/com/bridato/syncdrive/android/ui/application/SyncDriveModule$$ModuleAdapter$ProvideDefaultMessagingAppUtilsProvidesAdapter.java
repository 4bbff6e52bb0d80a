/*
 * Serves DefaultMessagingAppUtils as a singleton made from the Context, Log and PackageManager
 * bindings. attach resolves the three keys, getDependencies exposes them to the graph, and get
 * reads each one and passes them, in that order, to the module's provideDefaultMessagingAppUtils.
 */
package com.bridato.syncdrive.android.ui.application;

import android.content.Context;
import android.content.pm.PackageManager;

import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;
import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvideDefaultMessagingAppUtilsProvidesAdapter extends ProvidesBinding<DefaultMessagingAppUtils>
{
  private Binding<Context> context;
  private Binding<Log> log;
  private final SyncDriveModule module;
  private Binding<PackageManager> packageManager;

  public SyncDriveModule$$ModuleAdapter$ProvideDefaultMessagingAppUtilsProvidesAdapter(SyncDriveModule module)
  {
    super("com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideDefaultMessagingAppUtils");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    this.context = (Binding<Context>) linker.requestBinding("android.content.Context", SyncDriveModule.class, getClass().getClassLoader());
    this.log = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", SyncDriveModule.class, getClass().getClassLoader());
    // PackageManager is requested by its bare class key, so the graph must supply an unqualified
    // PackageManager binding.
    this.packageManager = (Binding<PackageManager>) linker.requestBinding("android.content.pm.PackageManager", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set<Binding<?>> dependencies, Set<Binding<?>> injectMembersDependencies)
  {
    // Adding a parameter to provideDefaultMessagingAppUtils needs a new field, a request in
    // attach, an entry here and an argument in get; without all four, the graph check and the call
    // fall out of step.
    dependencies.add(this.context);
    dependencies.add(this.log);
    dependencies.add(this.packageManager);
  }

  @Override
  public final DefaultMessagingAppUtils get()
  {
    return this.module.provideDefaultMessagingAppUtils(this.context.get(), this.log.get(), this.packageManager.get());
  }
}
