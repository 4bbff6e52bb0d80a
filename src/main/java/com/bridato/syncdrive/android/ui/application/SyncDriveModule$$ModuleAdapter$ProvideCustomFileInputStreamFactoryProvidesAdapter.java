/*
 * Serves CustomFileInputStreamFactory as a singleton built from the StreamInputCollection binding.
 * attach resolves that key, getDependencies reports it, and get passes its value to the module's
 * provideCustomFileInputStreamFactory; the DataStorage adapter in turn requests this factory.
 */
package com.bridato.syncdrive.android.ui.application;

import com.minonia.storage.factory.CustomFileInputStreamFactory;
import com.minonia.storage.io.StreamInputCollection;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvideCustomFileInputStreamFactoryProvidesAdapter extends ProvidesBinding<CustomFileInputStreamFactory>
{
  private final SyncDriveModule module;
  private Binding<StreamInputCollection> streamInputCollection;

  public SyncDriveModule$$ModuleAdapter$ProvideCustomFileInputStreamFactoryProvidesAdapter(SyncDriveModule module)
  {
    super("com.minonia.storage.factory.CustomFileInputStreamFactory", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideCustomFileInputStreamFactory");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    // The returned binding may not be linked yet; the linker completes it before get is called.
    this.streamInputCollection = (Binding<StreamInputCollection>) linker.requestBinding("com.minonia.storage.io.StreamInputCollection", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set<Binding<?>> dependencies, Set<Binding<?>> injectMembersDependencies)
  {
    dependencies.add(this.streamInputCollection);
  }

  @Override
  public final CustomFileInputStreamFactory get()
  {
    // Calls get on the dependency; because this adapter is a singleton, the linker reaches this
    // method once per graph.
    return this.module.provideCustomFileInputStreamFactory(this.streamInputCollection.get());
  }
}
