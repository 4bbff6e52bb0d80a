/*
 * A model holding a pairing code string. It is set through addValue and read only through
 * getValue("pairingCode"), since there is no getter. addProperty and getTags describe the single
 * property, and other names fall through to TVObject.
 */
package com.bridato.lcc.tv.model;

import com.bridato.serialization.PropertyInfo;

public class Session extends TVObject
{
	protected String pairingCode;

	public Session()
	{
		type = "Session";
		key = "http://tv.bridato.com/ns/1.0";
	}


	@Override
	public final void addValue(String aPropertyName, Object aValue)
	{
		if("pairingCode".equals(aPropertyName))
		{
			// The cast throws ClassCastException for a value that is not a String. A repeated name
			// overwrites the earlier value.
			pairingCode = (String)aValue;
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
		if("pairingCode".equals(aPropertyName))
			return pairingCode;
		else
			return super.getValue(aPropertyName);
	}


	@Override
	public final void addProperty(String aPropertyName, PropertyInfo aInfo)
	{
		// key and namespace are set before the name check, so inherited properties are reported
		// under this class.
		aInfo.key = "com.bridato.lcc.tv.model.Session";
		aInfo.namespace = "http://tv.bridato.com/ns/1.0";
		if("pairingCode".equals(aPropertyName))
		{
			aInfo.name = "pairingCode";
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
		// The shared static array is returned, so changing it alters the tags of every Session.
		return propertyNames;
	}


	private static final String propertyNames[] = {
		"pairingCode"
	};

}
