/*
 * A model holding only a Boolean paused flag. The serialisation layer fills it through addValue,
 * and TVJSONConvertor.playbackStateToJson reads it to build the PUT playback body.
 */
package com.bridato.lcc.tv.model;

import com.bridato.serialization.PropertyInfo;

public class PlaybackState extends TVObject
{

	public final Boolean getPaused()
	{
		return paused;
	}


	/**
	 * A Boolean rather than a boolean, so it can be unset (null); the JSON body then omits
	 * "paused".
	 */
	protected Boolean paused;


	public PlaybackState()
	{
		type = "PlaybackState";
		key = "http://tv.bridato.com/ns/1.0";
	}


	@Override
	public final void addValue(String aPropertyName, Object aValue)
	{
		if("paused".equals(aPropertyName))
		{
			// The cast throws ClassCastException for a value that is not a Boolean.
			paused = (Boolean)aValue;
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
		if("paused".equals(aPropertyName))
			return paused;
		else
			return super.getValue(aPropertyName);
	}


	@Override
	public final void addProperty(String aPropertyName, PropertyInfo aInfo)
	{
		// key and namespace are set for every name, including those handed on to TVObject.
		aInfo.key = "com.bridato.lcc.tv.model.PlaybackState";
		aInfo.namespace = "http://tv.bridato.com/ns/1.0";
		if("paused".equals(aPropertyName))
		{
			aInfo.name = "paused";
			aInfo.type = "java.lang.Boolean";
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
		"paused"
	};

}
