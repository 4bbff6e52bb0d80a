package com.bridato.syncdrive.android.ui.application;

import dagger.internal.ProvidesBinding;

/**
 * Binds the SyncDriveModule providers that take no arguments and that no generated adapter
 * covers: the logger, the notification manager, the transfer SDK, the error listener and the
 * debug file name. All are singletons.
 */
public final class SyncDriveModule$$ModuleAdapter$InstanceProvidesAdapter extends ProvidesBinding<Object>
{
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$InstanceProvidesAdapter(SyncDriveModule module, String key, String method)
  {
    super(key, !method.equals("provideApplicationDebugFile"), "com.bridato.syncdrive.android.ui.application.SyncDriveModule", method);
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final Object get()
  {
    switch (methodName) {
      case "provideLog":
        return this.module.provideLog();
      case "provideNotificationManager":
        return this.module.provideNotificationManager();
      case "provideMobileContentTransfer":
        return this.module.provideMobileContentTransfer();
      case "provideErrorListener":
        return this.module.provideErrorListener();
      default:
        return this.module.provideApplicationDebugFile();
    }
  }
}
