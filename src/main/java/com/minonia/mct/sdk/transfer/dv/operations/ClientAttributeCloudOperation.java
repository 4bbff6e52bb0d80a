/*
 * Reads the repository list from the server and returns the value stored on the entry whose name
 * matches the configured repository name. The inherited execute() supplies the token and the retry
 * loop. fetchRepositories() turns other HTTP errors into an empty list, so only a missing response
 * or a 401/403 reaches that retry logic.
 */
package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.mct.sdk.transfer.dv.model.Repositories;
import com.minonia.mct.sdk.transfer.dv.model.Repository;
import com.minonia.util.Log;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClientAttributeCloudOperation extends CloudOperation<String, Repositories, String> {
    public ClientAttributeCloudOperation(Log log, DvConfiguration configuration, CloudAuthHelper authHelper, DvApi api) {
        super(log, configuration, authHelper, api);
    }

    private Repositories fetchRepositories() {
        Repositories result;
        try {
            result = api.getRepositories();
        } catch (RetrofitError e) {
            final Response response = e.getResponse();
            // -1 marks a failure with no HTTP response; it is rethrown together with 401 and 403
            // so execute() can retry or renew the token.
            int statusCode = response == null ? -1 : response.getStatus();
            if (statusCode != -1 && statusCode != 403 && statusCode != 401) {
                result = null;
            } else {
                // rethrow the exception
                throw e;
            }
        }
        // An empty result is replaced by an empty Java object.
        if (result == null) {
            result = new Repositories();
        }
        return result;
    }

    @Override
    protected final Repositories executeOperation(String... params) {
        return fetchRepositories();
    }

    @Override
    protected final String processResult(Repositories operationResult, String... params) {
        // Look up the value of the configured repository in the returned list.
        final String repoName = this.configuration.getRepositoryName();
        // A missing name or item list yields null, which execute() passes on, since only a null
        // operation result makes it throw.
        if (repoName == null || operationResult.items == null) {
            return null;
        }
        // The first matching item wins; with items "docs" then "photos" and repoName "photos", the
        // second item's value is returned.
        for (Repository repo : operationResult.items) {
            if (repoName.equals(repo.name)) {
                return repo.value;
            }
        }
        return null;
    }
}
