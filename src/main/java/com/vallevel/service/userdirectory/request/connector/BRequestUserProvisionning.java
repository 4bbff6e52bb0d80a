/*
 * Posts a form-encoded request that provisions a user, in one of two modes chosen by getServiceUrl
 * from whether the bundle has a "token" key. Without a token the request goes to the stored
 * "prefurlcreateuser" URL, and saveResponse saves the submitted names and email and sets the
 * authenticator cookie. With a token it goes to the token URL and adds the SMS code, locale and
 * stored user details; saveResponse then stores the Location header as "prefurluser".
 * getBodyParameters reads hasToken and packageName, which getServiceUrl sets, so getServiceUrl has
 * to be called first.
 */
package com.vallevel.service.userdirectory.request.connector;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.connector.BAbstractRequestOnMobileConnector;
import com.vallevel.service.userdirectory.UserDirectoryInfos;
import com.vallevel.tools.SharedPreferencesManager;

import java.util.Map;

public class BRequestUserProvisionning extends BAbstractRequestOnMobileConnector
{
	public static String USER_RESPONSE_TAG = "userResponse";
	/**
	 * Becomes the second setResponse argument; taken from URL text inside an object element, and
	 * replaced by the Location header in no-token mode.
	 */
	private String responseLocation;
	protected String smsCode;
	protected String locale;
	protected String timeZone;
	private String firstName;
	private String lastName;
	private String middleName;
	private String email;
	private String packageName = null;
	private boolean useStandardPort = false;
	private String text = null;
	private String userLocation;
	private boolean hasToken = false;
	
	public void startElement(String a_Element, Map<String, String> a_Attr) 
	{
		// *************************************************************************
		// Cette fonction est appelee par le parsing lorsqu'il rencontre une
		// balise d'ouverture dont le nom est le parametre a_Element.
		// Les attributs de la balise ouvrante sont fournis dans le parametre a_Attr.
		// ************************************************************************* 
		if(LOCAL_DEBUG_ELEMENT) Log.i(CoreConfig.serviceName, "BRequestUserProvisionning - startElement");
		
		// Only userResponse and object are handled here; every other element goes to the
		// superclass handler.
		if("userResponse".equalsIgnoreCase(a_Element) == true)
		{
            _current = "userResponse";            
		}
		else if("object".equalsIgnoreCase(a_Element) == true)
		{
			_current = "object";
		}
		else
		{
			super.startElement(a_Element, a_Attr);
		}
	}
	
	@Override
	public void endElement(String a_Element)
	{
		if(LOCAL_DEBUG_ELEMENT) Log.i(CoreConfig.serviceName, "BRequestUserProvisionning - endElement");
		super.endElement(a_Element);
	}
	
	public void dataElement(String a_Data)
	{
		if(LOCAL_DEBUG_ELEMENT) Log.i(CoreConfig.serviceName, "BRequestUserProvisionning - dataElement - current: "+_current+" - a_Data: " + a_Data);	
	
		if(a_Data == null || _current == null) return;
		if(_current.equalsIgnoreCase("userResponse") == true) return;
		
 	 	if(_current.equalsIgnoreCase("object") == true)
		{
			// Only text containing an http or https scheme is kept, trimmed; other text under
			// object is dropped and not passed to the superclass.
			if(a_Data.contains("http://") || a_Data.contains("https://"))
			{
				if(LOCAL_DEBUG_ELEMENT) Log.i(CoreConfig.serviceName, "BRequestUserProvisionning - dataElement - url: "+a_Data);
				
				String key = a_Data.trim();
		    	
               	responseLocation = key;
               	
               	return;
			}
		}
 	 	else
 	 	{
 	 		super.dataElement(a_Data);
 	 	}
	}
	
	
	public void saveResponse()
	{
	 	// On error nothing is stored; checkError has already recorded the error.
	 	if(checkError() == true)
	 	{
	 		if(TextUtils.isEmpty(smsCode) == true)
	 		{
	 		}
	 		
        	return;
        }
        else
        {
			if (hasToken == false)
				responseLocation = getResponseHeader("Location");
			else
				userLocation = getResponseHeader("Location");
			
			if(CoreConfig.DEBUG) Log.i(CoreConfig.serviceName, " - location "+ responseLocation);
			
			if (hasToken == false)
			{
				// Names and email come from the bundle in getBodyParameters; a key missing from
				// the bundle stores null over the saved value.
				UserDirectoryInfos info = UserDirectoryInfos.load(_context);
				info.firstName = firstName;
				info.lastName = lastName;
				info.middleName = middleName;
				info.email = email;
				info.save(_context);
				
				_requestManagerShareObject.setAuthenticatorCookie(_username, _password, _msisdn, _authToken);
			}
			else
			{
				SharedPreferencesManager preferencesManager = new SharedPreferencesManager (_context, "userdirectorymanagerprefsfile");
				preferencesManager.putString("prefurluser", userLocation);
				preferencesManager.commit();
			}
			
			// In token mode responseLocation keeps any URL read from an object element, or stays
			// null.
			setResponse(0, responseLocation, -1);
        }
	}
	
	@Override
	public String getServiceUrl()
	{
		// Captured here so getBodyParameters can send it as appId.
		packageName  = _context.getPackageName();
		String url = null;
		if(_bundleParameter.containsKey("token"))
		{
			url= _bundleParameter.getString("token");
			hasToken = true;
		}
		else
		{
			// A missing preference yields "", which is logged and returned as the URL.
			url=new SharedPreferencesManager(_context, "userdirectorymanagerprefsfile").getString("prefurlcreateuser", "");
			hasToken = false;
		}
		
		if(TextUtils.isEmpty(url) == true)
		{
			Log.e(CoreConfig.serviceName, "BRequestUserProvisionning - getServiceUrl: no user-provisioning URL.");
		}
		return url;
	}
	
	@Override
	public void getBodyParameters(Map<String, String> a_Params)
	{
		// The superclass fills a_Params first, and the entries below are added or overwritten
		// after it.
		super.getBodyParameters(a_Params);
		
		if(_bundleParameter != null)
		{
			if(_bundleParameter.containsKey("login") == true)
			{
				_username = _bundleParameter.getString("login");
			}
			
			if(_bundleParameter.containsKey("password") == true)
			{
				_password = _bundleParameter.getString("password");
			} 
			
			if(_bundleParameter.containsKey("email") == true)
			{
				email = _bundleParameter.getString("email");
			} 
			
			if(_bundleParameter.containsKey("firstName") == true)
			{
				firstName  = _bundleParameter.getString("firstName");
			} 
			
			if(_bundleParameter.containsKey("middleName") == true)
			{
				middleName  = _bundleParameter.getString("middleName");
			} 
			
			if(_bundleParameter.containsKey("lastName") == true)
			{
				lastName  = _bundleParameter.getString("lastName");
			} 
			
			if(_bundleParameter.containsKey("msisdn") == true)
			{
				_msisdn = _bundleParameter.getString("msisdn");
				a_Params.put("msisdn", _msisdn);
			} 
			
			// Missing smscode, locale and timeZone default to "", so the isEmpty checks below
			// treat absent and empty alike.
			if(_bundleParameter.containsKey("smscode") == true)
			{
				smsCode = _bundleParameter.getString("smscode");
			} 
			else
			{
				smsCode = "";
			} 
			
			if(_bundleParameter.containsKey("locale") == true)
			{
				locale = _bundleParameter.getString("locale");
			} 
			else
			{
				locale = "";
			}
			
			if(_bundleParameter.containsKey("timeZone") == true)
			{
				timeZone = _bundleParameter.getString("timeZone");
			} 
			else
			{
				timeZone = "";
			} 
			
			if(_bundleParameter.containsKey("useStandardPort") == true)
			{
				useStandardPort = _bundleParameter.getBoolean("useStandardPort");
				// Only false is sent; true or an absent key adds nothing.
				if(useStandardPort == false)
					a_Params.put("useStandardPort", "false");
			} 
			
			if(_bundleParameter.containsKey("text") == true)
			{
				text = _bundleParameter.getString("text");
				if(TextUtils.isEmpty(text) == false)
				{
					a_Params.put("text", text);
				}
			} 
		}
		
		// In token mode the user details sent come from the stored record, saved by an earlier
		// no-token request, rather than from this bundle.
		if(hasToken == true)
		{
			a_Params.put("smscode", smsCode);
			if(TextUtils.isEmpty(locale) == false)
			{
				a_Params.put("locale", locale);
			}
			else
			{
				// Without a supplied locale, the device configuration locale is sent in
				// Locale.toString form, such as "fr_FR".
				Configuration c = _context.getResources().getConfiguration();
				if(c!=null)
				{
					if(c.locale != null)
					{
						a_Params.put("locale", c.locale.toString());	
					}
				}
			}
			
			if(TextUtils.isEmpty(timeZone) == false)
			{
				a_Params.put("timeZone", timeZone);
			}
			UserDirectoryInfos info = UserDirectoryInfos.load(_context);
			if(info != null)
			{
				a_Params.put("login", _username);
				a_Params.put("password", _password);
				a_Params.put("email", info.email);
				a_Params.put("firstName", info.firstName);
				a_Params.put("middleName", info.middleName);
				a_Params.put("lastName", info.lastName);
				a_Params.put("msisdn", _msisdn);
			}
			else
			{
				Log.w(CoreConfig.serviceName, "BRequestUserProvisionning - getBodyParameters: UserDirectoryInfos is null.");
			}
		}
		
		
		if(TextUtils.isEmpty(packageName) == false)
		{
			a_Params.put("appId", packageName);
		}
	}

	
	@Override
	public void getHeaders(Map<String, String> a_Headers) 
	{
		a_Headers.put("Content-Type", getContentType());
		super.getHeaders(a_Headers);
	}
	
	/**
	 * Parser error 1007 becomes 35 and 1002 becomes 409 before being reported as application
	 * errors.
	 */
	@Override
	protected boolean checkError() 
	{
		if(_errorType != 0) 
		{
			if(_errorType == 1007)
			{
				_errorType = 35;
			}	
			if(_errorType == 1002)
			{
				_errorType = 409;
			}
			setApplicationError(_errorType);
			return true;
		}
		
		// HTTP 409 is reported as 35 in token mode and as 409 otherwise; any other status outside
		// 200 to 299, such as 404, is reported as that status.
		if(_iHttpStatusCode == 409)
		{
			if(hasToken == true)
			{
				setSystemError(35);
			}
			else
			{
				setSystemError(409);
			}
			
			return true;
		}
		
		if(_iHttpStatusCode < 200 || _iHttpStatusCode >= 300) 
		{
			setSystemError(_iHttpStatusCode);
			return true;
		}
		
		return false;
	}

	public String getContentType()
	{ 
		return "application/x-www-form-urlencoded"; 
	}
	
	@Override
	public int getMethod() 
	{ 
		return 1; 
	}
	
	
}
