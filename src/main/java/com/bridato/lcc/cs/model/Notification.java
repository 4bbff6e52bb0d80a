/*
 * Stores a message, a list of member uid strings and a list of Member objects under the names
 * "message", "memberUid" and "member". addValue writes a value, getValue reads it, addProperty
 * describes each name, and any unmatched name goes to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Notification extends CSObject  {
	protected String message;
	protected Vector memberUids=new Vector();
	protected Vector members=new Vector();
public Notification() {
		type = "Notification";
     key = "http://cloud.share.example/ns/1.0"; 
	}

	@Override
	public final void addValue(String name, Object object)  {
		// Only "message" is cast and overwritten. The two list names append, so memberUids and
		// members grow independently and nothing here keeps their lengths equal.
		if("message".equals(name))
			this.message = (String)object;
		else
		if("memberUid".equals(name)) {
			memberUids.addElement(object);
		}else
		if("member".equals(name)) {
			members.addElement(object);
		}else

			super.addValue(name, object);
	}

	@Override
	public final Object getValue(String name)  {
		// The list names return the field Vectors themselves, which stay empty until the first
		// append.
		if("message".equals(name))
			return message;
		else
		if("memberUid".equals(name))
			return memberUids;
		else
		if("member".equals(name))
			return members;

		else
			return super.getValue(name);
	}

	@Override
	public final void addProperty(String name,PropertyInfo pi) {
	    pi.key = "com.bridato.lcc.cs.model.Notification";
        pi.namespace = "http://cloud.share.example/ns/1.0"; 
		if("message".equals(name)) {
			pi.name = "message";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("memberUid".equals(name)) {
			pi.name = "memberUid";
			pi.type = "java.util.Vector";
		        pi.itemType = "java.lang.String";
			pi.flags = 8;
		} else 
		if("member".equals(name)) {
			pi.name = "member";
			pi.type = "java.util.Vector";
		        pi.itemType = "com.bridato.lcc.cs.model.Member";
			pi.flags = 8;
		} else 

			 super.addProperty(name, pi);
	}

	private  final static String[] fieldNames = {
		"message",
		"memberUid",
		"member"
			};

	@Override
	public final String[] getTags() {
		return fieldNames;
	}
}
