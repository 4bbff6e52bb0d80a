/*
 * Reads the command, location and profile URIs from the uri attributes of matching elements in an
 * XML response, saves them to shared preferences, and reports the profile URI as the result. A 304
 * status skips both the error check and the save. startElement fills the three fields, dataElement
 * only logs, and saveResponse persists them once parsing is done.
 */
package com.vallevel.service.userdirectory.request.connector;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.connector.BAbstractRequestXmlConnector;
import com.vallevel.tools.SharedPreferencesManager;

import java.util.Map;

public class BRequestGetUrlDatasRhm extends BAbstractRequestXmlConnector {
	/**
	 * Each field is set from its element's uri attribute. It stays null if that element or
	 * attribute is absent, because Map.get returns null for a missing key.
	 */
	private String commandUri = null;
	private String locationUri = null;
	private String profileUri = null;

	public BRequestGetUrlDatasRhm() {}

	@Override
	public void startElement(String a_Name, Map<String, String> a_oAttributes) {
		if (TextUtils.isEmpty(a_Name)) {
			return;
		}

		if (a_Name.equalsIgnoreCase("html")) {
			_errorType = 1;
			return;
		}

		if ("commands".equalsIgnoreCase(a_Name)) {
			_current = "commands";
			if (a_oAttributes != null) {
				commandUri = a_oAttributes.get("uri");
				if (LOCAL_DEBUG_ELEMENT) {
					Log.d(CoreConfig.serviceName, "BRequestGetUrlDatasRhm - startElement - Command uri=" + commandUri);
				}
			}
		} else if ("locations".equalsIgnoreCase(a_Name)) {
			_current = "locations";
			if (a_oAttributes != null) {
				locationUri = a_oAttributes.get("uri");
				if (LOCAL_DEBUG_ELEMENT) {
					Log.d(CoreConfig.serviceName, "BRequestGetUrlDatasRhm - startElement - Location uri=" + locationUri);
				}
			}
		} else if ("profiles".equalsIgnoreCase(a_Name)) {
			_current = "profiles";
			if (a_oAttributes != null) {
				profileUri = a_oAttributes.get("uri");
				if (LOCAL_DEBUG_ELEMENT) {
					Log.d(CoreConfig.serviceName, "BRequestGetUrlDatasRhm - startElement - Profile uri=" + profileUri);
				}
			}
		}

		if (LOCAL_DEBUG_ELEMENT) {
			Log.d(CoreConfig.serviceName, "BRequestGetUrlDatasRhm - startElement - current: " + a_Name);
		}
	}

	@Override
	public void endElement(String a_Name) {
		_current = null;

		if (LOCAL_DEBUG_ELEMENT) {
			Log.d(CoreConfig.serviceName, "BRequestGetUrlDatasRhm - endElement - current: " + a_Name);
		}
	}

	@Override
	public void dataElement(String a_Data) {
		// Text content is never used; every value comes from attributes.
		if (LOCAL_DEBUG_ELEMENT) {
			Log.d(CoreConfig.serviceName, "BRequestGetUrlDatasRhm - dataElement - current: " + _current + " - a_Data: " + a_Data);
		}
	}

	@Override
	public void saveResponse() {
		// 304: not modified
		if (_iHttpStatusCode == 304) {
			setResponse(0, profileUri, 0);
			return;
		}

		if (checkError()) {
			return;
		}

		// All three keys are written together and then committed. A null URI is stored as passed.
		SharedPreferencesManager l_oPreferencesManager = new SharedPreferencesManager(_context, "userdirectorymanagerprefsfile");
		l_oPreferencesManager.putString("prefurlcommand", commandUri);
		l_oPreferencesManager.putString("prefurlprofile", profileUri);
		l_oPreferencesManager.putString("prefurllocation", locationUri);

		if (l_oPreferencesManager.commit()) {
			setResponse(0, profileUri, 0);
		} else {
			// A failed commit is still reported with the profile URI, but with a distinct result
			// code.
			setResponse(-2, profileUri, 30);
		}
	}
	
	@Override
	public int getMethod() {
		return 0;
	}

	@Override
	public String getServiceUrl() {
		// Unlike the summary request, there is no emptiness check here; the first string parameter
		// is returned as given.
		return _stringParameters[0];
	}

	@Override
	public String getSuffixUrl() {
		return null;
	}

	@Override
	protected boolean isBasicAuthenticationRequired() {
		return true;
	}
}
