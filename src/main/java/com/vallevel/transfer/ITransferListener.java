package com.vallevel.transfer;

/**
 * Told about the progress of a contacts export or import.
 */
public interface ITransferListener {

    /** processed items, total items, and duplicates (import) or 0 (export). */
    void onProgress(int progress, int total, int duplicates);

    void onComplete();

    default void onTransferProgress(int progress, int total, int duplicates) {
        onProgress(progress, total, duplicates);
    }

    default void onTransferComplete() {
        onComplete();
    }

    default void onCompleted() {
        onComplete();
    }
}
