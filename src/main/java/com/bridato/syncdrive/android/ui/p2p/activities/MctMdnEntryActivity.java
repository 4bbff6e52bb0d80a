/*
 * Screen where the user confirms or enters an mdn, prefilled from getLine1Number or from the value
 * last saved under manual_mdn. Pressing Enter in the field or the confirm button calls submitMdn.
 * submitMdn validates the digits and checks the network and the carrier pattern. On success it
 * saves the number, adds it to the collection's account and finishes with RESULT_OK and the number
 * as the manual_mdn extra. The result starts as RESULT_CANCELED, so backing out returns no number.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.DataCollectorHandler;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.mct.utils.MctUtils;

public class MctMdnEntryActivity extends ContentTransferBaseActivity implements View.OnKeyListener{

	private TextView mdnInput = null;
	private Button confirmButton;
	/**
	 * Forces the soft keyboard open before the layout is set. A prefilled number that fails the
	 * carrier pattern shows the network warning at once, but only when the layout has a confirm
	 * button. The button is hidden unless show_mdn_confirm_button is true, which leaves Enter as
	 * the way to submit.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final int eResId = R.string.mdn_entry_title;
		setActionBarTitle(eResId);

		setActionBarElevation(false);
		final InputMethodManager inputMgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		
		setContentView(R.layout.mdn_entry);
		 
		mdnInput = (TextView) findViewById(R.id.mdn_input);

		mdnInput.setOnKeyListener(this);
		// The prefill uses the normalized line number. If that is empty, it uses the value last
		// saved by persistManualMdn.
		String mdn = mTelephonyManager.getLine1Number();
		mdn = stripNonDigits(mdn);

		if (!TextUtils.isEmpty(mdn)) {
			mdnInput.setText(mdn);
		}else{
			mdn = mPreferencesEndPoint.getString("manual_mdn");
			if(!TextUtils.isEmpty(mdn)){
				mdnInput.setText(mdn);
			}
		}
		
		confirmButton = (Button) findViewById(R.id.confirm_button);

        // react to pressing the next button
        if (confirmButton != null)
        {
            confirmButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    submitMdn();
                }
            });

            if (!TextUtils.isEmpty(mdn) && !isCarrierMdn(mdn)) {
            	showNetworkError();
			}
            confirmButton.setVisibility(View.GONE);
        }
        if(getResources().getBoolean(R.bool.show_mdn_confirm_button))
        {
        	confirmButton.setVisibility(View.VISIBLE);
        }

		// The default result, kept unless submitMdn finishes with RESULT_OK.
		setResult(RESULT_CANCELED);
	}

	/**
	 * Back finishes the screen here and then still passes the key to super; other keys go straight
	 * to super.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
		default:
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only an Enter key-down submits. The key is consumed unless submitMdn returns false.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean isHandled = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				isHandled = submitMdn();
				break;
			}
		}

		return isHandled;
	}

	/**
	 * Returns true whenever it acted on the input: the invalid-number toast, the non-carrier
	 * warning, or a successful finish. Only the no-network dialog, shown when Wi-Fi is both
	 * disconnected and disabled, returns false. The carrier check is skipped when
	 * network_check_disabled is true. For example, 0123456789 passes the length check but, with
	 * the carrier check on, shows the warning and the screen stays open.
	 */
	final boolean submitMdn() {
		boolean isSuccess = false;

		String mdn = mdnInput.getText().toString().trim();
		mdn = stripNonDigits(mdn);

		if (isValidMdn(mdn)) {
            if (mWifiStatusProvider != null && !mWifiStatusProvider.isWifiConnected() && !mWifiStatusProvider.isWifiEnabled()) {
                showErrorDialog(R.string.no_network_title, R.string.no_network_message, MctUtils.getAppLabel(this.getApplicationContext()));
            } else {
                // for the default - disabled network case we do should not dismiss ui
                if (!getResources().getBoolean(R.bool.network_check_disabled) && !isCarrierMdn(mdn)) {
                    showNetworkError();
                    isSuccess = true;
                } else {
                    // finish with result
                    persistManualMdn(mdn);
                    if (confirmButton != null)
            		{
            			getWindow().setSoftInputMode(
            					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            		}
                    Intent result = new Intent();
                    result.putExtra("manual_mdn", mdn);

                    setResult(RESULT_OK, result);
                    isSuccess = true;
                    finish();
                }
            }
		} else {
			Toast.makeText(this.getApplicationContext(),
					R.string.invalid_mdn,
					Toast.LENGTH_LONG).show();
			isSuccess = true;
		}

		return isSuccess;
	}

	/**
	 * Saves the number where onCreate looks for the prefill. It then fills the collection's
	 * account while holding the wrapper's lock, so no other holder of that lock changes the
	 * wrapper at the same time.
	 */
	private void persistManualMdn(String mdn) {
		mLog.debug(getLogTag().toString(), "persistManualMdn(%s)", mdn);

		// persist entered manual mdn
		mPreferencesEndPoint.putString("manual_mdn", mdn);

		mLog.debug(getLogTag().toString(),
				"persistManualMdn(%s): Calling DataCollectorHandler.populate for %s",
				mdn, mdn);
		synchronized (mDataCollectionWrapper) {
			DataCollectorHandler.populateAccount(this,
					mDataCollectionWrapper.getCollection().getAccount(), mdn,
					isSessionOwner());
		}
	}

	/**
	 * Only the length of the digit string is checked, with at least 10 needed. For example, 9
	 * digits fail, while 12 digits pass here but fail isCarrierMdn.
	 */
	private boolean isValidMdn(String mdn) {
		boolean isValid = mdn != null && mdn.length()>=10;

		mLog.debug(getLogTag().toString(), "isValidMdn(%s): %b", mdn, isValid);

		return isValid;
	}

	/**
	 * A carrier number is a ten-digit North American number (area code and exchange not starting
	 * with 0 or 1), with or without the leading country code 1.
	 */
	private boolean isCarrierMdn(String mdn) {
		// Only an 11-digit number starting with 1 loses that digit. For example, 15552345678
		// becomes 5552345678, which matches, while 0123456789 fails on its first digit.
		String number = mdn.length() == 11 && mdn.charAt(0) == '1' ? mdn.substring(1) : mdn;
		boolean isCarrier = number.matches("[2-9]\\d{2}[2-9]\\d{6}");

		mLog.debug(getLogTag().toString(), "isCarrierMdn(%s): %b", mdn, isCarrier);

		return isCarrier;
	}

	/**
	 * True when this session runs as the device's owner (the primary user, serial 0): only then is
	 * the phone's own line data put into the account.
	 */
	private boolean isSessionOwner() {
		// A missing UserManager counts as the owner.
		UserManager userManager = (UserManager) getSystemService(USER_SERVICE);
		return userManager == null
				|| userManager.getSerialNumberForUser(android.os.Process.myUserHandle()) == 0;
	}

	/**
	 * Not cancelable, so only OK closes it; the screen stays open for a corrected number.
	 */
	private void showNetworkError() {
		mLog.debug(getLogTag().toString(), "showCarrierNetworkError");

		String msg = getString(R.string.network_error_message);
		String title = getString(R.string.network_error_title);
		String positiveButtonText = getResources().getString(R.string.ok);
		DialogDetails det = new DialogDetails(this, MessageType.WARNING, title, msg, positiveButtonText, null);
		det.setCancelable(false);
		det.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
			}
		});

		DialogFactory.createSimpleDialog(det).show();
	}
	
	@Override
	protected final Object getLogTag() {
		return "MCT_MdnEntryTarget";
	}

	/**
	 * For request code 49502, a RESULT_OK finishes this screen as well; other request codes go to
	 * super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 49502:                     
			if (resultCode == RESULT_OK) {    
				this.finish();
			} 
			break;		
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}

	}

	
	/**
	 * The keyboard is set to hidden only when the layout has a confirm button.
	 */
	@Override
    protected void onPause()
    {
        super.onPause();
        if (confirmButton != null)
        {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }
}
