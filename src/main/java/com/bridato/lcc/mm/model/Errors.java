package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * 
 * Errors model object
 * 
 */
public class Errors
extends MMObject
{
	//
	// Relationships
	//

	/* List of associated Error objects */
	protected Vector errors = new Vector();

	//
	// Constructor with no parameters
	//
	public Errors(){
		super();
		this.type = "Errors";
		this.key = "http://mm.bridato.com/ns/1.0";
	}
	//
	// Getters and setters 
	//
	/**
	 * Returns the list of associated Error objects
	 * @return Vector
	 */
	public final Vector getErrors(){
		return this.errors;
	}
	//
	// addValue method
	//
	@Override
	public final void addValue(String aName, Object aValue){
		// Each "error" value is appended, keeping arrival order and duplicates. The plural
		// "errors" is not matched here and goes to the parent.
		if ("error".equals(aName)){
			this.errors.addElement(aValue);
		} else {
			super.addValue(aName,aValue);
		}
	}
	//
	// getValue method
	//
	@Override
	public final Object getValue(String aName){
		if ("error".equals(aName)){
			// Returns the live Vector, so caller changes reach this object.
			return this.errors;
		}
		return super.getValue(aName);
	}
	private static final String[] PROPERTY_NAMES = {
		"error",
	};
	//
	// addProperty method
	//
	@Override
	public final void addProperty(String aName, PropertyInfo aPropertyInfo)
	{
		aPropertyInfo.key = "com.bridato.lcc.mm.model.Errors";
		aPropertyInfo.namespace = "http://mm.bridato.com/ns/1.0";
		if ("error".equals(aName)){
			aPropertyInfo.name = "error";
			aPropertyInfo.type = "java.util.Vector";
			// Items are this package's Error class, not java.lang.Error.
			aPropertyInfo.itemType = "com.bridato.lcc.mm.model.Error";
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
