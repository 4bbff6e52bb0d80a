/*
 * Sets up a Wi-Fi Direct group as a fallback network when no hotspot is up and Wi-Fi is off or not
 * associated, and exposes the group's network name and passphrase once known. The constructor
 * decides whether this is needed, shows a progress dialog, and starts both a 10 second countdown
 * and the async task that creates the group. The broadcast receiver, the createGroup callbacks and
 * onGroupInfoAvailable then fill in p2pDevice and p2pGroup. A static status code shared by all
 * instances records connecting, enabled, disabled or unsupported. The hosting activity must
 * implement the status interface, because the constructor casts it.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiDirectUtils;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiHotSpotManager;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.util.Log;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * This class handles Wifi Direct, it creates group and saves the details
 * User of this class should provide all information required
 * to connect through Wifi Direct
 */
public class AutomaticWifiDirect implements WifiP2pManager.ActionListener, WifiP2pManager.GroupInfoListener {
    static final String TAG = AutomaticWifiDirect.class.getSimpleName();

    /** How the source phone offers its network: a fixed access point, Wi-Fi Direct or the OTG cable. */
    public enum TransferMethods { FIXED_AP, WIFI_DIRECT, MCT_PAIRING_TYPE_OTG }
    /**
     * Null unless Wi-Fi Direct was required and supported at construction; onSuccess checks it
     * before use.
     */
    WifiP2pManager wifiP2pManager;
    /**
     * Set by the async task each time it succeeds, replacing the previous channel.
     */
    WifiP2pManager.Channel channel;
    /**
     * Filled with the four P2P actions only on the required-and-supported path, and used as is for
     * every registration.
     */
    final IntentFilter intentFilter = new IntentFilter();

    /**
     * Null until group info arrives, and reset to null when the info reports no group; while it is
     * set, the async task skips setup.
     */
    WifiP2pGroup p2pGroup;
    /**
     * Set by the receiver on a this-device change; together with a null group, it allows
     * scheduleGroupCreation to proceed.
     */
    WifiP2pDevice p2pDevice;

    /**
     * Null until the first successful async task; registerReceiver and unregisterReceiver skip it
     * while it is null.
     */
    BroadcastReceiver receiver = null;

    Activity activity;
    Log log;
    AutomaticWifiDirect$WifiDirectStatus status;
    /**
     * Written by the receiver on every P2P state broadcast.
     */
    boolean isWifiP2pEnabled = false;

    private boolean wifiDirectRequired;
    private Timer timer = null;
    private final WifiHotSpotManager hotSpotManager;

    private ProgressDialog progressDialog;

    /**
     * Static, so the last instance to write it wins; it starts as CONNECTING.
     */
    public static AutomaticWifiDirect$WifiDirectStatusCodes currentStatusCode = AutomaticWifiDirect$WifiDirectStatusCodes.CONNECTING;

    /**
     * Lets the broadcast receiver update the status code.
     */
    static void updateStatusCode(AutomaticWifiDirect automaticWifiDirect, AutomaticWifiDirect$WifiDirectStatusCodes code) {
        automaticWifiDirect.setWifiDirectStatusCode(code);
    }

    /**
     * It starts wifi direct and creates a group
     * After it is successfully started It saves the details of group
     */
    public AutomaticWifiDirect(Activity activity, WifiHotSpotManager hotSpotManager, Log log) {
        this.activity = activity;
        this.log = log;
        this.hotSpotManager = hotSpotManager;
        // The cast throws ClassCastException unless the activity implements the status interface.
        this.status = (AutomaticWifiDirect$WifiDirectStatus) activity;

        // Wifi direct is only needed when no hotspot is up and wifi is off or not connected
        boolean wifiOffOrNotConnected = false;
        // Example: with the hotspot off, the feature resource true, and Wi-Fi on but network id -1
        // (not associated), Wi-Fi Direct is required. With the hotspot on it never is.
        if (!hotSpotManager.isWifiApEnabled()
                && activity.getResources().getBoolean(R.bool.wifi_direct_enabled)) {
            WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            int networkId = wifiManager.getConnectionInfo().getNetworkId();
            wifiOffOrNotConnected = !wifiManager.isWifiEnabled() || networkId == -1;
        }
        this.wifiDirectRequired = wifiOffOrNotConnected;

        if (wifiDirectRequired) {
            // Also requires the platform support helper and the system Wi-Fi Direct feature flag.
            if (isWifiDirectAvailable(this.activity)) {

                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.wifi_direct_progress_message));
                progressDialog.setIndeterminate(true);
                progressDialog.show();

                setWifiDirectStatusCode(AutomaticWifiDirect$WifiDirectStatusCodes.CONNECTING);

                intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
                intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
                intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
                intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

                wifiP2pManager = (WifiP2pManager) this.activity.getSystemService(Context.WIFI_P2P_SERVICE);

                // The countdown starts before the task, so it runs even if group setup never
                // reports back.
                startCountdownTimer();

                AutomaticWifiDirect$WifiDirectAsyncTask wifiDirectAsyncTask = new AutomaticWifiDirect$WifiDirectAsyncTask(this, activity);
                wifiDirectAsyncTask.execute(new Void[0]);
            } else {
                // Only the unsupported case sets a code here; when Wi-Fi Direct is not required,
                // the static code keeps its previous value.
                setWifiDirectStatusCode(AutomaticWifiDirect$WifiDirectStatusCodes.NOT_SUPPORT);
            }
        }
    }

    final void startCountdownTimer() {
        int countdownSeconds = 10;

        log.d(TAG, "Starting wifi direct countdown timer with delay %d", countdownSeconds);
        // A cancelled Timer cannot schedule again, so the old one is cancelled and a new one
        // created; each call restarts the full 10 seconds.
        cancelCountdownTimer();
        timer = new Timer("Timer_" + TAG);
        // Runs once after the delay, on the timer's own thread rather than the UI thread.
        timer.schedule(new AutomaticWifiDirect$1(this), TimeUnit.SECONDS.toMillis(countdownSeconds));
    }

    final void cancelCountdownTimer() {
        if (timer != null) {
            // The field keeps the cancelled timer until startCountdownTimer replaces it.
            timer.cancel();
        }
    }

    private void setWifiDirectStatusCode(AutomaticWifiDirect$WifiDirectStatusCodes code) {
        log.d(TAG, "setWifiDirectStatusCode - " + code);
        AutomaticWifiDirect.currentStatusCode = code;
    }

    /**
     * Schedules group creation on the UI thread when this device is known
     * but no group exists yet.
     *
     * @return true if group creation was scheduled
     */
    public final boolean scheduleGroupCreation() {
        // Example: with the device known from the receiver and no group yet, this returns true.
        // Before any device is seen, or once a group is stored, it returns false.
        if (p2pDevice != null
                && p2pGroup == null) {
            // An AsyncTask has to be started from the UI thread, hence the post.
            activity.runOnUiThread(new AutomaticWifiDirect$2(this));

            return true;
        }
        return false;
    }

    /**
     * It will register Wifi Direct Broadcast Receiver
     **/

    public final void registerReceiver() {
        // Tries group creation and restarts the countdown before re-registering, even when no
        // receiver exists yet.
        scheduleGroupCreation();
        startCountdownTimer();
        if (null != receiver) {
            try {
                MCTBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * It will Unregister Wifi Direct Broadcast Receiver
     **/

    public final void unregisterReceiver() {
        // The countdown stays stopped until registerReceiver, a group-less group info, or a new
        // instance starts it again.
        cancelCountdownTimer();
        try {
            if (null != receiver) {
                MCTBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private boolean isWifiDirectAvailable(Context context) {
        // Returns false whenever Wi-Fi Direct was judged unnecessary, so isWifiDirectIdle is false
        // in that case too.
        if (!wifiDirectRequired) {
            return false;
        }

        PackageManager pm = context.getPackageManager();

        return WifiDirectUtils.isP2pSupported(log)
                && pm.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);
    }

    /**
     * It notifies the success of the creation of group
     ***/
    @Override
    public void onSuccess() {
        log.i(TAG, "successfully group created!");

        if (wifiP2pManager != null) {
            // The reply is delivered to onGroupInfoAvailable on this object.
            wifiP2pManager.requestGroupInfo(channel, this);
        }
    }

    /**
     * It notifies the failure occurred during group creation
     **/
    @Override
    public void onFailure(int i) {
        // Only the reason code is logged; no retry is started here.
        log.i(TAG, "Fail to group creation: " + i);
    }

    /**
     * It receives group information after group is created
     * WifiP2pGroup holds group information
     */
    @Override
    public void onGroupInfoAvailable(WifiP2pGroup wifiP2pGroup) {

        // progressDialog is null when Wi-Fi Direct was not set up, and a null group leaves the
        // dialog showing.
        if (progressDialog != null && wifiP2pGroup != null) {
            progressDialog.dismiss();
        }

        // A null group overwrites any group stored earlier.
        this.p2pGroup = wifiP2pGroup;

        if (this.status != null) {
            status.onWifiP2pGroupChanged(wifiP2pGroup);
        }

        if (p2pGroup == null) {
            // No group yet, so the 10 second countdown is started again.
            startCountdownTimer();
        }
    }

    public final WifiP2pGroup getP2pGroup() {
        return p2pGroup;
    }

    public static boolean isWifiDirectUnavailable() {
        // Every code other than NOT_SUPPORT and DISABLE, such as CONNECTING or ENABLE, counts as
        // available.
        return currentStatusCode == AutomaticWifiDirect$WifiDirectStatusCodes.NOT_SUPPORT || currentStatusCode == AutomaticWifiDirect$WifiDirectStatusCodes.DISABLE;
    }

    public final String getNetworkName() {
        if (p2pGroup != null) {
            // This getter and getPassphrase both return null until a group has been reported.
            return p2pGroup.getNetworkName();
        } else {
            return null;
        }
    }

    public final String getPassphrase() {
        if (p2pGroup != null) {
            return p2pGroup.getPassphrase();
        } else {
            return null;
        }
    }

    public final boolean isWifiDirectIdle() {
        // True only when Wi-Fi Direct is needed and supported, and neither this device nor a group
        // has been reported yet.
        if (!isWifiDirectAvailable(activity)) {
            return false;
        }
        return p2pDevice == null && p2pGroup == null && isWifiDirectAvailable(activity);
    }
}
