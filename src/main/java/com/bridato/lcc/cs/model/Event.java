/*
 * Holds an event's type string together with lists of resources and members. addValue stores the
 * type and appends each resource or member to its list, and getValue returns them by tag.
 * addProperty declares resource and member as Vectors of Resource and Member items. The type tag
 * is kept apart from the inherited type name the constructor sets.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Event extends CSObject {
    /**
     * The wire tag is type, while the field that holds it is type2.
     */
    private static final String[] propertyNames = new String[] { "type", "resource", "member"};
    
    /**
     * Kept apart from the inherited type field, which the constructor sets to Event; storing the
     * tag there would overwrite that class name.
     */
    protected String type2;
      

    protected Vector resource;
    
    
    protected Vector member;
    
    

    public Event() {
        super();
        // Both lists start empty so that addValue can append at once, and getValue returns an
        // empty Vector rather than null before any item arrives.
        resource =  new Vector();
        member =  new Vector();

        type = "Event";
        key = "http://cloud.share.bridato.com/ns/1.0";
    }
    
    @Override
    public final void addValue(final String tag, final Object aValue) {
        if ("type".equals(tag)) {
            // Throws ClassCastException unless the value is a String or null.
            this.type2 = (String)aValue;
        } else  if ("resource".equals(tag)) {
            // Each resource or member tag adds one element; for example, three member elements
            // leave member with size three and resource untouched.
            this.resource.addElement( aValue);
        } else  if ("member".equals(tag)) {
            this.member.addElement( aValue);
        } else {
            super.addValue(tag, aValue);
        }
    }

    @Override
    public final Object getValue(final String tag) {
        Object value = null;

        if ("type".equals(tag)) {
            value = this.type2;
        } else if ("resource".equals(tag)) {
            value = this.resource;
        } else if ("member".equals(tag)) {
            value = this.member;
        } else {
            value = super.getValue(tag);
        }
        return value;
    }

    @Override
    public final void addProperty(final String tag, PropertyInfo aInfo) {
         aInfo.key = "com.bridato.lcc.cs.model.Event";
         aInfo.namespace = "http://cloud.share.bridato.com/ns/1.0";

        if ("type".equals(tag)) {
            PropertyInfo info = aInfo;
            // Reports the tag as type with a String type, even though the value lives in type2.
            info.name = "type";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("resource".equals(tag)) {
            PropertyInfo info = aInfo;
            info.name = "resource";
            info.type = "java.util.Vector";
            // itemType tells the reader which class to build for each entry in the list.
            info.itemType = "com.bridato.lcc.cs.model.Resource";
            info.flags = 8;
        } else if ("member".equals(tag)) {
            PropertyInfo info = aInfo;
            info.name = "member";
            info.type = "java.util.Vector";
            info.itemType = "com.bridato.lcc.cs.model.Member";
            info.flags = 8;
        } else {
            super.addProperty(tag, aInfo);
        }
    }

    @Override
    public final String[] getTags() {
        // The order here matches the propertyNames array: type, resource, member.
        return Event.propertyNames;
    }
}
