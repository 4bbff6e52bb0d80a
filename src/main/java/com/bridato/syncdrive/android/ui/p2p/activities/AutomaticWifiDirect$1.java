package com.bridato.syncdrive.android.ui.p2p.activities;

import java.util.TimerTask;

/**
 * Countdown of AutomaticWifiDirect: when no group was reported in time, group creation is tried
 * again, or the group is asked for once more.
 */
class AutomaticWifiDirect$1 extends TimerTask {

    final AutomaticWifiDirect wifiDirect;

    AutomaticWifiDirect$1(AutomaticWifiDirect automaticwifidirect) {
        this.wifiDirect = automaticwifidirect;
    }

    @Override
    public void run() {
        if (wifiDirect.p2pGroup != null) {
            return;
        }
        wifiDirect.log.d(AutomaticWifiDirect.TAG, "No wifi direct group after countdown");
        if (!wifiDirect.scheduleGroupCreation() && wifiDirect.wifiP2pManager != null && wifiDirect.channel != null) {
            wifiDirect.wifiP2pManager.requestGroupInfo(wifiDirect.channel, wifiDirect);
        }
    }
}
