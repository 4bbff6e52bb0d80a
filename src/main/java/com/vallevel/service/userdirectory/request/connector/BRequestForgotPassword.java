/*
 * Asks the server to handle a forgotten password for one email address, using the URL that
 * BRequestGetDeployment saved in preferences; no response body is parsed.
 */
package com.vallevel.service.userdirectory.request.connector;

import com.vallevel.service.request.connector.BAbstractRequestXmlConnector;
import com.vallevel.tools.SharedPreferencesManager;

import java.io.InputStream;
import java.util.Map;

public class BRequestForgotPassword extends BAbstractRequestXmlConnector {
	
	@Override
	public boolean hasResponseToParse(InputStream a_InputStream) {
		return false;
	}

	@Override
	public void dataElement(String a_Data) {
	}

	@Override
	public void endElement(String a_Name) {
	}

	@Override
	public int getMethod() {
		return 0;
	}

	@Override
	public String getSuffixUrl() {
		return null;
	}

	@Override
	public void startElement(String a_Name, Map<String, String> attributes) {
	}

	@Override
	public void getRequestParameters(Map<String, String> _requestParameters) {
		if (_stringParameters != null) {
			super.getRequestParameters(_requestParameters);
			// The email comes from the first string parameter; without string parameters the map
			// is emptied instead.
			_requestParameters.put("email", _stringParameters[0]);
		} else {
			_requestParameters.clear();
		}
	}

	@Override
	public String getServiceUrl() {
		// An empty string comes back when no deployment URL has been saved yet.
		return new SharedPreferencesManager(_context, "userdirectorymanagerprefsfile").getString("prefurlforgotpassword", "");
	}
	
	@Override
	protected boolean isBasicAuthenticationRequired() {
		return true;
	}

	@Override
	public void saveResponse() {
		
		if (checkError())
		{
			return;
		}
		
		// Success is reported with code 0 and error type -1.
		setResponse(0, null, -1);
	}

}
