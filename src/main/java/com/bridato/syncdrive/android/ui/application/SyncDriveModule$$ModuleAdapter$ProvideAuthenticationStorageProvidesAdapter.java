/*
 * Serves AuthenticationStorage as a singleton made from the Context, the Log and the Boolean named
 * refreshAuthEnabled. attach resolves the three keys, getDependencies exposes them to the graph,
 * and get reads each value and forwards them to the module's provideAuthenticationStorage in that
 * order.
 */
package com.bridato.syncdrive.android.ui.application;

import android.content.Context;

import com.minonia.auth.AuthenticationStorage;
import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvideAuthenticationStorageProvidesAdapter extends ProvidesBinding<AuthenticationStorage>
{
  private Binding<Context> context;
  private Binding<Log> log;
  private final SyncDriveModule module;
  /**
   * Looked up by its qualified key, so only a Boolean bound under the name refreshAuthEnabled
   * satisfies it, not a plain Boolean binding.
   */
  private Binding<Boolean> refreshAuthEnabled;

  public SyncDriveModule$$ModuleAdapter$ProvideAuthenticationStorageProvidesAdapter(SyncDriveModule module)
  {
    super("com.minonia.auth.AuthenticationStorage", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideAuthenticationStorage");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    this.context = (Binding<Context>) linker.requestBinding("android.content.Context", SyncDriveModule.class, getClass().getClassLoader());
    this.log = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", SyncDriveModule.class, getClass().getClassLoader());
    this.refreshAuthEnabled = (Binding<Boolean>) linker.requestBinding("@javax.inject.Named(value=refreshAuthEnabled)/java.lang.Boolean", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set<Binding<?>> dependencies, Set<Binding<?>> injectMembersDependencies)
  {
    dependencies.add(this.context);
    dependencies.add(this.log);
    dependencies.add(this.refreshAuthEnabled);
  }

  @Override
  public final AuthenticationStorage get()
  {
    // The Boolean is unboxed here, so a null from the refreshAuthEnabled binding throws a
    // NullPointerException instead of becoming false.
    return this.module.provideAuthenticationStorage(this.context.get(), this.log.get(), this.refreshAuthEnabled.get().booleanValue());
  }
}
