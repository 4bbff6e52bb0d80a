package com.minonia.mct.sdk;

import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;

/**
 * Told when the TransferService binding is made or lost.
 */
public interface ServiceConnectionListener {
    void onServiceConnected(TransferServiceRemoteInterface service);

    void onServiceDisconnected();
}
