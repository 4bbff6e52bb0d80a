package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

/**
 * 
 * Attribute model object
 * 
 */
public class Attribute
extends MMObject
{
	//
	// Attributes
	//

	/* Attribute name */
	protected String name;
	/* Attribute value */
	protected String value;

	//
	// Constructor with no parameters
	//
	public Attribute(){
		super();
		this.type = "Attribute";
		this.key = "http://mm.bridato.com/ns/1.0";
	}
	//
	// Getters and setters 
	//
	/**
	 * Returns the Attribute name
	 * @return java.lang.String
	 */
	public final String getName(){
		return this.name;
	}
	/**
	 * Sets the Attribute name
	 * @param aName 
	 * @return void
	 */
	public final void setName(String aName){
		this.name = aName;
	}
	/**
	 * Returns the Attribute value
	 * @return java.lang.String
	 */
	public final String getValue(){
		// This no-argument getValue returns the value field; getValue(String) below is the
		// name-based lookup, a separate overload that is easy to confuse with it.
		return this.value;
	}
	/**
	 * Sets the Attribute value
	 * @param aValue 
	 * @return void
	 */
	public final void setValue(String aValue){
		this.value = aValue;
	}
	//
	// addValue method
	//
	@Override
	public final void addValue(String aName, Object aValue){
		// Only "name" and "value" are handled here, and both must be Strings or the cast throws
		// ClassCastException; other names go to the parent.
		if ("name".equals(aName)){
			this.name = (String)aValue;
		} else if ("value".equals(aName)){
			this.value = (String)aValue;
		} else {
			super.addValue(aName,aValue);
		}
	}
	//
	// getValue method
	//
	@Override
	public final Object getValue(String aName){
		if ("name".equals(aName)){
			return this.name;
		} else if ("value".equals(aName)){
			return this.value;
		}
		return super.getValue(aName);
	}
	private static final String[] PROPERTY_NAMES = {
		"name",
		"value",
	};
	//
	// addProperty method
	//
	@Override
	public final void addProperty(String aName, PropertyInfo aPropertyInfo)
	{
		// Key and namespace are set first so names handed to the parent also carry this class's
		// key.
		aPropertyInfo.key = "com.bridato.lcc.mm.model.Attribute";
		aPropertyInfo.namespace = "http://mm.bridato.com/ns/1.0";
		if ("name".equals(aName)){
			aPropertyInfo.name = "name";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("value".equals(aName)) {
			aPropertyInfo.name = "value";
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
