/*
 * Serves AuthenticationHelper as a singleton built from the AuthenticationStorage binding. The
 * linker first calls attach to look up that dependency, then getDependencies reports it for graph
 * validation, and get fetches the storage and passes it to the module's
 * provideAuthenticationHelper.
 */
package com.bridato.syncdrive.android.ui.application;

import com.minonia.android.auth.AuthenticationHelper;
import com.minonia.auth.AuthenticationStorage;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvideAuthenticationHelperProvidesAdapter extends ProvidesBinding<AuthenticationHelper>
{
  private Binding<AuthenticationStorage> authenticationStorage;
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideAuthenticationHelperProvidesAdapter(SyncDriveModule module)
  {
    super("com.minonia.android.auth.AuthenticationHelper", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideAuthenticationHelper");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    // Passing SyncDriveModule.class names the module that requires the key, so a missing
    // AuthenticationStorage binding is reported against it.
    this.authenticationStorage = (Binding<AuthenticationStorage>) linker.requestBinding("com.minonia.auth.AuthenticationStorage", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set<Binding<?>> dependencies, Set<Binding<?>> injectMembersDependencies)
  {
    dependencies.add(this.authenticationStorage);
  }

  @Override
  public final AuthenticationHelper get()
  {
    // Relies on attach having run; until then the field is null and this call throws.
    return this.module.provideAuthenticationHelper(this.authenticationStorage.get());
  }
}
