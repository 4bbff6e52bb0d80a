/*
 * Holds a status code and an error object as a name-keyed record. addValue and getValue are keyed
 * by "statusCode" and "error", addProperty describes each name, and other names are passed to
 * CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

public class Response extends CSObject  {
	protected Integer statusCode;
	/**
	 * addProperty declares this property as com.bridato.lcc.cs.model.Error. A class of that name in
	 * this package takes precedence over java.lang.Error here.
	 */
	protected Error error;
public Response() {
		type = "Response";
     key = "http://cloud.share.example/ns/1.0"; 
	}

	@Override
	public final void addValue(String name, Object object)  {
		// Both names overwrite their field on each call. statusCode must be an Integer and error
		// an instance of the field's declared Error type, or the cast throws ClassCastException.
		if("statusCode".equals(name))
			this.statusCode = (Integer)object;
		else
		if("error".equals(name))
			this.error = (Error)object;

		else
			super.addValue(name, object);
	}

	@Override
	public final Object getValue(String name)  {
		if("statusCode".equals(name))
			return statusCode;
		else
		if("error".equals(name))
			return error;

		else
			return super.getValue(name);
	}

	@Override
	public final void addProperty(String name,PropertyInfo pi) {
	    pi.key = "com.bridato.lcc.cs.model.Response";
        pi.namespace = "http://cloud.share.example/ns/1.0"; 
		if("statusCode".equals(name)) {
			pi.name = "statusCode";
			pi.type = "java.lang.Integer";
			pi.flags = 8;
		} else 
		if("error".equals(name)) {
			pi.name = "error";
			pi.type = "com.bridato.lcc.cs.model.Error";
			pi.flags = 8;
		} else 

			 super.addProperty(name, pi);
	}

	private  final static String[] fieldNames = {
		"statusCode",
		"error"
			};

	@Override
	public final String[] getTags() {
		return fieldNames;
	}
}
