package com.vallevel.api;

import com.vallevel.api.sync.launcher.ServiceObserver;

/**
 * The opened SDK: observers of the device service's start and stop.
 */
public interface ApiInstance {

    void registerServiceObserver(ServiceObserver observer) throws ApiException;

    void unregisterServiceObserver(ServiceObserver observer) throws ApiException;
}
