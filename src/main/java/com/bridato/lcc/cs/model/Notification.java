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

	/**
	 * Both lists are returned directly, so the caller shares them with this object.
	 */
	@Override
	public final Object getValue(String name)  {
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
	    pi.h = "com.bridato.lcc.cs.model.Notification";
        pi.c = "http://cloud.share.example/ns/1.0"; 
		if("message".equals(name)) {
			pi.b = "message";
			pi.e = "java.lang.String";
			pi.d = 8;
		} else 
		if("memberUid".equals(name)) {
			pi.b = "memberUid";
			pi.e = "java.util.Vector";
		        pi.g = "java.lang.String";
			pi.d = 8;
		} else 
		if("member".equals(name)) {
			pi.b = "member";
			pi.e = "java.util.Vector";
		        pi.g = "com.bridato.lcc.cs.model.Member";
			pi.d = 8;
		} else 

			 super.addProperty(name, pi);
	}

	/**
	 * Must list the same three names that the methods above test.
	 */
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
