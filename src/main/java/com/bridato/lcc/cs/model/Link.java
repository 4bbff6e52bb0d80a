/*
 * Holds a relation name and a target reference as two String fields, read and written by tag name.
 * addValue and getValue switch on rel and href and pass other tags to the inherited handling.
 * addProperty writes Link's key and namespace and then describes both tags as String, deferring
 * unknown ones to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

public class Link extends CSObject {
    /**
     * getTags reports rel before href, in the order of this array.
     */
    private static final String[] propertyNames = new String[] { "rel", "href"};
    
    protected java.lang.String  rel;
      

    protected java.lang.String  href;
      

    public Link() {
        super();

        type = "Link";
        key = "http://cloud.share.bridato.com/ns/1.0";
    }
    
    @Override
    public final void addValue(final String tag, final Object aValue) {
        if ("rel".equals(tag)) {
            // Throws ClassCastException unless the value is a String or null; the same holds for
            // href.
            this.rel = (java.lang.String )aValue;
        } else  if ("href".equals(tag)) {
            this.href = (java.lang.String )aValue;
        } else {
            super.addValue(tag, aValue);
        }
    }

    @Override
    public final Object getValue(final String tag) {
        Object value = null;

        if ("rel".equals(tag)) {
            value = this.rel;
        } else if ("href".equals(tag)) {
            value = this.href;
        } else {
            // Unknown tags are answered by the superclass.
            value = super.getValue(tag);
        }
        return value;
    }

    @Override
    public final void addProperty(final String tag, PropertyInfo aInfo) {
         // Set before the tag check, so these two fields name Link even for tags passed on to
         // CSObject.
         aInfo.key = "com.bridato.lcc.cs.model.Link";
         aInfo.namespace = "http://cloud.share.bridato.com/ns/1.0";

        if ("rel".equals(tag)) {
            PropertyInfo info = aInfo;
            info.name = "rel";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("href".equals(tag)) {
            PropertyInfo info = aInfo;
            info.name = "href";
            info.type = "java.lang.String";
            // Declared String to match the cast in addValue.
            info.flags = 8;
        } else {
            super.addProperty(tag, aInfo);
        }
    }

    @Override
    public final String[] getTags() {
        // Returns the shared static array, so it must not be modified.
        return Link.propertyNames;
    }
}
