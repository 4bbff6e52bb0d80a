/*
 * Holds a playlist membership as a property bag for the serializer: uid, owner, name, type and
 * MIME-type pattern, plus expiry, invite key, password, dates, subscription state and a path
 * count. addValue, getValue and addProperty each switch on the same names, all scalar, so a
 * repeated name replaces the earlier value; names not matched, such as "link", go to Linkable.
 * Unlike PlaylistDefinition there are no Vector fields, so the constructor only sets the inherited
 * type and key.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;

public class PlaylistMembership extends Linkable
{
	/**
	 * Tag order returned by getTags; every name except "link" has a branch in all three methods.
	 */
	private static final String[] propertyNames = new String[]{
		"uid", "owner", "name", "type", "mimeTypeRegex", "expirationDate", "expired", "inviteKey", "password", "creationDate", "invitationDate", "subscribed", "pathCount", "link" };

	protected String uid;
	protected UserDetails owner;
	protected String name;
	/**
	 * This field hides the inherited type, so inside this class the plain name type means the
	 * membership's attribute.
	 */
	protected String type;
	protected String mimeTypeRegex;
	protected Date expirationDate;
	protected Boolean expired;
	protected String inviteKey;
	protected String password;
	protected Date creationDate;
	protected Date invitationDate;
	protected Boolean subscribed;
	/**
	 * pathCount is the only property here declared with flags 16 in addProperty; the rest use 8.
	 */
	protected Integer pathCount;

	/**
	 * Constructs a new PlaylistMembership object.
	 */
	public PlaylistMembership()
	{
		// the inherited type field, hidden here by the membership's own 'type' attribute
		super.type = "PlaylistMembership";
		// The same namespace written into every PropertyInfo by addProperty.
		this.key = "http://playlist.dv.bridato.com/ns/1.0";
	}

	/**
	 * Each value is cast to its field's class and overwrites it; a wrong class throws
	 * ClassCastException and null clears the field.
	 */
	@Override
	public final void addValue(String propertyName, Object value)
	{
		if ("uid".equals(propertyName))
		{
			this.uid = (java.lang.String) value;
		}
		else if ("owner".equals(propertyName))
		{
			this.owner = (UserDetails) value;
		}
		else if ("name".equals(propertyName))
		{
			this.name = (java.lang.String) value;
		}
		else if ("type".equals(propertyName))
		{
			this.type = (java.lang.String) value;
		}
		else if ("mimeTypeRegex".equals(propertyName))
		{
			this.mimeTypeRegex = (java.lang.String) value;
		}
		else if ("expirationDate".equals(propertyName))
		{
			this.expirationDate = (java.util.Date) value;
		}
		else if ("expired".equals(propertyName))
		{
			this.expired = (java.lang.Boolean) value;
		}
		else if ("inviteKey".equals(propertyName))
		{
			this.inviteKey = (java.lang.String) value;
		}
		else if ("password".equals(propertyName))
		{
			this.password = (java.lang.String) value;
		}
		else if ("creationDate".equals(propertyName))
		{
			this.creationDate = (java.util.Date) value;
		}
		else if ("invitationDate".equals(propertyName))
		{
			this.invitationDate = (java.util.Date) value;
		}
		else if ("subscribed".equals(propertyName))
		{
			this.subscribed = (java.lang.Boolean) value;
		}
		else if ("pathCount".equals(propertyName))
		{
			this.pathCount = (java.lang.Integer) value;
		}
		else
		{
			// Any other name, "link" included, is handled by Linkable.
			super.addValue(propertyName, value);
		}
	}

	/**
	 * Returns the stored object for the matched name, or null if it was never set; unmatched names
	 * are answered by Linkable.
	 */
	@Override
	public final Object getValue(String propertyName)
	{
		if ("uid".equals(propertyName))
		{
			return this.uid;
		}
		else if ("owner".equals(propertyName))
		{
			return this.owner;
		}
		else if ("name".equals(propertyName))
		{
			return this.name;
		}
		else if ("type".equals(propertyName))
		{
			return this.type;
		}
		else if ("mimeTypeRegex".equals(propertyName))
		{
			return this.mimeTypeRegex;
		}
		else if ("expirationDate".equals(propertyName))
		{
			return this.expirationDate;
		}
		else if ("expired".equals(propertyName))
		{
			return this.expired;
		}
		else if ("inviteKey".equals(propertyName))
		{
			return this.inviteKey;
		}
		else if ("password".equals(propertyName))
		{
			return this.password;
		}
		else if ("creationDate".equals(propertyName))
		{
			return this.creationDate;
		}
		else if ("invitationDate".equals(propertyName))
		{
			return this.invitationDate;
		}
		else if ("subscribed".equals(propertyName))
		{
			return this.subscribed;
		}
		else if ("pathCount".equals(propertyName))
		{
			return this.pathCount;
		}
		else
		{
			return super.getValue(propertyName);
		}
	}

	@Override
	public final void addProperty(String propertyKey, PropertyInfo pInfo)
	{
		// key and namespace are set before the branch, so they also reach super.addProperty; no
		// branch here sets itemType.
		pInfo.key = "com.bridato.lcc.dv.ext.model.PlaylistMembership";
		pInfo.namespace = "http://playlist.dv.bridato.com/ns/1.0";

		if ("uid".equals(propertyKey))
		{
			pInfo.name = "uid";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("owner".equals(propertyKey))
		{
			pInfo.name = "owner";
			pInfo.type = "com.bridato.lcc.dv.ext.model.UserDetails";
			pInfo.flags = 8;
		}
		else if ("name".equals(propertyKey))
		{
			pInfo.name = "name";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("type".equals(propertyKey))
		{
			pInfo.name = "type";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("mimeTypeRegex".equals(propertyKey))
		{
			pInfo.name = "mimeTypeRegex";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("expirationDate".equals(propertyKey))
		{
			pInfo.name = "expirationDate";
			pInfo.type = "java.util.Date";
			pInfo.flags = 8;
		}
		else if ("expired".equals(propertyKey))
		{
			pInfo.name = "expired";
			pInfo.type = "java.lang.Boolean";
			pInfo.flags = 8;
		}
		else if ("inviteKey".equals(propertyKey))
		{
			pInfo.name = "inviteKey";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("password".equals(propertyKey))
		{
			pInfo.name = "password";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("creationDate".equals(propertyKey))
		{
			pInfo.name = "creationDate";
			pInfo.type = "java.util.Date";
			pInfo.flags = 8;
		}
		else if ("invitationDate".equals(propertyKey))
		{
			pInfo.name = "invitationDate";
			pInfo.type = "java.util.Date";
			pInfo.flags = 8;
		}
		else if ("subscribed".equals(propertyKey))
		{
			pInfo.name = "subscribed";
			pInfo.type = "java.lang.Boolean";
			pInfo.flags = 8;
		}
		else if ("pathCount".equals(propertyKey))
		{
			pInfo.name = "pathCount";
			pInfo.type = "java.lang.Integer";
			pInfo.flags = 16;
		}
		else
		{
			super.addProperty(propertyKey, pInfo);
		}
	}

	/**
	 * Returns the shared static array, not a copy.
	 */
	@Override
	public final String[] getTags()
	{
		return propertyNames;
	}
}
