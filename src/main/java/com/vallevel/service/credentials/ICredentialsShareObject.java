package com.vallevel.service.credentials;

/**
 * The credentials kept by the CredentialsManager, as other components use them.
 */
public interface ICredentialsShareObject {

    String getLogin();

    String getPassword();

    String getMsisdn();

    String getAuthToken();

    boolean setLoginAndPassword(String login, String password);

    boolean setCredentials(String login, String password, String msisdn, String authToken);

    boolean clearCredentials();

    boolean hasCredentials();

    void registerListener(ICredentialsListener listener);

    void unregisterListener(ICredentialsListener listener);

    boolean isValidated();

    void setValidated(boolean valid);
}
