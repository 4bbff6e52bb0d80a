/*
 * Holds the media item to show as main, plus ordered previous and next lists of MediaItems. The
 * serialisation layer fills it through addValue, and TVJSONConvertor.displayStateToJson reads it
 * through the getters to build the PUT display body. addProperty and getTags describe the three
 * properties, and other names fall through to TVObject.
 */
package com.bridato.lcc.tv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class DisplayState extends TVObject
{

	public final MediaItem getMain()
	{
		return main;
	}


	public final Vector getPrevious()
	{
		// The live Vector is returned, so items added through it become part of this state.
		return previous;
	}


	public final Vector getNext()
	{
		return next;
	}


	protected MediaItem main;
	protected Vector previous;
	protected Vector next;


	public DisplayState()
	{
		// The lists exist from construction, so getPrevious and getNext return non-null values and
		// displayStateToJson can call size on a fresh object.
		previous = new Vector();
		next = new Vector();
		type = "DisplayState";
		key = "http://tv.bridato.com/ns/1.0";
	}


	@Override
	public final void addValue(String aPropertyName, Object aValue)
	{
		// main is replaced on each call, but previous and next are appended to. So repeated values
		// accumulate in arrival order: two "next" values give a next list of size 2.
		if("main".equals(aPropertyName))
		{
			main = (MediaItem)aValue;
			return;
		}
		if("previous".equals(aPropertyName))
		{
			// No cast is applied when an item is added; displayStateToJson later casts each
			// element to MediaItem.
			previous.addElement(aValue);
			return;
		}
		if("next".equals(aPropertyName))
		{
			next.addElement(aValue);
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
		if("main".equals(aPropertyName))
			return main;
		if("previous".equals(aPropertyName))
			return previous;
		if("next".equals(aPropertyName))
			return next;
		else
			return super.getValue(aPropertyName);
	}


	@Override
	public final void addProperty(String aPropertyName, PropertyInfo aInfo)
	{
		aInfo.key = "com.bridato.lcc.tv.model.DisplayState";
		aInfo.namespace = "http://tv.bridato.com/ns/1.0";
		if("main".equals(aPropertyName))
		{
			aInfo.name = "main";
			aInfo.type = "com.bridato.lcc.tv.model.MediaItem";
			aInfo.flags = 8;
			return;
		}
		if("previous".equals(aPropertyName))
		{
			aInfo.name = "previous";
			aInfo.type = "java.util.Vector";
			// itemType names MediaItem as the element type of the Vector, matching the cast that
			// displayStateToJson applies to each element.
			aInfo.itemType = "com.bridato.lcc.tv.model.MediaItem";
			aInfo.flags = 8;
			return;
		}
		if("next".equals(aPropertyName))
		{
			aInfo.name = "next";
			aInfo.type = "java.util.Vector";
			aInfo.itemType = "com.bridato.lcc.tv.model.MediaItem";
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
		"main", "previous", "next"
	};

}
