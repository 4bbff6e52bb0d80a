/*
 * Parses an XML list of device agents and mirrors it into the local user-directory provider.
 * startElement opens a new UserDirectoryDeviceAgent for each deviceAgent element, taking its uri
 * and etag attributes, and records the current tag name in _current. dataElement writes element
 * text into the matching field of the most recently opened agent, and endElement clears _current.
 * saveResponse then deletes the stored agents and inserts the parsed list in one batch, reporting
 * 0 on success and -2 otherwise.
 */
package com.vallevel.service.userdirectory.request.connector;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.connector.BAbstractRequestXmlConnector;
import com.vallevel.service.userdirectory.UserDirectoryDeviceAgent;
import com.vallevel.service.userdirectory.UserDirectoryProvider;
import com.vallevel.service.userdirectory.UserDirectoryTables.DeviceAgents;

import java.util.ArrayList;
import java.util.Map;

public class BRequestGetDeviceAgent extends BAbstractRequestXmlConnector {

	/**
	 * The agent that incoming element text is written to; each deviceAgent start element replaces
	 * it, so fields nested in one deviceAgent land on that agent only.
	 */
	private UserDirectoryDeviceAgent currentAgent;
	private ArrayList<UserDirectoryDeviceAgent> agents = new ArrayList<UserDirectoryDeviceAgent>();

	@Override
	public String getServiceUrl() {
		// The URL is the first caller-supplied string parameter; when it is null or empty the
		// error is logged and null is returned.
		String url = null;
		if (!android.text.TextUtils.isEmpty(_stringParameters[0])) {
			url = _stringParameters[0];
		}
		else
			Log.e(CoreConfig.serviceName, "BRequestGetDeviceAgent - getServiceUrl - Error: No deviceagents url");

		return url;
	}

	@Override
	public void getRequestParameters(Map<String, String> p_ParamsRequest) {
	}

	@Override
	public void startElement(String name, Map<String, String> attributes) {

		if (android.text.TextUtils.isEmpty(name)) {
			Log.e(CoreConfig.serviceName, "BRequestGetDeviceAgent - startElement - empty response");
			return;
		}
		else if (name.equalsIgnoreCase("html")) {
			// An html element means a page came back instead of the expected XML, so the reply is
			// flagged through _errorType and nothing is taken from it.
			_errorType = 1;
			return;
		}
		else if ("deviceAgent".equalsIgnoreCase(name) && attributes != null) {
			// The agent joins the list before its fields are filled, so later label, deviceId and
			// similar text still reaches it through currentAgent.
			currentAgent = new UserDirectoryDeviceAgent();
			agents.add(currentAgent);
			currentAgent.physicalDeviceUri = attributes.get("uri");
			_current = "deviceAgent";

			currentAgent.etag = attributes.get("etag");
		}
		else if ("label".equalsIgnoreCase(name)) {
			_current = "label";
		}
		else if ("deviceId".equalsIgnoreCase(name)) {
			_current = "deviceId";
		}
		else if ("deviceType".equalsIgnoreCase(name)) {
			_current = "deviceType";
		}
		else if ("addressTokenStatus".equalsIgnoreCase(name)) {
			_current = "addressTokenStatus";
		}
		else if ("addressMsisdnStatus".equalsIgnoreCase(name)) {
			_current = "addressMsisdnStatus";
		}
		else if ("addressMsisdn".equalsIgnoreCase(name)) {
			_current = "addressMsisdn";
		}
		else if ("addressPreference".equalsIgnoreCase(name)) {
			_current = "addressPreference";
		}
		else if ("appId".equalsIgnoreCase(name)) {
			_current = "appId";
		}
		else {
			// Any other tag, addressToken included, is kept under its own name; dataElement
			// compares ignoring case, so addressToken text still reaches its field.
			_current = name;
		}

		if (LOCAL_DEBUG_ELEMENT)
			Log.d(CoreConfig.serviceName, "BRequestGetDeviceAgent - startElement - current: " + name);
	}

	@Override
	public void endElement(String name) {

		// With _current cleared, text that follows a closing tag is skipped by dataElement instead
		// of overwriting the last field.
		_current = null;
		if (LOCAL_DEBUG_ELEMENT)
			Log.d(CoreConfig.serviceName, "BRequestGetDeviceAgent - endElement - current: " + name);
	}

	@Override
	public void dataElement(String a_Data) {
		if (LOCAL_DEBUG_ELEMENT)
			Log.d(CoreConfig.serviceName, "BRequestGetDeviceAgent - dataElement - current: " + _current + " - a_Data: "
					+ a_Data);

		// Empty text, text outside a known element and text directly inside deviceAgent are
		// ignored. For example, <deviceId>abc</deviceId> inside a deviceAgent sets that agent's
		// deviceId to abc.
		if (android.text.TextUtils.isEmpty(a_Data) || android.text.TextUtils.isEmpty(_current)
				|| _current.equalsIgnoreCase("deviceAgent")) {

		}
		else if (_current.equalsIgnoreCase("label")) {
			currentAgent.label = a_Data;
		}
		else if (_current.equalsIgnoreCase("deviceId")) {
			currentAgent.deviceId = a_Data;
		}
		else if (_current.equalsIgnoreCase("appId")) {
			currentAgent.appId = a_Data;
		}
		else if (_current.equalsIgnoreCase("deviceType")) {
			currentAgent.deviceType = a_Data;
		}
		else if (_current.equalsIgnoreCase("addressTokenStatus")) {
			currentAgent.addressTokenStatus = a_Data;
		}
		else if (_current.equalsIgnoreCase("addressToken")) {
			currentAgent.addressToken = a_Data;
		}
		else if (_current.equalsIgnoreCase("addressMsisdnStatus")) {
			currentAgent.addressMsisdnStatus = a_Data;
		}
		else if (_current.equalsIgnoreCase("addressMsisdn")) {
			currentAgent.addressMsisdn = a_Data;
		}
		else if (_current.equalsIgnoreCase("addressPreference")) {
			currentAgent.addressPreference = a_Data;
		}
	}

	@Override
	public void saveResponse() {

		// Stops here when checkError reports an error, so the stored agents are left untouched.
		if (checkError())
			return;

		if (agents != null) {
			if (saveInDatabase()) {
				setResponse(0, null, 0);
				return;
			}
		}

		// Reached when saving fails; reported with code -2, no data and 30 as the last argument.
		setResponse(-2, null, 30);

	}

	// Replaces all stored device agents with the parsed ones.
	private boolean saveInDatabase() {

		// All rows are removed first, so an empty agent list returns true with the table emptied,
		// and a list with agents leaves exactly those agents stored.
		_context.getContentResolver().delete(DeviceAgents.CONTENT_URI, null, null);

		if (agents.isEmpty()) {
			return true;
		}

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (UserDirectoryDeviceAgent agent : agents) {
			ContentValues values = new ContentValues();

			// Keys are the lowercase column names; fields the response did not contain are put as
			// null.
			values.put("label", agent.label);
			values.put("appid", agent.appId);
			values.put("deviceid", agent.deviceId);
			values.put("devicetype", agent.deviceType);
			values.put("addresstoken", agent.addressToken);
			values.put("addresstokenstatus", agent.addressTokenStatus);
			values.put("addressmsisdn", agent.addressMsisdn);
			values.put("addressmsisdnstatus", agent.addressMsisdnStatus);
			values.put("addresspreference", agent.addressPreference);
			values.put("physicaldeviceuri", agent.physicalDeviceUri);
			values.put("etag", agent.etag);

			operations.add(ContentProviderOperation.newInsert(DeviceAgents.CONTENT_URI).withValues(values).build());
		}

		if (!operations.isEmpty()) {
			try {
				// All inserts go to the provider in one applyBatch call; a non-null result array
				// counts as success, while a RemoteException or OperationApplicationException is
				// logged and yields false.
				ContentProviderResult[] results = _context.getContentResolver().applyBatch(
						UserDirectoryProvider.getProviderAuthorities(), operations);
				if (results != null) {
					return true;
				}
			}
			catch (RemoteException e) {
				Log.e(CoreConfig.serviceName, "BRequestGetDeviceAgent - saveInDatabase - RemoteException: " + e);
			}
			catch (OperationApplicationException e) {
				Log.e(CoreConfig.serviceName, "BRequestGetDeviceAgent - saveInDatabase - OperationApplicationException: "
						+ e);
			}

			return false;
		}

		return true;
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
