/*
 * Uploads one file by building a CreateSingleFileOperation for each attempt and executing it. The
 * base class retry can call doTransfer twice, and each call replaces createOperation. cancel and
 * toFile both act on whichever operation is current, so toFile must follow a doTransfer.
 */
package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.TransferCallback;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.util.Log;

public class UploadTransferOperation extends TransferOperation {

    /**
     * @param log LogInterface
     * @param configuration DvConfiguration
     * @param authHelper CloudAuthHelper
     * @param api DvApi
     */
    public UploadTransferOperation(Log log, DvConfiguration configuration, CloudAuthHelper authHelper, DvApi api) {
        super(log, configuration, authHelper, api);
    }
    
    /** createOperation */
    CreateFileOperation createOperation;

    @Override
    public final void cancel() {
        // The field is copied to a local so that the null check and the cancel call use the same
        // object.
        CreateFileOperation c = createOperation;
        if (c != null) {
            c.cancel();
        }
    }

    @Override
    protected final Object doTransfer(File file, TransferCallback cb) throws RemoteStorageManagerException, AuthenticationException {
        // The field is set before execute, so a cancel arriving while the upload runs can reach
        // it.
        createOperation = new CreateSingleFileOperation(file, cb, log, configuration, authHelper, api);
        Object uploadObj = createOperation.execute();
        return uploadObj;
    }

    @Override
    protected final File toFile(Object dto) {
        return createOperation.toFile(dto);
    }
}
