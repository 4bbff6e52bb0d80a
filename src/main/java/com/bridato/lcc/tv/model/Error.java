/*
 * A model of one error entry with a numeric code and a message. TVJSONConvertor.parseErrors fills
 * it through the setters, and the serialisation layer through addValue. addProperty and getTags
 * describe the two properties, and other names fall through to TVObject.
 */
package com.bridato.lcc.tv.model;

import com.bridato.serialization.PropertyInfo;

public class Error extends TVObject
{

	public final void setCode(Integer code)
	{
		// parseErrors always passes a non-null Integer here, using 0 when the JSON has no code.
		this.code = code;
	}


	public final void setMessage(String message)
	{
		this.message = message;
	}


	protected Integer code;
	protected String message;


	public Error()
	{
		type = "Error";
		key = "http://tv.bridato.com/ns/1.0";
	}


	@Override
	public final void addValue(String aPropertyName, Object aValue)
	{
		if("code".equals(aPropertyName))
		{
			// The cast throws ClassCastException for a value that is not an Integer. A repeated
			// name overwrites the earlier value.
			code = (Integer)aValue;
			return;
		}
		if("message".equals(aPropertyName))
		{
			message = (String)aValue;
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
		if("code".equals(aPropertyName))
			return code;
		if("message".equals(aPropertyName))
			return message;
		else
			return super.getValue(aPropertyName);
	}


	@Override
	public final void addProperty(String aPropertyName, PropertyInfo aInfo)
	{
		// key and namespace are set for every name, including those handed on to TVObject.
		aInfo.key = "com.bridato.lcc.tv.model.Error";
		aInfo.namespace = "http://tv.bridato.com/ns/1.0";
		if("code".equals(aPropertyName))
		{
			aInfo.name = "code";
			aInfo.type = "java.lang.Integer";
			aInfo.flags = 8;
			return;
		}
		if("message".equals(aPropertyName))
		{
			aInfo.name = "message";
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
		// The shared static array is returned as is, so changing it changes the tags for every
		// Error.
		return propertyNames;
	}


	private static final String propertyNames[] = {
		"code", "message"
	};

}
