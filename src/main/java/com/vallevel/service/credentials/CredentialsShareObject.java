/*
 * Exposes CredentialsManager's values to other services as a share object. Getters read the
 * manager's fields directly; setters write them and persist through saveCredentials, skipping the
 * write when nothing differs and clearing the validated flag when identity fields change. It also
 * edits the manager's listener list and sets the validated flag, which it stores and announces
 * separately from the other values.
 */
package com.vallevel.service.credentials;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.ShareObject;

public class CredentialsShareObject extends ShareObject implements ICredentialsShareObject {
    /**
     * No copy of any value is held here; every call reads or writes the manager's live fields.
     */
    final CredentialsManager manager;

    public CredentialsShareObject(CredentialsManager a_Manager, String a_ShareObjectName, Object serviceInstance) {
        super(a_ShareObjectName, serviceInstance);
        manager = a_Manager;
    }

    @Override
    public final String getLogin() {
        return manager._login;
    }

    @Override
    public final String getPassword() {
        return manager._password;
    }

    @Override
    public final String getMsisdn() {
        return manager._msisdn;
    }

    @Override
    public final String getAuthToken() {
        return manager._authToken;
    }

    public final boolean setLoginAndPassword(final String a_Login, final String a_Password) {
        boolean l_Updated = false;

        // TextUtils.equals treats two nulls as equal, so setting null over null counts as
        // unchanged.
        if (!TextUtils.equals(manager._login, a_Login) || !TextUtils.equals(manager._password, a_Password)) {
            l_Updated = true;
        }

        // only set if different
        if (l_Updated) {
            manager._validated = false;
            manager._login = a_Login;
            manager._password = a_Password;
            return manager.saveCredentials();
        }
        // Unchanged input returns true without writing or notifying.
        return true;

    }

    @Override
    public final boolean setCredentials(final String a_Login, final String a_Password, final String a_Msisdn, final String a_AuthToken) {
        boolean l_Updated = false;
        boolean l_ResetValidation = false;

        // With login, password and MSISDN equal, a token going from null to "t1" updates and
        // resets validation, while "t1" to "t2" updates and leaves validated as it was.
        if (!TextUtils.equals(manager._login, a_Login) || !TextUtils.equals(manager._password, a_Password)
                || !TextUtils.equals(manager._msisdn, a_Msisdn)) {
            l_Updated = true;
            l_ResetValidation = true;
        } else if (!TextUtils.equals(manager._authToken, a_AuthToken)) {
            l_Updated = true;
            // On reset la validation que si l'authToken était vide d'abord
            if (TextUtils.isEmpty(manager._authToken)) {
                l_ResetValidation = true;
            }
        }

        // only set if different
        if (l_Updated) {
            if (l_ResetValidation) {
                manager._validated = false;
            }
            // All four fields are replaced together, including ones that did not differ.
            manager._login = a_Login;
            manager._password = a_Password;
            manager._msisdn = a_Msisdn;
            manager._authToken = a_AuthToken;
            return manager.saveCredentials();
        }
        return true;
    }

    @Override
    public final boolean clearCredentials() {
        return manager.clearCredentials();
    }

    public final boolean hasCredentials() {
        // Login "a" with an empty password and no token gives false; any non-empty token alone
        // gives true.
        return ((!TextUtils.isEmpty(manager._login) && !TextUtils.isEmpty(manager._password))
                || !TextUtils.isEmpty(manager._authToken));
    }

    /**
     * Register the credentials for notifications
     *
     * @param a_Listener the listener to add
     */
    public final void registerListener(final ICredentialsListener a_Listener) {

        if (CredentialsManager.LOCAL_DEBUG) {
            Log.w(CoreConfig.serviceName, "CredentialsManager - registerListener");
        }

        if (manager._credentialsListenerList == null) {
            Log.e(CoreConfig.serviceName, "CredentialsManager - registerListener FAILED _credentialsListenerList null");
            return;
        }

        if (manager._credentialsListenerList == null) {
            Log.e(CoreConfig.serviceName, "CredentialsManager - registerListener FAILED listener null");
            return;
        }

        // Duplicates are not filtered, so a listener registered twice is notified twice per
        // change.
        if (!manager._credentialsListenerList.add(a_Listener)) {
            Log.e(CoreConfig.serviceName, "CredentialsManager - registerListener FAILED to add event listener");
        }
    }

    /**
     * Unregister the credentials for notifications
     *
     * @param a_Listener the listener to remove
     */
    public final void unregisterListener(final ICredentialsListener a_Listener) {

        if (CredentialsManager.LOCAL_DEBUG) {
            Log.w(CoreConfig.serviceName, "CredentialsManager - unregisterListener");
        }

        if (manager._credentialsListenerList == null) {
            Log.e(CoreConfig.serviceName, "CredentialsManager - unregisterListener FAILED _credentialsListenerList null");
            return;
        }

        // List.remove drops only the first matching entry.
        if (!manager._credentialsListenerList.remove(a_Listener)) {
            Log.e(CoreConfig.serviceName, "CredentialsManager - unregisterListener FAILED to remove event listener");
        }
    }

    public final boolean isValidated() {
        return manager._validated;
    }

    public final void setValidated(boolean a_IsValid) {
        manager._validated = a_IsValid;

        // Writes the same key that CredentialsManager reads at start-up. The value is not compared
        // with the old one, so listeners hear about every call.
        manager._sharedPreferencesManager.putBoolean("prefcredentialsvalidated", manager._validated);
        // Listeners first receive onCredentialsChanged with the current values, then
        // onValidationChanged.
        manager.notifyCredentialsListeners();
        // Notify all listeners
        if (manager._credentialsListenerList != null) {
            for (ICredentialsListener l_CredentialsListener : manager._credentialsListenerList) {
                if (l_CredentialsListener != null) {
                    l_CredentialsListener.onValidationChanged(manager._validated);
                }
            }
        }

        manager._sharedPreferencesManager.commit();
    }


    /** Whether the credentials are shared with other applications; here they belong to this one. */
    public final boolean isShared() {
        return false;
    }
}
