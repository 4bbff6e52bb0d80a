/*
 * Serves AutoConnectionHandler as a singleton assembled from five bindings: Context, Log,
 * RoutersList, WifiManager and ConnectivityManager. attach must run before anything else, since it
 * fills the five Binding fields; getDependencies then lists them so the graph can check that each
 * is bound, and get reads their values and passes them to the module's
 * provideAutoConnectionHandler.
 */
package com.bridato.syncdrive.android.ui.application;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvideAutoConnectionHandlerProvidesAdapter extends ProvidesBinding<AutoConnectionHandler>
{
  private Binding<ConnectivityManager> connectivityManager;
  private Binding<Context> context;
  private Binding<Log> log;
  /**
   * The module instance that owns the provider method; set once at construction and used by every
   * call to get.
   */
  private final SyncDriveModule module;
  private Binding<RoutersList> routersList;
  private Binding<WifiManager> wifiManager;

  public SyncDriveModule$$ModuleAdapter$ProvideAutoConnectionHandlerProvidesAdapter(SyncDriveModule module)
  {
    super("com.minonia.mct.sdk.net.wifi.AutoConnectionHandler", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "provideAutoConnectionHandler");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    // Keys are requested in the order of the module method's parameters, not in the alphabetical
    // order of the fields, so this list can be compared directly with the call in get.
    this.context = (Binding<Context>) linker.requestBinding("android.content.Context", SyncDriveModule.class, getClass().getClassLoader());
    this.log = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", SyncDriveModule.class, getClass().getClassLoader());
    this.routersList = (Binding<RoutersList>) linker.requestBinding("com.minonia.mct.sdk.net.wifi.RoutersList", SyncDriveModule.class, getClass().getClassLoader());
    this.wifiManager = (Binding<WifiManager>) linker.requestBinding("android.net.wifi.WifiManager", SyncDriveModule.class, getClass().getClassLoader());
    this.connectivityManager = (Binding<ConnectivityManager>) linker.requestBinding("android.net.ConnectivityManager", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set<Binding<?>> dependencies, Set<Binding<?>> injectMembersDependencies)
  {
    dependencies.add(this.context);
    dependencies.add(this.log);
    dependencies.add(this.routersList);
    dependencies.add(this.wifiManager);
    dependencies.add(this.connectivityManager);
  }

  @Override
  public final AutoConnectionHandler get()
  {
    // Each dependency's get runs here, so any of the five not yet created is built now, before the
    // module method is entered.
    return this.module.provideAutoConnectionHandler(this.context.get(), this.log.get(), this.routersList.get(), this.wifiManager.get(), this.connectivityManager.get());
  }
}
