/*
 * A model of a list of Error entries. The serialisation layer adds to it under the property name
 * "error", and parseErrors adds to it directly through getErrors. The list starts empty, so an
 * Errors with nothing added is valid.
 */
package com.bridato.lcc.tv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Errors extends TVObject
{

	public final Vector getErrors()
	{
		// The live Vector is returned, which is how parseErrors appends each Error.
		return errors;
	}


	protected Vector errors;


	public Errors()
	{
		errors = new Vector();
		type = "Errors";
		key = "http://tv.bridato.com/ns/1.0";
	}


	@Override
	public final void addValue(String aPropertyName, Object aValue)
	{
		if("error".equals(aPropertyName))
		{
			// Each "error" value is appended uncast, so repeated entries build up in order instead
			// of replacing one another.
			errors.addElement(aValue);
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
		if("error".equals(aPropertyName))
			return errors;
		else
			return super.getValue(aPropertyName);
	}


	@Override
	public final void addProperty(String aPropertyName, PropertyInfo aInfo)
	{
		aInfo.key = "com.bridato.lcc.tv.model.Errors";
		aInfo.namespace = "http://tv.bridato.com/ns/1.0";
		if("error".equals(aPropertyName))
		{
			aInfo.name = "error";
			aInfo.type = "java.util.Vector";
			// itemType names Error as the element type, matching what parseErrors places in the
			// list.
			aInfo.itemType = "com.bridato.lcc.tv.model.Error";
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
		return propertyNames;
	}


	private static final String propertyNames[] = {
		"error"
	};

}
