/*
 * Collects the settings for joining a Wi-Fi network and hands back a WifiConfiguration, either for
 * a network described in the fragment arguments or for one typed in by hand. onCreate reads the
 * arguments, and onCreateView picks the known-network or new-network layout depending on whether
 * the SSID is empty. It also registers this fragment for text edits, spinner choices, the
 * show-password checkbox and both buttons. Edits and spinner choices lead to updateConnectButton,
 * which enables Connect only when the input is complete. A click passes a Bundle, or null on
 * cancel, through returnResult to a host activity that implements FragmentsReplaceableInterface.
 */
package com.minonia.mct.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.minonia.mct.sdk.R;

public class SetupWiFiNetworkFragment extends Fragment implements TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    protected String ssid = "";
    protected String security = "";
    /**
     * Security index shared with the spinner positions: 0 sets KeyMgmt.NONE, 1 fills wepKeys, 2
     * uses WPA_PSK, 3 adds no settings, and any other value yields a null configuration.
     */
    protected int securityType = 0;
    protected int signalLevel = 0;
    /**
     * Copied into the configuration only for a known network; -1 is kept when the argument is
     * absent.
     */
    protected int networkId = -1;
    /**
     * Not used here beyond being returned unchanged in the result Bundle.
     */
    protected boolean authError = false;

    protected EditText ssidInput;
    protected EditText passwordInput;
    protected View securityLayout;
    protected Spinner securitySpinner;
    protected Button connectButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key gives null, which TextUtils.isEmpty treats like an empty string, so
            // the fragment then shows the new-network form.
            ssid = getArguments().getString("AP_SSID");
            security = getArguments().getString("AP_SECURITY");

            securityType = getArguments().getInt("AP_SECURITY_INT", securityType);
            signalLevel = getArguments().getInt("AP_SIGNAL", signalLevel);
            networkId = getArguments().getInt("AP_NETWORK_ID", networkId);
            authError = getArguments().getBoolean("AP_IS_AUTH_ERROR", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is built, so connectButton stays null and updateConnectButton
        // returns early.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.setup_wifi_network, null);

        View knownNetwork = view.findViewById(R.id.known_network_layout);
        View newNetwork = view.findViewById(R.id.new_network_layout);
        securityLayout = view.findViewById(R.id.security_layout);

        // In this branch ssidInput and securitySpinner are never assigned, so onClick and
        // updateConnectButton test ssid before touching them.
        if (!TextUtils.isEmpty(ssid)) {
            knownNetwork.setVisibility(View.VISIBLE);
            newNetwork.setVisibility(View.GONE);

            TextView ssidLabel = ((TextView)view.findViewById(R.id.ssid_text));
            ssidLabel.setText(ssid);

            String[] signalLevels = getActivity().getResources().getStringArray(R.array.wifi_signal_levels);
            // Bounds check against the resource array; for example, signalLevel 3 shows the fourth
            // entry only if the array has at least four.
            if (signalLevel >= 0 && signalLevel < signalLevels.length) {
                ((TextView)view.findViewById(R.id.signal_text)).setText(signalLevels[signalLevel]);
            }

            ((TextView)view.findViewById(R.id.security_text)).setText(security);
        } else {
            knownNetwork.setVisibility(View.GONE);
            newNetwork.setVisibility(View.VISIBLE);

            ssidInput = (EditText)view.findViewById(R.id.ssid_input);
            ssidInput.addTextChangedListener(this);

            securitySpinner = (Spinner)view.findViewById(R.id.security_spinner);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    getActivity().getBaseContext(), R.array.wifi_security_types, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            securitySpinner.setAdapter(adapter);
            securitySpinner.setOnItemSelectedListener(this);

            // Hidden while the spinner is at position 0; onItemSelected shows it for any other
            // choice.
            securityLayout.setVisibility(View.GONE);
        }

        // The password field exists in both layouts, so it is wired after the branch.
        passwordInput = (EditText)view.findViewById(R.id.password_input);
        passwordInput.addTextChangedListener(this);

        ((CheckBox) view.findViewById(R.id.show_password_checkbox)).setOnCheckedChangeListener(this);

        ((Button)view.findViewById(R.id.cancel_button)).setOnClickListener(this);

        connectButton = (Button)view.findViewById(R.id.connect_button);
        connectButton.setOnClickListener(this);

        // Sets the initial enabled state before any edit or spinner event has arrived.
        updateConnectButton();

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_button) {
            returnResult(null);
        } else if (view.getId() == R.id.connect_button) {
            Bundle configBundle = new Bundle();
            WifiConfiguration newConfig = new WifiConfiguration();

            // A known network uses the security from the arguments, while a typed-in network uses
            // the spinner position.
            int security = securityType;
            if (!TextUtils.isEmpty(ssid)) {
                newConfig.SSID = quote(ssid);
                newConfig.networkId = networkId;
            } else {
                newConfig.SSID = quote(ssidInput.getText().toString());
                // Hand-entered networks are flagged as hidden SSIDs.
                newConfig.hiddenSSID = true;
                security = securitySpinner.getSelectedItemPosition();
            }

            switch (security) {
                case 0:
                    newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    break;
                case 1:
                    newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    newConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    newConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

                    // An empty password leaves wepKeys[0] unset.
                    if (passwordInput.length() != 0) {
                        int length = passwordInput.length();
                        String password = passwordInput.getText().toString();
                        // Hex keys of 10, 26 or 58 digits are stored bare, anything else is stored
                        // quoted; "0123456789" stays as is, while "secret" becomes "\"secret\"".
                        if ((length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]*")) {
                            newConfig.wepKeys[0] = password;
                        } else {
                            newConfig.wepKeys[0] = '\"' + password + '\"';
                        }
                    }
                    break;
                case 2:
                    newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    if (passwordInput.length() != 0) {
                        String password = passwordInput.getText().toString();
                        // Exactly 64 hex digits are stored bare as a raw key, and any other text
                        // is quoted as a passphrase.
                        if (password.matches("[0-9A-Fa-f]{64}")) {
                            newConfig.preSharedKey = password;
                        } else {
                            newConfig.preSharedKey = '\"' + password + '\"';
                        }
                    }
                    break;
                case 3:
                    // configuration is passed on without further security settings
                    break;
                default:
                    // An unrecognised security value still returns a Bundle, but with a null
                    // configuration under the key.
                    newConfig = null;
                    break;
            }

            configBundle.putParcelable("AP_WIFI_CONFIGURATION", newConfig);
            configBundle.putBoolean("AP_IS_AUTH_ERROR", authError);

            returnResult(configBundle);
        }
    }

    private void hideKeyboard() {
        final Activity activity = getActivity();
        // Does nothing once the fragment has no activity or view.
        if (activity != null && getView() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getApplicationWindowToken(), 0);
        }
    }

    private void returnResult(Bundle data) {
        FragmentActivity activity = getActivity();
        // If the activity lacks the interface, the result is dropped and the keyboard is left
        // open.
        if (activity instanceof FragmentsReplaceableInterface) {
            ((FragmentsReplaceableInterface)activity).replaceFragment(data);
            // The keyboard is hidden only after the result has been handed over.
            hideKeyboard();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable e) {
        updateConnectButton();
    }

    /**
     * Connect is disabled when a needed password is too short. For example, a new network with
     * spinner position 2 and a 7-character password stays disabled, while 8 characters enable it
     * if the SSID is not empty.
     */
    private void updateConnectButton() {
        if (connectButton == null) {
            return;
        }

        boolean enabled = true;

        if (TextUtils.isEmpty(ssid)){
            // The visibility check stands in for "position is not 0", since onItemSelected hides
            // the layout exactly then.
            if (securityLayout.getVisibility() == View.VISIBLE
                    && ((securitySpinner.getSelectedItemPosition() == 1 && passwordInput.length() == 0)
                    || (securitySpinner.getSelectedItemPosition() == 2 && passwordInput.length() < 8))) {
                enabled = false;
            }

            // A typed-in network always needs a non-empty SSID, whatever security is chosen.
            if (ssidInput.length() == 0) {
                enabled = false;
            }
        } else if (securityType == 1 && passwordInput.length() == 0
                || securityType == 2 && passwordInput.length() < 8) {
            enabled = false;
        }

        connectButton.setEnabled(enabled);
    }

    private static String quote(String s) {
        return '\"' + s + '\"';
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 needs no password, so the security fields are hidden.
        if (position == 0) {
            securityLayout.setVisibility(View.GONE);
        } else {
            securityLayout.setVisibility(View.VISIBLE);
        }
        updateConnectButton();
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // A null method shows the password in plain text, and the caret position is saved before
        // the swap and restored after it.
        PasswordTransformationMethod method = isChecked ? null : PasswordTransformationMethod.getInstance();
        int position = passwordInput.getSelectionStart();
        passwordInput.setTransformationMethod(method);

        if (passwordInput instanceof EditText) {
            passwordInput.setSelection(position);
        }
    }
}
