package com.bridato.syncdrive.android.ui.application;

import com.bridato.syncdrive.android.model.configuration.Client;
import com.minonia.android.auth.AuthenticationHelper;
import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.android.transport.http.ClientConfiguration;
import com.minonia.android.transport.http.ConnectionClientFactory;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

/**
 * Binds HttpRequest, used by the config download and the voucher check, as a singleton.
 */
public final class SyncDriveModule$$ModuleAdapter$ProvideHttpRequestProvidesAdapter extends ProvidesBinding
{
  private final SyncDriveModule module;
  private Binding<Log> log;
  private Binding<ConnectionClientFactory> connectionClientFactory;
  private Binding<NetworkStatusProvider> networkStatusProvider;
  private Binding<ClientConfiguration> clientConfiguration;
  private Binding<AuthenticationHelper> authenticationHelper;
  private Binding<Client> client;

  public SyncDriveModule$$ModuleAdapter$ProvideHttpRequestProvidesAdapter(SyncDriveModule module)
  {
    super("com.minonia.android.transport.http.HttpRequest", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideHttpRequest");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    this.log = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", SyncDriveModule.class, getClass().getClassLoader());
    this.connectionClientFactory = (Binding<ConnectionClientFactory>) linker.requestBinding("com.minonia.android.transport.http.ConnectionClientFactory", SyncDriveModule.class, getClass().getClassLoader());
    this.networkStatusProvider = (Binding<NetworkStatusProvider>) linker.requestBinding("com.minonia.android.transport.NetworkStatusProvider", SyncDriveModule.class, getClass().getClassLoader());
    this.clientConfiguration = (Binding<ClientConfiguration>) linker.requestBinding("com.minonia.android.transport.http.ClientConfiguration", SyncDriveModule.class, getClass().getClassLoader());
    this.authenticationHelper = (Binding<AuthenticationHelper>) linker.requestBinding("com.minonia.android.auth.AuthenticationHelper", SyncDriveModule.class, getClass().getClassLoader());
    this.client = (Binding<Client>) linker.requestBinding("com.bridato.syncdrive.android.model.configuration.Client", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set dependencies, Set membersDependencies)
  {
    dependencies.add(this.log);
    dependencies.add(this.connectionClientFactory);
    dependencies.add(this.networkStatusProvider);
    dependencies.add(this.clientConfiguration);
    dependencies.add(this.authenticationHelper);
    dependencies.add(this.client);
  }

  @Override
  public final Object get()
  {
    return this.module.provideHttpRequest(this.log.get(), this.connectionClientFactory.get(), this.networkStatusProvider.get(), this.clientConfiguration.get(), this.authenticationHelper.get(), this.client.get());
  }
}
