package com.minonia.p2p.callbacks;


public interface IGetDataCollectorCallback extends IDataCollectionCallback {
}
