/*
 * Fetches the user-directory root and keeps only the uri attribute of the user element, which
 * saveResponse stores under "prefurluser" in the shared preferences file. Text content is logged
 * but never stored. The URL comes from string parameter 0, and parameters 1 to 3 supply
 * credentials or a token plus an msisdn.
 */
package com.vallevel.service.userdirectory.request.connector;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.connector.BAbstractRequestXmlConnector;
import com.vallevel.tools.SharedPreferencesManager;

import java.util.Map;

public class BRequestGetUserRoot extends BAbstractRequestXmlConnector
{
	private String userUrl;

	public void startElement(String a_Element, Map<String, String> a_Attr) 
	{
		// *************************************************************************
		// Cette fonction est appelee par le parsing lorsqu'il rencontre une
		// balise d'ouverture dont le nom est le parametre a_Element.
		// Les attributs de la balise ouvrante sont fournis dans le parametre a_Attr.
		// *************************************************************************		
		if(TextUtils.isEmpty(a_Element) == true) return;
		
		if(a_Element.equalsIgnoreCase("html"))
		{
			// A page instead of XML is flagged with error type 1, and _current is left unchanged.
			_errorType = 1;
			return;
		}
		else if(USER_ROOT_TAG_USER_RESPONSE.equalsIgnoreCase(a_Element))
		{
			_current = USER_ROOT_TAG_USER_RESPONSE;
		}
		else if(USER_ROOT_TAG_USER.equalsIgnoreCase(a_Element))
		{
			_current = USER_ROOT_TAG_USER;
			if(a_Attr != null)
			{
				// A user element without a uri attribute leaves userUrl null, which saveResponse
				// reports as failure.
				userUrl = a_Attr.get(USER_ROOT_TAG_URI);
			}
		}
		else
		{
			_current = a_Element;
		}	
		
		if(LOCAL_DEBUG_ELEMENT) Log.i(CoreConfig.serviceName, "BRequestGetUserRoot - startElement - current: " + a_Element);			
	}
	
	public void endElement(String a_Element) 
	{		
		// No nesting is tracked, since only an attribute of the opening tag matters.
		_current = null;
		
		if(LOCAL_DEBUG_ELEMENT) Log.i(CoreConfig.serviceName, "BRequestGetUserRoot - endElement - current: " + a_Element);	
	}

	public void dataElement(String a_Data) 
	{
		if(LOCAL_DEBUG_ELEMENT) Log.i(CoreConfig.serviceName, "BRequestGetUserRoot - dataElement - current: "+_current+" - a_Data: " + a_Data);	
	}

	public void saveResponse()
	{		
		if(checkError() == true) return;
		
		// If success: NO ERROR CODE!
		
		String url = null;
		
		// Success needs both a parsed uri and a committed preference write; either failure gives
		// -2 with code 30.
		if(userUrl != null)
		{
			url = userUrl;
			SharedPreferencesManager preferencesManager = new SharedPreferencesManager (_context, "userdirectorymanagerprefsfile");
			preferencesManager.putString("prefurluser", userUrl);
			boolean success = preferencesManager.commit();
			if(success == true)
			{
				setResponse(0, url, 0);
			}
			else
			{
				setResponse(-2, null, 30);
			}			
		}
		else
		{
			setResponse(-2, null, 30);
		}		
	}
		
	public String getServiceUrl() 
	{ 
		String url = null;
		if(TextUtils.isEmpty(_stringParameters[0]) == false)
		{
			url = _stringParameters[0];			
		}
		else
		{
			Log.e(CoreConfig.serviceName, "BRequestGetUserRoot - getServiceUrl - Error: No url");			
		}
		return url;
	}
	
	public String getSuffixUrl() 
	{ 
		return null; 
	}
	
	/**
	 * Parameters 1 and 2 together give basic credentials, and parameter 1 alone is used as an auth
	 * token.
	 */
	public void getRequestParameters(Map<String, String> a_Params) 
	{
		if(_stringParameters[1] != null && _stringParameters[2] != null)
		{
			setCredentials(_stringParameters[1], _stringParameters[2]);
		}
		else if(_stringParameters[1] != null)
		{
			setAuthtoken(_stringParameters[1]);
		}
		
		if(_stringParameters[3] != null)
		{
			setMsisdn(_stringParameters[3]);
		}
	}
	
	protected boolean isBasicAuthenticationRequired() {return true;}

	public static final String USER_ROOT_TAG_USER_RESPONSE = "userResponse";
	public static final String USER_ROOT_TAG_USER = "user";
	public static final String USER_ROOT_TAG_URI = "uri";
}
