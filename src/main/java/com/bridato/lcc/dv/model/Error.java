/*
 * Represents one error entry with a message text and an Integer code, stored and read by field
 * name; Errors collects these as list items. Within this package the simple name Error resolves to
 * this class rather than java.lang.Error, so code here that means the JVM error type has to use
 * the qualified name.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class Error extends DVObject {
    protected String message;
    protected Integer code;

    public Error() {
        type = "Error";
        key = "http://dv.bridato.com/ns/1.0";
    }

    @Override
    public final void addValue(String name, Object value) {
        // code must arrive as an Integer; a Long throws ClassCastException, and null clears the
        // field.
        if ("message".equals(name))
            message = (String)value;
        else if ("code".equals(name))
            code = (Integer)value;
        else
            super.addValue(name, value);
    }

    @Override
    public final Object getValue(String val) {
        if ("message".equals(val))
            return message;
        if ("code".equals(val))
            return code;
        return super.getValue(val);
    }

    @Override
    public final void addProperty(String key, PropertyInfo property) {
        property.key = "com.bridato.lcc.dv.model.Error";
        property.namespace = "http://dv.bridato.com/ns/1.0";
        if ("message".equals(key)) {
            property.name = "message";
            property.type = "java.lang.String";
            // message uses flags 8 while code uses 16. ContentChallenge gives its String fields
            // 16, so the flag depends on the field, not on its Java type.
            property.flags = 8;
        } else
        if ("code".equals(key)) {
            property.name = "code";
            property.type = "java.lang.Integer";
            property.flags = 16;
        } else
            super.addProperty(key, property);
    }

    private static final String PropertyNames[];

    @Override
    public final String[] getTags() {
        return PropertyNames;
    }

    static  {
        PropertyNames = (new String[] {
            "message", "code"
        });
    }
}
