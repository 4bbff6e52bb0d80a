/*
 * Keeps one account's login, password, MSISDN, auth token and a validated flag in memory, and
 * persists them Blowfish-encrypted in a preferences file. onCreate first clears everything if the
 * phone-state share object reports a SIM swap and the CleanCredentialsAfterSimSwap parameter is
 * true. It then loads the stored values and fills an empty login, password or MSISDN from the
 * service parameters. Other components reach the values through CredentialsShareObject, which
 * edits the package-visible fields directly and calls saveCredentials. Each save re-encrypts every
 * value, notifies registered listeners and commits; onDestroy saves once more before dropping its
 * references.
 */
package com.vallevel.service.credentials;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.BAbstractServiceComponent;
import com.vallevel.service.IServiceManager;
import com.vallevel.service.ServiceParserConfig.TServiceParameters;
import com.vallevel.service.ShareObject;
import com.vallevel.service.impl.PhoneStateManager.IPhoneStateListener;
import com.vallevel.service.impl.PhoneStateManager$PhoneStateShareObject;
import com.vallevel.tools.SharedPreferencesManager;
import com.vallevel.tools.encryption.BlowFishTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CredentialsManager extends BAbstractServiceComponent implements IPhoneStateListener {
    public static final String CREDENTIALS_SHARE_OBJECT = "CredentialsShareObject";

    private static final String CLEAN_CREDENTIALS_AFTER_SIM_SWAP = "CleanCredentialsAfterSimSwap";

    private static final String PREFS_FILE_NAME = "credentialsmanagerprefsfile";

    private static final String PREFS_CREDENTIALS_LOGIN = "prefcredentialslogin";

    private static final String PREFS_CREDENTIALS_PSW = "prefcredentialspsw";

    private static final String PREFS_CREDENTIALS_MSISN = "prefcredentialsmsisdn";

    private static final String PREFS_CREDENTIALS_TOKEN = "prefcredentialstoken";

    private static final String PREFS_CREDENTIALS_VALIDATED = "prefcredentialsvalidated";

    private static final String ACCOUNT_LOGIN = "AccountLogin";

    private static final String ACCOUNT_PASSWORD = "AccountPassword";

    private static final String MSISDN = "Msisdn";

    /**
     * Key used to encrypt the stored credentials
     */
    private static final String BLOWFISH_KEY = "BLOWFISH_KEY_PLACEHOLDER";

    private static final String TAG = "CredentialsManager - ";
    static boolean LOCAL_DEBUG = CoreConfig.DEBUG & false;

    protected Context _context;

    private CredentialsShareObject _credentialsShareObject;

    /**
     * Plain-text copies of the stored values, package-visible so CredentialsShareObject can read
     * and write them; null after clearCredentials.
     */
    String _login = null;

    String _password = null;

    String _msisdn = null;

    String _authToken = null;

    SharedPreferencesManager _sharedPreferencesManager = null;

    private PhoneStateManager$PhoneStateShareObject _phoneStateShareObject = null;

    private boolean _cleanCredentialsAfterSimSwap = false;

    /**
     * Created in onCreate and iterated by every save, which hands each listener the new values.
     */
    protected List<ICredentialsListener> _credentialsListenerList = null;

    /**
     * Besides loading from preferences, only setValidated in the share object can make this true;
     * changes to login, password or MSISDN reset it to false.
     */
    boolean _validated = false;

    @Override
    public Object onBind(final Intent a_Intent) {
        return null;
    }

    @Override
    public void onCreate(IServiceManager a_ServiceManager, TServiceParameters a_ParamConfig, Map<String, ShareObject> a_ShareObjectList) {
        super.onCreate(a_ServiceManager, a_ParamConfig, a_ShareObjectList);

        // Get application context
        _context = a_ServiceManager.getContext();

        _sharedPreferencesManager = new SharedPreferencesManager(_context, PREFS_FILE_NAME);

        // The manager is passed both as owner, for field access, and as the share object's service
        // instance.
        _credentialsShareObject = new CredentialsShareObject(this, CREDENTIALS_SHARE_OBJECT, this);

        // Get phone state share object instance from share object list
        _phoneStateShareObject = (PhoneStateManager$PhoneStateShareObject) a_ShareObjectList.get("PhoneStateShareObject");

        _credentialsListenerList = new ArrayList<ICredentialsListener>();

        if (_phoneStateShareObject != null) {
            // Phone state registration
            _phoneStateShareObject.registerPhoneState(this);
        }

        // A missing or empty parameter leaves the flag false; Boolean.parseBoolean yields true
        // only for "true", ignoring case.
        String l_CleanCredentialsValue = a_ParamConfig.get(CLEAN_CREDENTIALS_AFTER_SIM_SWAP);
        if (!TextUtils.isEmpty(l_CleanCredentialsValue)) {
            _cleanCredentialsAfterSimSwap = Boolean.parseBoolean(l_CleanCredentialsValue);
        }

        // Runs before the stored values are read, so a swap rewrites the preferences through
        // clearCredentials and the loads below read those cleared entries; the listener list is
        // still empty, so nobody is notified.
        if (_phoneStateShareObject != null && _phoneStateShareObject.getSimSwapped() && _cleanCredentialsAfterSimSwap) {
            onSimSwap(true);
        }

        // Each value is decrypted with the key used when writing; a key absent from the map passes
        // null to decrypt.
        Map<String, ?> l_AllPrefs = _sharedPreferencesManager.getAll();
        if (l_AllPrefs != null) {
            _msisdn = BlowFishTool.decrypt((String) l_AllPrefs.get(PREFS_CREDENTIALS_MSISN), BLOWFISH_KEY);
            _login = BlowFishTool.decrypt((String) l_AllPrefs.get(PREFS_CREDENTIALS_LOGIN), BLOWFISH_KEY);
            _password = BlowFishTool.decrypt((String) l_AllPrefs.get(PREFS_CREDENTIALS_PSW), BLOWFISH_KEY);
            _authToken = BlowFishTool.decrypt((String) l_AllPrefs.get(PREFS_CREDENTIALS_TOKEN), BLOWFISH_KEY);
        } else {
            if (CoreConfig.DEBUG) {
                Log.i(CoreConfig.serviceName, TAG + "getCredentials empty");
            }
        }
        l_AllPrefs = _sharedPreferencesManager.getAll();
        if (l_AllPrefs != null) {
            // The entry is written with putBoolean, so it comes back as a Boolean; a missing entry
            // means not validated.
            _validated = l_AllPrefs.containsKey(PREFS_CREDENTIALS_VALIDATED)
                    ? (Boolean) l_AllPrefs.get(PREFS_CREDENTIALS_VALIDATED)
                    : false;
        } else {
            if (CoreConfig.DEBUG) {
                Log.i(CoreConfig.serviceName, TAG + "getValidation empty");
            }
            _validated = false;
        }

        // read default credentials if any
        boolean l_Save = false;
        // Parameters only supply defaults for fields that came back empty, so stored values are
        // never replaced by configuration; each default is written encrypted straight away. The
        // auth token has no default.
        if (TextUtils.isEmpty(_login)) {
            _login = a_ParamConfig.get(ACCOUNT_LOGIN);
            if (!TextUtils.isEmpty(_login)) {
                _sharedPreferencesManager.putString(PREFS_CREDENTIALS_LOGIN, BlowFishTool.encrypt(_login, BLOWFISH_KEY));
                l_Save = true;
            }
        }
        if (TextUtils.isEmpty(_password)) {
            _password = a_ParamConfig.get(ACCOUNT_PASSWORD);
            if (!TextUtils.isEmpty(_password)) {
                _sharedPreferencesManager.putString(PREFS_CREDENTIALS_PSW, BlowFishTool.encrypt(_password, BLOWFISH_KEY));
                l_Save = true;
            }
        }
        if (TextUtils.isEmpty(_msisdn)) {
            _msisdn = a_ParamConfig.get(MSISDN);
            if (!TextUtils.isEmpty(_msisdn)) {
                _sharedPreferencesManager.putString(PREFS_CREDENTIALS_MSISN, BlowFishTool.encrypt(_msisdn, BLOWFISH_KEY));
                l_Save = true;
            }
        }

        // Commits once, and only when at least one default was written.
        if (l_Save) {
            _sharedPreferencesManager.commit();
        }
    }

    @Override
    public void onStart(final Bundle a_Bundle) {
    }

    @Override
    public void onDestroy() {
        if (_phoneStateShareObject != null) {
            _phoneStateShareObject.unregisterPhoneState(this);
            _phoneStateShareObject = null;
        }

        // Must run before _sharedPreferencesManager is set to null, since saveCredentials writes
        // through it; listeners are also notified one last time.
        saveCredentials();
        _sharedPreferencesManager = null;
        _credentialsShareObject = null;
        _context = null;
    }

    @Override
    public boolean isStarted() {
        return true;
    }

    @Override
    public boolean backGroundRequired() {
        return false;
    }

    @Override
    public ShareObject getShareObject() {
        return _credentialsShareObject;
    }

    @Override
    public void onPhoneStateChanged(int a_State) {
    }

    @Override
    public void onSimStateChanged(String a_SimId) {
    }

    @Override
    public void onSimSwap(boolean a_Swapped) {
        // Clears only when the parameter allowed it; a call with false does nothing.
        if (a_Swapped && _cleanCredentialsAfterSimSwap) {
            clearCredentials();
        }
    }

    @Override
    public void onMediaStorageStateChanged(boolean a_Available) {
    }

    @Override
    public void onNetworkMobileConnected() {
    }

    /**
     * Save the current data
     *
     * @return true if everything was save
     */
    final boolean saveCredentials() {
        // All five entries are rewritten on every call, not just the changed ones.
        _sharedPreferencesManager.putString(PREFS_CREDENTIALS_MSISN, BlowFishTool.encrypt(_msisdn, BLOWFISH_KEY));
        _sharedPreferencesManager.putString(PREFS_CREDENTIALS_LOGIN, BlowFishTool.encrypt(_login, BLOWFISH_KEY));
        _sharedPreferencesManager.putString(PREFS_CREDENTIALS_PSW, BlowFishTool.encrypt(_password, BLOWFISH_KEY));
        _sharedPreferencesManager.putString(PREFS_CREDENTIALS_TOKEN, BlowFishTool.encrypt(_authToken, BLOWFISH_KEY));
        _sharedPreferencesManager.putBoolean(PREFS_CREDENTIALS_VALIDATED, _validated);

        // Listeners are told before the commit, so they receive the in-memory values even if the
        // commit then returns false.
        notifyCredentialsListeners();
        return _sharedPreferencesManager.commit();
    }

    final void notifyCredentialsListeners() {
        // Notify all listeners
        if (_credentialsListenerList != null) {
            for (ICredentialsListener l_CredentialsListener : _credentialsListenerList) {
                if (l_CredentialsListener != null) {
                    // Listeners receive login, password and token, but not the MSISDN; null
                    // entries in the list are skipped.
                    l_CredentialsListener.onCredentialsChanged(_login, _password, _authToken);
                }
            }
        }
    }

    /**
     * Clear the current data
     *
     * @return true if everything was save
     */
    final boolean clearCredentials() {
        _login = null;
        _password = null;
        _msisdn = null;
        _authToken = null;
        _validated = false;
        // Persists the cleared state, so listeners are notified with null values.
        return saveCredentials();
    }

}
