/*
 * Holds one share record as a set of named properties that are read and written by tag name rather
 * than through getters and setters. A caller walks the names returned by getTags and calls
 * addProperty to fill in a PropertyInfo describing each one. It then stores incoming data with
 * addValue or reads it back with getValue. The repeatable names link, resource, member and
 * resourceSummaryGroup collect into Vectors, every other name holds a single value that a later
 * call replaces, and any name not listed here is handed to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

public class Share extends CSObject {

	/**
	 * Tag names served by getTags, in the same order as the branches below. Each name here must
	 * also appear in addValue, getValue and addProperty, or it falls through to CSObject instead.
	 */
	private static final String[] propertyNames = new String[] {
			"link",
			"uid",
			"name",
			"owner",
			"sharer",
			"resource",
			"totalResourceCount",
			"member",
			"totalMemberCount",
			"notificationMessage",
			"permissions",
			"expiresIn",
			"expirationDate",
			"creationDate",
			"lastModifiedDate",
			"inboundLastModifiedDate",
			"visibility",
			"publicInviteKey",
			"resourceSummaryGroup",
			"viewedSinceShareLastModified",
	};

	protected String uid;
	protected String name;
	protected User owner;
	protected User sharer;
	protected Integer totalResourceCount;
	protected Integer totalMemberCount;
	protected String notificationMessage;
	protected String permissions;
	protected Integer expiresIn;
	protected Date expirationDate;
	protected Date creationDate;
	protected Date lastModifiedDate;
	protected Date inboundLastModifiedDate;
	protected String visibility;
	protected String publicInviteKey;
	protected Boolean viewedSinceShareLastModified;

	/**
	 * Created at construction so addValue can append at once, and so getValue returns an empty
	 * Vector, not null, for a repeatable tag that never arrived.
	 */
	protected Vector links = new Vector();
	protected Vector resources = new Vector();
	protected Vector members = new Vector();
	protected Vector resourceSummaryGroups = new Vector();

	/**
	 * Sets the inherited type and key, using the same key string as the other model classes in
	 * this package.
	 */
	public Share() {
		type = "Share";
		key = "http://cloud.share.bridato.com/ns/1.0";
	}

	/**
	 * Stores one parsed value under its tag name. The four repeatable names append, so member m1
	 * then member m2 leaves members holding [m1, m2]. Every other name overwrites, so uid "a" then
	 * uid "b" leaves "b". Each cast throws ClassCastException on a value of the wrong type, while
	 * null passes any cast and clears a scalar field or adds a null element.
	 */
	@Override
	public final void addValue(String name, Object value) {
		if ("link".equals(name)) {
			links.addElement(value);
		} else if ("uid".equals(name)) {
			uid = (String) value;
		} else if ("name".equals(name)) {
			this.name = (String) value;
		} else if ("owner".equals(name)) {
			owner = (User) value;
		} else if ("sharer".equals(name)) {
			sharer = (User) value;
		} else if ("resource".equals(name)) {
			resources.addElement(value);
		} else if ("totalResourceCount".equals(name)) {
			totalResourceCount = (Integer) value;
		} else if ("member".equals(name)) {
			members.addElement(value);
		} else if ("totalMemberCount".equals(name)) {
			totalMemberCount = (Integer) value;
		} else if ("notificationMessage".equals(name)) {
			notificationMessage = (String) value;
		} else if ("permissions".equals(name)) {
			permissions = (String) value;
		} else if ("expiresIn".equals(name)) {
			expiresIn = (Integer) value;
		} else if ("expirationDate".equals(name)) {
			this.expirationDate = (Date) value;
		} else if ("creationDate".equals(name)) {
			creationDate = (Date) value;
		} else if ("lastModifiedDate".equals(name)) {
			lastModifiedDate = (Date) value;
		} else if ("inboundLastModifiedDate".equals(name)) {
			inboundLastModifiedDate = (Date) value;
		} else if ("visibility".equals(name)) {
			this.visibility = (String) value;
		} else if ("publicInviteKey".equals(name)) {
			publicInviteKey = (String) value;
		} else if ("resourceSummaryGroup".equals(name)) {
			resourceSummaryGroups.addElement(value);
		} else if ("viewedSinceShareLastModified".equals(name)) {
			viewedSinceShareLastModified = (Boolean) value;
		} else {
			// Names not matched above are left to CSObject to handle.
			super.addValue(name, value);
		}
	}

	/**
	 * Returns the field for a tag name. For repeatable tags it hands back the Vector held by this
	 * object itself, so elements added to the result show up in later reads.
	 */
	@Override
	public final Object getValue(String name) {
		if ("link".equals(name)) {
			return links;
		} else if ("uid".equals(name)) {
			return uid;
		} else if ("name".equals(name)) {
			return this.name;
		} else if ("owner".equals(name)) {
			return owner;
		} else if ("sharer".equals(name)) {
			return sharer;
		} else if ("resource".equals(name)) {
			return resources;
		} else if ("totalResourceCount".equals(name)) {
			return totalResourceCount;
		} else if ("member".equals(name)) {
			return members;
		} else if ("totalMemberCount".equals(name)) {
			return totalMemberCount;
		} else if ("notificationMessage".equals(name)) {
			return notificationMessage;
		} else if ("permissions".equals(name)) {
			return permissions;
		} else if ("expiresIn".equals(name)) {
			return expiresIn;
		} else if ("expirationDate".equals(name)) {
			return expirationDate;
		} else if ("creationDate".equals(name)) {
			return creationDate;
		} else if ("lastModifiedDate".equals(name)) {
			return lastModifiedDate;
		} else if ("inboundLastModifiedDate".equals(name)) {
			return inboundLastModifiedDate;
		} else if ("visibility".equals(name)) {
			return visibility;
		} else if ("publicInviteKey".equals(name)) {
			return publicInviteKey;
		} else if ("resourceSummaryGroup".equals(name)) {
			return resourceSummaryGroups;
		} else if ("viewedSinceShareLastModified".equals(name)) {
			return viewedSinceShareLastModified;
		}
		// Any other name, null included, is answered by CSObject, since equals on a literal is
		// false for null.
		return super.getValue(name);
	}

	/**
	 * Fills a caller-supplied PropertyInfo with the declared name and Java type of one tag, plus
	 * the element type for Vector tags. The type strings match the casts in addValue; for example,
	 * totalResourceCount is declared java.lang.Integer and cast to Integer.
	 */
	@Override
	public final void addProperty(String name, PropertyInfo property) {
		// key and namespace are set before the name is checked, so a name passed on to CSObject
		// arrives with this class's values already in place.
		property.key = "com.bridato.lcc.cs.model.Share";
		property.namespace = "http://cloud.share.bridato.com/ns/1.0";

		// Vector tags also set itemType; scalar branches leave whatever itemType the PropertyInfo
		// already held.
		if ("link".equals(name)) {
			property.name = "link";
			property.type = "java.util.Vector";
			property.itemType = "com.bridato.lcc.cs.model.Link";
			property.flags = 8;
		} else if ("uid".equals(name)) {
			property.name = "uid";
			property.type = "java.lang.String";
			property.flags = 8;
		} else if ("name".equals(name)) {
			property.name = "name";
			property.type = "java.lang.String";
			property.flags = 8;
		} else if ("owner".equals(name)) {
			property.name = "owner";
			property.type = "com.bridato.lcc.cs.model.User";
			property.flags = 8;
		} else if ("sharer".equals(name)) {
			property.name = "sharer";
			property.type = "com.bridato.lcc.cs.model.User";
			property.flags = 8;
		} else if ("resource".equals(name)) {
			property.name = "resource";
			property.type = "java.util.Vector";
			property.itemType = "com.bridato.lcc.cs.model.Resource";
			property.flags = 8;
		} else if ("totalResourceCount".equals(name)) {
			property.name = "totalResourceCount";
			property.type = "java.lang.Integer";
			property.flags = 8;
		} else if ("member".equals(name)) {
			property.name = "member";
			property.type = "java.util.Vector";
			property.itemType = "com.bridato.lcc.cs.model.Member";
			property.flags = 8;
		} else if ("totalMemberCount".equals(name)) {
			property.name = "totalMemberCount";
			property.type = "java.lang.Integer";
			property.flags = 8;
		} else if ("notificationMessage".equals(name)) {
			property.name = "notificationMessage";
			property.type = "java.lang.String";
			property.flags = 8;
		} else if ("permissions".equals(name)) {
			property.name = "permissions";
			property.type = "java.lang.String";
			property.flags = 8;
		} else if ("expiresIn".equals(name)) {
			property.name = "expiresIn";
			property.type = "java.lang.Integer";
			property.flags = 8;
		} else if ("expirationDate".equals(name)) {
			property.name = "expirationDate";
			property.type = "java.util.Date";
			property.flags = 8;
		} else if ("creationDate".equals(name)) {
			property.name = "creationDate";
			property.type = "java.util.Date";
			property.flags = 8;
		} else if ("lastModifiedDate".equals(name)) {
			property.name = "lastModifiedDate";
			property.type = "java.util.Date";
			property.flags = 8;
		} else if ("inboundLastModifiedDate".equals(name)) {
			property.name = "inboundLastModifiedDate";
			property.type = "java.util.Date";
			property.flags = 8;
		} else if ("visibility".equals(name)) {
			property.name = "visibility";
			property.type = "java.lang.String";
			property.flags = 8;
		} else if ("publicInviteKey".equals(name)) {
			property.name = "publicInviteKey";
			property.type = "java.lang.String";
			property.flags = 8;
		} else if ("resourceSummaryGroup".equals(name)) {
			property.name = "resourceSummaryGroup";
			property.type = "java.util.Vector";
			property.itemType = "com.bridato.lcc.cs.model.ResourceSummaryGroup";
			property.flags = 8;
		} else if ("viewedSinceShareLastModified".equals(name)) {
			property.name = "viewedSinceShareLastModified";
			property.type = "java.lang.Boolean";
			property.flags = 8;
		} else {
			super.addProperty(name, property);
		}
	}

	/**
	 * Returns the shared static array itself rather than a copy.
	 */
	@Override
	public final String[] getTags() {
		return propertyNames;
	}
}
