/*
 * Landing screen that offers two ways into a content transfer: the create button starts the
 * startup flow, and the pair button goes to client pairing, either directly or after a Wi-Fi and
 * device-scope check. Both buttons first read the RESUME_RESTORE flag in the RESTORE_DETAILS
 * preferences, and while it is set they show the restore-in-progress dialog instead. onCreate can
 * skip the buttons entirely: an attached USB device leads straight to pairing, and shared file
 * content leads to the startup flow. Permission results return through onActivityResult and
 * continue the step that asked for them, while the static RootActivity flags record which path was
 * taken.
 */
package com.bridato.syncdrive.android.ui.p2p;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.mtp.MtpDevice;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.gui.activities.RootActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.p2p.activities.MctAbstractStartupActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.util.ActivityHelper;
import com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.vouchers.VoucherHandler;
import com.minonia.mct.android.ui.MctLauncherWrapper;
import com.minonia.mct.sdk.content.transfer.utilities.TransferHandler;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;
import com.minonia.mct.utils.MctUtils;

public class MobileContentTransferIntro extends
        MctAbstractStartupActivity {


    /**
     * Preferences from the RESTORE_DETAILS file, loaded in onCreate only while still null. The
     * click listeners read this field, which works because a click can only arrive after onCreate
     * has returned.
     */
    SharedPreferences preferences;
    private DefaultMessagingAppUtils messagingUtils;

    /**
     * Order matters here: the layout is set before the buttons are looked up, receivers are
     * registered here and unregistered in onDestroy, and the saved-restore check runs before the
     * USB and file-share shortcuts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mobile_content_transfer_intro);

        Button createButton = (Button) findViewById(R.id.intro_create_button);
         createButton.setText(R.string.intro_create_button_label);
         createButton.setEnabled(true);

        createButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Marks the tap as navigation inside the app, so the onPause that follows does not
                // exit the application; onResume clears the flag again.
                inForeground = true;
                // A saved restore takes priority: while RESUME_RESTORE is true, neither button
                // starts anything new.
                if(true == preferences.getBoolean("RESUME_RESTORE", false)){
                    showRestoreInProgressDialog();
                }else if(checkWifiReady()){
                    initSettings();
                }
            }
        });

       Button pairButton = (Button) findViewById(R.id.intro_pair_button);
         pairButton.setText(R.string.intro_pair_button_label);
         pairButton.setEnabled(true);

        pairButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
              inForeground = true;
                if(true == preferences.getBoolean("RESUME_RESTORE", false)){
                    showRestoreInProgressDialog();
                }else if(checkWifiReady()){
                    // Pairing path sets relaunchedFlag false and exitFlag true, the opposite of
                    // what initSettings sets for the create path.
                    RootActivity.relaunchedFlag = false;
                    RootActivity.exitFlag = true;
                    MctUpdateBroadcast.broadcastStatus(getApplicationContext(), 3, null, null, null);
                    // With the check_wifi_before_pairing resource on, pairing is blocked while
                    // neither Wi-Fi nor access-point mode is on. A null status provider skips the
                    // block and goes on to checkDeviceScope.
                    if (getResources().getBoolean(R.bool.check_wifi_before_pairing)) {
                        if (mWifiStatusProvider != null && !mWifiStatusProvider.isWifiEnabled() && !mWifiStatusProvider.isApModeEnabled()) {
                            // The app label fills the placeholder in the error message, and the
                            // dialog's OK button retries pairing.
                            showErrorDialog(R.string.wifi_error_title, R.string.wifi_error_message, MctUtils.getAppLabel(getApplicationContext()));
                            return;
                        }
                        checkDeviceScope();
                    } else {
                        launchClientPairingScreen();
                    }
                }
            }
        });

        updateRelaunchedFlag();
     
        // Both buttons are passed to applyTrialState only when the apply_trial_state resource is
        // set.
        if (getResources().getBoolean(R.bool.apply_trial_state)) {
            applyTrialState(new View[] { createButton, pairButton });
        }

		// API level 21 is Lollipop. Here the device's own version decides, unlike
		// ATTOverviewTransferActivity, which tests the app's target SDK.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			setupForLollipop();
		}

		registerReceivers();

		messagingUtils = new DefaultMessagingAppUtils(getApplicationContext(), mLog,
				getApplicationContext().getPackageManager());
		
		MctUpdateBroadcast.broadcastStatus(this, 1, null, null, null);
        if(null == preferences){
            preferences = getApplicationContext().getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
        }
        
        // Resuming a saved restore is gated by the resume_restore_enabled resource.
        // startRestoreProcess runs first, and the dialog is shown only if TransferHandler has not
        // marked the restore as started.
        if(getResources().getBoolean(R.bool.resume_restore_enabled)){
            if( true == preferences.getBoolean("RESUME_RESTORE", false)){
                startRestoreProcess();
                if(! TransferHandler.mRestoreStarted){
                    showRestoreInProgressDialog(); 
                }
            }
        }
 		
 		// attachedUsbDevice is set by ATTOTGDeviceStartupActivity when the app is opened for a USB
 		// device, so that launch goes straight to pairing. Otherwise, shared file content starts
 		// the startup flow at once if file_sharing_source_enabled allows it.
 		if (SyncDriveApplication.attachedUsbDevice != null) {
 			launchClientPairingScreen();
 		} else if (SyncDriveApplication.fileShareContent != null && getResources().getBoolean(R.bool.file_sharing_source_enabled)) {
 			mLog.d("MCT_LandingPage", "Launched as file sharing source!");
 			initSettings();
 		}
        
        // completeSetup runs on each create until isSetupComplete reports true.
        if(!isSetupComplete()){
            completeSetup();
        }

 	}
    
    /**
     * Create path: clears exitFlag, sets relaunchedFlag, broadcasts status 4 and starts the
     * startup flow. The create button and a file-share launch both use it.
     */
    final void initSettings() {
        exitFlag = false;
        relaunchedFlag = true;
        MctUpdateBroadcast.broadcastStatus(getApplicationContext(), 4, null, null, null);
        startStartupFlow();
    }

    
    /**
     * Resets any earlier pairing state and sends a cancel command first. If a voucher server URL
     * is configured and the voucher cache is still empty after loading, the voucher entry screen
     * opens instead. Otherwise, or with no server URL, the inherited pairing screen opens.
     */
    @Override
    protected final void launchClientPairingScreen() {
        resetPairingState();
        MctLauncherWrapper.sendCancelCommand();
        VoucherHandler voucherHandler = new VoucherHandler(MobileContentTransferIntro.this, mLog);

        if (voucherHandler.isServerUrlSet()) {

            voucherHandler.loadCache();
            if (VoucherHandler.isCacheEmpty()) {
                mLog.d("MCT_LandingPage", "Voucher flow is enabled");
                ActivityHelper.launchActivity(MobileContentTransferIntro.this, MctVoucherEntryActivity.class);

            } else {
                super.launchClientPairingScreen();
            }
        } else {
            super.launchClientPairingScreen();
        }
    }
    
    
    
    /**
     * The message is formatted with extendedString as its argument when one is given, such as the
     * app label from the Wi-Fi check; otherwise the plain string is used.
     */
    @Override
    public final void showErrorDialog(int titleResourceId, int messageResourceId, String extendedString) {
        String title = null;
        String errorMessage = null;
            title = getString(titleResourceId);
        if (extendedString != null) {
            errorMessage = getString(messageResourceId, extendedString);
        } else {
            errorMessage = getString(messageResourceId);
        }
            
        DialogDetails details = new DialogDetails(this, DialogDetails.MessageType.ERROR, title, errorMessage, getResources().getString(R.string.dialog_ok), null);
        details.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK re-checks Wi-Fi and access-point mode and goes on to pairing if either is now
                // on; if neither is, the dialog is only cancelled.
                if (mWifiStatusProvider.isWifiEnabled() || mWifiStatusProvider.isApModeEnabled()) {
                    launchClientPairingScreen();
                    return;
                }
                dialog.cancel();
                
            }
        });
        DialogFactory.createDialog(details).show();
    
    }
	
    
    /**
     * Code 6 resumes the startup flow, and codes 7 and 1 continue to checkDeviceScope, each only
     * once storage permission is granted. Codes 6 and 7 notify the permission listener first. Code
     * 440 resumes a saved restore on a background thread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
    	
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 6) {
            if (mPermissionManager.checkPermissionsGranted(MobileContentTransferIntro.this, PermissionConstant.PERMISSION_MANAGER_REQUESTS_STORAGE)) {
                mPermissionHelper.setListener(getPermissionListener());
                mPermissionHelper.notifyListener();
                startStartupFlow();
            }
        } else if (requestCode == 7) {
            if (mPermissionManager.checkPermissionsGranted(MobileContentTransferIntro.this,
                    PermissionConstant.PERMISSION_MANAGER_REQUESTS_STORAGE)) {
                mPermissionHelper.setListener(getPermissionListener());
                mPermissionHelper.notifyListener();
                checkDeviceScope();
            }
        } else if (requestCode == 1) {
            if (mPermissionManager.checkPermissionsGranted(MobileContentTransferIntro.this, PermissionConstant.PERMISSION_MANAGER_REQUESTS_STORAGE)) {
                checkDeviceScope();
                return;
            }
        } else if (requestCode == 440) {
           
            // A new thread is created when none exists yet or the last one has already been
            // started (a Thread starts only once), so resumeRestore runs off the UI thread.
            if (null == restoreThread || restoreThread.getState() != Thread.State.NEW) {
            	restoreThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mLog.e("MCT_LandingPage", "resumeRestore");
                            // A RemoteException from the transfer service is only logged, and the
                            // restore is not retried here.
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
	protected void onPause() {
	   
		super.onPause();
		// With file_sharing_source_enabled, leaving the screen other than through one of its
		// buttons, for example by pressing Home, exits the whole application.
		if(!inForeground){
		  if (getResources().getBoolean(R.bool.file_sharing_source_enabled)) {
		    exitApplication();
		  }
		}
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on each return, so only a button tap made after this point protects the next
		// pause.
		inForeground = false;
	}

	/**
	 * The OTG callbacks on this screen only log; the USB launch itself is handled in onCreate
	 * through attachedUsbDevice.
	 */
	@Override
	public void deviceAdded(UsbDevice device, MtpDevice mtpDevice) {
		mLog.d(getLogTag().toString(), "ActivityTracer : MobileContentTransferIntro OTG deviceAdded "
				+ device.getDeviceName());
	}
	
	@Override
	public void deviceRemoved(UsbDevice device, MtpDevice mtpDevice) {
		mLog.d(getLogTag().toString(), "ActivityTracer : MobileContentTransferIntro OTG deviceRemoved");
	}

	@Override
	public void sourceModeStopped() {
		mLog.d(getLogTag().toString(), "ActivityTracer : MobileContentTransferIntro OTG sourceModeStopped");
	}

	@Override
	public void sourceModeStarted() {
		mLog.d(getLogTag().toString(), "ActivityTracer : MobileContentTransferIntro OTG sourceModeStarted");
	}

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Resources are released before the receivers registered in onCreate are unregistered.
    releaseResources();
    unregisterReceivers();
  }

  @Override
  protected final Object getLogTag() {
    // Same tag as the literal used in this class's own log calls.
    return "MCT_LandingPage";
  }

}
