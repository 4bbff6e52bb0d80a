/*
 * Wraps a list of PlaylistMembership objects with a totalCount for the serializer. Each
 * "playlistMembership" value given to addValue is appended to the Vector, getValue returns the
 * whole Vector, and addProperty declares PlaylistMembership as its element type; unmatched names,
 * such as "link", go to Linkable.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class PlaylistMemberships extends Linkable
{
	private static final String[] propertyNames = new String[]{
		"playlistMembership", "totalCount", "link" };

	protected Vector playlistMemberships;
	protected Integer totalCount;

	/**
	 * Constructs a new PlaylistMemberships object.
	 */
	public PlaylistMemberships()
	{
		this.playlistMemberships = new Vector();
		
		// No own type field here, so this.type is the inherited one, unlike PlaylistMembership,
		// which must write super.type.
		this.type = "PlaylistMemberships";
		this.key = "http://playlist.dv.bridato.com/ns/1.0";
	}

	@Override
	public final void addValue(String propertyName, Object value)
	{
		if ("playlistMembership".equals(propertyName))
		{
			// Appended uncast in arrival order; duplicates are kept.
			this.playlistMemberships.addElement(value);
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
		if ("playlistMembership".equals(propertyName))
		{
			return this.playlistMemberships;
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
		pInfo.key = "com.bridato.lcc.dv.ext.model.PlaylistMemberships";
		pInfo.namespace = "http://playlist.dv.bridato.com/ns/1.0";

		if ("playlistMembership".equals(propertyKey))
		{
			pInfo.name = "playlistMembership";
			pInfo.type = "java.util.Vector";
			pInfo.itemType = "com.bridato.lcc.dv.ext.model.PlaylistMembership";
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
