/*
 * Shows the PIN that arrives in the launching intent's "pin" extra and derives the transfer
 * encryption key from it. onCreate reads and displays the PIN, then calls onSetupComplete, which
 * hands the key to transferService when the service is present.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;

public class ContentTransferServerPinActivity extends ContentTransferBaseActivity implements Constants {
    /**
     * Stays null until onCreate reads the extra. If the extra is missing, null is both shown and
     * passed to createEncryptionKey.
     */
    protected String pin;

    public ContentTransferServerPinActivity() {
        this.pin = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_pin);
        setActionBarTitle(R.string.server_pin_title);
        Intent intent = getIntent();
        this.pin = intent.getStringExtra("pin");
        TextView codeText = (TextView) findViewById(R.id.pin_code);
        codeText.setText(this.pin);
        // The service is bound by now, so the old phone's server is keyed with the PIN shown.
        onSetupComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        beginInstrumentation("SourcePhoneAccessCodeView");
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_PinDisplaySource";
    }

    @Override
    protected final void onSetupComplete() {
        // Without a service the key is not set, and nothing reports that. A RemoteException is
        // logged, not rethrown.
        if (transferService != null) {
            try {
                transferService.setEncryptionKey(MobileContentTransferUtils.createEncryptionKey(this.pin, false));
            } catch (RemoteException re) {
                this.mLog.e("ContentTransferServerPinActivity", "Error on setEncryptionKey()", re, new Object[0]);
            }
        }
    }
}
