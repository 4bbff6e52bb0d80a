package com.bridato.syncdrive.android.ui.p2p.vouchers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

/**
 * Help screen of the voucher entry: tells where the voucher code is found.
 */
public class MctVoucherActivityHelp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mct_voucher_title);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.mct_voucher_help);
        setContentView(text);
    }
}
