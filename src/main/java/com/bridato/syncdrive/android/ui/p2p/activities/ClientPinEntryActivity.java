/*
 * Reads an access code from a text field and, when Enter is pressed, connects through
 * transferService on a new background thread. The typed code is stored in accessCode and parsed
 * into the service's passcode, then connectWithAccessCode is called with it and 10000. If the
 * service then reports connected, connectToSource downloads server content with the same parsed
 * code and the Android OS name; otherwise a titled message is shown on the UI thread. The other
 * base-class hooks are empty or return fixed values, and pairing errors are shown as short toasts.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.p2p.events.SourceInfo;
import com.minonia.p2p.events.SourceInfo$Os;

public class ClientPinEntryActivity extends MctContentRetrievingAbstractActivity
    implements View.OnKeyListener {
    /**
     * Null until the first Enter press; each press overwrites it before the worker thread starts.
     */
    String accessCode = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.i);
        setActionBarTitle(R.string.X);

        // Sets the KeyListener on the accessCode field
        EditText field = (EditText) findViewById(R.id.bd);
        // The activity itself handles keys for the access code field, through onKey.
        field.setOnKeyListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        beginInstrumentation("TargetAccessCodeView");
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_PinEntryTarget";
    }

    @Override
    protected final String getSourceSsid() {
        return "";
    }

    @Override
    protected final void connectToSource() {
        // The enum constant's name serves as the hardware display name passed to
        // downloadServerContent.
        String hardwareDisplayName = SourceInfo$Os.android.toString();
        // Runs on the worker thread started in onKey, and only after isConnected returned true;
        // the code is parsed exactly as it was for setPasscode.
        downloadServerContent(null, 0,
                MobileContentTransferUtils.parseAccessCode(accessCode, false),
                hardwareDisplayName);
    }

    @Override
    protected final void prepareForRetrieval() {
    }

    @Override
    public final void onConnected(int activeNetworkType) {

    }

    @Override
    protected final void showPairingError(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onDisconnected() {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter is handled; key-up and other keys return false so the
        // EditText handles them itself.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            // Kept in a field because the worker thread and connectToSource read it.
            accessCode = ((EditText) v).getText().toString();
            // The remote calls, including the one given 10000, run off the UI thread; the failure
            // message is posted back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The typed code's key, before the first encrypted request (isConnected).
                        transferService.setPasscode(MobileContentTransferUtils.parseAccessCode(accessCode, false));
                        transferService.connectWithAccessCode(
                                10000,
                                accessCode);
                        if (!transferService.isConnected()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showTitledMessage(getString(R.string.by));
                                }
                            });
                        } else {
                            connectToSource();
                        }
                    } catch (RemoteException e) {
                        mLog.error("ClientPinEntryActivity", "ERROR on prepareTransfer()", e);
                    }
                }
            }).start();
            // Consumes the Enter key-down so the field does not also act on it.
            return true;
        }
        return false;
    }

}
