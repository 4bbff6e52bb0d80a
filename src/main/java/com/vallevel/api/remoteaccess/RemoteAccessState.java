package com.vallevel.api.remoteaccess;

/** The remote-access operations whose end the observers are told of. */
public enum RemoteAccessState {
    REFRESH_CONTACT_ACTIVITY_END
}
