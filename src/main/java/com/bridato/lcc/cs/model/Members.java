/*
 * Holds links, members and a notification message as a name-keyed record. "link" and "member"
 * append to Vectors and "notificationMessage" overwrites a String. getValue, addProperty and
 * getTags use the same three names, and any other name is passed to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Members extends CSObject  {
	protected Vector links=new Vector();
	protected Vector members=new Vector();
	protected String notificationMessage;
public Members() {
		type = "Members";
     key = "http://cloud.share.example/ns/1.0"; 
	}

	@Override
	public final void addValue(String name, Object object)  {
		// List elements are appended without a cast, so nothing here checks them against the Link
		// or Member itemType that addProperty declares. Each repeated call keeps its element.
		if("link".equals(name)) {
			links.addElement(object);
		}else
		if("member".equals(name)) {
			members.addElement(object);
		}else
		if("notificationMessage".equals(name))
			this.notificationMessage = (String)object;

		else
			super.addValue(name, object);
	}

	@Override
	public final Object getValue(String name)  {
		if("link".equals(name))
			return links;
		else
		if("member".equals(name))
			return members;
		else
		if("notificationMessage".equals(name))
			return notificationMessage;

		else
			return super.getValue(name);
	}

	@Override
	public final void addProperty(String name,PropertyInfo pi) {
	    pi.key = "com.bridato.lcc.cs.model.Members";
        pi.namespace = "http://cloud.share.example/ns/1.0"; 
		if("link".equals(name)) {
			pi.name = "link";
			pi.type = "java.util.Vector";
		        pi.itemType = "com.bridato.lcc.cs.model.Link";
			pi.flags = 8;
		} else 
		if("member".equals(name)) {
			pi.name = "member";
			pi.type = "java.util.Vector";
		        pi.itemType = "com.bridato.lcc.cs.model.Member";
			pi.flags = 8;
		} else 
		if("notificationMessage".equals(name)) {
			pi.name = "notificationMessage";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 

			 super.addProperty(name, pi);
	}

	private  final static String[] fieldNames = {
		"link",
		"member",
		"notificationMessage"
			};

	@Override
	public final String[] getTags() {
		return fieldNames;
	}
}
