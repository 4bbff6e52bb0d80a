/*
 * Asks the server for the remote handset profile tied to this device's agent and saves the profile
 * URI in shared preferences. The request filters by the id taken from the stored device agent URL,
 * startElement takes the uri attribute of remoteHandsetProfile, and saveResponse commits it under
 * prefurlprofileuri and returns it as the response data.
 */
package com.vallevel.service.userdirectory.request.connector;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.connector.BAbstractRequestXmlConnector;
import com.vallevel.tools.SharedPreferencesManager;
import com.vallevel.tools.device.DeviceTools;
import com.vallevel.tools.userdirectory.UserDirectoryTools;

import java.util.Map;

public class BRequestGetProfile extends BAbstractRequestXmlConnector {

	/**
	 * Stays null when the reply has no remoteHandsetProfile with attributes, and that null is then
	 * what saveResponse passes to putString.
	 */
	private String profileUri = null;

	@Override
	public String getSuffixUrl() {
		return null;
	}

	@Override
	public String getServiceUrl() {
		String url = null;
		if (!TextUtils.isEmpty(_stringParameters[0])) {
			url = _stringParameters[0];
		}
		else
			Log.e(CoreConfig.serviceName, "BRequestGetProfile - getServiceUrl - Error: No url");

		return url;
	}

	@Override
	public int getMethod() {
		return 0;
	}

	@Override
	public void getRequestParameters(Map<String, String> p_ParamsRequest) {
		String deviceId = DeviceTools.getDeviceId(_context);
		String appId = _context.getPackageName();
		// The package name is the app id under which this device's agent URL is stored.
		String deviceAgentUri = UserDirectoryTools.getDeviceAgentUrl(_context, deviceId, appId);
		if (!TextUtils.isEmpty(deviceAgentUri)) {
			Uri uri = Uri.parse(deviceAgentUri);
			if (uri == null) {
				Log.e(CoreConfig.serviceName, "getRequestParameters - can not create uri.");
			}
			else {
				// The last path segment of the agent URL is the agent id; for a URL ending in
				// /deviceAgents/42 the filter is deviceAgentId EQ 42. Without a stored URL no
				// filter is added.
				p_ParamsRequest.put("filter", "deviceAgentId EQ " + uri.getLastPathSegment());
			}
		}
		else
			Log.e(CoreConfig.serviceName, "getRequestParameters - DeviceAgentUri is empty.");
	}

	@Override
	public void startElement(String name, Map<String, String> attributes) {

		if (android.text.TextUtils.isEmpty(name)) {
			return;
		}
		else if (name.equalsIgnoreCase("html")) {
			_errorType = 1;
			return;
		}
		else if ("remoteHandsetProfile".equalsIgnoreCase(name)) {

			_current = "remoteHandsetProfile";
			if (attributes != null) {

				// If the reply holds several profiles, the uri of the last one wins.
				profileUri = attributes.get("uri");
				if (LOCAL_DEBUG_ELEMENT)
					Log.d(CoreConfig.serviceName, "BRequestGetProfile - startElement - profile uri=" + profileUri);

			}
		}
		else {
			_current = name;
		}

		if (LOCAL_DEBUG_ELEMENT)
			Log.d(CoreConfig.serviceName, "BRequestGetProfile - startElement - current: " + name);
	}

	@Override
	public void endElement(String name) {

		_current = null;
		if (LOCAL_DEBUG_ELEMENT)
			Log.d(CoreConfig.serviceName, "BRequestGetProfile - endElement - current: " + name);
	}

	@Override
	public void dataElement(String a_Data) {
		// Element text is only logged; the profile URI comes from the attribute alone.
		if (LOCAL_DEBUG_ELEMENT)
			Log.d(CoreConfig.serviceName, "BRequestGetProfile - dataElement - current: " + _current + " - a_Data: "
					+ a_Data);
	}

	@Override
	public void saveResponse() {
		if (checkError())
			return;

		SharedPreferencesManager manager = new SharedPreferencesManager(_context,
				"userdirectorymanagerprefsfile");
		manager.putString("prefurlprofileuri", profileUri);
		// The URI is returned both on a successful commit and, with code -2, when the commit
		// fails.
		if (manager.commit()) {
			setResponse(0, profileUri, 0);
		}
		else {
			setResponse(-2, profileUri, 30);
		}
	}

	@Override
	protected boolean isBasicAuthenticationRequired() {
		return true;
	}
}
