package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

/**
 * 
 * Error model object
 * 
 */
public class Error
extends MMObject
{
	//
	// Attributes
	//

	/* Error code */
	protected Integer code;
	/* Error message */
	protected String message;

	//
	// Constructor with no parameters
	//
	public Error(){
		super();
		this.type = "Error";
		this.key = "http://mm.bridato.com/ns/1.0";
	}
	//
	// Getters and setters 
	//
	/**
	 * Sets the error code
	 * @param aCode 
	 * @return void
	 */
	public final void setCode(Integer aCode){
		// Error has setters but no getters; code and message are read back only through
		// getValue("code") and getValue("message").
		this.code = aCode;
	}
	/**
	 * Sets the error message
	 * @param aMessage 
	 * @return void
	 */
	public final void setMessage(String aMessage){
		this.message = aMessage;
	}
	//
	// addValue method
	//
	@Override
	public final void addValue(String aName, Object aValue){
		if ("code".equals(aName)){
			// code must arrive as an Integer; a Long or String throws ClassCastException.
			this.code = (Integer)aValue;
		} else if ("message".equals(aName)){
			this.message = (String)aValue;
		} else {
			super.addValue(aName,aValue);
		}
	}
	//
	// getValue method
	//
	@Override
	public final Object getValue(String aName){
		if ("code".equals(aName)){
			return this.code;
		} else if ("message".equals(aName)){
			return this.message;
		}
		return super.getValue(aName);
	}
	private static final String[] PROPERTY_NAMES = {
		"code",
		"message",
	};
	//
	// addProperty method
	//
	@Override
	public final void addProperty(String aName, PropertyInfo aPropertyInfo)
	{
		aPropertyInfo.key = "com.bridato.lcc.mm.model.Error";
		aPropertyInfo.namespace = "http://mm.bridato.com/ns/1.0";
		if ("code".equals(aName)){
			aPropertyInfo.name = "code";
			aPropertyInfo.type = "java.lang.Integer";
			aPropertyInfo.flags = 8;
		} else if ("message".equals(aName)) {
			aPropertyInfo.name = "message";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else {
			super.addProperty(aName,aPropertyInfo);
		}
	}
	//
	// getTags method
	//
	@Override
	public final String[] getTags()
	{		
		return PROPERTY_NAMES;
	}

}
