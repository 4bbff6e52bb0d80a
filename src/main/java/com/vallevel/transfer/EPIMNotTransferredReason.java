package com.vallevel.transfer;

/** Why an item or a field was not transferred. */
public enum EPIMNotTransferredReason {
    UNKNOW_FIELD, UNKNOWN_ATTRIBUTE, NOT_SUPPORTED, BAD_ENCODING, UNKNOWN_REASON, ALREADY_PRESENT, DATASTORE_FAILURE
}
