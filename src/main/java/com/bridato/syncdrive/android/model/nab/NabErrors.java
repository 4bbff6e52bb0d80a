package com.bridato.syncdrive.android.model.nab;

/** The outcome of the last contacts sync. */
public enum NabErrors {
    CONTACT_SYNC_STATUS_SUCCEEDED, CONTACT_SYNC_STATUS_FAILED, CONTACT_SYNC_STATUS_CANCELLED
}
