package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * 
 * Attachment model object
 * 
 */
public class Attachment
extends MMObject
{
	//
	// Attributes
	//

	/* Attachment content */
	protected String content;
	/* Content token */
	protected String contentToken;
	/* MIME content type */
	protected String contentType;
	/* File name */
	protected String filename;
	/* Size of the attachment */
	protected Long size;
	/* Checksum of the attachment */
	protected String checksum;

	//
	// Relationships
	//

	/* List of associated Attribute objects */
	protected Vector attributes = new Vector();
	/* List of associated Link objects */
	protected Vector links = new Vector();
	
	//
	// Constructor with no parameters
	//
	public Attachment(){
		// The type string is the simple class name and key is the same model namespace MMObject
		// already sets; every model class repeats this pair in its constructor.
		super();
		this.type = "Attachment";
		this.key = "http://mm.bridato.com/ns/1.0";
	}
	//
	// Getters and setters 
	//
	/**
	 * Returns the attachment content
	 * @return java.lang.String
	 */
	public final String getContent(){
		return this.content;
	}
	/**
	 * Sets the attachment content
	 * @param aContent 
	 * @return void
	 */
	public final void setContent(String aContent){
		this.content = aContent;
	}
	/**
	 * Returns the content token
	 * @return java.lang.String
	 */
	public final String getContentToken(){
		return this.contentToken;
	}
	/**
	 * Sets the content token
	 * @param aContentToken 
	 * @return void
	 */
	public final void setContentToken(String aContentToken){
		this.contentToken = aContentToken;
	}
	/**
	 * Returns the MIME content type
	 * @return java.lang.String
	 */
	public final String getContentType(){
		return this.contentType;
	}
	/**
	 * Sets the MIME content type
	 * @param aContentType 
	 * @return void
	 */
	public final void setContentType(String aContentType){
		this.contentType = aContentType;
	}
	/**
	 * Returns the file name
	 * @return java.lang.String
	 */
	public final String getFilename(){
		return this.filename;
	}
	/**
	 * Sets the file name
	 * @param aFilename 
	 * @return void
	 */
	public final void setFilename(String aFilename){
		this.filename = aFilename;
	}
	/** The local file that holds the attachment (set when read from a backup); it is not sent. */
	protected String filePath;
	public final String getFilePath(){ return filePath; }
	public final void setFilePath(String aFilePath){ this.filePath = aFilePath; }
	/**
	 * Returns the size of the attachment
	 * @return java.lang.Long
	 */
	public final Long getSize(){
		return this.size;
	}
	/**
	 * Sets the size of the attachment
	 * @param aSize 
	 * @return void
	 */
	public final void setSize(Long aSize){
		this.size = aSize;
	}
	/**
	 * Returns the checksum of the attachment
	 * @return java.lang.String
	 */
	public final String getChecksum(){
		return this.checksum;
	}
	/**
	 * Sets the checksum of the attachment
	 * @param aChecksum 
	 * @return void
	 */
	public final void setChecksum(String aChecksum){
		this.checksum = aChecksum;
	}
	/**
	 * Returns the list of associated Attribute objects
	 * @return Vector
	 */
	public final Vector getAttributes(){
		// Returns the live Vector, not a copy; there is no setter, so callers add Attribute
		// objects through this list or through addValue.
		return this.attributes;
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
		// Names match exactly and case-sensitively; anything unmatched goes to the parent. Scalar
		// names overwrite, so a second value replaces the first. A value of another class throws
		// ClassCastException, e.g. an Integer 5 for "size", which needs a Long.
		if ("content".equals(aName)){
			this.content = (String)aValue;
		} else if ("contentToken".equals(aName)){
			this.contentToken = (String)aValue;
		} else if ("contentType".equals(aName)){
			this.contentType = (String)aValue;
		} else if ("filename".equals(aName)){
			this.filename = (String)aValue;
		} else if ("size".equals(aName)){
			this.size = (Long)aValue;
		} else if ("checksum".equals(aName)){
			this.checksum = (String)aValue;
		} else if ("attribute".equals(aName)){
			// List names append, so repeated "attribute" or "link" values pile up in arrival order
			// with duplicates kept; the element class is not checked here.
			this.attributes.addElement(aValue);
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
		if ("content".equals(aName)){
			return this.content;
		} else if ("contentToken".equals(aName)){
			return this.contentToken;
		} else if ("contentType".equals(aName)){
			return this.contentType;
		} else if ("filename".equals(aName)){
			return this.filename;
		} else if ("size".equals(aName)){
			return this.size;
		} else if ("checksum".equals(aName)){
			return this.checksum;
		} else if ("attribute".equals(aName)){
			// The singular name returns the whole live Vector, so changes made by the caller show
			// up in this object.
			return this.attributes;
		} else if ("link".equals(aName)){
			return this.links;
		}
		return super.getValue(aName);
	}
	/**
	 * Every name here needs a matching branch in addValue, getValue and addProperty. getTags hands
	 * out this one shared array, so writing into it changes the tags of every Attachment.
	 */
	private static final String[] PROPERTY_NAMES = {
		"content",
		"contentToken",
		"contentType",
		"filename",
		"size",
		"checksum",
		"attribute",
		"link",
	};
	//
	// addProperty method
	//
	@Override
	public final void addProperty(String aName, PropertyInfo aPropertyInfo)
	{
		// Key and namespace are set before dispatch, so names passed on to the parent also carry
		// this class's key.
		aPropertyInfo.key = "com.bridato.lcc.mm.model.Attachment";
		aPropertyInfo.namespace = "http://mm.bridato.com/ns/1.0";
		if ("content".equals(aName)){
			aPropertyInfo.name = "content";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("contentToken".equals(aName)) {
			aPropertyInfo.name = "contentToken";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("contentType".equals(aName)) {
			aPropertyInfo.name = "contentType";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("filename".equals(aName)) {
			aPropertyInfo.name = "filename";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("size".equals(aName)) {
			aPropertyInfo.name = "size";
			aPropertyInfo.type = "java.lang.Long";
			aPropertyInfo.flags = 8;
		} else if ("checksum".equals(aName)) {
			aPropertyInfo.name = "checksum";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("attribute".equals(aName)) {
			aPropertyInfo.name = "attribute";
			aPropertyInfo.type = "java.util.Vector";
			aPropertyInfo.itemType = "com.bridato.lcc.mm.model.Attribute";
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
