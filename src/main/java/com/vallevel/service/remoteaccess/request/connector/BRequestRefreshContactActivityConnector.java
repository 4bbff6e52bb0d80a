/*
 * Refreshes contact activity with a single batch call of four GET queries. Three queries are
 * filtered by the dates in _stringParameters[2] to [4] and read for their Content-Range totals;
 * the fourth asks for contacts with an icon. getInputStreamBody builds the JSON batch and adds
 * If-None-Match from the ETag stored under each query name. The parse callbacks extend the base
 * ones to read the per-query total and each contact's icon URI, icon ETag and modification date.
 * persistQueries then saves the per-query date and count for 200 answers, keeps them for 304,
 * removes them otherwise, and stores the contacts under numbered keys.
 */
package com.vallevel.service.remoteaccess.request.connector;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.remoteaccess.RemoteAccessManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BRequestRefreshContactActivityConnector extends BAbstractRequestBatchConnector {

	protected static String contentRangeHeader = "Content-Range";
	protected static String iconElement = "icon";
	protected static String contactElement = "contact";
	protected static String modificationDateElement= "modificationDate";
	protected static String directUriAttribute = "direct-uri";
	
	/**
	 * The contact being parsed; it is added to contacts when its icon element starts, and since
	 * the list holds the same object, a modification date read before or after that still reaches
	 * the stored entry.
	 */
	private BRequestRefreshContactActivityConnector.TContactResponse currentContact;
	private List<BRequestRefreshContactActivityConnector.TContactResponse> contacts= new ArrayList<BRequestRefreshContactActivityConnector.TContactResponse>();
	
	/**
	 * A separate static field that hides the base class's one, so logging is switched on or off
	 * per class.
	 */
	protected static boolean loggingEnabled;
	
	@Override
	public final BAbstractRequestBatchConnector.TRemoteQuery createRemoteQuery()
	{
		return new BRequestRefreshContactActivityConnector$TContactActivityRemoteQuery(this);
	}
	
	@Override 
	public void initialize()
	{
		super.initialize();
	}
	
	@Override
	public void startElement(final String a_LocalName, Map<String, String> a_Atts) 
	{	
		if (loggingEnabled) Log.d(CoreConfig.serviceName, "BRequestRefreshContactActivityConnector - startElement - current: " + a_LocalName);
		
		// Checked before delegating so that a Content-Range header value is caught here; any other
		// value goes to the base class, which handles the Etag case.
		if ("value".equalsIgnoreCase(a_LocalName)) 
		{
			_current = "value";
			if(contentRangeHeader.equalsIgnoreCase(_fieldName))
			{
				_current = contentRangeHeader;
				return;
			}
			super.startElement(a_LocalName, a_Atts);
		}
		else if(contactElement.equalsIgnoreCase(a_LocalName))
		{
			_current = contactElement;
			// A new contact is made for each contact element; one without an icon element is never
			// listed.
			currentContact = new BRequestRefreshContactActivityConnector.TContactResponse(this, (byte) 0);
		}
		else if(modificationDateElement.equalsIgnoreCase(a_LocalName))
		{
			_current = modificationDateElement;
		}
		else if(iconElement.equalsIgnoreCase(a_LocalName))
		{
			_current = iconElement;
			// The icon's URI comes from the direct-uri attribute and its ETag from the etag
			// attribute; a missing attribute leaves null.
			if(a_Atts != null && currentContact!= null)
			{
				currentContact.iconUri = a_Atts.get(directUriAttribute);
				currentContact.iconEtag = a_Atts.get("etag");
				contacts.add(currentContact);
			}
		}
		else
		{
			super.startElement(a_LocalName, a_Atts);
		}
	}
	
	@Override
	public void dataElement(String a_Data) 
	{
		if (loggingEnabled) Log.d(CoreConfig.serviceName, "BRequestRefreshContactActivityConnector - dataElement - current: " + _current + " - a_Data: " + a_Data);
		
		if ((a_Data == null) || (_current == null)) 
		{
			return;
		}
		
		try
		{
			if (_current.equalsIgnoreCase(contentRangeHeader)) 
			{
				if(TextUtils.isEmpty(a_Data))
				{
					Log.e(CoreConfig.serviceName, "BRequestRefreshContactActivityConnector - CONTENT_RANGE_ELEMENT empty");	
					return;
				}
				// For example, 0-1/57 has its slash at index 3, so the total is 57; a missing
				// slash (-1) or a leading one (0) is rejected.
				int indexOf = a_Data.indexOf("/");
				if(indexOf <=0)
				{
					Log.e(CoreConfig.serviceName, "BRequestRefreshContactActivityConnector - CONTENT_RANGE_ELEMENT empty no /");	
					return;
				}
				// Total count follows the slash of the Content-Range value
				String value= a_Data.substring(indexOf+1);
				if(!TextUtils.isEmpty(value))
				{
					((BRequestRefreshContactActivityConnector$TContactActivityRemoteQuery)currentQuery).contentRange = Integer.valueOf(value);
				}
				else
				{
					Log.e(CoreConfig.serviceName, "BRequestRefreshContactActivityConnector - CONTENT_RANGE_ELEMENT empty no value for content range");	
				}
			}
			else if (_current.equalsIgnoreCase(modificationDateElement))
			{
				_current = modificationDateElement;
				if(currentContact != null)
					currentContact.date = a_Data;
			}
			else
			{
				super.dataElement(a_Data);
			}
		}
		catch (Exception e) 
		{
			Log.e(CoreConfig.serviceName, "BRequestRefreshContactActivityConnector - parseException:", e);
		}
	}
	
	@Override
	public void endElement(final String a_LocalName) 
	{
		if (loggingEnabled) Log.d(CoreConfig.serviceName, "BRequestRefreshContactActivityConnector - endElement - current: " + a_LocalName);		
		
		super.endElement(a_LocalName);
	}
	
	@Override 
	public InputStream getInputStreamBody()
	{	
		StringBuilder body = new StringBuilder();
		// Four entries named after the RemoteAccessManager query ids; each sends Accept:
		// application/json and, when an ETag is stored for that name, If-None-Match.
		body.append("[{\"name\":\""
					+ RemoteAccessManager.QRETRIEVE_PERIOD1
					+ "\",\"batchSequenceNumber\":0,\"uri\":\"")
				.append(getQueryUri(_stringParameters[2]))
				
				.append(
						"\",\"method\":\"GET\",\"body\":\"\",\"params\":{},\"headers\":[{\"name\":\"Accept\",\"value\":\"application/json\"}"
						+ buildIfNoneMatchHeader(RemoteAccessManager.QRETRIEVE_PERIOD1)
						+ "]},{\"name\":\""
						+ RemoteAccessManager.QRETRIEVE_PERIOD2
						+ "\",\"batchSequenceNumber\":1,\"uri\":\"")
						
				.append(getQueryUri(_stringParameters[3]))
					
				.append("\",\"method\":\"GET\",\"body\":\"\",\"params\":{},\"headers\":[{\"name\":\"Accept\",\"value\":\"application/json\"}"
						+ buildIfNoneMatchHeader(RemoteAccessManager.QRETRIEVE_PERIOD2)
						+ "]},{\"name\":\""
						+ RemoteAccessManager.QRETRIEVE_PERIOD3
						+ "\",\"batchSequenceNumber\":1,\"uri\":\"")
						
				.append(getQueryUri(_stringParameters[4]))
				
				.append("\",\"method\":\"GET\",\"body\":\"\",\"params\":{},\"headers\":[{\"name\":\"Accept\",\"value\":\"application/json\"}"
						+ buildIfNoneMatchHeader(RemoteAccessManager.QRETRIEVE_PERIOD3)
						+ "]},{\"name\":\"" 
						+ RemoteAccessManager.QRETRIEVE_6
						+ "\",\"batchSequenceNumber\":1,\"uri\":\"")
						
				.append(getQueryIcon(_stringParameters[4]))
				
				.append(
						"\",\"method\":\"GET\",\"body\":\"\",\"params\":{},\"headers\":[{\"name\":\"Accept\",\"value\":\"application/json\"}"
						+ buildIfNoneMatchHeader(RemoteAccessManager.QRETRIEVE_6)
						+ "]}").append("]");
		
		// The body is form-encoded: the JSON is URL-encoded into a single batch parameter, and if
		// encoding fails only batch= is sent.
		String bodyArg = "batch=";
		try
		{
			bodyArg += URLEncoder.encode(body.toString(), "UTF-8");
		}
		catch(Exception arg)
		{
			Log.e(CoreConfig.serviceName, "BRequestRefreshContactActivityConnector - getInputStreamBody - body : " + bodyArg);	
		}
		return new ByteArrayInputStream(bodyArg.getBytes());
	}
	
	private String buildIfNoneMatchHeader(final String queryId)
	{
		if(preferences != null)
		{
			StringBuilder header = new StringBuilder();
			// The base saveResponse stores ETags under the query name, so a query that received an
			// ETag earlier sends it back here.
			String eTag= preferences.getString(queryId, "");
			if(!TextUtils.isEmpty(eTag))
			{
				// Backslashes are escaped before quotes so the added escapes are not doubled: a"b
				// becomes a\"b. The leading comma appends this object after the Accept header.
				return header.append(",{\"name\":\"If-None-Match\",\"value\":\"")
						.append(eTag.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}").toString();
			}
		}
		return "";
	}

	@Override
	public final void persistQueries()
	{
		if (preferences != null) 
		{
			if (queries != null && !queries.isEmpty()) 
			{
				for (Map.Entry<String, BAbstractRequestBatchConnector.TRemoteQuery> param : queries.entrySet()) 
				{
					if ((param != null) && (param.getKey() != null) && (param.getValue() != null)) 
					{
						BRequestRefreshContactActivityConnector$TContactActivityRemoteQuery item = (BRequestRefreshContactActivityConnector$TContactActivityRemoteQuery) param.getValue();
						if (item != null) 
						{
							// On 200 the date filter that was sent and the Content-Range total are
							// saved under the query name plus the PREF_DATE and PREF_CONTENTRANGE
							// suffixes.
							if (item.status == HttpURLConnection.HTTP_OK) 
							{
								preferences.putString(param.getKey() + RemoteAccessManager.PREF_DATE, item.date);
								preferences.putInt(param.getKey() + RemoteAccessManager.PREF_CONTENTRANGE, item.contentRange);
								if (CoreConfig.DEBUG)
									Log.d(CoreConfig.serviceName, 
											"BRequestRefreshContactActivityConnector - saveInDatabase param.getKey() "
											+ param.getKey() + " Date: " + item.date + " ContentRange: " + item.contentRange);
							} else if (item.status == HttpURLConnection.HTTP_NOT_MODIFIED) 
							{
								// On 304 the date and count stored from the last 200 are left as
								// they are.
								if (CoreConfig.DEBUG)
									Log.d(CoreConfig.serviceName, 
											"BRequestRefreshContactActivityConnector - saveInDatabase param.getKey() " 
											+ param.getKey() + " not modified");
							} 
							else 
							{
								Log.e(CoreConfig.serviceName, 
										"BRequestRefreshContactActivityConnector - saveInDatabase failed item status : " + item.status);
								// Any other status removes both stored values for that query.
								preferences.remove(param.getKey() + RemoteAccessManager.PREF_DATE);
								preferences.remove(param.getKey() + RemoteAccessManager.PREF_CONTENTRANGE);
							}
						} 
						else
							Log.e(CoreConfig.serviceName, "BRequestRefreshContactActivityConnector - saveInDatabase invalid item");
					}
				}

				// Contacts are saved only inside this branch, that is, only when at least one
				// query was parsed.
				if (contacts != null && !contacts.isEmpty()) 
				{
					// Keys are numbered from 1; for example, the second contact's URI goes under
					// QRETRIEVE_6 + PREF_ICONURI + 2.
					int i = 1;
					for (BRequestRefreshContactActivityConnector.TContactResponse item : contacts) 
					{
						preferences.putString(RemoteAccessManager.QRETRIEVE_6 + RemoteAccessManager.PREF_ICONURI + i, 
								item.iconUri);
						preferences.putString(RemoteAccessManager.QRETRIEVE_6 + RemoteAccessManager.PREF_DATE + i, 
								item.date);
						preferences.putString(RemoteAccessManager.QRETRIEVE_6 + RemoteAccessManager.PREF_ICONETAG + i, 
								item.iconEtag);
						String print = " IconUri: " + item.iconUri + " Date :" + item.date + " IconEtag: " + item.iconEtag;
						i++;
						if (CoreConfig.DEBUG)
							Log.d(CoreConfig.serviceName,
									"BRequestRefreshContactActivityConnector - " + print);
					}
				}
			}
			else
				preferences.clear();
			// Commits in both branches; when no queries were parsed, the whole file, ETags
			// included, has been cleared.
			preferences.commit();
		}
	}
	
	private Object getQueryUri(String dateFilter)
	{
		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, 
					"BRequestRefreshContactActivityConnector - getQueryUri - dateFilter : " + dateFilter);
		// Builds _stringParameters[1] plus a filter of inTrash EQ false AND modificationDate GTE
		// date, with each spaced operator URL-encoded and the date appended as given, asking for
		// range 0-1 and the icon field.
		return _stringParameters[1]
			+ "?output=json&filter=" + "inTrash" + URLEncoder.encode(" EQ ") + "false" + URLEncoder.encode(" AND ") + "modificationDate" 
			+ URLEncoder.encode(" GTE ") + dateFilter + "&range=0-1&fields=" + "icon"
			+ "&order!=" + "modificationDate";
	}
	
	private Object getQueryIcon(String dateFilter)
	{
		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, 
					"BRequestRefreshContactActivityConnector - getQueryIcon - dateFilter : " + dateFilter);
		// Like getQueryUri, but it also requires icon IS NOT NULL and asks for both icon and
		// modificationDate, with the comma URL-encoded.
		return _stringParameters[1]
			+ "?output=json&filter=" + "inTrash" + URLEncoder.encode(" EQ ") + "false"
		    + URLEncoder.encode(" AND ") + "modificationDate"
			+ URLEncoder.encode(" GTE ") + dateFilter + URLEncoder.encode(" AND ")
			+ "icon" + URLEncoder.encode(" IS NOT NULL ") 
			+ "&range=0-1&fields=" + URLEncoder.encode("icon" + "," + "modificationDate") 
			+ "&order!=" + "modificationDate";
	}

	/** A contact of the icon query: its icon and modification date. */
	static class TContactResponse
	{
		String iconUri;
		String iconEtag;
		String date;

		TContactResponse(BRequestRefreshContactActivityConnector connector, byte unused)
		{
		}
	}
}
