package com.minonia.mct.sdk.transfer.cache;

/**
 * Handles the records GenericCache.read returns, one by one.
 */
public interface DataProcessor<T> {

    /** @return true to be handed the next record, false to stop */
    boolean onProcess(int dataType, String dataId, byte[] data);

    T getResult();
}
