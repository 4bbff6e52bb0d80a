package com.vallevel.service.sync;

/**
 * The SyncManager component the service factory configuration names.
 */
public class SyncManagerImpl extends SyncManager {
}
