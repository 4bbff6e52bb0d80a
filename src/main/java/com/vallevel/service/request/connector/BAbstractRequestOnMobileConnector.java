/*
 * Base for connectors that talk to the mobile server. It builds form-encoded requests that carry
 * login credentials and device identification, and it reads the XML reply through the parser
 * callbacks set up by the parent class. As the parser runs, startElement records the open element
 * in _current, dataElement stores that element's text in fields, and endElement clears _current.
 * initialize must run before parsing: it empties _result, reads the device id, and then lets the
 * parent create a fresh parser. After parsing, isResultOK treats a result text of "0" as success.
 */
package com.vallevel.service.request.connector;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.device.DeviceTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public abstract class BAbstractRequestOnMobileConnector extends BAbstractRequestXmlConnector 
{
	public static final int ERROR_TYPE_CONNECTOR = 400000;
	protected static final String PARAMETER_APPID = "appId";
	protected static final String PARAMETER_DEVICEID = "deviceId";
	protected static final String PARAMETER_DEVICEAGENTID = "deviceAgentId";
	private static final String PARAMETER_DEVICE_AGENT_URI = "deviceAgent-uri";
	protected static final String PARAMETER_DATASOURCE = "datasource";
	
	protected static final String MIME_TYPE_ELEMENT = "mime-type";
	protected static final String CARD_ID_ELEMENT = "cardid";
	protected static final String USER_FOUND_ELEMENT = "user-found";
	protected static final String NAME_ELEMENT = "name";
	protected static final String API_ATTRIBUTE = "api";
	protected static final String CALL_ATTRIBUTE = "call";
	
	protected static final String ERROR_ELEMENT = "Error";
	protected static final String RESULT_ELEMENT = "result";
	protected static final String ERROR_MESSAGE_ELEMENT = "errorMessage";
	protected static final String ERROR_CODE_ELEMENT = "errorCode";
	private static final String DESCRIPTION_ELEMENT = "description";
	private static final String CAUSES_ELEMENT = "causes";
	protected static final String CAUSE_ELEMENT = "cause";
	protected static final String CAUSE_TYPE_ELEMENT = "type";
	protected static final String CAUSE_MESSAGE_ELEMENT = "message";
	protected static final String FIELDS_ELEMENT = "fields";
	protected static final String FIELD_ELEMENT = "field";
	protected static final String VALUE_ELEMENT = "value";
	
	/**
	 * Text of the result element; it is empty after initialize and stays empty if the reply has no
	 * result text.
	 */
	protected String _result;
	/**
	 * Read once in initialize. addDeviceParameters sends it only when no device agent id is given.
	 */
	protected String _deviceid;
	protected String _description;
	protected String _causeType;
	protected String _causeMessage;
	protected String _value;
	protected String _fieldName;
	
  @Override
	public void initialize() 
  {
  	// Init the result to none
  	_result = "";
  	
    // Get the deviceId
    _deviceid = DeviceTools.getDeviceId(_context);
		// Called last, so the parent builds a new parser and clears _current after this class's
		// own state is set.
		super.initialize();
	}
	
    @Override
	public void startElement(String name, Map<String, String> attributes) 
	{
	  // A null or empty name is ignored and leaves _current unchanged.
	  if (TextUtils.isEmpty(name)) 
	  {
	  	return;
	  }
	
	  // An element named html, in any case, sets the error type to 1 and does not change _current.
	  if (name.equalsIgnoreCase("html")) 
	  {
	    // Invalid error
	    _errorType = 1;
	    return;
	  }
	  
	  // Every known name is matched ignoring case and stored in the constant's spelling. Any other
	  // name is stored as given, so _current always ends up naming the open element.
	  if (RESULT_ELEMENT.equalsIgnoreCase(name)) 
	  {
			_current = RESULT_ELEMENT;
	  } 
	  else if (ERROR_CODE_ELEMENT.equalsIgnoreCase(name)) 
	  {
	  	_current = ERROR_CODE_ELEMENT;
	  } 
	  else if (ERROR_MESSAGE_ELEMENT.equalsIgnoreCase(name)) 
	  {
	  	_current = ERROR_MESSAGE_ELEMENT;
	  } 
	  else if (DESCRIPTION_ELEMENT.equalsIgnoreCase(name)) 
	  {
	  	_current = DESCRIPTION_ELEMENT;
	  } 
	  else if (CAUSES_ELEMENT.equalsIgnoreCase(name)) 
	  {
	  	_current = CAUSES_ELEMENT;
	  } 
	  else if (CAUSE_ELEMENT.equalsIgnoreCase(name)) 
	  {
	  	_current = CAUSE_ELEMENT;
	  } 
	  else if (FIELDS_ELEMENT.equalsIgnoreCase(name)) 
	  {
	  	_current = FIELDS_ELEMENT;
	  } 
	  else if (FIELD_ELEMENT.equalsIgnoreCase(name)) 
	  {
	  	_current = FIELD_ELEMENT;
	  } 
	  else if (CAUSE_TYPE_ELEMENT.equalsIgnoreCase(name)) 
	  {
	  	_current = CAUSE_TYPE_ELEMENT;
	  } 
	  else if (CAUSE_MESSAGE_ELEMENT.equalsIgnoreCase(name)) 
	  {
	  	_current = CAUSE_MESSAGE_ELEMENT;
	  } 
	  else if (NAME_ELEMENT.equalsIgnoreCase(name)) 
	  {
	  	_current = NAME_ELEMENT;
	  } 
	  else if (USER_FOUND_ELEMENT.equalsIgnoreCase(name)) 
	  {
	  	_current = USER_FOUND_ELEMENT;
	  } 
	  else if (MIME_TYPE_ELEMENT.equalsIgnoreCase(name)) 
	  {
	  	_current = MIME_TYPE_ELEMENT;
	  } 
	  else if (CARD_ID_ELEMENT.equalsIgnoreCase(name)) 
	  {
	  	_current = CARD_ID_ELEMENT;
	  } 
	  else 
	  {
	  	_current = name;
	  }
	  
	}
  
  @Override
	public void endElement(String name) 
	{
	  // Clearing on every end tag drops text that falls between a nested close and its parent's
	  // close. For example, whitespace after </type> inside <cause> is ignored because _current is
	  // then null.
	  _current = null;
	}
  
  @Override
	public void dataElement(String data) 
	{
	  // Empty text, and text outside any tracked element, are skipped.
	  if (TextUtils.isEmpty(data)) 
	  {
	    return;
	  }
	  if (TextUtils.isEmpty(_current)) 
	  {
	    return;
	  }
	  
	  // Parse data
	  if (_current.equalsIgnoreCase(RESULT_ELEMENT))
	  {
	  	_result = data;
	  } 
	  else if (_current.equalsIgnoreCase(ERROR_CODE_ELEMENT)) 
	  {
	  	// Text that is not a plain integer makes Integer.parseInt throw NumberFormatException, and
	  	// this method does not catch it.
	  	_errorType = Integer.parseInt(data);
	  } 
	  else if (_current.equalsIgnoreCase(ERROR_MESSAGE_ELEMENT)) 
	  {
	    // The error message is only logged, and only in debug builds; it is never stored.
	    if (!TextUtils.isEmpty(data) && CoreConfig.DEBUG)
	    {
	      Log.w(CoreConfig.serviceName, getTAGLog() + "dataElement - ERROR_MESSAGE_ELEMENT: " + data);
	    }
	  } 
	  else if (_current.equalsIgnoreCase(DESCRIPTION_ELEMENT)) 
	  {
	  	_description = data;
	  } 
	  else if (_current.equalsIgnoreCase(CAUSES_ELEMENT)) 
	  {
	    // Nothing to do
	  } 
	  else if (_current.equalsIgnoreCase(CAUSE_ELEMENT)) 
	  {
	    // Nothing to do
	  } 
	  else if (_current.equalsIgnoreCase(FIELDS_ELEMENT)) 
	  {
	    // Nothing to do
	  } 
	  else if (_current.equalsIgnoreCase(FIELD_ELEMENT)) 
	  {
	    // Nothing to do
	  } 
	  else if (_current.equalsIgnoreCase(MIME_TYPE_ELEMENT)) 
	  {
	    // Nothing to do
	  } 
	  else if (_current.equalsIgnoreCase(USER_FOUND_ELEMENT)) 
	  {
	    // Nothing to do
	  } 
	  else if (_current.equalsIgnoreCase(CARD_ID_ELEMENT)) 
	  {
	    // Nothing to do
	  } 
	  else if (_current.equalsIgnoreCase(CAUSE_TYPE_ELEMENT)) 
	  {
	  	// type, message and name overwrite their fields each time they appear. With several cause
	  	// or field entries, only the last entry's values remain.
	  	_causeType = data;
	  } 
	  else if (_current.equalsIgnoreCase(CAUSE_MESSAGE_ELEMENT)) 
	  {
	  	_causeMessage = data;
	  } 
	  else if (_current.equalsIgnoreCase(NAME_ELEMENT)) 
	  {
	  	_fieldName = data;
	  } 
	}

	@Override
	public void getRequestParameters(Map<String, String> parameters) 
	{
		// Clearing first discards anything the caller put in the map. Without a username the map
		// stays empty and only an error is logged.
		parameters.clear();
		// Verify if we have an username
		if (!TextUtils.isEmpty(_username)) 
		{
			// Add the username and password as parameter
			Log.w(CoreConfig.serviceName, "getRequestParameters - connector is using credentials to request the server");
			parameters.put(PARAMETER_ACTION, "login");
			parameters.put(PARAMETER_LOGIN, _username);
			parameters.put(PARAMETER_PASSWORD, _password);
		} 
		else 
		{
			Log.e(CoreConfig.serviceName, "getRequestParameters - _username is null, ");
		}
	}
	
	@Override
	public void getBodyParameters(Map<String, String> parameters) 
	{
		// The body stays empty, so the form content-type header describes a body with no fields.
		parameters.clear();
	}

	@Override
	public void getHeaders(Map<String, String> headers) 
	{
		// The header comes from getContentType, so a subclass that overrides the type also changes
		// the header.
		headers.put("Content-Type", getContentType());
	}

	@Override
	public String getContentType() 
	{
		return "application/x-www-form-urlencoded";
	}

	@Override
	public String getEtag() 
	{
		return null;
	}

	@Override
	public int getContentLength()
	{
		return 0;
	}
	
	/**
	 * Add either the deviceAgentId, or a deviceId and an appId, to the parameters
	 * @param parameters the request parameters to fill
	 * @param deviceAgentId the device agent id, may be empty
	 */
	protected void addDeviceParameters(Map<String, String> parameters, String deviceAgentId) 
	{
		// Check the deviceAgentId first
		if (!TextUtils.isEmpty(deviceAgentId))
		{
			// A non-empty agent id takes priority, and deviceId and appId are then both left out.
			// With an empty agent id and _deviceid "abc", the map gets deviceId=abc and appId set
			// to the package name.
			parameters.put(PARAMETER_DEVICEAGENTID, deviceAgentId);
		}
		else
		{
			// Add a deviceId info if we have any defined
			if (!TextUtils.isEmpty(_deviceid)) 
			{
				parameters.put(PARAMETER_DEVICEID, _deviceid);
			}
			
			// Add the appId as package name
			parameters.put(PARAMETER_APPID, _context.getPackageName());
		}
	}
	
  /**
   * @return If this connector has a result to parse
   */
  @Override
  public boolean hasResponseToParse(InputStream response)
  {
    // A null stream, an IOException, or zero bytes from available() all give false. available()
    // counts only bytes readable without blocking, so a body that has not yet arrived also reports
    // false.
    boolean result = false;
    
    // Check the response
    if (response != null)
    {
      try 
      {
        // Check if we have extra data to parse
        if (response.available() > 0)
        {
          // We have a HTTP Body
          result = true;
        }
      }
      catch (IOException exception) 
      {
        Log.e(CoreConfig.serviceName, getTAGLog() + "Exception error: " + exception.getMessage());
      }
    }
    
    return result;
  }
  
  /**
   * @return TRUE if the result is OK, FALSE otherwise
   */
  protected boolean isResultOK()
  {
  	boolean result = false;
  	if (_result != null)
  	{
  		// Only the text "0", ignoring case, counts as success. The initial empty value or any
  		// other code gives false.
  		result = _result.equalsIgnoreCase("0");
  	}
  	return result;
  }
  
  /**
   * @return The result to display
   */
  protected String getResultToDisplay()
  {
  	// The raw result text is shown with a fixed prefix.
  	return "Operation OK: " + _result;
  }
  
  protected boolean isSessionSupported() 
  {
    return false;
  }
	
	@Override
	public String getStringBody() 
	{
		return null;
	}
	
	@Override
	protected void setResponse(String response) 
	{
		super.setResponse(response);
	}
	
	@Override
	public String getSuffixUrl() 
	{
		return null;
	}

	@Override
	public InputStream getInputStreamBody()
	{
		return null;
	}
}
