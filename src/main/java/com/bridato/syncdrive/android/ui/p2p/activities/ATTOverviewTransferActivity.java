/*
 * Overview screen with the same two buttons as the landing screen: create starts the startup flow
 * and pair goes to client pairing, and both are replaced by the restore-in-progress dialog while
 * RESUME_RESTORE is set. onCreate initializes through initActivity, checks for a saved restore
 * with no resource gate, then follows the USB-device or shared-content shortcut. onActivityResult
 * checks the auto-endpoint or Wi-Fi-scan location permission and continues to the startup flow or
 * to pairing, and code 440 resumes the restore on a worker thread. Pairing here has no separate
 * Wi-Fi resource check, and this class adds no exit-on-pause handling.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.mtp.MtpDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.gui.activities.RootActivity;
import com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.vouchers.VoucherHandler;
import com.minonia.mct.android.ui.MctLauncherWrapper;
import com.minonia.mct.sdk.content.transfer.utilities.TransferHandler;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;
import com.minonia.mct.utils.MctUtils;

public class ATTOverviewTransferActivity extends MctAbstractStartupActivity {

    protected Context context = null;
    private DefaultMessagingAppUtils messagingUtils;
    public int pendingCount = 0;
    /**
     * RESTORE_DETAILS preferences, loaded in onCreate if still null and read again on each button
     * click.
     */
    SharedPreferences preferences;

    /**
     * initActivity(savedInstanceState, true) stands in for super.onCreate, hence the
     * MissingSuperCall suppression.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState, true);

        setContentView(R.layout.att_overview_transfer);

        Button createButton = (Button) findViewById(R.id.overview_create_button);
        createButton.setEnabled(true);

        createButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // While RESUME_RESTORE is true, the button shows the restore dialog and starts
                // nothing.
                if(true == preferences.getBoolean("RESUME_RESTORE", false)){
                    showRestoreInProgressDialog();
                }else if(checkWifiReady()){
                    initSettings();
                }
            }
        });

        Button pairButton = (Button) findViewById(R.id.overview_pair_button);
        pairButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if(true == preferences.getBoolean("RESUME_RESTORE", false)){
                    showRestoreInProgressDialog();
                }else if(checkWifiReady()){
                    // Pairing path flags, the reverse of initSettings. Status 3 is broadcast, and
                    // pairing opens without the Wi-Fi resource check the landing screen uses.
                    RootActivity.relaunchedFlag = false;
                    RootActivity.exitFlag = true;
                    MctUpdateBroadcast.broadcastStatus(getApplicationContext(), 3, null, null, null);
                    launchClientPairingScreen();
                }
            }
        });

        updateRelaunchedFlag();

        // Logs the device's SDK level and whether the app's target SDK is at least that level.
        mLog.d("MCT_LandingPage", "This device is running android version %d, app supports %s", Build.VERSION.SDK_INT, MctUtils.isTargetSdkAtLeast(Build.VERSION.SDK_INT, this.getApplicationContext()) ? "true" : "false");

        // Lollipop setup depends on the app's target SDK being at least 21, not on the device's
        // version.
        if (MctUtils.isTargetSdkAtLeast(android.os.Build.VERSION_CODES.LOLLIPOP, this.getApplicationContext())) {
            setupForLollipop();
        }

        registerReceivers();

        messagingUtils = new DefaultMessagingAppUtils(getApplicationContext(), mLog,
                getApplicationContext().getPackageManager());

        if(null == preferences){
            preferences = getApplicationContext().getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
        }
        // No resource gates this: a saved RESUME_RESTORE always restarts the restore, and the
        // dialog is shown only if TransferHandler has not marked the restore as started.
        if( true == preferences.getBoolean("RESUME_RESTORE", false)){
            startRestoreProcess();
            if(! TransferHandler.mRestoreStarted){
                showRestoreInProgressDialog();  
            }
        }
        
        // An attached USB device, stored by ATTOTGDeviceStartupActivity, sends this launch
        // straight to pairing. Otherwise, allowed shared content starts the startup flow.
        if (SyncDriveApplication.attachedUsbDevice != null) {
            mLog.d("MCT_LandingPage", "Launched as OTG target!");
			launchClientPairingScreen();
			
        }  else if (SyncDriveApplication.fileShareContent != null && getResources().getBoolean(R.bool.file_sharing_source_enabled)) {
            mLog.d("MCT_LandingPage", "Launched as file sharing source!");
            initSettings();
        }
        if(!isSetupComplete()){
            completeSetup();
        }
    }

    /**
     * Create path: exitFlag false, relaunchedFlag true, status 4, then the startup flow.
     */
    final void initSettings() {
        exitFlag = false;
        relaunchedFlag = true;
        MctUpdateBroadcast.broadcastStatus(getApplicationContext(), 4, null, null, null);
        startStartupFlow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receivers registered in onCreate.
        unregisterReceivers();
     
    }

    /**
     * The USB callbacks on this screen only log.
     */
    @Override
    public void deviceAdded(UsbDevice device, MtpDevice mtpDevice) {
        mLog.d(getLogTag().toString(), "ActivityTracer : ATTOverviewTransferActivity OTG:  deviceAdded");
    	
    }

    @Override
    public void deviceRemoved(UsbDevice device, MtpDevice mtpDevice) {
        mLog.d(getLogTag().toString(), "ActivityTracer : ATTOverviewTransferActivity OTG deviceRemoved");
    }

    @Override
    public void sourceModeStopped() {
        mLog.d(getLogTag().toString(), "ActivityTracer : ATTOverviewTransferActivity OTG sourceModeStopped");
    }

    @Override
    public void sourceModeStarted() {
        mLog.d(getLogTag().toString(), "ActivityTracer : ATTOverviewTransferActivity OTG sourceModeStarted");
    }
	
	/**
	 * Resets pairing state and sends a cancel command. It then shows voucher entry when a voucher
	 * server URL is set but the cache is empty after loading; otherwise it opens the inherited
	 * pairing screen. The voucher intent is built on the application context.
	 */
	@Override
	protected final void launchClientPairingScreen() {

        resetPairingState();
        MctLauncherWrapper.sendCancelCommand();
        VoucherHandler voucherHandler = new VoucherHandler(ATTOverviewTransferActivity.this, mLog);

        if (voucherHandler.isServerUrlSet()) {
            voucherHandler.loadCache();
            if (VoucherHandler.isCacheEmpty()) {
                mLog.d("MCT_LandingPage", "Voucher flow is enabled");
                startActivity(new Intent(getApplicationContext(), MctVoucherEntryActivity.class));
            } else {
                super.launchClientPairingScreen();
            }
        } else {
            super.launchClientPairingScreen();
        }
	
	}
	
    /**
     * Codes 6 and 1 need the auto-endpoint permissions, and code 7 needs the location permission
     * for Wi-Fi scanning. Code 6 resumes the startup flow, while 7 and 1 continue to pairing; 6
     * and 7 notify the permission listener first. Nothing happens while the permission is still
     * missing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 6) {
            if (mPermissionManager.checkPermissionsGranted(ATTOverviewTransferActivity.this, PermissionConstant.PERMISSION_MANAGER_REQUESTS_AUTOENDPOINT)) {
                mPermissionHelper.setListener(getPermissionListener());
                mPermissionHelper.notifyListener();
                startStartupFlow();
            }
        } else if (requestCode == 7) {
            if (mPermissionManager.checkPermissionsGranted(ATTOverviewTransferActivity.this,
                    PermissionConstant.PERMISSION_MANAGER_REQUESTS_LOCATION_FOR_WIFI_SCAN)) {
                mPermissionHelper.setListener(getPermissionListener());
                mPermissionHelper.notifyListener();
                launchClientPairingScreen();
            }
        } else if (requestCode == 1) {
            if (mPermissionManager.checkPermissionsGranted(ATTOverviewTransferActivity.this, PermissionConstant.PERMISSION_MANAGER_REQUESTS_AUTOENDPOINT)) {
                launchClientPairingScreen();
                return;
            }
        } else if (requestCode == 440) {
            // Created when none exists yet or the last one has already been started (a Thread
            // starts only once); resumeRestore runs off the UI thread.
            if (null == restoreThread || restoreThread.getState() != Thread.State.NEW) {
                restoreThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mLog.e("MCT_LandingPage", "resumeRestore");
                            // A RemoteException is only logged, and the restore is not retried.
                            transferService.resumeRestore();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mLog.e("MCT_LandingPage", "Exception in resumeRestore");
                        }

                    }
                });
            }
            restoreThread.start();

        }

    }

  @Override
  protected final Object getLogTag() {
    return "MCT_LandingPage";
  }
	
	
}
