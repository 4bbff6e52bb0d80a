/*
 * Common base of the TV models. It sets the namespace key and describes five top-level properties,
 * each naming a model class as its type. Subclasses check their own names first and hand any other
 * name to this addProperty.
 */
package com.bridato.lcc.tv.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

public class TVObject extends LCCObject
{

	public TVObject()
	{
		// Every subclass constructor assigns this key again and also sets type.
		key = "http://tv.bridato.com/ns/1.0";
	}


	@Override
	public void addProperty(String aPropertyName, PropertyInfo aInfo)
	{
		// A name that matches none of the five cases returns with aInfo unchanged, apart from the
		// key and namespace that the calling subclass has already set.
		if("session".equals(aPropertyName))
		{
			aInfo.name = "session";
			aInfo.type = "com.bridato.lcc.tv.model.Session";
			aInfo.flags = 8;
			return;
		}
		if("displayConfig".equals(aPropertyName))
		{
			aInfo.name = "displayConfig";
			aInfo.type = "com.bridato.lcc.tv.model.DisplayConfig";
			aInfo.flags = 8;
			return;
		}
		if("errors".equals(aPropertyName))
		{
			aInfo.name = "errors";
			aInfo.type = "com.bridato.lcc.tv.model.Errors";
			aInfo.flags = 8;
			return;
		}
		if("displayState".equals(aPropertyName))
		{
			aInfo.name = "displayState";
			aInfo.type = "com.bridato.lcc.tv.model.DisplayState";
			aInfo.flags = 8;
			return;
		}
		if("playbackState".equals(aPropertyName))
		{
			aInfo.name = "playbackState";
			aInfo.type = "com.bridato.lcc.tv.model.PlaybackState";
			aInfo.flags = 8;
			return;
		}
	}
}
