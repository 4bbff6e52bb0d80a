package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * 
 * ImportResults model object
 * 
 */
public class ImportResults
extends MMObject
{
	//
	// Relationships
	//

	/* List of associated ImportResult objects */
	protected Vector importResults = new Vector();

	//
	// Constructor with no parameters
	//
	public ImportResults(){
		super();
		this.type = "ImportResults";
		this.key = "http://mm.bridato.com/ns/1.0";
	}
	//
	// Getters and setters 
	//
	/**
	 * Returns the list of associated ImportResult objects
	 * @return Vector
	 */
	public final Vector getImportResults(){
		return this.importResults;
	}
	//
	// addValue method
	//
	@Override
	public final void addValue(String aName, Object aValue){
		// Only the singular "importResult" appends here; each call adds one item, keeping order
		// and duplicates. The plural "importResults" goes to the parent.
		if ("importResult".equals(aName)){
			this.importResults.addElement(aValue);
		} else {
			super.addValue(aName,aValue);
		}
	}
	//
	// getValue method
	//
	@Override
	public final Object getValue(String aName){
		if ("importResult".equals(aName)){
			// Returns the live Vector rather than a copy.
			return this.importResults;
		}
		return super.getValue(aName);
	}
	private static final String[] PROPERTY_NAMES = {
		"importResult",
	};
	//
	// addProperty method
	//
	@Override
	public final void addProperty(String aName, PropertyInfo aPropertyInfo)
	{
		// Key and namespace are set before dispatch, so names passed to the parent carry this
		// class's key.
		aPropertyInfo.key = "com.bridato.lcc.mm.model.ImportResults";
		aPropertyInfo.namespace = "http://mm.bridato.com/ns/1.0";
		if ("importResult".equals(aName)){
			aPropertyInfo.name = "importResult";
			aPropertyInfo.type = "java.util.Vector";
			aPropertyInfo.itemType = "com.bridato.lcc.mm.model.ImportResult";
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
