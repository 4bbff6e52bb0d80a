/*
 * Wraps a single share uid as a named property, following the same getTags, addProperty, addValue
 * and getValue cycle as the other model classes, and passes every other name to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

public class ShareIndex extends CSObject {

	private static final String[] propertyNames = new String[] {
			"shareUid",
	};

	protected String shareUid;

	public ShareIndex() {
		type = "ShareIndex";
		key = "http://cloud.share.bridato.com/ns/1.0";
	}

	/**
	 * A non-String value for shareUid throws ClassCastException, and null clears the field.
	 */
	@Override
	public final void addValue(String name, Object value) {
		if ("shareUid".equals(name)) {
			shareUid = (String) value;
		} else {
			super.addValue(name, value);
		}
	}

	@Override
	public final Object getValue(String name) {
		if ("shareUid".equals(name)) {
			return shareUid;
		}
		return super.getValue(name);
	}

	/**
	 * key and namespace are set even when the name is passed on to CSObject.
	 */
	@Override
	public final void addProperty(String name, PropertyInfo property) {
		property.key = "com.bridato.lcc.cs.model.ShareIndex";
		property.namespace = "http://cloud.share.bridato.com/ns/1.0";

		if ("shareUid".equals(name)) {
			property.name = "shareUid";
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
