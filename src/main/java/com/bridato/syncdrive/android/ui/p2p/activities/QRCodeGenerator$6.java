/*
 * Link-click handler that opens the QR code help message through the screen's showMessage, passing
 * the app name for both format arguments.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;

class QRCodeGenerator$6 extends SingleLinkClickMovementMethod {
    QRCodeGenerator generator;

    @Override
    protected final void onLinkClick() {
        String appName = this.generator.getString(R.string.app_name);
        this.generator.showMessage(this.generator.getString(R.string.qr_code_info_title), this.generator.getString(R.string.qr_code_info_message, appName, appName));
    }
}
