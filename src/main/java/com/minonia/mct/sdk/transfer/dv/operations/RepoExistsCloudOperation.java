/*
 * Reports whether the configured repository name appears in the repository list returned by the
 * API. executeOperation fetches the list, turning HTTP errors other than 401 and 403 into an empty
 * list. processResult then scans the list for an exact name match and returns true or false.
 */
package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.mct.sdk.transfer.dv.model.Repositories;
import com.minonia.mct.sdk.transfer.dv.model.Repository;
import com.minonia.util.Log;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RepoExistsCloudOperation extends CloudOperation {
    public RepoExistsCloudOperation(Log log, DvConfiguration configuration, CloudAuthHelper authHelper, DvApi api) {
        super(log, configuration, authHelper, api);
    }

    @Override
    protected final Object executeOperation(Object[] params) {
        Repositories r = fetchRepositories();
        return r;
    }

    @Override
    protected final Object processResult(Object result, Object[] params) {
        Repositories r = (Repositories) result;
        String repoName = configuration.getRepositoryName();
        // A null configured name or a null repository list yields false.
        if (repoName != null && r.repositories != null) {
            for (Repository repository : r.repositories) {
                if (repoName.equals(repository.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return Repositories, empty if the request failed with a non-auth error
     */
    private Repositories fetchRepositories() {
        Repositories r;
        try {
            r = api.getRepositories();
        } catch (RetrofitError e) {
            Response response = e.getResponse();
            // A missing response, as with a network failure, maps to -1 and the error propagates,
            // as do 401 and 403. Any other status, such as 404 or 500, is treated as having no
            // repositories.
            int statusCode = response == null ? -1 : response.getStatus();
            if (statusCode == -1) {
                throw e;
            }
            if (statusCode == 403 || statusCode == 401) {
                throw e;
            }
            r = null;
        }
        // Never returns null, so processResult can read r.repositories without a null check on r.
        return r == null ? new Repositories() : r;
    }
}
