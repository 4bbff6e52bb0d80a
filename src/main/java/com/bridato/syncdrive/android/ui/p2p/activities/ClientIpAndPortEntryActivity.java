/*
 * Collects an IPv4 address and a port from two text fields and enables the connect button only
 * when the address is four dot-separated integers from 0 to 255 and the port is an integer from 0
 * to 65535. Text watchers and focus listeners on both fields feed updateConnectButton, which
 * recomputes the button state and sets field errors only for a field that has held text at some
 * point and has since lost focus. Pressing connect asks transferService to prepare a "p2p"
 * transfer to that address and sends a message carrying the PIN_CREATED action string. The
 * receiver registered for that action in onResume and unregistered in onPause hides the progress
 * and either opens ClientPinEntryActivity or shows an error dialog, depending on the boolean
 * "result" extra.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.minonia.mct.sdk.MCTBroadcastManager;

public class ClientIpAndPortEntryActivity extends ContentTransferBaseActivity implements
										View.OnClickListener {
	/**
	 * Read by the listeners and by onClick; each listener reads both fields because every check
	 * needs the address and the port together.
	 */
	EditText ipAddressEdit, portEdit;
	private Button connectButton;
	/**
	 * Becomes true the first time the trimmed address is non-empty and is never reset, so a field
	 * the user has not typed in never shows an error; portEdited works the same way for the port
	 * field.
	 */
	boolean ipEdited = false;
	boolean portEdited = false;
	
	@Override
	protected final Object getLogTag() {
		return "MCT_ManualEntryTarget"; 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.V);

		setContentView(R.layout.h);

		connectButton = (Button) findViewById(R.id.aP);
		connectButton.setEnabled(false);
		connectButton.setOnClickListener(this);

		ipAddressEdit = (EditText) findViewById(R.id.aq);
		ipAddressEdit.setFocusableInTouchMode(true);

		ipAddressEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable paramEditable) {
				// The error is cleared on every edit; updateConnectButton puts it back only when
				// the field is not focused, so while typing the user sees no error.
				ipAddressEdit.setError(null);

				String ipAddress = ipAddressEdit.getText().toString().trim();
				String port = portEdit.getText().toString().trim();
				if (!ipEdited && !TextUtils.isEmpty(ipAddress)) {
					ipEdited = true;
				}
				updateConnectButton(ipAddress, port);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		ipAddressEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						String ipAddress = ipAddressEdit.getText().toString()
								.trim();
						String port = portEdit.getText().toString().trim();

						// remove error when entering data
						if (hasFocus) {
							ipAddressEdit.setError(null);
							return;
						}
						updateConnectButton(ipAddress, port);
					}
				});

		portEdit = (EditText) findViewById(R.id.bf);

		portEdit.setFocusableInTouchMode(true);
		portEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable paramEditable) {
				portEdit.setError(null);
				String ipAddress = ipAddressEdit.getText().toString().trim();
				String port = portEdit.getText().toString().trim();
				if (!portEdited && !TextUtils.isEmpty(port)) {
					portEdited = true;
				}
				updateConnectButton(ipAddress, port);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		portEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String ipAddress = ipAddressEdit.getText().toString().trim();
				String port = portEdit.getText().toString().trim();

				// remove error when entering data
				if (hasFocus) {
					portEdit.setError(null);
					return;
				}
				updateConnectButton(ipAddress, port);
			}
		});
		
		TextView tv = (TextView) findViewById(R.id.cb);
		tv.setText(mMobileContentTransferUtils.getNetworkInfoText(this));
	}

	private BroadcastReceiver pinCreatedReceiver;

	@Override
	protected void onResume() {
		super.onResume();

		// Created once and reused, so the instance unregistered in onPause is the same one
		// registered in onResume.
		if (this.pinCreatedReceiver == null)
			this.pinCreatedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					hideProgress();

					// A missing "result" extra defaults to false and is handled as a failure,
					// showing the error dialog.
					boolean ipIsValid = intent.getBooleanExtra("result", false);
					if (ipIsValid) {
						startActivity(createIntent(ClientPinEntryActivity.class));
					} else {
						showErrorDialog(getString(R.string.bw), getString(R.string.bv));
					}
				}
			};

		// init is called before both register and unregister.
		MCTBroadcastManager.init(this);
		MCTBroadcastManager.registerReceiver(this.pinCreatedReceiver, new IntentFilter(
				"com.minonia.p2p.PIN_CREATED_ON_SERVER_INTENT"));
		recordLinkType("manual");
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MCTBroadcastManager.init(this);
		MCTBroadcastManager.unregisterReceiver(this.pinCreatedReceiver);
	}

	/**
	 * Accepts 0 to 65535 inclusive: "65535" returns true, "65536" returns false, and "80a" or an
	 * empty string throws NumberFormatException, which is caught so the method returns false.
	 */
	private static boolean checkIfIntIsBetween0And65536(String numberAsString) {
		try {
			int number = Integer.valueOf(numberAsString);
			if ((number <= 65535) && (number >= 0)) {
				return true;
			}
		} catch (NumberFormatException e) {
		}
		return false;
	}

	private static boolean isValidIpAddress(String ipAddress) {
		if (ipAddress.length() > 0) {
			String[] ipNumbers = ipAddress.split("\\.");
			if (ipNumbers.length == 4) { // check if string is a valid ip i.e
											// has four integers between 0 and
											// 255 separated by dots
				for (String number : ipNumbers) {
					try {
						int parsedNumber = Integer.valueOf(number);
						if (parsedNumber < 0 || parsedNumber > 255) {
							return false;
						}
					} catch (NumberFormatException e) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Enables or disables the button on every call but only ever sets errors; clearing them is
	 * left to the text and focus listeners.
	 */
	protected final void updateConnectButton(final String ipAddress,
			final String port) {
		boolean isValidIpAddress = isValidIpAddress(ipAddress);

		boolean isValidPortAddress = checkIfIntIsBetween0And65536(port);

		// Enable the Connect Button if both IP and port are valid
		if (isValidIpAddress && isValidPortAddress) {
			connectButton.setEnabled(true);
		} else {
			connectButton.setEnabled(false);
			// An error is shown only when the address is invalid, its field is not focused and the
			// user has typed into it before.
			if (!isValidIpAddress && !ipAddressEdit.isFocused() && ipEdited) {
				ipAddressEdit.setError(getString(R.string.cM));
			}

			if (!isValidPortAddress && !portEdit.isFocused() && portEdited) {
				portEdit.setError(getString(R.string.cO));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Trimmed the same way as in the listeners, so the text parsed here is the text that was
		// validated.
		final String ipAdress = ipAddressEdit.getText().toString().trim();
		final String portNumber = portEdit.getText().toString().trim();
		showProgressMessageRes(R.string.gM);
		// The button is enabled only while the current trimmed port passed
		// checkIfIntIsBetween0And65536, whose Integer.valueOf parses by the same rules as
		// parseInt.
		final int port = Integer.parseInt(portNumber);

		try {
			transferService
					.prepareTransfer("p2p", ipAdress, port, getResources()
							.getBoolean(R.bool.O));

			// The action string passed here is the one the pinCreatedReceiver filter listens for.
			transferService.sendMessage(4, "someText",
					"com.minonia.p2p.PIN_CREATED_ON_SERVER_INTENT");
		} catch (RemoteException e) {
			// A remote failure is only logged, under the same tag getLogTag returns.
			mLog.error("MCT_ManualEntryTarget", "Error on prepareTransfer()", e);
		}
	}

}
