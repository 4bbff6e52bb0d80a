/*
 * Downloads the deployment description from the given base URL plus the deployment suffix and
 * stores the four service URLs it lists in the userdirectory preferences file. startElement
 * records which tag is open in _current, dataElement routes that tag's text into the matching
 * field, and endElement clears _current between tags. saveResponse then writes all four values and
 * commits them. The forgot-password URL saved here is the one BRequestForgotPassword reads.
 */
package com.vallevel.service.userdirectory.request.connector;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.connector.BAbstractRequestXmlConnector;
import com.vallevel.tools.SharedPreferencesManager;

import java.util.Map;

public class BRequestGetDeployment extends BAbstractRequestXmlConnector {
	
	private String provisionningUrl;
	private String forgotPasswordUrl;
	private String dmServiceUrl;
	private String syncMlServiceUrl;

	private static String suffix = "deployment";

	@Override
	public void startElement(String a_Name, Map<String, String> attributes) {
		if (TextUtils.isEmpty(a_Name))
			return;
		
    	if(a_Name.equalsIgnoreCase("html")) {
    		// An html element means a web page came back instead of deployment XML, so the error
    		// type becomes 1 and the tag is not tracked.
    		_errorType = 1;
    		return;
    	}
    	// Unrecognised tags are still tracked, so that dataElement can log them as unknown.
    	if ("provisionningUrl".equalsIgnoreCase(a_Name))
    		_current = "provisionningUrl";
    	else if ("forgotPasswordUrl".equalsIgnoreCase(a_Name))
    		_current = "forgotPasswordUrl";
    	else if ("dmService".equalsIgnoreCase(a_Name))
    		_current = "dmService";
    	else if ("syncMlService".equalsIgnoreCase(a_Name))
    		_current = "syncMlService";
    	else 
    		_current = a_Name;
    	
    	if (LOCAL_DEBUG_ELEMENT)
    		Log.d(CoreConfig.serviceName, "BRequestGetDeployment - startElement - current: " + a_Name);
	}

	@Override
	public void endElement(String a_Name) {
		// Clearing after every closing tag keeps text between elements from being stored in the
		// last field.
		_current = null;
		if (LOCAL_DEBUG_ELEMENT)
    		Log.d(CoreConfig.serviceName, "BRequestGetDeployment - endElement - current: " + a_Name);
	}

	@Override
	public void dataElement(String a_Data) {

		if (LOCAL_DEBUG_ELEMENT)
    		Log.d(CoreConfig.serviceName, "BRequestGetDeployment - dataElement - current: " + _current + " - a_Data: " + a_Data);
		
		if (TextUtils.isEmpty(a_Data))
			return;
		
		if (TextUtils.isEmpty(_current)) {
			return;
		}
		
		if (_current.equalsIgnoreCase("provisionningUrl"))
			provisionningUrl = a_Data;
		else if (_current.equalsIgnoreCase("forgotPasswordUrl"))
			forgotPasswordUrl = a_Data;
		else if (_current.equalsIgnoreCase("dmService"))
			dmServiceUrl = a_Data;
		else if (_current.equalsIgnoreCase("syncMlService"))
			syncMlServiceUrl = a_Data;
		else
			Log.w(CoreConfig.serviceName, "BRequestGetDeployment - dataElement - unknown tag in xml file: " + _current);
	}

	@Override
	public String getSuffixUrl() {
		return suffix;
	}

	@Override
	public String getServiceUrl() {
		String serviceUrl = null;
		// _stringParameters must be non-null with the base URL first; an empty entry yields a null
		// URL.
		if (!TextUtils.isEmpty(_stringParameters[0]))
			serviceUrl = _stringParameters[0];
		else
			Log.e(CoreConfig.serviceName, "BRequestGetDeployment - getServiceUrl - Error: No url");
		return serviceUrl;
	}

	@Override
	public void saveResponse() {
		if (checkError())
			return;
		
		// save the url in the preference manager
		SharedPreferencesManager sharedPrefs = new SharedPreferencesManager(_context, "userdirectorymanagerprefsfile");
		sharedPrefs.putString("prefurlcreateuser", provisionningUrl);
		sharedPrefs.putString("prefurlforgotpassword", forgotPasswordUrl);
		sharedPrefs.putString("prefurldmservice", dmServiceUrl);
		sharedPrefs.putString("prefurlsync", syncMlServiceUrl);
		
		// Success reports the SyncML URL as the response value; a failed commit reports code -2
		// with error type 30.
		if (sharedPrefs.commit())
			setResponse(0, syncMlServiceUrl, 0);
		else
			setResponse(-2, null, 30);
	}

}
