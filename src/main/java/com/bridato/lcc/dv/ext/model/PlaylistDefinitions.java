/*
 * Wraps a list of PlaylistDefinition objects with a totalCount for the serializer. Each
 * "playlistDefinition" value given to addValue is appended to the Vector, getValue returns the
 * whole Vector, and addProperty declares PlaylistDefinition as its element type; names not matched
 * here, such as "link", go to Linkable.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class PlaylistDefinitions extends Linkable
{
	private static final String[] propertyNames = new String[]{
		"playlistDefinition", "totalCount", "link" };

	protected Vector playlistDefinitions;
	protected Integer totalCount;

	/**
	 * Constructs a new PlaylistDefinitions object.
	 */
	public PlaylistDefinitions()
	{
		this.playlistDefinitions = new Vector();
		
		// There is no own type field here, so this.type is the inherited one, unlike
		// PlaylistDefinition, which must write super.type.
		this.type = "PlaylistDefinitions";
		this.key = "http://playlist.dv.bridato.com/ns/1.0";
	}

	@Override
	public final void addValue(String propertyName, Object value)
	{
		if ("playlistDefinition".equals(propertyName))
		{
			// Elements are appended uncast in arrival order; duplicates are kept.
			this.playlistDefinitions.addElement(value);
		}
		else if ("totalCount".equals(propertyName))
		{
			this.totalCount = (java.lang.Integer) value;
		}
		else
		{
			super.addValue(propertyName, value);
		}
	}

	@Override
	public final Object getValue(String propertyName)
	{
		if ("playlistDefinition".equals(propertyName))
		{
			return this.playlistDefinitions;
		}
		else if ("totalCount".equals(propertyName))
		{
			return this.totalCount;
		}
		else
		{
			return super.getValue(propertyName);
		}
	}

	@Override
	public final void addProperty(String propertyKey, PropertyInfo pInfo)
	{
		pInfo.key = "com.bridato.lcc.dv.ext.model.PlaylistDefinitions";
		pInfo.namespace = "http://playlist.dv.bridato.com/ns/1.0";

		if ("playlistDefinition".equals(propertyKey))
		{
			pInfo.name = "playlistDefinition";
			pInfo.type = "java.util.Vector";
			pInfo.itemType = "com.bridato.lcc.dv.ext.model.PlaylistDefinition";
			pInfo.flags = 8;
		}
		else if ("totalCount".equals(propertyKey))
		{
			pInfo.name = "totalCount";
			pInfo.type = "java.lang.Integer";
			// totalCount gets flags 16, where the list property gets 8.
			pInfo.flags = 16;
		}
		else
		{
			super.addProperty(propertyKey, pInfo);
		}
	}

	@Override
	public final String[] getTags()
	{
		return propertyNames;
	}
}
