package com.vallevel.service.impl;

import com.vallevel.service.ServiceParserConfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.BAbstractServiceComponent;
import com.vallevel.service.DeviceService;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.IDatabaseComponent;
import com.vallevel.service.IServiceManager;
import com.vallevel.service.ServiceParserConfig.TServiceParameters;
import com.vallevel.service.ShareObject;
import com.vallevel.tools.SharedPreferencesManager;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Service implementation component for service: PhoneStateManager. Manage the
 * SIM states and network states.
 */
public class PhoneStateManager extends BAbstractServiceComponent implements
		NetworkManager.NetworkEventListener {

	/**
	 * The component name.
	 */
	public static final String NAME = "PhoneStateManager";
	/**
	 * The tag of this class.
	 */
	private static final String TAG = "PhoneStateManager - ";
	private static final String PREFS_FILE_NAME = "phonestatemanagerprefsfile";
	final static boolean LOCAL_DEBUG = DeviceService.debugEnabled;
	protected static String PREFS_SRV_SIM_NUMBER = "SimNumber";
	/**
	 * The debug sim mcc value.
	 */
	public static final int DEBUG_SIM_MCC_VALUE = 208; // France
	/**
	 * The debug sim mnc value.
	 */
	public static final int DEBUG_SIM_MNC_VALUE = 1;
	/**
	 * The Constant SIM_MCC_Canada.
	 */
	public static final int SIM_MCC_Canada = 302;
	/**
	 * The Constant SIM_MCC_US.
	 */
	public static final int SIM_MCC_US = 310;
	/**
	 * The Constant ACTION_SIM_READY_RESULT.
	 */
	public static final String ACTION_SIM_READY_RESULT = "service."
			+ "impl.PhoneStateManager.simready";
	/**
	 * The Constant MESSAGE_SIM_NUMBER.
	 */
	public static final String MESSAGE_SIM_NUMBER = "simnumber";
	/**
	 * The Constant MESSAGE_SIM_SWAP.
	 */
	public static final String MESSAGE_SIM_SWAP = "simswap";
	/**
	 * The Constant SIM_MCC_UNKNOWN.
	 */
	protected final static int SIM_MCC_UNKNOWN = 0;
	/**
	 * The Constant SIM_MCC_FR.
	 */
	protected final static int SIM_MCC_FR = 1;
	/**
	 * The Constant SIM_MCC_UK.
	 */
	protected final static int SIM_MCC_UK = 2;
	/**
	 * The Constant SIM_MCC_ES.
	 */
	protected final static int SIM_MCC_ES = 3;
	/**
	 * The Constant SIM_MCC_OTHER.
	 */
	protected final static int SIM_MCC_OTHER = 4;

	/**
	 * The Constant PREFS_SIM_MCC.
	 */
	protected final static String PREFS_SIM_MCC = "simmcc";
	/**
	 * The Constant ACTION_SIM_STATE_CHANGED.
	 */
	public static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
	/**
	 * The Constant PARAM_INTENT_SIM_ID.
	 */
	public static final String PARAM_INTENT_SIM_ID = "sim_id";
	/**
	 * The Constant MESSAGE_SIM_NETWORK.
	 */
	public static final String MESSAGE_SIM_NETWORK = "simNetwork";
	/**
	 * The Constant MESSAGE_SIM_MCC_MNC.
	 */
	public static final String MESSAGE_SIM_MCC_MNC = "simMccMnc";
	/**
	 * The Constant MESSAGE_SIM_COUNTRY.
	 */
	public static final String MESSAGE_SIM_COUNTRY = "simCountry";
	/**
	 * The Constant PHONESTATE_SHARE_OBJECT.
	 */
	public static final String PHONESTATE_SHARE_OBJECT = "PhoneStateShareObject";
	/**
	 * The Constant SIM_MCC_208.
	 */
	public static final String SIM_MCC_208 = "208";
	/**
	 * The Constant SIM_MCC_214.
	 */
	public static final String SIM_MCC_214 = "214";
	/**
	 * The Constant SIM_MCC_234.
	 */
	public static final String SIM_MCC_234 = "234";
	/**
	 * The Constant SIM_MCC_260.
	 */
	public static final String SIM_MCC_260 = "260";
	/**
	 * The Constant SIM_MCC_647.
	 */
	public static final String SIM_MCC_647 = "647";
	/**
	 * The Constant EMULATOR_MCC_MNC.
	 */
	public static final String EMULATOR_MCC_MNC = "310260";
	protected NetworkManager.INetworkEventRegister _networkEventRegister;

	protected WifiManager _wifiManager;
	// Info about current sim state
	protected TelephonyManager _telManager;
	// Info about network state
	protected ConnectivityManager _connectivityManager;
	// App context
	protected Context _context;
	protected boolean _saveNewSimNumberOnSwap = false;
	protected boolean _simulateSimSwap = false;

	protected List<PhoneStateManager.IPhoneStateListener> _phoneStateListenerList = null;
	protected PhoneStateManager$PhoneStateShareObject _phoneStateShareObject;

	private boolean _isTelephonyActivated = true;

	SharedPreferencesManager _sharedPreferencesManager = null;

	private PhoneStateListener _phoneStateListener = null;

	/**
	 * Starting as in service means only a later change away from it is reported.
	 */
	int _phoneState = ServiceState.STATE_IN_SERVICE;

	/**
	 * 0 until the first signal strength callback. Units depend on the network kind (see
	 * onSignalStrengthsChanged).
	 */
	protected int _networkSignalStrength = 0;

	/**
	 * Provide external storage state.
	 * 
	 * @return <tt>true</tt> if external storage state is valid, else
	 *         <tt>false</tt>
	 */
	public static boolean isMediaStorageAvailable() {
		try {
			String state = Environment.getExternalStorageState();
			if (LOCAL_DEBUG) {
				Log.i(CoreConfig.serviceName, TAG + "isMediaStorageAvailable "
						+ "state " + state);
			}
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				return true;
			}
			if (LOCAL_DEBUG) {
				Log.i(CoreConfig.serviceName, TAG + "isMediaStorageAvailable "
						+ "NOT available " + state);
			}
		} catch (Throwable th) {
			Log.e(CoreConfig.serviceName, TAG + "isMediaStorageAvailable "
					+ "Throwable NOT available " + th.getMessage(), th);
		}
		return false;
	}

	/**
	 * This method is called when component is created.
	 * 
	 * @param serviceManager
	 *            the service manager
	 * @param serviceParameter
	 *            is a table of parameter with name and value.
	 * @param shareObjectMap
	 *            for shared objects with other components.
	 */
	@Override
	public void onCreate(final IServiceManager serviceManager,
			final ServiceParserConfig.TServiceParameters serviceParameter,
			final Map<String, ShareObject> shareObjectMap) {
		super.onCreate(serviceManager, serviceParameter, shareObjectMap);
		_context = serviceManager.getContext();

		// Initialize shared preferences
		_sharedPreferencesManager = new SharedPreferencesManager(_context,
				PREFS_FILE_NAME);

		try {
			if (serviceParameter != null) {
				// Boolean.parseBoolean returns false for null, so a missing parameter turns the
				// option off.
				_saveNewSimNumberOnSwap = Boolean.parseBoolean(serviceParameter
						.get("SaveNewSimNumberOnSwap"));
				_debugSimMcc = Boolean.parseBoolean(serviceParameter
						.get("DebugSimMcc"));
				_simulateSimSwap = Boolean.parseBoolean(serviceParameter
						.get("SimulateSimSwap"));
			}

			_isTelephonyActivated = true;
			_telManager = (TelephonyManager) _context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Without telephony, the SIM receiver and phone state listener are not set up, but the
			// media and shutdown receivers are still registered below.
			if (null == _telManager
					|| TelephonyManager.PHONE_TYPE_NONE == _telManager
							.getPhoneType()) {
				// Device has not telephony inside
				_isTelephonyActivated = false;
			}

			// Get network service
			_networkEventRegister = (NetworkManager.INetworkEventRegister) shareObjectMap
					.get("NetworkShareObject");

			// Register network listener
			if (null != _networkEventRegister) {
				_networkEventRegister.registerNetworkEventListener(this);
			}

			if (_isTelephonyActivated) {
				// Register mBroadcastReceiver on Sim State Intent
				IntentFilter filter = new IntentFilter(ACTION_SIM_STATE_CHANGED);
				_context.registerReceiver(mBroadcastReceiver, filter);

				// Register listener for signal strength and service state
				_phoneStateListener = new PhoneStateListener() {
					@Override
					public void onServiceStateChanged(ServiceState serviceState) {
						try {
							final int state = serviceState.getState();
							// Only changes are reported. _phoneState starts as STATE_IN_SERVICE,
							// so an initial in-service state is never sent to listeners.
							if (state != _phoneState) {
								_phoneState = state;
								// The phone state listener is registered before the listener list
								// is created, so an early callback can find it null.
								if (_phoneStateListenerList != null) {
									for (PhoneStateManager.IPhoneStateListener phoneStateListener : _phoneStateListenerList) {
										if (null != phoneStateListener) {
											phoneStateListener
													.onPhoneStateChanged(_phoneState);
										}
									}
								}
							}
						} catch (Exception e) {
							Log.e(CoreConfig.serviceName, TAG
									+ "onServiceStateChanged: Exception ", e);
						}
					}

					@Override
					public void onSignalStrengthsChanged(
							SignalStrength signalStrength) {
						super.onSignalStrengthsChanged(signalStrength);
						try {
							// The stored value depends on the network kind: dBm (negative) for
							// CDMA, GSM ASU (0..31, 99 for unknown) otherwise.
							if (!signalStrength.isGsm()) {
								// CDMA
								_networkSignalStrength = signalStrength
										.getCdmaDbm();
							} else {
								_networkSignalStrength = signalStrength
										.getGsmSignalStrength();
							}
						} catch (Exception e) {
							Log.e(CoreConfig.serviceName, TAG
									+ "onSignalStrengthsChanged: Exception ", e);
						}
					}

				};
				// Start signal strength listening service
				_telManager.listen(_phoneStateListener,
						PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
				// Start Service state listening service
				_telManager.listen(_phoneStateListener,
						PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
								| PhoneStateListener.LISTEN_SERVICE_STATE);
			}

			// Prepare phone state listener
			_phoneStateListenerList = new ArrayList<PhoneStateManager.IPhoneStateListener>();
			// Created after the list, so listeners registered through it have somewhere to go.
			_phoneStateShareObject = new PhoneStateManager$PhoneStateShareObject(
					this, PHONESTATE_SHARE_OBJECT, this);

			// Register state for external storage state changed
			IntentFilter mediaFilter = new IntentFilter(
					"android.intent.action.MEDIA_MOUNTED");
			mediaFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
			// Media mount broadcasts carry a file: data URI. A filter without a data scheme would
			// not match them.
			mediaFilter.addDataScheme("file");
			_context.registerReceiver(mBroadcastReceiver, mediaFilter);

			// Register of device shutdown action
			IntentFilter shutdownFilter = new IntentFilter(
					Intent.ACTION_SHUTDOWN);
			_context.registerReceiver(mBroadcastReceiver, shutdownFilter);

			// Mark that we are registered
			_registered = true;

			// Get Wifi service
			_wifiManager = (WifiManager) _context
					.getSystemService(Context.WIFI_SERVICE);

			// Get connectivity service
			_connectivityManager = (ConnectivityManager) _context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Get the previous SIM Number recorded (could be empty)
			_oldSimNumber = _sharedPreferencesManager.getString(
					PREFS_SRV_SIM_NUMBER, "");

			// Re-store a previously saved SIM MCC
			int tmpMCC = _sharedPreferencesManager.getInt(PREFS_SIM_MCC, -1);
			if (tmpMCC != -1) {
				_sharedPreferencesManager.remove(PREFS_SIM_MCC);
				_sharedPreferencesManager.putInt(PREFS_SIM_MCC, tmpMCC);
				_sharedPreferencesManager.commit();
			}
			// Manage SIM state
			manageSimState();
		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, TAG + "create, Exception ", e);
		}
	}

	/**
	 * Called when service is destroyed.
	 */
	@Override
	public void onDestroy() {
		// The flag is set only when onCreate() got past all receiver registrations. If it failed
		// earlier, nothing is unregistered here.
		if (_registered) {
			// One call removes every filter this receiver was registered with: the SIM, media and
			// shutdown filters.
			_context.unregisterReceiver(mBroadcastReceiver);
			if (null != _telManager && null != _phoneStateListener) {
				_telManager.listen(_phoneStateListener,
						PhoneStateListener.LISTEN_NONE);
			}
			_registered = false;
		}
		// Unregister before the fields are cleared, so NetworkManager stops calling into this
		// object.
		if (null != _networkEventRegister) {
			_networkEventRegister.unregisterNetworkEventListener(this);
			_networkEventRegister = null;
		}
		mBroadcastReceiver = null;
		_phoneStateListener = null;
		_telManager = null;
		_connectivityManager = null;
		_wifiManager = null;
		_sharedPreferencesManager = null;
		_phoneStateShareObject = null;
		_context = null;
	}

	/**
	 * Called when starting service.
	 */
	@Override
	public void onStart(final Bundle map) {
	}

	/**
	 * Notify when the service is binding by a client.
	 */
	@Override
	public Object onBind(final Intent intent) {
		return null;
	}

	@Override
	public ShareObject getShareObject() {
		return _phoneStateShareObject;
	}

	/**
	 * Called when command for service is received: ignored.
	 */
	@Override
	public void onNewCommand(final Intent intent) {
	}

	/**
	 * Whether the broadcast receiver is registered.
	 */
	protected boolean _registered;
	/**
	 * Whether the device is shutting down.
	 */
	boolean _bIsShutdown;

	/**
	 * The previously recorded SIM serial number.
	 */
	protected String _oldSimNumber = null;
	/**
	 * The SIM swap state.
	 */
	protected boolean _simSwap;
	/**
	 * Whether the SIM serial number has been read.
	 */
	protected boolean _simNumberReady;
	/**
	 * The current SIM serial number.
	 */
	protected String _simNumber = null;

	/**
	 * Whether the SIM MCC+MNC has been read.
	 */
	protected boolean _simMccReady;
	/**
	 * The current SIM MCC+MNC.
	 */
	protected String _simMccMnc;

	/**
	 * The m broadcast receiver.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// SIM and media actions are matched ignoring case, but shutdown is matched exactly.
			if (intent.getAction().equalsIgnoreCase(
					"android.intent.action.SIM_STATE_CHANGED")) {
				onSimStateChanged();
			} else if (intent.getAction().equalsIgnoreCase(
					"android.intent.action.MEDIA_MOUNTED")
					|| intent.getAction().equalsIgnoreCase(
							"android.intent.action.MEDIA_UNMOUNTED")) {
				if (_phoneStateListenerList != null) {
					for (PhoneStateManager.IPhoneStateListener phoneStateListener : _phoneStateListenerList) {
						if (null != phoneStateListener) {
							phoneStateListener
									.onMediaStorageStateChanged(isMediaStorageAvailable());
						}
					}
				}

			} else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
				Log.w(CoreConfig.serviceName, TAG
						+ "onReceive ACTION_SHUTDOWN received.");
				_bIsShutdown = true;
			}
		}
	};

	/**
	 * Dispatch changed SIM info to the phone state listeners, then check the
	 * current SIM identified by its serial number against the previous one
	 * stored in shared preference.
	 */
	protected final void onSimStateChanged() {
		// Once a shutdown broadcast is seen the flag is never reset, so this instance ignores
		// every later SIM change.
		if (_bIsShutdown) {
			Log.i(CoreConfig.serviceName, TAG + "onSimStateChanged: "
					+ "device is stopping, abort.");
			return;
		}

		// Fill list intent only on SIM ready state
		if (null != _telManager) {
			// A ready SIM whose serial number is empty comes back here as SIM_STATE_UNKNOWN, so
			// listeners are not told about it and manageSimState() clears both ready flags instead
			// of reading the SIM.
			final int simState = getSimState();
			// Listeners are called only for READY or ABSENT. Each gets the serial number as it is
			// read now, which may be empty.
			if (simState == TelephonyManager.SIM_STATE_READY
					|| simState == TelephonyManager.SIM_STATE_ABSENT) {
				if (null != _phoneStateListenerList) {
					for (final PhoneStateManager.IPhoneStateListener ph : _phoneStateListenerList) {
						if (null != ph) {
							try {
								ph.onSimStateChanged(_telManager
										.getSimSerialNumber());
							} catch (final Exception e) {
								Log.e(CoreConfig.serviceName, TAG
										+ "onSimStateChanged Exception ", e);
							}
						}
					}
				}
			}
		}

		// Check the current SIM Number to check if a swap has been done.
		manageSimState();
	}

	/**
	 * Retrieve SIM roaming and network state.
	 * 
	 * @return <tt>true</tt> if device is roaming
	 */
	protected final boolean isRoaming() {
		try {
			// Without a telephony manager the call throws. That is logged and reported as not
			// roaming.
			return _telManager.isNetworkRoaming();
		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, TAG + "isRoaming - Exception ", e);
		}
		return false;
	}

	/**
	 * Test if device is connected with wifi network.
	 * 
	 * @return <tt>true</tt> if device is connected with any wifi network
	 */
	protected final boolean isWifi() {
		try {
			if (_connectivityManager != null) {
				// Get current connected network info
				final NetworkInfo networkinfo = _connectivityManager
						.getActiveNetworkInfo();
				if (networkinfo != null
						&& networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, TAG + "isWifi, Exception ", e);
		}
		return false;
	}

	/**
	 * Retrieve current IMSI.
	 * 
	 * @return the string
	 */
	protected final String retrieveImsi() {
		String imsi = null;
		try {
			// Returns null when the IMSI cannot be read or there is no telephony manager.
			imsi = _telManager.getSubscriberId();
		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, TAG + "retrieveIMSI Exception ", e);
		}
		return imsi;
	}

	/**
	 * Enable Wifi.
	 * 
	 * @return <tt>true</tt> on success
	 */
	protected final boolean enableWifi() {
		return _wifiManager.setWifiEnabled(true);
	}

	/** Whether a debug SIM MCC is used. */
	protected boolean _debugSimMcc = false;

	/**
	 * Return whether a SIM swap has been detected or not.
	 * 
	 * @return <tt>true</tt> if a SIM swap has been detected, else <tt>false</tt>
	 */
	protected final boolean isSimSwapped() {
		/* Simulate Sim-Swap */
		if (_simulateSimSwap) {
			return true;
		}
		// Before the serial number has been read this is false, unless simulation is on.
		return _simNumberReady && _simSwap;
	}

	/**
	 * Handle SIM swap action to SIM dependant components: Send broadcast intent
	 * ACTION_SIM_READY_RESULT: SIM ready, with the decision about SIM swap.
	 */
	private void sendSimSwap() {
		Intent localIntent = new Intent();
		localIntent.putExtra(MESSAGE_SIM_SWAP, _simSwap);

		DeviceServiceApi.sendBroadcast(_context, ACTION_SIM_READY_RESULT,
				localIntent);

		if (null != _phoneStateListenerList) {
			for (final PhoneStateManager.IPhoneStateListener ph : _phoneStateListenerList) {
				if (null != ph) {
					ph.onSimSwap(_simSwap);
				}
			}
		}
	}

	/**
	 * Callback from network connection.
	 * 
	 * @param typeReceived
	 *            the type received (wifi or mobile)
	 */
	@Override
	public void networkConnected(int typeReceived) {
		try {
			if (null != _connectivityManager) {
				// Get current connected network info
				NetworkInfo networkinfo = _connectivityManager
						.getActiveNetworkInfo();
				if (null != networkinfo) { // Check that network interface is
											// up
					if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						if (null != _phoneStateListenerList) {
							for (PhoneStateManager.IPhoneStateListener ph : _phoneStateListenerList) {
								if (null != ph) {
									ph.onNetworkMobileConnected();
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, TAG + "networkConnected "
					+ "Exception ", e);
		}
	}

	/**
	 * Callback from network switch.
	 * 
	 * @param oldNtwkType
	 *            the old network type
	 * @param newNtwkType
	 *            the new network type
	 */
	@Override
	public void networkSwitch(int oldNtwkType, int newNtwkType) {
		// A switch is handled as a new connection of the new type, and listeners are notified only
		// for mobile.
		networkConnected(newNtwkType);
	}

	/**
	 * Callback from network disconnected.
	 * 
	 * @param typeReceived
	 *            the type received (wifi or mobile)
	 */
	@Override
	public void networkDisConnected(int typeReceived) {
	}

	/**
	 * Compute the internal number of the country we are as SIM MCC suitable
	 * for the Common Code and store the value in shared preference.
	 */
	private void sendSimMcc() {
		// Read MCC code
		int previousMccCode = _sharedPreferencesManager.getInt(PREFS_SIM_MCC,
				0);
		// In debug mode the stored value is DEBUG_SIM_MCC_VALUE (208) as is, not one of the 0..4
		// SIM_MCC_* codes, and the SIM's own MCC is not read.
		int newMccCode = (_debugSimMcc ? DEBUG_SIM_MCC_VALUE : 0);
		// The length check protects substring(0, 3). For example "20801" gives "208", stored as
		// SIM_MCC_FR (1), and "310260" gives "310", stored as SIM_MCC_OTHER (4).
		if (!_debugSimMcc && _simMccMnc != null && _simMccMnc.length() > 2) {
			// Consider the MCC part only !
			String mcc = _simMccMnc.substring(0, 3);
			if (mcc.equalsIgnoreCase(SIM_MCC_208)
					|| mcc.equalsIgnoreCase(SIM_MCC_647)) {
				newMccCode = SIM_MCC_FR;
			} else if (mcc.equalsIgnoreCase(SIM_MCC_234)
					|| mcc.equalsIgnoreCase(SIM_MCC_260)) {
				newMccCode = SIM_MCC_UK;
			} else if (mcc.equalsIgnoreCase(SIM_MCC_214)) {
				newMccCode = SIM_MCC_ES;
			} else {
				newMccCode = SIM_MCC_OTHER;
			}
		}

		// Save new SIM's MCC to shared preference
		if (previousMccCode == 0) {
			_sharedPreferencesManager.putInt(PREFS_SIM_MCC, newMccCode);
		} else if (previousMccCode != newMccCode) {
			_sharedPreferencesManager.putInt(PREFS_SIM_MCC, newMccCode);
		}
		_sharedPreferencesManager.commit();
	}

	/**
	 * Flag the SIM as swapped and, if requested, save the current SIM serial
	 * number to shared preference and as the internal old SIM number.
	 * 
	 * @param swapped
	 *            the swapped
	 * @param saveNewSim
	 *            the save new sim
	 */
	private void setSimSwap(boolean swapped, boolean saveNewSim) {
		_simSwap = swapped;
		if (saveNewSim) {
			// Save new SIM number to shared preference
			String newSimNumber = _simNumber;
			// Once saved, the current number becomes the reference, so the next comparison with
			// this SIM finds no swap.
			_oldSimNumber = _simNumber;
			_sharedPreferencesManager.putString(PREFS_SRV_SIM_NUMBER,
					newSimNumber);
			_sharedPreferencesManager.commit();
		}
	}

	/**
	 * Manage SIM state with current SIM serial number if SIM state is ready.
	 */
	private void checkSimReady() {
		try {
			// The swap decision is made once per ready period. The flag is cleared only by the
			// not-ready states in manageSimState(), so repeated SIM_STATE_CHANGED broadcasts while
			// ready send nothing new.
			if (!_simNumberReady) {
				_simNumber = _telManager.getSimSerialNumber();
				// With _simulateSimSwap the block runs even when no serial number could be read.
				if ((_simNumber != null && _simNumber.length() > 0)
						|| _simulateSimSwap) {
					_simNumberReady = true;
					_simSwap = false;
					// check if the previous SIM number record is different
					// from the current one
					if (
					// length check to avoid null pointer
					(_oldSimNumber != null && _oldSimNumber.length() != 0)
					// second test equality of the two
							&& !(_simNumber.equalsIgnoreCase(_oldSimNumber))
							|| _simulateSimSwap) {
						// Update current SIM number
						setSimSwap(true, _saveNewSimNumberOnSwap);
					}
					// First Run case: record the current SIM Number
					if (_oldSimNumber == null || _oldSimNumber.length() == 0) {
						setSimSwap(true, true);
					}

					// This is sent with false too, so receivers always get one result once the
					// serial number is known.
					sendSimSwap();
				}
			}
			// Saved current SIM MNC+MCC
			if (!_simMccReady) {
				_simMccMnc = _telManager.getSimOperator();
				if ((_simMccMnc != null && _simMccMnc.length() > 0)
						|| _debugSimMcc) {
					_simMccReady = true;
					sendSimMcc();
				}
			}

		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, TAG + "simIsReady Exception ", e);
		}
	}

	/**
	 * Read SIM state and, if SIM is ready, call checkSimReady() for further
	 * SIM information check.
	 */
	private void manageSimState() {
		// Retrieve current SIM State
		int simState = getSimState();

		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT: {
			if (LOCAL_DEBUG) {
				Log.i(CoreConfig.serviceName, TAG + "manageSimState: "
						+ "SIM card is absent.");
			}

			// With no SIM, both flags follow the debug setting, so a debug MCC still counts as
			// ready. The value stored by sendSimMcc() comes from the last _simMccMnc read, since
			// nothing here clears it.
			_simMccReady = _simNumberReady = _debugSimMcc;
			sendSimMcc();
			break;
		}
		case TelephonyManager.SIM_STATE_UNKNOWN:
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			if (LOCAL_DEBUG) {
				Log.i(CoreConfig.serviceName, TAG + "manageSimState: "
						+ "SIM not ready.");
			}
			// Clearing the flags makes checkSimReady() read the serial number and MCC+MNC again,
			// and decide the swap again, when the SIM next becomes ready.
			_simNumberReady = false;
			_simMccReady = false;
			break;
		case TelephonyManager.SIM_STATE_READY: {
			if (LOCAL_DEBUG) {
				Log.i(CoreConfig.serviceName, TAG + "manageSimState: "
						+ "SIM ready.");
			}
			checkSimReady();
			break;
		}
		default:
			Log.e(CoreConfig.serviceName, TAG + "Unknown SimState");
		}
	}

	/**
	 * Provide external storage state.
	 * 
	 * @return <tt>true</tt> if external storage state is valid, else
	 *         <tt>false</tt>
	 */
	protected static boolean isStorageAvailable() {
		return isMediaStorageAvailable();
	}

	/**
	 * Provide network state.
	 * 
	 * @return <tt>true</tt> if network is available, else <tt>false</tt>
	 */
	final boolean isNetworkConnected() {
		try {
			if (null != _connectivityManager) {
				NetworkInfo activeNetworkInfo = _connectivityManager
						.getActiveNetworkInfo();
				if (null != activeNetworkInfo) {
					// If the active network is not CONNECTED, the telephony data state decides.
					// With no active network the result is false.
					if (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					} else if (null != _telManager) {
						int dataState = _telManager.getDataState();
						return dataState == TelephonyManager.DATA_CONNECTED;
					}
				}
			}
		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, TAG + "isNetworkConnectedA "
					+ "Exception ", e);
		}
		return false;
	}

	/**
	 * Provide network type.
	 * 
	 * @return the string
	 */
	final String getNetWorkType() {
		try {
			if (null != _connectivityManager) {
				NetworkInfo activeNetworkInfo = _connectivityManager
						.getActiveNetworkInfo();
				if (null != activeNetworkInfo) {
					// Types other than Wi-Fi and mobile, and unlisted mobile subtypes, give
					// "unknown".
					switch (activeNetworkInfo.getType()) {
					case ConnectivityManager.TYPE_WIFI:
						return "wifi";
					case ConnectivityManager.TYPE_MOBILE:
						switch (activeNetworkInfo.getSubtype()) {
						case TelephonyManager.NETWORK_TYPE_CDMA:// cdma
							return "cdma";
						case TelephonyManager.NETWORK_TYPE_EDGE:// edge
							return "edge";
						case TelephonyManager.NETWORK_TYPE_GPRS:// gprs
							return "gprs";
						case TelephonyManager.NETWORK_TYPE_UMTS:// 3g
							return "3g";
						case TelephonyManager.NETWORK_TYPE_HSDPA:// 3g
							return "3g";
						case TelephonyManager.NETWORK_TYPE_HSPA:// 3g
							return "3g";
						case TelephonyManager.NETWORK_TYPE_HSUPA:// 3g
							return "3g";
						case TelephonyManager.NETWORK_TYPE_HSPAP: // 3g
							return "3g";
						case TelephonyManager.NETWORK_TYPE_LTE: // 4g
							return "4g";
						default:
							return "unknown";
						}
					default:
						break;
					}
				} else if (LOCAL_DEBUG) {
					Log.w(CoreConfig.serviceName, TAG + "getNetWorkTypeA: "
							+ "no active network info.");
				}
			} else if (LOCAL_DEBUG) {
				Log.w(CoreConfig.serviceName, TAG + "getNetWorkTypeA: "
						+ "no connectivity manager.");
			}
		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, TAG + "isNetworkConnectedA "
					+ "Exception ", e);
		}
		return "unknown";
	}

	/**
	 * Get current SIM state; a ready SIM without serial number is reported as
	 * unknown.
	 * 
	 * @return SIM state of current SIM
	 */
	private int getSimState() {
		// Without a telephony manager, or on any failure, the state is reported as unknown.
		int simState = TelephonyManager.SIM_STATE_UNKNOWN;
		String simId = null;
		try {
			if (null != _telManager) {
				simState = _telManager.getSimState();
				// if GSM, check Sim number ! Or with CDMA
				if (simState == TelephonyManager.SIM_STATE_READY) {
					simId = _telManager.getSimSerialNumber();
					if (TextUtils.isEmpty(simId)) {
						simState = TelephonyManager.SIM_STATE_UNKNOWN;
					}
				}
			}
		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, TAG + "isNetworkConnectedA "
					+ "Exception ", e);
		}
		return simState;
	}

	/**
	 * Provide airplane state.
	 * 
	 * @param context
	 *            Application context
	 * @return <tt>true</tt> if airplane mode is enable, else <tt>false</tt>
	 */
	protected final boolean isAirplaneModeOn(Context context) {
		if (CoreConfig.enabled) {
			SqlTools.trace(TAG, "isAirplaneModeOn, CALLER=",
					StackTools.callerLocation());
		}
		// A missing setting counts as 0, which means airplane mode is off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	@Override
	public boolean isStarted() {
		return true;
	}

	@Override
	public boolean backGroundRequired() {
		return false;
	}

	@Override
	public List<IDatabaseComponent> getDatabaseComponents() {
		return null;
	}


	/** Told of the phone's state changes. */
	public interface IPhoneStateListener {
		void onPhoneStateChanged(int state);

		void onSimStateChanged(String simId);

		void onSimSwap(boolean swapped);

		void onMediaStorageStateChanged(boolean available);

		void onNetworkMobileConnected();
	}

	/** The phone's state, as other components read it. */
	public interface IPhoneState {
		boolean getWifi();

		boolean getRoaming();

		boolean isConnected();

		boolean getSimSwapped();

		String getIMSI();

		boolean isMediaStorageAvailable();

		void registerPhoneState(IPhoneStateListener listener);

		void unregisterPhoneState(IPhoneStateListener listener);

		boolean isAirplaneEnabled();

		String getPreviousSimNumber();

		boolean isNetworkConnected();

		String getNetWorkType();

		boolean enableWifi();

		int getGsmSignalStrength();

		String getLocaleMcc();

		String getTimeZone();
	}
}
