/*
 * Serves ClientConfiguration as a singleton derived from the Log binding and the Client
 * configuration binding. attach resolves both keys, getDependencies reports them, and get hands
 * their values to the module's provideClientConfiguration, log first.
 */
package com.bridato.syncdrive.android.ui.application;

import com.bridato.syncdrive.android.model.configuration.Client;
import com.minonia.android.transport.http.ClientConfiguration;
import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvideClientConfigurationProvidesAdapter extends ProvidesBinding<ClientConfiguration>
{
  /**
   * Holds the Client binding; the ConnectionClientFactory adapter uses a field with the same name
   * for DebugProperties, so go by the type.
   */
  private Binding<Client> configuration;
  private Binding<Log> log;
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvideClientConfigurationProvidesAdapter(SyncDriveModule module)
  {
    super("com.minonia.android.transport.http.ClientConfiguration", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideClientConfiguration");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    this.log = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", SyncDriveModule.class, getClass().getClassLoader());
    this.configuration = (Binding<Client>) linker.requestBinding("com.bridato.syncdrive.android.model.configuration.Client", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set<Binding<?>> dependencies, Set<Binding<?>> injectMembersDependencies)
  {
    dependencies.add(this.log);
    dependencies.add(this.configuration);
  }

  @Override
  public final ClientConfiguration get()
  {
    // Arguments follow the module method's order, log then configuration, the same order in which
    // attach requested them.
    return this.module.provideClientConfiguration(this.log.get(), this.configuration.get());
  }
}
