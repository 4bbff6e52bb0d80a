/*
 * Holds a member's fields as a name-keyed record. addValue stores a value under a wire name and
 * getValue reads it back under the same name, while addProperty fills a PropertyInfo with that
 * name's declared type. All three methods branch on the fourteen names in fieldNames, which
 * getTags hands out, and pass any other name up to CSObject. Single-valued names overwrite their
 * field on each call, but "tag" accumulates into a Vector.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Member extends CSObject  {
	protected String uid;
	protected String userUid;
	protected String firstName;
	protected String lastName;
	protected String phoneNumber;
	protected String email;
	/**
	 * Backs the wire name "tag". This class never reassigns it, so getValue("tag") returns this
	 * same Vector even before any tag arrives.
	 */
	protected Vector tags2=new Vector();
	protected String contactId;
	protected String groupId;
	protected String permissions;
	protected Boolean viewedSinceShareLastModified;
	protected String membershipStatus;
	protected Response notificationResponse;
	protected String inviteKey;
/**
 * Fills the inherited type and key fields; key gets the same namespace string that addProperty
 * writes into pi.namespace.
 */
public Member() {
		type = "Member";
     key = "http://cloud.share.example/ns/1.0"; 
	}

	@Override
	public final void addValue(String name, Object object)  {
		// Each cast matches the type addProperty declares for that name, so an object of another
		// class throws ClassCastException, and null passes the cast and clears the field. Example:
		// addValue("email", x) then addValue("email", y) leaves y, while two "tag" calls keep
		// both.
		if("uid".equals(name))
			this.uid = (String)object;
		else
		if("userUid".equals(name))
			this.userUid = (String)object;
		else
		if("firstName".equals(name))
			this.firstName = (String)object;
		else
		if("lastName".equals(name))
			this.lastName = (String)object;
		else
		if("phoneNumber".equals(name))
			this.phoneNumber = (String)object;
		else
		if("email".equals(name))
			this.email = (String)object;
		else
		if("tag".equals(name)) {
			// Appends without a cast rather than assigning, so repeated and duplicate tags are all
			// kept in arrival order.
			tags2.addElement(object);
		}else
		if("contactId".equals(name))
			this.contactId = (String)object;
		else
		if("groupId".equals(name))
			this.groupId = (String)object;
		else
		if("permissions".equals(name))
			this.permissions = (String)object;
		else
		if("viewedSinceShareLastModified".equals(name))
			this.viewedSinceShareLastModified = (Boolean)object;
		else
		if("membershipStatus".equals(name))
			this.membershipStatus = (String)object;
		else
		if("notificationResponse".equals(name))
			this.notificationResponse = (Response)object;
		else
		if("inviteKey".equals(name))
			this.inviteKey = (String)object;

		else
			super.addValue(name, object);
	}

	@Override
	public final Object getValue(String name)  {
		// Returns the field references themselves, so for "tag" the caller gets the live tags2
		// Vector and changes made to it show up in this Member.
		if("uid".equals(name))
			return uid;
		else
		if("userUid".equals(name))
			return userUid;
		else
		if("firstName".equals(name))
			return firstName;
		else
		if("lastName".equals(name))
			return lastName;
		else
		if("phoneNumber".equals(name))
			return phoneNumber;
		else
		if("email".equals(name))
			return email;
		else
		if("tag".equals(name))
			return tags2;
		else
		if("contactId".equals(name))
			return contactId;
		else
		if("groupId".equals(name))
			return groupId;
		else
		if("permissions".equals(name))
			return permissions;
		else
		if("viewedSinceShareLastModified".equals(name))
			return viewedSinceShareLastModified;
		else
		if("membershipStatus".equals(name))
			return membershipStatus;
		else
		if("notificationResponse".equals(name))
			return notificationResponse;
		else
		if("inviteKey".equals(name))
			return inviteKey;

		else
			return super.getValue(name);
	}

	@Override
	public final void addProperty(String name,PropertyInfo pi) {
	    // key and namespace are set before the name check, so they are already filled in when an unmatched
	    // name is passed on to super.
	    pi.key = "com.bridato.lcc.cs.model.Member";
        pi.namespace = "http://cloud.share.example/ns/1.0"; 
		if("uid".equals(name)) {
			pi.name = "uid";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("userUid".equals(name)) {
			pi.name = "userUid";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("firstName".equals(name)) {
			pi.name = "firstName";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("lastName".equals(name)) {
			pi.name = "lastName";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("phoneNumber".equals(name)) {
			pi.name = "phoneNumber";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("email".equals(name)) {
			pi.name = "email";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("tag".equals(name)) {
			// Only list-valued entries also set itemType, here to the element class name.
			pi.name = "tag";
			pi.type = "java.util.Vector";
		        pi.itemType = "java.lang.String";
			pi.flags = 8;
		} else 
		if("contactId".equals(name)) {
			pi.name = "contactId";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("groupId".equals(name)) {
			pi.name = "groupId";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("permissions".equals(name)) {
			pi.name = "permissions";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("viewedSinceShareLastModified".equals(name)) {
			pi.name = "viewedSinceShareLastModified";
			pi.type = "java.lang.Boolean";
			pi.flags = 8;
		} else 
		if("membershipStatus".equals(name)) {
			pi.name = "membershipStatus";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 
		if("notificationResponse".equals(name)) {
			pi.name = "notificationResponse";
			pi.type = "com.bridato.lcc.cs.model.Response";
			pi.flags = 8;
		} else 
		if("inviteKey".equals(name)) {
			pi.name = "inviteKey";
			pi.type = "java.lang.String";
			pi.flags = 8;
		} else 

			 super.addProperty(name, pi);
	}

	/**
	 * Lists the same names in the same order as the branches of addValue, getValue and
	 * addProperty. A new property needs an entry here, as well as a branch in each of those
	 * methods, before getTags reports it.
	 */
	private  final static String[] fieldNames = {
		"uid",
		"userUid",
		"firstName",
		"lastName",
		"phoneNumber",
		"email",
		"tag",
		"contactId",
		"groupId",
		"permissions",
		"viewedSinceShareLastModified",
		"membershipStatus",
		"notificationResponse",
		"inviteKey"
			};

	@Override
	public final String[] getTags() {
		// Returns the shared static array, not a copy, so every Member yields the same array
		// object.
		return fieldNames;
	}
}
