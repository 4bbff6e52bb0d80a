package com.vallevel.transfer.server.handler.pim;

import com.vallevel.transfer.EPIMNotTransferredReason;
import com.vallevel.transfer.IPIMNotTransferredItem;

/** A contact of the import that was not written, with the reason. */
public class PIMNotTransferredItemImpl implements IPIMNotTransferredItem {

    protected String name;
    protected EPIMNotTransferredReason reason;

    @Override
    public final String getDisplayName() {
        return name;
    }

    @Override
    public final EPIMNotTransferredReason getReason() {
        return reason;
    }
}
