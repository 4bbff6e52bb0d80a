package com.vallevel.api.userdirectory;

/** The user-directory operations whose end the observers are told of. */
public enum UserState {
    NONE, LOGIN, LOGOUT, CREATE_ACCOUNT, FINALIZE_ACCOUNT, REQUEST_SMS_CODE, FORGOT_PASSWORD, SET_AUTHENTICATION,
    RETRIEVE_STORAGE, RETRIEVE_REMOTE_ACCOUNTS, SET_PUSH_TOKEN
}
