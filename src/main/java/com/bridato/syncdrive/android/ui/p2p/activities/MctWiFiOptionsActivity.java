/*
 * Hosts the Wi-Fi fragments of content transfer: a network list (SelectWiFiNetworkFragment) or a
 * setup form (SetupWiFiNetworkFragment). replaceFragment is the only path that swaps them. It
 * first makes sure coarse location is granted, requesting it if needed. The permission result
 * calls replaceFragment again, or closes the screen on denial. The chosen fragment's tag is kept
 * in the activity intent's FRAGMENT_ID extra, so a restored activity can find it again.
 * currentFragment records what is shown; Back and the permission path read it. The getters expose
 * inherited Wi-Fi objects to the fragments through their interfaces.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.bridato.syncdrive.android.model.permission.PermissionRequest;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.mct.ui.fragments.FragmentsReplaceableInterface;
import com.minonia.mct.ui.fragments.SelectWiFiNetworkFragment;
import com.minonia.mct.ui.fragments.SelectWiFiNetworkFragment$SelectWiFiNetworkFragmentInterface;
import com.minonia.mct.ui.fragments.SetupWiFiNetworkFragment;
import com.minonia.util.Log;

/**
 * Generic activity to maintain state of MCT main app fragments
 */
public class MctWiFiOptionsActivity extends MctAbstractStartupActivity
        implements FragmentsReplaceableInterface, SelectWiFiNetworkFragment$SelectWiFiNetworkFragmentInterface {

    private Fragment currentFragment;
    private final int permissionRequestCode = 11;
    private Intent nextButtonIntent = null;
    /**
     * Static, so it is shared by every instance: true from onStart until onStop.
     */
    static boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class is already closing the activity, no layout or fragment is set up.
        if (isExiting()) {
            return;
        }
        setContentView(R.layout.b);
        setActionBarTitle(R.string.fL);
        // Read before any replaceFragment call, which swaps the intent's extras; createFragment
        // later passes it to the list fragment.
        nextButtonIntent = getIntent().getParcelableExtra("next_button_intent");
        if (findViewById(R.id.ag) != null) {
            // Check that the activity is not being restored from a saved instance
            if (savedInstanceState == null) {
                Bundle b = getIntent().getExtras();
                // Extras without AP_SSID are dropped, so the list fragment starts with default
                // arguments. For example, extras {AP_SSID} without AP_WIFI_CONFIGURATION lead
                // createFragment to the setup fragment.
                if (b != null && !b.containsKey("AP_SSID")) {
                    b = null;
                }
                replaceFragment(b);
            } else {
                // On restore, the framework has already recreated the fragment; it is found again
                // by the tag that createFragment wrote into the intent.
                currentFragment = getSupportFragmentManager()
                        .findFragmentByTag(getIntent().getStringExtra("FRAGMENT_ID"));

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // From any fragment other than SelectWiFiNetworkFragment, Back rebuilds the network list
        // fragment and consumes the key. From the select fragment it finishes and then
        // continues to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isExiting = false;
            if (currentFragment instanceof SelectWiFiNetworkFragment) {
                isExiting = false;
            } else {
                isExiting = true;
                replaceFragment(null);
            }
            if (isExiting) {
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, e);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sends status code 16 with a "User clicked back" message after the default back handling.
        MctUpdateBroadcast.broadcastStatus(
                this.getApplicationContext(),
                16,
                null, null, "User clicked back");
    }

    @Override
    public final void replaceFragment(final Bundle bundle) {
        // Without coarse location, nothing is shown yet. The request uses code 11, and
        // onRequestPermissionsResult continues from there.
        if (!mPermissionManager.isPermissionGranted(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            final PermissionRequest.Builder builder =
                    new PermissionRequest.Builder(permissionRequestCode);
            mPermissionManager.requestPermission(this, builder
                    .addPermissions(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION})
                    .build());
            return;
        }

        // add argument sent by the intent (from BaseActivity for example)
        getIntent().replaceExtras(bundle);

        // The replaced extras now hold only this bundle, or none if it is null.
        if (bundle != null && bundle.containsKey("AP_SSID")) {
            // A whitelisted SSID while scanning is enabled is left for the parent activity to
            // auto-connect; the fragment stays as it is.
            if (mRoutersList.isWhitelisted(bundle.get("AP_SSID").toString()) && scanWifiEnabled) {
                // activity parent should not call this if it wants to hadle auto connect
                mLog.e(mTag, "replaceFragment(): Bundle has whilelist SSID=%s, but " +
                        "autoconnect here would not happen. Do it in the parent activity!",
                        bundle.get("AP_SSID").toString());
                return;
            }
        }

        // createFragment must run before the transaction, because it writes the FRAGMENT_ID extra
        // that the transaction reads as the tag.
        Fragment newFragment = createFragment(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.setCustomAnimations(R.anim.a, R.anim.b);

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        ft.replace(R.id.ag, newFragment, getIntent().getStringExtra("FRAGMENT_ID"));
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // A null back-stack name adds an unnamed entry for this swap.
        ft.addToBackStack(null);

        // Commit the transaction
        ft.commitAllowingStateLoss();

        // The old fragment is detached in a second transaction, after the new one has been
        // committed.
        if (currentFragment != null) {
            // detach old fragment to stop adapters receive events
            ft = fm.beginTransaction();
            ft.detach(currentFragment);
            ft.commit();
        }

        // onKeyDown and later swaps use this to know which fragment is shown.
        currentFragment = newFragment;
    }

    @Override
    public Log getLog() {
        return mLog;
    }

    private Fragment createFragment(Bundle b) {
        Fragment newFragment = null;

        // A null bundle or one with AP_WIFI_CONFIGURATION gives the list fragment. Any other
        // bundle, such as one with only AP_SSID, gives the setup form with that bundle as its
        // arguments.
        if (b == null || (b != null && b.containsKey("AP_WIFI_CONFIGURATION"))) {
            newFragment = new SelectWiFiNetworkFragment();
            if (b == null) {
                b = new Bundle();
            }

            b.putParcelable("next_button_intent", nextButtonIntent);
            b.putBoolean("mct_auto_manage_data",
                    getResources().getBoolean(R.bool.A));
            b.putBoolean("mct_enable_wifi_conn_error_text",
                    getResources().getBoolean(R.bool.Q));
            // True only when both boolean resources are true.
            b.putBoolean("mct_wifi_always_enabled_next_button",
                    (getResources().getBoolean(R.bool.D) &&
                            getResources().getBoolean(R.bool.aw)));
            // Stored in the intent, not a field, so the tag is still there when the activity is
            // restored.
            getIntent().putExtra("FRAGMENT_ID", "mct_wifi_select");
        } else {
            newFragment = new SetupWiFiNetworkFragment();
            getIntent().putExtra("FRAGMENT_ID", "mct_wifi_setup");
        }

        // provide the arguments to the new fragment
        newFragment.setArguments(b);
        return newFragment;
    }

    @Override
    public AutoConnectionHandler getAutoConnectionHandler() {
        // The three getters pass on objects held by the base class; the fragments reach them
        // through the interfaces this activity implements.
        return mAutoConnectionHandler;
    }

    @Override
    public SharedPreferences getPreferences() {
        return mPreferencesEndPoint.getSharedPreferences();
    }

    @Override
    public RoutersList getRoutersList() {
        return mRoutersList;
    }

    @Override
    public void onNextClicked() {
        // The next intent is optional; the activity finishes whether or not one was supplied.
        if (nextButtonIntent != null) {
            startActivity(nextButtonIntent);
        }
        finish();
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_Wifi_Options";
    }

    /**
     * The Wi-Fi list switched mobile data off to join a whitelisted network: noted in the
     * transfer log (the join itself is reported through the Wi-Fi broadcasts).
     */
    @Override
    public void onAutoConnect() {
        writeSpecialLog("auto-connect: mobile data switched off before joining a whitelisted network");
    }

    @Override
    public void onStart() {
        super.onStart();
        // started lets other code see whether this screen is currently visible.
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        // The permission manager handles every result first; only code 11 belongs to the location
        // request made in replaceFragment.
        mPermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (mPermissionManager.isPermissionGranted(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                replaceFragment(null);
            } else {
                // user has denied the ACCESS_COARSE_LOCATION permission and we close activity
                currentFragment = new SelectWiFiNetworkFragment();
                // currentFragment is set to a new list fragment just before this, so a Back key
                // that arrives before closing takes the list-fragment path and does not rebuild
                // the list.
                finish();
            }
        }
    }
}
