package com.vallevel.api.impl;

/** The device service's states the service observers are told of. */
public enum ServiceObserverList$ServiceState {
    SERVICE_STATE_STARTED, SERVICE_STATE_STOPPED, STATE_IN_SERVICE
}
