/*
 * Base of the model types: the constructor sets the shared namespace key, and addProperty maps six
 * top-level element names to their container types, which subclasses reach by falling back to it
 * for names they don't handle themselves.
 */
package com.bridato.lcc.mm.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

/**
 * 
 * Parent class of all objects of the MM model.
 * 
 */
public class MMObject
extends LCCObject
{
	//
	// Constructor with no parameters
	//
	public MMObject(){
		super();
		// Assigned after super() so it replaces any key the parent constructor sets.
		this.key = "http://mm.bridato.com/ns/1.0";
	}
	//
	// addProperty method
	//
	@Override
	public void addProperty(String aName, PropertyInfo aPropertyInfo)
	{
		// Subclasses with their own "message" (Error as a String, Messages as a Vector) match it
		// first, so this branch serves only the others; an unmatched name leaves aPropertyInfo
		// unchanged.
		if ("message".equals(aName)){
			aPropertyInfo.name = "message";
			aPropertyInfo.type = "com.bridato.lcc.mm.model.Message";
			aPropertyInfo.flags = 8;
		} else if ("messages".equals(aName)){
			aPropertyInfo.name = "messages";
			aPropertyInfo.type = "com.bridato.lcc.mm.model.Messages";
			aPropertyInfo.flags = 8;
		} else if ("importResults".equals(aName)){
			aPropertyInfo.name = "importResults";
			aPropertyInfo.type = "com.bridato.lcc.mm.model.ImportResults";
			aPropertyInfo.flags = 8;
		} else if ("errors".equals(aName)){
			aPropertyInfo.name = "errors";
			aPropertyInfo.type = "com.bridato.lcc.mm.model.Errors";
			aPropertyInfo.flags = 8;
		} else if ("messagesCounts".equals(aName)){
			aPropertyInfo.name = "messagesCounts";
			aPropertyInfo.type = "com.bridato.lcc.mm.model.MessagesCounts";
			aPropertyInfo.flags = 8;
		} else if ("transactions".equals(aName)){
			aPropertyInfo.name = "transactions";
			aPropertyInfo.type = "com.bridato.lcc.mm.model.Transactions";
			aPropertyInfo.flags = 8;
		}
	}

}
