package com.minonia.syncdrive.android.nab.vox;

/** Whether a writable contacts account was found for the sync. */
enum DefaultAccountState {
    STATE_NOT_INITIALIZED, STATE_DEFAULT_ACCOUNT_DETECTED, STATE_NO_DEFAULT_ACCOUNT_DETECTED
}
