package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

/**
 * 
 * Link model object
 * 
 */
public class Link
extends MMObject
{
	//
	// Attributes
	//

	/* Type of link */
	protected String rel;
	/* Uniform Resource Identifier */
	protected String href;

	//
	// Constructor with no parameters
	//
	public Link(){
		super();
		this.type = "Link";
		this.key = "http://mm.bridato.com/ns/1.0";
	}
	//
	// Getters and setters 
	//
	/**
	 * Returns the Type of link
	 * @return java.lang.String
	 */
	public final String getRel(){
		return this.rel;
	}
	/**
	 * Sets the Type of link
	 * @param aRel 
	 * @return void
	 */
	public final void setRel(String aRel){
		this.rel = aRel;
	}
	/**
	 * Returns the Uniform Resource Identifier
	 * @return java.lang.String
	 */
	public final String getHref(){
		return this.href;
	}
	/**
	 * Sets the Uniform Resource Identifier
	 * @param aHref 
	 * @return void
	 */
	public final void setHref(String aHref){
		this.href = aHref;
	}
	//
	// addValue method
	//
	@Override
	public final void addValue(String aName, Object aValue){
		// rel and href are stored as given; nothing here checks that href parses as a URI or that
		// rel is a known value. A non-String throws ClassCastException.
		if ("rel".equals(aName)){
			this.rel = (String)aValue;
		} else if ("href".equals(aName)){
			this.href = (String)aValue;
		} else {
			super.addValue(aName,aValue);
		}
	}
	//
	// getValue method
	//
	@Override
	public final Object getValue(String aName){
		// Names other than "rel" and "href" are looked up by the parent.
		if ("rel".equals(aName)){
			return this.rel;
		} else if ("href".equals(aName)){
			return this.href;
		}
		return super.getValue(aName);
	}
	private static final String[] PROPERTY_NAMES = {
		"rel",
		"href",
	};
	//
	// addProperty method
	//
	@Override
	public final void addProperty(String aName, PropertyInfo aPropertyInfo)
	{
		// Key and namespace are set first, so names the parent handles also carry this class's
		// key.
		aPropertyInfo.key = "com.bridato.lcc.mm.model.Link";
		aPropertyInfo.namespace = "http://mm.bridato.com/ns/1.0";
		if ("rel".equals(aName)){
			aPropertyInfo.name = "rel";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("href".equals(aName)) {
			aPropertyInfo.name = "href";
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
