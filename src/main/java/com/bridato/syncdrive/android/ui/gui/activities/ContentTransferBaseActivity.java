/*
 * Serves as the shared base of the content-transfer screens: it wires each screen to the transfer
 * service handles held by the launcher wrapper, tracks whether a USB (OTG) link is active, and
 * keeps one progress dialog whose last message survives stop and resume. Status broadcasts from
 * the receiver feed phase timings into the data collection, which the helpers below also fill with
 * device, network, consent and per-category transfer figures before upload. Much state is static
 * and so shared by every screen of the flow: the source info, speed statistics, phase timers and
 * the pending progress text. onCreate or initActivity must run first, since both register the
 * receivers and call connectToService, which the service-dependent helpers rely on. Exit paths go
 * through finishAllActivities, doExitApp or doRestartApp.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.hardware.usb.UsbDevice;
import android.location.LocationManager;
import android.mtp.MtpDevice;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.DataCollectorHandler;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.NetworkValidator;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.AutomaticWifiDirect;
import com.bridato.syncdrive.android.ui.p2p.activities.IDataCollectorConstants;
import com.bridato.syncdrive.android.ui.p2p.activities.MctStartupActivity;
import com.bridato.syncdrive.android.ui.p2p.utils.BatteryLevelManager;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiDirectUtils;
import com.bridato.syncdrive.android.ui.util.dialog.AlertDialogUtil;
import com.vallevel.transfer.IContactVcard;
import com.vallevel.transfer.impl.ContactVcardImpl;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.dc.DataCollectionWrapper;
import com.minonia.mct.android.ui.MctLauncherWrapper;
import com.minonia.mct.android.ui.launcher.ClientInventoryReceiver;
import com.minonia.mct.android.ui.launcher.StatusObserver;
import com.minonia.mct.android.ui.launcher.StatusUpdateReceiver;
import com.minonia.mct.android.ui.launcher.dc.DataCollectionUtils;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.restore.RestoreManager;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;
import com.minonia.mct.sdk.net.wifi.AccessPoint;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.mct.sdk.otg.MtpClient;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.mct.sdk.pairing.qr.QRCode;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.mct.utils.MctUtils;
import com.minonia.p2p.containers.FileShareContent;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.datacollector.Content;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.datacollector.Errors;
import com.minonia.p2p.containers.datacollector.Marketing;
import com.minonia.p2p.containers.datacollector.NPValues;
import com.minonia.p2p.events.SourceInfo;
import com.minonia.p2p.events.SourceInfo$Os;
import com.minonia.p2p.utilities.Utilities;
import com.minonia.p2p.utilities.WireStatistic;
import com.minonia.storage.preferences.PreferencesEndPoint;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.inject.Inject;

import org.json.JSONObject;

public abstract class ContentTransferBaseActivity extends RootActivity
        implements Constants, ErrorListener, IDataCollectorConstants, StatusObserver, MtpClient.Listener {

    public static final String TAG = "ContentTransferBaseActivity";
    public static final String LOG_TAG = TAG;

    /**
     * A pairing session with the source phone that can answer the source-info request.
     */
    interface TransferSession {
        /**
         * Asks the paired source for its info, waiting at most timeoutMs; the contract allows any
         * exception, so a caller has to catch broadly.
         */
        String requestSourceInfo(int timeoutMs) throws Exception;

        void close();
    }

    /** Estimated transfer time (ms) shown before real progress arrives, and whether it is used. */
    public static long initialEta = 0;
    public static boolean useInitialEta = false;
    /** The measured transfer speed the estimates are computed from. */
    public static WireStatistic etaCalculator = new WireStatistic();
    /** 1 while a transfer is pending or possible, 0 otherwise. */
    public static int transferStatus = 0;

    /** Open while this screen talks to the source phone over a session; null otherwise. */
    TransferSession transferSession;
    /** Set when a link on this screen opened another screen (about, terms, privacy). */
    boolean openedOtherScreen = false;
    /** Set when the user stopped the transfer from the app-download prompt. */
    boolean downloadAppStopped = false;
    boolean transferAbandoned = false;
    /** True on the phone that sends its content. */
    protected static boolean sourceMode = false;
    /** Set when a share waits for the transfer service; checkFileShare sends it once. */
    protected boolean fileSharePending = false;

    protected static boolean stateFlag = false;
    protected static boolean modeFlag = false;
    protected static boolean checkFlag = false;
    /**
     * Phase start times in milliseconds, set and read only by onStatusUpdate; being static, a
     * phase started while one screen is showing can be ended while another is.
     */
    private static long scanStartTime;
    private static long pairingStartTime;
    private static long selectionStartTime;
    /**
     * Speed statistic seeded by computeSpeedCaps with a cap and a first sample; static, so every
     * screen of the flow reads the same figure.
     */
    public static WireStatistic wireStatistic = new WireStatistic();
    /**
     * Static, so the value is shared by every instance of the class.
     */
    public static long lastTime = 0l;
    protected static boolean sessionFlag = false;
    protected static boolean httpsUsed = false;
    public static boolean otgEnabled = false;
    protected static boolean iosOtgEnabled = false;
    public static boolean transferFlag = false;
    protected static boolean marketingUploaded = false;
    /**
     * Last info returned by downloadSourceInfo, read by isRimTarget and computeSpeedCaps; it is
     * static, so it outlives the screen that fetched it, and a fetch whose worker thread fails
     * leaves the previous value in place.
     */
    public static SourceInfo sourceInfo = null;
    /**
     * Network stored through setAccessPoint and handed to the auto-connection handler by
     * reconnectBlackListedNetwork.
     */
    private static AccessPoint accessPoint = null;
    /**
     * Text of the progress dialog last shown; onStop dismisses the dialog but keeps this, so
     * restorePendingMessage in onResume can bring the dialog back, on this or any other screen of
     * the flow since the field is static.
     */
    public static String pendingMessage = null;

    /**
     * Completed item counts per category, filled by collectTransferStats for messages.sync,
     * calllogs.sync and contacts.sync only.
     */
    protected long messagesCount;

    public long callLogCount;
    public long contactCount;

    /**
     * X position of the last ACTION_DOWN, compared against ACTION_UP in onTouchEvent to detect a
     * swipe.
     */
    public float touchStartX;
    /**
     * Null when no dialog is shown; showProgressDialog hides any existing one before it creates
     * another, so at most one is open.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds the Wi-Fi merge dialog last built by showWifiStatusDialog.
     */
    protected CustomAlertDialog alertDialog;

    @Inject
    protected PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    protected NetworkValidator mNetworkValidator;

    @Inject
    protected TelephonyManager mTelephonyManager;

    @Inject
    protected TelephonyState mTelephonyState;

    @Inject
    protected UncaughtExceptionHelper mUncaughtExceptionHelper;

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    public MobileContentTransfer mMobileContentTransfer;

    @Inject
    public RoutersList mRoutersList;

    @Inject
    public AutoConnectionHandler mAutoConnectionHandler;

    @Inject
    public WifiManager mWifiManager;

    @Inject
    public ConnectivityManager mConnectivityManager;

    @Inject
    public DataCollectionWrapper mDataCollectionWrapper;

    @Inject
    public WifiStatusProvider mWifiStatusProvider;

    @Inject
    public DefaultMessagingAppUtils mDefaultMessagingAppUtils;

    @Inject
    protected SyncDrive mSyncDrive;

    @Inject
    public DialogFactory mDialogFactory;

    @Inject
    public MobileContentTransferUtils mMobileContentTransferUtils;

    /**
     * Progress figures shown by setProgressMessage; setProgressState stores them and
     * setProgressMessage clears progressVisible after each render, so the bars appear only on the
     * render right after setProgressState.
     */
    private int currentProgress = 0;
    private int overallProgress = 0;
    private boolean progressVisible = false;
    /**
     * Custom layout inflated into the progress dialog; its child views are looked up by resource
     * name on each render.
     */
    View progressView;

    /**
     * Created and reset by cleanupPreviousRestoreDetails.
     */
    IContactVcard contactVcard = null;

    /**
     * Copied from the launcher wrapper by connectToService; null until then or when the service is
     * gone.
     */
    public TransferServiceRemoteInterface transferService = null;
    protected ServiceConnection serviceConnection = null;
    private boolean serviceBound = false;
    /**
     * Set from MctLauncherWrapper.init in both onCreate and initActivity.
     */
    public MctLauncherWrapper launcherWrapper = null;

    protected boolean launchPending = false;

    // OTG mode is active
    private boolean otgModeActive = false;
    // iOS source in OTG mode
    private boolean iosOtgModeActive = false;
    public boolean cancelRequested = false;
    /**
     * Comma-terminated list of settings keys built by recordSettingKey and written out by
     * collectTransferStats.
     */
    protected StringBuffer settingsBuffer = new StringBuffer();
    public final int firstOption = 1;
    public final int secondOption = 2;
    final int timeoutSeconds = 120;
    public String currentStatus = "";
    public boolean statusFlag = false;

    /**
     * Raw data collection of the other side as text; once non-null, fetchRemoteDataCollection does
     * not fetch again.
     */
    private String remoteDcData;
    /**
     * Ping payload sizes runSpeedTest falls back to when it is given null.
     */
    public int[] defaultSpeedCaps = {102400};
    /*OTG*/
    protected boolean otgSubscribed = false;
    /**
     * This activity while subscribed to USB notifications, null otherwise; unsubscribeOtg removes
     * exactly this object from the manager.
     */
    protected MtpClient.Listener otgListener = null;
    /**
     * Set on every USB removal, whether or not OTG mode is active.
     */
    protected boolean usbDetached = false;
    /**
     * Guards handleUsbDetached so that several removal events schedule only one exit.
     */
    protected boolean exitScheduled = false;
    /**
     * Created once per activity and reused on every registration; onDestroy unregisters it.
     */
    private StatusUpdateReceiver statusReceiver;

    /**
     * Static setter, so the network stored here is what any screen reconnects to later.
     */
    public static void setAccessPoint(AccessPoint accessPoint) {
        ContentTransferBaseActivity.accessPoint = accessPoint;
    }

    @Override
    protected void onResume() {
        mLog.debug(getLogTag().toString(), "%s.onResume", getClass().getName());

        super.onResume();
        // Starts the page interaction under this screen's tag; onPause records it under the same
        // tag, so the two calls form a pair per visible period.
        mDataCollectionWrapper.getCollection().getPages().addInteraction(getLogTag().toString());
        // Runs after super.onResume so a dialog dismissed in onStop is shown again with its last
        // text.
        restorePendingMessage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the interaction opened in onResume.
        mDataCollectionWrapper.getCollection().getPages().recordInteraction(getLogTag().toString());
    }

    /**
     * Each screen supplies this; its toString() names the screen in logs, page interactions and
     * the status receiver label.
     */
    protected abstract Object getLogTag();

    /**
     * Starts the given screen and finishes this one, so back navigation does not return here.
     */
    public final void startActivityAndFinish(Class<?> classToStart) {
        mLog.debug("ActivityTracer", "Starting activity %s from %s", classToStart.toString(), toString());
        startActivity(createIntent(classToStart));
        finish();
    }

    /** Starts the given screen over this one, which stays open. */
    public final void launchActivity(Class<?> classToStart) {
        startActivity(createIntent(classToStart));
    }

    /**
     * Explicit intent from this activity to the given class, with no extras or flags.
     */
    protected final Intent createIntent(Class<?> classToStart) {
        return new Intent(this, classToStart);
    }

    /**
     * Releases the USB device first when OTG mode is active, then ends this screen and cleans up
     * before relaunching; restartApp ends the process, so nothing after it runs.
     */
    public final void doRestartApp() {
        mLog.debug(getLogTag().toString(), "ActivityTracer : doRestartApp()");

        if (isOtgModeActive()) {
            OTGManager.getInstance().release();
        }
        finishAllActivities();
        SyncDrive.cleanup(this);
        restartApp();
    }

    /**
     * Same teardown as doRestartApp without the relaunch, so the process keeps running after the
     * screen closes.
     */
    public final void doExitApp() {
        mLog.debug(getLogTag().toString(), "ActivityTracer : doExitApp()");

        if (isOtgModeActive()) {
            OTGManager.getInstance().release();
        }
        finishAllActivities();
        SyncDrive.cleanup(this);
    }

    public final void setProgressText(String str) {
        // Does nothing when no dialog is open or the text is null; otherwise the text also becomes
        // the pending message restored on resume.
        if (progressDialog != null && str != null) {
            progressDialog.setMessage(str);
            pendingMessage = str;
        }
    }

    /**
     * Call showProgressDialog enclosing the retrieved message String
     */
    public void showProgressMessageRes(int msgId) {
        String msg = getString(msgId);

        if (msg != null) {
            showProgressDialog(msg);
        }
    }

    /**
     * Returns an empty string rather than null when Wi-Fi is not connected, so callers can compare
     * SSIDs without a null check.
     */
    public final String getConnectedSsid() {
        if (mWifiStatusProvider.isWifiConnected()) {
            return mWifiStatusProvider.getConnectedSsid();
        }
        return "";
    }


    /**
     * Restore the wireless configuration if required
     * Either forget a whitelisted WiFi network,
     * and/or restore a previous WiFi network, and/or
     * a black list network that was forgotten before,
     * if the WiFi SSID changed.
     */
    protected final void restoreWifiConfig(Activity acivity) {
        // True when the current SSID matches the one saved before the transfer, in which case the
        // Wi-Fi setup is left untouched.
        boolean wasUsingPreconnectedWiFi = WifiDirectUtils.ssidMatches(WifiDirectUtils.getPreviousSsid(),
                getConnectedSsid());
        mLog.debug(TAG, "restoreWiFiConfig: wasUsingPreconnectedWiFi=%b", wasUsingPreconnectedWiFi);

        // Only when the network changed: forget the whitelisted network, reconnect the stored one,
        // then reset the Wi-Fi state, in that order.
        if (!wasUsingPreconnectedWiFi) {
            forgetCurrentWifiIfWhitelisted();
            reconnectBlackListedNetwork();
            WifiDirectUtils.resetWifiState(acivity, mLog, mRoutersList);
        }
    }

    /**
     * Skipped when no transfer handle is present.
     */
    protected final void forgetCurrentWifiIfWhitelisted() {
        if (mMobileContentTransfer != null) {
            mLog.debug(getLogTag().toString(), "forgetCurrentWiFiNetworkIfWhiteListed() is called!");
            mMobileContentTransfer.forgetWhitelistedNetwork();
        }
    }

    protected final void reconnectBlackListedNetwork() {

        if (mAutoConnectionHandler != null && accessPoint != null) {
            mLog.debug(getLogTag().toString(), "reconnecttBlackListedNetwork() is called!");
        }
        // Reconnects to the access point last stored through setAccessPoint.
        mAutoConnectionHandler.connectToAccessPoint(accessPoint);
    }

    public final void showProgressDialog(final String message) {
        // Clears the old dialog and the pending message first, so only one progress dialog exists
        // at a time.
        hideProgress();
        // A finishing activity cannot host a dialog, so nothing is shown and pendingMessage stays
        // null.
        if (!isFinishing()) {
            // Indeterminate and not cancelable; its content is replaced right after with the
            // inflated custom view.
            progressDialog = ProgressDialog.show(this, null, null, true, false);
            LayoutInflater inflater = getLayoutInflater();
            int resId = R.layout.A;
            progressView = inflater.inflate(resId, null);
            // Fills the custom view before it becomes the dialog content, using whatever
            // setProgressState stored last.
            setProgressMessage(message);
            progressDialog.setContentView(progressView);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Recorded after showing so restorePendingMessage can recreate the dialog with the
            // same text.
            pendingMessage = message;
        }
    }

    /**
     * Only stores the values; they take effect on the next setProgressMessage, for example through
     * showOrUpdateProgress.
     */
    public final void setProgressState(final boolean enabled, final int current, final int overall) {
        progressVisible = enabled;
        currentProgress = current;
        overallProgress = overall;
    }

    /**
     * Renders the custom view: tints and shows the spinner, sets the message, then either hides
     * the two bar rows or shows them and hides the spinner. Example: after setProgressState(true,
     * 40, 75), the current bar shows 40 and the overall bar 75, each beside its formatted text;
     * the next render shows only the spinner unless setProgressState is called again.
     */
    private void setProgressMessage(final String message) {
        if (progressView != null) {
            // Child views are found by resource name at run time rather than through generated
            // ids.
            int id = getResources().getIdentifier("mainProgressBar", "id", getPackageName());
            ProgressBar mainProgressBar = (ProgressBar) progressView.findViewById(id);
            mainProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.l),
                    PorterDuff.Mode.MULTIPLY);
            mainProgressBar.setVisibility(View.VISIBLE);

            id = getResources().getIdentifier("progressDialogMessage", "id", getPackageName());
            TextView tv = (TextView) progressView.findViewById(id);
            tv.setText(message);
            tv.setTextColor(getResources().getColor(R.color.a));

            id = getResources().getIdentifier("currentTextView", "id", getPackageName());
            TextView currentTextView = (TextView) progressView.findViewById(id);

            id = getResources().getIdentifier("currentProgressBar", "id", getPackageName());
            ProgressBar currentProgressBar = (ProgressBar) progressView.findViewById(id);

            id = getResources().getIdentifier("overallTextView", "id", getPackageName());
            TextView overallTextView = (TextView) progressView.findViewById(id);

            id = getResources().getIdentifier("overallProgressBar", "id", getPackageName());
            ProgressBar overallProgressBar = (ProgressBar) progressView.findViewById(id);

            // One visibility value for the two text views and two bars, so they always show or
            // hide together.
            int progressBarVisibility = progressVisible ? View.VISIBLE : View.GONE;
            currentTextView.setVisibility(progressBarVisibility);
            overallTextView.setVisibility(progressBarVisibility);
            currentProgressBar.setVisibility(progressBarVisibility);
            overallProgressBar.setVisibility(progressBarVisibility);

            if (progressVisible) {
                mainProgressBar.setVisibility(View.GONE);
                currentTextView.setText(String.format(getString(R.string.ch), String.valueOf(currentProgress)));
                overallTextView.setText(String.format(getString(R.string.dt), String.valueOf(overallProgress)));
                currentProgressBar.setProgress(currentProgress);
                overallProgressBar.setProgress(overallProgress);
            }
            progressView.invalidate();
        }
        // Resets the flag so bar figures are not shown again until setProgressState is called
        // before the next render.
        progressVisible = false;
    }

    /**
     * Resolves the string resource and shows or updates the dialog with it.
     */
    public final void updateProgressRes(final int msgId) {
        showOrUpdateProgress(getString(msgId));
    }

    /**
     * Updates the open dialog in place when both the dialog and its view exist; otherwise opens a
     * new one.
     */
    public final void showOrUpdateProgress(final String message) {
        if (progressDialog != null && progressView != null) {
            if (progressView != null) {
                setProgressMessage(message);
            }
        } else {
            showProgressDialog(message);
        }
        // Stored on both paths so the text is restored after a stop and resume.
        pendingMessage = message;
    }

    /**
     * Unlike dismissProgressDialog, this also forgets the pending message, so nothing is restored
     * on the next resume.
     */
    public void hideProgress() {
        dismissProgressDialog();
        pendingMessage = null;
    }

    /**
     * Keeps pendingMessage, which is why onStop uses this and a stopped dialog comes back in
     * onResume.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Called from onResume. With a live dialog it is torn down and rebuilt; without one a new
     * dialog is opened. Either path sets pendingMessage to the same text again.
     */
    public final void restorePendingMessage() {
        final String message = pendingMessage;
        if (message != null) {
            // Cleared first; the show calls below store the text again once the dialog exists.
            pendingMessage = null;
            if (progressDialog != null && progressView != null) {
                hideProgress();
                showProgressDialog(message);
            } else {
                showOrUpdateProgress(message);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gets the launcher wrapper before connectToService, which reads the service handles from
        // it.
        launcherWrapper = MctLauncherWrapper.init(getApplicationContext());
        Utilities.setEndPoint(mPreferencesEndPoint);
        // Receivers are registered only for the entry screen or when the app is not in its
        // not-running state; any other screen finishes at once.
        if (getIntent().getBooleanExtra("is_app_entry_activity", false) || !mApiConfigManager.isNotRunning()) {
            registerStatusReceiver();
            registerExitReceiver();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setElevation(0);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } else {
            finish();
        }

        // Installs the custom action bar layout with the app title; setActionBarTitle later looks
        // its title view up by id inside the window.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.e);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            setActionBarTitle(R.string.e);
        }

        // Fetches the service handles and works out OTG mode; this may restart the process when
        // the service handle is missing.
        connectToService();

        // Feedback keys left from an earlier run are removed on each creation.
        if (mPreferencesEndPoint.getInt("FEEDBACK_TYPE") != 0) {
            mPreferencesEndPoint.remove("FEEDBACK_TYPE");
        }

        if (mPreferencesEndPoint.getString("FEEDBACK_BUNDLE_NAME") != null) {
            mPreferencesEndPoint.remove("FEEDBACK_BUNDLE_NAME");
        }
    }

    /**
     * Start-up path for screens that do not use onCreate; isStartup marks the first screen of a
     * run.
     */
    protected void initActivity(final Bundle savedInstanceState, final boolean isStartup) {
        super.onCreate(savedInstanceState);
        mLog.debug(getLogTag().toString(), "%s.onCreate(...,first=%b)", getClass().getName(), isStartup);

        launcherWrapper = MctLauncherWrapper.init(getApplicationContext());

        otgEnabled = getResources().getBoolean(R.bool.ax);
        iosOtgEnabled = getResources().getBoolean(R.bool.f);

        // The first screen moves the state to STARTING and broadcasts status 1 before the exit
        // check.
        if (isStartup) {
            mApiConfigManager.setApplicationState(ApplicationState.STARTING);
            MctUpdateBroadcast.broadcastStatus(this, 1, null, null, null);
        }
        // Once an exit has begun, nothing is registered and no service connection is made.
        if (isExiting()) {
            return;
        }
        // Screens after the first move the state to RUNNING.
        if (!isStartup) {
            mApiConfigManager.setApplicationState(ApplicationState.RUNNING);
        }

        registerStatusReceiver();
        registerExitReceiver();
        connectToService();
    }

    @Override
    protected void onDestroy() {
        // Drops the USB listener first so no device callback reaches a destroyed screen.
        unsubscribeOtg();
        if (statusReceiver != null) {
            MCTBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(statusReceiver);
            // Clearing the observer after unregistering leaves the receiver object without a
            // reference to this activity.
            statusReceiver.setObserver((StatusObserver) null);
        }
        unregisterExitReceiver();
        super.onDestroy();
    }

    /**
     * Dismisses the dialog while the screen is hidden but keeps its text for
     * restorePendingMessage.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissProgressDialog();
    }

    /**
     * Hook for subclasses; onTouchEvent passes 1 for a right-to-left swipe and 2 for
     * left-to-right.
     */
    public void onSwipe(final int direction) {
    }

    /**
     * Reuses the existing receiver when there is one, and points it at this screen each time it
     * registers.
     */
    private void registerStatusReceiver() {
        if (statusReceiver == null) {
            statusReceiver = new StatusUpdateReceiver();
        }
        statusReceiver.setObserver(this);
        statusReceiver.setLogger(mLog);
        // Registered on the SDK broadcast manager rather than the system, under the action name
        // given here.
        MCTBroadcastManager.getInstance(getBaseContext()).registerReceiver(statusReceiver,
                new IntentFilter("com.minonia.mct.android.ui.launcher.StatusUpdateReceiver"));
    }

    @Override
    public final void onStatusUpdate(final int eventID, final String descr, final String msg,
                                     final String name) {
        mLog.debug(TAG, "TRIGGERED eventID=%d, descr=%s", eventID, descr);
        if (34 == eventID) {
            scanStartTime = System.currentTimeMillis();
        } else if (6 == eventID) {
            // Computed from the static scan start; if event 34 never arrived, the start is 0 and
            // the value is seconds since the epoch.
            int total = (int) ((System.currentTimeMillis() - scanStartTime) / 1000);
            selectionStartTime = System.currentTimeMillis();
            mDataCollectionWrapper.getCollection().getFunctionalDuration().putInt("content_scanning_time", total);
            mLog.debug(getLogTag().toString(), "%s, total time=%d", descr, total);
            // Sends the updated collection to the service; a null service or remote failure only
            // logs and the local value stays recorded.
            try {
                transferService.resetDataCollection(mDataCollectionWrapper.getCollection().toString());
            } catch (Exception e) {
                mLog.debug(getLogTag().toString(), "Unable to reset data collection - " + "no scanning " + "time from source", e.getMessage());
            }
        } else if (3 == eventID) {
            pairingStartTime = System.currentTimeMillis();
        } else if (7 == eventID || 31 == eventID) {
            // Selection start is taken before the pairing total, so both use the same timestamp.
            selectionStartTime = System.currentTimeMillis();
            int total = (int) ((selectionStartTime - pairingStartTime) / 1000);
            // pairing time is complete
            mDataCollectionWrapper.getCollection().getFunctionalDuration().putInt("device_pairing_time", total);
            mLog.debug(getLogTag().toString(), "%s(selection started), total time=%d", descr, total);
        } else if (33 == eventID) {
            int total = (int) ((System.currentTimeMillis() - selectionStartTime) / 1000);
            mDataCollectionWrapper.getCollection().getFunctionalDuration().putInt("content_selection_time", total);
            mLog.debug(getLogTag().toString(), "End Selection(%s), total time=%d", descr, total);
        } else {
            mLog.debug(getLogTag().toString(), "just recognize (no DC) eventID=%d, descr=%s", eventID, descr);
        }
    }

    @Override
    public final String getStatusLabel() {
        return getLogTag().toString();
    }

    /**
     * False whenever the OTG resource flag is off, regardless of what connectToService found.
     */
    public final boolean isOtgModeActive() {
        if (otgEnabled) {
            mLog.debug(getLogTag().toString(), "isOTGModeActive()=%b", otgModeActive);
            return otgModeActive;
        }
        return false;
    }

    /**
     * Needs both OTG flags on; the stored value comes from connectToService.
     */
    public final boolean isIosOtgModeActive() {
        if (otgEnabled && iosOtgEnabled) {
            return iosOtgModeActive;
        }
        return false;
    }

    /**
     * Subscribes this activity for USB device notifications.
     */
    protected final void subscribeOtg() {
        if (otgEnabled) {
            mLog.debug(getLogTag().toString(), "ActivityTracer : %s,  OTG: doOTGSubscribe : %b", getLocalClassName().toString(), otgSubscribed);
            // Idempotent: a second call while subscribed does nothing, so the listener is added
            // once.
            if (!otgSubscribed) {
                otgSubscribed = true;
                otgListener = this;
                OTGManager.init(getApplicationContext(), mLog, null).addListener(otgListener);
                mLog.debug(getLogTag().toString(), "ActivityTracer : %s,  OTG: addListener subscribed: %s", getLocalClassName().toString(),
                        otgListener);
            }
        }
    }

    /**
     * Unsubscribes from USB device notifications; called from onDestroy().
     */
    public final void unsubscribeOtg() {
        // Only removes the listener if subscribeOtg added it, which makes it safe to call from
        // onDestroy on every screen.
        if (otgEnabled) {
            mLog.debug(getLogTag().toString(), "ActivityTracer : %s,  OTG: doOTGUnSubscribe : %b", getLocalClassName().toString(), otgSubscribed);
            if (otgSubscribed) {
                otgSubscribed = false;
                OTGManager.init(getApplicationContext(), mLog, null).removeListener(otgListener);
                mLog.debug(getLogTag().toString(), "ActivityTracer : %s,  OTG: removeListener un-subscribed: %s",
                        getLocalClassName().toString(), otgListener);
                otgListener = null;
            }
        }
    }

    @Override
    public void deviceAdded(final UsbDevice usbDevice, final MtpDevice mtpDevice) {
        mLog.debug(getLogTag().toString(), "ActivityTracer : %s, OTG:  deviceAdded %s", getLocalClassName().toString(), usbDevice.getDeviceName());
    }

    @Override
    public void deviceRemoved(final UsbDevice usbDevice, final MtpDevice mtpDevice) {
        mLog.debug(getLogTag().toString(), "ActivityTracer : %s, OTG:  deviceRemoved %s",
                getLocalClassName().toString(), usbDevice.getDeviceName());
        usbDetached = true; // ALWAYS mark removed device

        // In OTG mode a removed device ends the session: the device is released and the app exits.
        if (isOtgModeActive()) {
            OTGManager.getInstance().release();
            handleUsbDetached();
        }
    }

    /**
     * handler for detached USB in OTG mode:
     */
    protected void handleUsbDetached() {
        // Only the first detach schedules the exit; later ones find the flag set.
        if (!exitScheduled) {
            exitScheduled = true;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mLog.debug(getLogTag().toString(), "ActivityTracer: exit/finishing App NOW");
                    doExitApp();
                }

            });
        }
    }

    public final void connectToService() {
        mLog.debug(getLogTag().toString(), "connectToService() : class " + getLocalClassName());
        // All three handles come from the launcher wrapper, so every screen shares the same
        // service objects.
        mMobileContentTransfer = MctLauncherWrapper.getMobileContentTransfer();
        serviceConnection = MctLauncherWrapper.getServiceConnection();
        transferService = MctLauncherWrapper.getTransferService();

        // If the activity has been recreated but process was terminated just restart the app.
        if (transferService == null && !(this instanceof MctStartupActivity)) {
            mLog.debug(getLogTag().toString(), "ActivityTracer : RESTART after process was terminated");
            doRestartApp();
        }
        mLog.debug(getLogTag().toString(), "connectToService() last isOTGModeActive=%b", otgModeActive);
        // Both OTG flags are cleared on each connect and set again only if a device is found now.
        otgModeActive = false;
        iosOtgModeActive = false;
        // OTG mode needs the resource flag, a transfer handle and the SDK reporting OTG mode.
        if (otgEnabled && mMobileContentTransfer != null && mMobileContentTransfer.isOtgMode()) {
            UsbDevice usbDevice = OTGManager.findDevice(getApplicationContext());
            if (usbDevice == null) {
                mLog.debug(TAG, "connectToService() - no device found");
                // With no device attached the manager's device is cleared and OTG mode stays off.
                OTGManager.init(getApplicationContext(), mLog, null).setDevice((UsbDevice) null);
            } else {
                mLog.debug(TAG, "connectToService() - device found: %s", usbDevice.getDeviceName());
                otgModeActive = true;
                // The iOS flag is only set together with the general OTG flag.
                if (mMobileContentTransfer.isIosOtg()) {
                    iosOtgModeActive = true;
                }
            }
        }
        mLog.debug(getLogTag().toString(), "connectToService() now isOTGModeActive=%b", otgModeActive);
    }

    /**
     * Empty hook for subclasses.
     */
    protected void onSetupComplete() {
    }

    @Override
    protected final boolean shouldApplyActivityState() {
        return false;
    }

    @Override
    protected final boolean isAppRunning(final ApplicationState currentState) {
        return true;
    }

    @Override
    protected final boolean shouldApplyAlternateState() {
        return true;
    }

    /**
     * Empty hook for subclasses.
     */
    protected void onDataCollectionReady() {
    }

    /**
     * Empty hook; cleanUpTransfer calls it after stopping the services.
     */
    protected void onCleanup() {
    }

    @Override
    public void sourceModeStarted() {
    }

    @Override
    public void sourceModeStopped() {
    }

    /**
     * Sets the action bar title and elevation
     */
    public final void setActionBarTitle(final int res) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            TextView title = ((TextView) getWindow().getDecorView().findViewById(R.id.x));
            if (title != null) {
                title.setText(res);
                title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                title.setMaxLines(1);
                title.setTextColor(getResources().getColor(R.color.e));
            }
        }
    }

    /**
     * Same as the resource-id overload but takes text; nothing changes when the action bar or its
     * title view is missing.
     */
    public final void setActionBarTitle(final CharSequence res) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            TextView title = ((TextView) getWindow().getDecorView().findViewById(R.id.x));
            if (title != null) {
                title.setText(res);
                title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                title.setMaxLines(1);
                title.setTextColor(getResources().getColor(R.color.e));
            }
        }
    }

    public final void setActionBarElevation(final boolean hide) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(getResources().getDimension(
                    R.dimen.a));
        }
    }

    /**
     * Hides the back icons
     */
    public final void hideBackIcons() {
        ((ImageView) getWindow().getDecorView().findViewById(R.id.k)).setVisibility(View
                .GONE);
        ((ImageView) getWindow().getDecorView().findViewById(R.id.bq)).setVisibility(View
                .GONE);
    }

    /**
     * Hides both back icons and puts a clickable text in their place that acts like the back key;
     * a second, invisible view gets the same text and description. hide and grayed are not read.
     */
    public final void setBackText(final String text, final int descId, final boolean hide,
                                  final boolean grayed) {
        hideBackIcons();
        TextView backText = (TextView) (getWindow().getDecorView().findViewById(R.id.av));
        TextView hiddenText = (TextView) (getWindow().getDecorView().findViewById(R.id.br));
        backText.setVisibility(View.VISIBLE);
        backText.setText(text);
        backText.setContentDescription(getResources().getString(descId));
        backText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
        hiddenText.setVisibility(View.INVISIBLE);
        hiddenText.setText(text);
        hiddenText.setContentDescription(getResources().getString(descId));
    }

    /**
     * The back icon keeps its space but is invisible, while the up icon is shown with the same
     * image and acts like the back key.
     */
    public final void setBackIcon(final int icon, final boolean hide, final boolean grayed) {
        ImageView backButton = (ImageView) (getWindow().getDecorView().findViewById(R.id.k));
        backButton.setVisibility(View.INVISIBLE);
        backButton.setImageResource(icon);
        backButton.setBackgroundResource(icon);

        ImageView upButton = (ImageView) (getWindow().getDecorView().findViewById(R.id.bq));
        upButton.setVisibility(View.VISIBLE);
        upButton.setImageResource(icon);
        upButton.setBackgroundResource(icon);
        upButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
    }

    /** Called when the action bar's help icon (see setActionBarIcon) is clicked. */
    protected void onActionBarIconClicked() {
    }

    /** The help icon of the action bar (the custom bar's up icon): shown or hidden, grayed or not. */
    protected final void setActionBarIcon(int icon, boolean hide, boolean grayed) {
        ImageView iconView = (ImageView) getWindow().getDecorView().findViewById(R.id.bq);
        if (iconView != null) {
            iconView.setImageResource(icon);
            iconView.setVisibility(hide ? View.GONE : View.VISIBLE);
            // Grayed shows the icon at 60% opacity; clicks still reach onActionBarIconClicked.
            iconView.setAlpha(grayed ? 0.6f : 1f);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionBarIconClicked();
                }
            });
        }
    }

    /**
     * Hides the same view setActionBarIcon and setBackIcon use; no-op when absent.
     */
    protected final void hideActionBarIcon() {
        View iconView = getWindow().getDecorView().findViewById(R.id.bq);
        if (iconView != null) {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the back icon end the app through finishAllActivities rather than go back one screen.
     */
    public final void setBackClickListener() {
        ImageView backButton = (ImageView) (getWindow().getDecorView().findViewById(R.id.k));
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finishAllActivities();
            }
        });
    }

    /**
     * Maps a category key to its display title by exact match; the messages keys come first, and
     * an unknown key returns "INVALID_KEY". A null key throws, since isMessagesCategory calls
     * equals on it.
     */
    protected final String getCategoryTitle(final String categoryName) {
        if (isMessagesCategory(categoryName)) {
            return getString(R.string.bJ);
        }
        if ("contacts.sync".equals(categoryName)) {
            return getString(R.string.bF);
        }
        if ("calllogs.sync".equals(categoryName)) {
            return getString(R.string.bE);
        }
        if ("photos.sync".equals(categoryName)) {
            return getString(R.string.bI);
        }
        if ("videos.sync".equals(categoryName)) {
            return getString(R.string.bO);
        }
        if ("music.sync".equals(categoryName)) {
            return getString(R.string.bK);
        }
        if ("document.sync".equals(categoryName)) {
            return getString(R.string.bH);
        }
        if (isNonTransferrable(categoryName)) {
            return getString(R.string.bG);
        }
        // The three general settings keys share one title; the finer settings keys each have their
        // own below.
        if ("settings.sync".equals(categoryName) || "settings_restore_failed".equals(categoryName)
                || "custom_restore_settings".equals(categoryName)) {
            return getString(R.string.eA);
        }
        if ("ringtone_settings".equals(categoryName)) {
            return getString(R.string.dZ);
        }
        if ("wallpaper_settings".equals(categoryName)) {
            return getString(R.string.fI);
        }
        if ("sound_settings".equals(categoryName)) {
            return getString(R.string.eu);
        }
        if ("screen_settings".equals(categoryName)) {
            return getString(R.string.ed);
        }
        if ("notification_settings".equals(categoryName)) {
            return getString(R.string.dn);
        }
        if ("Ringer_mode".equals(categoryName)) {
            return getString(R.string.dY);
        }
        if ("media_volume".equals(categoryName)) {
            return getString(R.string.cT);
        }
        if ("notification_volume".equals(categoryName)) {
            return getString(R.string.do_);
        }
        if ("ring_volume".equals(categoryName)) {
            return getString(R.string.dX);
        }
        if ("system_volume".equals(categoryName)) {
            return getString(R.string.eB);
        }
        if ("voice_call_volume".equals(categoryName)) {
            return getString(R.string.fy);
        }
        if ("alarm_volume".equals(categoryName)) {
            return getString(R.string.ar);
        }
        if ("sound_profile_on".equals(categoryName)) {
            return getString(R.string.es);
        }
        if ("sound_profile_mute".equals(categoryName)) {
            return getString(R.string.er);
        }
        if ("sound_profile_vibrate".equals(categoryName)) {
            return getString(R.string.et);
        }
        if ("application_shortcuts.sync".equals(categoryName)) {
            return getString(R.string.aD);
        }
        return "INVALID_KEY";
    }

    /**
     * Same key mapping as getCategoryTitle but to a large icon; every settings key shares one
     * icon, and 0 means no icon.
     */
    protected final int getCategoryIcon(final String categoryName) {
        if (isMessagesCategory(categoryName)) {
            return R.drawable.t;
        }
        if ("contacts.sync".equals(categoryName)) {
            return R.drawable.h;
        }
        if (isNonTransferrable(categoryName)) {
            return R.drawable.f;
        }
        if ("calllogs.sync".equals(categoryName)) {
            return R.drawable.c;
        }
        if ("photos.sync".equals(categoryName)) {
            return R.drawable.z;
        }
        if ("videos.sync".equals(categoryName)) {
            return R.drawable.I;
        }
        if ("music.sync".equals(categoryName)) {
            return R.drawable.w;
        }
        if ("document.sync".equals(categoryName)) {
            return R.drawable.j;
        }
        if (isSettingsCategory(categoryName)) {
            return R.drawable.D;
        }
        if ("application_shortcuts.sync".equals(categoryName)) {
            return R.drawable.b;
        }
        return 0;
    }

    /**
     * Small-icon twin of getCategoryIcon with the same order and the same 0 for unknown keys.
     */
    protected final int getCategoryIconSmall(final String categoryName) {
        if (isMessagesCategory(categoryName)) {
            return R.drawable.u;
        }
        if ("contacts.sync".equals(categoryName)) {
            return R.drawable.i;
        }
        if (isNonTransferrable(categoryName)) {
            return R.drawable.f;
        }
        if ("calllogs.sync".equals(categoryName)) {
            return R.drawable.d;
        }
        if ("photos.sync".equals(categoryName)) {
            return R.drawable.A;
        }
        if ("videos.sync".equals(categoryName)) {
            return R.drawable.J;
        }
        if ("music.sync".equals(categoryName)) {
            return R.drawable.x;
        }
        if ("document.sync".equals(categoryName)) {
            return R.drawable.k;
        }
        if (isSettingsCategory(categoryName)) {
            return R.drawable.E;
        }
        if ("application_shortcuts.sync".equals(categoryName)) {
            return R.drawable.b;
        }
        return 0;
    }

    /**
     * Only the contacts, videos and photos non-transferrable keys match; the label must not be
     * null.
     */
    protected static boolean isNonTransferrable(final String label) {
        return label.equals("contacts.sync.nonTransferrable") || label.equals("videos.sync.nonTransferrable")
                || label.equals("photos.sync.nonTransferrable");
    }

    /**
     * Covers every settings key that getCategoryTitle names, including ringtone_settings; the
     * category must not be null.
     */
    private static boolean isSettingsCategory(final String category) {
        return category.equals("settings.sync") || category.equals("settings_restore_failed")
                || category.equals("custom_restore_settings") || category.equals("wallpaper_settings")
                || category.equals("sound_settings") || category.equals("screen_settings") || category.equals
                ("notification_settings")
                || category.equals("Ringer_mode") || category.equals("media_volume") || category.equals
                ("notification_volume")
                || category.equals("ring_volume") || category.equals("system_volume") || category.equals
                ("voice_call_volume")
                || category.equals("alarm_volume") || category.equals("sound_profile_on") || category.equals
                ("sound_profile_mute")
                || category.equals("sound_profile_vibrate") || category.equals("ringtone_settings");
    }

    /**
     * Writes link_type into the local networking record; an "otg" value, in any case, also blanks
     * the iOS OTG fields of the pending collection.
     */
    public final void recordLinkType(final String linkType) {
        mDataCollectionWrapper.getCollection().getNetworking().putString("link_type", linkType);
        if (linkType.equalsIgnoreCase("otg")) {
            resetIosOtgDataCollection();
        }
    }

    /**
     * Fills the local collection with account, time zone, flags, version, carrier, device and
     * crash data; nothing is written when the data collection flag is off.
     */
    protected final void applyDataCollectionDevice() {
        MctUtils.setTag(getResources().getString(R.string.cj));

        // All data collection work below is gated by this resource flag.
        if (getResources().getBoolean(R.bool.G)) {
            mLog.info(getLogTag().toString(), "Data collection is enabled");
            String datacollector_appGUID = getResources().getString(R.string.cm);
            String projectSecret = getResources().getString(R.string.ck);
            String appKey = getResources().getString(R.string.cl);
            String appTag = getResources().getString(R.string.cj);
            String folderName = getResources().getString(R.string.cg);

            final String manualMdnKey = "manual_mdn";
            String manualMdn = mPreferencesEndPoint.getString(manualMdnKey);
            // Account fields are filled with the manually entered number from preferences and the
            // current consent, so they reflect consent at call time.
            DataCollectorHandler.populateAccount(this, mDataCollectionWrapper.getCollection().getAccount(), manualMdn,
                    isDcUserConsent());

            mDataCollectionWrapper.getCollection().getAdditional().setTimezone(TimeZone.getDefault().getID());
            final String keyTransfer = "mct_unified";
            // The unified-mode flag is stored as the text "true" or "false".
            setAdditionalValue(keyTransfer, String.valueOf(getResources().getBoolean(R.bool.V)));
            final String keyDevice = "device_id";
            setAdditionalValue(keyDevice, getAndroidId());
            final String keyPopup = "LocationPopup";
            // LocationPopup and LocationServices get defaults here; isLocationEnabled later
            // overwrites LocationServices with on or off.
            setAdditionalValue(keyPopup, "false");
            final String keyLocation = "LocationServices";
            setAdditionalValue(keyLocation, "na");
            applyDataCollectionVersion();

            NPValues values = mDataCollectionWrapper.getCollection().getAdditional();
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Network operator and SIM operator are read from a freshly fetched telephony service
            // rather than the injected one.
            values.setCarrierId(telephonyManager.getNetworkOperator());
            values.setActiveCarrierId(telephonyManager.getSimOperator());
            values.setOpco(getString(R.string.aa));

            mLog.debug(TAG, "applyDataCollectionDeviceInfo");
            mDataCollectionWrapper.getCollection().getDevice().put("os", getOsName());
            mDataCollectionWrapper.getCollection().getDevice().put("os_version", getOsVersion());
            mDataCollectionWrapper.getCollection().getDevice().put("manufacturer", Build.MANUFACTURER);
            mDataCollectionWrapper.getCollection().getDevice().put("model", Build.MODEL);

            mDataCollectionWrapper.getCollection().getFunctionalDuration().putString("device_model", Build.MODEL);
            mDataCollectionWrapper.getCollection().getFunctionalDuration().putString("device_os", getOsName());
            mDataCollectionWrapper.getCollection().getFunctionalDuration().putString("device_id", getAndroidId());

            // apply crash report, if any
            final String crashMessage = mUncaughtExceptionHelper.getUncaughtException();

            // A crash message from the last run adds error 1003, but only if that code is not
            // already counted, so repeated calls add it once.
            if (crashMessage != null) {
                final Errors errors = mDataCollectionWrapper.getCollection().getErrors();
                if (!errors.getErrorCounts().containsKey(1003)) {
                    mLog.debug(getLogTag().toString(), "applyCrashError: %s", crashMessage);
                    errors.recordError(1003);
                }
            }
            // Blanks the source's identifying fields again when iOS OTG mode is active.
            resetIosOtgDataCollection();
        } else {
            mLog.info(getLogTag().toString(), "Data collection is disabled");
        }
    }

    /**
     * Updates the transferring method in Source Data Collection
     */
    public final void applyTransferMethod() {
        // FIXED_AP stays the result unless an OTG mode applies; the hotspot branch only records
        // HOTSPOT-S or HOTSPOT-T as link type and leaves the method as FIXED_AP.
        AutomaticWifiDirect.TransferMethods transferMethod = AutomaticWifiDirect.TransferMethods.FIXED_AP;

        if (isOtgModeActive()) {
            transferMethod = AutomaticWifiDirect.TransferMethods.MCT_PAIRING_TYPE_OTG;
        } else if (isIosOtgModeActive()) {
            transferMethod = AutomaticWifiDirect.TransferMethods.MCT_PAIRING_TYPE_OTG;
        } else if (mWifiManager.isWifiEnabled() && !"Device Hotspot".equals(mWifiStatusProvider.getConnectedSsid())) {
            transferMethod = AutomaticWifiDirect.TransferMethods.FIXED_AP;
        } else if (mWifiStatusProvider.isApModeEnabled()) {
            String linkType;
            // Picks the hotspot side from the origin already recorded in the collection, not from
            // sourceMode.
            boolean isSourceMode = "source".equals(mDataCollectionWrapper.getCollection().getNetworking().getString("origin"));
            if (isSourceMode) {
                linkType = "HOTSPOT-S";
            } else {
                linkType = "HOTSPOT-T";
            }
            recordLinkType(linkType);
        }
        final String transferMethodKeyName = "transfer_method";
        setAdditionalValue(transferMethodKeyName, transferMethod.toString());
    }

    /**
     * Records "share" or "transfer" as the session type in the application section.
     */
    public final void setSessionType(final boolean isShare) {
        final String valueShare = "share";
        final String valueTransfer = "transfer";
        String type = isShare ? valueShare : valueTransfer;
        final String keySessionType = "session_type";
        mDataCollectionWrapper.getCollection().getApplication().putString(keySessionType, type);
    }

    /**
     * Writes SSID, link speed and channel width; any exception is logged and whatever was written
     * before it stays.
     */
    protected final void applyDataCollectionWifi() {
        if (getResources().getBoolean(R.bool.G)) {
            try {
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                String wifiSsid = getConnectedSsid();
                mLog.info(getLogTag().toString(), "applyDataCollectionWifiSettings setting SSID LinkSpeed and Channel Width");
                // The SSID is stored only with consent, with quote characters removed, so a quoted
                // SSID is stored bare.
                if (isDcUserConsent()) {
                    mDataCollectionWrapper.getCollection().getNetworking().putString("ssid", (wifiSsid.replace("\"", "")));
                }
                mDataCollectionWrapper.getCollection().getNetworking().putInt("link_speed", wifiInfo.getLinkSpeed());
                mDataCollectionWrapper.getCollection().getNetworking().putInt("channel_width", DataCollectionUtils.getChannelWidth(mWifiManager, wifiInfo));
            } catch (Exception e) {
                mLog.debug(getLogTag().toString(), "applyDataCollectionWifiSettings", e);
            }
        }
    }

    /**
     * link_type is written twice, directly and through recordLinkType, which also blanks the iOS
     * OTG fields.
     */
    protected final void recordOtgDataCollection() {
        mLog.info(getLogTag().toString(), "recordOTGDataCollection ");
        String linkType = "otg";
        mDataCollectionWrapper.getCollection().getNetworking().putString("link_type", linkType);
        recordLinkType(linkType);
    }

    /**
     * Only touches the pending (remote) collection, and only in iOS OTG mode: the four account
     * identifiers and the SSID are set to empty strings.
     */
    private void resetIosOtgDataCollection() {
        if (isIosOtgModeActive()) {
            mLog.info(getLogTag().toString(), "reset iOS OTG mode Source Data Collection ");
            mDataCollectionWrapper.getPendingCollection().getAccount().put("iccid", "");
            mDataCollectionWrapper.getPendingCollection().getAccount().put("imei", "");
            mDataCollectionWrapper.getPendingCollection().getAccount().put("imsi", "");
            mDataCollectionWrapper.getPendingCollection().getAccount().put("msisdn", "");
            mDataCollectionWrapper.getPendingCollection().getNetworking().putString("ssid", "");
        }
    }

    /**
     * The first matching flag wins, so the ai flag takes priority over the as flag, and standalone
     * mode is the fallback.
     */
    private void applyDataCollectionMode() {
        if (getResources().getBoolean(R.bool.ai)) {
            mDataCollectionWrapper.getCollection().getAdditional().setPredatorMode();
        } else if (getResources().getBoolean(R.bool.as)) {
            mDataCollectionWrapper.getCollection().getAdditional().setUnifiedMode();
        } else {
            mDataCollectionWrapper.getCollection().getAdditional().setStandaloneMode();
        }
    }

    /**
     * using the business specific compatibility version string from xml
     */
    public final String getCompatibilityVersion() {
        // Read from a string resource each time and logged; nothing is cached.
        String version = getString(R.string.bV);
        mLog.debug(TAG, "Compatibility version is set to %s", version);
        return version;
    }

    private void applyDataCollectionVersion() {
        String appVersion = "";
        // The mode is set before the version so both are always written together.
        applyDataCollectionMode();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Stays an empty string if the package lookup fails, and the empty value is still
            // written.
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mLog.debug(TAG, "Cannot retrieve version", e);
        }

        mLog.debug(TAG, "Data Collection Application version is %s", appVersion);
        // Stored both as an additional value and in the application section.
        setAdditionalValue("version", appVersion.toString());
        mDataCollectionWrapper.getCollection().getApplication().putString("version", appVersion.toString());
    }

    /**
     * Reads internalVersion from the manifest meta-data; a missing bundle, null or empty value, or
     * failed lookup gives "n/a".
     */
    private String getInternalVersion() {
        String sdkVersion = "n/a";
        try {
            // app version
            PackageManager manager = getPackageManager();
            ApplicationInfo appInfo = manager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle;
            bundle = appInfo.metaData;
            if (bundle != null) {
                String internalVersion = bundle.getString("internalVersion");
                if (internalVersion != null && internalVersion.length() != 0) {
                    sdkVersion = internalVersion;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            mLog.debug(TAG, "Cannot retrieve version", e);
        }
        return sdkVersion;
    }

    /**
     * Returns null when the settings lookup throws; callers store whatever comes back.
     */
    private String getAndroidId() {
        String deviceId = null;
        try {
            ContentResolver contentResolver = getContentResolver();
            final String androidId = "android_id";
            deviceId = Settings.Secure.getString(contentResolver, androidId);
        } catch (Exception e) {
            mLog.debug(TAG, "Cannot retrieve device Id", e);
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Information message under the default title, without ending the app.
     */
    public final void showTitledMessage(final String message) {
        showMessage(getString(R.string.ae), message, false);
    }

    public final void showMessage(final String title, final String message) {
        showMessage(title, message, false);
    }

    public final void showMessage(final String title, final String message, final boolean finish) {
        // A finishing activity shows nothing.
        if (isFinishing()) {
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                // With finish set, the OK button also ends the app through finishAllActivities.
                if (finish) {
                    finishAllActivities();
                }
            }

        };
        AlertDialogUtil.showAlertDialog(DialogDetails.MessageType.INFORMATION, mDialogFactory, this, title, message,
                null, null, getString(R.string.fR), listener, null, false);
    }

    protected final void checkFileShare() {
        // Runs only when a share is pending, and clears the flag afterwards even if no share
        // content was there, so each pending request is handled at most once.
        if (fileSharePending) {
            if (SyncDriveApplication.fileShareContent != null && SyncDriveApplication.fileShareContent.isFileShareMode()
                    && SyncDriveApplication.fileShareContent.getItemCollection() != null) {
                mLog.debug(TAG, "checkForFileShare:");
                // The SDK is prepared before share is called with the item keys.
                Mct.getInstance().prepareShare();
                // Keys are joined with commas; keys a, b and c become "a,b,c".
                String idsToBeShared = android.text.TextUtils.join(",", SyncDriveApplication.fileShareContent.getItemCollection().getItemKeys());
                Mct.getInstance().share(idsToBeShared);
            }
            fileSharePending = false;
        }
    }

    public final void finishAllActivities() {
        mLog.debug(getLogTag().toString(), "ActivityTracer: %s.finishAllActivities: state=%s", getClass().getName(),
                mApiConfigManager.getApplicationState());
        mLog.debug(getLogTag().toString(), "stacktrace(for debug): %s", Log.getStackTraceString(new Exception()));
        // The exiting mark and EXITING state are set before finish(), so initActivity on any
        // screen started afterwards returns early.
        markExiting(true); // cleanup
        mApiConfigManager.setApplicationState(ApplicationState.EXITING);
        // Skips finish() if it is already under way, so the call is safe to repeat.
        if (!isFinishing()) {
            finish();
        }
        // Only a hint to the runtime; it need not collect at once.
        System.gc();
    }

    protected final void restartApp() {
        final Context context = getBaseContext();
        String packageName = context.getPackageName();
        mLog.debug(getLogTag().toString(), "ActivityTracer: re-starting app %s", packageName);
        // The launch intent of this package, with flags that start a new task and clear the old
        // one.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        // kill myself
        mLog.debug(getLogTag().toString(), "ActivityTracer: exiting current instance");

        // Ends the process right after starting the new task, so the fresh launch starts from a
        // clean state.
        System.exit(0);
    }

    /**
     * Null or empty input gives null; otherwise every non-digit run is removed, so "(12) 34-5"
     * becomes "12345".
     */
    protected static String stripNonDigits(final String mdn) {
        return TextUtils.isEmpty(mdn) ? null : mdn.replaceAll("\\D+", "");
    }

    /**
     * Checks whether the given network is valid; never valid while roaming
     */
    protected final boolean isValidNetwork(final String ssidName) {
        boolean isValid = false;
        // Roaming short-circuits to false without asking the validator.
        if (!mTelephonyState.isRoaming()) {
            isValid = mNetworkValidator.isValid(ssidName);
        } else {
            mLog.debug(getLogTag().toString(), "isValidNetwork: Roaming, returning false");
        }
        mLog.debug(getLogTag().toString(), "isValidNetwork: %b", isValid);

        return isValid;
    }

    public final void showWarningActivity() {
        Intent intent = new Intent(this, WarningActivity.class);
        intent.putExtra("TITLE_FULL",
                getResources().getString(R.string.cs));
        intent.putExtra("BODY_FULL",
                getResources().getString(R.string.cr));
        // Opens the warning screen in a new task without keeping it in history.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    /**
     * Only acts on a device with telephony, a non-null handler and the data-toggle flag on; the
     * warning shows only when turning data off for a RIM target and the switch call returns true.
     */
    public final void toggleMobileDataIfNeeded(final AutoConnectionHandler autoConnectionHandler,
                                               final boolean newDataState, final boolean isRim) {
        PackageManager packageManager = getPackageManager();

        if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && autoConnectionHandler != null
                && getResources().getBoolean(R.bool.A)) {
            boolean isMobileDataEnabled = autoConnectionHandler.switchMobileData(newDataState);
            if (!newDataState && isRim && isMobileDataEnabled) {
                showWarningActivity();
            }
        }
    }

    public final void fetchRemoteDataCollection() {
        // Runs at most once per screen: skipped in iOS OTG mode or once the remote data is cached.
        if (!isIosOtgModeActive() && remoteDcData == null) {
            try {
                if (transferService != null) {
                    // setting remote (source) Data Collection
                    if (isOtgModeActive()) {
                        remoteDcData = OTGManager.getInstance().getRemoteDataCollection();
                    } else {
                        remoteDcData = transferService.getDataCollection(40000);
                    }
                    mLog.error("setRemoteDataCollection", "GOT: %s", remoteDcData);

                    // Only a non-null reply becomes the pending collection; a parse failure lands
                    // in the catch below.
                    if (remoteDcData != null) {
                        mDataCollectionWrapper.setPendingCollection(new DataCollection(new JSONObject(remoteDcData)));
                    }
                }

                // align the hotspot link type of both sides
                mLog.debug("setRemoteDataCollection", "dcHotspotValidation...");
                // Aligns the hotspot link type: a local HOTSPOT-T is copied to the pending side,
                // otherwise a remote HOTSPOT-S is copied to the local side.
                String targetLink = mDataCollectionWrapper.getCollection().getNetworking().getString("link_type");
                if (targetLink.contains("HOTSPOT-T")) {
                    mDataCollectionWrapper.getPendingCollection().getNetworking().putString("link_type", "HOTSPOT-T");
                } else if (mDataCollectionWrapper.getPendingCollection().getNetworking().getString("link_type").contains("HOTSPOT-S")) {
                    mDataCollectionWrapper.getCollection().getNetworking().putString("link_type", "HOTSPOT-S");
                }
            } catch (Exception e) {
                mLog.debug("setRemoteDataCollection", "ERROR setRemoteDataCollection()", e);
            }
        } else {
            mLog.debug("setRemoteDataCollection", "isIosOTGModeActive or " + "remote_dcData is retrieved already! (%b, %b)",
                    isIosOtgModeActive(), remoteDcData == null);
        }
    }

    /**
     * Initialises the speed cap and returns the ping payload sizes to test
     */
    public final int[] computeSpeedCaps() {
        // Sets the speed cap and returns the ping payload sizes to try, smallest first.
        long timeIndex = 1;
        int[] caps;
        if (isOtgModeActive()) {
            // OTG uses a fixed cap and a single 102400-byte payload.
            wireStatistic.setSpeedCap(8738);
            caps = new int[1];
            caps[0] = 102400;
        } else {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                int linkSpeed = wifiInfo.getLinkSpeed();
                // unit of measurement for
                // getLinkSpeed() is Mbps
                if (sourceInfo != null) {
                    int srcLinkSpeed = sourceInfo.getLinkSpeedForSSID(wifiInfo.getSSID());
                    mLog.debug(TAG, "link_speed here=%d, " + "other side reports link_speed=%d", linkSpeed, srcLinkSpeed);
                    // The faster of the local link speed and the speed the source reports for the
                    // same SSID is used; 72 here and 144 there gives 144.
                    linkSpeed = Math.max(linkSpeed, srcLinkSpeed);
                }
                // The cap is the link speed times 8; for 144 that is 1152, which is stored as the
                // cap and as the first sample at time index 1.
                long cap = linkSpeed * 8;
                wireStatistic.setSpeedCap(cap);
                wireStatistic.add(timeIndex, cap);
                // The first sample's rate is passed to the service as the perceived speed.
                setPerceivedSpeed(wireStatistic.getBytesPerSecond());

                mLog.debug(TAG, "initial cap=%d bytes/mls, speed=%d bytes/sec",
                        wireStatistic.getSpeedCap(), wireStatistic.getBytesPerSecond());
            }
            int i = 0;
            // Wi-Fi payloads are 1048576 and 3145728 bytes, and these are returned even when no
            // connection info was available.
            caps = new int[2];
            caps[i] = 1048576;
            caps[1] = 3145728;
        }
        return caps;
    }

    /**
     * Silent no-op without a service; remote errors are only logged.
     */
    private void setPerceivedSpeed(final long bytesPerSecond) {
        if (transferService != null) {
            try {
                transferService.setPerceivedSpeed(bytesPerSecond);
                mLog.debug(TAG, "set perceived service speed=%d (bytes/sec)",
                        transferService.getPerceivedSpeed());
            } catch (Exception e) {
                mLog.debug(TAG, "ERROR testBandWidth()", e);
            }
        }
    }

    /**
     * Runs the pings on a new thread so the caller does not wait.
     */
    protected final void runSpeedTest(final int[] cap) {
        Thread speedThread = new Thread(new Runnable() {

            @Override
            public void run() {
                int[] speedCaps;
                if (cap != null) {
                    speedCaps = cap;
                } else {
                    speedCaps = defaultSpeedCaps;
                }
                // Payloads are tried in order until one ping succeeds; with 1048576 and 3145728,
                // the larger is tried only if the smaller fails.
                for (int sCap : speedCaps) {
                    if (performPing(sCap)) {
                        break;
                    }
                }
            }

        });
        speedThread.start();
    }

    /**
     * http PING to source to get estimate on the connection quality
     *
     * @return true if file was successfully transferred
     */
    private boolean performPing(final int payload) {
        boolean isSuccess = false;
        // The temporary file name is the temp folder path followed by the current millisecond
        // time.
        File file = new File(mMobileContentTransferUtils.getTempFolder().getAbsolutePath() + String.valueOf
                (System.currentTimeMillis()));
        try {
            transferService.ping(payload, file.getAbsolutePath());
            // The HTTPS flag is read only after a successful ping, so after a failure the static
            // field keeps its previous value.
            httpsUsed = transferService.isHttpsUsed();
            mLog.debug(TAG, "PING succeeded. HTTPS was used=%b", httpsUsed);
            isSuccess = true;
        } catch (RemoteException e) {
            mLog.debug(TAG, "ERROR ping(%d)", e, payload);
        }
        // Recorded after every attempt, successful or not, as the text "true" or "false".
        mDataCollectionWrapper.getCollection().getAdditional()
                .putValue("HTTPSAvailable", httpsUsed ? "true" : "false");
        // remove temp file
        if (file.exists()) {
            file.delete();
        }
        return isSuccess;
    }

    /**
     * Static, so every screen reports the same origin until sourceMode changes.
     */
    private static String getOrigin() {
        return sourceMode ? "source" : "target";
    }

    protected final void uploadMarketingData(final String marketingSession, final Boolean marketingClick,
                                             final SourceInfo remoteSource, final String sessionEventOrigin) {
        Marketing marketing = new Marketing();
        marketing.setSessionId(marketingSession);
        marketing.setOrigin(getOrigin());
        marketing.putString("tag", getString(R.string.cj));

        try {
            // Device identifiers go in only with data-collection consent; a SecurityException only
            // logs a warning and the row is still sent.
            if (isDcUserConsent()) {
                // The IMEI call is used when the target SDK is at least O, the older device-id
                // call otherwise.
                marketing.putString("imei", MctUtils.isTargetSdkAtLeast(android.os.Build.VERSION_CODES.O,
                        getApplicationContext()) ? mTelephonyManager.getImei() : mTelephonyManager.getDeviceId());
                marketing.putString("msisdn", mTelephonyManager.getLine1Number());
            }
        } catch (java.lang.SecurityException e) {
            mLog.warn(TAG, "unable to set marketing table with device info on origin=%s", getOrigin());
        }

        marketing.setMarketingClick(marketingClick);
        marketing.putString("source_app_ver", getInternalVersion());
        marketing.putString("source_manufacturer", Build.MANUFACTURER);
        marketing.putString("source_model", Build.MODEL);
        marketing.putString("source_os", "android");
        marketing.putString("session_id_type", sessionEventOrigin);
        // Target fields are added only when the remote side's info is known.
        if (remoteSource != null) {
            marketing.putString("target_app_ver", remoteSource.getInternalVersion());
            marketing.putString("target_os", SourceInfo$Os.fullOSname(remoteSource.getOs()));
        }
        mLog.debug(TAG, "about to upload session_id=%s, marketing click=%s from %s", marketingSession,
                marketingClick.toString(), getOrigin());

        // The static flag is set before sending, so it is true even if the send fails.
        marketingUploaded = true;

        DataCollectorHandler handler = new DataCollectorHandler(mLog, "MCTMarketing", marketing,
                getApplicationContext(), mInstrumentationManager);
        handler.sendTableEvent();
    }

    public final void uploadDataCollection() {
        // One timestamp serves as the end date; the send date is taken separately right after.
        final Date currentTime = new Date();
        mLog.debug(getLogTag().toString(), "uploading data Collection. local end_date=%s", currentTime);
        String tag = getString(R.string.cj);
        String dcAppGUID = getString(R.string.cm);
        String dcAppKey = getString(R.string.cl);
        String dcProjectSecret = getString(R.string.ck);
        mDataCollectionWrapper.getCollection().getApplication().setEndDate(currentTime);
        mDataCollectionWrapper.getCollection().getApplication().setSendDate(new Date());
        // The handler gets both the local and the pending remote collection and uploads them
        // together.
        DataCollectorHandler dataCollectorHandler = new DataCollectorHandler(mLog, "", tag,
                mDataCollectionWrapper.getCollection(), mDataCollectionWrapper.getPendingCollection(), getApplicationContext(),
                dcAppGUID, dcProjectSecret, dcAppKey, mInstrumentationManager, mUncaughtExceptionHelper);
        dataCollectorHandler.prepareAndUpload();
        // The extra collection is sent only when its resource flag is on.
        if (getResources().getBoolean(R.bool.ab)) {
            dataCollectorHandler.sendMdiCollection(mDataCollectionWrapper.getMdiCollection());
        }
    }

    public final void setAdditionalValue(final String name, final String value) {
        // Skips the write without error if the wrapper or either nested section is missing.
        if (mDataCollectionWrapper != null && mDataCollectionWrapper.getCollection() != null
                && mDataCollectionWrapper.getCollection().getAdditional() != null) {
            mLog.debug(getLogTag().toString(), "setAdditionalValues key=%s, value=%s", name, value);
            mDataCollectionWrapper.getCollection().getAdditional().putValue(name, value);
        }
    }

    public final void collectTransferStats() {
        // For each selected category, finds the first collection content whose name is the
        // category key or its label, then writes transferred and failed counts. Example: 10 files
        // and 5000 bytes in total with 7 files and 3500 bytes done gives 7 transferred, 3 failed
        // items and 1500 failed bytes; 3500 is added to the payload total.
        long totalPayload = 0;

        for (ItemCategory category : mMobileContentTransferUtils.toItemCategories(mMobileContentTransfer.getSelection())) {
            for (Content content : mDataCollectionWrapper.getCollection().getContents().getContents()) {
                String categoryName = category.getName();
                // Either label form matches, with or without the suffix that getCategoryLabel adds
                // for messages and call logs.
                if (content.getString("name").equals(categoryName)
                        || content.getString("name").equals(getCategoryLabel(categoryName, false))
                        || content.getString("name").equals(getCategoryLabel(categoryName, true))) {

                    mLog.info(TAG, "setting values for category name: %s", content.getString("name"));

                    String tb = "transferred_bytes";
                    content.putLong(tb, category.getCompletedBytes());
                    String ti = "transferred_items";
                    content.putInt(ti, category.getCompletedFiles());
                    String fi = "failed_items";
                    content.putInt(fi, category.getTotalFiles() - category.getCompletedFiles());
                    String fb = "failed_bytes";
                    content.putLong(fb, category.getTotalBytes() - category.getCompletedBytes());
                    totalPayload += category.getCompletedBytes();

                    mLog.info(TAG, "Updated final content object %s", content.toString());

                    // Only the exact messages.sync key sets messagesCount; sms.sync and mms.sync
                    // do not.
                    if ("messages.sync".equals(category.getName())) {
                        messagesCount = category.getCompletedFiles();
                    } else {
                        if ("calllogs.sync".equals(category.getName())) {
                            callLogCount = category.getCompletedFiles();
                        } else {
                            if ("contacts.sync".equals(category.getName())) {
                                contactCount = category.getCompletedFiles();
                            }
                        }
                    }
                    // Stops at the first matching content so one category updates at most one
                    // entry.
                    break;
                }
            }
        }
        final String wirePayload = "transferred_payload";
        mDataCollectionWrapper.getCollection().getFunctionalDuration().putLong(wirePayload, totalPayload);
        // The settings list is stored only when at least one key was recorded.
        if (settingsBuffer != null && settingsBuffer.length() > 0) {
            String settings = "settings";
            mDataCollectionWrapper.getCollection().getAdditional().putValue(settings, settingsBuffer.toString());
        }
    }

    protected final void recordSettingKey(final String key) {
        // Only keys containing "settings" are kept, each followed by a comma; sound_settings then
        // screen_settings give "sound_settings,screen_settings,".
        if (key.contains("settings")) {
            settingsBuffer.append(key);
            settingsBuffer.append(",");
        }
    }

    public final void writeSpecialLog(final String logEntry) {
        // Writes nothing unless debug logging is on.
        if (mLog.isDebugEnabled()) {
            // A relative path, resolved against the process's working directory.
            File file = new File("sdcard/speciallog.txt");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            BufferedWriter writer = null;
            try {
                // Opens in append mode, so each call adds one line after the earlier ones.
                writer = new BufferedWriter(new FileWriter(file, true));
                writer.append(logEntry);
                writer.newLine();
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Maps a key to the label used in the collection's content names; only messages and call logs
     * have a suffixed form, and an unknown key returns "INVALID_KEY " followed by the key.
     */
    private String getCategoryLabel(final String categoryName, final boolean withSuffix) {
        if (isMessagesCategory(categoryName)) {
            if (withSuffix) {
                return getString(R.string.cU) + " " + getString(R.string.as);
            }
            return getString(R.string.cU);
        }
        if ("contacts.sync".equals(categoryName)) {
            return getString(R.string.bY);
        }
        if ("calllogs.sync".equals(categoryName)) {
            if (withSuffix) {
                return getString(R.string.aW) + " " + getString(R.string.as);
            }
            return getString(R.string.aW);
        }
        if ("photos.sync".equals(categoryName)) {
            return getString(R.string.cG);
        }
        if ("videos.sync".equals(categoryName)) {
            return getString(R.string.fx);
        }
        if ("music.sync".equals(categoryName)) {
            return getString(R.string.dc);
        }
        if ("document.sync".equals(categoryName)) {
            return getString(R.string.cu);
        }
        if ("contacts.sync.nonTransferrable".equals(categoryName)) {
            return getString(R.string.bZ);
        }
        if (categoryName.equals("applications")) {
            return getString(R.string.aE);
        }
        if (categoryName.equals("wallpapers")) {
            return getString(R.string.fJ);
        }
        if (categoryName.equals("ringtones")) {
            return getString(R.string.ea);
        }
        if (categoryName.equals("bookmarks")) {
            return getString(R.string.aR);
        }
        if (categoryName.equals("userdictionary")) {
            return getString(R.string.fv);
        }
        if (categoryName.equals("wifi")) {
            return getString(R.string.fM);
        }
        if (categoryName.equals("settings.sync")) {
            return getString(R.string.eA);
        }
        if (categoryName.equals("application_shortcuts.sync")) {
            return getString(R.string.aD);
        }
        return "INVALID_KEY " + categoryName;
    }

    /**
     * Null stays null; text longer than 25 characters keeps its first 25 plus "...", so a
     * 30-character string becomes 28 characters.
     */
    protected static String truncate(final String text) {
        return text != null && text.length() > 25 ? text.substring(0, 25) + "..." : text;
    }

    /**
     * False when no transfer handle is present.
     */
    protected final boolean hasSelectedItems() {
        return mMobileContentTransfer != null && !mMobileContentTransfer.getSelectedItems().isEmpty();
    }

    public final SourceInfo downloadSourceInfo(final String ipAddress, final int port, final String featureCode,
                                               final String client_agent, final String friendlyName) {
        try {
            mLog.debug(TAG, "downloadSourceInfo: ip=%s, port=%d, ver=%s", ipAddress, port, client_agent);
            writeSpecialLog("downloadSourceInfo: ip=" + ipAddress + " port=" + port + " version=" + client_agent);
            if (transferService != null) {
                // Client info is sent only when an agent string is given, and a connection is made
                // only when an address is given.
                if (!TextUtils.isEmpty(client_agent)) {
                    transferService.setClientInfo(client_agent, friendlyName);
                }
                if (!TextUtils.isEmpty(ipAddress)) {
                    // The resource flag decides whether the connection asks for HTTPS.
                    boolean iWantHttps = getResources().getBoolean(R.bool.O);
                    transferService.connect("p2p", ipAddress, port, iWantHttps);
                }
            }
            if (featureCode != null && featureCode.length() > 0) {
                if (transferService != null) {
                    transferService.setFeatureCode(featureCode);
                }
            }
            // The fetch runs on its own thread at maximum priority while this thread waits for it
            // in join(), so the call still blocks the caller.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        sourceInfo = transferService.getSourceInfo();
                    } catch (Exception e) {
                        mLog.debug(TAG, "ERROR, downloadSourceInfo()", e);
                        e.printStackTrace();
                    }
                }

            });
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
            try {
                // An interrupt ends the wait early; the code below then reads whatever sourceInfo
                // holds.
                thread.join();
            } catch (InterruptedException e) {
                //Ignore
            }
            // for backward compatibility
            String developerFlag = "14.3.0.0";
            if (sourceInfo != null && sourceInfo.getCompatibilityVersion().length() == 0) {
                sourceInfo.setCompatibilityVersion(developerFlag);
            }
            return sourceInfo;
        } catch (Exception e) {
            mDataCollectionWrapper.getCollection().getErrors().recordError(202);
            mLog.debug(TAG, "ERROR (exception2), downloadSourceInfo()", e);
            e.printStackTrace();
            return new SourceInfo();
        }
    }

    /**
     * Records try_later as "true" when shown; the Remind button also records remind_me, posts the
     * reminder notification and ends the app, while the other button only closes the dialog.
     */
    protected final void showTryLaterDialog() {
        String title = getResources().getString(R.string.fs);
        String message = getResources().getString(R.string.fq);
        mDataCollectionWrapper.getCollection().getAdditional().putValue("try_later", "true");
        DialogInterface.OnClickListener remindListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                setAdditionalValue("remind_me", "true");
                showRemindMeNotification(null);
                finishAllActivities();
            }
        };
        DialogDetails details = new DialogDetails(this, DialogDetails.MessageType.WARNING, title, message,
                getString(R.string.dP), null, getString(R.string.aK), remindListener);
        details.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = DialogFactory.createDialog(details);
        dialog.setOwnerActivity(this);
        // The back key records back_button but returns false, so the dialog still handles the key
        // itself.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    setAdditionalValue("back_button", "true");
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Puts the three try-later values back to "false" after showTryLaterDialog set them.
     */
    public final void resetTryLaterValues() {
        mDataCollectionWrapper.getCollection().getAdditional().putValue("try_later", "false");
        mDataCollectionWrapper.getCollection().getAdditional().putValue("remind_me", "false");
        mDataCollectionWrapper.getCollection().getAdditional().putValue("back_button", "false");
    }

    protected final void showRemindMeNotification(final UsbDevice usbDevice) {
        // Builds a notification that reopens the app through its launcher intent; any exception is
        // logged and no notification is shown.
        try {
            mLog.debug(TAG, "show_Notification");
            String message = getResources().getString(R.string.fr);
            String title = getResources().getString(R.string.e);
            Bundle bundle = new Bundle();
            // A marker extra with the value 1234 goes with the launch intent, plus the USB device
            // when one is given.
            bundle.putInt("remind_me_notification", 1234);
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            if (usbDevice != null) {
                mLog.debug(TAG, "Adding usb device to notification");
                launchIntent.putExtra("device", usbDevice);
            }
            launchIntent.putExtras(bundle);
            RestoreManager.showNotification(getApplicationContext(), title, message, 0, 0, true, launchIntent);
        } catch (Exception e) {
            mLog.error(TAG, "Exception in Notification : ", e);
        }
    }

    /**
     * Keeps, in order, the selections whose key isCategoryAllowed accepts for the destination;
     * null input gives an empty list.
     */
    public final ArrayList<MctSelection> filterSelections(final ArrayList<MctSelection> selections,
                                                          final QRCode.Os destination) {
        ArrayList<MctSelection> filteredSelections = new ArrayList<MctSelection>();

        if (selections != null) {
            for (MctSelection selection : selections) {
                if (isCategoryAllowed(selection.getKey(), destination)) {
                    filteredSelections.add(selection);
                }
            }
        }
        return filteredSelections;
    }

    protected final boolean isCategoryAllowed(final String label, final QRCode.Os destination) {
        // A null label is always allowed.
        if (label == null) {
            return true;
        }
        // A RIM target rejects messages, settings and call logs before any other rule.
        if (isRimTarget()) {
            mLog.debug(TAG, "RIM target, filter category == %s", label);
            if (isMessagesCategory(label) || "settings.sync".equals(label) || "calllogs.sync".equals(
                    label)) {
                return false;
            }
        }
        // With a USB device reachable only contacts, photos, call logs, the message keys and
        // videos pass, whatever the destination.
        final boolean isOtgConnected = OTGManager.initialize(getApplicationContext(), mLog,
                null).isDeviceAccessible();
        if (isOtgConnected) {
            return "contacts.sync".equals(label) || "photos.sync".equals(label) || "calllogs.sync".equals(
                    label) || "messages.sync".equals(label) || "sms.sync".equals(label) || "mms.sync".equals(label)
                    || "videos.sync".equals(label);
        }
        // hide all unsupported categories
        if (destination == null) {
            // A null destination allows every label that passed the checks above.
            return true;
        }
        switch (destination) {

            // The blackberry and windows destinations take the same set: non-transferrable keys,
            // contacts, photos, videos, music and documents.
            case blackberry:
                if (isNonTransferrable(label) || "contacts.sync".equals(
                        label) || "photos.sync".equals(label) || "videos.sync".equals(
                        label) || "music.sync".equals(label) || "document.sync".equals(label)) {
                    return true;
                }
                break;
            case windows:
                if (isNonTransferrable(label) || "contacts.sync".equals(
                        label) || "photos.sync".equals(label) || "videos.sync".equals(
                        label) || "music.sync".equals(label) || "document.sync".equals(label)) {
                    return true;
                }
                break;
            // Documents go to iOS only in file-share mode.
            case ios:
                if (isNonTransferrable(label) || "contacts.sync".equals(
                        label) || "photos.sync".equals(label) || "videos.sync".equals(
                        label) || "music.sync".equals(label) || (FileShareContent.getInstance().isFileShareMode()
                        && "document.sync".equals(label))) {
                    return true;
                }
                break;
            case android:
                // Tablets do not get messages or call logs; phones do. Settings pass only with the
                // j flag and a non-RIM target. Example: sms.sync passes on a phone and is rejected
                // on a tablet.
                if (ClientInventoryReceiver.isTablet(this)) {
                    if (isNonTransferrable(label) || isShortcutsCategory(label) || "contacts.sync".equals(
                            label) || "photos.sync".equals(label) || "videos.sync".equals(
                            label) || "music.sync".equals(label) || "document.sync".equals(label)
                            || (getResources().getBoolean(R.bool.j) && !isRimTarget() && "settings.sync".equals(
                            label))) {
                        return true;
                    }
                } else {
                    if (isNonTransferrable(label) || isShortcutsCategory(label) || "contacts.sync".equals(
                            label) || isMessagesCategory(label) || "calllogs.sync".equals(
                            label) || "photos.sync".equals(label) || "videos.sync".equals(
                            label) || "music.sync".equals(label) || "document.sync".equals(label)
                            || (getResources().getBoolean(R.bool.j) && !isRimTarget() && "settings.sync".equals(
                            label))) {
                        return true;
                    }
                }
                break;
            // Any other destination value is allowed.
            default:
                return true;
        }

        return false;
    }

    /**
     * Exact, case-sensitive match against the four message keys; the label must not be null.
     */
    protected static boolean isMessagesCategory(final String label) {
        return label.equals("messages.sync") || label.equals("sms.sync") || label.equals("mms.sync")
                || label.equals("mms.sync.attachments");
    }

    /**
     * Shortcuts count only when the Z flag is on.
     */
    private boolean isShortcutsCategory(final String label) {
        return getResources().getBoolean(R.bool.Z) && label.equals("application_shortcuts.sync");
    }

    public final boolean isTransferableCategory(final String categoryLabel) {
        // Null and the personal-data categories (settings, contacts, non-transferrable, messages,
        // call logs) are not transferable; photos.sync is.
        return categoryLabel != null && !categoryLabel.equalsIgnoreCase("settings.sync") && !categoryLabel
                .equalsIgnoreCase("contacts.sync") && !isNonTransferrable(categoryLabel)
                && !isMessagesCategory(categoryLabel) && !categoryLabel.equalsIgnoreCase("calllogs.sync");
    }

    protected final void showWifiStatusDialog() {
        // Only checked while Wi-Fi is connected.
        if (mWifiStatusProvider != null && mWifiStatusProvider.isWifiConnected()) {
            final String preconnHotspotSsid = getResources().getString(R.string.aP);
            final String preconnHotspotPasswd = getResources().getString(R.string.du);

            // Requires a password resource and a last SSID that equals the configured hotspot
            // SSID, ignoring case.
            if (null != preconnHotspotPasswd && !mWifiStatusProvider.getLastSsid().isEmpty()
                    && mWifiStatusProvider.getLastSsid().equalsIgnoreCase(preconnHotspotSsid)) {
                // check retrieved WiFi status
                switch (mWifiStatusProvider.getPreferredNetworkStatus(preconnHotspotPasswd)) {
                    // Status 1 shows a merge warning that names the password; the dialog is kept
                    // in alertDialog.
                    case 1:
                        String wdcmsg = getString(R.string.gC, preconnHotspotPasswd);
                        String titleMessage = getResources().getString(R.string.gD);
                        DialogInterface.OnClickListener mClickMerge = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        };
                        DialogDetails wifiMergeDialog = new DialogDetails(this, DialogDetails.MessageType.WARNING, titleMessage, wdcmsg, getString(R.string.dL), mClickMerge, getString(R.string.gO), null);

                        wifiMergeDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mLog.error(getLogTag().toString(), "DialogInterface onCancel merge activity");
                            }
                        });
                        alertDialog = DialogFactory.createCustomDialog(wifiMergeDialog);
                        alertDialog.setOwnerActivity(this);
                        alertDialog.show();
                        break;
                    case 2:
                        String pRmsg = getString(R.string.gm);
                        break;
                    case 3:
                        String hNAMsg = getResources().getString(R.string.fQ, preconnHotspotPasswd);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * arg, when present, is formatted into the message resource; null uses the message as it
     * stands.
     */
    public void showErrorDialog(int titleId, int messageId, String arg) {
        String title = getString(titleId);
        String message;
        if (arg != null) {
            message = getString(messageId, arg);
        } else {
            message = getString(messageId);
        }
        showErrorDialog(title, message);
    }

    /** The same error dialog with texts already resolved. */
    public final void showErrorDialog(String title, String message) {
        // One OK button that only dismisses.
        DialogDetails details = new DialogDetails(this, DialogDetails.MessageType.ERROR, title, message, getResources().getString(R.string.fR), null);
        details.setPositiveListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        DialogFactory.createDialog(details).show();
    }

    protected final boolean checkBatteryLevel() {
        // The minimum battery level comes from a different resource when OTG mode is active.
        int batteryLevel;
        if (isOtgModeActive()) {
            batteryLevel = getResources().getInteger(R.integer.i);
        } else {
            batteryLevel = getResources().getInteger(R.integer.g);
        }

        BatteryLevelManager batteryLevelManager = new BatteryLevelManager(this, getApplicationContext(), batteryLevel, mDialogFactory);
        String batteryMessage = getString(R.string.aL, "" + batteryLevel, getString(R.string.e));
        // OTG and iOS OTG use a message that names only the level; the other mode also names the
        // app.
        if (isOtgModeActive() || isIosOtgModeActive()) {
            batteryMessage = getString(R.string.aM, "" + batteryLevel);
        }
        // Returns the manager's answer about showing the low-battery warning with this message.
        return batteryLevelManager.showLowBatteryWarning(getString(R.string.am), batteryMessage);
    }

    protected final void logPermissionState() {
        // Contacts, messages and call logs reflect the current grants; the four media entries are
        // always recorded as granted.
        putBoolValue("permission_contacts", mPermissionManager.hasContactsPermission());
        putBoolValue("permission_messages", mPermissionManager.hasMessagesPermission());
        putBoolValue("permission_calllogs", mPermissionManager.hasCallLogsPermission());
        putBoolValue("permission_photos", true);
        putBoolValue("permission_videos", true);
        putBoolValue("permission_music", true);
        putBoolValue("permission_documents", true);
    }

    private void putBoolValue(String name, boolean value) {
        // Stored as "1" or "0".
        setAdditionalValue(name, value ? "1" : "0");
    }

    protected final void checkBatterySaver() {
        // Below Lollipop the check is skipped and nothing is recorded.
        if (!MctUtils.isTargetSdkAtLeast(Build.VERSION_CODES.LOLLIPOP, getApplicationContext())) {
            mLog.debug(TAG, "Power save mode not supported in this api");
            return;
        }
        if (getResources().getBoolean(R.bool.q)) {
            try {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    // Power save off, or no power manager, records "false" and returns without a
                    // dialog.
                    if (powerManager.isPowerSaveMode() == false) {
                        mLog.debug(TAG, "Power Saver Mode DISABLED ");
                        setAdditionalValue("BatterySaver", "false");
                        return;
                    }
                } else {
                    mLog.debug(TAG, "Power Saver Mode DISABLED ");
                    setAdditionalValue("BatterySaver", "false");
                    return;
                }

                mLog.debug(TAG, "Power Saver Mode Enabled ");
                setAdditionalValue("BatterySaver", "true");

                String title = getString(R.string.aO);
                String message = getString(R.string.aN, getString(R.string.e));

                DialogDetails details = new DialogDetails(this, DialogDetails.MessageType.WARNING, title, message, getResources().getString(R.string.fR), null);
                // Power save on records "true" and shows a non-cancelable warning whose only
                // button ends the app.
                details.setCancelable(false);
                details.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishAllActivities();
                    }

                });
                DialogFactory.createDialog(details).show();
            } catch (Exception e) {
                mLog.debug(TAG, "Exception in showBatterySaverModeEnabled() : ContentTransferBaseActivity",
                        new Object[]{e});
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchStartX = event.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float currentX = event.getX();
                mLog.debug(TAG, "onTouchEvent: swipe distance " + Math.abs(touchStartX - currentX));
                if (Math.abs(touchStartX - currentX) >= 120) {
                    // Only one of the two calls can run, since the start is either left or right
                    // of the end.
                    if (touchStartX < currentX) {
                        onSwipe(2);
                    }
                    if (touchStartX > currentX) {
                        onSwipe(1);
                    }
                }
                break;
            }
        }
        return false;
    }

    /* true when debug logging is on in a dev build */
    public final boolean isDevBuild() {
        // Needs debug logging on and the build-type string equal to "dev", ignoring case.
        return mLog.isDebugEnabled() && "dev".equalsIgnoreCase(getString(R.string.aS));
    }

    protected final void cleanupPreviousRestoreDetails() {
        // Clears the saved restore details, then resets the vCard state; any exception is logged
        // and the rest of the steps are skipped.
        try {
            SharedPreferences preferences = getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            // commit() writes synchronously, so the clear is done before the log line reads the
            // preferences back.
            editor.commit();
            mLog.debug(TAG, "cleanupPreviousRestoreDetails: " + preferences.getAll());
            contactVcard = new ContactVcardImpl(getApplicationContext(), com.minonia.mct.sdk.R.xml.a);
            contactVcard.reset();
        } catch (Exception e) {
            mLog.debug(TAG, "Exception in cleanupPreviousRestoreDetails() : ContentTransferBaseActivity",
                    new Object[]{e});
            e.printStackTrace();
        }
    }

    /**
     * Warns that location is off; the first button opens the system location settings with request
     * code 8, which onActivityResult handles.
     */
    public final void showLocationServicesDialog() {
        DialogDetails details = new DialogDetails(this, DialogDetails.MessageType.WARNING, getString(R.string.cv),
                getString(R.string.cw), getString(R.string.aU), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 8);
                    }
                },
                getString(R.string.aT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
        DialogFactory.createDialog(details).show();
        details.setCancelable(false);
    }

    /**
     * Returns true unless the flag is on, the device runs P or later and location is off; on P and
     * later the state is also recorded as on or off.
     */
    protected final boolean isLocationEnabled() {
        if (getResources().getBoolean(R.bool.ah) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    boolean locationEnabled = locationManager.isLocationEnabled();
                    setAdditionalValue("LocationServices", locationEnabled ? "on" : "off");
                    return locationEnabled;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8 && !isLocationEnabled()) {
            showLocationServicesDialog();
        }
    }

    public final void performHapticFeedback() {
        try {
            int hapticStatus = Settings.System.getInt(getContentResolver(), "haptic_feedback_enabled", 0);
            mLog.debug(TAG, "HapticFeedback status : " + hapticStatus);
            // Vibrates 50 ms only if the system haptic setting reads 1 and the app flag allows it;
            // a missing setting counts as 0.
            if (hapticStatus == 1 && getResources().getBoolean(R.bool.Y)) {
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
            }
        } catch (Exception e) {
            mLog.debug(TAG, "Exception in performHapticFeedback() : ContentTransferBaseActivity", new Object[]{e});
            e.printStackTrace();
        }
    }

    /**
     * Stores one string under the given key in GeneralPref; errors are only logged.
     */
    public final void saveUserConsent(String paramName, String paramValue) {
        try {
            SharedPreferences preferences = getSharedPreferences("GeneralPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = preferences.edit();
            prefsEditor.putString(paramName, paramValue).apply();
            prefsEditor.commit();
        } catch (Exception e) {
            mLog.debug(TAG, "Exception in saveUserConsent() : MCTUserConsentActivity", new Object[]{e});
            e.printStackTrace();
        }
    }

    /**
     * True once the user answered the data-collection consent (either way).
     */
    public final boolean isConsentAnswered() {
        return getSharedPreferences("GeneralPref", Context.MODE_PRIVATE).contains("dc_user_consent_allowed");
    }

    public final boolean isDcUserConsent() {
        // Anything other than "yes" or "collect_data", ignoring case, counts as no consent, as do
        // a missing key and a read error.
        String str = "no";
        boolean isConsent = false;
        try {
            SharedPreferences preferences = getSharedPreferences("GeneralPref", Context.MODE_PRIVATE);
            if (preferences != null) {
                str = preferences.getString("dc_user_consent_allowed", "no");
            }
            mLog.debug(TAG, "Current DC User Consent state : " + str);
        } catch (Exception e) {
            mLog.debug(TAG, "Exception in isDcUserConsent() : ContentTransferBaseActivity", new Object[]{e});
            e.printStackTrace();
        }

        if (str.equalsIgnoreCase("yes")) {
            isConsent = true;
        } else if (str.equalsIgnoreCase("collect_data")) {
            isConsent = true;
        } else if (str.equalsIgnoreCase("no")) {
            isConsent = false;
        }

        return isConsent;
    }

    /**
     * Records the answer and a local-time stamp; the stamp is null if formatting failed.
     */
    public final void setUserConsent(String userConsent) {
        String consentDate;
        setAdditionalValue("UserConsent", userConsent);
        consentDate = getUserConsentDate();
        setAdditionalValue("UserConsentDate", consentDate);
    }

    /*Method will return user consent date time format yyyy-MM-dd'T'HH:mm:ss'T'Z*/
    private String getUserConsentDate() {
        String timeStamp = null;
        try {
            // Setting the time zone
            Date currentDateTime = new Date();
            // The literal T appears twice, before the time and before the zone offset, and the
            // offset uses the device's default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'T'Z");
            dateFormat.setTimeZone(TimeZone.getDefault());
            timeStamp = dateFormat.format(currentDateTime);
            mLog.debug(TAG, "User consent time stamp : " + timeStamp);
        } catch (Exception e) {
            mLog.debug(TAG, "Exception in getUserConsentSelectionDate() : MCTUserConsentActivity", new Object[]{e});
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * Turns token-marked parts of the legal strings into links; the three optional lines each need
     * their flag, and the views must already be in the layout.
     */
    protected final void setupLinks() {
        TextView privacyPolicy = (TextView) findViewById(R.id.bM);
        TextView legalTerms = (TextView) findViewById(R.id.bE);
        final Bundle bundle = new Bundle();
        final int accentColor = getResources().getColor(R.color.o);
        // Text between the "**" tokens becomes the privacy link, and text between "##" the terms
        // link.
        CharSequence privacyPolicyText = SpanTokensHelper.replaceTokens(getString(R.string.eQ), "**",
                new SpanTokensHelper.CallBack() {
                    @Override
                    public void runCallback(View v) {
                        privacyPolicy(v, accentColor);
                    }
                });
        CharSequence legalTermsText = SpanTokensHelper.replaceTokens(getString(R.string.eE), "##",
                new SpanTokensHelper.CallBack() {
                    @Override
                    public void runCallback(View v) {
                        legalTerms(v, bundle, accentColor);
                    }
                });
        // Each optional line uses its own token pair and the same terms callback as the main terms
        // line, except the developer line.
        if (getResources().getBoolean(R.bool.aj)) {
            TextView policyTextview = (TextView) findViewById(R.id.bh);
            policyTextview.setText(SpanTokensHelper.replaceTokens(getString(R.string.dv), "$$",
                    new SpanTokensHelper.CallBack() {
                        @Override
                        public void runCallback(View v) {
                            developerInformation(v, accentColor);
                        }
                    }));
            // Without LinkMovementMethod the spans would show but not react to taps.
            policyTextview.setMovementMethod(LinkMovementMethod.getInstance());
            policyTextview.setVisibility(View.VISIBLE);

        }
        if (getResources().getBoolean(R.bool.s)) {
            TextView policyTextview = (TextView) findViewById(R.id.aw);
            CharSequence policyText = SpanTokensHelper.replaceTokens(getString(R.string.cS), "11",
                    new SpanTokensHelper.CallBack() {
                        @Override
                        public void runCallback(View v) {
                            legalTerms(v, bundle, accentColor);
                        }
                    });
            policyTextview.setVisibility(View.VISIBLE);
            policyTextview.setText(policyText);
            policyTextview.setMovementMethod(LinkMovementMethod.getInstance());

        }
        if (getResources().getBoolean(R.bool.r)) {
            TextView policyTextview = (TextView) findViewById(R.id.bK);
            policyTextview.setVisibility(View.VISIBLE);
            policyTextview.setText(SpanTokensHelper.replaceTokens(getString(R.string.ct), "22",
                    new SpanTokensHelper.CallBack() {
                        @Override
                        public void runCallback(View v) {
                            legalTerms(v, bundle, accentColor);
                        }
                    }), TextView.BufferType.SPANNABLE);
            policyTextview.setMovementMethod(LinkMovementMethod.getInstance());
        }

        privacyPolicy.setText(privacyPolicyText);
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        legalTerms.setText(legalTermsText);
        legalTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Runs the privacy link's click handler at once with the tapped view and link color.
     */
    protected final void privacyPolicy(View v, int linkColor) {
        new ContentTransferBaseActivity$24(this, linkColor).onClick(v);
    }

    /**
     * The terms line and the optional legal notice (aw) and CCPA (bK) lines share this callback;
     * the tapped line picks the page.
     */
    protected final void legalTerms(View v, Bundle policyBundle, int linkColor) {
        if (v.getId() == R.id.aw) {
            new ContentTransferBaseActivity$25(this, policyBundle, linkColor).onClick(v);
        } else if (v.getId() == R.id.bK) {
            new ContentTransferBaseActivity$26(this, policyBundle, linkColor).onClick(v);
        } else {
            new ContentTransferBaseActivity$23(this, policyBundle, linkColor).onClick(v);
        }
    }

    /**
     * Runs the developer-information click handler at once with the tapped view.
     */
    protected final void developerInformation(View v, int linkColor) {
        new ContentTransferBaseActivity$22(this, linkColor).onClick(v);
    }

    /**
     * The other phone is a BlackBerry (RIM): it takes no messages, settings or call logs.
     */
    protected final boolean isRimTarget() {
        return sourceInfo != null && "blackberry".equalsIgnoreCase(sourceInfo.getOs());
    }

    final void appendLog(String message) {
        // Writes the message as one debug line under this class's tag.
        mLog.d(TAG, "%s", message);
    }

    /** Hooks of the screen's buttons and dialogs; the screens that show them override these. */
    protected void onButtonClicked() {
    }

    protected void handleActionClick() {
    }

    protected void handleSecondaryClick() {
    }

    protected void onDialogCancelled() {
    }

    protected void onOtgDeviceDisconnected() {
    }

    /**
     * Ends the app once the user acknowledges the disconnect.
     */
    protected void onOtgDisconnectAcknowledged() {
        finishAllActivities();
    }

    /** Stops the transfer service the launcher started. */
    protected final void stopServices() {
        SyncDrive.cleanup(this);
    }

    /** Lets go of the USB device, if this screen holds it. */
    protected void releaseResources() {
        if (isOtgModeActive()) {
            OTGManager.getInstance().release();
        }
    }

    /** Ends the USB session with the given device; null means none was open. */
    protected final void finishOtgSession(UsbDevice usbDevice) {
        // The device is only logged; release depends on OTG mode, not on the argument.
        mLog.d(TAG, "finishOtgSession(%s)", usbDevice);
        releaseResources();
    }

    /**
     * Ends the transfer this screen belongs to: the transfer service stops and the screen's
     * cleanup hook runs; the screens stay open.
     */
    public final void cleanUpTransfer() {
        // Services stop before the cleanup hook runs.
        stopServices();
        onCleanup();
    }
}
