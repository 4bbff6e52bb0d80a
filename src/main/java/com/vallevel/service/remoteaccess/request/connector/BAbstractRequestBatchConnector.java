/*
 * Parses the XML answer to a batched request and stores what it says. Each query element becomes a
 * TRemoteQuery made by the subclass through createRemoteQuery. The query keeps its first status,
 * and any Etag response header is recorded under the query's name. startElement sets _current to
 * the element being read, dataElement uses _current to decide where text goes, and endElement
 * files the finished query in queries. After parsing, saveResponse writes the ETags into the
 * shared preferences file, commits, and then lets the subclass persist the queries.
 */
package com.vallevel.service.remoteaccess.request.connector;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.connector.BAbstractRequestOnMobileConnector;
import com.vallevel.tools.SharedPreferencesManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class BAbstractRequestBatchConnector extends BAbstractRequestOnMobileConnector {

	/**
	 * Cached result of getServiceUrl; it keeps its last value when _stringParameters is null.
	 */
	protected String						batchServiceUrl;
	/**
	 * ETags keyed by query name, created in initialize and written to preferences in saveResponse.
	 */
	protected HashMap<String, String>		etags;
	/**
	 * Finished queries keyed by name; a new map is created at each queries element.
	 */
	protected HashMap<String, BAbstractRequestBatchConnector.TRemoteQuery>	queries;
	protected BAbstractRequestBatchConnector.TRemoteQuery					currentQuery;
	
	protected SharedPreferencesManager preferences = null;
	
	protected static boolean loggingEnabled;
	
	
	@Override
	public boolean hasResponseToParse(InputStream in)
	{
		return true;
	}
	
	@Override
	public int getMethod()
	{
		return 1;
	}
	
	@Override
	protected boolean isBasicAuthenticationRequired()
	{
		return true;
	}
	 	
	@Override
	public void initialize() 
	{
		// Both the ETags and the subclass's per-query data are written to this same preferences
		// file, and saveResponse skips writing when it is null.
		preferences = new SharedPreferencesManager(this._context, "remoteaccessmanagerprefsfile");
		etags = new HashMap<String, String>();
		
		super.initialize();
	}
	
	
	@Override
	public String getServiceUrl() 
	{
		if(this._stringParameters != null)
		{
			// The first string parameter is the prefix of the batch endpoint, so a prefix P gives
			// P/batch.
			this.batchServiceUrl = this._stringParameters[0] + "/batch";
		}
		return batchServiceUrl;
	}
	
	public abstract BAbstractRequestBatchConnector.TRemoteQuery createRemoteQuery() ;
	
	@Override
	public void startElement(String a_LocalName, Map<String, String> a_Atts) 
	{
		if (loggingEnabled) Log.d(CoreConfig.serviceName, "BAbstractRequestBatchConnector - startElement - current: " + a_LocalName);
		if ("batch-result".equalsIgnoreCase(a_LocalName)) 
		{
			_current = "batch-result";
			return;
		}
		if ("queries".equalsIgnoreCase(a_LocalName)) 
		{
			_current = "queries";
			queries = new HashMap<String, BAbstractRequestBatchConnector.TRemoteQuery>(2);
			return;
		}
		if ("query".equalsIgnoreCase(a_LocalName)) 
		{
			_current = "query";
			currentQuery = createRemoteQuery();
			currentQuery.setName(a_Atts.get("name"));
			return;
		}
		// Only the first status of a query is taken; once status is non-zero, later status
		// elements fall through to the else branch and reach super.startElement.
		if ("status".equalsIgnoreCase(a_LocalName)&&(currentQuery!=null)&&(currentQuery.status == 0)) 
		{
			_current = "status";
			return;
		}
		
		if ("response-headers".equalsIgnoreCase(a_LocalName)) 
		{
			_current = "response-headers";
			return;
		}
		
		if ("response-header".equalsIgnoreCase(a_LocalName)) 
		{
			_current = "response-header";
			return;
		}
		
		if ("name".equalsIgnoreCase(a_LocalName)) 
		{
			_current = "name";
			return;
		}
		
		// A value that does not belong to the Etag header leaves _current as value and does not
		// call super; only when _fieldName is Etag (any case) is the state rerouted to Etag.
		if ("value".equalsIgnoreCase(a_LocalName)) 
		{
			_current = "value";
			if("Etag".equalsIgnoreCase(_fieldName))
			{
				_current = "Etag";
				return;
			}
		}
		else if("body".equalsIgnoreCase(a_LocalName))
		{
			_current = "body";
			return;
		}
		else 
		{
			super.startElement(a_LocalName, a_Atts);
		}
	}
	
	@Override
	public void dataElement(String a_Data) 
	{
		if (loggingEnabled) Log.d(CoreConfig.serviceName, "BAbstractRequestBatchConnector - dataElement - current: " + _current + " - a_Data: " + a_Data);
		
		if ((a_Data == null) || (_current == null)) 
		{
			return;
		}
		
		try 
		{
			// The status == 0 guard here matches the one in startElement, so a status that was
			// already read is never overwritten.
			if (_current.equalsIgnoreCase("status")&&(currentQuery!=null)&&(currentQuery.status == 0)) 
			{
				currentQuery.status = Integer.parseInt(a_Data);
			}
			else if (_current.equalsIgnoreCase("Etag")) 
			{
				if ((etags != null)&&!TextUtils.isEmpty(a_Data)) 
				{
					// The ETag is keyed by the current query's name, which is also the key the
					// request side looks up for If-None-Match.
					etags.put(currentQuery.name, a_Data);
					return;
				}
			}
			else
			{
				super.dataElement(a_Data);
			}
		}
		catch (Exception e) 
		{
			Log.e(CoreConfig.serviceName, "BAbstractRequestBatchConnector - parseException:", e);
		}
	}
	
	@Override
	public void endElement(final String a_LocalName) 
	{
		if (loggingEnabled) Log.d(CoreConfig.serviceName, "BAbstractRequestBatchConnector - endElement - current: " + a_LocalName);		
		
		// Files the query under its name attribute, so two queries with the same name keep only
		// the later one; clearing currentQuery and _current stops stray text from landing on it.
		if (a_LocalName.equalsIgnoreCase("query")) 
		{
			queries.put(currentQuery.name, currentQuery);
			currentQuery = null;
			_current = null;
			return;
		}
		super.endElement(a_LocalName);
	}
	
	public abstract void persistQueries();
	
	@Override
	public void saveResponse() 
	{
		if (checkError())
		{
			return;
		}
			
		// _errorType is reset before the writes and then passed unchanged to setResponse.
		_errorType = -1;
		if ((this.preferences != null)&&(etags != null)&&!etags.isEmpty()) 
		{
			for (Map.Entry<String, String> etag : etags.entrySet()) 
			{
				if ((etag != null) && (etag.getKey() != null) && (etag.getValue() != null)) 
				{
					this.preferences.putString(etag.getKey(), etag.getValue());
				}	
			}
		}
		if(preferences != null)
		{
			this.preferences.commit();
		}
		
		// Runs after the ETag commit; a subclass's persistQueries may clear the whole preferences
		// file, which also drops the ETags just written.
		persistQueries();
		
		setResponse(0, "OK", _errorType);
	}

	/** One query of the batch answer: its name and HTTP status. */
	public static class TRemoteQuery
	{
		public String name;
		/**
		 * 0 means no status has been read yet; the parser relies on this to accept only the first
		 * status element.
		 */
		public int status = 0;

		public TRemoteQuery(BAbstractRequestBatchConnector connector)
		{
		}

		public void setName(String value)
		{
			name = value;
		}
	}
}
