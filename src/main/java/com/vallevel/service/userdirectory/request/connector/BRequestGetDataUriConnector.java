/*
 * Asks the server in one batched request for the URIs of the SMS, MMS, call-log, file and,
 * optionally, address-book stores, and keeps them in preferences. getServiceUrl appends /batch to
 * the base URL, and getInputStreamBody packs one GET sub-query per store into a URL-encoded JSON
 * form body. The XML reply is walked through startElement, dataElement and endElement, which track
 * the open tag in _current, gather each query and body into maps and copy each store's uri
 * attribute into its own field. saveResponse then writes the non-empty URIs to the userdirectory
 * preferences file.
 */
package com.vallevel.service.userdirectory.request.connector;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.connector.BAbstractRequestOnMobileConnector;
import com.vallevel.tools.SharedPreferencesManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class BRequestGetDataUriConnector extends BAbstractRequestOnMobileConnector {
	
	/**
	 * Static, so it is shared by every instance; while it is false getMethod returns code 1,
	 * otherwise 4.
	 */
	private static boolean usePostMethod = false;
	
	/**
	 * One sub-query result from the reply: its name attribute and its parsed status.
	 */
	public static class TRemoteQuery {
		public int status;
		public String name;
		
		private BRequestGetDataUriConnector connector; 
		
		public TRemoteQuery(BRequestGetDataUriConnector connector) {
			this.connector = connector;
		}
	}
	
	/**
	 * One store description from a body element; startElement sets storeType to 0 for sms, 1 for
	 * call log, 2 for mms and 3 for filer.
	 */
	public static class TRemoteService {
		public int storeType;
		public String storeName;
		public String uri;
		public String etag;
		
		public BRequestGetDataUriConnector connector; 
		
		public TRemoteService(BRequestGetDataUriConnector connector) {
			this.connector = connector;
		}
	}
	
	/**
	 * Last uri seen for each store; a later element of the same kind overwrites an earlier one,
	 * and null means the reply had none.
	 */
	private String smsUrl = null;
	private String mmsUrl = null;
	private String callLogUrl = null;
	private String albumRootUrl = null;
	private String contactsUrl = null;
	private String aggContactsUrl = null;
	private String combinedListUrl = null;
	private String groupsUrl = null;
	
	private HashMap<String, TRemoteQuery> queriesByName;
	private TRemoteQuery currentQuery;
	private SparseArray<TRemoteService> services; // keyed by store type
	private TRemoteService currentService;
	
	@Override
	public void initialize() {
		super.initialize();
	}
	
	@Override
	public boolean hasResponseToParse(InputStream a_InputStream) {
		return true;
	}

	@Override
	public void startElement(String a_Name, Map<String, String> a_Attributes) {
		if (LOCAL_DEBUG_ELEMENT)
			Log.d(CoreConfig.serviceName, "BRequestGetDataUriConnector - startElement - current: " + a_Name);
		
		// ex.  <status>200</status>
		if ("batch-result".equalsIgnoreCase(a_Name)) { // root element
			_current = "batch-result";
		} else if ("queries".equalsIgnoreCase(a_Name)) {
			_current = "queries";
			// Each queries element starts fresh maps, so results from an earlier reply parsed by
			// this instance are dropped.
			queriesByName = new HashMap<String, TRemoteQuery>(3);
			services = new SparseArray<TRemoteService>(3);
		} else if ("query".equalsIgnoreCase(a_Name)) {
			_current = "query";
			currentQuery = new TRemoteQuery(this);
			currentQuery.name = a_Attributes.get("name");
		} else if ("status".equalsIgnoreCase(a_Name)) {
			_current = "status";
		} else if ("response-headers".equalsIgnoreCase(a_Name)) {
			_current = "response-headers";
		} else if ("response-header".equalsIgnoreCase(a_Name)) {
			_current = "response-header";
		} else if ("name".equalsIgnoreCase(a_Name)) {
			_current = "name";
		} else if ("value".equalsIgnoreCase(a_Name)) {
			_current = "value";
		} else if ("body".equalsIgnoreCase(a_Name)) {
			_current = "body";
			// The store and URL elements below write into currentService, so they are expected
			// only inside a body element, which is what creates it.
			currentService = new TRemoteService(this);
			
		} else if ("smsStore".equalsIgnoreCase(a_Name)) {
			_current = "smsStore";
			// The store element's own name is kept as storeName.
			currentService.storeName = _current;
			currentService.storeType = 0;
		} else if ("sms".equalsIgnoreCase(a_Name)) {
			_current = "sms";
			currentService.etag = a_Attributes.get("etag");
			currentService.uri = a_Attributes.get("uri");
			smsUrl = currentService.uri;
		} else if ("mmsStore".equalsIgnoreCase(a_Name)) {
			_current = "mmsStore";
			currentService.storeName = _current;
			currentService.storeType = 2;
		} else if ("mms".equalsIgnoreCase(a_Name)) {
			_current = "mms";
			currentService.etag = a_Attributes.get("etag");
			currentService.uri = a_Attributes.get("uri");
			mmsUrl = currentService.uri;
			
		} else if ("callLogStore".equalsIgnoreCase(a_Name)) {
			_current = "callLogStore";
			currentService.storeName = _current;
			currentService.storeType = 1;
		} else if ("callLogs".equalsIgnoreCase(a_Name)) {
			_current = "callLogs";
			currentService.etag = a_Attributes.get("etag");
			currentService.uri = a_Attributes.get("uri");
			callLogUrl = currentService.uri;
			
		} else if ("filer".equalsIgnoreCase(a_Name)) {
			_current = "filer";
			currentService.storeName = _current;
			currentService.storeType = 3;
		} else if ("albumRootFolder".equalsIgnoreCase(a_Name)) {
			_current = "albumRootFolder";
			currentService.etag = a_Attributes.get("etag");
			currentService.uri = a_Attributes.get("uri");
			albumRootUrl = currentService.uri;
			
		} else if ("aggContacts".equalsIgnoreCase(a_Name)) {
			_current = "aggContacts";
			currentService.etag = a_Attributes.get("etag");
			currentService.uri = a_Attributes.get("uri");
			aggContactsUrl = currentService.uri;
		} else if ("combinedList".equalsIgnoreCase(a_Name)) {
			_current = "combinedList";
			currentService.etag = a_Attributes.get("etag");
			currentService.uri = a_Attributes.get("uri");
			combinedListUrl = currentService.uri;
		} else if ("contacts".equalsIgnoreCase(a_Name)) {
			_current = "contacts";
			currentService.etag = a_Attributes.get("etag");
			currentService.uri = a_Attributes.get("uri");
			contactsUrl = currentService.uri;
		} else if ("groups".equalsIgnoreCase(a_Name)) {
			_current = "groups";
			currentService.etag = a_Attributes.get("etag");
			currentService.uri = a_Attributes.get("uri");
			groupsUrl = currentService.uri;
			
		} else
			super.startElement(a_Name, a_Attributes);
		
	}

	@Override
	public void dataElement(String a_Data) {
		if (LOCAL_DEBUG_ELEMENT)
			Log.d(CoreConfig.serviceName, "BRequestGetDataUriConnector - dataElement - current: " + _current + " - a_Data: " + a_Data);
		if (a_Data != null && _current != null) {
			try {
				// A status that is not a number throws, and the catch logs it, leaving the status
				// at its previous value.
				if (_current.equalsIgnoreCase("status"))
					currentQuery.status = Integer.parseInt(a_Data); //200
				else
					super.dataElement(a_Data);
				
			} catch (Exception e) {
				Log.e(CoreConfig.serviceName, "BRequestGetDataUriConnector - dataElement:", e);
			}
		} 
	}

	@Override
	public void endElement(String a_Name) {

		if (LOCAL_DEBUG_ELEMENT)
			Log.d(CoreConfig.serviceName, "BRequestGetDataUriConnector - endElement - current: " + a_Name);
		
		if (a_Name.equalsIgnoreCase("query")) {
			
			// Queries are keyed by name, so a repeated name replaces the earlier entry; clearing
			// _current stops later text being taken as this query's.
			queriesByName.put(currentQuery.name, currentQuery);
			currentQuery = null;
			_current = null;

		} else if (a_Name.equalsIgnoreCase("body")) {
			
			// SparseArray.put replaces any body already stored for the same store type.
			services.put(currentService.storeType, currentService);
			currentService = null;
			_current = null;

		} else
			super.endElement(a_Name);
		
	}

	@Override
	public int getMethod() {
		return usePostMethod ? 4 : 1;
	}

	@Override
	public String getServiceUrl() {
		// Example: base URL X gives X/batch; with no string parameters the _serviceUrl already set
		// is returned unchanged.
		if (_stringParameters != null)
			_serviceUrl = _stringParameters[0] + "/batch";
		
		return _serviceUrl;
	}

	@Override
	public void getRequestParameters(Map<String, String> _requestParameters) {
	}

	@Override
	protected boolean isBasicAuthenticationRequired() {
		return true;
	}

	@Override
	public void saveResponse() {

		// _errorType is 0 while checkError runs and -1 afterwards, and that -1 is what the success
		// response reports.
		_errorType = 0;
		
		if (checkError())
			return;
		
		_errorType = -1;
		
		SharedPreferencesManager sharedPrefs = new SharedPreferencesManager(_context, "userdirectorymanagerprefsfile");
		
		// Only non-empty URIs are written, so a store missing from this reply keeps the URI saved
		// by an earlier run.
		if (!TextUtils.isEmpty(smsUrl))
			sharedPrefs.putString("preffullurlsms", smsUrl);
		
		if (!TextUtils.isEmpty(mmsUrl))
			sharedPrefs.putString("preffullurlmms", mmsUrl);
		
		if (!TextUtils.isEmpty(callLogUrl))
			sharedPrefs.putString("preffullurlcalllog", callLogUrl);
		
		if (!TextUtils.isEmpty(albumRootUrl))
			sharedPrefs.putString("preffullurlalbumroot", albumRootUrl);
		
		if (!TextUtils.isEmpty(aggContactsUrl))
			sharedPrefs.putString("preffullurladdressbookaggcontacts", aggContactsUrl);
		
		if (!TextUtils.isEmpty(combinedListUrl))
			sharedPrefs.putString("preffullurladdressbookcombinedlist", combinedListUrl);
		
		if (!TextUtils.isEmpty(contactsUrl))
			sharedPrefs.putString("preffullurladdressbookcontacts", contactsUrl);
		
		if (!TextUtils.isEmpty(groupsUrl))
			sharedPrefs.putString("preffullurladdressbookgroups", groupsUrl);
		
		// The puts above are persisted together by this one commit.
		sharedPrefs.commit();
		
		setResponse(0, "OK", _errorType);
	}
	
	@Override
	public InputStream getInputStreamBody() {
		// _stringParameters must hold the base URL at index 0 and the four store URIs at indexes 1
		// to 4.
		if (_stringParameters != null) {
			// body 
			StringBuilder httpBody = new StringBuilder();
			// Each chunk closes the previous entry's headers with "}]} and opens the next entry,
			// so the final append closes both the last entry and the array. URIs are inserted
			// without JSON escaping, so they must not contain quotes or backslashes.
			httpBody.append("[{\"name\":\"qGetSMSUrl\",\"batchSequenceNumber\":0,\"uri\":\"").append(_stringParameters[1]);
			httpBody.append("\",\"method\":\"GET\",\"body\":\"\",\"params\":{},\"headers\":[{\"name\":\"Content-Type\",\"value\":\"");
			httpBody.append(getContentType());

			httpBody.append("\"}]},{\"name\":\"qGetMMSUrl\",\"batchSequenceNumber\":1,\"uri\":\"").append(_stringParameters[2]);
			httpBody.append("\",\"method\":\"GET\",\"body\":\"\",\"params\":{},\"headers\":[{\"name\":\"Content-Type\",\"value\":\"");
			httpBody.append(getContentType());

			httpBody.append("\"}]},{\"name\":\"qGetCallLogUrl\",\"batchSequenceNumber\":2,\"uri\":\"").append(_stringParameters[3]);
			httpBody.append("\",\"method\":\"GET\",\"body\":\"\",\"params\":{},\"headers\":[{\"name\":\"Content-Type\",\"value\":\"");
			httpBody.append(getContentType());

			httpBody.append("\"}]},{\"name\":\"qGetFilerUrl\",\"batchSequenceNumber\":3,\"uri\":\"").append(_stringParameters[4]);
			httpBody.append("\",\"method\":\"GET\",\"body\":\"\",\"params\":{},\"headers\":[{\"name\":\"Content-Type\",\"value\":\"");
			httpBody.append(getContentType());

			if (_bundleParameter != null) {
				String userDirectoryAddressBook = _bundleParameter.getString("urladdressbook");
				if (!TextUtils.isEmpty(userDirectoryAddressBook)) {
					// The fifth query, with sequence 4, is added only when the bundle holds a
					// non-empty urladdressbook.
					httpBody.append("\"}]},{\"name\":\"qGetAddressbookUrl\",\"batchSequenceNumber\":4,\"uri\":\"").append(_bundleParameter.getString("urladdressbook"));
					httpBody.append("\",\"method\":\"GET\",\"body\":\"\",\"params\":{},\"headers\":[{\"name\":\"Content-Type\",\"value\":\"");
					httpBody.append(getContentType());
				}
			}

			httpBody.append("\"}]}]");

			String params = "batch=";
			try {
				// The whole JSON becomes a single form field; for example [{"name is sent as
				// %5B%7B%22name.
				params = params + URLEncoder.encode(httpBody.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// If encoding fails the body is just batch= with no queries.
				Log.e(CoreConfig.serviceName, "BRequestGetDataUriConnector - getInputStreamBody " +
						"- body : " + httpBody.toString());
			}
			// After URL encoding the text is plain ASCII, so the default charset of getBytes gives
			// the same bytes.
			return new ByteArrayInputStream(params.getBytes());
		}
		
		// Without string parameters the base class supplies the body.
		return super.getInputStreamBody();
	}

}
