package com.bridato.syncdrive.android.ui.permission.listeners;

/**
 * Told how the user answered the runtime permission dialog.
 */
public interface PermissionsDialogListener {
    void onAllPermissionsGranted();

    void onAllPermissionsDeny();

    void onMandatoryPermissionDeny();

    void onSomeMandatoryPermissionDeny();

    void onPermissionsDialogShown();

    void onPermissionsDialogClosed();
}
