package com.vallevel.api;

/** The API instances the launcher hands out. */
public enum ApiInstanceKey {
    API, SYNC, USER_DIRECTORY, REMOTE_ACCESS, PUSH_NOTIFICATION
}
