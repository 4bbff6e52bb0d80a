/*
 * Sends a detail=true request for remote accounts with basic authentication and reports success
 * unless an error is found; the XML is only checked for an html element, and no element data is
 * kept.
 */
package com.vallevel.service.userdirectory.request.connector;

import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.connector.BAbstractRequestXmlConnector;

import java.util.Map;

public class BRequestGetRemoteAccounts extends BAbstractRequestXmlConnector {

	@Override
	public String getServiceUrl() {
		String url = null;
		// An empty or null first parameter logs an error and yields a null URL.
		if (!android.text.TextUtils.isEmpty(_stringParameters[0])) {
			url = _stringParameters[0];
		}
		else
			Log.e(CoreConfig.serviceName, "BRequestGetRemoteAccounts - getServiceUrl - Error: No deviceagents url");

		return url;
	}

	@Override
	public String getSuffixUrl() {
		return null;
	}

	@Override
	public void getRequestParameters(Map<String, String> p_ParamsRequest) {
		p_ParamsRequest.put("detail", "true");
	}

	@Override
	public void startElement(String name, Map<String, String> attributes) {

		if (android.text.TextUtils.isEmpty(name)) {
			return;
		}
		else if (name.equalsIgnoreCase("html")) {
			// An html element means a page came back instead of XML, so _errorType is set to flag
			// the reply.
			_errorType = 1;
		}
	}

	@Override
	public void endElement(String name) {

		_current = null;
		if (LOCAL_DEBUG_ELEMENT)
			Log.d(CoreConfig.serviceName, "BRequestGetRemoteAccounts - endElement - current: " + name);
	}

	@Override
	public void dataElement(String a_Data) {
		if (LOCAL_DEBUG_ELEMENT)
			Log.d(CoreConfig.serviceName, "BRequestGetRemoteAccounts - dataElement - current: " + _current
					+ " - a_Data: " + a_Data);

		if (android.text.TextUtils.isEmpty(a_Data) || android.text.TextUtils.isEmpty(_current)) {

		}
	}

	@Override
	public void saveResponse() {

		if (checkError()) {
			return;
		}

		// Success carries an empty string as data; nothing from the reply is stored.
		setResponse(0, "", 0);

	}

	@Override
	protected boolean isBasicAuthenticationRequired() {
		return true;
	}

}
