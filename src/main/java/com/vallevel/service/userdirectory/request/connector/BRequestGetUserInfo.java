/*
 * Parses a user-directory XML reply describing one user and that user's services, then saves the
 * result to the database and shared preferences. startElement records the open tag in _current and
 * opens a new UserDirectoryService for each service element, filling it from attributes.
 * dataElement sends text to userInfos, to that service, or to private string fields, and
 * endElement steps _current back into the services context while inServices is set. saveResponse
 * runs after parsing: with no credentials it compares against the stored user and reports a change
 * code, otherwise it saves without comparing. setParameters must run first because it sets
 * noCredentials, which decides authentication, etag sending and the save path.
 */
package com.vallevel.service.userdirectory.request.connector;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.connector.BAbstractRequestXmlConnector;
import com.vallevel.service.userdirectory.UserDirectoryInfos;
import com.vallevel.service.userdirectory.UserDirectoryService;
import com.vallevel.service.userdirectory.UserDirectoryTables;
import com.vallevel.tools.SharedPreferencesManager;
import com.vallevel.tools.userdirectory.UserDirectoryTools;

import java.util.Map;

public class BRequestGetUserInfo extends BAbstractRequestXmlConnector
{
	/**
	 * True when setParameters saw neither string parameter 0 nor 1; in that mode no credentials
	 * are sent, an etag is sent, and saveResponse compares against the stored record.
	 */
	private boolean noCredentials = false;
	/**
	 * Set while inside the services element so that closing a child tag returns _current to the
	 * services context instead of null.
	 */
	private boolean inServices = false;
	/**
	 * Accumulates the parsed user; its services list grows by one entry per service element, in
	 * document order.
	 */
	private UserDirectoryInfos userInfos = new UserDirectoryInfos();
	/**
	 * Most recently opened service; later serviceStatus and serviceType text is written into it.
	 */
	private UserDirectoryService currentService;
	/**
	 * Read from this response and used only by savePreferences when it stores the authenticator
	 * cookie.
	 */
	private String msisdn;
	private String login;
	
	/**
	 * Collected from the reply and written by savePreferences; each stays null when its tag is
	 * absent.
	 */
	private String syncHistory = null;
	private String deviceAgent = null;
	private String summary = null;
	private String account = null;
	/**
	 * Data URIs of the services whose type matches, written by saveUserInfos; each stays null when
	 * no service of that type appears.
	 */
	private String smsUrl = null;
	private String mmsUrl = null;
	private String callLogUrl = null;
	private String filerUrl = null;
	private String addressBookUrl = null;
	
	
	/**
	 * Recognised tags set _current to the class constant rather than the incoming spelling, so a
	 * tag sent as "EMAIL" still matches later checks.
	 */
	public void startElement(String a_Element, Map<String, String> a_Attr) 
	{
		// *************************************************************************
		// Cette fonction est appelee par le parsing lorsqu'il rencontre une
		// balise d'ouverture dont le nom est le parametre a_Element.
		// Les attributs de la balise ouvrante sont fournis dans le parametre a_Attr.
		// *************************************************************************		
		if(TextUtils.isEmpty(a_Element) == true) return;
		
		// An html element means a page came back instead of XML, so the reply is marked with error
		// type 1 and _current is left unchanged.
		if(a_Element.equalsIgnoreCase("html"))
		{
			_errorType = 1;
			return;
		}
		else if(USER_INFO_TAG_USER.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_USER;
			if(a_Attr != null)
			{
				// The user's etag arrives as an attribute, not as text; saveResponse compares it
				// with the stored one.
				userInfos.etag = a_Attr.get(USER_INFO_TAG_ETAG);
			}
		}
		else if(USER_INFO_TAG_CLASSOF_SERVICE.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_CLASSOF_SERVICE;
		}
		else
		if(USER_INFO_TAG_USER_STATUS.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_USER_STATUS;
		}
		else
		if(USER_INFO_TAG_USER_URIS.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_USER_URIS;
		}
		else
		if(USER_INFO_TAG_SYNC_HISTORY.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_SYNC_HISTORY;
		}
		else
		if(USER_INFO_TAG_EMAIL.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_EMAIL;
		}
		else
		if(USER_INFO_TAG_FIRST_NAME.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_FIRST_NAME;
		}
		else
		if(USER_INFO_TAG_LAST_NAME.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_LAST_NAME;
		}
		else
		if(USER_INFO_TAG_MIDDLE_NAME.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_MIDDLE_NAME;
		}
		else
		if(USER_INFO_TAG_LOCALE.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_LOCALE;
		}
		else
		if(USER_INFO_TAG_MSISDN.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_MSISDN;
		}
		else
		if(USER_INFO_TAG_LOGIN.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_LOGIN;
		}
		else if(USER_INFO_TAG_DEVICE_AGENT.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_DEVICE_AGENT;
		}
		else if(USER_INFO_TAG_SERVICES.equalsIgnoreCase(a_Element))
		{
			inServices = true;
			_current = USER_INFO_TAG_SERVICES;
		}
		else if(USER_INFO_TAG_SERVICE.equalsIgnoreCase(a_Element))
		{
			// The service is added to the list before its attributes are read, so a service
			// element without attributes still yields an entry with null uri, dataUri and etag.
			currentService = new UserDirectoryService();
			userInfos.services.add(currentService);
			if(a_Attr != null)
			{
				currentService.uri = a_Attr.get(USER_INFO_TAG_URI);
				currentService.dataUri = a_Attr.get(USER_INFO_TAG_DATA_URI);
				currentService.etag = a_Attr.get(USER_INFO_TAG_ETAG);
			}
			_current = USER_INFO_TAG_SERVICE;
		}
		else if(USER_INFO_TAG_SERVICE_STATUS.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_SERVICE_STATUS;
		}
		else if(USER_INFO_TAG_SERVICE_TYPE.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_SERVICE_TYPE;
		}
		else if(USER_INFO_TAG_DATA_SUMMARY.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_DATA_SUMMARY;
		}
		else if(USER_INFO_TAG_SUMMARY.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_SUMMARY;
		}
		else if(USER_INFO_TAG_ACCOUNT.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_ACCOUNT;
		}
		else
		{
			// Unknown tags still become _current, so their text reaches dataElement but falls
			// through to the "not managed" branch.
			_current = a_Element;
		}	
		
		if(LOCAL_DEBUG_ELEMENT) Log.i(CoreConfig.serviceName, "BRequestGetUserInfo - startElement - current: " + a_Element);			
	}
	
	/**
	 * Example: in <services><service><serviceType>SMS</serviceType></service></services>, closing
	 * serviceType and then service both leave _current at services, and closing services sets it
	 * to null and clears inServices.
	 */
	public void endElement(String a_Element) 
	{		
		if(USER_INFO_TAG_SERVICE.equalsIgnoreCase(a_Element))
		{
			_current = USER_INFO_TAG_SERVICES;
		}
		else if(USER_INFO_TAG_SERVICES.equalsIgnoreCase(a_Element))
		{
			inServices = false;
			_current = null;
		}
		else if(inServices == true)
		{
			_current = USER_INFO_TAG_SERVICES;
		}
		else
		{
			_current = null;
		}
		
		if(LOCAL_DEBUG_ELEMENT) Log.i(CoreConfig.serviceName, "BRequestGetUserInfo - endElement - current: " + a_Element);	
	}

	/**
	 * Text is routed by the tag most recently opened in startElement, so the order in which the
	 * parser calls the three handlers decides where each value lands.
	 */
	public void dataElement(String a_Data) 
	{
		if(LOCAL_DEBUG_ELEMENT) Log.i(CoreConfig.serviceName, "BRequestGetUserInfo - dataElement - current: "+_current+" - a_Data: " + a_Data);	
		
		// Empty text, or text after a tag has closed outside the services context, is ignored.
		if(TextUtils.isEmpty(a_Data) || TextUtils.isEmpty(_current)) 
		{
			return;
		}
		
		// USER INFO TAG.
		if(_current.equalsIgnoreCase(USER_INFO_TAG_CLASSOF_SERVICE) == true)
		{
			// Non-numeric text makes Integer.parseInt throw NumberFormatException.
			userInfos.classOfService = Integer.parseInt(a_Data);
		}
		else if(_current.equalsIgnoreCase(USER_INFO_TAG_USER_STATUS) == true)
		{
			userInfos.userStatus = a_Data;
		}
		else if(_current.equalsIgnoreCase(USER_INFO_TAG_SYNC_HISTORY) == true)
		{
			syncHistory = a_Data;
		}
		else if(_current.equalsIgnoreCase(USER_INFO_TAG_EMAIL) == true)
		{
			userInfos.email = a_Data;
		}
		else if(_current.equalsIgnoreCase(USER_INFO_TAG_FIRST_NAME) == true)
		{
			userInfos.firstName = a_Data;
		}
		else if(_current.equalsIgnoreCase(USER_INFO_TAG_LAST_NAME) == true)
		{
			userInfos.lastName = a_Data;
		}
		else if(_current.equalsIgnoreCase(USER_INFO_TAG_MIDDLE_NAME) == true)
		{
			userInfos.middleName = a_Data;
		}
		else if(_current.equalsIgnoreCase(USER_INFO_TAG_LOCALE) == true)
		{
			userInfos.locate = a_Data;
		}
		else if(_current.equalsIgnoreCase(USER_INFO_TAG_MSISDN) == true)
		{
			msisdn = a_Data;
		}
		else if(_current.equalsIgnoreCase(USER_INFO_TAG_LOGIN) == true)
		{
			login = a_Data;
		}
		else if(_current.equalsIgnoreCase(USER_INFO_TAG_DEVICE_AGENT) == true)
		{
			deviceAgent = a_Data;
		}
		
		// SERVICES.
		else if(_current.equalsIgnoreCase(USER_INFO_TAG_SERVICE_STATUS))
		{
			// Relies on a service element having opened earlier, since currentService is only
			// assigned in startElement.
			currentService.serviceStatus = a_Data;
			
		}
		else if(_current.equalsIgnoreCase(USER_INFO_TAG_SERVICE_TYPE))
		{
			currentService.serviceType = a_Data;
			
			// Unlike tag names, the type is matched exactly and case-sensitively; if two services
			// share a type, the later one's dataUri wins.
			if(a_Data.equals("SMS") == true)
			{
				smsUrl = currentService.dataUri;				
			}
			else if(a_Data.equals("MMS") == true)
			{
				mmsUrl = currentService.dataUri;
			}
			else if(a_Data.equals("CALL_LOG") == true)
			{
				callLogUrl = currentService.dataUri;
			}
			else if(a_Data.equals("FILER") == true)
			{
				filerUrl = currentService.dataUri;
			}
			else if(a_Data.equals("ADDRESSBOOK") == true)
			{
				addressBookUrl = currentService.dataUri;
			}
		}
		else if(_current.equalsIgnoreCase(USER_INFO_TAG_DATA_SUMMARY))
		{
			// dataSummary and summary both write summary, so whichever text comes last is kept.
			summary = a_Data;
		}
		else if(_current.equalsIgnoreCase(USER_INFO_TAG_SUMMARY))
		{
			summary = a_Data;
		}
		else if(_current.equalsIgnoreCase(USER_INFO_TAG_ACCOUNT))
		{
			account = a_Data;
		}
		else
		{
			if(LOCAL_DEBUG_ELEMENT) Log.i(CoreConfig.serviceName, "BRequestGetUserInfo - dataElement - tag not managed: " + _current);	
		}
	}

	public void saveResponse()
	{			
		// In no-credentials mode an HTTP 304 for the etag sent by getEtag counts as success with
		// no URL and no change, and checkError is skipped.
		if(noCredentials == true && _iHttpStatusCode == 304)
		{
			setResponse(0, null, 0);
			return;
		}
		
		if(checkError() == true) return;
		
		// If success: NO ERROR CODE!
		
		String url = null;
		int nfo = 0;
		
		if(noCredentials == true)
		{
			int codeChanged = 0;
			boolean edited = false;
			
			// Je charge l'ancien enregistrement pour savoir s'il a ete modifie.
			UserDirectoryInfos userDbInfos = UserDirectoryTools.getUserInfos(_context);
			if(userDbInfos != null)
			{
				boolean blacklistedChanged = (userDbInfos.blacklisted != userInfos.blacklisted);
				boolean classOfServiceChanged = (userDbInfos.classOfService != userInfos.classOfService);
				boolean userStatusChanged = !TextUtils.equals(userDbInfos.userStatus, userInfos.userStatus);
				boolean emailChanged = !TextUtils.equals(userDbInfos.email, userInfos.email);
				boolean firstNameChanged = !TextUtils.equals(userDbInfos.firstName, userInfos.firstName);
				boolean lastNameChanged = !TextUtils.equals(userDbInfos.lastName, userInfos.lastName);
				boolean middleNameChanged = !TextUtils.equals(userDbInfos.middleName, userInfos.middleName);
				boolean localeChanged = !TextUtils.equals(userDbInfos.locate, userInfos.locate);
				boolean etagChanged = !TextUtils.equals(userDbInfos.etag, userInfos.etag);
				
				// A user status change takes priority over a class-of-service change for the code
				// passed as the third setResponse argument; other changes alone leave it 0.
				if(userStatusChanged == true) {codeChanged = 40000010;}
				else if(classOfServiceChanged == true) {codeChanged = 40000011;}

				// Runs before the comparison result is used, so sync history, device agent,
				// summary and account are stored even when nothing changed.
				savePreferences();
				
				// A difference in any single compared field is enough to rewrite the stored user
				// and its services.
				if(blacklistedChanged == true || classOfServiceChanged == true || userStatusChanged == true
				|| emailChanged == true || firstNameChanged == true || lastNameChanged == true
				|| middleNameChanged == true || localeChanged == true 
				|| etagChanged == true) 
				{
					edited = true;
				}				
				
				if(edited == true)
				{
					boolean success = saveUserInfos();
					if(success == true)
					{
						url = getHandsetManagementUrl();
						nfo = codeChanged;
						
						setResponse(0, url, nfo);
					}
					else
					{
						setResponse(-2, url, 30);
					}
				}
				else
				{
					// Nothing differed, so nothing is rewritten and the response carries code 5
					// with no URL.
					setResponse(5, url, 0);
				}
			}
			else
			{
				// Without a stored user there is nothing to compare against, so this reports the
				// same failure as a failed save.
				Log.e(CoreConfig.serviceName, "BRequestGetUserInfo - saveResponse - error: database users is empty.");
				setResponse(-2, url, 30);
			}
		}
		else
		{
			// With credentials the reply is stored without comparison, and nfo stays 0.
			savePreferences();
			
			boolean success = saveUserInfos();
			if(success == true)
			{
				url = getHandsetManagementUrl();
				setResponse(0, url, nfo);
			}
			else
			{
				setResponse(-2, url, 30);
			}
		}		
	}
	
	/**
	 * String parameter 3 holds the request URL; an empty value returns null after logging.
	 */
	public String getServiceUrl() 
	{ 
		String url = null;
		if(TextUtils.isEmpty(_stringParameters[3]) == false)
		{
			url = _stringParameters[3];			
		}
		else
		{
			Log.e(CoreConfig.serviceName, "BRequestGetUserInfo - getServiceUrl - Error: No url");			
		}
		return url;
	}
	
	public String getSuffixUrl() 
	{ 
		return null; 
	}
	
	/**
	 * The etag is sent only in no-credentials mode, read from string parameter 4, which is what
	 * makes a 304 reply possible in saveResponse.
	 */
	public String getEtag() 
	{
		String etag = null;
		if(noCredentials == true)
		{
			if(TextUtils.isEmpty(_stringParameters[4]) == false)
			{
				etag = _stringParameters[4];
			}
			else if(CoreConfig.DEBUG) Log.w(CoreConfig.serviceName, "BRequestGetUserInfo - getEtag - no etag");
		}
		return etag;
	}
	
	/**
	 * Parameters 0 and 1 together give basic credentials; 0 alone is used as an auth token; 1
	 * alone sets neither. Parameter 2, when present, is sent as the msisdn.
	 */
	public void getRequestParameters(Map<String, String> a_Params)
	{
		if(noCredentials == false)
		{
			if(_stringParameters[0] != null && _stringParameters[1] != null)
			{
				setCredentials(_stringParameters[0], _stringParameters[1]);
			}
			else if(_stringParameters[0] != null)
			{
				setAuthtoken(_stringParameters[0]);
			}
			
			if(_stringParameters[2] != null)
			{
				setMsisdn(_stringParameters[2]);
			}
		}
	}
	
	private boolean saveUserInfos()
	{
		boolean success = true;
		
		if(userInfos != null)
		{
			// fields and values are matched by index, so reordering one array without the other
			// stores values under the wrong columns.
			String fields[] = {
				"blacklisted",
				"classofservice",
				"userstatus",
				"email",
				"firstname",
				"middlename",
				"lastname",
				"locate",
				"etag"
			};
					
			String values[] = {
				String.valueOf(userInfos.blacklisted),
				String.valueOf(userInfos.classOfService),
				userInfos.userStatus,
				userInfos.email,
				userInfos.firstName,
				userInfos.middleName,
				userInfos.lastName,
				userInfos.locate,
				userInfos.etag
			};

			// success starts from this result; in the loop below only a null service entry can
			// turn it false.
			success = UserDirectoryTools.setFieldsUser(_context, fields, values);
			
			for(UserDirectoryService curService : userInfos.services)
			{
				if(curService != null)
				{
					ContentValues svcValues = new ContentValues();
					svcValues.put("uri", curService.uri);
					svcValues.put("servicestatus", curService.serviceStatus);
					svcValues.put("servicetype", curService.serviceType);					
					// dataUri and etag are left out when null, so an update keeps the stored
					// column instead of overwriting it.
					if(curService.dataUri != null) svcValues.put("datauri", curService.dataUri);
					if(curService.etag != null) svcValues.put("etag", curService.etag);
					
					// Services are keyed by uri: rows matching the uri are updated, and a new row
					// is inserted only when none matched.
					int nbRows = _context.getContentResolver().update(UserDirectoryTables.Services.CONTENT_URI, svcValues, "uri=?", new String[]{curService.uri});
					if(nbRows == 0)
					{
						_context.getContentResolver().insert(UserDirectoryTables.Services.CONTENT_URI, svcValues);
					}
					success &= true;					
				}
				else
				{
					Log.e(CoreConfig.serviceName, "BRequestGetUserInfo - saveUserInfos - service is null");
					success &= false;
				}
			}
		}
		else
		{
			Log.e(CoreConfig.serviceName, "BRequestGetUserInfo - saveUserInfos - user info is null");
			success = false;
		}
		
		// The per-type URLs are written even when userInfos is null or the user save failed.
		SharedPreferencesManager preferencesManager = new SharedPreferencesManager (_context, "userdirectorymanagerprefsfile");
		preferencesManager.putString("prefurlsms", smsUrl);
		preferencesManager.putString("prefurlmms", mmsUrl);
		preferencesManager.putString("prefurlcalllog", callLogUrl);
		preferencesManager.putString("prefurlfiler", filerUrl);
		preferencesManager.putString("prefurladdressbook", addressBookUrl);
		preferencesManager.commit();
		
		return success;
	}
	
	// Retourne la data-uri du service REMOTE_HANDSET_MANAGEMENT.
	private String getHandsetManagementUrl()
	{
		String url = null;
		// Type is compared case-insensitively here and the last matching service wins; with no
		// match the result stays null.
		for(UserDirectoryService curService : userInfos.services)
		{
			if("REMOTE_HANDSET_MANAGEMENT".equalsIgnoreCase(curService.serviceType) == true)
			{
				url = curService.dataUri;
			}			
		}
		return url;
	}

	
	protected boolean isBasicAuthenticationRequired() {return true;}

	
	/**
	 * Other methods index string parameters up to 4, so the array is expected to hold at least
	 * five entries.
	 */
	public void setParameters(String[] a_StringParameters, int[] a_IntegerParameters, long[] a_LongParameters, Bundle a_BundleParameters)
	{
		super.setParameters(a_StringParameters, a_IntegerParameters, a_LongParameters, a_BundleParameters);
		// A non-null value in either parameter 0 or 1 selects credential mode.
		if(_stringParameters[0] == null && _stringParameters[1] == null)
		{
			noCredentials = true;
		}
		else 
		{
			noCredentials = false;
		}
	}
	
	
	// Permet de sauvegarder s'il y a, les infos du user rechargees.
	private void savePreferences()
	{
		// Shares the "userdirectorymanagerprefsfile" file with saveUserInfos and
		// BRequestGetUserRoot, under different keys.
		SharedPreferencesManager preferencesManager = new SharedPreferencesManager (_context, "userdirectorymanagerprefsfile");
		preferencesManager.putString("prefurlsynchistory", syncHistory);
		preferencesManager.putString("prefurldeviceagent", deviceAgent);
		preferencesManager.putString("prefurlsummary", summary);
		preferencesManager.putString("prefurlaccount", account);
		preferencesManager.commit();
		
		// Sans identifiants complets ni token, on memorise le login et le msisdn recus.
		if((TextUtils.isEmpty(_username) == true || TextUtils.isEmpty(_msisdn) == true) && TextUtils.isEmpty(_authToken) == true)
		{
			// login and msisdn come from this reply and are null if their tags were absent; the
			// stored password and token are passed through unchanged.
			_requestManagerShareObject.setAuthenticatorCookie(login, _password, msisdn, _authToken);
		}
	}
	
	/**
	 * Element names are compared case-insensitively, but attribute names such as etag, uri and
	 * data-uri are looked up with Map.get and must match exactly.
	 */
	public static final String USER_INFO_TAG_USER = "User";
	public static final String USER_INFO_TAG_ETAG = "etag";
	public static final String USER_INFO_TAG_CLASSOF_SERVICE = "cosId";	
	public static final String USER_INFO_TAG_USER_STATUS = "userStatus";	
	public static final String USER_INFO_TAG_USER_URIS = "userUris";
	public static final String USER_INFO_TAG_SYNC_HISTORY = "syncHistory";
	
	public static final String USER_INFO_TAG_EMAIL = "email";
	public static final String USER_INFO_TAG_FIRST_NAME = "firstName";
	public static final String USER_INFO_TAG_LAST_NAME = "lastName";
	public static final String USER_INFO_TAG_MIDDLE_NAME = "middleName";
	public static final String USER_INFO_TAG_LOCALE = "locale";
	public static final String USER_INFO_TAG_MSISDN = "msisdn";
	public static final String USER_INFO_TAG_LOGIN = "login";
	public static final String USER_INFO_TAG_DEVICE_AGENT = "deviceAgent";
	
	
	public static final String USER_INFO_TAG_SERVICES = "services";
	public static final String USER_INFO_TAG_SERVICE = "service";	
	public static final String USER_INFO_TAG_URI = "uri";
	public static final String USER_INFO_TAG_DATA_URI = "data-uri";
	public static final String USER_INFO_TAG_SERVICE_STATUS = "serviceStatus";
	public static final String USER_INFO_TAG_SERVICE_TYPE = "serviceType";
	public static final String USER_INFO_TAG_DATA_SUMMARY = "dataSummary";
	public static final String USER_INFO_TAG_SUMMARY = "summary";
	public static final String USER_INFO_TAG_ACCOUNT = "account";
	
}
