/*
 * Shows connection details so a client can connect by hand, in one of two modes. When the
 * launching intent carries both "ssid" and "passphrase" extras, onCreate fills the labels with
 * those values, and refreshConnectionInfo returns at once. Otherwise refreshConnectionInfo fills
 * the IP address, network name and server port. It takes them from the content-transfer utilities,
 * the hotspot configuration when the hotspot is on, and the bound transfer service. The same view
 * ids show different fields in each mode.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiHotSpotManager;

import javax.inject.Inject;

/**
 * Displays the server IP address, port and network name so that a client can connect manually.
 */
public class ServerIpAndPortDisplayActivity extends ContentTransferBaseActivity {

    @Inject
    protected WifiHotSpotManager mHotSpotManager;

    /**
     * Returns the tag used by the logger.
     */
    @Override
    protected final Object getLogTag() {
        return "MCT_ManualEntrySource";
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.V);

        setContentView(R.layout.v);

        Intent intent = getIntent();
        // Both extras must be present; with only one of them, the screen falls back to the
        // address-and-port mode.
        if(intent.hasExtra("ssid") && intent.hasExtra("passphrase")) {
            String ssid = intent.getStringExtra("ssid");
            String passphrase = intent.getStringExtra("passphrase");

            TextView titleView = findViewById(R.id.bF);
            TextView subtitleSsidView = findViewById(R.id.ar);
            TextView subtitlePassphraseView = findViewById(R.id.be);
            TextView ssidTextView = findViewById(R.id.aq);
            TextView passphraseTextView = findViewById(R.id.bf);
            TextView ipTextView = findViewById(R.id.cb);

            titleView.setText(getString(R.string.gJ));
            subtitleSsidView.setText(getString(R.string.gL));
            subtitlePassphraseView.setText(getString(R.string.gK));
            ipTextView.setText(ssid);
            ssidTextView.setText(ssid);
            passphraseTextView.setText(passphrase);
        }
        // Always called; the early return inside it keeps the extras mode from being overwritten.
        refreshConnectionInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordLinkType("manual");
    }

    protected final void refreshConnectionInfo() {
        Intent intent = getIntent();

        if(intent.hasExtra("ssid") && intent.hasExtra("passphrase")) {
            return ;
        }

        // In this mode aq shows the IP address, bf the port and cb the network name.
        TextView ipAddressView = findViewById(R.id.aq);
        TextView portView = findViewById(R.id.bf);
        TextView ssidView = findViewById(R.id.cb);

		String ssid = mMobileContentTransferUtils.getNetworkName(this);
        // Default port, kept when no transfer service is bound or when asking it for the port
        // fails.
        String port = String.valueOf(9999);
        String ipAddress = mMobileContentTransferUtils.getIpAddress();


        // While the hotspot is on and has a configuration, its SSID replaces the network name from
        // the utilities.
        if (mHotSpotManager.isWifiApEnabled()) {
            if(mHotSpotManager.getApConfiguration() != null)
                ssid = mHotSpotManager.getApConfiguration().SSID;
        }
        if (transferService != null) {
            try {
                // A RemoteException is logged and the default 9999 stays.
                port = String.valueOf(transferService.getServerPort());
            } catch (RemoteException e) {
                mLog.error("MCT_ManualEntrySource", "ERROR getServerPort()", e);
            }
        }

        ipAddressView.setText(ipAddress);
        ssidView.setText(ssid);
        portView.setText(port);
	}
}
