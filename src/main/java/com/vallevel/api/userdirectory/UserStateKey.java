package com.vallevel.api.userdirectory;

/** The keys of the values given with a user state. */
public enum UserStateKey {
    ERROR_CODE, RESPONSE_VALUE, NEW_DEVICE, DATA_ON_SERVER, STORAGE, REMOTE_ACCOUNTS
}
