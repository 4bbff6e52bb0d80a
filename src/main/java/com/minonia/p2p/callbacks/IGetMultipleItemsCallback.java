package com.minonia.p2p.callbacks;


public interface IGetMultipleItemsCallback {
    boolean isCancelled();
}
