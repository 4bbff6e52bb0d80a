package com.bridato.syncdrive.android.model.permission;

import android.content.res.Resources;

/**
 * Builds permission requests whose texts come from the app's resources.
 */
public class PermissionRequestFactory {
    private final Resources resources;

    public PermissionRequestFactory(Resources resources) {
        this.resources = resources;
    }

    public PermissionRequest create(int requestCode, int titleId, int messageId, String... permissions) {
        return new PermissionRequest(requestCode, resources.getString(titleId), resources.getString(messageId), permissions);
    }
}
