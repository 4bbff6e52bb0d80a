package com.bridato.syncdrive.android.model.nab.util;

/** The network address book calls. */
public enum NabActions {
    GET_APP_TOKENS, SET_ACCOUNT_FILE_PATH, SYNC_CONTACTS, GET_SYNC_INFORMATIONS, GET_ACTIVITY, GET_REMOTE_ACCOUNTS
}
