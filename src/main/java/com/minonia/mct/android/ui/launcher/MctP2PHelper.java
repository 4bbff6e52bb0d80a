/*
 * Builds a P2P helper from a pairing string. After the base constructor runs, it may wait for an
 * inherited pairing flag to clear. It then parses the string into a QRCode to set the helper's
 * extra and name, and starts pairing on its own thread, so the constructor does not wait for
 * pairing.
 */
package com.minonia.mct.android.ui.launcher;

import android.app.Application;
import android.content.Context;

import com.minonia.mct.sdk.pairing.qr.QRCode;

public class MctP2PHelper extends HeadlessMCTHelperRoot {

    protected static String helperName = "MctP2PHelper";

    public MctP2PHelper(LauncherIntentService service, Context context, Application application,
                        String accessToken, String lcid, String transferType,
                        String pairingString, String transferMode) {
        super(service, context, application, accessToken, lcid, transferType,transferMode);


        // The wait happens only when the inherited workerThread is null: 250 ms first, then 50 ms
        // polls while pairing stays true. An interrupt ends the wait early.
        if (workerThread == null) {
            try {
                Thread.sleep(250, 0);
                while (pairing) {
                    Thread.sleep(50, 0);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        QRCode qr = new QRCode( pairingString );
        this.setExtra( qr.getExtra() );
        this.setName( qr.getName() );

        try {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    mRemotePairer.pairWithQR(qr);
                }
            });
            t.start();
        } catch (Exception e) {

        }
    }
}
