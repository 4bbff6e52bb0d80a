/*
 * Serves the DataCollectionWrapper interface by way of its DataCollectionWrapperImpl binding: get
 * fetches the implementation and hands it to the module's provideDataCollectionWrapper. attach
 * must run first to resolve the implementation key, and getDependencies reports it to the graph.
 */
package com.bridato.syncdrive.android.ui.application;

import com.minonia.dc.DataCollectionWrapper;
import com.minonia.dc.DataCollectionWrapperImpl;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvideDataCollectionWrapperProvidesAdapter extends ProvidesBinding<DataCollectionWrapper>
{
  private Binding<DataCollectionWrapperImpl> dataCollectionWrapperImpl;
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideDataCollectionWrapperProvidesAdapter(SyncDriveModule module)
  {
    // Singleton, so one wrapper instance serves all dependents.
    super("com.minonia.dc.DataCollectionWrapper", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideDataCollectionWrapper");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    // Requests the concrete class key, so the graph must be able to supply
    // DataCollectionWrapperImpl under its own class name.
    this.dataCollectionWrapperImpl = (Binding<DataCollectionWrapperImpl>) linker.requestBinding("com.minonia.dc.DataCollectionWrapperImpl", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set<Binding<?>> dependencies, Set<Binding<?>> injectMembersDependencies)
  {
    dependencies.add(this.dataCollectionWrapperImpl);
  }

  @Override
  public final DataCollectionWrapper get()
  {
    return this.module.provideDataCollectionWrapper(this.dataCollectionWrapperImpl.get());
  }
}
