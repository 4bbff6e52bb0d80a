/*
 * Shows a message dialog on the held activity when the link is clicked, passing the same string
 * resource as both format arguments of the body text.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;

class MCTQRCodeScanning$9 extends SingleLinkClickMovementMethod {

    MCTQRCodeScanning activity;

    @Override
    protected final void onLinkClick() {
        String sBluing = activity.getString(R.string.e);
        activity.showMessage(activity.getString(R.string.dB), activity.getString(R.string.dA, sBluing, sBluing));
    }
}
