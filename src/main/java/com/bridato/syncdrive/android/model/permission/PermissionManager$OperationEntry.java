package com.bridato.syncdrive.android.model.permission;

/**
 * A permission request waiting for its result, and what to run then.
 */
class PermissionManager$OperationEntry {
    final PermissionRequest request;
    final Runnable callback;

    PermissionManager$OperationEntry(PermissionRequest request, Runnable callback) {
        this.request = request;
        this.callback = callback;
    }
}
