/*
 * Base for connectors whose responses are XML. Each instance owns a BXmlParser that reports
 * parsing events back to the instance itself through IXmlEvent, and parseResponse feeds the
 * response stream to that parser. A parse failure is recorded as an error type instead of being
 * thrown. The other request-building hooks return empty or null values, so subclasses override
 * only what they need.
 */
package com.vallevel.service.request.connector;

import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.httpclient.IHttpResponse;
import com.vallevel.service.request.BAbstractRequestConnector;
import com.vallevel.service.request.RequestManager;
import com.vallevel.tools.IoUtils;
import com.vallevel.tools.xml.BXmlParser;
import com.vallevel.tools.xml.IXmlEvent;
import com.vallevel.tools.xml.XmlParserException;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**
 * This class is an helper for XML parsing
 */
public abstract class BAbstractRequestXmlConnector extends BAbstractRequestConnector implements IXmlEvent
{
  private static final String TAG = "HTTP REST - ";
  protected static final String PARAMETER_ACTION = "action";
  protected static final String PARAMETER_LOGIN = "login";
  protected static final String PARAMETER_PASSWORD = "password";
  
  protected BXmlParser _xmlParser;
  protected String _current;
	
  @Override
  public void initialize()
  {
  	// Create a new instance of the XML parser
    _xmlParser = new BXmlParser(this);
    // No current element right now
    _current = null;
  }
  
  @Override
  public void parseResponse(InputStream response)
  {
    try 
    {
      // Parse the stream
      _xmlParser.parseStream(response);
    } 
    catch (XmlParserException exception) 
    {
      // The parser exception is logged and turned into ERROR_PARSING_XML, so callers check
      // _errorType rather than catch.
      _errorType = RequestManager.ERROR_PARSING_XML;
      Log.e(CoreConfig.serviceName, TAG, exception);
    }
  }
  
  @Override
  public boolean hasResponseToParse(InputStream response)
  {
    // This class always reports a body to parse. BAbstractRequestOnMobileConnector overrides this
    // to check the stream.
    return true;
  }

  @Override
  public void getRequestParameters(Map<String, String> parameters) 
  {
  }
  
  @Override
  public void getBodyParameters(Map<String, String> parameters) 
  {
  }
  
  @Override
  public void getHeaders(Map<String, String> headers) 
  {
  }
  
  @Override
  public String getContentType()
  {
  	return null;
  }
  
  @Override
  public int getContentLength()
  {
  	return 0;
  }
  
  @Override
  public String getStringBody() 
  {
    return null;
  }

  @Override
  public InputStream getInputStreamBody() 
  {
    return null;
  }
  
  public File getBodyFile(File directory)
  {
    return null;
  }
  
  @Override
  public IoUtils.IStreamCopyListener getInputStreamListener() 
  {
    return null;
  }
  
  @Override
  public String getEtag()
  {
    return null;
  }
  
  @Override
  public void setExtraEtag(String etag, Map<String, String> headers)
  {
  }
  
  @Override
  public boolean onResultNotModified()
  {
    return true;
  }
  
  @Override
  public int getMethod()
  {
    return 0;
  }
  
  @Override
  public IHttpResponse doExtraMethod(int method, String url, Map<String, String> headers, InputStream body, long len, IoUtils.IStreamCopyListener listener)
  {
    return null;
  }
  
  @Override
  public String getTAGLog()
  {
    // Subclasses put this prefix at the start of their log messages.
    return TAG;
  }
}
