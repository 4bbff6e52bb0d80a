/*
 * A model of one media item, made of a content token and a MIME type. The serialisation layer
 * fills it through addValue, and TVJSONConvertor.mediaItemToJson reads it through the getters when
 * building display bodies. addProperty and getTags describe the two properties, and other names
 * fall through to TVObject.
 */
package com.bridato.lcc.tv.model;

import com.bridato.serialization.PropertyInfo;

public class MediaItem extends TVObject
{

	public final String getContentToken()
	{
		return contentToken;
	}


	public final String getMimeType()
	{
		return mimeType;
	}


	/**
	 * Either field may be null; mediaItemToJson then leaves that key out of the JSON.
	 */
	protected String contentToken;
	protected String mimeType;


	public MediaItem()
	{
		type = "MediaItem";
		key = "http://tv.bridato.com/ns/1.0";
	}


	@Override
	public final void addValue(String aPropertyName, Object aValue)
	{
		if("contentToken".equals(aPropertyName))
		{
			// The cast throws ClassCastException for a value that is not a String. A repeated name
			// overwrites the earlier value.
			contentToken = (String)aValue;
			return;
		}
		if("mimeType".equals(aPropertyName))
		{
			mimeType = (String)aValue;
			return;
		} else
		{
			super.addValue(aPropertyName, aValue);
			return;
		}
	}


	@Override
	public final Object getValue(String aPropertyName)
	{
		if("contentToken".equals(aPropertyName))
			return contentToken;
		if("mimeType".equals(aPropertyName))
			return mimeType;
		else
			return super.getValue(aPropertyName);
	}


	@Override
	public final void addProperty(String aPropertyName, PropertyInfo aInfo)
	{
		// key and namespace are set before the name is checked, so inherited properties are
		// reported under this class.
		aInfo.key = "com.bridato.lcc.tv.model.MediaItem";
		aInfo.namespace = "http://tv.bridato.com/ns/1.0";
		if("contentToken".equals(aPropertyName))
		{
			aInfo.name = "contentToken";
			aInfo.type = "java.lang.String";
			aInfo.flags = 8;
			return;
		}
		if("mimeType".equals(aPropertyName))
		{
			aInfo.name = "mimeType";
			aInfo.type = "java.lang.String";
			aInfo.flags = 8;
			return;
		} else
		{
			super.addProperty(aPropertyName, aInfo);
			return;
		}
	}


	@Override
	public final String[] getTags()
	{
		// The static array is returned directly, so changing it affects every MediaItem.
		return propertyNames;
	}


	private static final String propertyNames[] = {
		"contentToken", "mimeType"
	};

}
