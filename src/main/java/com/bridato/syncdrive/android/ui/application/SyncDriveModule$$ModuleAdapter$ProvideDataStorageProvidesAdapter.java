/*
 * Serves DataStorage as a singleton assembled from seven bindings: Log, Storage, StatFsFactory,
 * FileFactory, FileOutputStreamFactory, CustomFileInputStreamFactory and Context. attach resolves
 * each key through the linker, getDependencies lists all seven so the graph can verify them, and
 * get reads their values and forwards them to the module's provideDataStorage. The
 * CustomFileInputStreamFactory key is served by the provideCustomFileInputStreamFactory adapter,
 * which itself needs a StreamInputCollection, so building DataStorage pulls that chain in too.
 */
package com.bridato.syncdrive.android.ui.application;

import android.content.Context;

import com.minonia.storage.DataStorage;
import com.minonia.storage.Storage;
import com.minonia.storage.factory.CustomFileInputStreamFactory;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.factory.StatFsFactory;
import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvideDataStorageProvidesAdapter extends ProvidesBinding<DataStorage>
{
  private Binding<Context> context;
  private Binding<CustomFileInputStreamFactory> customFileInputStreamFactory;
  private Binding<FileFactory> fileFactory;
  private Binding<FileOutputStreamFactory> fileOutputStreamFactory;
  private Binding<Log> log;
  /**
   * Set once in the constructor; the seven Binding fields stay null until attach runs.
   */
  private final SyncDriveModule module;
  private Binding<StatFsFactory> statFsFactory;
  private Binding<Storage> storage;

  public SyncDriveModule$$ModuleAdapter$ProvideDataStorageProvidesAdapter(SyncDriveModule module)
  {
    super("com.minonia.storage.DataStorage", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideDataStorage");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    // Requested in the same order as the parameters of provideDataStorage; a key with no binding
    // makes the linker report an error naming SyncDriveModule.
    this.log = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", SyncDriveModule.class, getClass().getClassLoader());
    this.storage = (Binding<Storage>) linker.requestBinding("com.minonia.storage.Storage", SyncDriveModule.class, getClass().getClassLoader());
    this.statFsFactory = (Binding<StatFsFactory>) linker.requestBinding("com.minonia.storage.factory.StatFsFactory", SyncDriveModule.class, getClass().getClassLoader());
    this.fileFactory = (Binding<FileFactory>) linker.requestBinding("com.minonia.storage.factory.FileFactory", SyncDriveModule.class, getClass().getClassLoader());
    this.fileOutputStreamFactory = (Binding<FileOutputStreamFactory>) linker.requestBinding("com.minonia.storage.factory.FileOutputStreamFactory", SyncDriveModule.class, getClass().getClassLoader());
    this.customFileInputStreamFactory = (Binding<CustomFileInputStreamFactory>) linker.requestBinding("com.minonia.storage.factory.CustomFileInputStreamFactory", SyncDriveModule.class, getClass().getClassLoader());
    this.context = (Binding<Context>) linker.requestBinding("android.content.Context", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set<Binding<?>> dependencies, Set<Binding<?>> injectMembersDependencies)
  {
    dependencies.add(this.log);
    dependencies.add(this.storage);
    dependencies.add(this.statFsFactory);
    dependencies.add(this.fileFactory);
    dependencies.add(this.fileOutputStreamFactory);
    dependencies.add(this.customFileInputStreamFactory);
    // Leaving a dependency out of this set would hide it from graph validation even though get
    // still calls it.
    dependencies.add(this.context);
  }

  @Override
  public final DataStorage get()
  {
    // Context is passed last, matching the module method's signature rather than the field order.
    return this.module.provideDataStorage(this.log.get(), this.storage.get(), this.statFsFactory.get(), this.fileFactory.get(), this.fileOutputStreamFactory.get(), this.customFileInputStreamFactory.get(), this.context.get());
  }
}
