package com.vallevel.transfer;

/** A contact that was not imported at all, and why. */
public interface IPIMNotTransferredItem {

    String getDisplayName();

    EPIMNotTransferredReason getReason();
}
