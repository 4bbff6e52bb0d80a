/*
 * Takes a voucher code either typed into a field or read by the QR scanner view, checks it off the
 * UI thread, then opens the end screen or shows an error. Both input paths meet in validateCode,
 * which rejects empty codes and offline devices before starting a VoucherAsyncTask. The progress
 * dialog doubles as a busy flag: it is created in onPreExecute and cleared in onPostExecute or
 * onPause, and validateCode does nothing while it exists. The QR view is set up in onCreate and
 * onResume and released in onPause.
 */
package com.bridato.syncdrive.android.ui.p2p.vouchers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MctAbstractStartupActivity;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.mct.sdk.controls.QRSurfaceView;
import com.minonia.util.Log;

import javax.inject.Inject;

public class MctVoucherEntryActivity extends MctAbstractStartupActivity {

    static final String TAG = "MctVoucherEntryActivity";

    EditText codeInput;
    QRSurfaceView qrSurfaceView;
    VoucherHandler voucherHandler;

    /**
     * Package visibility lets the generated inject adapter assign these fields directly.
     */
    @Inject HttpRequest mHttpRequest;
    @Inject Log mLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mct_voucher_entry);
        setActionBarTitle(R.string.mct_voucher_title);

        // mLog and mHttpRequest are passed as they are at this point, so injection must already
        // have run.
        voucherHandler = new VoucherHandler(this, mLog, mHttpRequest);

        // Called again in onResume, where the null check inside skips the setup unless onPause has
        // released the view.
        getAutoConnectionHandler();

        View autoConnectHelpButton = findViewById(R.id.voucher_help_button);
        autoConnectHelpButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), MctVoucherActivityHelp.class);
                        startActivity(intent);
                    }
                });

        codeInput = (EditText) findViewById(R.id.voucher_code_input);
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the validate button only while the field holds text; it starts disabled
                // at the end of onCreate because the field is empty then.
                if(TextUtils.isEmpty(codeInput.getText())) {
                    findViewById(R.id.voucher_validate_button).setEnabled(false);
                }
                else {
                    findViewById(R.id.voucher_validate_button).setEnabled(true);
                }
            }
        });

        View viewButton = findViewById(R.id.voucher_validate_button);
        viewButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        validateCode(codeInput.getText().toString());
                    }
                });

        viewButton.setEnabled(false);
    }

    private void getAutoConnectionHandler() {
        // Finds the QR view, makes it a square half the screen height, centres it and registers
        // the callback that sends each scanned code to validateCode; nothing happens while
        // qrSurfaceView is already set.
        if (qrSurfaceView == null) {

            /* Look up the QR scanner view if it is not set yet */
              qrSurfaceView = (QRSurfaceView) findViewById(R.id.qr_surface_view);

              /* Set the size of the SurfaceView in function of the actual screen */
              final int heightTarget = getResources().getDisplayMetrics().heightPixels / 2;
              // For example, a display 1920 pixels high gives a 960 by 960 view.
              final int H = heightTarget;

              RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(H,H);
              // -1 is RelativeLayout.TRUE, which turns the centring rule on.
              rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
              qrSurfaceView.setLayoutParams(rlp);

              qrSurfaceView.setCallback(new QRSurfaceView.Callback() {
                @Override
                public final void onQrCodeResult(String code) {
                    // An exception from validating a scanned code is logged together with the code
                    // and does not propagate out of the scanner callback.
                    try {
                        validateCode(code);
                    }
                    catch (Exception e) {
                        mLog.e(TAG, "ERROR in QRCode recognition: %s", e, code);
                        return;
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAutoConnectionHandler();
    }

    @Override
    protected void onPause() {
        if (qrSurfaceView != null) {
            // Dropping the reference makes the next onResume look the view up again and register a
            // new callback.
            qrSurfaceView.stopPreview();
            qrSurfaceView = null;
        }
        // Clearing the dialog here also clears the busy flag that validateCode checks.
        dismissProgressDialog();

        super.onPause();
    }

    @Override
    protected final Object getLogTag() {
        return MctVoucherEntryActivity.class.getSimpleName();
    }

    private void showErrorDialog(int iError) {
        Intent intent = new Intent(getApplicationContext(), WarningResultActivity.class);

        intent.putExtra("TITLE_FULL", getString(R.string.mct_voucher_error_title));
        // Maps the codes shared with VoucherHandler to messages: -10 invalid, -11 no connection,
        // -12 empty. Any other value, such as an HTTP status of 500, is formatted into the generic
        // error text.
        switch (iError) {
            case -10:
                intent.putExtra("BODY_FULL", getString(R.string.mct_voucher_error_invalid));
                break;
            case -11:
                intent.putExtra("BODY_FULL", getString(R.string.mct_voucher_error_no_connection));
                break;
            case -12:
                intent.putExtra("BODY_FULL", getString(R.string.mct_voucher_error_empty));
                break;
            default:
                intent.putExtra("BODY_FULL", String.format(getString(R.string.mct_voucher_error_code), iError));
                break;
        }
        intent.putExtra("BUTTON", R.string.mct_voucher_error_button);

        // NO_HISTORY keeps the warning screen off the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public final void showProgressMessageRes(int messageID) {
        String message = getString(messageID);
        // Storing the dialog in progressDialog marks a validation as running until
        // dismissProgressDialog sets it back to null.
        progressDialog = new ProgressDialog(MctVoucherEntryActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot close it and submit another code while the request
        // runs.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public final void dismissProgressDialog() {
        //stop progress dialog if active
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void validateCode(final String code) {
        // Stops overlapping requests, for example a QR scan that arrives while a typed code is
        // still being checked.
        if (progressDialog == null) {
            if (!TextUtils.isEmpty(code)) {
                boolean connected = false;
                // A missing ConnectivityManager or no active network counts as offline, which
                // leads to error -11.
                ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    connected = networkInfo != null && networkInfo.isConnected();
                }
                if (connected) {
                    // execute runs onPreExecute on this thread before it returns, so the dialog,
                    // and with it the guard above, is in place before any later call.
                    new VoucherAsyncTask(this).execute(code);
                } else {
                    showErrorDialog(-11);
                }
            } else {
                showErrorDialog(-12);
            }
        } else {
            mLog.d(TAG, "validateCode already in progress");
        }
    }

    /**
     * Runs validateVoucher on a background thread and handles the result on the UI thread. It
     * holds the activity to reach its handler, log and dialog.
     */
    public static class VoucherAsyncTask extends AsyncTask {

        final MctVoucherEntryActivity entryActivity;

        protected VoucherAsyncTask(MctVoucherEntryActivity activity) {
            entryActivity = activity ;
        }
        @Override
        protected Object doInBackground(final Object... params) {
            // params[0] is the code string passed to execute, and the result is one of
            // VoucherHandler's codes, with 0 meaning accepted.
            Integer iRes = entryActivity.voucherHandler.validateVoucher((String) params[0]);
            entryActivity.mLog.d(TAG, "VoucherAsyncTask doInBackground : %d", iRes);
            return iRes;
        }

        @Override
        protected void onPostExecute(Object res) {
            Integer iRes = (Integer) res;
            entryActivity.dismissProgressDialog();
            // Only 0 counts as success; null or any other code goes to the error dialog.
            if (iRes != null && iRes == 0) {
                // voucher accepted, move on to the end screen
                if (entryActivity.qrSurfaceView != null) {
                    entryActivity.qrSurfaceView.stopPreview();
                    // Nulling the field here lets onPause skip its own stopPreview call.
                    entryActivity.qrSurfaceView = null;
                }
                Intent intent = new Intent(entryActivity.getApplicationContext(), MctVoucherActivityEnd.class);
                entryActivity.startActivity(intent);
                entryActivity.finish();
            }
            else {
                entryActivity.showErrorDialog(iRes);
            }
        }

        @Override
        protected void onPreExecute() {
            entryActivity.showProgressMessageRes(R.string.mct_voucher_validating);
        }
    }

}
