/*
 * Assembles the singleton PermissionManager from seven collaborators: a PermissionRequestFactory,
 * ContextCompat, ActivityCompat, HandlerFactory, Log, Context and NotificationManager. attach
 * resolves each one through the linker, getDependencies reports all seven for graph validation,
 * and get passes their values to SyncDriveModule.providesPermissionManager. Three of them come
 * from sibling adapters of the same module. Building a PermissionManager therefore also builds any
 * of those three not yet created.
 */
package com.bridato.syncdrive.android.ui.application;

import android.app.NotificationManager;
import android.content.Context;

import com.bridato.syncdrive.android.model.permission.ActivityCompat;
import com.bridato.syncdrive.android.model.permission.ContextCompat;
import com.bridato.syncdrive.android.model.permission.HandlerFactory;
import com.bridato.syncdrive.android.model.permission.PermissionRequestFactory;
import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvidesPermissionManagerProvidesAdapter extends ProvidesBinding
{
  private final SyncDriveModule module;
  private Binding<PermissionRequestFactory> permissionRequestFactory;
  private Binding<ContextCompat> contextCompat;
  private Binding<ActivityCompat> activityCompat;
  private Binding<HandlerFactory> handlerFactory;
  private Binding<Log> log;
  private Binding<Context> context;
  private Binding<NotificationManager> notificationManager;

  public SyncDriveModule$$ModuleAdapter$ProvidesPermissionManagerProvidesAdapter(SyncDriveModule module)
  {
    super("com.bridato.syncdrive.android.model.permission.PermissionManager", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "providesPermissionManager");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    // Each dependency is requested by its fully qualified type name with no qualifier, so only
    // unqualified bindings of these exact types can satisfy it.
    this.permissionRequestFactory = (Binding<PermissionRequestFactory>) linker.requestBinding("com.bridato.syncdrive.android.model.permission.PermissionRequestFactory", SyncDriveModule.class, getClass().getClassLoader());
    this.contextCompat = (Binding<ContextCompat>) linker.requestBinding("com.bridato.syncdrive.android.model.permission.ContextCompat", SyncDriveModule.class, getClass().getClassLoader());
    this.activityCompat = (Binding<ActivityCompat>) linker.requestBinding("com.bridato.syncdrive.android.model.permission.ActivityCompat", SyncDriveModule.class, getClass().getClassLoader());
    this.handlerFactory = (Binding<HandlerFactory>) linker.requestBinding("com.bridato.syncdrive.android.model.permission.HandlerFactory", SyncDriveModule.class, getClass().getClassLoader());
    this.log = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", SyncDriveModule.class, getClass().getClassLoader());
    this.context = (Binding<Context>) linker.requestBinding("android.content.Context", SyncDriveModule.class, getClass().getClassLoader());
    this.notificationManager = (Binding<NotificationManager>) linker.requestBinding("android.app.NotificationManager", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set dependencies, Set membersDependencies)
  {
    // Every binding fetched in attach must also be added here. Leaving one out hides that edge
    // from Dagger's dependency analysis.
    dependencies.add(this.permissionRequestFactory);
    dependencies.add(this.contextCompat);
    dependencies.add(this.activityCompat);
    dependencies.add(this.handlerFactory);
    dependencies.add(this.log);
    dependencies.add(this.context);
    dependencies.add(this.notificationManager);
  }

  @Override
  public final Object get()
  {
    // The argument order follows the module method's parameters. Adding or reordering a parameter
    // there requires matching changes in attach, getDependencies and this call.
    return this.module.providesPermissionManager(this.permissionRequestFactory.get(), this.contextCompat.get(), this.activityCompat.get(), this.handlerFactory.get(), this.log.get(), this.context.get(), this.notificationManager.get());
  }
}
