/*
 * Deletes a single file or folder path in the configured repository, picking the folder or file
 * endpoint by whether the argument is a Folder.
 */
package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.transfer.Folder;
import com.minonia.mct.sdk.transfer.StorageObject;
import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.util.Log;

import retrofit.client.Response;

public class DeleteFileOrFolderCloudOperation extends CloudOperation<StorageObject, Boolean, Boolean> {
    public DeleteFileOrFolderCloudOperation(Log log, DvConfiguration configuration, CloudAuthHelper authHelper, DvApi api) {
        super(log, configuration, authHelper, api);
    }

    @Override
    protected final Boolean executeOperation(StorageObject... params) {
        // Only params[0] is used; a RetrofitError is left to the retry loop in execute().
        Response response = params[0] instanceof Folder ?  api.deleteFolder(configuration.getRepositoryName(), params[0].getPath()) :  api.deleteFile(configuration.getRepositoryName(), params[0].getPath());
        // Only status 200 counts as success, so 204 gives FALSE. execute() returns that FALSE
        // instead of throwing, because the result is not null.
        if (response != null && response.getStatus() == 200) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    @Override
    protected final Boolean processResult(Boolean operationResult, StorageObject... params) {
        return operationResult;
    }
}
