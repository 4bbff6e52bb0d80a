/*
 * Runs a started service that drives one headless content transfer at a time. onStartCommand reads
 * the launch extras and validates them. It can also promote itself to the foreground with a
 * notification. It then picks a helper class that a worker thread builds. Local broadcast
 * receivers registered in onCreate handle the later steps: a ready-to-pair broadcast re-sends the
 * saved extras as a pair request, a pair broadcast builds a helper on its own thread, a selection
 * broadcast opens a host activity, and transfer-complete or exit broadcasts release the helper and
 * stop the service. The helper, the worker thread and the in-progress flag are static, so they
 * outlive a single service instance and let a second start be refused while a transfer runs. A
 * listener on the restore preferences can keep the service alive until the restore flag clears.
 */
package com.minonia.mct.android.ui.launcher;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.R;
import com.minonia.mct.sdk.content.restore.RestoreManager;
import com.minonia.mct.sdk.content.transfer.utilities.TransferHandler;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.utils.MctUtils;
import com.minonia.util.LogImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used only as a started service: onBind returns null, so clients talk to it through start intents
 * and local broadcasts.
 */
public class LauncherIntentService extends Service {
    final String logTag = LauncherIntentService.class.getSimpleName();

    /**
     * Extras of the latest start intent, replaced on every non-null start, including refused ones.
     * The ready receiver re-sends this bundle as the pair request, so it is null until a start
     * with extras arrives.
     */
    Bundle intentExtras = null;
    /**
     * A transfer starts only when this is "hide" or "show". It is null when the last start carried
     * no extras, which opens the app instead, and onDestroy sends event 2 only in "hide" mode.
     */
    private String uiMode = "";
    /**
     * These strings are overwritten from the extras of each accepted start and read later by the
     * worker thread when it builds a helper. The pair receiver also replaces pairString,
     * transferType and transferMode from its own broadcast.
     */
    String pairString = "";
    String transferType = "";
    String transferMode = "";
    String categorySelection = "";
    String categorySelectionMode = "";
    String downloadDir = "";
    String sessionId = "";
    String uploadServer = "";
    /**
     * USB device taken from the start extras. When it is non-null, the events listener runs in OTG
     * mode, and it is passed to PairingHelper.
     */
    UsbDevice otgDevice = null;
    /**
     * When this is "FOREGROUND", onStartCommand posts a notification and calls startForeground
     * before it builds the worker.
     */
    private String startupMode = "";
    /**
     * These three static references are shared by every instance of the service; their accessors
     * only get and set them and do nothing about lifetime.
     */
    public static MobileContentTransfer mobileContentTransfer;
    public static TransferServiceRemoteInterface transferServiceRemote;
    public static ServiceConnection serviceConnection;

    /**
     * Each receiver is created and registered in onCreate, and onDestroy unregisters it through
     * the same API that registered it.
     */
    private BroadcastReceiver pairReceiver = null;
    private BroadcastReceiver readyReceiver = null;
    private BroadcastReceiver selectionReceiver = null;
    private BroadcastReceiver transferCompleteReceiver = null;
    private BroadcastReceiver exitReceiver = null;

    /**
     * Created only in "hide" mode when a boolean resource enables it; onDestroy unregisters it
     * only when it is non-null.
     */
    private DCEventsLListener dcEventsListener = null;
    private boolean dcEventsEnabled = true;

    /**
     * Thread started by the pair receiver to build a helper; each pair broadcast replaces this
     * reference with a new thread.
     */
    protected Thread pairThread;
    protected Application application;
    /**
     * Set to this instance just before the worker thread is built, then passed to each helper
     * constructor.
     */
    protected LauncherIntentService serviceRef = null;
    /**
     * Built in onStartCommand but started only after all checks pass. A reset interrupts it and
     * nulls it, and whether it is null decides if a reset has anything to abandon.
     */
    protected static Thread workerThread;
    /**
     * Helper driving the current transfer. Worker and pair threads write it; reset,
     * transfer-complete and exit call reset or release on it before they drop it.
     */
    protected static HeadlessMCTHelperRoot headlessHelper = null;

    /**
     * Set when a start carries extras, and cleared on every path that stops the service. While it
     * is true, a new non-reset start only gets event 18 and is refused.
     */
    private static boolean transferInProgress = false;
    private Object lock = new Object();

    protected Context context = null;

    /**
     * Set in onCreate when the target SDK is at least 26; it gates the deletion of the
     * notification channel.
     */
    public static boolean notificationChannelsSupported = false;

    public static MobileContentTransfer getMobileContentTransfer() {
        return mobileContentTransfer;
    }

    public static void setMobileContentTransfer(MobileContentTransfer mobileContentTransfer) {
        LauncherIntentService.mobileContentTransfer = mobileContentTransfer;
    }
    //==========================================
    public static TransferServiceRemoteInterface getTransferServiceRemote() {
        return LauncherIntentService.transferServiceRemote;
    }

    public static void setTransferServiceRemote(TransferServiceRemoteInterface transferServiceRemote) {
        LauncherIntentService.transferServiceRemote = transferServiceRemote;
    }
    //==========================================
    public static ServiceConnection getServiceConnection() {
        return LauncherIntentService.serviceConnection;
    }

    public static void setServiceConnection( ServiceConnection sc) {
        serviceConnection = sc;
    }
    //==================
    protected static void clearTransferFlag(){
        transferInProgress = false;
    }
    //=====================================

    private void clearNotifications(final Context context) {
        try {
            // clear out any existing notifications
            NotificationManager notificationManager =
                    (NotificationManager) context.getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            new StringBuilder()
                    .append(" before clearing off notification ")
                    .append(notificationManager.getNotificationChannels());
            if (notificationChannelsSupported) {
                notificationManager.deleteNotificationChannel(context.getApplicationContext().getString(R.string.v));
            }

            new StringBuilder()
                    .append(" after clearing off notification ")
                    .append(notificationManager.getNotificationChannels());
        }catch(Exception ex){
            //ignore
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Application context used for broadcasts, resources and helpers; inside the receivers,
        // the onReceive parameter named context hides this field.
        context =  getApplicationContext();

        // Worked out once per service creation, before any receiver or cleanup path reads it.
        notificationChannelsSupported = MctUtils.isTargetSdkAtLeast(26, context) ;

       // Ignores the incoming intent and re-sends the saved start extras as a pair request. It
       // then sends event 4 for "source" or event 3 for "target"; if no transfer mode was given,
       // nothing is sent.
       readyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String transferMode = intentExtras != null ? intentExtras.getString("TRANSFER_MODE") : null;
                if ((transferMode != null) && (transferMode.length() > 0)) {
                    Intent pairIntent = new Intent("com.minonia.mct.android.ui.pair_mct_transfer");
                    pairIntent.putExtras(intentExtras);
                    MCTBroadcastManager.getInstance(context);
                    MCTBroadcastManager.sendLocalBroadcast(pairIntent);
                    if (transferMode.contentEquals("source")) {
                        MctUpdateBroadcast.sendEvent(LauncherIntentService.this.context, 4);
                    }else if (transferMode.contentEquals("target")) {
                        MctUpdateBroadcast.sendEvent(LauncherIntentService.this.context, 3);
                    }
                }
            }
        };
        MCTBroadcastManager.getInstance(context);
        MCTBroadcastManager.registerLocalReceiver(readyReceiver, new IntentFilter("com.minonia.mct.android.ui.mct_ready_to_pair"));

        // Takes the pair string, type and mode from the broadcast, then builds a P2P or cloud
        // helper on a new thread. Another transfer type starts no thread.
        pairReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ( intent != null ) {
                    pairString = intent.getStringExtra("PAIR_STRING");
                    transferType = intent.getStringExtra("TRANSFER_TYPE");
                    transferMode = intent.getStringExtra("TRANSFER_MODE");
                }
                if ( "p2p".equals(transferType)) {
                    // A missing pair string is replaced by a fixed default, so the P2P helper
                    // always receives a string to parse.
                    if (pairString == null ) {
                        pairString = "a,192.168.1.15,9999,DemoDevice,,14.3.0.0|ee76-4b";
                    }
                    pairThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String name = MctP2PHelper.helperName;

                            // A helper is built only for "source" or "target"; "both" or any other
                            // mode leaves headlessHelper unchanged.
                            if ( transferMode.contentEquals("source") || transferMode.contentEquals("target")) {
                                headlessHelper = new MctP2PHelper(serviceRef, context, application,
                                        accessToken, lcid, transferType, pairString, transferMode);
                            }
                        }
                    });
                    pairThread.start();
                }else if (transferType.contentEquals("cloud")) {
                    pairThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String name = MctCloudHelper.helperName;

                            if ( transferMode.contentEquals("source") || transferMode.contentEquals("target")) {
                                headlessHelper = new MctCloudHelper(serviceRef, context, application,
                                        accessToken, lcid, transferType, pairString, transferMode);
                            }
                        }
                    });
                    pairThread.start();
                }
            }
        };
        MCTBroadcastManager.getInstance(context);
        MCTBroadcastManager.registerLocalReceiver(pairReceiver, new IntentFilter("com.minonia.mct.android.ui.pair_mct_transfer"));


        // Opens the host selection activity in a named package and copies the token, mode,
        // selection mode and state token extras. The category selection is copied only on API 26
        // and above.
        selectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent cmdIntent = new Intent();
                cmdIntent.setPackage("com.minonia.mct.tscope");
                cmdIntent.setClassName("com.minonia.mct.tscope",
                        "com.minonia.mct.android.ui.selections.HostSelectionActivity");
                if ( intent != null ) {
                    cmdIntent.putExtra("ACCESS_TOKEN",intent.getStringExtra("ACCESS_TOKEN"));
                    cmdIntent.putExtra("TRANSFER_MODE", intent.getStringExtra("TRANSFER_MODE"));
                    cmdIntent.putExtra("CATEGORY_SELECTION_MODE", intent.getStringExtra("CATEGORY_SELECTION_MODE"));
                    cmdIntent.putExtra("TRANSFER_STATE_TOKEN", intent.getStringExtra("TRANSFER_STATE_TOKEN"));
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                        cmdIntent.putExtra("CATEGORY_SELECTION", intent.getStringExtra("CATEGORY_SELECTION"));
                    }
                }
                // Starting an activity from a service context has no existing task, so NEW_TASK is
                // required or the call fails.
                cmdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(cmdIntent);
            }
        };
        MCTBroadcastManager.getInstance(context);
        MCTBroadcastManager.registerLocalReceiver(selectionReceiver, new IntentFilter("com.minonia.mct.android.ui.show_content_selection"));


        // Releases the helper, then stops the service only if no restore is in progress. While a
        // restore runs, the prefs listener stops the service later.
        transferCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ( headlessHelper != null ) {
                    headlessHelper.release();
                    headlessHelper = null;
                }
                // keep running while a restore is still in progress
                if ( ! restorePrefs.getString("RESTORE_INPROGRESS" , "NO").equalsIgnoreCase("YES") ){
                    clearTransferFlag();
                    stopSelf();
                }
            }
        };
        MCTBroadcastManager.getInstance(context);
        MCTBroadcastManager.registerLocalReceiver(transferCompleteReceiver, new IntentFilter("com.minonia.mct.android.ui.transfer_complete"));

        // Unlike the complete receiver, this one stops regardless of restore state. It is
        // registered through the instance registerReceiver, not the static local method.
        exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ( headlessHelper != null ) {
                    headlessHelper.release();
                    headlessHelper = null;
                }
                clearTransferFlag();
                stopSelf();
                if ( notificationChannelsSupported && ! MctUtils.isNotR2g(getApplicationContext())){
                    clearNotifications(LauncherIntentService.this.context);
                }
            }
        };
        MCTBroadcastManager.getInstance(context).registerReceiver(exitReceiver, new IntentFilter("com.bridato.syncdrive.android.ui.ACTION_APPLICATION_EXIT"));

        // Private preferences holding the restore state; the complete receiver and the prefs
        // listener both read RESTORE_INPROGRESS from them.
        restorePrefs = getApplicationContext().getSharedPreferences("RESTORE_DETAILS", MODE_PRIVATE);

        // The inventory progress timer starts only when isNotR2g is false; onDestroy unregisters
        // the inventory receivers under the same condition.
        if ( ! MctUtils.isNotR2g(context)) {
            ClientInventoryReceiver.getInstance(this).startInventoryProgressTimer();
        }

        // Reacts only to the RESTORE_INPROGRESS key. When it turns "NO" and no helper is running,
        // the listener unregisters itself, clears the flag and stops the service. When it is "YES"
        // on API 26+, it clears notifications.
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener(){

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                String logTag = LauncherIntentService.this.logTag;
                if ( "RESTORE_INPROGRESS".equals(key)){
                    Log.i(logTag,"from shared prefs listener " + key);
                    if ( restorePrefs.getString("RESTORE_INPROGRESS", "NO").equalsIgnoreCase("NO")){
                        // A helper that is still running keeps the service alive even after the
                        // restore has finished.
                        if ( ! HeadlessMCTHelperRoot.isRunning()){
                            restorePrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
                            clearTransferFlag();
                            stopSelf();
                        }
                        // The restore-complete string is reset whenever the flag reads "NO",
                        // whether or not the service stops.
                        Log.i(logTag,"from Launcherintent service reset restore string after restore is complete" + RestoreManager.restoreCompleteString);
                        RestoreManager.restoreCompleteString = context.getString(R.string.D);
                        Log.i(logTag,"from Launcherintent service reset restore string after restore is complete" + RestoreManager.restoreCompleteString);
                    }else if(Build.VERSION.SDK_INT >= 26) {
                        // This is reached only when the value is present and is not "no", because
                        // a missing key defaulted to "NO" above. The check here then matches only
                        // "YES" in any case, and other values do nothing.
                        if (restorePrefs.getString("RESTORE_INPROGRESS", "YES").equalsIgnoreCase("YES")) {
                            Log.i(logTag,"from sharedprefs listener calling clearnotifications after restore start");
                            clearNotifications(context);
                        }
                    }
                }
            }
        } ;
        if ( notificationChannelsSupported && ! MctUtils.isNotR2g(getApplicationContext())) {
            clearNotifications(context);
        }
    }

    @Override
    public void onDestroy(){
        // uiMode is null after a start without extras, so the null check comes before the
        // comparison.
        if ( uiMode != null && uiMode.contentEquals("hide")) {
            MctUpdateBroadcast.sendEvent(context, 2);
        }
        MCTBroadcastManager.getInstance(context);
        MCTBroadcastManager.unregisterLocalReceiver(readyReceiver);

        MCTBroadcastManager.getInstance(context);
        MCTBroadcastManager.unregisterLocalReceiver(pairReceiver);

        MCTBroadcastManager.getInstance(context);
        MCTBroadcastManager.unregisterLocalReceiver(selectionReceiver);

        MCTBroadcastManager.getInstance(context);
        MCTBroadcastManager.unregisterLocalReceiver(transferCompleteReceiver);

        MCTBroadcastManager.getInstance(context).unregisterReceiver(exitReceiver);

        // Non-null only when a "hide" start with events enabled created it.
        if ( dcEventsListener != null ) {
            MCTBroadcastManager.getInstance(context).unregisterReceiver(dcEventsListener);
            MCTBroadcastManager.getInstance(context).unregisterReceiver(dcEventsListener);
        }
        // Uses the same condition under which onCreate started the inventory timer.
        if ( ! MctUtils.isNotR2g(context)) {
            ClientInventoryReceiver.getInstance(this).unregisterReceivers();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Taken from the start extras and passed to every helper constructor.
     */
    String accessToken;
    String lcid;
    private String refreshToken;
    SharedPreferences restorePrefs;
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    /**
     * Per-instance guard: a second reset on the same service instance returns at once without
     * touching any state.
     */
    boolean resetCalled = false;

    /**
     * Handles two kinds of start. RESET_COMMAND "true" tears down the current transfer; any other
     * start launches a transfer unless one is already running. It returns START_STICKY only when a
     * transfer is already in progress or has just been started; resets and failed checks stop the
     * service and return START_NOT_STICKY.
     */
    @Override public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A sticky service restarted by the system receives a null intent, and that case does
        // nothing.
        if ( intent == null ) {
            Log.e(logTag, "Intent is null, return");
            return START_NOT_STICKY;
        }
        intentExtras = intent.getExtras();
        String resetCommand = intentExtras != null ? intentExtras.getString("RESET_COMMAND") : null;
        // Only the exact string "true" triggers a reset; "TRUE" or "1" falls through to a normal
        // start.
        boolean reset = resetCommand != null && resetCommand.contentEquals("true");
        if (reset) {
            if ( resetCalled){
                Log.e(logTag, "RESET called twice");
                return START_NOT_STICKY;
            }
            resetCalled = true;
            Log.e(logTag, "Going to call reset");
            // With no worker thread, a reset only clears the flag and stops the service.
            if (workerThread == null) {
                Log.e(logTag, "null start thread");
            } else {
                // The thread exists but has not yet built a helper, so the run is marked abandoned
                // on HeadlessMCTHelperRoot and an "Abandoned" DC record is sent.
                if ( headlessHelper == null){
                    Log.e(logTag, "null BART Helper");
                    HeadlessMCTHelperRoot.setAbandoned(true);
                    sendDcRecord("Abandoned", null, null);
                }else{
                    if (headlessHelper != null) {
                        sendDcRecord("Abandoned", null, null);
                        Log.e(logTag, "calling  resetCommand");
                        headlessHelper.reset();
                        headlessHelper = null;
                    }
                }
                // The helper is reset before the thread is interrupted and dropped, so the next
                // start builds a new thread.
                workerThread.interrupt();
                workerThread = null;
            }
            transferInProgress = false;
            LauncherIntentService.this.stopSelf();
            if ( notificationChannelsSupported && ! MctUtils.isNotR2g(getApplicationContext())) {
                clearNotifications(context);
            }
            return START_NOT_STICKY;
        } else {
            // The running transfer's fields are left alone, but intentExtras has already been
            // replaced by this start's extras at this point.
            if ( transferInProgress ){
                MctUpdateBroadcast.sendEventWithMessage(context, 18
                        , "Transfer In Progress");
                return START_STICKY;
            }
            // Without extras the flag stays false, and the null uiMode sends control to the
            // launch-app path below.
            if (intentExtras == null) {
                uiMode = null;
            } else {
                // The flag is set before any checks; each failure path below clears it again.
                transferInProgress = true;
                accessToken = intentExtras.getString("ACCESS_TOKEN");
                lcid = intentExtras.getString("LCID");
                refreshToken = intentExtras.getString("REFRESH_TOKEN");
                uiMode = intentExtras.getString("UI_MODE");
                transferMode = intentExtras.getString("TRANSFER_MODE");
                transferType = intentExtras.getString("TRANSFER_TYPE");
                categorySelectionMode = intentExtras.getString("CATEGORY_SELECTION_MODE");
                categorySelection = intentExtras.getString("CATEGORY_SELECTION");
                pairString = intentExtras.getString("PAIR_STRING");
                downloadDir = intentExtras.getString("DOWNLOAD_DIR");
                sessionId = intentExtras.getString("SESSION_ID");
                uploadServer = intentExtras.getString("UPLOAD_SERVER");
                otgDevice = intentExtras.getParcelable("OTG_DEVICE_PARCEL");
                startupMode = intentExtras.getString("STARTUP_MODE");
            }

            if ( startupMode != null && startupMode.contentEquals("FOREGROUND")){
                    String channelId = context.getString(R.string.v);
                    String channelName = context.getString(R.string.H);
                    Intent notificationIntent =
                            new Intent(context.getApplicationContext(), LauncherIntentService.class);
                    Notification notification;
                    NotificationManager m = (NotificationManager) context.getApplicationContext()
                            .getSystemService(NOTIFICATION_SERVICE);
                    // The effective SDK is the lower of the app's target and the device level.
                    // Example: target 28 on an API 25 device gives 25, so the builder without a
                    // channel is used. If reading the app info fails, 0 also selects that builder.
                    int targetSdk = 0;
                    try {
                        targetSdk = getApplicationContext().getApplicationInfo().targetSdkVersion;
                    }catch(Exception ex){
                        //NA
                    }
                    targetSdk = Math.min(targetSdk, Build.VERSION.SDK_INT);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    if (targetSdk >= Build.VERSION_CODES.O) {
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
                        mChannel.setDescription(context.getString(R.string.v));
                        m.createNotificationChannel(mChannel);

                        // The later setContentIntent call replaces the earlier one, so
                        // pendingIntent is the content intent the builder produces.
                        notification = new NotificationCompat.Builder(context.getApplicationContext(), channelId)
                                .setContentTitle(context.getString(com.bridato.syncdrive.android.launcher.R.string.x))
                                .setSmallIcon(com.bridato.syncdrive.android.launcher.R.drawable.b)
                                .setContentIntent(PendingIntent.getActivity(context.getApplicationContext(), 0, new Intent(),
                                        PendingIntent.FLAG_UPDATE_CURRENT)).setAutoCancel(false).setOnlyAlertOnce(true)
                                .setContentIntent(pendingIntent)
                                .setChannelId(channelId).build();
                    }else {
                        notification = new NotificationCompat.Builder(context)
                                .setContentTitle(context.getString(com.bridato.syncdrive.android.launcher.R.string.x))
                                .setSmallIcon(com.bridato.syncdrive.android.launcher.R.drawable.b)
                                .setContentIntent(PendingIntent.getActivity(context.getApplicationContext(), 0, new Intent(),
                                        PendingIntent.FLAG_UPDATE_CURRENT)).setAutoCancel(false).setOnlyAlertOnce(true)
                                .setContentIntent(pendingIntent).build();
                    }
                    // This assignment replaces the builder's content intent with one wrapping an
                    // empty Intent.
                    notification.contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                            new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().
                            getSystemService(Context.NOTIFICATION_SERVICE);
                    // The same id is used for notify and startForeground, so the foreground
                    // notification replaces the posted one instead of adding a second.
                    notificationManager.notify(RestoreManager.getNotificationId(context.getApplicationContext(), false),
                            notification);
                    startForeground(RestoreManager.getNotificationId(getApplicationContext(), false), notification);
            }

            // No extras: sends event 1, opens the app's launch activity, clears the flag and
            // stops. When the package has no launch intent, it opens a market details page for
            // this package instead.
            if (uiMode == null) {
                MctUpdateBroadcast.sendEvent(context, 1);

                Context ctx = getBaseContext();
                String appPackageName = getPackageName();
                Intent intent2 = ctx.getPackageManager().getLaunchIntentForPackage(appPackageName);
                if (intent2 == null) {
                    // Bring user to the market
                    intent2 = new Intent("android.intent.action.VIEW");
                    intent2.setData(Uri.parse("market://details?id=" + appPackageName));
                }
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent2);
                transferInProgress = false;
                LauncherIntentService.this.stopSelf();
                if ( notificationChannelsSupported && ! MctUtils.isNotR2g(getApplicationContext())) {
                    clearNotifications(context);
                }
                return START_NOT_STICKY;
            }
            //==========================================
            boolean invalidParameters = false;
            // validate parameters
            if (((uiMode.contentEquals("hide")) || (uiMode.contentEquals("show")))) {
                invalidParameters = false;
            } else {
                invalidParameters = true;
            }
            if ((transferType == null) || !((transferType.contentEquals("both")) || (transferType.contentEquals("p2p"))
                    || (transferType.contentEquals("cloud")) || (transferType.contentEquals("fileshare")))) {
                invalidParameters = true;
            }
            if ((transferMode == null) || !((transferMode.contentEquals("both")) || (transferMode.contentEquals("source"))
                    || (transferMode.contentEquals("target")) || (transferMode.contentEquals("resume_restore"))
                    || (transferMode.contentEquals("fileshare")))) {
                invalidParameters = true;
            }
            if ( (categorySelectionMode == null) || !((categorySelectionMode.contentEquals("show")) || (categorySelectionMode.contentEquals("hide")))) {
                invalidParameters = true;
            }
            // On failure the worker thread has not been built yet, so the static thread from an
            // earlier run stays as it was.
            if (invalidParameters) {
                transferInProgress = false;
                MctUpdateBroadcast.sendEventWithMessage(context, 18
                        , "Invalid Parameters " );
                LauncherIntentService.this.stopSelf();

                if ( notificationChannelsSupported && ! MctUtils.isNotR2g(getApplicationContext())) {
                    clearNotifications(context);
                }
                return START_NOT_STICKY;
            }
            // Both are captured here because the worker thread passes them to the helper
            // constructor.
            this.application = getApplication();
            serviceRef = this;

            // Helper choice: p2p with "both" or "fileshare" gives MctP2PHelper, and any other p2p
            // mode gives PairingHelper. A "fileshare" type gives FileShareHelper, and "cloud" or
            // "both" gives MctCloudHelper.
            if ( transferType.contentEquals("p2p")) {

                if ( transferMode.contentEquals("both") || transferMode.contentEquals("fileshare")) {
                    workerThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String name;
                            name = MctP2PHelper.helperName;
                            headlessHelper = new MctP2PHelper(serviceRef, context, application,
                                    accessToken, lcid, transferType, pairString, transferMode);
                            // The upload server and session id DC records are sent only after the
                            // helper constructor returns, and only when the values are non-empty.
                            if ((uploadServer != null) && (uploadServer.length() > 0)) {
                                sendDcRecord("UPLOAD_SERVER_EVENT", "UPLOAD_SERVER", uploadServer);
                            }
                            if ((sessionId != null) && (sessionId.length() > 0)) {
                                sendDcRecord("SESSION_ID_EVENT", "SESSION_ID", sessionId);
                            }
                        }
                    });
                }else {
                    workerThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            headlessHelper = new PairingHelper(serviceRef, context, application,
                                    accessToken, lcid, transferType, pairString, transferMode, categorySelectionMode
                                    , categorySelection,downloadDir, otgDevice);
                            if ((uploadServer != null) && (uploadServer.length() > 0)) {
                                sendDcRecord("UPLOAD_SERVER_EVENT", "UPLOAD_SERVER", uploadServer);
                            }
                            if ((sessionId != null) && (sessionId.length() > 0)) {
                                sendDcRecord("SESSION_ID_EVENT", "SESSION_ID", sessionId);
                            }
                            // Restore details are cleared unless the start resumes a restore, so a
                            // resume keeps the saved state it needs.
                            if ( ! transferMode.contentEquals("resume_restore") ) {
                                TransferHandler.clearRestoreDetails(context);
                            }
                        }
                    });
                }
            }else{
                workerThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String name;
                        if ( transferType.contentEquals("fileshare") ) {
                            name = FileShareHelper.helperName;
                            headlessHelper = new FileShareHelper(serviceRef, context, application,
                                accessToken, lcid, transferType, pairString, transferMode, downloadDir);
                            if ((uploadServer != null) && (uploadServer.length() > 0)) {
                                sendDcRecord("UPLOAD_SERVER_EVENT", "UPLOAD_SERVER", uploadServer);
                            }
                            if ((sessionId != null) && (sessionId.length() > 0)) {
                                sendDcRecord("SESSION_ID_EVENT", "SESSION_ID", sessionId);
                            }
                        }else {
                             name = MctCloudHelper.helperName;
                             headlessHelper = new MctCloudHelper(serviceRef, context, application,
                                accessToken, lcid, transferType, pairString, transferMode);
                        }
                        if ((uploadServer != null) && (uploadServer.length() > 0)) {
                            sendDcRecord("UPLOAD_SERVER_EVENT", "UPLOAD_SERVER", uploadServer);
                        }
                        if ((sessionId != null) && (sessionId.length() > 0)) {
                            sendDcRecord("SESSION_ID_EVENT", "SESSION_ID", sessionId);
                        }
                    }
                });
            }
            // From here on, the prefs listener can stop the service when RESTORE_INPROGRESS
            // changes to "NO".
            restorePrefs.registerOnSharedPreferenceChangeListener(prefsListener);

            // "show" sends event 1 and starts the worker at once. "hide" first sets up the events
            // listener and then runs extra checks that can still stop the start.
            if (uiMode.contentEquals("show")) {
                // Send broadcast to show UI
                MctUpdateBroadcast.sendEvent(context, 1);
            } else {
                Application app = this.application;
                // A boolean resource decides whether DC events are collected in "hide" mode.
                dcEventsEnabled = context.getResources().getBoolean(com.bridato.syncdrive.android.launcher.R.bool.c);
                if ( dcEventsEnabled ) {
                    dcEventsListener = new DCEventsLListener();
                    LogImpl log = new LogImpl();
                    // Logging in the listener is enabled only when the app is built debuggable.
                    log.setEnabled((0 != (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)));
                    dcEventsListener.setLog(log);
                    dcEventsListener.setOtgMode( otgDevice != null);
                    // The listener is registered for three actions; one of them is the action that
                    // sendDcRecord broadcasts.
                    MCTBroadcastManager.getInstance(context).registerReceiver(dcEventsListener,
                            new IntentFilter("com.minonia.mct.android.ui.launcher_dc_event"));
                    MCTBroadcastManager.getInstance(context).registerReceiver(dcEventsListener,
                            new IntentFilter("com.minonia.mct.android.ui.launcher.StatusUpdateReceiver"));
                    MCTBroadcastManager.getInstance(context).registerReceiver(dcEventsListener,
                            new IntentFilter("com.minonia.mct.transferCommand"));
               }
               // check parameters
                MctUpdateBroadcast.sendEvent(context, 1);
                boolean errorParameters = false;
                // validate parameters
                if (transferType.contentEquals("both") ) {
                    errorParameters = true;
                }
                String pairString = intentExtras.getString("PAIR_STRING");
                if ((transferType == "p2p") && ((pairString == null) || (pairString.length() == 0) || ( otgDevice == null))) {
                    errorParameters = true;
                }
                String categorySelectionMode = intentExtras.getString("CATEGORY_SELECTION_MODE");
                if (categorySelectionMode != null ) {
                    categorySelectionMode.contentEquals("show");
                }
               // The worker thread was built but is never started on this path, and the flag is
               // cleared before the service stops.
               if (errorParameters) {
                    transferInProgress = false;
                    MctUpdateBroadcast.sendEventWithMessage(context, 18
                            , "Invalid Parameters " );
                    LauncherIntentService.this.stopSelf();
                    if ( notificationChannelsSupported && ! MctUtils.isNotR2g(getApplicationContext())) {
                        clearNotifications(context);
                    }
                    return START_NOT_STICKY;
                }
            }
            // start the helper thread selected above
            workerThread.start();

            return  START_STICKY;
        }
    }

    /**
     * Builds a JSON record with DC_RECORD_TYPE, adding the key and value only when both are
     * non-null, and broadcasts it as command 9. Example: ("SESSION_ID_EVENT", "SESSION_ID", "abc")
     * gives {"DC_RECORD_TYPE":"SESSION_ID_EVENT","SESSION_ID":"abc"}. If a JSONException occurs,
     * the stack trace is printed and nothing is sent.
     */
    public final void sendDcRecord(String recordType, String recordKey, String recordValue){

        try {
            JSONObject dcRecord = new JSONObject();
            dcRecord.put("DC_RECORD_TYPE", recordType);
            if ( recordKey != null && recordValue != null) {
                dcRecord.put(recordKey, recordValue);
            }
            Intent cmdMsg = new Intent("com.minonia.mct.transferCommand");
            cmdMsg.putExtra("COMMAND_ID", 9);
            cmdMsg.putExtra("DC_RECORD_DETAILS", dcRecord.toString());
            MCTBroadcastManager.getInstance(context);
            MCTBroadcastManager.sendLocalBroadcast(cmdMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
