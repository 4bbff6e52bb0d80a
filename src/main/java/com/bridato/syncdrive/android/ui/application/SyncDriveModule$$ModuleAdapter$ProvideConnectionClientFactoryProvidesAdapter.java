/*
 * Serves ConnectionClientFactory as a singleton that combines four bindings: Log,
 * NetworkStatusProvider, HttpRequestHelper and DebugProperties. The linker calls attach to resolve
 * them, getDependencies to list them for validation, and get to read each value and pass it to the
 * module's provideConnectionClientFactory. get depends on attach having filled every field.
 */
package com.bridato.syncdrive.android.ui.application;

import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.android.transport.http.ConnectionClientFactory;
import com.minonia.android.transport.http.HttpRequestHelper;
import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvideConnectionClientFactoryProvidesAdapter extends ProvidesBinding<ConnectionClientFactory>
{
  /**
   * Holds the DebugProperties binding; the ClientConfiguration adapter uses the same field name
   * for a Client binding, so go by the type.
   */
  private Binding<DebugProperties> configuration;
  private Binding<HttpRequestHelper> httpRequestHelper;
  private Binding<Log> log;
  private final SyncDriveModule module;
  private Binding<NetworkStatusProvider> networkStatusProvider;

  public SyncDriveModule$$ModuleAdapter$ProvideConnectionClientFactoryProvidesAdapter(SyncDriveModule module)
  {
    super("com.minonia.android.transport.http.ConnectionClientFactory", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideConnectionClientFactory");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    this.log = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", SyncDriveModule.class, getClass().getClassLoader());
    this.networkStatusProvider = (Binding<NetworkStatusProvider>) linker.requestBinding("com.minonia.android.transport.NetworkStatusProvider", SyncDriveModule.class, getClass().getClassLoader());
    this.httpRequestHelper = (Binding<HttpRequestHelper>) linker.requestBinding("com.minonia.android.transport.http.HttpRequestHelper", SyncDriveModule.class, getClass().getClassLoader());
    // The Config adapter requests the same DebugProperties key, and the linker resolves both
    // requests to one binding for that key.
    this.configuration = (Binding<DebugProperties>) linker.requestBinding("com.bridato.syncdrive.android.model.configuration.DebugProperties", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set<Binding<?>> dependencies, Set<Binding<?>> injectMembersDependencies)
  {
    dependencies.add(this.log);
    dependencies.add(this.networkStatusProvider);
    dependencies.add(this.httpRequestHelper);
    dependencies.add(this.configuration);
  }

  @Override
  public final ConnectionClientFactory get()
  {
    // The four arguments follow the module method's parameter order, which is also the order in
    // which attach requested them.
    return this.module.provideConnectionClientFactory(this.log.get(), this.networkStatusProvider.get(), this.httpRequestHelper.get(), this.configuration.get());
  }
}
