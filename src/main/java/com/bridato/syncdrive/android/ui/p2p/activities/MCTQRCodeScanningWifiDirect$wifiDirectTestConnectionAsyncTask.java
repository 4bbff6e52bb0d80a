/*
 * Runs the Wi-Fi Direct reachability check off the main thread, then starts the content download
 * from the main thread. onPreExecute stops the activity's connection timer, and doInBackground
 * waits three seconds and probes the group owner's address at the QR code's port. onPostExecute
 * picks the download address from the text the probe returns. The task reads the activity's
 * groupOwnerAddress and the shared static qrCode, so both must be set before the task runs.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;

import android.os.AsyncTask;

import com.minonia.mct.sdk.pairing.qr.QRCode;

/**
 * A background variant of the handshake. It probes the group owner through findSource, then
 * downloads from the group owner or the QR code's address. The activity field must be set before
 * execute, since no constructor sets it.
 */
public class MCTQRCodeScanningWifiDirect$wifiDirectTestConnectionAsyncTask extends AsyncTask<Object, Object, String> {
    MCTQRCodeScanningWifiDirect activity;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The timer is cancelled but the field keeps its reference, so
        // PeerConnectActionListener.onFailure still sees a non-null timer afterwards.
        if (activity.connectionTimer != null) {
            activity.mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Handshake Timer Canceled");
            activity.connectionTimer.cancel();
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        return performHandshake();
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // we need to kick off the content transfer here.
        activity.mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Server Handshake result= " + result);
        // Only the success string from performHandshake contains "Success". Both failure strings
        // fall through to the QR code's own address, including the one built from an exception's
        // text.
        if (result.contains("Success")) {
            activity.mLog.info("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT : DSC : WiFi-Direct Success so Using Wifi Direct IP " + activity.groupOwnerAddress );
            activity.writeSpecialLog("DSC : WiFi-Direct Success so Using Wifi Direct IP " + activity.groupOwnerAddress);
            activity.downloadServerContent(activity.groupOwnerAddress, MctContentRetrievingAbstractActivity.qrCode.getPort(), MobileContentTransferUtils.parseAccessCode(MctContentRetrievingAbstractActivity.qrCode.getExtra(), false), QRCode.osToCode(MctContentRetrievingAbstractActivity.qrCode.getOs()));
        } else if (MctContentRetrievingAbstractActivity.qrCode != null) {
            activity.mLog.info("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: NO-WIFIDIRECT : DSC : WiFi-Direct Server Handshake Failure so Using Original Wifi IP " + MctContentRetrievingAbstractActivity.qrCode.getName());
            activity.writeSpecialLog("DSC : WiFi-Direct Server Handshake Failure so Using Original Wifi IP " + MctContentRetrievingAbstractActivity.qrCode.getName());
            activity.downloadServerContent(MctContentRetrievingAbstractActivity.qrCode.getName(), MctContentRetrievingAbstractActivity.qrCode.getPort(), MobileContentTransferUtils.parseAccessCode(MctContentRetrievingAbstractActivity.qrCode.getExtra(), false), QRCode.osToCode(MctContentRetrievingAbstractActivity.qrCode.getOs()));
        } else if (MctContentRetrievingAbstractActivity.qrCode == null) {
            activity.mLog.debug("MCTQRCodeScanningWifiDirect", "Error - no QR Code or QR Code is null");
        }
    }

    private String performHandshake() {
        try {
            activity.mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Pinging on new connection : " + activity.groupOwnerAddress);

            // The fixed 3 s pause runs on the background thread, so the UI thread is not held
            // while waiting.
            Thread.sleep(3*1000);

            if (activity.findSource(activity.groupOwnerAddress, MctContentRetrievingAbstractActivity.qrCode.getPort())) {
                activity.mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Server is reachable");
            } else {
                activity.mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Server Handshake Failure : Not Reachable");
                return ("Server Handshake Failure : Not Reachable");
            }
        } catch (Exception e) {
            activity.mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Server Handshake Failure " + e.toString());
            return ("Server Handshake Failure " + e.toString());
        }

        activity.mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Server Handshake Success!");
        return "Server Handshake Success";
    }
}
