package com.vallevel.api.userdirectory;

import java.util.List;
import java.util.Map;

/** The user directory: the user's account on the server, as the SDK exposes it. */
public interface UserDirectory {

    void login() throws UserDirectoryException;

    void logout() throws UserDirectoryException;

    void createAccount(Map<AccountParameterKey, Object> parameters) throws UserDirectoryException;

    void finalizeAccount(String smsCode) throws UserDirectoryException;

    void requestSmsCode() throws UserDirectoryException;

    void forgotPassword(String email) throws UserDirectoryException;

    void setAuthentication(Map<AccountParameterKey, Object> parameters) throws UserDirectoryException;

    AuthenticationState getAuthenticationState();

    User getUser() throws UserDirectoryException;

    List<Device> getDevices();

    Storage retrieveStorage(boolean refresh) throws UserDirectoryException;

    void retrieveRemoteAccounts() throws UserDirectoryException;

    void setPushToken(String token) throws UserDirectoryException;

    void registerObserver(UserDirectoryObserver observer) throws UserDirectoryException;

    void unregisterObserver(UserDirectoryObserver observer) throws UserDirectoryException;
}
