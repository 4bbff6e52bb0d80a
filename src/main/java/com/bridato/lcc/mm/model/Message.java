package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

/**
 * 
 * Message model object
 * 
 */
public class Message
extends MMObject
{
	//
	// Attributes
	//

	/* Unique identifier of the message */
	protected String id;
	/* Message import correlation id */
	protected String correlationId;
	/* Message type */
	protected String messageType;
	/* Message subtype */
	protected String subType;
	/* Device identifier of the message */
	protected Date placeholderUnused_doNotUse;
	protected String deviceId;
	/* Time when the message was sent */
	protected Date sent;
	/* Time when the message was received */
	protected Date received;
	/* Duration of the message */
	protected Long duration;
	/* Message direction */
	protected String direction;
	/* Message status */
	protected String status;
	/* Sender of the message */
	protected String sender;
	/* Message's title */
	protected String title;
	/* Message's body */
	protected String body;
	/* Message language */
	protected String language;

	//
	// Relationships
	//

	/* List of recipients */
	protected Vector recipients = new Vector();
	/* List of associated Attachment objects */
	protected Vector attachments = new Vector();
	/* List of associated Attribute objects */
	protected Vector attributes = new Vector();
	/* List of associated Link objects */
	protected Vector links = new Vector();

	//
	// Constructor with no parameters
	//
	public Message(){
		super();
		// The inherited type field stays "Message"; the message's own type is kept separately in
		// messageType.
		this.type = "Message";
		this.key = "http://mm.bridato.com/ns/1.0";
	}
	//
	// Getters and setters 
	//
	/**
	 * Returns the unique identifier of the message
	 * @return java.lang.String
	 */
	public final String getId(){
		return this.id;
	}
	/**
	 * Sets the unique identifier of the message
	 * @param aId 
	 * @return void
	 */
	public final void setId(String aId){
		this.id = aId;
	}
	/**
	 * Returns the message import correlation id
	 * @return java.lang.String
	 */
	public final String getCorrelationId(){
		return this.correlationId;
	}
	/**
	 * Sets the message import correlation id
	 * @param aCorrelationId 
	 * @return void
	 */
	public final void setCorrelationId(String aCorrelationId){
		this.correlationId = aCorrelationId;
	}
	/**
	 * Returns a string representing the type of the message
	 * @return java.lang.String
	 */
	public final String getType(){
		// Returns messageType, not the inherited type field that holds "Message".
		return this.messageType;
	}
	/**
	 * Sets the string representing the type of the message
	 * @param aType 
	 * @return void
	 */
	public final void setType(String aType){
		// Changes only messageType; the inherited type tag keeps "Message".
		this.messageType = aType;
	}
	/**
	 * Returns the subType of the message
	 * @return java.lang.String
	 */
	public final String getSubType(){
		return this.subType;
	}
	/**
	 * Sets the subType of the message
	 * @param aSubType 
	 * @return void
	 */
	public final void setSubType(String aSubType){
		this.subType = aSubType;
	}
	/**
	 * Returns the device identifier of the message
	 * @return java.lang.String
	 */
	public final String getDeviceId(){
		return this.deviceId;
	}
	/**
	 * Sets the device identifier of the message
	 * @param aDeviceId 
	 * @return void
	 */
	public final void setDeviceId(String aDeviceId){
		this.deviceId = aDeviceId;
	}
	/**
	 * Returns the time when the message was sent
	 * @return java.util.Date
	 */
	public final Date getSent(){
		// Returns the stored Date reference itself, so changing it changes this message.
		return this.sent;
	}
	/**
	 * Sets the time when the message was sent
	 * @param aSent 
	 * @return void
	 */
	public final void setSent(Date aSent){
		// The caller's Date is stored by reference, so later changes to it also change this
		// message.
		this.sent = aSent;
	}
	/**
	 * Returns the time when the message was received
	 * @return java.util.Date
	 */
	public final Date getReceived(){
		return this.received;
	}
	/**
	 * Sets the time when the message was received
	 * @param aReceived 
	 * @return void
	 */
	public final void setReceived(Date aReceived){
		// Same by-reference storage as sent.
		this.received = aReceived;
	}
	/**
	 * Returns the duration of the message
	 * @return java.lang.Long
	 */
	public final Long getDuration(){
		return this.duration;
	}
	/**
	 * Sets the duration of the message
	 * @param aDuration 
	 * @return void
	 */
	public final void setDuration(Long aDuration){
		this.duration = aDuration;
	}
	/**
	 * Returns the message direction
	 * @return java.lang.String
	 */
	public final String getDirection(){
		return this.direction;
	}
	/**
	 * Sets the message direction
	 * @param aDirection 
	 * @return void
	 */
	public final void setDirection(String aDirection){
		this.direction = aDirection;
	}
	/**
	 * Returns the message status
	 * @return java.lang.String
	 */
	public final String getStatus(){
		return this.status;
	}
	/**
	 * Sets the message status
	 * @param aStatus 
	 * @return void
	 */
	public final void setStatus(String aStatus){
		this.status = aStatus;
	}
	/**
	 * Returns the sender of the message
	 * @return java.lang.String
	 */
	public final String getSender(){
		return this.sender;
	}
	/**
	 * Sets the sender of the message
	 * @param aSender 
	 * @return void
	 */
	public final void setSender(String aSender){
		this.sender = aSender;
	}
	/**
	 * Returns the list of recipients
	 * @return Vector
	 */
	public final Vector getRecipients(){
		// Returns the live Vector of recipient Strings; there is no setter, so recipients are
		// added through this list or the "recipient" property.
		return this.recipients;
	}
	/**
	 * Returns the Message's title
	 * @return java.lang.String
	 */
	public final String getTitle(){
		return this.title;
	}
	/**
	 * Sets the Message's title
	 * @param aTitle 
	 * @return void
	 */
	public final void setTitle(String aTitle){
		this.title = aTitle;
	}
	/**
	 * Returns the Message's body
	 * @return java.lang.String
	 */
	public final String getBody(){
		return this.body;
	}
	/**
	 * Sets the Message's body
	 * @param aBody 
	 * @return void
	 */
	public final void setBody(String aBody){
		this.body = aBody;
	}
	/**
	 * Returns the message language
	 * @return java.lang.String
	 */
	public final String getLanguage(){
		return this.language;
	}
	/**
	 * Sets the message language
	 * @param aLanguage 
	 * @return void
	 */
	public final void setLanguage(String aLanguage){
		this.language = aLanguage;
	}
	/**
	 * Returns the list of associated Attachment objects
	 * @return Vector
	 */
	public final Vector getAttachments(){
		return this.attachments;
	}
	/**
	 * Returns the list of associated Attribute objects
	 * @return Vector
	 */
	public final Vector getAttributes(){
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
		// Names match exactly and case-sensitively, unmatched ones go to the parent. "type" writes
		// messageType, never the inherited type tag. sent and received must be Date and duration
		// Long: an Integer 60 for "duration" throws ClassCastException. Scalar names overwrite
		// earlier values.
		if ("id".equals(aName)){
			this.id = (String)aValue;
		} else if ("correlationId".equals(aName)){
			this.correlationId = (String)aValue;
		} else if ("type".equals(aName)){
			this.messageType = (String)aValue;
		} else if ("subType".equals(aName)){
			this.subType = (String)aValue;
		} else if ("deviceId".equals(aName)){
			this.deviceId = (String)aValue;
		} else if ("sent".equals(aName)){
			this.sent = (Date)aValue;
		} else if ("received".equals(aName)){
			this.received = (Date)aValue;
		} else if ("duration".equals(aName)){
			this.duration = (Long)aValue;
		} else if ("direction".equals(aName)){
			this.direction = (String)aValue;
		} else if ("status".equals(aName)){
			this.status = (String)aValue;
		} else if ("sender".equals(aName)){
			this.sender = (String)aValue;
		} else if ("recipient".equals(aName)){
			// Appends one recipient per call; duplicates are kept in arrival order and the item
			// class is not checked.
			this.recipients.addElement(aValue);
		} else if ("title".equals(aName)){
			this.title = (String)aValue;
		} else if ("body".equals(aName)){
			this.body = (String)aValue;
		} else if ("language".equals(aName)){
			this.language = (String)aValue;
		} else if ("attachment".equals(aName)){
			// attachment, attribute and link also append one item per call.
			this.attachments.addElement(aValue);
		} else if ("attribute".equals(aName)){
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
		if ("id".equals(aName)){
			return this.id;
		} else if ("correlationId".equals(aName)){
			return this.correlationId;
		} else if ("type".equals(aName)){
			// "type" reads messageType, matching addValue.
			return this.messageType;
		} else if ("subType".equals(aName)){
			return this.subType;
		} else if ("deviceId".equals(aName)){
			return this.deviceId;
		} else if ("sent".equals(aName)){
			return this.sent;
		} else if ("received".equals(aName)){
			return this.received;
		} else if ("duration".equals(aName)){
			return this.duration;
		} else if ("direction".equals(aName)){
			return this.direction;
		} else if ("status".equals(aName)){
			return this.status;
		} else if ("sender".equals(aName)){
			return this.sender;
		} else if ("recipient".equals(aName)){
			// List names return the whole live Vector, not a copy.
			return this.recipients;
		} else if ("title".equals(aName)){
			return this.title;
		} else if ("body".equals(aName)){
			return this.body;
		} else if ("language".equals(aName)){
			return this.language;
		} else if ("attachment".equals(aName)){
			return this.attachments;
		} else if ("attribute".equals(aName)){
			return this.attributes;
		} else if ("link".equals(aName)){
			return this.links;
		}
		return super.getValue(aName);
	}
	/**
	 * Each name needs a matching branch in addValue, getValue and addProperty; singular names
	 * stand for the list properties. getTags hands out this shared array, so writing into it
	 * affects every Message.
	 */
	private static final String[] PROPERTY_NAMES = {
		"id",
		"correlationId",
		"type",
		"subType",
		"deviceId",
		"sent",
		"received",
		"duration",
		"direction",
		"status",
		"sender",
		"recipient",
		"title",
		"body",
		"language",
		"attachment",
		"attribute",
		"link",
	};
	//
	// addProperty method
	//
	@Override
	public final void addProperty(String aName, PropertyInfo aPropertyInfo)
	{
		// Key and namespace are set before dispatch, so names passed to the parent carry this
		// class's key too.
		aPropertyInfo.key = "com.bridato.lcc.mm.model.Message";
		aPropertyInfo.namespace = "http://mm.bridato.com/ns/1.0";
		// Every property here gets flags 8; list properties also name their element class in
		// itemType.
		if ("id".equals(aName)){
			aPropertyInfo.name = "id";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("correlationId".equals(aName)) {
			aPropertyInfo.name = "correlationId";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("type".equals(aName)) {
			// Describes the message's own type as a String, backed by messageType rather than the
			// type tag.
			aPropertyInfo.name = "type";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("subType".equals(aName)) {
			aPropertyInfo.name = "subType";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("deviceId".equals(aName)) {
			aPropertyInfo.name = "deviceId";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("sent".equals(aName)) {
			aPropertyInfo.name = "sent";
			// sent and received are declared as java.util.Date, matching the Date casts in
			// addValue.
			aPropertyInfo.type = "java.util.Date";
			aPropertyInfo.flags = 8;
		} else if ("received".equals(aName)) {
			aPropertyInfo.name = "received";
			aPropertyInfo.type = "java.util.Date";
			aPropertyInfo.flags = 8;
		} else if ("duration".equals(aName)) {
			aPropertyInfo.name = "duration";
			aPropertyInfo.type = "java.lang.Long";
			aPropertyInfo.flags = 8;
		} else if ("direction".equals(aName)) {
			aPropertyInfo.name = "direction";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("status".equals(aName)) {
			aPropertyInfo.name = "status";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("sender".equals(aName)) {
			aPropertyInfo.name = "sender";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("recipient".equals(aName)) {
			// recipient is a Vector of Strings, the only list here whose items are not model
			// objects.
			aPropertyInfo.name = "recipient";
			aPropertyInfo.type = "java.util.Vector";
			aPropertyInfo.itemType = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("title".equals(aName)) {
			aPropertyInfo.name = "title";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("body".equals(aName)) {
			aPropertyInfo.name = "body";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("language".equals(aName)) {
			aPropertyInfo.name = "language";
			aPropertyInfo.type = "java.lang.String";
			aPropertyInfo.flags = 8;
		} else if ("attachment".equals(aName)) {
			aPropertyInfo.name = "attachment";
			aPropertyInfo.type = "java.util.Vector";
			aPropertyInfo.itemType = "com.bridato.lcc.mm.model.Attachment";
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
