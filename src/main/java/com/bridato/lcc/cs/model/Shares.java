/*
 * Collects a list of Share records and their links through the same name-keyed calls as the other
 * model classes, storing each repeatable tag in a Vector and passing other names to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Shares extends CSObject {

	private static final String[] propertyNames = new String[] {
			"link",
			"share",
	};

	/**
	 * Initialized here so addValue can append right away and getValue never returns null for link
	 * or share.
	 */
	protected Vector links = new Vector();
	protected Vector shares = new Vector();

	public Shares() {
		type = "Shares";
		key = "http://cloud.share.bridato.com/ns/1.0";
	}

	/**
	 * Appends without a cast, so three share values leave shares holding three elements in arrival
	 * order.
	 */
	@Override
	public final void addValue(String name, Object value) {
		if ("link".equals(name)) {
			links.addElement(value);
		} else if ("share".equals(name)) {
			shares.addElement(value);
		} else {
			super.addValue(name, value);
		}
	}

	@Override
	public final Object getValue(String name) {
		if ("link".equals(name)) {
			return links;
		} else if ("share".equals(name)) {
			return shares;
		}
		return super.getValue(name);
	}

	@Override
	public final void addProperty(String name, PropertyInfo property) {
		property.key = "com.bridato.lcc.cs.model.Shares";
		property.namespace = "http://cloud.share.bridato.com/ns/1.0";

		if ("link".equals(name)) {
			property.name = "link";
			property.type = "java.util.Vector";
			property.itemType = "com.bridato.lcc.cs.model.Link";
			property.flags = 8;
		} else if ("share".equals(name)) {
			property.name = "share";
			property.type = "java.util.Vector";
			property.itemType = "com.bridato.lcc.cs.model.Share";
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
