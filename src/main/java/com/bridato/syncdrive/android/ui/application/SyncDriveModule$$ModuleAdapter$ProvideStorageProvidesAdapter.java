/*
 * Creates the singleton Storage binding by combining a Log and a HandsetStorageHandler, both
 * resolved through the linker in attach. getDependencies reports the same two bindings, and get
 * passes their values to SyncDriveModule.provideStorage.
 */
package com.bridato.syncdrive.android.ui.application;

import com.minonia.storage.HandsetStorageHandler;
import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvideStorageProvidesAdapter extends ProvidesBinding
{
  private Binding<Log> log;
  private Binding<HandsetStorageHandler> handsetStorageHandler;
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideStorageProvidesAdapter(SyncDriveModule module)
  {
    super("com.minonia.storage.Storage", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideStorage");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    this.log = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", SyncDriveModule.class, getClass().getClassLoader());
    this.handsetStorageHandler = (Binding<HandsetStorageHandler>) linker.requestBinding("com.minonia.storage.HandsetStorageHandler", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set dependencies, Set membersDependencies)
  {
    dependencies.add(this.log);
    dependencies.add(this.handsetStorageHandler);
  }

  @Override
  public final Object get()
  {
    // The argument order must match provideStorage's parameters, Log first and
    // HandsetStorageHandler second. Each get on a dependency may build that dependency first if it
    // has not been created yet.
    return this.module.provideStorage(this.log.get(), this.handsetStorageHandler.get());
  }
}
