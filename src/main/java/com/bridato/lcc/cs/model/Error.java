/*
 * Holds the code, message and source of one error and exposes them by tag name. addValue and
 * getValue switch on the tag and pass any other tag to the inherited handling. addProperty writes
 * Error's key and namespace and then describes the three tags, deferring unknown ones to CSObject.
 * getTags reports the three tags in a fixed order.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

public class Error extends CSObject {
    /**
     * getTags reports the tags in this order: code, message, source.
     */
    private static final String[] propertyNames = new String[] { "code", "message", "source"};
    
    protected java.lang.Integer  code;
      

    protected java.lang.String  message;
      

    protected java.lang.String  source;
      

    public Error() {
        super();

        type = "Error";
        key = "http://cloud.share.bridato.com/ns/1.0";
    }
    
    @Override
    public final void addValue(final String tag, final Object aValue) {
        if ("code".equals(tag)) {
            // Throws ClassCastException unless the value is an Integer or null; message and source
            // likewise require String.
            this.code = (java.lang.Integer )aValue;
        } else  if ("message".equals(tag)) {
            this.message = (java.lang.String )aValue;
        } else  if ("source".equals(tag)) {
            this.source = (java.lang.String )aValue;
        } else {
            // Tags are compared exactly, so a tag spelled Code with a capital letter falls through
            // to the superclass.
            super.addValue(tag, aValue);
        }
    }

    @Override
    public final Object getValue(final String tag) {
        Object value = null;

        if ("code".equals(tag)) {
            value = this.code;
        } else if ("message".equals(tag)) {
            value = this.message;
        } else if ("source".equals(tag)) {
            value = this.source;
        } else {
            // An unknown tag is answered by the superclass, not with null from this class.
            value = super.getValue(tag);
        }
        return value;
    }

    @Override
    public final void addProperty(final String tag, PropertyInfo aInfo) {
         // Set before the tag check, so these two fields name Error even when the tag is unknown
         // here.
         aInfo.key = "com.bridato.lcc.cs.model.Error";
         aInfo.namespace = "http://cloud.share.bridato.com/ns/1.0";

        if ("code".equals(tag)) {
            PropertyInfo info = aInfo;
            info.name = "code";
            // Declared Integer to match the cast in addValue; changing one without the other would
            // make a parsed code fail the cast.
            info.type = "java.lang.Integer";
            info.flags = 8;
        } else if ("message".equals(tag)) {
            PropertyInfo info = aInfo;
            info.name = "message";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("source".equals(tag)) {
            PropertyInfo info = aInfo;
            info.name = "source";
            info.type = "java.lang.String";
            info.flags = 8;
        } else {
            super.addProperty(tag, aInfo);
        }
    }

    @Override
    public final String[] getTags() {
        // The static array is shared by every instance, so it must not be modified.
        return Error.propertyNames;
    }
}
