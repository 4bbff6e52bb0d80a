package com.vallevel.service;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The device service's root binder: the API classes its components name.
 */
public interface IDeviceService extends IInterface {

    List<String> getApiLauncherClasses() throws RemoteException;
}
