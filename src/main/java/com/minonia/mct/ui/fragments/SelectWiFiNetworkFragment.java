/*
 * Shows saved and in-range Wi-Fi networks in a list, connects to the one the user taps, and
 * enables the next button once a listed network reports a connection. Broadcasts registered in
 * onResume drive handleWifiIntent, which reloads the list through refreshAccessPoints and
 * loadAccessPoints and tracks connection progress through updateDetailedState. The hosting
 * activity supplies preferences, the router list, the connection handler and the next step through
 * the nested interface, and screen swaps through FragmentsReplaceableInterface. When it implements
 * neither, those lookups return null and the next and add-network clicks do nothing. wifiManager
 * is set in onActivityCreated, and the click, broadcast and refresh paths rely on that having run.
 */
package com.minonia.mct.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.R;
import com.minonia.mct.sdk.net.wifi.AccessPoint;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelectWiFiNetworkFragment extends Fragment implements
		AdapterView.OnItemLongClickListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	protected WifiManager wifiManager;
	protected TextView emptyText;
	protected TextView statusText;
	protected ListView accessPointList;
	protected Button nextButton;
	private SelectWiFiNetworkFragment$AccessPointsAdapter adapter;
	/**
	 * Latest connection info, refreshed in updateDetailedState and cleared by any Wi-Fi state
	 * change other than enabled; it is handed to each AccessPoint built from a saved
	 * configuration.
	 */
	private WifiInfo connectionInfo;
	/**
	 * Last non-null detailed state; updateDetailedState keeps the previous value when it is called
	 * with null.
	 */
	private DetailedState detailedState;

	/**
	 * Mirrors isConnected() of the latest network-state broadcast; while it is true, supplicant
	 * changes no longer overwrite detailedState, and the next button can be enabled only while it
	 * is true.
	 */
	private final AtomicBoolean connected = new AtomicBoolean(false);
	private final AtomicBoolean connectRequested = new AtomicBoolean(false);

	/**
	 * Only when this argument is true may connecting to a verified network turn off mobile data
	 * through the activity's AutoConnectionHandler.
	 */
	private boolean autoManageData = false;
	private boolean showConnectionErrorText = false;

	/**
	 * When true, setNextButtonEnabled leaves the button in its layout state.
	 */
	private boolean wifiAlwaysEnabledNextButton = false;

	protected final Handler handler = new Handler();
	protected final SelectWiFiNetworkFragment$AutoConnectionRunnable autoConnectionRunnable = new SelectWiFiNetworkFragment$AutoConnectionRunnable(
			this);

	private final IntentFilter intentFilter = new IntentFilter();
	/**
	 * Registered only between onResume and onPause, so broadcasts reach handleWifiIntent only
	 * while the fragment is resumed.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleWifiIntent(intent);
		}
	};

	/**
	 * handleWifiIntent has no branch for NETWORK_IDS_CHANGED, but that broadcast still triggers
	 * the pending-configuration check at its end.
	 */
	public SelectWiFiNetworkFragment() {
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		intentFilter.addAction("android.net.wifi.CONFIGURED_NETWORKS_CHANGE");
		intentFilter.addAction("android.net.wifi.LINK_CONFIGURATION_CHANGED");
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
	}

	/**
	 * The scan button sends message 0 to this object; Wi-Fi and connection state changes start and
	 * stop it.
	 */
	private final SelectWiFiNetworkFragment$Scanner scanner = new SelectWiFiNetworkFragment$Scanner(this, (byte) 0);

	/** Called when the fragment is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments all three flags stay false; the next-button flag falls back to its
		// current value when its key is missing.
		if (this.getArguments() != null) {
			autoManageData = this.getArguments().getBoolean("mct_auto_manage_data");
			showConnectionErrorText = this.getArguments().getBoolean("mct_enable_wifi_conn_error_text");
			wifiAlwaysEnabledNextButton = this.getArguments().getBoolean("mct_wifi_always_enabled_next_button", wifiAlwaysEnabledNextButton);
		}
	}

	/** Creates the content view of the fragment. */
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
	                         Bundle savedInstanceState) {
		// With no container no view is created and the view fields stay null, which is why later
		// methods check adapter, emptyText and nextButton.
		if (container == null) {
			return null;
		}

		View view = inflator.inflate(R.layout.select_wifi_network, null);
		statusText = (TextView) view.findViewById(R.id.wifi_status_text);
		accessPointList = (ListView) view.findViewById(R.id.wifi_access_point_list);
		adapter = new SelectWiFiNetworkFragment$AccessPointsAdapter(this, getActivity().getApplicationContext(), inflator);
		accessPointList.setAdapter(adapter);
		accessPointList.setOnItemClickListener(this);
		accessPointList.setOnItemLongClickListener(this);
		emptyText = (TextView) view.findViewById(R.id.wifi_empty_text);
		// The empty view shows whichever message refreshAccessPoints or showWifiDisabled set last.
		accessPointList.setEmptyView(emptyText);
		view.findViewById(R.id.wifi_add_network).setOnClickListener(this);
		((Button) view.findViewById(R.id.wifi_scan_button)).setOnClickListener(this);

		nextButton = (Button) view.findViewById(R.id.wifi_next_button);
		nextButton.setOnClickListener(this);
		// Starts disabled; updateDetailedState enables it once a listed network is connected.
		setNextButtonEnabled(false);
		return view;
	}


	/**
	 * Does nothing before the view exists or when the always-enabled argument is set.
	 */
	private void setNextButtonEnabled(boolean flag) {
		if (nextButton != null && !wifiAlwaysEnabledNextButton) {
			nextButton.setEnabled(flag);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.wifi_scan_button) {
			if (wifiManager.isWifiEnabled()) {
				// Dropping any queued scan message before sending a new one leaves repeated taps
				// with a single pending request.
				scanner.removeMessages(0);
				scanner.sendEmptyMessage(0);
			}
		} else if (view.getId() == R.id.wifi_next_button) {
			FragmentActivity activity = getActivity();
			if (activity instanceof SelectWiFiNetworkFragment$SelectWiFiNetworkFragmentInterface) {
				((SelectWiFiNetworkFragment$SelectWiFiNetworkFragmentInterface) activity).onNextClicked();
			}
		} else if (view.getId() == R.id.wifi_add_network) {
			// An empty bundle opens the configuration screen with no network filled in, unlike the
			// bundle built in connectToAccessPoint.
			final Bundle args = new Bundle();
			openFragment(args);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
							long id) {
		if (adapter == null) {
			return;
		}
		AccessPoint accesspoint = (AccessPoint) adapter.getItem(position);
		// Verified points, set from the router whitelist in applyRouterInfo, get a config built
		// from the stored password when they have none or already hold a key. For example, a
		// security-2 point whose config has an empty preSharedKey skips the rebuild, and
		// connectToAccessPoint then opens the configuration screen.
		if (accesspoint.isVerified()
				&& (accesspoint.getConfig() == null
				|| (accesspoint.getSecurity() == 1 && accesspoint
				.getConfig().wepKeys != null) || (accesspoint
				.getSecurity() == 2 && !TextUtils
				.isEmpty(accesspoint.getConfig().preSharedKey)))) {
			buildWifiConfiguration(accesspoint);
		}
		connectRequested.set(true);
		connectToAccessPoint(accesspoint);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
								   int position, long id) {
		return false;
	}

	/**
	 * Returns true only when a connect request reached WifiManager, either through the hidden
	 * connect method or through enableNetwork followed by reconnect, whose result is returned. A
	 * null point, a point marked available (set from the router blacklist) or one already
	 * connected returns false, and a point without usable keys opens the configuration screen and
	 * returns false.
	 */
	protected final boolean connectToAccessPoint(
			AccessPoint selectedAccessPoint) {
		if (selectedAccessPoint == null) {
			return false;
		}
		if (selectedAccessPoint.isAvailable() || selectedAccessPoint.isConnected()) {
			return false;
		}

		// Step 0. If it's an open network, create a config for it.
		if (selectedAccessPoint.getSecurity() == 0) {
			selectedAccessPoint.createWifiConfig();
		}

		// If AP is permanently disabled or doesn't have any keys then open
		// the configuration screen, so that the user can configure AP manually.
		if (selectedAccessPoint.isPermanentlyDisabled()
				|| selectedAccessPoint.getConfig() == null
				|| (selectedAccessPoint.getSecurity() == 1 && selectedAccessPoint
				.getConfig().wepKeys == null)
				|| (selectedAccessPoint.getSecurity() == 2 && TextUtils
				.isEmpty(selectedAccessPoint.getConfig().preSharedKey))) {
			// The configuration screen receives these keys; AP_IS_AUTH_ERROR later decides in
			// handleWifiIntent whether a returned configuration is added again.
			final Bundle args = new Bundle();
			args.putString("AP_SSID", selectedAccessPoint.getSsid());
			args.putString("AP_SECURITY",
					selectedAccessPoint.getSecurityString());
			args.putInt("AP_SECURITY_INT",
					selectedAccessPoint.getSecurityCode());
			args.putInt("AP_NETWORK_ID", selectedAccessPoint.getNetworkId());
			args.putInt("AP_SIGNAL", selectedAccessPoint.getLevel());
			args.putBoolean("AP_IS_AUTH_ERROR",selectedAccessPoint.isPermanentlyDisabled());
			openFragment(args);
			return false;
		}

		// Step 1. Disconnect from the current network.
		logMessage("SelectWiFiNetworkFragment",
				"connectToAccessPoint(%s)", selectedAccessPoint.getSsid());
		wifiManager.disconnect();

		// Step 2. Call the hidden connect() method in WifiManager via
		// reflection.
		try {
			// Any reflection failure, including a missing method or an exception from the invoked
			// call, lands in the catch and continues to the fallback below.
			Method connect = WifiManager.class.getDeclaredMethod("connect",
					new Class[]{WifiConfiguration.class,
							Class.forName("android.net.wifi.WifiManager$ActionListener")});
			connect.setAccessible(true);

			if (selectedAccessPoint.isVerified()) {
				FragmentActivity activity = getActivity();
				AutoConnectionHandler handler = null;
				if (activity instanceof SelectWiFiNetworkFragment$SelectWiFiNetworkFragmentInterface) {
					handler = ((SelectWiFiNetworkFragment$SelectWiFiNetworkFragmentInterface) activity)
							.getAutoConnectionHandler();
				}
				// Mobile data is switched off only for verified networks and only with
				// autoManageData set, and the activity hears of it through onAutoConnect only if
				// the toggle reports success.
				if (handler != null && autoManageData) {
					if (handler.toggleMobileData(false)) {
						activity = getActivity();
						if (activity instanceof SelectWiFiNetworkFragment$SelectWiFiNetworkFragmentInterface) {
							((SelectWiFiNetworkFragment$SelectWiFiNetworkFragmentInterface) activity)
									.onAutoConnect();
						}
					}
				}
			}
			// The listener is null, so no result comes back here; the outcome arrives later
			// through the registered broadcasts.
			connect.invoke(wifiManager, selectedAccessPoint.getConfig(), null);
			return true;
		} catch (Exception ex) {
			logMessage("SelectWiFiNetworkFragment",
					"Can't find connect() method fall back to normal flow");
		}

		// Step 3. Fallback solution, just calls enableNetwork() method in
		// WifiManager.
		if (selectedAccessPoint.getNetworkId() == -1) {
			selectedAccessPoint.setNetworkId(wifiManager
					.addNetwork(selectedAccessPoint.getConfig()));
			wifiManager.saveConfiguration();
		}
		// Passing true disables the other saved networks so the device attempts only this one.
		wifiManager.enableNetwork(
				selectedAccessPoint.getNetworkId(), true);
		return wifiManager.reconnect();
	}

	private void updateStatusText(final int size) {
		if (size > 0) {
			statusText.setText(R.string.wifi_networks_found);
		} else {
			statusText.setText(R.string.wifi_no_networks_found);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The click, broadcast and refresh paths all use this manager, so they depend on this step
		// having run.
		wifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
	}

	@Override
	public void onDestroy() {
		// Removes every callback and message queued on handler so nothing runs after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering and refreshing together means the list matches the current state without
		// waiting for a broadcast.
		MCTBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
				intentFilter);
		refreshAccessPoints();
	}

	@Override
	public void onPause() {
		super.onPause();
		MCTBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		// Scanning stays stopped after resume until a later broadcast calls startScanning.
		scanner.stopScanning();
	}

	/**
	 * Returns a sorted list in which each saved configuration appears once and each scan result
	 * either updates saved points with the same SSID or becomes a new point; AccessPoint's own
	 * ordering decides the sort.
	 */
	private List<AccessPoint> loadAccessPoints(final Context applicationContext) {
		// We need to get both configured networks and available networks in
		// range, so let's create a list to hold them. Also we need to match
		// available networks to configured ones, so let's create a multimap
		// to iterate over access points associated with a particular ssid.
		final List<AccessPoint> lista = new ArrayList<AccessPoint>();
		final SelectWiFiNetworkFragment$Multimap<String, AccessPoint> multimap = new SelectWiFiNetworkFragment$Multimap<String, AccessPoint>(this);

		// Get all configured networks first
		final List<WifiConfiguration> configurationList = wifiManager
				.getConfiguredNetworks();

		// Go through all configured networks and update access points
		// connection status.
		if (configurationList != null) {
			for (WifiConfiguration wifiConfiguration : configurationList) {
				AccessPoint accessPoint = new AccessPoint(applicationContext,
						getLog(), getPreferences(),
						showConnectionErrorText, wifiConfiguration);
				// Only points built from saved configurations receive connectionInfo and
				// detailedState here.
				accessPoint.updateConnection(connectionInfo, detailedState,
						adapter);
				lista.add(accessPoint);
				applyRouterInfo(accessPoint);
				// Insert into multimap
				multimap.putValue(accessPoint.getSsid(), accessPoint);
			}
		}

		// Get all available networks
		List<ScanResult> scanResults = wifiManager.getScanResults();
		if (scanResults != null) {
			for (ScanResult scanResult : scanResults) {
				// Skip networks without SSID and ad-hoc networks
				if (scanResult.SSID == null || scanResult.SSID.length() == 0
						|| scanResult.capabilities.contains("[IBSS]")) {
					continue;
				}

				// Skip if it's already in the saved list
				final List<AccessPoint> matches = multimap
						.getValues(scanResult.SSID);
				// found is true if any point with the same SSID accepts the result. For example,
				// with two saved Home points, a Home result that either accepts adds no row, while
				// one that neither accepts adds a third Home row.
				boolean found = false;
				for (AccessPoint accessPoint : matches) {
					if (accessPoint.updateFromScan(scanResult, adapter)) {
						found = true;
					}
				}
				if (!found) {
					// Otherwise add new item for it
					AccessPoint accessPoint = new AccessPoint(
							applicationContext, getLog(), getPreferences(),
							showConnectionErrorText, scanResult);
					lista.add(accessPoint);
					applyRouterInfo(accessPoint);
					// Scan-only points go into the multimap too, so a later result with the same
					// SSID can update this point instead of adding another row.
					multimap.putValue(accessPoint.getSsid(), accessPoint);
				}
			}
		}

		// Compare and sort items in list
		Collections.sort(lista);

		// Everything done, return the access point list
		return lista;
	}

	/**
	 * Fills the point's configuration, creating and attaching one when it is absent, and takes the
	 * key from the router list's whitelist value for the SSID; an empty password leaves any
	 * existing key in place. Security 3 and unknown values return null, and a configuration
	 * created above stays attached to the point.
	 */
	protected final WifiConfiguration buildWifiConfiguration(
			AccessPoint selectedAccessPoint) {
		WifiConfiguration wifiConfiguration;
		if (selectedAccessPoint.getConfig() != null) {
			wifiConfiguration = selectedAccessPoint.getConfig();
		} else {
			wifiConfiguration = new WifiConfiguration();
			selectedAccessPoint.setConfig(wifiConfiguration);
		}

		int security = selectedAccessPoint.getSecurity();

		if (!TextUtils.isEmpty(selectedAccessPoint.getSsid())) {
			wifiConfiguration.SSID = AccessPoint.quote(selectedAccessPoint
					.getSsid());
			// The network id is copied only along with a non-empty SSID.
			wifiConfiguration.networkId = selectedAccessPoint.getNetworkId();
		}
		RoutersList routerList = getRoutersList();
		String password = "";
		// Without a router list the password stays empty and no key is written.
		if (routerList != null) {
			password = routerList.getWhitelistValue(selectedAccessPoint
					.getSsid());
		}
		switch (security) {
			case 0:
				wifiConfiguration.allowedKeyManagement
						.set(WifiConfiguration.KeyMgmt.NONE);
				break;

			case 1:
				wifiConfiguration.allowedKeyManagement
						.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfiguration.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wifiConfiguration.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.SHARED);
				// A key of 10, 26 or 58 hex digits is stored as it is; anything else, such as
				// abc12, is wrapped in double quotes so it is read as an ASCII key.
				if (!TextUtils.isEmpty(password)) {
					int length = password.length();
					// WEP-40, WEP-104, and 256-bit WEP (WEP-232) hex keys
					if ((length == 10 || length == 26 || length == 58)
							&& password.matches("[0-9A-Fa-f]*")) {
						wifiConfiguration.wepKeys[0] = password;
					} else {
						wifiConfiguration.wepKeys[0] = '"' + password + '"';
					}
				}
				break;

			case 2:
				wifiConfiguration.allowedKeyManagement
						.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				if (!TextUtils.isEmpty(password)) {
					// Exactly 64 hex digits are stored as they are, as a ready-made key; a
					// passphrase such as mypassword is stored with quotes around it.
					if (password.matches("[0-9A-Fa-f]{64}")) {
						wifiConfiguration.preSharedKey = password;
					} else {
						wifiConfiguration.preSharedKey = '"' + password + '"';
					}
				}
				break;

			case 3:
			default:
				return null;
		}
		return wifiConfiguration;
	}

	/**
	 * Updates the list to match the current Wi-Fi state: disabled or disabling empties it and
	 * shows the disabled message, enabling empties it, unknown leaves it unchanged, and enabled
	 * loads saved and scanned networks.
	 */
	private void refreshAccessPoints() {
		// Without an activity there is no context to load the networks with.
		if (getActivity() == null) {
			return;
		}

		int state = wifiManager.getWifiState();
		switch (state) {
			case WifiManager.WIFI_STATE_DISABLED:
			case WifiManager.WIFI_STATE_DISABLING:
				showWifiDisabled();
				break;

			case WifiManager.WIFI_STATE_ENABLING:
				if (adapter != null) {
					adapter.clearAccessPoints();
					adapter.notifyDataSetChanged();
				}
				break;

			case WifiManager.WIFI_STATE_UNKNOWN:
				break;

			case WifiManager.WIFI_STATE_ENABLED:
				if (emptyText != null) {
					emptyText.setText(R.string.wifi_empty_list);
				}
				if (adapter != null) {
					List<AccessPoint> aps = loadAccessPoints(getActivity().getBaseContext());
					updateStatusText(aps.size());
					adapter.setAccessPoints(aps);
					adapter.notifyDataSetChanged();
				} else if (statusText != null) {
					updateStatusText(0);
				}
				break;
		}
	}

	/**
	 * Marks the point from the router list by SSID. A blacklisted SSID becomes available, which
	 * dims its row and makes connectToAccessPoint refuse it, and a whitelisted SSID becomes
	 * verified, which lets onItemClick build a config from the stored password. Without a router
	 * list both flags keep their values.
	 */
	private void applyRouterInfo(AccessPoint accessPoint) {
		RoutersList routersList = getRoutersList();
		if (routersList != null) {
			accessPoint.setAvailable(routersList.isBlacklisted(accessPoint
					.getSsid()));
			accessPoint.setVerified(routersList.isWhitelisted(accessPoint
					.getSsid()));
		}
	}

	private void showWifiDisabled() {
		if (adapter != null) {
			adapter.clearAccessPoints();
			adapter.notifyDataSetChanged();
		}
		if (emptyText != null) {
			emptyText.setText(R.string.wifi_disabled);
		}
		setNextButtonEnabled(false);
	}

	/**
	 * Does nothing unless the activity implements FragmentsReplaceableInterface.
	 */
	private void openFragment(Bundle args) {
		FragmentActivity activity = getActivity();
		if (activity instanceof FragmentsReplaceableInterface) {
			((FragmentsReplaceableInterface) activity).replaceFragment(args);
		}
	}

	private Log getLog() {
		Object object = getActivity();
		if (object instanceof FragmentsReplaceableInterface) {
			return ((FragmentsReplaceableInterface) object).getLog();
		}
		return null;
	}

	/**
	 * Messages are dropped when getLog finds no log.
	 */
	private void logMessage(String tag, String message, Object... args) {
		Log log = getLog();
		if (log != null) {
			log.d(tag, message, args);
		}
	}

	protected final void handleWifiIntent(Intent intent) {
		final String action = intent.getAction();
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					WifiManager.WIFI_STATE_UNKNOWN);
			// WIFI_STATE_DISABLED has no break, so it empties the list and then also runs the
			// default branch, which clears connection info and stops scanning; only ENABLED starts
			// scanning.
			switch (wifiState) {
				case WifiManager.WIFI_STATE_DISABLED:
					// Wifi was just disabled. Empty list.
					showWifiDisabled();
				default:
					connectionInfo = null;
					detailedState = null;
					scanner.stopScanning();
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					scanner.startScanning();
					break;
			}
		} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)
				|| "android.net.wifi.CONFIGURED_NETWORKS_CHANGE"
				.equals(action)
				|| "android.net.wifi.LINK_CONFIGURATION_CHANGED".equals(action)) {
			refreshAccessPoints();
		} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
			SupplicantState supplicantState = intent
					.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
			// Once a connection is reported, supplicant states stop overriding the stored detailed
			// state, but passing null still refreshes the connection info and the rows.
			if (!connected.get()) {
				updateDetailedState(WifiInfo
						.getDetailedStateOf(supplicantState));
			} else {
				updateDetailedState((DetailedState) null);
			}
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo networkInfo = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// connected is set before updateDetailedState, which needs it to enable the next
			// button.
			connected.set(networkInfo.isConnected());
			refreshAccessPoints();
			updateDetailedState(networkInfo.getDetailedState());
		} else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
			updateDetailedState((DetailedState) null);
		}
		// Runs after every broadcast handled here. A configuration found under
		// AP_WIFI_CONFIGURATION is saved and connected, and it stays in the arguments until
		// connectToAccessPoint returns true, so it is tried again on later broadcasts.
		if (getArguments() != null) {
			WifiConfiguration wifiConfiguration = getArguments().getParcelable(
					"AP_WIFI_CONFIGURATION");
			if (wifiConfiguration != null) {
				try {
					Method save = WifiManager.class
							.getDeclaredMethod(
									"save",
									new Class[]{
											WifiConfiguration.class,
											Class.forName("android.net.wifi.WifiManager$ActionListener")});
					save.setAccessible(true);
					save.invoke(wifiManager, wifiConfiguration, null);
				} catch (Exception ex) {
					logMessage("SelectWiFiNetworkFragment",
							"Can't find save() method");

					// When the hidden save method fails, the configuration is added only if
					// AP_IS_AUTH_ERROR is set or the configuration has no network id.
					if (getArguments().getBoolean("AP_IS_AUTH_ERROR")
							|| wifiConfiguration.networkId == -1) {

						wifiConfiguration.networkId = wifiManager
								.addNetwork(wifiConfiguration);
						wifiManager.saveConfiguration();
					}
				}
				// The flag is used up by the first attempt, so later attempts add the
				// configuration only when its id is still -1.
				getArguments().remove("AP_IS_AUTH_ERROR");
				Activity activity = getActivity();
				if (activity != null) {
					AccessPoint item = new AccessPoint(
							activity.getApplicationContext(), getLog(),
							getPreferences(), showConnectionErrorText,
							wifiConfiguration);
					applyRouterInfo(item);
					connectRequested.set(true);
					boolean connectHasValue = connectToAccessPoint(item);
					if (connectHasValue) {
						getArguments().remove("AP_WIFI_CONFIGURATION");
					}
				}
			}
		}
	}

	/**
	 * Refreshes the connection info and each row's connection state. Scanning stops while Wi-Fi is
	 * off or an IP address is being obtained, and starts otherwise. The next button is enabled
	 * only when some row reports connected and the last network broadcast reported a connection; a
	 * null argument keeps the previous detailedState.
	 */
	private void updateDetailedState(DetailedState detailedState) {
		int index;
		AccessPoint accessPoint;

		if (!wifiManager.isWifiEnabled()) {
			scanner.stopScanning();
			return;
		} else {
			if (detailedState == DetailedState.OBTAINING_IPADDR) {
				scanner.stopScanning();
			} else {
				scanner.startScanning();
			}
		}
		connectionInfo = wifiManager.getConnectionInfo();
		if (detailedState != null) {
			this.detailedState = detailedState;
		}
		if (adapter != null) {
			int count = adapter.getCount();
			boolean connectedLocal = false;
			// The loop visits every row instead of stopping at the first connected one, because
			// each row needs updateConnection.
			for (index = count - 1; index >= 0; --index) {
				accessPoint = (AccessPoint) this.adapter.getItem(index);
				if (accessPoint == null) continue;
				accessPoint.updateConnection(this.connectionInfo,
						this.detailedState, this.adapter);
				if (!accessPoint.isConnected()) {
					continue;
				}
				connectedLocal = true;
			}
			boolean connectedLocalAndConnected = connectedLocal && connected.get();
			setNextButtonEnabled(connectedLocalAndConnected);
		}
	}

	/**
	 * This and getRoutersList return null when the activity does not implement the nested
	 * interface; AccessPoint then receives null preferences and the router-list steps are skipped.
	 */
	private SharedPreferences getPreferences() {
		Object object = getActivity();
		if (object instanceof SelectWiFiNetworkFragment$SelectWiFiNetworkFragmentInterface) {
			return ((SelectWiFiNetworkFragment$SelectWiFiNetworkFragmentInterface) object)
					.getPreferences();
		}
		return null;
	}

	private RoutersList getRoutersList() {
		Object object = getActivity();
		if (object instanceof SelectWiFiNetworkFragment$SelectWiFiNetworkFragmentInterface) {
			return ((SelectWiFiNetworkFragment$SelectWiFiNetworkFragmentInterface) object)
					.getRoutersList();
		}
		return null;
	}

}
