/*
 * Holds one playlist definition as a property bag that a serializer can fill and read by property
 * name. addValue maps each incoming name to a field, appending to a Vector for the four repeating
 * properties and casting the rest; getValue returns the same fields by name; addProperty fills a
 * PropertyInfo with each name's Java type, element type and flags; getTags returns the name list.
 * Names not matched here, such as "link", go to the Linkable superclass in all three methods, so a
 * new property needs a branch in each method and an entry in propertyNames.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

public class PlaylistDefinition extends Linkable
{
	/**
	 * Names in the order getTags returns them; every name except "link" has a branch in addValue,
	 * getValue and addProperty, and "link" falls through to Linkable in each.
	 */
	private static final String[] propertyNames = new String[]{
		"uid", "owner", "name", "type", "mimeTypeRegex", "attributedRepositoryPath", "repositoryPath", "email", "msisdn", "expirationDate", "expired", "creationDate", "invitationDate", "public", "publicUrl", "link" };

	protected String uid;
	protected UserDetails owner;
	protected String name;
	protected String type;
	protected String mimeTypeRegex;
	/**
	 * The four repeating properties are Vectors created in the constructor, so addValue can append
	 * without a null check; their tag names are singular ("email", "msisdn"), and each addValue
	 * call adds one element.
	 */
	protected Vector attributedRepositoryPaths;
	protected Vector repositoryPaths;
	protected Vector emails;
	protected Vector msisdns;
	protected Date expirationDate;
	protected Boolean expired;
	protected Date creationDate;
	protected Date invitationDate;
	/**
	 * Holds the property whose tag is "public"; public is a reserved word in Java and cannot name
	 * a field.
	 */
	protected Boolean publicFlag;
	protected String publicUrl;

	/**
	 * Constructs a new PlaylistDefinition object.
	 */
	public PlaylistDefinition()
	{
		this.attributedRepositoryPaths = new Vector();
		this.repositoryPaths = new Vector();
		this.emails = new Vector();
		this.msisdns = new Vector();
		
		// the inherited type field, hidden here by the playlist's own 'type' attribute
		super.type = "PlaylistDefinition";
		// The same namespace string that addProperty writes into PropertyInfo.namespace for every
		// property of this class.
		this.key = "http://playlist.dv.bridato.com/ns/1.0";
	}

	/**
	 * This method sets the value of the 'name' attribute.
	 * @type java.lang.String
	 */
	public final void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * This method sets the value of the 'type' attribute.
	 * @param type String value
	 * @type java.lang.String
	 */
	public final void setType(String type) {
		this.type = type;
	}
	
	/**
	 * This method returns the 'repositoryPath' attribute.
	 * @type com.bridato.lcc.dv.ext.model.RepositoryPath
	 */
	public final Vector getRepositoryPaths()
	{
		// Returns the field's own Vector, so elements a caller adds or removes change this
		// definition and what getValue("repositoryPath") returns.
		return this.repositoryPaths;
	}
	
	/**
	 * This method returns the 'email' attribute.
	 * @type java.lang.String
	 */
	public final Vector getEmails()
	{
		return this.emails;
	}
	
	
	/**
	 * This method returns the 'msisdn' attribute.
	 * @type java.lang.String
	 */
	public final Vector getMsisdns()
	{
		return this.msisdns;
	}

	/**
	 * This method sets the value of the 'expirationDate' attribute.
	 * @type java.util.Date
	 */
	public final void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}
	

	/**
	 * Scalar properties are cast and overwrite their field, so a second value for the same name
	 * replaces the first; a value of the wrong class throws ClassCastException, while null passes
	 * the cast and clears the field.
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
			this.owner = (com.bridato.lcc.dv.ext.model.UserDetails) value;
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
		else if ("attributedRepositoryPath".equals(propertyName))
		{
			// Repeating properties are appended without a cast: addValue("email", "a") then
			// addValue("email", "b") leaves emails with two elements, and getValue("email")
			// returns that Vector of size 2.
			this.attributedRepositoryPaths.addElement(value);
		}
		else if ("repositoryPath".equals(propertyName))
		{
			this.repositoryPaths.addElement(value);
		}
		else if ("email".equals(propertyName))
		{
			this.emails.addElement(value);
		}
		else if ("msisdn".equals(propertyName))
		{
			this.msisdns.addElement(value);
		}
		else if ("expirationDate".equals(propertyName))
		{
			this.expirationDate = (java.util.Date) value;
		}
		else if ("expired".equals(propertyName))
		{
			this.expired = (java.lang.Boolean) value;
		}
		else if ("creationDate".equals(propertyName))
		{
			this.creationDate = (java.util.Date) value;
		}
		else if ("invitationDate".equals(propertyName))
		{
			this.invitationDate = (java.util.Date) value;
		}
		else if ("public".equals(propertyName))
		{
			this.publicFlag = (java.lang.Boolean) value;
		}
		else if ("publicUrl".equals(propertyName))
		{
			this.publicUrl = (java.lang.String) value;
		}
		else
		{
			// Any other name, "link" included, is handled by Linkable.
			super.addValue(propertyName, value);
		}
	}

	/**
	 * Returns the matched field itself; for the four repeating names that is the whole Vector, not
	 * one element, and unmatched names are answered by Linkable.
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
		else if ("attributedRepositoryPath".equals(propertyName))
		{
			return this.attributedRepositoryPaths;
		}
		else if ("repositoryPath".equals(propertyName))
		{
			return this.repositoryPaths;
		}
		else if ("email".equals(propertyName))
		{
			return this.emails;
		}
		else if ("msisdn".equals(propertyName))
		{
			return this.msisdns;
		}
		else if ("expirationDate".equals(propertyName))
		{
			return this.expirationDate;
		}
		else if ("expired".equals(propertyName))
		{
			return this.expired;
		}
		else if ("creationDate".equals(propertyName))
		{
			return this.creationDate;
		}
		else if ("invitationDate".equals(propertyName))
		{
			return this.invitationDate;
		}
		else if ("public".equals(propertyName))
		{
			return this.publicFlag;
		}
		else if ("publicUrl".equals(propertyName))
		{
			return this.publicUrl;
		}
		else
		{
			return super.getValue(propertyName);
		}
	}

	/**
	 * key and namespace are written before the branch, so the PropertyInfo already carries them
	 * when it reaches super.addProperty. Only the Vector branches set itemType, naming the element
	 * class; the scalar branches leave itemType as the caller passed it.
	 */
	@Override
	public final void addProperty(String propertyKey, PropertyInfo pInfo)
	{
		pInfo.key = "com.bridato.lcc.dv.ext.model.PlaylistDefinition";
		pInfo.namespace = "http://playlist.dv.bridato.com/ns/1.0";

		if ("uid".equals(propertyKey))
		{
			pInfo.name = "uid";
			pInfo.type = "java.lang.String";
			// Every property of this class is given flags 8, while the totalCount properties of
			// the list classes get 16.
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
		else if ("attributedRepositoryPath".equals(propertyKey))
		{
			pInfo.name = "attributedRepositoryPath";
			pInfo.type = "java.util.Vector";
			pInfo.itemType = "com.bridato.lcc.dv.ext.model.AttributedRepositoryPath";
			pInfo.flags = 8;
		}
		else if ("repositoryPath".equals(propertyKey))
		{
			pInfo.name = "repositoryPath";
			pInfo.type = "java.util.Vector";
			pInfo.itemType = "com.bridato.lcc.dv.ext.model.RepositoryPath";
			pInfo.flags = 8;
		}
		else if ("email".equals(propertyKey))
		{
			pInfo.name = "email";
			pInfo.type = "java.util.Vector";
			pInfo.itemType = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("msisdn".equals(propertyKey))
		{
			pInfo.name = "msisdn";
			pInfo.type = "java.util.Vector";
			pInfo.itemType = "java.lang.String";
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
		else if ("public".equals(propertyKey))
		{
			pInfo.name = "public";
			pInfo.type = "java.lang.Boolean";
			pInfo.flags = 8;
		}
		else if ("publicUrl".equals(propertyKey))
		{
			pInfo.name = "publicUrl";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else
		{
			super.addProperty(propertyKey, pInfo);
		}
	}

	/**
	 * Returns the one static array shared by all instances, not a copy.
	 */
	@Override
	public final String[] getTags()
	{
		return propertyNames;
	}
}
