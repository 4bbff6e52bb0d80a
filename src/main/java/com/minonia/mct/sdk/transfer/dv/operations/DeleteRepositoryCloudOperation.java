/*
 * Deletes the repository named by the first argument, not by the configuration, and reports TRUE
 * only for HTTP 200.
 */
package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.util.Log;

import retrofit.client.Response;

public class DeleteRepositoryCloudOperation extends CloudOperation<String, Boolean, Boolean> {
    @Override
    protected final Boolean executeOperation(String... param) {
        // Further arguments are ignored; a RetrofitError goes to the retry loop in execute().
        Response response = api.deleteRepository(param[0]);
        if (response != null && response.getStatus() == 200) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    @Override
    protected final Boolean processResult(Boolean operationResult, String... params) {
        return operationResult;
    }

    public DeleteRepositoryCloudOperation(Log log, DvConfiguration configuration, CloudAuthHelper helper,DvApi api) {
        super(log, configuration, helper,api);
    }
}
