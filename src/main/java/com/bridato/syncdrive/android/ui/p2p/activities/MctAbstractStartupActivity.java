/*
 * Base activity for the startup of a content transfer. It reads mode flags from resources and
 * brings Wi-Fi into a usable state, joining a preferred or whitelisted router and leaving
 * blacklisted ones. It then opens the QR code generator for the server side or a QR code scanner
 * for the client side. The client path can first require a valid MDN and a scope check run by
 * ScopeValidationCheckAsyncTask. Restores are resumed on a background thread or cancelled through
 * the RESTORE_DETAILS preferences, and extraction progress reaches the UI through handler and a
 * status broadcast.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.util.UiUtils;
import com.bridato.syncdrive.android.ui.gui.activities.RootActivity;
import com.bridato.syncdrive.android.ui.permission.listeners.PermissionsDialogListener;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SetDefaultMessagingAppQuestionActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiDirectUtils;
import com.bridato.syncdrive.android.ui.util.dialog.AlertDialogUtil;
import com.minonia.android.ui.widgets.TransparentProgressDialog;
import com.minonia.mct.android.ui.MctLauncherWrapper;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;
import com.minonia.mct.sdk.net.wifi.AccessPoint;
import com.minonia.mct.sdk.trial.TrialPeriod;
import com.minonia.mct.utils.MctUtils;
import com.minonia.p2p.containers.ExtractionProgress;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.RestoreDetails;
import com.minonia.scope.ScopeHelper$OnScopeValidationCheckTaskCompleted;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public abstract class MctAbstractStartupActivity extends ContentTransferBaseActivity
        implements Constants, ScopeHelper$OnScopeValidationCheckTaskCompleted {

    /** Indicates whether scanning for Wifi Configs is enabled or disabled */
    protected boolean scanWifiEnabled;

    /** Launches Wifi-Direct GUIs instead of Wifi GUIs */
    protected boolean wifiDirectOnly;

    @Inject
    DebugProperties mDebugProperties;

    /**
     * Rebuilt by each initSettings call; it handles only messages whose what is 1234 and whose
     * data carries an ExtractionProgress under "progress".
     */
    Handler handler;

    /**
     * Created once on the first resume, registered for extraction progress in onResume and
     * unregistered in onPause, so progress broadcasts are handled only while the activity is
     * resumed.
     */
    private BroadcastReceiver connectionReceiver;
    /**
     * Both times are in milliseconds from System.currentTimeMillis and are written by the content
     * scan task.
     */
    long contentScanStartTime = 0;
    long contentScanEndTime = 0;
    /**
     * Created only in scan mode by startStartupFlow and null otherwise, which
     * dismissProgressDialog and enableWifiAndWait both check.
     */
    private TransparentProgressDialog transparentProgressDialog;
    protected final String mTag = getClass().getSimpleName();
    /**
     * Reset to false when the content scan task finishes.
     */
    AtomicBoolean scanInProgress = new AtomicBoolean(false);
    /**
     * Replaced by the R.integer.f value in initSettings, so 2000 holds only until then.
     */
    protected int startupDelayMs = 2000;
    protected DefaultMessagingAppUtils messagingAppUtils;
    /**
     * Runs transferService.resumeRestore once; startRestoreProcess replaces it whenever it is
     * missing or already started.
     */
    protected Thread restoreThread;
    /**
     * The RESTORE_DETAILS preferences, loaded lazily wherever they are first needed.
     */
    protected SharedPreferences restorePrefs;

    /**
     * The MDN used by the scope check. It comes from the entry screen's result or from the
     * telephony line number in checkDeviceScope, and is null when neither is known.
     */
    protected String manualMdn = null;
    /**
     * True after the entry screen returned OK; the client Wi-Fi error in launchClientScreen clears
     * it together with the stored "manual_mdn".
     */
    private boolean manualMdnEntered = false;

    /**
     * The receivers are kept so they can unregister themselves and be unregistered in onDestroy;
     * each field is replaced every time its receiver is registered.
     */
    MctAbstractStartupActivity$WifiScanReceiver wifiScanReceiver;
    MctAbstractStartupActivity$WifiStateChangedReceiver wifiStateReceiver;

    /**
     * Used as the two buttons of the dialog shown by showRestoreInProgressDialog.
     */
    public DialogInterface.OnClickListener positiveClickListener = new MctAbstractStartupActivity$6(this);

    public DialogInterface.OnClickListener negativeClickListener = new MctAbstractStartupActivity$7(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initSettings runs here and again from initActivity. Everything it calls (initialize,
        // application state, handler creation, connectToService) therefore runs twice per creation.
        initSettings();
    }

    /**
     * Records the launch date, re-applies the settings, and prepares the messaging helper, the
     * restore preferences and a fresh restore thread. The multi-user dialog shows only when
     * aPortrait is true.
     */
    @Override
    protected final void initActivity(Bundle savedInstanceState, boolean aPortrait) {
        super.initActivity(savedInstanceState, aPortrait);
        // The launch date (application section) is taken before the settings are re-applied.
        mDataCollectionWrapper.getCollection().getApplication().setLaunchDate(new Date());

        initSettings();

        messagingAppUtils = new DefaultMessagingAppUtils(getApplicationContext(), mLog,
                getApplicationContext().getPackageManager());

        if (restorePrefs == null)
            restorePrefs = getApplicationContext().getSharedPreferences("RESTORE_DETAILS", 0);

        // A new Thread is built on every initActivity. A Thread can be started only once, and
        // startRestoreProcess starts this instance.
        restoreThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mLog.e(TAG, "resumeRestore");
                    // A RemoteException is only logged, and the restore stays unresumed.
                    transferService.resumeRestore();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mLog.e(TAG, "Exception in resumeRestore");
                }
            }

        });

        if (aPortrait) {
            showMultiUserDialog(mDialogFactory, true);
        }
    }
    
    /**
     * init runs before the static sendStopCommand, and the transfer_complete action is broadcast
     * only after the stop command.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        launcherWrapper = MctLauncherWrapper.init(getApplicationContext());
        MctLauncherWrapper.sendStopCommand();
        mLog.d(TAG, "Stopping the launcher Service");
        Intent intent = new Intent("com.minonia.mct.android.ui.transfer_complete");
        MCTBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void initSettings() {
        // Mode flags used throughout the Wi-Fi flow. Both callers re-read them, and initExtractionProgressHandler
        // replaces the progress handler each time.
        scanWifiEnabled = getResources().getBoolean(R.bool.B);
        wifiDirectOnly = getResources().getBoolean(R.bool.R);
        startupDelayMs = getResources().getInteger(R.integer.f);
        // Initializes the application, marks it RUNNING, installs a new progress handler and
        // connects to the transfer service, in that order.
        mSyncDrive.initialize();
        mApiConfigManager.setApplicationState(ApplicationState.RUNNING);
        initExtractionProgressHandler();
        connectToService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reusing one instance lets onPause unregister exactly the receiver registered here.
        if (connectionReceiver == null) {
            connectionReceiver = new MctAbstractStartupActivity$8(this);
        }
        MCTBroadcastManager.getInstance(this.getApplicationContext())
                .registerLocalReceiver(connectionReceiver,
                        new IntentFilter("com.minonia.p2p.ACTION_EXTRACTION_PROGRESS"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MCTBroadcastManager.getInstance(this.getApplicationContext()).unregisterLocalReceiver(connectionReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgress();
        dismissProgressDialog();
        // Both Wi-Fi receivers are passed to unregisterReceiver whether or not they are still
        // registered.
        MCTBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(wifiStateReceiver);
        MCTBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(wifiScanReceiver);

    }

    /**
     * Starts the server side flow: makes sure Wi-Fi is usable and launches the QR Code Generator.
     */
    protected final void startStartupFlow() {
        // Three modes. Scan mode shows a non-cancellable progress dialog and may join a scanned
        // router. Wi-Fi Direct only mode just needs Wi-Fi on. Otherwise an existing Wi-Fi
        // connection is required. In scan mode the generator is launched through the pairing
        // flow. In Wi-Fi Direct only mode launchQrCodeGenerator runs right away, even while
        // enableWifiAndWait still waits for the state broadcast.
        if (scanWifiEnabled) {
            transparentProgressDialog = new TransparentProgressDialog(this);
            transparentProgressDialog.setCancelable(false);
            transparentProgressDialog.show();
            // Wi-Fi counts as usable only when it is enabled and the device is not in AP mode.
            if (mWifiStatusProvider.isWifiEnabled() && !mWifiStatusProvider.isApModeEnabled()) {
                startPairing("server.screen");
            } else {
                mLog.d(TAG, "Wifi is disconnected. So enabling Wifi");
                enableWifiAndWait("server.screen");
            }
        } else if (wifiDirectOnly) {
            if (mWifiStatusProvider.isWifiEnabled() && !mWifiStatusProvider.isApModeEnabled()) {
                // Nothing to do, Wi-Fi is already usable
            } else {
                enableWifiAndWait("server.screen");
            }
            launchQrCodeGenerator();
        } else {
            if (mWifiStatusProvider.isWifiConnected()) {
                launchQrCodeGenerator();
            } else {
                showErrorDialog(R.string.aA, R.string.ay, MctUtils.getAppLabel(getApplicationContext()));
            }
        }
    }

    /**
     * Uses the cached scan results. It joins a scanned router only in scan mode with a non-empty
     * list; otherwise it goes straight to the target screen through pairWithoutScanResult.
     */
    private void startPairing(String targetScreen) {
        List<ScanResult> scannedWifis = mWifiManager.getScanResults();
        if (scannedWifis != null && scannedWifis.size() > 0 && scanWifiEnabled) {
        	connectToScannedRouter(scannedWifis, targetScreen);
        } else {
            mLog.d(TAG, "No Scan results. Launching pairing for %s", targetScreen);
            pairWithoutScanResult(targetScreen);
        }
    }
    
    protected void launchClientPairingScreen() {
        boolean isNetworkValidationEnabledInResources = getResources().getBoolean(
                R.bool.N);
        // The debug property enable.mct.network.validation overrides the R.bool.N default.
        boolean isNetworkValidationEnabled = mDebugProperties.getBooleanProperty(
                "enable.mct.network.validation", isNetworkValidationEnabledInResources);

        mLog.d(getLogTag().toString(),
                "launchClientPairingScreen: isNetworkValidationEnabledInResources=%b, "
                        + "isNetworkValidationEnabled=%b",
                isNetworkValidationEnabledInResources, isNetworkValidationEnabled);

        // The error shows only when Wi-Fi is off and AP mode is on; every other combination goes
        // to launchClientScreen, which sorts out the Wi-Fi state itself.
        if (!mWifiStatusProvider.isWifiEnabled()
                && mWifiStatusProvider.isApModeEnabled()) {
            showErrorDialog(R.string.aA, R.string.ay,
                    MctUtils.getAppLabel(getApplicationContext()));
        } else {
            launchClientScreen(isNetworkValidationEnabled);
        }
    }
    
    /**
     * Returns true only when it started joining a router. It does nothing when R.bool.at is false,
     * Wi-Fi is off, the preferred SSID is null or already connected, or no saved network has that
     * SSID. Otherwise it joins the first scan result that is preferred or whitelisted, which need
     * not be the preferred one: with scan results [Store (whitelisted), Lab (preferred)] it joins
     * Store.
     */
    private boolean tryConnectPreferredNetwork(String targetScreen) {
    	boolean connectingToPreferredNetwork = false;
  
        boolean shouldConnectToPreferredNetwork = getResources().getBoolean(
                R.bool.at);
        String preferredNetworkSsid = getResources().getString(R.string.ez);
        if (!shouldConnectToPreferredNetwork || !mWifiManager.isWifiEnabled()) {
            if (shouldConnectToPreferredNetwork) {
                mLog.d(getLogTag().toString(), "Wifi is disabled, "
                        + "not connecting to preferred network.");
            }
                
        } else {
                String currentSsid = getConnectedSsid();
                if (preferredNetworkSsid == null ||
                    currentSsid != null && preferredNetworkSsid.contentEquals(currentSsid)) {
                    mLog.d(getLogTag().toString(),
                            "Preferred network is null or already connected");
                    
                } else {
                	
                	AccessPoint accessPoint = findConfiguredAccessPoint(preferredNetworkSsid);
                	
                    if (accessPoint != null) {
                        List<ScanResult> scannedNetworks = mWifiManager.getScanResults();
                        ScanResult preferredOrWhitelistedWiFi = findPreferredOrWhitelistedResult(scannedNetworks);
                        if (preferredOrWhitelistedWiFi != null) {
                        	connectingToPreferredNetwork = true;
                            connectToAccessPoint(targetScreen, preferredOrWhitelistedWiFi);
                        }

                    } else {
                        mLog.d(getLogTag().toString(),
                                "Preferred network %s is not configured",
                                preferredNetworkSsid);
                    }
                }
        
       
        }
        return connectingToPreferredNetwork;
    }

    
    /**
     * Client-side entry point. With network validation on and no usable MDN, it opens the MDN
     * entry screen and stops. An OK result there runs checkDeviceScope, whose successful scope
     * check comes back here through launchClientPairingScreen. Otherwise it picks between the
     * Wi-Fi options screen, enabling Wi-Fi, an error dialog, and one of two QR scanner screens
     * chosen by R.bool.aE.
     */
    public final void launchClientScreen(boolean isNetworkValidationEnabled) {
        if (isNetworkValidationEnabled && !getPreferences()) {
            getAutoConnectionHandler();
            // Clearing the re-entry flag lets checkDeviceScope use the number the entry screen
            // returns.
            mPreferencesEndPoint.putBoolean("Reenter_trc_manual_mdn", false);
            return;
        }
    	boolean wifiDirectEnabled = getResources().getBoolean(R.bool.aE);
    	final boolean isWiFiConnected = mWifiStatusProvider.isWifiConnected();
        // True when AP mode is off.
        final boolean isWiFiDisabled = !mWifiStatusProvider.isApModeEnabled();
        
        String currentSsid;
        // May start joining a preferred or whitelisted router before the current SSID is read
        // below.
        tryConnectPreferredNetwork("client.screen");
        if (Build.VERSION.SDK_INT >= 9) {
        	
        	currentSsid = getConnectedSsid();
        	
            // With R.bool.P false the scanner is not opened directly; launchQrScanning shows the
            // Wi-Fi options screen with the scanner as its next step.
            if (!getResources().getBoolean(R.bool.P)) {
                mLog.d(getLogTag().toString(), "QR scanning is disabled, client wifi");
                launchQrScanning();
            } else {
                // With R.bool.ar true the current network is judged first. The inner branch is
                // taken when Wi-Fi is not connected, the SSID is empty, AP mode is on, or the SSID
                // is blacklisted without being whitelisted; for example, a client-mode device
                // connected to a blacklisted, non-whitelisted SSID takes it. With R.bool.ar false
                // the Wi-Fi options screen opens.
                if (getResources().getBoolean(R.bool.ar)) {
                    // Not connected to a proper SSID: try to switch to one before moving to the QR code reader
                     if (!isWiFiConnected || TextUtils.isEmpty(currentSsid) || !isWiFiDisabled ||
                             (!TextUtils.isEmpty(currentSsid) && !isWhitelistedSsid(currentSsid) && isBlacklistedSsid(currentSsid))) {
                        
                        // This applies only in scan mode and only for a blacklisted SSID in client
                        // mode. A blacklisted network with no saved configuration stays connected,
                        // because disconnectFromAccessPoint ignores a null access point.
                        if (scanWifiEnabled && isWiFiConnected && isWiFiDisabled && !TextUtils.isEmpty(currentSsid) && isBlacklistedSsid(currentSsid)) {
                            AccessPoint accessPoint = findConfiguredAccessPoint(currentSsid);
                            disconnectFromAccessPoint(accessPoint);
                        }
                        
                        // The error shows only when neither scan nor Wi-Fi Direct only mode is
                        // set, Wi-Fi is not connected and AP mode is on. A manually entered MDN is
                        // removed, so getPreferences no longer finds it.
                        if (!scanWifiEnabled && !wifiDirectOnly && !isWiFiConnected && !isWiFiDisabled)  {
                            hideProgress();
                            if (manualMdnEntered) {
                                manualMdnEntered = false;
                                mPreferencesEndPoint.remove("manual_mdn");
                                
                            }
                            showErrorDialog(R.string.dd, R.string.az,
                                    MctUtils.getAppLabel(getApplicationContext()));
                        } else if (!mWifiStatusProvider.isWifiEnabled() && mWifiStatusProvider.isApModeEnabled()) {
                            // Wi-Fi is off with AP mode on: enable it and let
                            // WifiStateChangedReceiver continue with launchClientScreen(false)
                            // once Wi-Fi is enabled.
                            enableWifiAndWait("client.screen");
                        } else {
                            // Remembers the current SSID before opening the scanner; R.bool.aE
                            // selects the Wi-Fi Direct variant.
                            WifiDirectUtils.setPreviousSsid(currentSsid);
                            mLog.d(getLogTag().toString(), "Launching QR scanning");
                            if (wifiDirectEnabled) {
                                startActivity(createIntent(MCTQRCodeScanningWifiDirect.class));
                            } else {
                                startActivity(createIntent(MCTQRCodeScanning.class));
                            }
                        }
                    } else {
                        // The current network is acceptable; the scanner opens only if Wi-Fi is
                        // usable, otherwise Wi-Fi is enabled first.
                        if (mWifiStatusProvider.isWifiEnabled() && !mWifiStatusProvider.isApModeEnabled()) {
                            WifiDirectUtils.setPreviousSsid(currentSsid);
                            mLog.d(getLogTag().toString(), "Launching qr scanning");
                            if (wifiDirectEnabled) {
                                startActivity(createIntent(MCTQRCodeScanningWifiDirect.class));
                            } else {
                                startActivity(createIntent(MCTQRCodeScanning.class));
                            }
                        } else {
                            enableWifiAndWait("client.screen");
                        }
                    }
                } else {
                    mLog.d(getLogTag().toString(), "mct_skip_wifi_if_whitelist == false, client wifi");
                    launchQrScanning();
                }
            }
        } else {
            // Below API level 9 the options screen is used instead of the scanner.
            mLog.d(getLogTag().toString(),
                    "API level is too low, cannot launch QR scanner, client wifi");
            launchQrScanning();
        }
    }

    /**
     * Start MCT restore
     */
    public final void startRestoreProcess() {

        // Lazily loaded here too, so this works whether or not initActivity ran first.
        if (restorePrefs == null) {
            restorePrefs = getApplicationContext().getSharedPreferences("RESTORE_DETAILS", 0);
        }
        // The restore category recorded at start decides whether the default messaging app must be
        // switched; a missing value reads as empty and never matches.
        String category = restorePrefs.getString("RESTORE_CATEGORY_NAME_START", "");
        boolean isMessagesRestore = category.equalsIgnoreCase("messages.sync");

        if (messagingAppUtils == null) {
            messagingAppUtils = new DefaultMessagingAppUtils(getApplicationContext(), mLog,
                    getApplicationContext().getPackageManager());
        }

        // The debug property force.need.to.be.default.sms.app forces the check; it defaults to
        // false.
        messagingAppUtils.checkNeedDefault(mDebugProperties.getBooleanProperty(
                "force.need.to.be.default.sms.app", false));

        // An unfinished messages restore for which enableMessagingComponents returns true stops
        // here and opens the question screen under request code 440; onActivityResult in this
        // class passes that code on to the superclass.
        if (isMessagesRestore
                && !restorePrefs.getBoolean("MESSAGES_RESTORE_FINISHED", false)
                && messagingAppUtils.enableMessagingComponents()) {
            startActivityForResult(new Intent(this, SetDefaultMessagingAppQuestionActivity.class), 440);
            return;
        }
        // A Thread can be started only once. A thread that is no longer NEW, such as one started
        // by an earlier call, is replaced so that start below cannot throw
        // IllegalThreadStateException.
        if (restoreThread == null || restoreThread.getState() != Thread.State.NEW) {
            restoreThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mLog.e(TAG, "resumeRestore");
                        transferService.resumeRestore();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mLog.e(TAG, "Exception in resumeRestore");
                    }
                }
            });

        }
        long currentPID = android.os.Process.myPid();
        // Starts unless a restore is marked in progress by this same process. With
        // RESTORE_INPROGRESS "YES" and PROCESS_ID 4101 stored, a process with id 4102 starts the
        // thread while process 4101 does not; missing values read as "NO" and 0.
        if (restorePrefs.getString("RESTORE_INPROGRESS", "NO").equalsIgnoreCase("NO")
                || currentPID != restorePrefs.getLong("PROCESS_ID", 0)) {
            restoreThread.start();
        }

    }

    /**
     * Display Restore in progress dialog on Target
     */
    public final void showRestoreInProgressDialog() {
        // Posted to the UI thread, so it can be called from any thread; R.string.go maps to
        // positiveClickListener and R.string.gy to negativeClickListener.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLog.d(TAG, "show Restore In progress - TARGET");
                String title = getString(R.string.gn);
                String message = getString(R.string.gq);
                AlertDialogUtil.showAlertDialog(DialogDetails.MessageType.WARNING, mDialogFactory,
                        MctAbstractStartupActivity.this, title,
                        message,
                        getString(R.string.go), positiveClickListener, getString(R.string.gy), negativeClickListener,
                        null, false);

            };
        });
    }
    
    
    /**
     * Opens MctMdnEntryActivity for a result under request code 15630, which onActivityResult
     * handles.
     */
    private void getAutoConnectionHandler() {     
    	Intent manualMdnIntent = createIntent(MctMdnEntryActivity.class);
    	startActivityForResult(manualMdnIntent, 15630);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Only OK results from the entry screen continue: a null data intent keeps the earlier
    	// manualMdn, and the scope check then runs. Any other result code ends the flow silently,
    	// and other request codes go to the superclass.
    	if (requestCode == 15630) {
			if (resultCode == RESULT_OK){
				manualMdnEntered = true;
				
				 if (data != null) {
			            manualMdn = data.getStringExtra("manual_mdn");
			            mLog.d(getLogTag().toString(), "Manual mdn:"+manualMdn);
			        } else {
			            mLog.d(getLogTag().toString(), "Manual mdn null");
			        }
				 checkDeviceScope();
			}				 
		} else {	
			super.onActivityResult(requestCode, resultCode, data);
		}
    }   
    
    /**
     * True when the device has a usable MDN. The line number with non-digits stripped wins; if
     * that is empty, the stored "manual_mdn" is used as stored. Usable means at least 10
     * characters, so "555010019" fails and "5550100199" passes.
     */
    private boolean getPreferences() {
    	String deviceMob = null;
    	
    	String telemdn = mTelephonyManager.getLine1Number();
    	
    	telemdn = stripNonDigits(telemdn);    
    	String manualMdn = mPreferencesEndPoint.getString("manual_mdn");
    	if (TextUtils.isEmpty(telemdn)){
    		deviceMob= TextUtils.isEmpty(manualMdn)? null : manualMdn;
    	} else {
    		deviceMob = telemdn;
    	}
    	
    	return !(TextUtils.isEmpty(deviceMob) ||
    			(!isValidMdn(deviceMob)));
    }
    
    private void initExtractionProgressHandler() {
    	// The Handler(Callback) constructor binds to the Looper of the creating thread. A null or
    	// complete progress hides the progress and launches the generator, while other progress
    	// updates the display. Returning false for other what values lets normal Handler dispatch
    	// continue.
    	handler = new Handler(new Handler.Callback() {

    		@Override
    		public boolean handleMessage(Message msg) {
    			if (1234 == msg.what) {
    				ExtractionProgress progress = (ExtractionProgress) msg.getData().getSerializable("progress");
    				if(progress == null || progress.isComplete()) {
    					hideProgress();
    					launchQrCodeGenerator();
    				} else {
    					handleExtractionProgress(progress);
    				}					
    				return true;
    			} 
    			return false;
    		}
    	});
    }
    
    /**
     * Continues pairing when no usable scan result is available.
     */
    private void pairWithoutScanResult (String targetScreen) {
        // Dismisses the scan-mode progress dialog first; a target other than the two screen names
        // does nothing more.
        dismissProgressDialog();
        mLog.d(TAG, "no scan result...pairing %s", targetScreen);
        if ("server.screen".equals(targetScreen)) {
            launchQrCodeGenerator();
        } else if ("client.screen".equals(targetScreen)) {
            launchClientPairingScreen();
        }
    }

    /**
     * Server-side entry point; with R.bool.ar off it always goes to the Wi-Fi options screen.
     * Otherwise the generator is chosen when R.bool.aF is set or the current SSID is whitelisted
     * and not blacklisted, but in that branch it opens only if R.bool.P is true. On other
     * networks, scan mode leaves a blacklisted one, and the generator opens only if Wi-Fi is
     * connected; if not, the options screen opens.
     */
    protected final void launchQrCodeGenerator() {
        boolean wifiDirectEnabled = getResources().getBoolean(R.bool.aE);        
        tryConnectPreferredNetwork("server.screen");
        if (getResources().getBoolean(R.bool.ar)) {
            String ssid = getConnectedSsid();
            boolean wifiDirectFeatureEnable = getResources().getBoolean(R.bool.aF);
            mLog.d(getLogTag().toString(), "wifi_direct_feature_enable == %b",
                    wifiDirectFeatureEnable);

            if (wifiDirectFeatureEnable || !TextUtils.isEmpty(ssid) && isWhitelistedSsid(ssid) &&
            		!isBlacklistedSsid(ssid)) {
            	WifiDirectUtils.setPreviousSsid(ssid);
            	
                if (getResources().getBoolean(R.bool.P)) {
                	if (wifiDirectEnabled) {
                        startActivity(createIntent(QRCodeGeneratorWifiDirect.class));
                    } else {
                        startActivity(createIntent(QRCodeGenerator.class));
                    }                   
                }
            } else  {
                if (scanWifiEnabled && !TextUtils.isEmpty(ssid) && isBlacklistedSsid(ssid)) {
                    AccessPoint accessPoint = findConfiguredAccessPoint(ssid);
                    disconnectFromAccessPoint(accessPoint);
                }
                
	            if (mWifiStatusProvider.isWifiConnected()) {
	                WifiDirectUtils.setPreviousSsid(ssid);
	                if (wifiDirectEnabled) {
	                	startActivity(createIntent(QRCodeGeneratorWifiDirect.class));
	                } else {
	                	startActivity(createIntent(QRCodeGenerator.class));
	                }
	            } else  {
	            	launchWifiOptionsForQrCodeGenerator();
	            }            	
            } 
        } else {
        	launchWifiOptionsForQrCodeGenerator(); 
        }
    }

    private void launchWifiOptionsForQrCodeGenerator() {
        if (!scanWifiEnabled && !wifiDirectOnly) {
            hideProgress();
            showErrorDialog(R.string.aA, R.string.ay,
                    MctUtils.getAppLabel(getApplicationContext()));
        } else if (MctWiFiOptionsActivity.started) {
            // An options screen that has already started is not opened a second time.
            return;
        }
        Intent wifiOptionsIntent = new Intent(getApplicationContext(),
                MctWiFiOptionsActivity.class);
        // R.bool.aE picks which generator the options screen opens through next_button_intent.
        if (getResources().getBoolean(R.bool.aE)) {
            wifiOptionsIntent.putExtra("next_button_intent", createIntent(QRCodeGeneratorWifiDirect.class));
        } else {
            wifiOptionsIntent.putExtra("next_button_intent", createIntent(QRCodeGenerator.class));
        }
        startActivity(wifiOptionsIntent);
    }

    private void launchQrScanning() {
        if (!scanWifiEnabled && !wifiDirectOnly) {
            hideProgress();
            showErrorDialog(R.string.aA, R.string.ay,
                    MctUtils.getAppLabel(getApplicationContext()));
        } else if (MctWiFiOptionsActivity.started) {
            return;
        }
        Intent wifiOptionsIntent = new Intent(getApplicationContext(),
                MctWiFiOptionsActivity.class);
        wifiOptionsIntent.putExtra("next_button_intent",
                createIntent(MCTQRCodeScanning.class));
        startActivity(wifiOptionsIntent);

    }

    /**
     * Is the current SSID preferred/whitelisted?
     */
    protected final boolean isWhitelistedSsid(String ssid) {
        return mRoutersList.isWhitelisted(ssid);
    }

    /**
     * Is the current SSID blacklisted?
     */
    private boolean isBlacklistedSsid(String ssid) {
        return mRoutersList.isBlacklisted(ssid);
    }
    
    /**
     * Wraps each saved network in an AccessPoint and returns the first whose SSID matches exactly,
     * case included. It returns null when nothing matches or getConfiguredNetworks returns null.
     */
    protected AccessPoint findConfiguredAccessPoint(String ssid) {
        List<WifiConfiguration> existingNetworks = mWifiManager.getConfiguredNetworks();
        if (existingNetworks != null) {
            boolean allowAutoJoin = getResources().getBoolean(R.bool.Q);
            for (WifiConfiguration config : existingNetworks) {
                // A new AccessPoint is built for every saved network until one matches; R.bool.Q
                // is read once before the loop and passed to each.
                AccessPoint accessPoint = new AccessPoint(getApplicationContext(), mLog, mPreferencesEndPoint.getPreferenceStore(), allowAutoJoin, config);
                if (accessPoint.getSsid().contentEquals(ssid)) {
                    return accessPoint ;
                }     
            }
        }
        return null;
    }

    protected final boolean isWifiEnabled() {
        return mWifiStatusProvider.isWifiEnabled();
    }

    /**
     * Switch Wifi On
     */
    protected final boolean enableWifi() {
        // setWifiEnabled reports whether the request was accepted, not that Wi-Fi is already on;
        // the state broadcast tells when it is.
        if (mWifiManager.setWifiEnabled(true)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Enable Wifi and register a non-interactive Broadcast receiver.
     * Used in case no intermediate Dialog shall be displayed.
     */
    private boolean enableWifiAndWait(String targetScreen) {
        // On isRimDevice or with R.bool.H set, Wi-Fi is not switched on here: the progress dialog
        // is dismissed, an error dialog shows and false is returned.
        if (isRimDevice() || getResources().getBoolean(R.bool.H)) {
            if (transparentProgressDialog != null && transparentProgressDialog.isShowing()) {
                transparentProgressDialog.dismiss();
            }
            if (isRimDevice()) {
                mLog.d(TAG, "Want to enable Wifi on BB10 device?? Exiting...");
                showErrorDialog(R.string.aA, R.string.ay,null);
            } else {
                showErrorDialog(R.string.aA, R.string.ay,
                        MctUtils.getAppLabel(getApplicationContext()));
            }
            return false;
        } else {
            mLog.d(TAG, "Enabling Wifi for %s",targetScreen);

            // R.string.gN is shown as the progress message while the receiver waits.
            showProgressMessageRes(R.string.gN);

            // The receiver is registered before Wi-Fi is switched on, so the WIFI_STATE_ENABLED
            // broadcast reaches it; it replaces any earlier wifiStateReceiver.
            wifiStateReceiver = new MctAbstractStartupActivity$WifiStateChangedReceiver(this, targetScreen);
            MCTBroadcastManager.getInstance(getApplicationContext()).registerReceiver(wifiStateReceiver, new IntentFilter(
                    WifiManager.WIFI_STATE_CHANGED_ACTION));

            return (enableWifi());
        }
    }

    /**
     * Check whether scan results contain one of our preferred SSIDs and connect.
     */
    protected final void connectToScannedRouter(List<ScanResult> aScannedWifis, String targetScreen) {
        ScanResult preferredOrWhitelistedWiFi = findPreferredOrWhitelistedResult(aScannedWifis);

        // Only a match is logged as UseWhiteListedRouter; without one the target screen opens
        // directly.
        if (preferredOrWhitelistedWiFi != null) {
            mInstrumentationManager.logEvent("UseWhiteListedRouter");
            connectToAccessPoint(targetScreen, preferredOrWhitelistedWiFi);
        } else {
            pairWithoutScanResult(targetScreen);
        }
    }
    
    /**
     * Connect to provided AccessPoint.
     * 
     * @param targetScreen Which part of device lifecycle
     */
	private void connectToAccessPoint(String targetScreen,
			ScanResult preferredOrWhitelistedWiFi) {
		// On isRimDevice a blacklisted router stops the flow with an error dialog.
		if (isRimDevice() && isBlacklistedSsid(preferredOrWhitelistedWiFi.SSID)) {
		    // This is a BB10 Client and the Router SSID is blacklisted
		    showErrorDialog(R.string.au, R.string.at,
		            preferredOrWhitelistedWiFi.SSID);
		} else {
			// A router the device is already on is not joined again; either way
			// pairWithoutScanResult runs right after.
			if (!isAlreadyConnectedToMctRouter(preferredOrWhitelistedWiFi.SSID)) {
				boolean allowAutoJoin = getResources().getBoolean(R.bool.Q);
				// Built from the scan result itself, not from a saved configuration, with the same
				// R.bool.Q auto-join setting.
				AccessPoint accessPoint = new AccessPoint(getApplicationContext(), mLog, mPreferencesEndPoint.getPreferenceStore(), allowAutoJoin,
						preferredOrWhitelistedWiFi);
		    	mAutoConnectionHandler.prepareConnection(accessPoint); 
		        // The receiver is registered between preparing and connecting, so a connectivity
		        // change caused by the connect reaches it.
		        registerNetworkStateReceiver(preferredOrWhitelistedWiFi);		            
		    	mAutoConnectionHandler.connectToAccessPoint(accessPoint);
			}
		    pairWithoutScanResult(targetScreen);
		 }
	}
    
    private void registerNetworkStateReceiver(ScanResult preferredOrWhitelistedWiFi) {
		   // The receiver instance is not kept; only its own onReceive unregisters it.
		   MCTBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
				   new MctAbstractStartupActivity$NetworkStateChangeReceiver(this, preferredOrWhitelistedWiFi), new IntentFilter(
		                     ConnectivityManager.CONNECTIVITY_ACTION));
    }


    /**
     * Returns the first scan result, in list order, whose SSID equals the preferred SSID (only
     * when R.bool.at is true) or is whitelisted. Empty SSIDs are skipped, and a null or empty list
     * gives null.
     */
    private ScanResult findPreferredOrWhitelistedResult(List<ScanResult> aScannedWifis) {
        mLog.d(TAG, "Scanning for nearby Wifi Configs");
        boolean shouldConnectToPreferredNetwork = getResources().getBoolean(
                R.bool.at);
        String preferredNetworkSsid = getResources().getString(R.string.ez);

        if (aScannedWifis != null && aScannedWifis.size() > 0) {
            for (ScanResult scannedResult : aScannedWifis) {

                if (!TextUtils.isEmpty(scannedResult.SSID)) {
                    mLog.d(TAG, "Scanned WIFI SSID is --> %s",
                            scannedResult.SSID);
                    if (shouldConnectToPreferredNetwork &&
                        preferredNetworkSsid != null &&
                        preferredNetworkSsid.contentEquals(scannedResult.SSID)) {
                        mLog.d(TAG, "Found Preferred WIFI SSID is --> %s", scannedResult.SSID);
                        return scannedResult;
                    } else if (mRoutersList.isWhitelisted(scannedResult.SSID)) {
                        mLog.d(TAG, "Found Whitelisted WIFI SSID is --> %s", scannedResult.SSID);
                        return scannedResult;
                    }
                }
            }
        }
        return null;
    }
    
    private void handleExtractionProgress(ExtractionProgress extractionProgress) {
		// Maps the category key to a display label; an unknown key leaves the label empty, and the
		// key itself is still broadcast.
		String key = extractionProgress.getKey();
		String category = "";
		if (extractionProgress.getKey().equals("contacts.sync"))
			category = getString(R.string.cX);
		if (extractionProgress.getKey().equals("mms.sync"))
			category = getString(R.string.cY);
		else if (extractionProgress.getKey().equals("sms.sync")) {
			category = getString(R.string.cZ);
		} else if (extractionProgress.getKey().equals("calllogs.sync")) {
			category = getString(R.string.bE);
		} else if (extractionProgress.getKey().equals("photos.sync")) {
			category = getString(R.string.bI);
		} else if (extractionProgress.getKey().equals("videos.sync")) {
			category = getString(R.string.bO);
		} else if (extractionProgress.getKey().equals("music.sync")) {
			category = getString(R.string.bK);
		} else if (extractionProgress.getKey().equals("document.sync")) {
			category = getString(R.string.bH);
		}
		
		long transferred = extractionProgress.getCurrent();
		long totalCount = extractionProgress.getCount();
    	// The progress text is shown only when R.bool.al is true; the broadcast below is sent
    	// either way.
    	if (getResources().getBoolean(R.bool.al)) {
    		showOrUpdateProgress(getString(R.string.cW, category, transferred, totalCount));
    	}	
    	
    	ItemCategory itemCat = new ItemCategory(key, (int)totalCount, (int)transferred, 0, 0, 0);
        // A one-slot RestoreDetails built for a single status broadcast, with byte totals and item
        // count all 0. putCategory ignores the name and overwrites slot 0. getCategory compares
        // the requested name with getName of the stored item, not with the name given to
        // putCategory. Slot 0 starts null, so putCategory must run before getCategory, as it does
        // below.
        RestoreDetails restoreDetails = new RestoreDetails() {
        	private ItemCategory[] categories = new ItemCategory[1];
        	
            @Override
            public ItemCategory[] getCategories() {
                return categories;
            }

            @Override
            public long getTotalBytes() {
                return 0;
            }

            @Override
            public long getTransferredBytes() {
                return 0;
            }

            public long getItemCount() {
                return 0;
            }

            @Override
            public void putCategory(String name, ItemCategory itemCategory) {
                categories[0]=itemCategory;
            }

            @Override
            public ItemCategory getCategory(String categoryName) {
                if(categories.length > 0 && categoryName.contentEquals(categories[0].getName())) {
                    return categories[0];
                }
                return null;
            }

        };
        restoreDetails.putCategory(category, itemCat);
		MctUpdateBroadcast.broadcastStatus(this, 5,
				restoreDetails, key, null);
    }
    
    private boolean isAlreadyConnectedToMctRouter(String ssid) {
        String currentWiFiSSID = getConnectedSsid();        
        if (mWifiStatusProvider.isApModeEnabled()) {
            // Device is in Wi-Fi AP mode
            // Since SSID could not be the same each time we start AP,
            // we accept only relaxed logic - ssid should be not empty
            
            mLog.d(TAG, "isAlreadyConnectedToMctRouter(): ap mode is enabled, ssid=%s", currentWiFiSSID);
            return !TextUtils.isEmpty(currentWiFiSSID);
        } else {
            // Device on Wi-Fi Client mode
            
            if (isBlacklistedSsid(currentWiFiSSID)) {
                // A blacklisted SSID is never accepted
                
                mLog.d(TAG, "isAlreadyConnectedToMctRouter(): ssid=%s is blacklisted, return FALSE", currentWiFiSSID);
                return false;
            } else {
                mLog.d(TAG, "isAlreadyConnectedToMctRouter(): relax mode, check if ssid=%s is not empty...", currentWiFiSSID);
                // Case is ignored: a current SSID "Store" matches "STORE".
                return (!TextUtils.isEmpty(currentWiFiSSID) && currentWiFiSSID.equalsIgnoreCase(ssid));
            }
        }
    }

    private void dismissProgressDialog() {
        // Does nothing when scan mode never created the dialog.
        if (transparentProgressDialog != null) {
            mDialogFactory.dismissDialog(this, transparentProgressDialog);
        }

    }

    @Override
    public final void onScopeValidationCompleted(Boolean scopeResult) {
        // Success clears the re-entry flag and continues to the client pairing screen. Failure
        // shows a message and sets "Reenter_trc_manual_mdn", so the next checkDeviceScope passes
        // over the cached and stored MDN and opens the entry screen again.
        if(scopeResult) {
            mPreferencesEndPoint.putBoolean("Reenter_trc_manual_mdn", false);
            if (mWifiStatusProvider.isWifiEnabled()) {
            	 mWifiStatusProvider.isWifiConnected();
            }
            launchClientPairingScreen();
        } else {
            showMessage(getString(R.string.aG), getString(R.string.ec));
            mPreferencesEndPoint.putBoolean("Reenter_trc_manual_mdn", true);
        }
    }
    
    /**
     * Resolves an MDN, then runs the scope check; with R.bool.c off it goes straight to the client
     * pairing screen. The order is: the current manualMdn unless re-entry is requested, then the
     * trimmed telephony line number, then the stored "manual_mdn", and finally the entry screen,
     * which returns here through onActivityResult.
     */
    public final void checkDeviceScope() {
        if (!getResources().getBoolean(R.bool.c)) {
            launchClientPairingScreen();
            return;
        }
        try {
        	boolean reenter_trc_manual_mdn = mPreferencesEndPoint.getBoolean("Reenter_trc_manual_mdn");
            if(manualMdn == null || reenter_trc_manual_mdn){
                TelephonyManager mTELManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                manualMdn = mTELManager.getLine1Number();
                if (manualMdn != null) {
                    manualMdn = manualMdn.trim();
                }
                mLog.d(TAG, "MCT-SCOPE: StartDeviceAllowedScopeCheck getLine1Number:" + manualMdn);

                //If we cannot retrieve the MDN, lets ask for it.
                if (manualMdn == null || manualMdn.isEmpty() || reenter_trc_manual_mdn) {
                	manualMdn = mPreferencesEndPoint.getString("manual_mdn");
                    mLog.d(TAG, "MCT-SCOPE: StartDeviceAllowedScopeCheck Manual MDN:" + manualMdn);

                    if(manualMdn == null || manualMdn.isEmpty() || reenter_trc_manual_mdn){
                    	// The flag is reset before the entry screen opens; left true, the next
                    	// checkDeviceScope after an OK result would pass over the entered MDN and
                    	// open the entry screen again.
                    	mPreferencesEndPoint.putBoolean("Reenter_trc_manual_mdn", false);
                        mLog.d(TAG, "MCT-SCOPE: StartDeviceAllowedScopeCheck Starting the manual mdn entry flow");
                        getAutoConnectionHandler();
                        return;
                    }
                }                
            }
            mLog.d(TAG, "MCT-SCOPE: StartDeviceAllowedScopeCheck Device Mdn:" + manualMdn);

            new MctAbstractStartupActivity$ScopeValidationCheckAsyncTask(MctAbstractStartupActivity.this,
                    MctAbstractStartupActivity.this, mLog).execute(new Void[0]);
        } catch (Exception ex) {
            // Any exception, for example from reading the line number, is logged and ends the flow
            // without a result.
            mLog.logException(TAG, "MCT-SCOPE: ERROR, IsDeviceAllowedScopeCheck()", ex, new Object[0]);

            ex.printStackTrace();
        }
    }

    /**
     * Show Dialog on error
     */
    protected final void showNetworkErrorDialog(DialogInterface.OnClickListener positiveListener) {
        String title = getString(R.string.au);
        String currentSsid = getConnectedSsid();
        String desc = SpanTokensHelper.applySpanBetweenTokens(String.format(getString(R.string.ek),
                UiUtils.formatSsid(currentSsid)), "##", new StyleSpan(Typeface.NORMAL)).toString();
        // An empty SSID or the platform's "<unknown ssid>" placeholder gets the generic Wi-Fi
        // error texts instead.
        if(TextUtils.isEmpty(currentSsid) || 
                currentSsid.equalsIgnoreCase("<unknown ssid>")) {
            title = getString(R.string.aA);
            desc = getString(R.string.ay);
        }        
        
        DialogDetails dnw = new DialogDetails(this, DialogDetails.MessageType.ERROR,
                title, desc, getResources().getString(
                        R.string.fR), null);
        dnw.setPositiveListener(positiveListener);
        DialogFactory.createDialog(dnw).show();
    }

    /**
     * On BB10 devices, makes sure Wifi is usable and the current SSID is not blacklisted.
     * Otherwise shows the appropriate dialog and returns false.
     */
    public final boolean checkWifiReady() {
        // Only isRimDevice devices are checked; every other device gets true.
        if (isRimDevice()) {
            if (!(mWifiStatusProvider.isWifiOnly())) {
                showWifiError();
                return false;
            }
            String ssid = getConnectedSsid();
            if (isBlacklistedSsid(ssid)) {
                showErrorDialog(R.string.au, R.string.at,
                        ssid);
                return false;
            }
        }
        return true;
    }

    private void showWifiError() {
        showErrorDialog(R.string.aA, R.string.ay,null);
    }
    
    /**
     * Remove the stored Restore status of the categories. <br>
     * 
     * Be careful while calling this method. This will clean all the existed SharedPreferences data.
     */
    protected final void clearRestoreCategoryStatus() {
        try {
            // Clears the whole RESTORE_PREF_CATEGORY_STATUS file, not single categories.
            SharedPreferences preferences = getSharedPreferences("RESTORE_PREF_CATEGORY_STATUS", 0);
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.clear();
                editor.commit();
            }
        } catch (Exception e) {
            // Any exception while clearing is logged with its message only.
            mLog.d(TAG, e.getMessage());
        }
    }
    
    /**
     * Disable/Enable the first two buttons depending on the trial period
     */
    protected final void applyTrialState(View[] buttons) {
         // The buttons array needs at least two elements, and only the first two are switched. The
         // expiry limit comes from R.integer.m, and an expired trial also shows a non-cancelable
         // warning.
         TrialPeriod tp = new TrialPeriod(getApplicationContext(), mLog.isDebugEnabled());         
        final boolean expired =  tp.isExpired(getResources().getInteger(R.integer.m));
        for (int i = 0; i < 2; i++) {
            buttons[i].setEnabled(!expired);
        }
        if (expired) {
        	DialogDetails dnw = new DialogDetails(this, DialogDetails.MessageType.WARNING,
                    getString(R.string.gG),
                    getString(R.string.gE),
                    getResources().getString(R.string.fR), null);
        	dnw.setCancelable(false);
        	dnw.setPositiveListener(new MctAbstractStartupActivity$11(this));
            DialogFactory.createDialog(dnw).show();
        }        
    }

    /**
     * Removes what is left of the stored restore state once a restore is cancelled.
     */
    final void removeRestorePreferences() {
        // Clearing all of RESTORE_DETAILS also removes RESTORE_INPROGRESS and PROCESS_ID, so the
        // in-progress test in a later startRestoreProcess passes.
        if (restorePrefs == null) {
            restorePrefs = getApplicationContext().getSharedPreferences("RESTORE_DETAILS", 0);
        }
        restorePrefs.edit().clear().commit();
        clearRestoreCategoryStatus();
    }

    /** A usable MDN has at least 10 digits once normalized (as on the manual entry screen). */
    private boolean isValidMdn(String mdn) {
        return mdn != null && mdn.length() >= 10;
    }

    /** Leaves the given saved network (a blacklisted one) so another can be joined. */
    private void disconnectFromAccessPoint(AccessPoint accessPoint) {
        // A null access point, as returned when no saved network matches, leaves the connection
        // untouched.
        if (accessPoint != null && mWifiManager != null) {
            mWifiManager.disableNetwork(accessPoint.getNetworkId());
            mWifiManager.disconnect();
        }
    }

    // Landing screens (MobileContentTransferIntro, ATTOverviewTransferActivity)

    /** A landing page opened by a relaunch (file sharing, restart) consumes the relaunch flag. */
    protected final void updateRelaunchedFlag() {
        if (RootActivity.relaunchedFlag) {
            mLog.d(TAG, "landing page opened by a relaunch");
            RootActivity.relaunchedFlag = false;
        }
    }

    /** Lets the window draw the system bar backgrounds (API 21 and later). */
    protected final void setupForLollipop() {
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /** The landing page follows the cable: a phone plugged in starts the cable flow. */
    protected final void registerReceivers() {
        subscribeOtg();
    }

    protected final void unregisterReceivers() {
        unsubscribeOtg();
    }

    /** True once the first start of the app was recorded. */
    protected final boolean isSetupComplete() {
        // Reads the flag written by completeSetup; a missing key counts as not complete.
        return getSharedPreferences("GeneralPref", 0).getBoolean("mct_setup_complete", false);
    }

    protected final void completeSetup() {
        // apply writes asynchronously, unlike the commit calls elsewhere; the status 2 broadcast
        // follows.
        getSharedPreferences("GeneralPref", 0).edit().putBoolean("mct_setup_complete", true).apply();
        MctUpdateBroadcast.broadcastStatus(getApplicationContext(), 2, null, null, null);
    }

    /** A new pairing starts without the old phone of an earlier one. */
    protected final void resetPairingState() {
        sourceInfo = null;
        setAccessPoint(null);
    }

    /** Told when the storage permission screen returns; the landing page goes on by itself. */
    protected final PermissionsDialogListener getPermissionListener() {
        // A subclass that implements PermissionsDialogListener is used directly; otherwise a
        // listener that only logs is returned.
        if (this instanceof PermissionsDialogListener) {
            return (PermissionsDialogListener) this;
        }
        return new PermissionsDialogListener() {
            @Override
            public void onAllPermissionsGranted() {
                mLog.d(TAG, "permissions: all granted");
            }

            @Override
            public void onAllPermissionsDeny() {
                mLog.d(TAG, "permissions: all denied");
            }

            @Override
            public void onMandatoryPermissionDeny() {
                mLog.d(TAG, "permissions: a mandatory one denied");
            }

            @Override
            public void onSomeMandatoryPermissionDeny() {
                mLog.d(TAG, "permissions: some mandatory ones denied");
            }

            @Override
            public void onPermissionsDialogShown() {
            }

            @Override
            public void onPermissionsDialogClosed() {
            }
        };
    }

    // Accessors for the helper classes of this activity

    static ContentProgress createContentProgress(MctAbstractStartupActivity activity) {
        // These static accessors let the helper classes reach private members; the ContentProgress
        // built here is the one the content scan task passes to populateInventory.
        return new MctAbstractStartupActivity$3(activity);
    }

    static void onExtractionProgress(MctAbstractStartupActivity activity, ExtractionProgress progress) {
        activity.handleExtractionProgress(progress);
    }

    static boolean isConnectedToMctRouter(MctAbstractStartupActivity activity, String ssid) {
        return activity.isAlreadyConnectedToMctRouter(ssid);
    }

    static void startPairing(MctAbstractStartupActivity activity, String targetScreen) {
        activity.startPairing(targetScreen);
    }

}
