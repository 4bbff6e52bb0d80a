package com.minonia.syncdrive.android.nab.api;

/** Told of the end of an operation of the NAB service. */
public interface IOperationObserver {

    void onEnd(OperationResult operationResult);
}
