/*
 * Shows the last screen of the voucher flow after a code has been accepted. Its only button leads
 * on to the QR code scanning screen.
 */
package com.bridato.syncdrive.android.ui.p2p.vouchers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MCTQRCodeScanning;

public class MctVoucherActivityEnd extends ContentTransferBaseActivity {
    @Override
    protected final Object getLogTag() {
        return MctVoucherActivityEnd.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mct_voucher_end);
        setActionBarTitle(R.string.mct_voucher_title);

        View finishButton = findViewById(R.id.voucher_end_button);
        finishButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), MCTQRCodeScanning.class);
                        // Finishing right after starting the scanner takes this screen off the
                        // back stack, so Back from the scanner does not return here.
                        startActivity(intent);
                        finish();
                    }
                });
    }

}
