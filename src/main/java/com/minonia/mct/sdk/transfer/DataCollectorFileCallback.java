/*
 * Takes a data-collector reply, writes its JSON text to path, then stores a File for that path in
 * results[0]. The package fields path, results and callback must be set before the reply arrives.
 * Write failures, P2P errors and unauthorized replies all go to callback.onFailure.
 */
package com.minonia.mct.sdk.transfer;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.p2p.callbacks.IGetDataCollectorCallback;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.datacollector.DataCollection;

import java.io.FileOutputStream;

class DataCollectorFileCallback implements IGetDataCollectorCallback {
    String path;
    File[] results;
    RemoteStorageManager.TransferCallback callback;

    DataCollectorFileCallback() {
    }

    @Override
    public final void onSuccess(DataCollection result) {
        try {
            FileOutputStream fio = new FileOutputStream(this.path);
            // getBytes encodes with the platform default charset.
            fio.write(result.toJson().toString().getBytes());
            fio.flush();
            fio.close();
            this.results[0] = new File(this.path);
        } catch (Exception exc) {
            this.callback.onFailure(new RemoteStorageManager.RemoteStorageManagerException(exc));
        }
    }

    @Override
    public final void onError(P2PException error) {
        this.callback.onFailure(new RemoteStorageManager.RemoteStorageManagerException(error));
    }

    @Override
    public final void onUnauthorized() {
        this.callback.onFailure(new RemoteStorageManager.RemoteStorageManagerException("Unauthorized"));
    }
}
