package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * 
 * Messages model object
 * 
 */
public class Messages
extends MMObject
{
	//
	// Relationships
	//

	/* List of associated Message objects */
	protected Vector messages = new Vector();
	/* List of associated Link objects */
	protected Vector links = new Vector();

	//
	// Constructor with no parameters
	//
	public Messages(){
		super();
		this.type = "Messages";
		this.key = "http://mm.bridato.com/ns/1.0";
	}
	//
	// Getters and setters 
	//
	/**
	 * Returns the List of associated Message objects
	 * @return Vector
	 */
	public final Vector getMessages(){
		return this.messages;
	}
	/**
	 * Returns the list of associated Link objects
	 * @return Vector
	 */
	public final Vector getLinks(){
		return this.links;
	}
	//
	// addValue method
	//
	@Override
	public final void addValue(String aName, Object aValue){
		// Each "message" or "link" value is appended, keeping arrival order and duplicates; other
		// names go to the parent.
		if ("message".equals(aName)){
			this.messages.addElement(aValue);
		} else if ("link".equals(aName)){
			this.links.addElement(aValue);
		} else {
			super.addValue(aName,aValue);
		}
	}
	//
	// getValue method
	//
	@Override
	public final Object getValue(String aName){
		if ("message".equals(aName)){
			// Returns the live Vector rather than a copy.
			return this.messages;
		} else if ("link".equals(aName)){
			return this.links;
		}
		return super.getValue(aName);
	}
	private static final String[] PROPERTY_NAMES = {
		"message",
		"link",
	};
	//
	// addProperty method
	//
	@Override
	public final void addProperty(String aName, PropertyInfo aPropertyInfo)
	{
		// Key and namespace are set before dispatch, so names passed to the parent carry this
		// class's key.
		aPropertyInfo.key = "com.bridato.lcc.mm.model.Messages";
		aPropertyInfo.namespace = "http://mm.bridato.com/ns/1.0";
		// This branch shadows MMObject's mapping of "message" to a single Message: within Messages
		// the name means a Vector of Message items.
		if ("message".equals(aName)){
			aPropertyInfo.name = "message";
			aPropertyInfo.type = "java.util.Vector";
			aPropertyInfo.itemType = "com.bridato.lcc.mm.model.Message";
			aPropertyInfo.flags = 8;
		} else if ("link".equals(aName)) {
			aPropertyInfo.name = "link";
			aPropertyInfo.type = "java.util.Vector";
			aPropertyInfo.itemType = "com.bridato.lcc.mm.model.Link";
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
