package com.vallevel.service.sync;

import com.vallevel.service.ShareObject;

/**
 * The SyncManager as it is published to the components created after it.
 */
public class SyncShareObject extends ShareObject {

    final SyncManager manager;

    public SyncShareObject(SyncManager manager, String name, Object owner) {
        super(name, owner);
        this.manager = manager;
    }

    public final SyncManager getSyncManager() {
        return manager;
    }
}
