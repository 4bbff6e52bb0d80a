package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.permission.listeners.PermissionsDialogListener;
import com.minonia.mct.android.ui.MctLauncherWrapper;

/**
 * This Activity shows the MCT Startup screen.
 */
public class MctStartupActivity extends MctAbstractStartupActivity implements PermissionsDialogListener {

    /**
     * Set in onCreate. launcherStart calls start on it, so it must not be null by then.
     */
    protected MctLauncherWrapper launcherWrapper = null;
    private final Handler handler = new Handler();
    /** Which side this phone takes, and the action waiting for the permissions. */
    protected boolean isSource;
    protected boolean isTarget;
    protected String pendingAction;

    @Override
    protected Object getLogTag() {
        return mTag;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final @NonNull
    String[] permissions, final @NonNull int[] grantResults) {
        mLog.debug(mTag, "onRequestPermissionsResult(): requestCode=%d", requestCode);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 99 is the code passed to requestPermissionsIfNeeded in onCreate. Startup continues
            // whatever the result, and doStartupStuff checks the permissions again.
            case 99: {
                doStartupStuff();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        mLog.debug(mTag, "onActivityResult(): requestCode=%d", requestCode);

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 7 is the code used by launchPermissionActivity. The launcher starts only once the
            // mandatory permissions are held; otherwise nothing further happens.
            case 7:
                if (mPermissionManager.checkPermissionsGranted(this, PermissionConstant.MCT_MANDATORY_PERMISSIONS)) {
                    launcherStart();
                }
                break;
            default:
                break;
        }
    }

    private void launcherStart() {
        mLog.debug(mTag, "launcherStart(): contactsEnabled=%b, msgEnabled=%b, callLogEnabled=%b",
                mPermissionManager.hasContactsPermission(), mPermissionManager.hasMessagesPermission(),
                mPermissionManager.hasCallLogsPermission());

        // The return value is discarded; start runs on the wrapper kept from onCreate.
        if (SyncDriveApplication.appContext != null) {
            MctLauncherWrapper.init(SyncDriveApplication.appContext);
        }

        // Files shared from another app make the launcher start in file share mode.
        MctLauncherWrapper.setFileShareContent(SyncDriveApplication.fileShareContent);
        launcherWrapper.start();
        initSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void doStartupStuff() {
        // Marks this device as target and clears any pending action before checking permissions.
        isTarget = true;
        pendingAction = null;
        mLog.debug(mTag, "doStartupStuff(): source=%b, target=%b", isSource, isTarget);

        // This checks the startup permission set, while the result for code 7 checks the mandatory
        // set.
        boolean startMctService = mPermissionManager.checkPermissionsGranted(MctStartupActivity.this,
                PermissionConstant.MCT_STARTUP_PERMISSIONS);
        // Verify that the required permissions have been granted.
        if (!startMctService) {
            // In case the required permission has not been granted, ask to grant the permission.
            mActivityLauncher.launchPermissionActivity(this, 7, 1, true);

        } else {
            launcherStart();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.initActivity(savedInstanceState, true);

        launcherWrapper = MctLauncherWrapper.init(getApplicationContext());

        // Start right away unless the permissions dialog has to be shown first
        if (!mPermissionManager.requestPermissionGroup(this, 99)) {
            doStartupStuff();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The dialog callbacks only log; progress is driven by the request results.
     */
    @Override
    public final void onAllPermissionsGranted() {
        mLog.debug(mTag, "onAllPermissionsGranted()...");
    }

    @Override
    public final void onAllPermissionsDeny() {
        mLog.debug(mTag, "onAllPermissionsDeny()...");
    }

    @Override
    public final void onMandatoryPermissionDeny() {
        mLog.debug(mTag, "onMandatoryPermissionDeny() - some mandatory is denied?");
    }

    @Override
    public final void onSomeMandatoryPermissionDeny() {
        mLog.debug(mTag, "onMandatoryPermissionDeny() - some mandatory is denied?");
    }

    @Override
    public final void onPermissionsDialogShown() {

    }

    @Override
    public final void onPermissionsDialogClosed() {

    }

    /**
     * Empty hook run right after the launcher starts; subclasses may add settings work here.
     */
    protected void initSettings() {
    }
}
