/*
 * Receives the outcome of the WifiP2pManager.connect call issued in handlePeerList for one matched
 * peer. Success is only logged. On failure, the activity's connectionTimer decides whether a
 * fallback download from the QR code's address starts, so the same transfer is not begun twice.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import com.minonia.mct.sdk.pairing.qr.QRCode;

class PeerConnectActionListener implements WifiP2pManager.ActionListener {
        final MCTQRCodeScanningWifiDirect activity;
        /**
         * Used only to name the peer's address in log text.
         */
        final WifiP2pDevice device;

        PeerConnectActionListener(MCTQRCodeScanningWifiDirect activity, WifiP2pDevice device) {
            this.activity = activity;
            this.device = device;
        }

            @Override
            public void onSuccess() {
                activity.mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: connectToPeer= " + device.deviceAddress + " SUCCESS");
            }

            @Override
            public void onFailure(int reason) {
                // The reason code is not examined, so every failure takes the same path.
                activity.mLog.info("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: connectToPeer= " + device.deviceAddress + " FAILED");
                // onConnectedToPeer clears the timer before its own download, so a null timer here
                // means that path already ran or no timer was set. Cancelling and clearing it
                // makes this fallback download run at most once.
                if (activity.connectionTimer != null) {
                    activity.connectionTimer.cancel();
                    activity.connectionTimer = null;
                    activity.mLog.info("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: NO-WIFIDIRECT : DSC : Peer connect Failure so using Original Wifi IP " + MctContentRetrievingAbstractActivity.qrCode.getName());
                    activity.writeSpecialLog("DSC : Peer connect Failure so using Original Wifi IP " + MctContentRetrievingAbstractActivity.qrCode.getName());
                    activity.downloadServerContent(MctContentRetrievingAbstractActivity.qrCode.getName(), MctContentRetrievingAbstractActivity.qrCode.getPort(), MobileContentTransferUtils.parseAccessCode(MctContentRetrievingAbstractActivity.qrCode.getExtra(), false), QRCode.osToCode(MctContentRetrievingAbstractActivity.qrCode.getOs()));
                } else {
                    // Nothing is started, to avoid a second download alongside the one already
                    // running.
                    activity.mLog.info("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: NO-WIFIDIRECT : DSC : Peer connect Failure  but transfer already running so not starting download");
                    activity.writeSpecialLog("DSC : Peer connect Failure  but transfer already running so not starting download");
                }
            }
        }
