/*
 * Holds a type, a subType, an Integer count and one sample Resource as a name-keyed record. Values
 * are read and written by name through addValue and getValue, described by addProperty and listed
 * by getTags, and other names are passed to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

public class ResourceSummaryGroup extends CSObject  {
	/**
	 * Backs the wire name "type", kept separate from the inherited type field that the constructor
	 * sets to "ResourceSummaryGroup".
	 */
	protected String type4;
	protected String subType;
	protected Integer count;
	protected Resource sample;
public ResourceSummaryGroup() {
		type = "ResourceSummaryGroup";
     key = "http://cloud.share.example/ns/1.0"; 
	}

	@Override
	public final void addValue(String name, Object object)  {
		// count must arrive as an Integer and sample as a Resource, matching addProperty, or the
		// cast throws. sample is a single nested object, not a list, so a second call replaces the
		// first.
		if("type".equals(name))
			this.type4 = (String)object;
		else
		if("subType".equals(name))
			this.subType = (String)object;
		else
		if("count".equals(name))
			this.count = (Integer)object;
		else
		if("sample".equals(name))
			this.sample = (Resource)object;

		else
			super.addValue(name, object);
	}

	@Override
	public final Object getValue(String name)  {
		if("type".equals(name))
			return type4;
		else
		if("subType".equals(name))
			return subType;
		else
		if("count".equals(name))
			return count;
		else
		if("sample".equals(name))
			return sample;

		else
			return super.getValue(name);
	}

	@Override
	public final void addProperty(String name,PropertyInfo pi) {
	    pi.key = "com.bridato.lcc.cs.model.ResourceSummaryGroup";
        pi.namespace = "http://cloud.share.example/ns/1.0"; 
		if("type".equals(name)) {
			pi.name = "type";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("subType".equals(name)) {
			pi.name = "subType";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("count".equals(name)) {
			pi.name = "count";
			pi.type = "java.lang.Integer";
			pi.flags = 8;
		} else 
		if("sample".equals(name)) {
			pi.name = "sample";
			pi.type = "com.bridato.lcc.cs.model.Resource";
			pi.flags = 8;
		} else 

			 super.addProperty(name, pi);
	}

	private  final static String[] fieldNames = {
		"type",
		"subType",
		"count",
		"sample"
			};

	@Override
	public final String[] getTags() {
		return fieldNames;
	}
}
