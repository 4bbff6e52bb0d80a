package com.vallevel.api.userdirectory;

/** Where the user's authentication stands. */
public enum AuthenticationState {
    NONE, SUCCESS, FAILED
}
