/*
 * Singleton that drives the content-transfer launcher service from the app side. init stores the
 * Android context that every method uses. start registers a status receiver and five activity
 * receivers, puts a hidden-UI peer-to-peer request with a random pairing secret into an intent,
 * and starts LauncherIntentService; stop unregisters the same six receivers and broadcasts a stop
 * command. The static launcherState, changed only under the instance lock, makes repeated start or
 * stop calls no-ops. Status updates arrive in onStatusUpdate, which parses key=value lines,
 * records the listening port and hands follow-up work to MctLauncherWrapper$1.
 */
package com.minonia.mct.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Environment;

import com.bridato.syncdrive.android.launcher.R;
import com.minonia.mct.android.ui.launcher.LauncherIntentService;
import com.minonia.mct.android.ui.launcher.StatusObserver;
import com.minonia.mct.android.ui.launcher.StatusUpdateReceiver;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.mct.sdk.pairing.qr.QRCode;
import com.minonia.mct.utils.MctUtils;
import com.minonia.p2p.containers.FileShareContent;
import com.minonia.p2p.handlers.BaseHandler;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class MctLauncherWrapper implements StatusObserver {

    /**
     * Set by the private constructor when INSTANCE is created during class initialization, so it
     * exists before init or either static send method uses it.
     */
    protected static Log       log;

    private static MctLauncherWrapper INSTANCE = new MctLauncherWrapper(false);

    private static final String TAG = MctLauncherWrapper.class.getSimpleName();

    /**
     * Static and null until init runs; start, stop, startCloud and both send commands read it.
     */
    static Context             context;

    /**
     * Package-visible so MctLauncherWrapper$1 can unregister and clear it after status code 2;
     * start builds a new one when it finds null.
     */
    StatusUpdateReceiver       statusUpdateReceiver;

    /**
     * The only states are 1 (idle) and 2 (starting). Both start and stop change it while holding
     * the instance lock.
     */
    private static volatile int launcherState  = 1;

    private static final int    STATUS_IDLE     = 1;

    private static final int    STATUS_STARTING = 2;

    /**
     * A 16-character random secret made once per instance; every start embeds it in the QR pairing
     * string.
     */
    private String              pairString      = null;

    /**
     * Static, so one setting applies to the singleton; start reads it only to choose the transfer
     * mode.
     */
    private static FileShareContent fileShareContent;

    /**
     * Zero until a status update with code 26 sets it; each later code 26 overwrites it.
     */
    private int serverPort = 0;

    /**
     * Called by MctLauncherWrapper$1 only when the first code-6 update arrives, and skipped while
     * null.
     */
    MctLauncherWrapper$InventoryRetrieved_Callback inventoryRetrievedCallback;

    MctLauncherWrapper$ACTION_SERVER_TRANSFERRING_ACTIVITY_Callback transferringActivityCallback;

    MctLauncherWrapper$ACTION_SERVER_END_ACTIVITY_Callback endActivityCallback;

    MctLauncherWrapper$ACTION_SERVER_CANCELLED_ACTIVITY_Callback cancelledActivityCallback;

    MctLauncherWrapper$ACTION_SERVER_PIN_ACTIVITY_Callback pinActivityCallback;

    MctLauncherWrapper$ACTION_SERVER_INACTIVITY_Callback inactivityCallback;

    /**
     * Keys and values for the extras bundle that start and startCloud pass to
     * LauncherIntentService.
     */
    private final String launcherPackageName = "com.minonia.mct.android.ui.launcher";
    private final String transferModeKey = "TRANSFER_MODE";
    private final String sourceKey = "source";
    private final String targetKey = "target";
    private final String defaultTransferMode = "default";
    private final String bothTransferMode = "both";
    private final String fileShareTransferMode = "fileshare";
    private final String transferTypeKey = "TRANSFER_TYPE";
    private final String p2pTransferType = "p2p";
    private final String cloudTransferType = "cloud";
    private final String bothCategoryMode = "both";
    private final String uiModeKey = "UI_MODE";
    private final String showUiMode = "show";
    private final String hideUiMode = "hide";
    private final String pairStringKey = "PAIR_STRING";
    private final String downloadDirKey = "download_dir";
    private final String categorySelectionKey = "CATEGORY_SELECTION";
    private final int startTransferCommandId = 1;
    private final String allSyncCategory = "all.sync";
    private final String startTransferAction = "START_TRANSFER";
    private final int pauseTransferCommandId = 2;
    private final String pauseTransferAction = "PAUSE_TRANSFER";
    private final int resumeTransferCommandId = 3;
    private final String resumeTransferAction = "RESUME_TRANSFER";
    private final int cancelTransferCommandId = 4;
    private final String cancelTransferAction = "CANCEL_TRANSFER";
    private final int extraCommandId = 5;
    private final String allSuffix = ":all";
    private final String categorySelectionAlias = "CATEGORY_SELECTION";
    private final String allSyncCategoryName = "all.sync";
    /**
     * The category name joined with the suffix, "all.sync" plus ":all"; both start and startCloud
     * request this selection.
     */
    private final String allSyncCategorySelection = "all.sync:all";
    private final String categorySelectionModeKey = "CATEGORY_SELECTION_MODE";
    private final String showCategoryMode = "show";
    private final String hideCategoryMode = "hide";

    /**
     * Must run before start, stop or the send commands, since they all use the static context.
     * Debug logging is on only for debuggable builds.
     */
    public static MctLauncherWrapper init(Context context) {
        MctLauncherWrapper.context = context;
        // A null context is stored as it is and leaves debug logging at the constructor's off
        // setting.
        if (MctLauncherWrapper.context != null) {
            log.setDebugEnabled((MctLauncherWrapper.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        return INSTANCE;
    }

    /**
     * @returns MctLauncherWrapper The Singleton object
     */
    public static MctLauncherWrapper getInstance() {
        return INSTANCE;
    }

    /**
     * These static accessors delegate to LauncherIntentService's static getters and keep no copy
     * here.
     */
    public static MobileContentTransfer getMobileContentTransfer() {
        return LauncherIntentService.getMobileContentTransfer();
    }

    public static TransferServiceRemoteInterface getTransferServiceRemoteInterface() {
        return LauncherIntentService.getTransferServiceRemote();
    }

    /**
     * Gives the same result as getTransferServiceRemoteInterface.
     */
    public static TransferServiceRemoteInterface getTransferService() {
        return getTransferServiceRemoteInterface();
    }

    public static ServiceConnection getServiceConnection() {
        return LauncherIntentService.getServiceConnection();
    }

    private MctLauncherWrapper() {

    }

    private MctLauncherWrapper(boolean val) {
        MctLauncherWrapper.launcherState = STATUS_IDLE;
        log = new LogImpl();
        log.setDebugEnabled(false);
        // The receiver is wired back to this instance as observer and to the shared logger, so
        // status broadcasts reach onStatusUpdate once start registers it.
        statusUpdateReceiver = new StatusUpdateReceiver();
        statusUpdateReceiver.setObserver(this);
        statusUpdateReceiver.setLogger(log);
        // Builds pairString: each of the 16 positions draws an index from 0 to max-1 with
        // SecureRandom, so every index falls inside the alphabet, and characters may repeat.
        SecureRandom random = new SecureRandom();
        String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!@#$%<>?;:^&*()+=";
        int max = alphabet.length();
        final int len = 16;
        StringBuilder stringBuilder = new StringBuilder(len);
        for (int i = 0; i < len; ++i) {
            char ch = alphabet.charAt(random.nextInt(max));
            stringBuilder.append(ch);
        }
        pairString = stringBuilder.toString();
    }

    public final String getPairString() {
        return pairString;
    }


    public static void setFileShareContent(FileShareContent fileShareContentData) {
        fileShareContent = fileShareContentData;
    }

    public final int getServerPort() {
        log.error(TAG, "Server Port: getServerPort=%d", this.serverPort);
        return this.serverPort;
    }

    public static void sendStopCommand() {
        Intent intent = new Intent("com.minonia.mct.transferCommand");
        // The stop and cancel broadcasts use the same transferCommand action and differ only in
        // COMMAND_ID, 8 here and 11 in sendCancelCommand.
        intent.putExtra("COMMAND_ID", 8);
        MCTBroadcastManager.getInstance(context);
        MCTBroadcastManager.sendBroadcast(intent);
        log.debug(TAG, new StringBuilder().append("sendBroadcast ").append("com.minonia.mct.transferCommand")
                .toString());
    }

    public static void sendCancelCommand() {
        Intent intent = new Intent("com.minonia.mct.transferCommand");
        intent.putExtra("COMMAND_ID", 11);
        MCTBroadcastManager.getInstance(context);
        MCTBroadcastManager.sendBroadcast(intent);
        log.debug(TAG, new StringBuilder().append("sendBroadcast ").append("com.minonia.mct.transferCommand")
                .toString());
    }

    @Override
    public final String getStatusLabel() {
        return TAG;
    }

    String statusText = "";
    boolean inventoryNotified;

    @Override
    public final void onStatusUpdate(final int statusCode, final String statusLabel, String statusName,
            String statusValue) {
        log.error(TAG, statusName);

        // parses "key=value" lines of the status value
        Map<String, String> fields = new HashMap<String, String>();
        // The parser switches between reading a key up to '=' and reading a value up to a newline
        // or the last character; statusValue must not be null. Trace "A=1\nB=22": '=' at 1 gives
        // key "A", the newline at 3 ends value "1" and moves keyStart to 4, '=' at 5 gives key
        // "B", and the last character at 7 ends value "22". An '=' inside a value is kept, a line
        // with no '=' becomes part of the next key, and text that ends right after '=' adds no
        // entry.
        boolean readingKey = true;
        int keyStart = 0, keyEnd = 0, valueStart = 0;
        for (int i = 0; i < statusValue.length(); i++) {
            if (readingKey) {
                if (statusValue.charAt(i) == '=') {
                    keyEnd = i;
                    valueStart = keyEnd + 1;
                    readingKey = false;
                }
            } else {
                if (i == (statusValue.length() - 1) || statusValue.charAt(i) == '\n') {
                    int valueEnd = i + 1;
                    // At the last character the value includes that character; at a newline the
                    // value stops before it.
                    if (valueEnd == statusValue.length()) {
                        valueEnd = i + 1;
                    } else {
                        valueEnd = i;
                    }
                    fields.put(statusValue.substring(keyStart, keyEnd).trim(),
                            statusValue.substring(valueStart, valueEnd).trim());
                    // The next key starts just past the newline; trim removes surrounding spaces
                    // from keys and values.
                    keyStart = i + 1;
                    readingKey = true;
                }
            }
        }

        // status 26 carries the new listening port
        if (statusCode == 26) {
            String port = fields.get("MCT_EVENT_LISTENING_PORT");
            // If the field is missing, parseInt(null) throws NumberFormatException out of this
            // callback and serverPort keeps its old value.
            this.serverPort = Integer.parseInt(port);
            log.error(TAG, "Server Port: setServerPort=%d", this.serverPort);
        }

        // Follow-up work runs only when the content of statusName differs from statusText.
        if (!statusText.contentEquals(statusName)) {
            // Each qualifying update gets its own thread, so the callback and the receiver release
            // run off the caller's thread, in no fixed order across updates.
            new Thread(new MctLauncherWrapper$1(this, statusCode)).start();
        }
    }

    /**
     * Does nothing when idle. Otherwise it unregisters all six receivers registered by start,
     * broadcasts stop and returns to idle.
     */
    public final synchronized void stop() {
        log.debug(TAG, "onStop(): currentLauncherState=%d", Integer.valueOf(launcherState));
        if (launcherState != STATUS_IDLE) {
            // Unregisters the same six receivers that start registered, before the stop command is
            // sent.
            MCTBroadcastManager.getInstance(context).unregisterReceiver(statusUpdateReceiver);
            MCTBroadcastManager.getInstance(context).unregisterReceiver(transferringReceiver);
            MCTBroadcastManager.getInstance(context).unregisterReceiver(endReceiver);
            MCTBroadcastManager.getInstance(context).unregisterReceiver(cancelledReceiver);
            MCTBroadcastManager.getInstance(context).unregisterReceiver(pinReceiver);
            MCTBroadcastManager.getInstance(context).unregisterReceiver(inactivityReceiver);

            sendStopCommand();
            // Returning to idle lets the next start register the receivers and launch the service
            // again.
            launcherState = STATUS_IDLE;
            log.debug(TAG, "onStop(): changed currentLauncherState=%d", Integer.valueOf(launcherState));
        }
    }

    public final synchronized void start() {
        log.debug(TAG, "start(): currentLauncherState=%d", Integer.valueOf(launcherState));
        // Only an idle launcher starts; while the state is starting, repeat calls just log.
        if (launcherState == STATUS_IDLE) {
            launcherState = STATUS_STARTING;
            // Copies the encryption-mode string resource into BaseHandler's static setting, so it
            // applies process-wide.
            BaseHandler.encryptHeaderSetting = MctLauncherWrapper.context.getResources().getString(R.string.mct_encryption_mode);
            log.debug(TAG, "mct_encryption_mode=%s", BaseHandler.encryptHeaderSetting);
            // Rebuilds the receiver when MctLauncherWrapper$1 has released it after a code-2
            // update.
            if (statusUpdateReceiver == null) {
                statusUpdateReceiver = new StatusUpdateReceiver();
                statusUpdateReceiver.setObserver(this);
                statusUpdateReceiver.setLogger(log);
            }

            MCTBroadcastManager.getInstance(context).registerReceiver(statusUpdateReceiver, new IntentFilter(
                    "com.minonia.mct.android.ui.launcher.StatusUpdateReceiver")
            );

            // Each of the five activity receivers listens for its own server action; stop
            // unregisters each of them.
            MCTBroadcastManager.getInstance(context).registerReceiver(transferringReceiver, new IntentFilter(
                    "com.minonia.p2p.ACTION_SERVER_TRANSFERRING_ACTIVITY")
            );
            MCTBroadcastManager.getInstance(context).registerReceiver(endReceiver, new IntentFilter(
                    "com.minonia.p2p.ACTION_SERVER_END_ACTIVITY")
            );
            MCTBroadcastManager.getInstance(context).registerReceiver(cancelledReceiver, new IntentFilter(
                    "com.minonia.p2p.ACTION_SERVER_CANCELLED_ACTIVITY")
            );
            MCTBroadcastManager.getInstance(context).registerReceiver(pinReceiver, new IntentFilter(
                    "com.minonia.p2p.ACTION_SERVER_PIN_ACTIVITY")
            );
            MCTBroadcastManager.getInstance(context).registerReceiver(inactivityReceiver, new IntentFilter(
                    "com.minonia.p2p.ACTION_SERVER_INACTIVITY")
            );

            Bundle bundle = new Bundle();

            // start always hides the launcher UI and the category picker, and asks for a
            // peer-to-peer transfer of "all.sync:all".
            bundle.putString(uiModeKey, hideUiMode);

            // File-share mode is chosen only when content is set and reports file-share mode; null
            // content falls back to "both".
            if (fileShareContent != null && fileShareContent.isFileShareMode()) {
                bundle.putString(transferModeKey, fileShareTransferMode);
            } else {
                bundle.putString(transferModeKey, bothTransferMode);
            }
            bundle.putString(transferTypeKey, p2pTransferType);
            bundle.putString(categorySelectionModeKey, hideCategoryMode);
            bundle.putString(categorySelectionKey, allSyncCategorySelection);
            // The QR code wraps pairString, with the other arguments empty or zero; its string
            // form is passed under PAIR_STRING.
            QRCode qrCode = new QRCode(QRCode.Os.android, "", 0, "", "", pairString);
            bundle.putString(pairStringKey, qrCode.toString());

            final String appLabel = MctUtils.getAppLabel(MctLauncherWrapper.context);
            // The download folder sits under external storage and is named after the app label:
            // root "/sdcard" and label "Sync" give "/sdcard/Sync".
            bundle.putString(downloadDirKey, Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + appLabel);
            // A phone attached over the cable goes to the session with it.
            bundle.putParcelable("OTG_DEVICE_PARCEL", OTGManager.findAttachedDevice(MctLauncherWrapper.context));

            Class<?> serviceClass = null;
            try {
                // The service class is looked up by name; if the lookup fails, only an error is
                // logged and no service starts.
                serviceClass = Class.forName("com.minonia.mct.android.ui.launcher.LauncherIntentService");
                Intent i = new Intent(MctLauncherWrapper.context, serviceClass);
                i.putExtras(bundle);
                // setPackage keeps the intent inside this app's own package.
                i.setPackage(MctLauncherWrapper.context.getPackageName());
                MctLauncherWrapper.context.startService(i);
                log.debug(TAG, "start(): init'ed launcher, currentLauncherState=%d", Integer.valueOf(launcherState));
            } catch (ClassNotFoundException ae) {
                log.error(TAG, "Class NOT FOUND!");
            }

        }

    }

    /**
     * These receivers are created with the instance, so start and stop always have them to
     * register and unregister.
     */
    /**
     * Starts a cloud session with its screens: transferMode "source" uploads this phone's content
     * to the cloud store, "target" restores it; accessToken signs the store's requests.
     */
    public final synchronized void startCloud(String transferMode, String accessToken) {
        log.debug(TAG, "startCloud(%s)", transferMode);
        // Unlike start, this neither checks nor changes launcherState and registers no receivers;
        // it shows the UI and the category picker and passes on the caller's mode and token.
        Bundle bundle = new Bundle();
        bundle.putString(uiModeKey, showUiMode);
        bundle.putString(transferModeKey, transferMode);
        bundle.putString(transferTypeKey, cloudTransferType);
        bundle.putString(categorySelectionModeKey, showCategoryMode);
        bundle.putString(categorySelectionKey, allSyncCategorySelection);
        bundle.putString("ACCESS_TOKEN", accessToken);
        // Here the service class is referenced directly rather than looked up by name.
        Intent i = new Intent(MctLauncherWrapper.context, LauncherIntentService.class);
        i.putExtras(bundle);
        i.setPackage(MctLauncherWrapper.context.getPackageName());
        MctLauncherWrapper.context.startService(i);
    }

    /**
     * Each receiver class from $2 to $6 is given this wrapper; start registers them in order for
     * the transferring, end, cancelled, PIN and inactivity actions.
     */
    private BroadcastReceiver transferringReceiver = new MctLauncherWrapper$2(this);

    private BroadcastReceiver endReceiver = new MctLauncherWrapper$3(this);

    private BroadcastReceiver cancelledReceiver = new MctLauncherWrapper$4(this);

    private BroadcastReceiver pinReceiver = new MctLauncherWrapper$5(this);

    private BroadcastReceiver inactivityReceiver = new MctLauncherWrapper$6(this);
}
