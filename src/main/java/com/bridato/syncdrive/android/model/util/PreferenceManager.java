package com.bridato.syncdrive.android.model.util;

import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The versions of the downloaded global (carrier) and local (client) config files, and the time
 * of the last refresh.
 */
@Singleton
public class PreferenceManager {
    private final PreferencesEndPoint preferences;

    @Inject
    public PreferenceManager(PreferencesEndPoint preferences) {
        this.preferences = preferences;
    }

    public int getGlobalConfigVersion() {
        return preferences.getInt("global_config_version", 0);
    }

    public void setGlobalConfigVersion(int version) {
        preferences.putInt("global_config_version", version);
    }

    public int getLocalConfigVersion() {
        return preferences.getInt("local_config_version", 0);
    }

    public void setLocalConfigVersion(int version) {
        preferences.putInt("local_config_version", version);
    }

    public void markConfigRefreshed() {
        preferences.putLong("config_refreshed_time", System.currentTimeMillis());
    }
}
