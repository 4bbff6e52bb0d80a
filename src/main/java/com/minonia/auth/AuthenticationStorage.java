package com.minonia.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.minonia.util.Log;

/**
 * Keeps the signed-in user's token and login token in the app's private preferences.
 */
public class AuthenticationStorage {

    private static final String PREFS = "authentication";
    private static final String KEY_TOKEN = "auth_token";
    private static final String KEY_LOGIN_TOKEN = "login_token";

    private final SharedPreferences preferences;
    private final Log log;
    private final boolean refreshAuthEnabled;

    public AuthenticationStorage(Context context, Log log, boolean refreshAuthEnabled) {
        this.preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.log = log;
        this.refreshAuthEnabled = refreshAuthEnabled;
    }

    public String getToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    public void setToken(String token) {
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getLoginToken() {
        return preferences.getString(KEY_LOGIN_TOKEN, null);
    }

    public void setLoginToken(String loginToken) {
        preferences.edit().putString(KEY_LOGIN_TOKEN, loginToken).apply();
    }

    public boolean isRefreshAuthEnabled() {
        return refreshAuthEnabled;
    }

    /**
     * Forgets the token after the server refused it.
     */
    public void invalidateToken() {
        log.d("AuthenticationStorage", "invalidateToken()");
        preferences.edit().remove(KEY_TOKEN).apply();
    }
}
