package com.minonia.syncdrive.android.nab.api;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;

import java.util.Map;

/**
 * The network address book service: connection to the SDK, login with the app's token, and its
 * sync and remote-access parts.
 */
public interface NabServiceApi {

    /** Starts the connection; the observer gets code 0 once the SDK is up. */
    void connect(IOperationObserver observer) throws NabException;

    void disconnect() throws NabException;

    /**
     * Logs in with the map's nab_auth_token, nab_url, nab_push_token and nab_http_headers; the
     * observer gets code 0 when logged in, 7 when the server refuses the token.
     */
    void login(Map<String, Object> parameters, IOperationObserver observer) throws NabException;

    SynchronizationApi getSynchronization() throws NabException;

    RemoteAccessApi getRemoteAccess() throws NabException;

    void setAccountFilePath(String path) throws NabException;
}
