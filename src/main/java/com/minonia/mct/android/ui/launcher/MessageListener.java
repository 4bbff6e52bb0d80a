/*
 * Answers a version query broadcast. When the getVersion action arrives, it builds a reply intent
 * addressed back to the sender, fills it with this app's package name, a fixed version string and
 * fixed capability flags, and sends it through MCTBroadcastManager. Any other action is ignored.
 */
package com.minonia.mct.android.ui.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minonia.mct.sdk.MCTBroadcastManager;

public class MessageListener extends BroadcastReceiver {

    private final String TAG = "MessageListener";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only this exact action is handled; contentEquals compares the whole string, so any other
        // action falls through and nothing is sent.
        if (action.contentEquals("com.minonia.mct.getVersion")) {
            String launchSource = intent.getStringExtra("launchSource");
            String launchVersion = intent.getStringExtra("launchVersion");
            StringBuilder version = new StringBuilder();
            version.append("Received broadcast ").append(action).append(" from ")
                    .append(launchSource).append(" Version: ").append(launchVersion);

            Intent responseIntent = new Intent();
            // The reply action is the sender's launchSource plus ".getVersion", so a sender "a.b"
            // listens for "a.b.getVersion"; a missing launchSource extra makes it
            // "null.getVersion".
            String responseAction = launchSource + ".getVersion";
            responseIntent.setAction(responseAction);
            Context applicationContext = context.getApplicationContext();
            String packageName = applicationContext.getPackageName();
            String launchVersionName = "19.2.1.5";
            int internalVersion = 1;
            String mctClientApiVersion = "1.0,1.1";
            boolean cellConnectionRequired_Android = true;
            boolean internetConnectionRequired_Android = true;
            boolean wifi = true;
            // The reply names this app's package as its launchSource, so the receiver can build
            // its own reply action the same way.
            responseIntent.putExtra("launchSource", packageName);
            responseIntent.putExtra("launchVersion", launchVersionName);
            responseIntent.putExtra("internalVersion", internalVersion);
            responseIntent.putExtra("mctClientApiVersion", mctClientApiVersion);
            responseIntent.putExtra("cellConnectionRequired", cellConnectionRequired_Android); // cell
            responseIntent.putExtra("internetConnectionRequired", internetConnectionRequired_Android); // internet
            responseIntent.putExtra("\u201cwifiConnectionRequired", wifi); // wifi
            responseIntent.putExtra("wifiConnectionRequired", wifi); // wifi
            StringBuilder broadcast = new StringBuilder();
            broadcast.append("Sending broadcast ").append(responseAction)
                    .append(" launchSource: ").append(packageName)
                    .append(" launchVersion: ").append(launchVersionName)
                    .append(" internalVersion: ").append(internalVersion);

            // getInstance is called with the context just before the static sendBroadcast, the
            // same pair of calls PairingHelper makes before its own broadcast.
            MCTBroadcastManager.getInstance(context);
            MCTBroadcastManager.sendBroadcast(responseIntent);
        }
    }
}
