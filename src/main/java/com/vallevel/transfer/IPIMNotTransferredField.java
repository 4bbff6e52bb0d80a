package com.vallevel.transfer;

/** A field of a contact that was left out on import, and why. */
public interface IPIMNotTransferredField {

    EPIMFieldType getFieldType();

    EPIMNotTransferredReason getReason();

    default EPIMFieldType getField() {
        return getFieldType();
    }

    default EPIMNotTransferredReason getType() {
        return getReason();
    }
}
