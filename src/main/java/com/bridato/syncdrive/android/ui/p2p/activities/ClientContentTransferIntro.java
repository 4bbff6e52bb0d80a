/*
 * Landing screen of the transfer flow, offering two paths. Each path sets RootActivity's exit and
 * relaunch flags, broadcasts a status code and checks its own permission set before going on. The
 * first path starts the startup flow. The second leads to pairing, optionally gated by a scope
 * check on extracted library files that runs after a short delay behind a progress message.
 * launchClientPairingScreen chooses between reusing an existing pairing, a voucher entry screen
 * and the default pairing screen, while OTG updates are subscribed in onCreate and released in
 * onDestroy.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.mtp.MtpDevice;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.gui.activities.RootActivity;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiDirectUtils;
import com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.vouchers.VoucherHandler;
import com.minonia.mct.android.ui.MctLauncherWrapper;
import com.minonia.scope.ResourceManager;
import com.minonia.scope.ScopeHelper;

public class ClientContentTransferIntro extends MctAbstractStartupActivity {

    /**
     * Called when the activity is first created.
     * @param savedInstanceState If the activity is being re-initialized after
     * previously being shut down then this Bundle contains the data it most
     * recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is null.</b>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.e);
        setContentView(R.layout.o);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        final Button checkboxOnlyContentBtn = (Button) findViewById(R.id.p);
        checkboxOnlyContentBtn.setText(R.string.cV);
        checkboxOnlyContentBtn.setEnabled(true);

        checkboxOnlyContentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path clears exitFlag and sets relaunchedFlag, the reverse of the other
                // button, and broadcasts status 4.
                RootActivity.exitFlag = false;
                RootActivity.relaunchedFlag = true;
                MctUpdateBroadcast.broadcastStatus(getApplicationContext(),
                        4, null, null, null);
                // Where isMarshmallowSupported holds, missing START_FLOW_PERMISSIONS send the user
                // to the permission screen with code 6 instead of starting the flow.
                if (mApiConfigManager.isMarshmallowSupported() && !mPermissionManager
                        .checkPermissionsGranted(ClientContentTransferIntro.this, PermissionConstant.START_FLOW_PERMISSIONS)) {
                    mActivityLauncher.launchPermissionActivity(ClientContentTransferIntro.this,
                            6, 1, true);
                } else {
                    startStartupFlow();
                }
            }
        });

        final Button allContentBtn = (Button) findViewById(R.id.u);
        allContentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RootActivity.relaunchedFlag = false;
                RootActivity.exitFlag = true;
                MctUpdateBroadcast.broadcastStatus(getApplicationContext(),
                        3, null, null, null);
                // Same pattern with PAIRING_PERMISSIONS and code 7; this path broadcast status 3
                // above.
                if (mApiConfigManager.isMarshmallowSupported() &&
                        !mPermissionManager.checkPermissionsGranted(ClientContentTransferIntro.this, PermissionConstant.PAIRING_PERMISSIONS)) {
                    mActivityLauncher.launchPermissionActivity(ClientContentTransferIntro.this,
                            7, 1, true);
                } else {
                    final Resources resources = getResources();
                    // When this flag is false, the scope check is skipped and pairing starts at
                    // once.
                    if (!Boolean.valueOf(resources.getBoolean(R.bool.c))) {
                        launchClientPairingScreen();
                    } else {
                        showProgressMessageRes(R.string.gF);
                        // The handler is created on the main thread, so the run below also runs
                        // there and blocks it during extraction; the 250 ms delay lets the
                        // progress message show first.
                        Handler postHandler = new Handler();
                        postHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                boolean scopeCheckPassed = false;

                                //Extract scope library data
                                String fileDir = getFilesDir().getPath();
                                // E.g. a files dir of /data/x/files gives /data/x/files/Resources
                                // as the library dir and /data/x/files/Resources/www as the
                                // database dir.
                                String libraryDir = fileDir + "/Resources";
                                String dbDir = libraryDir + "/www";
                                ResourceManager rm = new ResourceManager(fileDir, getBaseContext());
                                // Assets are copied into the files dir before ScopeHelper loads
                                // from these paths.
                                rm.extractAssets("Resources", 0);

                                // scopeCheckPassed becomes true only when the check is enabled,
                                // the edition key and product name are both non-empty, the library
                                // loads and the device is judged valid; every other case ends in
                                // the disallow message.
                                Boolean enableScopeCheck = resources.getBoolean(R.bool.az);
                                String editionKey = resources.getText(R.string.gr).toString();
                                String productName = resources.getText(R.string.gs).toString();
                                //Run scope check
                                if (enableScopeCheck && editionKey != null && productName != null
                                        && !editionKey.isEmpty() && !productName.isEmpty()) {

                                    // fall back to a default MDN when none was entered
                                    String tempMdn = manualMdn;
                                    if (tempMdn == null || tempMdn.isEmpty()) {
                                        tempMdn = "2125550100";
                                    }

                                    ScopeHelper sh = new ScopeHelper(getBaseContext(),
                                            dbDir, libraryDir, fileDir, tempMdn);
                                    if (sh.loadLibrary()) {
                                        sh.runScopeCheck();
                                        if (ScopeHelper.checkDeviceValid()) {
                                            scopeCheckPassed = true;
                                        }
                                    }
                                }

                                // Progress is hidden before either outcome, so it does not stay
                                // over the pairing screen or the message.
                                hideProgress();

                                if (scopeCheckPassed) {
                                    launchClientPairingScreen();
                                } else {
                                    //disallow transfer
                                    showTitledMessage(getString(R.string.ec));
                                }
                            }
                        }, 250);
                    }
                }
            }
        });

        updateRelaunchedFlag();

        // Trial state is applied to both buttons only when this flag is set.
        if (getResources().getBoolean(R.bool.m)) {
            applyTrialState(new View[]{checkboxOnlyContentBtn, allContentBtn});
        }
        subscribeOtg();
        // Status 1 is broadcast on every creation, before a button press sends 3 or 4.
        MctUpdateBroadcast.broadcastStatus(this,
                1, null, null, null);
        // A pending launch in SyncDriveApplication skips the choice and goes straight to pairing.
        if (SyncDriveApplication.pendingLaunch != null) {
            launchClientPairingScreen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also dismisses a progress message left by a delayed scope check if the screen is
        // destroyed first.
        hideProgress();
        unsubscribeOtg();
    }

    /**
     * Cancels any earlier launcher command first. Without a prior pairing, the voucher entry
     * screen appears only when a voucher server URL is set and the loaded cache is empty;
     * otherwise the base pairing screen is used.
     */
    @Override
    protected final void launchClientPairingScreen() {
        MctLauncherWrapper.sendCancelCommand();
        // An existing pairing (an old phone already found in this session) is reused: the Wi-Fi
        // connection is restored and content selection opens directly.
        if (sourceInfo != null) {
            WifiDirectUtils.restoreConnection(this);
            startActivity(createIntent(ClientDynamicInventorySelectionActivity.class));
        } else {
            VoucherHandler vh = new VoucherHandler(this, mLog);
            if (vh.isServerUrlSet()) {
                vh.loadCache();
                if (VoucherHandler.isCacheEmpty()) {
                    mLog.v("MCT_LandingPage", "Voucher flow is enabled");
                    startActivity(new Intent(getApplicationContext(), MctVoucherEntryActivity.class));
                } else {
                    super.launchClientPairingScreen();
                }
            } else {
                super.launchClientPairingScreen();
            }
        }
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_LandingPage";
    }

    /**
     * These OTG callbacks only write trace logs for this screen.
     */
    @Override
    public void deviceAdded(UsbDevice usbDevice, MtpDevice usbConnectedMtpDevice) {
        mLog.v("MCT_LandingPage".toString(), "ActivityTracer : ClientContentTransferIntro OTG deviceAdded "
                + usbDevice.getDeviceName());
    }

    @Override
    public void deviceRemoved(UsbDevice usbDevice, MtpDevice mtpDevice) {
        mLog.v("MCT_LandingPage".toString(), "ActivityTracer : ClientContentTransferIntro OTG deviceRemoved");
    }

    @Override
    public void sourceModeStopped() {
        mLog.v("MCT_LandingPage".toString(), "ActivityTracer : ClientContentTransferIntro OTG sourceModeStopped");

    }

    @Override
    public void sourceModeStarted() {
        mLog.v("MCT_LandingPage".toString(), "ActivityTracer : ClientContentTransferIntro OTG sourceModeStarted");
    }
}
