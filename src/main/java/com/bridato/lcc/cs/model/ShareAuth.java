/*
 * Carries one share authorization, made up of a share uid, token, invite key, permissions and
 * expiration date, through the same name-keyed protocol as the other model classes. getTags lists
 * the names, addProperty describes each one, addValue stores a value and getValue reads it back.
 * Every field holds a single value, so a repeated name replaces the earlier one, and unknown names
 * go to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;

public class ShareAuth extends CSObject {

	private static final String[] propertyNames = new String[] {
			"shareUid",
			"shareToken",
			"inviteKey",
			"permissions",
			"expirationDate",
	};

	protected String shareUid;
	protected String shareToken;
	protected String inviteKey;
	protected String permissions;
	protected Date expirationDate;

	public ShareAuth() {
		type = "ShareAuth";
		key = "http://cloud.share.bridato.com/ns/1.0";
	}

	/**
	 * Each cast throws ClassCastException on a value of the wrong type; a second call for the same
	 * name, such as permissions, overwrites the first.
	 */
	@Override
	public final void addValue(String name, Object value) {
		if ("shareUid".equals(name)) {
			shareUid = (String) value;
		} else if ("shareToken".equals(name)) {
			shareToken = (String) value;
		} else if ("inviteKey".equals(name)) {
			inviteKey = (String) value;
		} else if ("permissions".equals(name)) {
			permissions = (String) value;
		} else if ("expirationDate".equals(name)) {
			expirationDate = (Date) value;
		} else {
			super.addValue(name, value);
		}
	}

	@Override
	public final Object getValue(String name) {
		if ("shareUid".equals(name)) {
			return shareUid;
		} else if ("shareToken".equals(name)) {
			return shareToken;
		} else if ("inviteKey".equals(name)) {
			return inviteKey;
		} else if ("permissions".equals(name)) {
			return permissions;
		} else if ("expirationDate".equals(name)) {
			return expirationDate;
		}
		return super.getValue(name);
	}

	/**
	 * key and namespace are written before the name check, so even names delegated to CSObject
	 * carry this class's values.
	 */
	@Override
	public final void addProperty(String name, PropertyInfo property) {
		property.key = "com.bridato.lcc.cs.model.ShareAuth";
		property.namespace = "http://cloud.share.bridato.com/ns/1.0";

		if ("shareUid".equals(name)) {
			property.name = "shareUid";
			property.type = "java.lang.String";
			property.flags = 8;
		} else if ("shareToken".equals(name)) {
			property.name = "shareToken";
			property.type = "java.lang.String";
			property.flags = 8;
		} else if ("inviteKey".equals(name)) {
			property.name = "inviteKey";
			property.type = "java.lang.String";
			property.flags = 8;
		} else if ("permissions".equals(name)) {
			property.name = "permissions";
			property.type = "java.lang.String";
			property.flags = 8;
		} else if ("expirationDate".equals(name)) {
			property.name = "expirationDate";
			property.type = "java.util.Date";
			property.flags = 8;
		} else {
			super.addProperty(name, property);
		}
	}

	@Override
	public final String[] getTags() {
		return propertyNames;
	}
}
