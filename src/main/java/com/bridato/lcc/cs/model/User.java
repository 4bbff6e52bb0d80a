/*
 * Holds a user's uid, first and last name, phone number and email as five single-valued String
 * properties, readable and writable by tag name. getTags supplies the names, addProperty describes
 * each as java.lang.String, addValue stores a value and getValue returns it. Any other name is
 * left to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

public class User extends CSObject {

	/**
	 * Order matches the branches below; a new field needs an entry here and a branch in each of
	 * the three methods.
	 */
	private static final String[] propertyNames = new String[] {
			"uid",
			"firstName",
			"lastName",
			"phoneNumber",
			"email",
	};

	protected String uid;
	protected String firstName;
	protected String lastName;
	protected String phoneNumber;
	protected String email;

	public User() {
		type = "User";
		key = "http://cloud.share.bridato.com/ns/1.0";
	}

	/**
	 * Every known name casts to String, so a non-String value throws ClassCastException; a
	 * repeated name overwrites the earlier value.
	 */
	@Override
	public final void addValue(String name, Object value) {
		if ("uid".equals(name)) {
			uid = (String) value;
		} else if ("firstName".equals(name)) {
			firstName = (String) value;
		} else if ("lastName".equals(name)) {
			lastName = (String) value;
		} else if ("phoneNumber".equals(name)) {
			phoneNumber = (String) value;
		} else if ("email".equals(name)) {
			email = (String) value;
		} else {
			super.addValue(name, value);
		}
	}

	@Override
	public final Object getValue(String name) {
		if ("uid".equals(name)) {
			return uid;
		} else if ("firstName".equals(name)) {
			return firstName;
		} else if ("lastName".equals(name)) {
			return lastName;
		} else if ("phoneNumber".equals(name)) {
			return phoneNumber;
		} else if ("email".equals(name)) {
			return email;
		}
		return super.getValue(name);
	}

	/**
	 * key and namespace are assigned before the check, so delegated names also carry them.
	 */
	@Override
	public final void addProperty(String name, PropertyInfo property) {
		property.key = "com.bridato.lcc.cs.model.User";
		property.namespace = "http://cloud.share.bridato.com/ns/1.0";

		if ("uid".equals(name)) {
			property.name = "uid";
			property.type = "java.lang.String";
			property.flags = 8;
		} else if ("firstName".equals(name)) {
			property.name = "firstName";
			property.type = "java.lang.String";
			property.flags = 8;
		} else if ("lastName".equals(name)) {
			property.name = "lastName";
			property.type = "java.lang.String";
			property.flags = 8;
		} else if ("phoneNumber".equals(name)) {
			property.name = "phoneNumber";
			property.type = "java.lang.String";
			property.flags = 8;
		} else if ("email".equals(name)) {
			property.name = "email";
			property.type = "java.lang.String";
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
