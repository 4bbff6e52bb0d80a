package com.minonia.mct.sdk.transfer.dv.operations;

/**
 * The cloud or transfer operation that is running now, so that cancel() can reach it; status true
 * means the running transfer was reset (cancelled).
 */
public class TransferStatus {
    private volatile CloudOperation cloudOperation;
    private volatile TransferOperation transferOperation;
    private volatile boolean status;

    public final void setCloudOperation(CloudOperation operation) {
        this.cloudOperation = operation;
    }

    public final void setTransferOperation(TransferOperation operation) {
        this.transferOperation = operation;
    }

    public final void setStatus(boolean status) {
        this.status = status;
    }

    public final boolean getStatus() {
        return status;
    }

    public final void cancel() {
        CloudOperation c = cloudOperation;
        if (c != null) {
            c.cancel();
        }
        TransferOperation t = transferOperation;
        if (t != null) {
            t.cancel();
        }
    }
}
