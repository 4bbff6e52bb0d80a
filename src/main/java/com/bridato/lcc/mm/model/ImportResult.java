package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

/**
 * 
 * ImportResult model object
 * 
 */
public class ImportResult
extends MMObject
{
	//
	// Attributes
	//

	/* Import status */
	protected String status;
	/* Correlation identifier of the import */
	protected String correlationId;

	/* Identifier of the imported message */
	protected String id;
	
	//
	// Relationships
	//

	/* Inline instance of Error object associated to the import result */
	protected Error error;

	//
	// Constructor with no parameters
	//
	public ImportResult(){
		super();
		this.type = "ImportResult";
		this.key = "http://mm.bridato.com/ns/1.0";
	}
	//
	// Getters and setters 
	//
	/**
	 * Sets the import status
	 * @param aStatus 
	 * @return void
	 */
	public final void setStatus(String aStatus){
		// Fields here have setters only; read them back through getValue by property name.
		this.status = aStatus;
	}
	/**
	 * Sets the correlation identifier of the import
	 * @param aCorrelationId 
	 * @return void
	 */
	public final void setCorrelationId(String aCorrelationId){
		this.correlationId = aCorrelationId;
	}
	/**
	 * Sets the id of the message
	 * @param aID 
	 * @return void
	 */
	public final void setId(String aID){
		this.id = aID;
	}
	/**
	 * Sets the inline instance of Error object associated to the import result
	 * @param aError 
	 * @return void
	 */
	public final void setError(Error aError){
		// Error resolves to this package's model class, not java.lang.Error, because a class in
		// the same package shadows the implicit java.lang import.
		this.error = aError;
	}
	//
	// addValue method
	//
	@Override
	public final void addValue(String aName, Object aValue){
		// error holds one object, not a list, so a second "error" value replaces the first. Each
		// cast throws ClassCastException for a value of another class.
		if ("status".equals(aName)){
			this.status = (String)aValue;
		}else if ("correlationId".equals(aName)){
			this.correlationId = (String)aValue;
		}else if ("id".equals(aName)){
			this.id = (String)aValue;
		}else if ("error".equals(aName)){
			this.error = (Error)aValue;
		} else {
			super.addValue(aName,aValue);
		}
	}
	//
	// getValue method
	//
	@Override
	public final Object getValue(String aName){
		if ("status".equals(aName)){
			return this.status;
		} else if ("correlationId".equals(aName)){
			return this.correlationId;
		} else if ("id".equals(aName)){
			return this.id;
		} else if ("error".equals(aName)){
			return this.error;
		}
		return super.getValue(aName);
	}
	private static final String[] PROPERTY_NAMES = {
		"status",
		"correlationId",
		"id",
		"error",
	};
	//
	// addProperty method
	//
	@Override
	public final void addProperty(String aName, PropertyInfo aPropertyInfo)
	{
		// Key and namespace are set first, so names passed to the parent carry this class's key
		// too.
		aPropertyInfo.key = "com.bridato.lcc.mm.model.ImportResult";
		aPropertyInfo.namespace = "http://mm.bridato.com/ns/1.0";
		if ("status".equals(aName)){
			aPropertyInfo.name = "status";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("correlationId".equals(aName)) {
			aPropertyInfo.name = "correlationId";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("id".equals(aName)) {
			aPropertyInfo.name = "id";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("error".equals(aName)) {
			aPropertyInfo.name = "error";
			// A single nested Error with no itemType, unlike the Vector-typed list properties in
			// other classes.
			aPropertyInfo.type = "com.bridato.lcc.mm.model.Error";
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
