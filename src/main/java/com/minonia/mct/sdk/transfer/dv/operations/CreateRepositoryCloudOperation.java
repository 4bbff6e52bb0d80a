package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.util.Log;

import retrofit.client.Response;

/**
 * Creates the repository named by the first parameter. 200 or 201 counts as created.
 */
public class CreateRepositoryCloudOperation extends CloudOperation<String, Boolean, Boolean> {
    public CreateRepositoryCloudOperation(Log log, DvConfiguration configuration, CloudAuthHelper authHelper, DvApi api) {
        super(log, configuration, authHelper, api);
    }

    @Override
    protected final Boolean executeOperation(String... params) {
        Response response = api.createRepository(params[0]);
        return response != null && (response.getStatus() == 200 || response.getStatus() == 201);
    }

    @Override
    protected final Boolean processResult(Boolean operationResult, String... params) {
        return operationResult;
    }
}
