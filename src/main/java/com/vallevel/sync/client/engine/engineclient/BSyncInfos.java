/*
 * Holds the sync settings used by the engine (mobile and wifi server URLs, the last URL used,
 * login, session id, auth token, first-sync flag and device info) and stores part of them in a
 * private app file through Java serialization. load() reads that file or builds a new instance,
 * then attaches the context, app config and per-database infos, which are never written. Setters
 * mark the object dirty when a stored value changes, and save() writes only when it is dirty and
 * the mobile URL is set. The custom writeObject/readObject pair fixes which fields are stored and
 * in what order. The network type set by setNetworkType() decides which URL, message size and
 * timeout the getters return.
 */
package com.vallevel.sync.client.engine.engineclient;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.config.AppSyncConfig;
import com.vallevel.sync.client.devices.DeviceFactory;
import com.vallevel.sync.client.http.ITransportParams;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Only the values that writeObject writes survive save() and load(). Neither custom method calls
 * default serialization, so fields such as _appId, mWifi, _startSyncMode and _urlParameters come
 * back as null, false or 0, while the transient URL fields are stored after all.
 */
public class BSyncInfos implements Serializable {

	private static final boolean verboseLogging = BSyncEngine.verboseLogging;

	public static final String BACKUP = "backup";
	public static final String RESTORE = "restore";
	public static final int START_SYNC_UNDEFINED = 0;
	public static final int START_SYNC_SAN = 1;
	public static final int START_SYNC_SCHEDULE = 2;
	public static final int START_SYNC_MANUAL = 3;
	public static final int START_SYNC_CLIENT_ALERT = 4;

	private static final long serialVersionUID = 4994501093376705463L;

	/**
	 * Context and app config are transient and are set again by load(); saving and deleting the
	 * file both need context to be present.
	 */
	private transient Context context;
	private transient AppSyncConfig applicationConfig;
	/**
	 * mobile network server url
	 */
	private transient String serverUrl3G;
	/**
	 * wifi network, url
	 */
	private transient String serverUrlWifi;

	private String _lastUrl;
	private String _lastLogin;
	private String _newVersion;
	private String _jsessionId;
	private long _jsessionIdDate;
	private boolean _firstSync;
	private String _authToken;

	private String _lastUrlWifi;
	private TDeviceInfo _deviceInfo;
	private transient String login;
	private transient String password;
	private transient BLastSyncInfos lastSyncInfos;
	/**
	 * Transient, so it is false on any new or loaded instance; setters that change a value set it,
	 * and save() writes nothing while it is false.
	 */
	private transient boolean dirty;
	/**
	 * Set through setHttpParams(); getRetryDelay(), the message size getters and
	 * getConnectionTimeout() dereference it, so it must be set before they are called.
	 */
	private transient ITransportParams httpParams;
	private String _appId;
	private boolean mWifi;
	private boolean mWifiAuthByToken;
	private int _databasesForAutoLaunch = 0;
	private int _startSyncMode;
	private String _syncType;
	private boolean _sequential;
	private String _networkType;
	private String _urlParameters;

	private BSyncInfos(AppSyncConfig applicationConfig2, Context context) {
		_appId = "";
		this.context = context;
		_lastLogin = "";
		_newVersion = "";
		applicationConfig = applicationConfig2;
		// applicationConfig is assigned first because getDeviceInfo() reads the device name from
		// it.
		_deviceInfo = getDeviceInfo();
		lastSyncInfos = BLastSyncInfos.load(context);
	}

	public void addDatabase(int localDbIndex, int dbId, Object datas,
			TUids[] uids) {
		lastSyncInfos.addDatabase(localDbIndex, dbId, datas, uids);
	}

	public void reset() {
		lastSyncInfos.freeDataBases();
	}

	/**
	 * Any exception while opening or reading, including a missing file or a stream readObject
	 * cannot parse, is logged and a new instance built from the arguments is returned instead, so
	 * the result is never null.
	 */
	public static BSyncInfos load(AppSyncConfig applicationConfig2,
			Context context) {
		BSyncInfos syncInfos = null;
		try {
			// The literal name must match getObjectId(), which save() and clean() use.
			FileInputStream fis = context.openFileInput("syncinfos");
			if (fis != null) {
				ObjectInputStream ois = new ObjectInputStream(fis);
				syncInfos = (BSyncInfos) ois.readObject();
				ois.close();
			}
		} catch (Exception e) {
			Log.e(CoreConfig.serviceName,
					"SYNC - Can not get infos for BSyncInfos:" + e.getMessage());
			if (verboseLogging) {
				Log.e(CoreConfig.serviceName,
						"SYNC - RecordStoreException => deleteSettings() "
								+ " syncinfos");
			}
		}
		if (syncInfos == null) {
			syncInfos = new BSyncInfos(applicationConfig2, context);
		} else {
			// Transient values are not in the stream, so the context, per-database infos and
			// config are attached again; login, password and httpParams stay null until they are
			// set.
			syncInfos.context = context;
			syncInfos.lastSyncInfos = BLastSyncInfos.load(context);
			syncInfos.applicationConfig = applicationConfig2;
		}
		return syncInfos;

	}

	public void save() {
		if (!dirty) {
			return;
		}

		// An empty mobile URL, or one that is only a scheme, skips the write, so save() never
		// stores an unconfigured instance; dirty stays set for a later call.
		if (!isValidUrl3G()) {
			return;
		}

		try {
			FileOutputStream fos = context.openFileOutput(getObjectId(),
					Context.MODE_PRIVATE);
			if (fos != null) {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(this);
				oos.flush();
				oos.close();
			}
		} catch (IOException ioe) {
			Log.e(CoreConfig.serviceName, "SYNC - Can not save "
					+ getObjectId() + ":" + ioe.getMessage(), ioe);
		}
	}

	public void clean() {
		context.deleteFile(getObjectId());
	}

	public String getObjectId() {
		return "syncinfos";
	}

	public void setServerURLs(String url3g, String urlWifi) {
		String url3gString;

		if (url3g == null || url3g.length() == 0) {
			url3gString = "http://";
		} else if (url3g.startsWith("http://") || url3g.startsWith("https://")) {
			url3gString = url3g;
		} else {
			url3gString = "http://" + url3g;
		}

		// dirty is set only when the normalized value differs from the stored one.
		if (serverUrl3G == null || serverUrl3G.compareTo(url3gString) != 0) {
			serverUrl3G = url3gString.trim();
			dirty = true;
		}

		if (urlWifi != null && urlWifi.length() > 0) {
			setWifiServerURL(urlWifi);
		} else {
			setWifiServerURL(url3g);
		}
	}

	private void setWifiServerURL(String url) {
		String urlString = url;

		if (urlString == null || urlString.length() == 0) {
			urlString = "http://";
		} else if (!urlString.startsWith("http://")
				&& !urlString.startsWith("https://")) {
			urlString = "http://" + urlString;
		}

		if (serverUrlWifi == null || serverUrlWifi.compareTo(urlString) != 0) {
			serverUrlWifi = urlString.trim();
			dirty = true;
		}
	}

	private String get3GServerURL() {
		if ((serverUrl3G == null) || (serverUrl3G.length() == 0)) {
			serverUrl3G = "http://";
		}
		return serverUrl3G;
	}

	private String getWifiServerURL() {
		if ((serverUrlWifi == null) || (serverUrlWifi.length() == 0)) {
			serverUrlWifi = "http://";
		}
		return serverUrlWifi;
	}

	/**
	 * Uses the same test as isValidUrl3G(), but reports a missing mobile URL as SyncException(4)
	 * for callers that need an exception.
	 */
	public void validateMandatoryValues() throws SyncException {
		String url = get3GServerURL();
		if ((url == null) || (url.length() == 0) || url.equals("http://")
				|| url.equals("https://")) {
			throw new SyncException(4);
		}
	}

	public boolean isValidUrl3G() {
		String url = get3GServerURL();
		if ((url == null) || (url.length() == 0) || url.equals("http://")
				|| url.equals("https://")) {
			return false;
		}
		return true;
	}

	public boolean isValidUrlWifi() {
		String url = getWifiServerURL();
		if ((url == null) || (url.length() == 0) || url.equals("http://")
				|| url.equals("https://")) {
			return false;
		}
		return true;
	}

	public BLastSyncInfos getLastSyncInfos() {
		return lastSyncInfos;
	}

	public void setLastSyncInfos(BLastSyncInfos lastSyncInfos) {
		this.lastSyncInfos = lastSyncInfos;
	}

	public Object getObjectParams(int appliConfigId, Object base,
			boolean threeG) {
		return base;
	}

	public int getChunkSizeReceive() {
		return 0;
	}

	public int getChunkSizeSend() {
		return 0;
	}

	public int getAdaptativeMaxMsgSize() {
		return applicationConfig.adaptativeMaxMsgSize;
	}

	public void setSyncMlLight(boolean light) {
		applicationConfig.liteSync = light;
	}

	public String getLastLogin() {
		return _lastLogin;
	}

	/**
	 * Marks dirty on every call, even when the value is unchanged.
	 */
	public void setLastLogin(String _lastUser) {
		_lastLogin = _lastUser;
		dirty = true;
	}

	public int getDatabasesForAutoLaunch() {
		return _databasesForAutoLaunch;
	}

	public void setDatabasesForAutoLaunch(int _databasesForAutoLaunch) {

		this._databasesForAutoLaunch = _databasesForAutoLaunch;
	}

	public void setSequential(boolean _sequential) {
		this._sequential = _sequential;
	}

	public boolean isSequential() {
		return _sequential;
	}

	public String getSyncType() {
		return _syncType;
	}

	public void setSyncType(String _syncType) {
		this._syncType = _syncType;
	}

	public void setStartSyncMode(int mode) {
		_startSyncMode = mode;
	}

	public int getStartSyncMode() {
		return _startSyncMode;
	}

	/**
	 * 0 and any value outside 1 to 4 give "unknown".
	 */
	public String getStartSyncModeAsString() {
		String mode;
		switch (_startSyncMode) {
		case START_SYNC_SAN:
			mode = "server alert";
			break;
		case START_SYNC_SCHEDULE:
			mode = "scheduled";
			break;
		case START_SYNC_MANUAL:
			mode = "manual";
			break;
		case START_SYNC_CLIENT_ALERT:
			mode = "client alert";
			break;
		case START_SYNC_UNDEFINED:
		default:
			mode = "unknown";
		}
		return mode;
	}

	public String getNewVersion() {
		return _newVersion;
	}

	/**
	 * null is stored as "" because writeObject passes this value to writeUTF, which cannot write
	 * null.
	 */
	public void setNewVersion(String _newVersion) {
		if (_newVersion == null) {
			this._newVersion = "";
		} else {
			this._newVersion = _newVersion;
		}
		dirty = true;
	}

	public Context getContext() {
		return context;
	}

	public AppSyncConfig getApplicationConfig() {
		return applicationConfig;
	}

	public boolean addsMsgIdParameter() {
		return applicationConfig.addMsgIdParameter;
	}

	public String getUrlParameters() {
		return _urlParameters;
	}

	public void setUrlParameters(String _urlParameters) {
		this._urlParameters = _urlParameters;
	}

	/**
	 * When AppSyncConfig.jsessionIdDateEnabled is above 0, a session gets the current time as its
	 * date and null clears the date; otherwise the date is left alone here, and writeObject may
	 * stamp it at save time.
	 */
	public void setJSessionId(String session) {
		if (session == null) {
			_jsessionId = "";
			if (AppSyncConfig.jsessionIdDateEnabled > 0) {
				_jsessionIdDate = 0;
			}
		} else {
			_jsessionId = session;
			if (AppSyncConfig.jsessionIdDateEnabled > 0) {
				_jsessionIdDate = System.currentTimeMillis();
			}
		}
		dirty = true;
	}

	public void resetJSessionId() {
		_jsessionId = "";
		_jsessionIdDate = 0;
		dirty = true;
	}

	public String getJSessionId() {
		return _jsessionId;
	}

	public long getJSessionIdDate() {
		return _jsessionIdDate;
	}

	/**
	 * Marks dirty when null-ness changes or the two strings differ: stored "abc" with "abc" leaves
	 * dirty alone, while "abc" with "xyz" sets it. null is stored as "", so passing null again
	 * later still counts as a change.
	 */
	public void setAuthToken(String token) {
		if (token == null && _authToken != null //NOPMD
				|| token != null && _authToken == null) {
			dirty = true;
		} else if ((token != null) && (_authToken != null)
				&& !_authToken.equals(token)) {
			dirty = true;
		}
		if (token == null) {
			_authToken = "";
		} else {
			_authToken = token;
		}
	}

	public String getAuthToken() {
		return _authToken;
	}

	public boolean isFirstSync() {
		return _firstSync;
	}

	/**
	 * This and resetFirstSync() mark dirty only when the flag actually flips; a new instance
	 * starts with the flag false.
	 */
	public void unsetFirstSync() {
		if (_firstSync) {
			_firstSync = false;
			dirty = true;
		}
	}

	public void resetFirstSync() {
		if (!_firstSync) {
			_firstSync = true;
			dirty = true;
		}
	}

	public void unsetDatabaseFirstSync(int dbIndex) {
		lastSyncInfos.setFirstSync(dbIndex, false);
	}

	/**
	 * A database that lastSyncInfos has no entry for counts as a first sync.
	 */
	public boolean isDatabaseFirstSync(int dbId) {
		Boolean isFirstSync = lastSyncInfos.getFirstSync(dbId);
		if (isFirstSync == null) {
			return true;
		}
		return isFirstSync.booleanValue();
	}

	public int getRetryDelay() {
		return httpParams.getRetryDelay();
	}

	public int getConnectionRetriesNumber() {
		return httpParams.getConnectionRetriesNumber();
	}

	public int getAdaptativeDelay() {
		return applicationConfig.adaptativeDelay;
	}

	/**
	 * Largest of the three limits: 3G 10000, wifi 50000 and default 20000 give 50000.
	 */
	public int getMaxMaxMsgSize() {
		return Math.max(
				httpParams.getMaxMsgSize3G(),
				Math.max(httpParams.getMaxMsgSizeWifi(),
						httpParams.getMaxMsgSizeDefault()));
	}

	/**
	 * The size is picked by the network type alone, wifi or otherwise.
	 */
	public int getMaxMsgSize(int dbIndex) {
		if (isWifi()) {
			return httpParams.getMaxMsgSizeWifi();
		}
		return httpParams.getMaxMsgSize3G();
	}

	public int getConnectionTimeout() {
		if (isWifi()) {
			return httpParams.getConnectionTimeoutWifi();
		}
		return httpParams.getConnectionTimeout3G();
	}

	public void setHttpParams(ITransportParams httpParams) {
		this.httpParams = httpParams;
	}

	public ITransportParams getHttpParams() {
		return httpParams;
	}

	/**
	 * Only the exact lowercase string "wifi" turns wifi mode on, and null throws. mWifi is not
	 * written by writeObject, so after load() it is false until this is called again.
	 */
	public void setNetworkType(String networkType) {
		_networkType = networkType;
		mWifi = _networkType.equals("wifi");
	}

	public String getNetworkType() {
		return _networkType;
	}

	public boolean isWifi() {
		return mWifi;
	}

	public String getServerURL() {
		if (mWifi) {
			return getWifiServerURL();
		}
		return get3GServerURL();
	}

	/**
	 * The general last URL is always updated, while the wifi copy changes only in wifi mode. Both
	 * use the same normalization as setServerURLs, and dirty is set only on a real change.
	 */
	public void setLastServerURL(String lastUrl) {
		String lastUrlWifiString = null;

		if (mWifi)
		{
			if (lastUrl == null || lastUrl.length() == 0) {
				lastUrlWifiString = "http://";
			} else if (lastUrl.startsWith("http://")
					|| lastUrl.startsWith("https://")) {
				lastUrlWifiString = lastUrl;
			} else {
				lastUrlWifiString = "http://" + lastUrl;
			}

			if (_lastUrlWifi == null
					|| _lastUrlWifi.compareTo(lastUrlWifiString) != 0) {
				_lastUrlWifi = lastUrlWifiString;
				dirty = true;
			}
		}

		String lastUrlString = null;
		if (lastUrl == null || lastUrl.length() == 0) {
			lastUrlString = "http://";
		} else if (lastUrl.startsWith("http://")
				|| lastUrl.startsWith("https://")) {
			lastUrlString = lastUrl;
		} else {
			lastUrlString = "http://" + lastUrl;
		}
		if (_lastUrl == null || _lastUrl.compareTo(lastUrlString) != 0) {
			_lastUrl = lastUrlString;
			dirty = true;
		}
	}

	/**
	 * In wifi mode this returns the wifi copy, which is null on a new instance until
	 * setLastServerURL() runs in wifi mode.
	 */
	public String getLastServerURL() {
		if (mWifi) {
			return _lastUrlWifi;
		}
		return _lastUrl;
	}

	public void setWifiAuthByToken(boolean authBytoken) {
		mWifiAuthByToken = authBytoken;
	}

	public boolean isWifiAuthByToken() {
		return mWifiAuthByToken;
	}

	/**
	 * Returns null when DeviceFactory has no instance yet.
	 */
	public String getDeviceId() {
		if (DeviceFactory.getExistingInstance() != null) {
			return DeviceFactory.getExistingInstance().getDeviceId();
		}
		return null;

	}

	public void setAppId(String appId) {
		_appId = appId;
	}

	public String getAppId() {
		return _appId;
	}

	/**
	 * Changes the shared config object; this value is not written by save().
	 */
	public void setAuthMd5(boolean authMD5) {
		applicationConfig.md5Auth = authMD5;
	}

	public void setLogin(String login) {
		String loginString;
		if (login == null || login.length() == 0) {
			loginString = "";
		} else {
			loginString = login.trim();
		}

		if (this.login == null || this.login.compareTo(loginString) != 0) {
			this.login = loginString;
			dirty = true;
		}
	}

	public String getLogin() {
		return login;
	}

	public void setPassword(String password) {
		String passwordString;
		if (password == null || password.length() == 0) {
			passwordString = "";
		} else {
			passwordString = password.trim();
		}

		if (this.password == null
				|| this.password.compareTo(passwordString) != 0) {
			this.password = passwordString;
			dirty = true;
		}
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Copies into the existing _deviceInfo instead of replacing it, and ignores null; empty values
	 * copied here are filled only on the next getDeviceInfo() call.
	 */
	public void setDeviceInfo(TDeviceInfo info) {
		if (info != null) {
			_deviceInfo.fingerprint = info.fingerprint;
			_deviceInfo.manufacturer = info.manufacturer;
			_deviceInfo.model = info.model;
			_deviceInfo.oem = info.oem;
			_deviceInfo.deviceName = info.deviceName;
		}
	}

	/**
	 * Fills in any empty device info value from the device and the
	 * application config.
	 */
	public TDeviceInfo getDeviceInfo() {
		if (_deviceInfo == null) {
			_deviceInfo = new TDeviceInfo();
		}
		if (TextUtils.isEmpty(_deviceInfo.fingerprint)) {
			_deviceInfo.fingerprint = android.os.Build.FINGERPRINT;
		}
		if (TextUtils.isEmpty(_deviceInfo.manufacturer)) {
			_deviceInfo.manufacturer = android.os.Build.MANUFACTURER;
		}
		if (TextUtils.isEmpty(_deviceInfo.model)) {
			// DeviceFactory must already have an instance whenever the model is empty, since its
			// result is used directly.
			_deviceInfo.model = DeviceFactory.getExistingInstance()
					.getDeviceModel();
		}
		if (TextUtils.isEmpty(_deviceInfo.oem)) {
			_deviceInfo.oem = android.os.Build.MANUFACTURER;
		}
		if (TextUtils.isEmpty(_deviceInfo.deviceName)) {
			_deviceInfo.deviceName = getApplicationConfig().deviceName;
		}
		return _deviceInfo;
	}

	/**
	 * Reads values in exactly the order writeObject writes them, so both methods must change
	 * together. A failure in the first ten reads propagates to load(), which then builds a new
	 * instance.
	 */
	private void readObject(java.io.ObjectInputStream in) throws IOException,
			ClassNotFoundException {

		serverUrl3G = in.readUTF();
		_lastUrl = in.readUTF();
		_lastLogin = in.readUTF();
		_newVersion = in.readUTF();
		_jsessionId = in.readUTF();
		_jsessionIdDate = in.readLong();
		_firstSync = in.readBoolean();
		_authToken = in.readUTF();
		serverUrlWifi = in.readUTF();
		_lastUrlWifi = in.readUTF();

		// If the stream ends before the device strings, the warning is logged and _deviceInfo
		// keeps the fields read so far, with the rest null until getDeviceInfo() fills them.
		try {
			_deviceInfo = new TDeviceInfo();
			_deviceInfo.fingerprint = in.readUTF();
			_deviceInfo.manufacturer = in.readUTF();
			_deviceInfo.model = in.readUTF();
			_deviceInfo.oem = in.readUTF();
			_deviceInfo.deviceName = in.readUTF();
		} catch (Exception e) {
			Log.w(CoreConfig.serviceName, "SYNC - Settings sync loaded no _deviceInfo ");
		}
	}

	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		if (_jsessionId == null) {
			_jsessionId = "";
		}
		if (_authToken == null) {
			_authToken = "";
		}

		// With date tracking turned off, a session that has no date gets the save time as its
		// date.
		if (AppSyncConfig.jsessionIdDateEnabled == 0
				&& _jsessionId.length() > 0 && _jsessionIdDate == 0) {
			_jsessionIdDate = System.currentTimeMillis();
		}

		out.writeUTF(get3GServerURL());
		if (_lastUrl == null || _lastUrl.length() == 0) {
			_lastUrl = "http://";
		}
		out.writeUTF(_lastUrl);
		out.writeUTF(getLastLogin());
		out.writeUTF(getNewVersion());
		out.writeUTF(getJSessionId());
		out.writeLong(getJSessionIdDate());
		out.writeBoolean(_firstSync);
		out.writeUTF(_authToken);
		out.writeUTF(getWifiServerURL());
		if (_lastUrlWifi == null || _lastUrlWifi.length() == 0) {
			_lastUrlWifi = "http://";
		}
		out.writeUTF(_lastUrlWifi);
		// A null value is written as an empty string, which getDeviceInfo() fills later.
		out.writeUTF(emptyIfNull(_deviceInfo.fingerprint));
		out.writeUTF(emptyIfNull(_deviceInfo.manufacturer));
		out.writeUTF(emptyIfNull(_deviceInfo.model));
		out.writeUTF(emptyIfNull(_deviceInfo.oem));
		out.writeUTF(emptyIfNull(_deviceInfo.deviceName));
	}

	private static String emptyIfNull(String value) {
		return value == null ? "" : value;
	}

}
