/*
 * Implements RemoteStorageManager on top of a REST API whose client is generated by Retrofit from
 * DvApi. Every request passes through an interceptor that adds the configured headers, an
 * Authorization header when the auth helper currently holds a token, and the userUid path
 * parameter. Each public operation creates a fresh cloud or transfer operation, registers it in
 * the shared TransferStatus while it runs and clears it in a finally block, so cancel() can reach
 * whichever operation is active. Repository creation and deletion first check whether the
 * repository exists and skip the remote call when nothing needs to change. createStorageObject
 * turns cached JSON back into a CloudFile.
 */
package com.minonia.mct.sdk.transfer.dv;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.TransferCallback;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.Folder;
import com.minonia.mct.sdk.transfer.Repository;
import com.minonia.mct.sdk.transfer.StorageObject;
import com.minonia.mct.sdk.transfer.UsageInfo;
import com.minonia.mct.sdk.transfer.dv.operations.CloudAuthHelper;
import com.minonia.mct.sdk.transfer.dv.operations.CloudFile;
import com.minonia.mct.sdk.transfer.dv.operations.CloudOperation;
import com.minonia.mct.sdk.transfer.dv.operations.CreateRepositoryCloudOperation;
import com.minonia.mct.sdk.transfer.dv.operations.DeleteRepositoryCloudOperation;
import com.minonia.mct.sdk.transfer.dv.operations.DownloadTransferOperation;
import com.minonia.mct.sdk.transfer.dv.operations.GetFolderCloudOperation;
import com.minonia.mct.sdk.transfer.dv.operations.RepoExistsCloudOperation;
import com.minonia.mct.sdk.transfer.dv.operations.TransferOperation;
import com.minonia.mct.sdk.transfer.dv.operations.TransferStatus;
import com.minonia.mct.sdk.transfer.dv.operations.UploadTransferOperation;
import com.minonia.mct.sdk.transfer.dv.operations.UsageInfoCloudOperation;
import com.minonia.p2p.utilities.Version;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link RemoteStorageManager} that uses the cloud as direct transfer target.
 * 
 */
public class DvRemoteStorageManager implements RemoteStorageManager {

    DvConfiguration configuration;
    CloudAuthHelper authHelper;
    private DvApi api;
    /**
     * Shared with the auth helper and holds the operation currently running, which cancel() acts
     * on.
     */
    private TransferStatus transferStatus;
    private Log log;
    private ArrayList<String> knownFiles;

    public DvRemoteStorageManager(Log log, final DvConfiguration configuration, AuthenticationCallback authCallback) {
        this.log = log;
        this.configuration = configuration;
        this.transferStatus = new TransferStatus();
        this.authHelper = new CloudAuthHelper(log, this.transferStatus, authCallback);
        this.knownFiles = new ArrayList<String>();
        // The adapter is built once, but the interceptor runs for every request, so headers and
        // the token are read fresh each time.
        this.api = new RestAdapter.Builder().setEndpoint(configuration.getServerUrl())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        for (Map.Entry<String, String> header : configuration.getHeaders().entrySet()) {
                            request.addHeader(header.getKey(), header.getValue());
                        }
                        AuthenticationInfo token = authHelper.getToken();
                        // Without a token the request goes out with no Authorization header.
                        if (token != null) {
                            request.addHeader("Authorization", configuration.getAuthorizationHeader(token.getToken()));
                        }
                        // Fills the {userUid} placeholder in the API paths; DvConfiguration
                        // defaults it to "me".
                        request.addPathParam("userUid", configuration.getUserUid());
                    }
                }).build().create(DvApi.class);
    }

    @Override
    public Version getVersion() {
        // No version information is reported; null is returned.
        return null;
    }

    @Override
    public Version getRequiredVersion() {
        return null;
    }

    @Override
    public String getType() {
        return "cloud";
    }

    /**
     * execute returns Object, so the result is cast to Boolean and unboxed.
     */
    private boolean isRepositoryExisting() throws RemoteStorageManagerException {
        RepoExistsCloudOperation operation = new RepoExistsCloudOperation(this.log, this.configuration, this.authHelper, this.api);
        try {
            // Registering the operation lets cancel() stop it; the finally block clears it so a
            // later cancel() does not act on a finished operation.
            this.transferStatus.setCloudOperation(operation);
            return (Boolean) operation.execute(new Void[0]);
        }
        finally {
            this.transferStatus.setCloudOperation((CloudOperation) null);
        }
    }

    @Override
    public Repository createRepository() throws RemoteStorageManagerException {
        this.log.debug("DVRemoteStorageManager", "createRepository()");
        // The remote create call is only made when the repository is missing; either way a
        // Repository carrying the configured name is returned.
        if (!this.isRepositoryExisting()) {
            CreateRepositoryCloudOperation operation = new CreateRepositoryCloudOperation(this.log, this.configuration, this.authHelper, this.api);
            try {
                this.transferStatus.setCloudOperation(operation);
                operation.execute(new String[]{this.configuration.getRepositoryName()});
            }
            finally {
                this.transferStatus.setCloudOperation((CloudOperation) null);
            }
        }
        else {
            this.log.debug("DVRemoteStorageManager", "createRepository: Repo already exists, nothing to do, success");
        }

        Repository repository = new Repository(this.configuration.getRepositoryName());
        this.log.debug("DVRemoteStorageManager", "createRepository: %s", repository);
        return repository;
    }

    @Override
    public void deleteRepository() throws RemoteStorageManagerException {
        this.log.debug("DVRemoteStorageManager", "deleteRepository()");
        // The remote delete call is only made when the repository exists; otherwise the method
        // returns normally.
        if (this.isRepositoryExisting()) {
            DeleteRepositoryCloudOperation operation = new DeleteRepositoryCloudOperation(this.log, this.configuration, this.authHelper, this.api);
            try {
                this.transferStatus.setCloudOperation(operation);
                operation.execute(new String[]{this.configuration.getRepositoryName()});
            }
            finally {
                this.transferStatus.setCloudOperation((CloudOperation) null);
            }
        }
        else {
            this.log.debug("DVRemoteStorageManager", "deleteRepository: Repo does not exist, nothing to do, success");
        }
    }

    @Override
    public File downloadFile(File destination, TransferCallback callback) throws RemoteStorageManagerException {
        this.log.debug("DVRemoteStorageManager", "downloadFile(%s, ...)", destination);

        // The lookup result is currently not used
        this.knownFiles.contains(destination.getPath());

        try {
            TransferOperation operation = new DownloadTransferOperation(this.log, this.configuration, this.authHelper, this.api);
            // Transfers are tracked through setTransferOperation, a slot separate from the one
            // used for cloud operations.
            this.transferStatus.setTransferOperation(operation);
            return operation.transferFile(destination, callback);
        }
        finally {
            this.transferStatus.setTransferOperation((TransferOperation) null);
        }
    }

    @Override
    public File createFile(File destination, TransferCallback callback) throws RemoteStorageManagerException {
        this.log.debug("DVRemoteStorageManager", "createFile(%s, ...)", destination);

        try {
            TransferOperation operation = new UploadTransferOperation(this.log, this.configuration, this.authHelper, this.api);
            this.transferStatus.setTransferOperation(operation);
            return operation.transferFile(destination, callback);
        }
        finally {
            this.transferStatus.setTransferOperation((TransferOperation) null);
        }
    }

    @Override
    public Folder getFolder(Folder destination) throws RemoteStorageManagerException {
        GetFolderCloudOperation operation = new GetFolderCloudOperation(this.log, this.configuration, this.authHelper, this.api);
        try {
            this.transferStatus.setCloudOperation(operation);
            // The destination is passed as a single-element argument array, and the result is cast
            // to Folder.
            return (Folder) operation.execute(new Folder[]{destination});
        }
        finally {
            this.transferStatus.setCloudOperation((CloudOperation) null);
        }
    }

    @Override
    public UsageInfo getUsageInfo() throws RemoteStorageManagerException {
        UsageInfoCloudOperation operation = new UsageInfoCloudOperation(this.log, this.configuration, this.authHelper, this.api);
        try {
            this.transferStatus.setCloudOperation(operation);
            return (UsageInfo) operation.execute(new Void[0]);
        }
        finally {
            this.transferStatus.setCloudOperation((CloudOperation) null);
        }
    }

    @Override
    public void cancel() {
        this.log.debug("DVRemoteStorageManager", "cancel()");
        // The auth helper's transfer state is reset before the registered operation is cancelled.
        this.authHelper.resetTransferStatus();
        this.transferStatus.cancel();
    }

    @Override
    public StorageObject createStorageObject(JSONObject json) throws JSONException {
        StorageObject result = null;
        // getString throws JSONException when "jsonType" is missing; any type other than
        // "CLOUDFILE" yields null, which TransferCache.getFile turns into "Could not retrieve
        // file".
        if ("CLOUDFILE".equals(json.getString("jsonType"))) {
            result = new CloudFile(json);
        }
        return result;
    }
}
