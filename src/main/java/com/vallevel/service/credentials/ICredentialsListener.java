package com.vallevel.service.credentials;

/**
 * Told by the CredentialsManager when the stored credentials change or are validated.
 */
public interface ICredentialsListener {

    default void onCredentialsChanged(String login, String password, String authToken) {
    }

    default void onCredentialsStateChanged(boolean valid) {
    }

    default void onValidationChanged(boolean validated) {
    }

    default void onEvent(String event, String value1, String value2) {
    }
}
