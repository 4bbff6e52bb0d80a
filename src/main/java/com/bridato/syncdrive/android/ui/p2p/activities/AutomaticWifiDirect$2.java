/*
 * Runnable that scheduleGroupCreation posts to the UI thread; it starts a fresh group-setup task
 * for the owning AutomaticWifiDirect and its activity.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

class AutomaticWifiDirect$2 implements Runnable {

    final AutomaticWifiDirect wifiDirect;

    AutomaticWifiDirect$2(AutomaticWifiDirect automaticwifidirect) {
        this.wifiDirect = automaticwifidirect;
    }

    @Override
    public void run() {
        AutomaticWifiDirect$WifiDirectAsyncTask wifiDirectAsyncTas = new AutomaticWifiDirect$WifiDirectAsyncTask(this.wifiDirect, this.wifiDirect.activity);
        // A new task is created each time, because an AsyncTask instance can be executed only
        // once.
        wifiDirectAsyncTas.execute(new Void[0]);
    }
}
