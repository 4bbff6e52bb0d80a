/*
 * Describes a resource as a name-keyed record. addValue assigns or appends by wire name, getValue
 * reads by the same name, addProperty reports each name's declared class, and getTags lists the
 * twelve names in branch order. Names not matched here go to CSObject. The wire name "type" maps
 * to the field type3, so it stays apart from the inherited type field that the constructor fills.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

public class Resource extends CSObject  {
	protected Vector links=new Vector();
	protected String uid;
	protected String name;
	/**
	 * Backs the wire property "type"; the inherited type field keeps "Resource" whatever value
	 * arrives here.
	 */
	protected String type3;
	protected String subType;
	protected String mimeType;
	protected String resourceId;
	protected String location;
	protected String contentToken;
	protected String checksum;
	/**
	 * Boxed, so a size that never arrives stays null. addValue casts to Long, so an Integer value
	 * would throw ClassCastException.
	 */
	protected Long size;
	protected Date lastModifiedDate;
public Resource() {
		type = "Resource";
     key = "http://cloud.share.example/ns/1.0"; 
	}

	@Override
	public final void addValue(String name, Object object)  {
		// Because "type" is matched here, super.addValue never sees that name from a Resource.
		// Example: addValue("type", "folder") sets type3 to "folder" and getValue("type") then
		// returns "folder", while the inherited type field still holds "Resource". The parameter
		// name shadows the field, so the field is written as this.name.
		if("link".equals(name)) {
			links.addElement(object);
		}else
		if("uid".equals(name))
			this.uid = (String)object;
		else
		if("name".equals(name))
			this.name = (String)object;
		else
		if("type".equals(name))
			this.type3 = (String)object;
		else
		if("subType".equals(name))
			this.subType = (String)object;
		else
		if("mimeType".equals(name))
			this.mimeType = (String)object;
		else
		if("resourceId".equals(name))
			this.resourceId = (String)object;
		else
		if("location".equals(name))
			this.location = (String)object;
		else
		if("contentToken".equals(name))
			this.contentToken = (String)object;
		else
		if("checksum".equals(name))
			this.checksum = (String)object;
		else
		if("size".equals(name))
			this.size = (Long)object;
		else
		if("lastModifiedDate".equals(name))
			this.lastModifiedDate = (Date)object;

		else
			super.addValue(name, object);
	}

	@Override
	public final Object getValue(String name)  {
		// The "name" branch must return this.name, because a bare name would return the String
		// parameter instead of the field.
		if("link".equals(name))
			return links;
		else
		if("uid".equals(name))
			return uid;
		else
		if("name".equals(name))
			return this.name;
		else
		if("type".equals(name))
			return type3;
		else
		if("subType".equals(name))
			return subType;
		else
		if("mimeType".equals(name))
			return mimeType;
		else
		if("resourceId".equals(name))
			return resourceId;
		else
		if("location".equals(name))
			return location;
		else
		if("contentToken".equals(name))
			return contentToken;
		else
		if("checksum".equals(name))
			return checksum;
		else
		if("size".equals(name))
			return size;
		else
		if("lastModifiedDate".equals(name))
			return lastModifiedDate;

		else
			return super.getValue(name);
	}

	@Override
	public final void addProperty(String name,PropertyInfo pi) {
	    pi.key = "com.bridato.lcc.cs.model.Resource";
        pi.namespace = "http://cloud.share.example/ns/1.0"; 
		if("link".equals(name)) {
			pi.name = "link";
			pi.type = "java.util.Vector";
		        pi.itemType = "com.bridato.lcc.cs.model.Link";
			pi.flags = 8;
		} else 
		if("uid".equals(name)) {
			pi.name = "uid";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("name".equals(name)) {
			pi.name = "name";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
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
		if("mimeType".equals(name)) {
			pi.name = "mimeType";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("resourceId".equals(name)) {
			pi.name = "resourceId";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("location".equals(name)) {
			pi.name = "location";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("contentToken".equals(name)) {
			pi.name = "contentToken";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("checksum".equals(name)) {
			pi.name = "checksum";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("size".equals(name)) {
			pi.name = "size";
			pi.type = "java.lang.Long";
			pi.flags = 8;
		} else 
		if("lastModifiedDate".equals(name)) {
			pi.name = "lastModifiedDate";
			pi.type = "java.util.Date";
			pi.flags = 8;
		} else 

			 super.addProperty(name, pi);
	}

	private  final static String[] fieldNames = {
		"link",
		"uid",
		"name",
		"type",
		"subType",
		"mimeType",
		"resourceId",
		"location",
		"contentToken",
		"checksum",
		"size",
		"lastModifiedDate"
			};

	@Override
	public final String[] getTags() {
		// Returns the shared static array itself, not a copy.
		return fieldNames;
	}
}
