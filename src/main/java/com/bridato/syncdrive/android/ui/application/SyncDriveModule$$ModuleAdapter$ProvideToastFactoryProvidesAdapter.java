/*
 * Binds the ToastFactory key to whatever SyncDriveModule.provideToastFactory returns when given a
 * ToastFactoryImpl. Injection points can then ask for the ToastFactory type while the module
 * decides which instance to hand over.
 */
package com.bridato.syncdrive.android.ui.application;

import com.bridato.syncdrive.android.model.util.ToastFactoryImpl;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvideToastFactoryProvidesAdapter extends ProvidesBinding
{
  private final SyncDriveModule module;
  private Binding<ToastFactoryImpl> toastFactoryImpl;

  public SyncDriveModule$$ModuleAdapter$ProvideToastFactoryProvidesAdapter(SyncDriveModule module)
  {
    super("com.bridato.syncdrive.android.model.util.ToastFactory", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideToastFactory");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    // The implementation is requested under its own class key, so ToastFactoryImpl must itself be
    // injectable for linking to succeed.
    this.toastFactoryImpl = (Binding<ToastFactoryImpl>) linker.requestBinding("com.bridato.syncdrive.android.model.util.ToastFactoryImpl", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set dependencies, Set membersDependencies)
  {
    dependencies.add(this.toastFactoryImpl);
  }

  @Override
  public final Object get()
  {
    return this.module.provideToastFactory(this.toastFactoryImpl.get());
  }
}
