/*
 * Registers or updates this device's agent entry on the user directory server with a URL-encoded
 * form request, then records the agent locally. The steps depend on call order. getServiceUrl
 * reads the device id, the package name and the create flag. getBodyParameters builds the form
 * fields and a fresh local agent from them, and parseResponse copies the Location header into that
 * agent. saveResponse runs checkError and stores the agent through UserDirectoryTools, while the
 * create flag chooses the method code and changes how a 409 is judged.
 */
package com.vallevel.service.userdirectory.request.connector;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.connector.BAbstractRequestXmlConnector;
import com.vallevel.service.userdirectory.UserDirectoryDeviceAgent;
import com.vallevel.tools.device.DeviceTools;
import com.vallevel.tools.userdirectory.UserDirectoryTools;

import java.io.InputStream;
import java.util.Map;

public class BRequestDeviceAgent extends BAbstractRequestXmlConnector {
	
	/**
	 * Local copy of the agent, rebuilt by each getBodyParameters call and given its Location in
	 * parseResponse; it stays null until getBodyParameters runs.
	 */
	private UserDirectoryDeviceAgent userDirectoryDeviceAgent;

	private String deviceId = null;
	private String packageName = null;
	private boolean useStandardPort = false;
	private String text = null;
	
	/**
	 * Set by getBodyParameters to the bundle's smscode, or to an empty string when none is given,
	 * so checkError's 409 rule only applies when a code was actually sent.
	 */
	protected String smsCode;
	/**
	 * Read from the bundle in getServiceUrl; it is false until then, which makes getMethod return
	 * 2.
	 */
	private boolean create = false;
	
	@Override
	public boolean hasResponseToParse(InputStream a_InputStream) {
		return true;
	}

	@Override
	public void dataElement(String a_Data) {
	}

	@Override
	public void endElement(String a_Name) {
	}

	@Override
	public String getContentType() {
		return "application/x-www-form-urlencoded";
	}

	@Override
	public String getSuffixUrl() {
		return null;
	}

	@Override
	public void startElement(String a_Name, Map<String, String> attributes) {
	}

	@Override
	public String getServiceUrl() {
		// These two values are cached here for getBodyParameters, so the URL must be resolved
		// before the body is built, otherwise deviceId and appId are left out of the form.
		deviceId = DeviceTools.getDeviceId(_context);
		packageName = _context.getPackageName();
		
		try {
			
			if (_bundleParameter != null) {
				if (_bundleParameter.containsKey("create"))
					create = _bundleParameter.getBoolean("create");
				// Only a non-empty urlDeviceAgent entry is used; with no bundle or no URL the
				// method falls through to return null.
				if (_bundleParameter.containsKey("urlDeviceAgent") && !TextUtils.isEmpty(_bundleParameter.getString("urlDeviceAgent")))
					return _bundleParameter.getString("urlDeviceAgent");
				else if (CoreConfig.DEBUG)
					Log.i(CoreConfig.serviceName, "BRequestDeviceAgent - getServiceUrl - Error: No deviceagents url");
			} else if (CoreConfig.DEBUG)
				Log.i(CoreConfig.serviceName, "BRequestDeviceAgent - getServiceUrl - Error: No deviceagents url");
			
		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, "BRequestDeviceAgent - getServiceUrl - exception while calling getServiceUrl()", e);
		}

		return null;
	}
	
	@Override
	protected boolean isBasicAuthenticationRequired() {
		return true;
	}

	@Override
	protected boolean checkError() {
		// 412: wrong sms code
		if (_iHttpStatusCode == 412) {
			// A 412 is answered with error type 23 and response code 30, carrying the agent's
			// Location; returning true makes saveResponse stop before anything is stored locally.
			_errorType = 23;
			setResponse(30, userDirectoryDeviceAgent.location, _errorType);
			
			return true;
		}
		
		// 409 with an sms code is accepted unless the device agent is being created
		if (!create && _iHttpStatusCode == 409 && !TextUtils.isEmpty(smsCode))
			return false;
		
		// Any other status, including a 409 while creating or without an sms code, is judged by
		// the base class.
		return super.checkError();
	}

	@Override
	public void saveResponse() {
		if (checkError())
			return;
		
		boolean result = false;
		
		if(userDirectoryDeviceAgent!=null)
			result = UserDirectoryTools.setDeviceAgents(_context, userDirectoryDeviceAgent);
		if (result)
			setResponse(0, userDirectoryDeviceAgent.location, 0);
		else
			setResponse(0, null, 0);
	}
	
	@Override
	public void getBodyParameters(Map<String, String> headerParameters) {
		super.getBodyParameters(headerParameters);
		// A new agent is made on every call, so fields from an earlier request do not carry over
		// into this one.
		userDirectoryDeviceAgent = new UserDirectoryDeviceAgent();
		if (_bundleParameter != null) {
			if (!TextUtils.isEmpty(deviceId)) {
				headerParameters.put("deviceId", deviceId);
				userDirectoryDeviceAgent.deviceId = deviceId;
			}
			if (!TextUtils.isEmpty(packageName)) {
				headerParameters.put("appId", packageName);
				userDirectoryDeviceAgent.appId = packageName;
			}
			if (_bundleParameter.containsKey("addressToken")) {
				userDirectoryDeviceAgent.addressToken = _bundleParameter.getString("addressToken");
				headerParameters.put("addressToken", userDirectoryDeviceAgent.addressToken);
			}
			if (_bundleParameter.containsKey("deviceType")) {
				userDirectoryDeviceAgent.deviceType = _bundleParameter.getString("deviceType");
				headerParameters.put("deviceType", userDirectoryDeviceAgent.deviceType);
			}
			if (_bundleParameter.containsKey("addressMsisdn")) {
				userDirectoryDeviceAgent.addressMsisdn = _bundleParameter.getString("addressMsisdn");
				headerParameters.put("addressMsisdn", userDirectoryDeviceAgent.addressMsisdn);
			}
			
			if(_bundleParameter.containsKey("forceValidation") && _bundleParameter.getBoolean("forceValidation"))
				headerParameters.put("forceValidation", "true");
			if (_bundleParameter.containsKey("smscode") && !TextUtils.isEmpty(_bundleParameter.getString("smscode")))
			{
				smsCode = _bundleParameter.getString("smscode");
				headerParameters.put("smscode", smsCode);
			}
			else
				smsCode = "";
			
			if (_bundleParameter.containsKey("useStandardPort"))
			{
				useStandardPort = _bundleParameter.getBoolean("useStandardPort");
				// The flag is sent only when it is explicitly false; true or an absent key adds
				// nothing.
				if (!useStandardPort)
					headerParameters.put("useStandardPort", "false");
			}
			if (_bundleParameter.containsKey("text"))
			{
				text = _bundleParameter.getString("text");
				if (!TextUtils.isEmpty(text))
					headerParameters.put("text", text);
			}
			
			if (_bundleParameter.containsKey("batteryLevel"))
				headerParameters.put("batteryLevel", "" + _bundleParameter.getInt("batteryLevel"));
			
			String networkType = _bundleParameter.getString("networkType");
			// Bundle.getInt yields 0 for a missing key, so an absent signalStrength or roaming
			// counts as 0 and still passes the check below.
			int signalStrength = _bundleParameter.getInt("signalStrength");
			int roaming = _bundleParameter.getInt("roaming");
			StringBuilder networkStatus = new StringBuilder("");
			// Example: networkType LTE, signalStrength 3 and roaming 0 give LTE#3#0; a negative
			// strength or an empty type leaves the builder empty, and no networkStatus is sent.
			if (!TextUtils.isEmpty(networkType) && signalStrength >= 0)
				networkStatus.append(networkType).append("#"). append(signalStrength).append("#").append(roaming);
			String strNetworkStatus = networkStatus.toString();
			if (!TextUtils.isEmpty(strNetworkStatus))
				headerParameters.put("networkStatus", strNetworkStatus);

			if (_bundleParameter.containsKey("statusRespDate")) {
				String statusRespDate = _bundleParameter.getString("statusRespDate");
				if (!TextUtils.isEmpty(statusRespDate))
					headerParameters.put("statusRespDate", statusRespDate);
			}

		}
	}

	@Override
	protected StringBuilder getParam(Map<String, String> headerParameters, boolean skipFirstAmp) {
		// Form fields are URL-encoded to match the form content type this connector declares.
		return super.getUrlEncoded(headerParameters, skipFirstAmp);
	}

	@Override
	public int getMethod() {
		// Creating uses code 1 and updating an existing agent uses code 2; getHeaders adds a
		// Content-Type for both.
		return !create ? 2 : 1;
	}

	@Override
	public void parseResponse(InputStream a_InputStream) {
		// When getBodyParameters has not run there is no local agent, so the Location cannot be
		// kept and only an error is logged.
		if(userDirectoryDeviceAgent!=null) {
			userDirectoryDeviceAgent.location = getResponseHeader("Location");
			// A created agent lives at its Location: the new local row keeps it as its URI, which
			// the later updates (push token, logout) are sent to.
			if (create && !TextUtils.isEmpty(userDirectoryDeviceAgent.location))
				userDirectoryDeviceAgent.physicalDeviceUri = userDirectoryDeviceAgent.location;
		}
		else
			Log.e(CoreConfig.serviceName, "BRequestDeviceAgent - parseResponse - no local deviceagent created.");
	}
	
	@Override
	public void getHeaders(Map<String, String> headerParameters) {
		// With this class's constant content type the warning branch is reached only if a subclass
		// returns an empty one.
		if (getMethod() == 1 || getMethod() == 2) {
			String contentType = getContentType();
			if (!TextUtils.isEmpty(contentType))
				headerParameters.put("Content-Type", contentType);
			else
				Log.w(CoreConfig.serviceName, "BRequestDeviceAgent - getHeaders - method post or put without content type");
		}
		super.getHeaders(headerParameters);
	}
	
	/**
	 * Every response with error code 403 is passed to the base class as 40000012; all other codes
	 * pass through unchanged.
	 */
	@Override
	protected void setResponse(int responseCode, String responseValue,
			int errorCode, int errorTypeResp) {
		// 403: the user already uses this device
		if (errorCode == 403)
			super.setResponse(responseCode, responseValue, 40000012, errorTypeResp);
		else
			super.setResponse(responseCode, responseValue, errorCode, errorTypeResp);
	}

}
