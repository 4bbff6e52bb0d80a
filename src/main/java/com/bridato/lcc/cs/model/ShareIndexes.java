/*
 * Collects a list of ShareIndex entries together with their links, both as repeatable tags. Each
 * addValue for link or shareIndex appends to a Vector, and getValue returns that same Vector.
 * addProperty declares both as Vectors with their element types, and any other name is passed to
 * CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class ShareIndexes extends CSObject {

	private static final String[] propertyNames = new String[] {
			"link",
			"shareIndex",
	};

	/**
	 * Created up front so appends never hit null and an unseen tag reads as an empty Vector.
	 */
	protected Vector links = new Vector();
	protected Vector shareIndexes = new Vector();

	public ShareIndexes() {
		type = "ShareIndexes";
		key = "http://cloud.share.bridato.com/ns/1.0";
	}

	/**
	 * No cast is applied here, so any object, null included, is appended as is.
	 */
	@Override
	public final void addValue(String name, Object value) {
		if ("link".equals(name)) {
			links.addElement(value);
		} else if ("shareIndex".equals(name)) {
			shareIndexes.addElement(value);
		} else {
			super.addValue(name, value);
		}
	}

	@Override
	public final Object getValue(String name) {
		if ("link".equals(name)) {
			return links;
		} else if ("shareIndex".equals(name)) {
			return shareIndexes;
		}
		return super.getValue(name);
	}

	@Override
	public final void addProperty(String name, PropertyInfo property) {
		property.key = "com.bridato.lcc.cs.model.ShareIndexes";
		property.namespace = "http://cloud.share.bridato.com/ns/1.0";

		if ("link".equals(name)) {
			property.name = "link";
			property.type = "java.util.Vector";
			property.itemType = "com.bridato.lcc.cs.model.Link";
			property.flags = 8;
		} else if ("shareIndex".equals(name)) {
			property.name = "shareIndex";
			property.type = "java.util.Vector";
			property.itemType = "com.bridato.lcc.cs.model.ShareIndex";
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
