/*
 * Holds one content challenge with an offset, a length, a checksum and a token, filled and read by
 * field name rather than through setters. addValue and getValue dispatch on the four names listed
 * in getTags, and addProperty describes each name's Java type for a PropertyInfo. Any other name
 * is passed up the superclass chain.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class ContentChallenge extends DVObject {
    protected Long offset;
    protected Integer length;
    protected String checksum;
    protected String token;

    public ContentChallenge() {
        // type is set to the simple class name; key repeats the string DVObject's constructor
        // already assigned.
        type = "ContentChallenge";
        key = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * There are no setters, so these fields are populated only through addValue, and checksum has
     * no getter, so it can only be read back with getValue("checksum").
     */
    public final Long getOffset() {
        return offset;
    }

    public final Integer getLength() {
        return length;
    }

    public final String getToken() {
        return token;
    }

    @Override
    public final void addValue(String name, Object value) {
        // Each cast must match the incoming value: offset needs a Long and length an Integer. An
        // Integer offset throws ClassCastException, and a null passes every cast and clears the
        // field.
        if ("offset".equals(name))
            offset = (Long)value;
        else if ("length".equals(name))
            length = (Integer)value;
        else if ("checksum".equals(name))
            checksum = (String)value;
        else if ("token".equals(name))
            token = (String)value;
        else
            super.addValue(name, value);
    }

    @Override
    public final Object getValue(String val) {
        if ("offset".equals(val))
            return offset;
        if ("length".equals(val))
            return length;
        if ("checksum".equals(val))
            return checksum;
        if ("token".equals(val))
            return token;
        return super.getValue(val);
    }

    @Override
    public final void addProperty(String key, PropertyInfo property) {
        // key and namespace are written before the name test, so they keep this class's values
        // even when an unknown key goes to DVObject, whose branches only fill name, type and
        // flags.
        property.key = "com.bridato.lcc.dv.model.ContentChallenge";
        property.namespace = "http://dv.bridato.com/ns/1.0";
        if ("offset".equals(key)) {
            property.name = "offset";
            property.type = "java.lang.Long";
            // All four fields here use flags 16.
            property.flags = 16;
        } else if ("length".equals(key)) {
            property.name = "length";
            property.type = "java.lang.Integer";
            property.flags = 16;
        } else if ("checksum".equals(key)) {
            property.name = "checksum";
            property.type = "java.lang.String";
            property.flags = 16;
        } else if ("token".equals(key)) {
            property.name = "token";
            property.type = "java.lang.String";
            property.flags = 16;
        } else
            super.addProperty(key, property);
    }

    /**
     * One array is shared by every instance, and getTags returns it as is, so a caller that writes
     * into the returned array changes it for all ContentChallenge objects.
     */
    private static final String PropertyNames[];

    @Override
    public final String[] getTags() {
        return PropertyNames;
    }

    static  {
        PropertyNames = (new String[] {
            "offset", "length", "checksum", "token"
        });
    }
}
