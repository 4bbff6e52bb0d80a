package com.vallevel.api.remoteaccess;

/** The keys of the values given with a remote-access state. */
public enum RemoteAccessStateKey {
    ERROR_CODE, RESPONSE_VALUE
}
