package com.bridato.syncdrive.android.model.transport;

import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The user's upload settings; uploads on a roaming network are off unless the user allowed them.
 */
@Singleton
public class UploadQueueState {
    private final PreferencesEndPoint preferences;

    @Inject
    public UploadQueueState(PreferencesEndPoint preferences) {
        this.preferences = preferences;
    }

    public boolean isRoamingAllowed() {
        return preferences.getBoolean("roaming_upload_allowed");
    }
}
