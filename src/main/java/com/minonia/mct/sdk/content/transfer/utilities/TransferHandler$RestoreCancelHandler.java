package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil;

/**
 * Tells the message imports of a restore that the transfer was stopped. The mode says how a
 * cancel is handled (0: drop the rest, 1: report what was not restored).
 */
class TransferHandler$RestoreCancelHandler implements MctMessagesUtil.CancelHandler {

    private static volatile int mode;

    final TransferHandler handler;

    TransferHandler$RestoreCancelHandler(TransferHandler handler) {
        this.handler = handler;
    }

    /** Clears the cancel mode at the start of a restore. */
    static void reset() {
        mode = 0;
    }

    @Override
    public final boolean isCancelled() {
        return TransferHandler.mStopRequested;
    }

    final int getMode() {
        return mode;
    }

    final void setMode(int newMode) {
        mode = newMode;
    }
}
