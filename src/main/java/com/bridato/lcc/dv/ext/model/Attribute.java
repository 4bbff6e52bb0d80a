/*
 * Model object for an attribute element in the playlist namespace, holding a name and an element
 * text. Its fields are reached by tag: addValue stores, getValue reads, addProperty describes each
 * tag's name, type and flags, and getTags lists the tags. Any tag other than these two is passed
 * to the superclass.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

/**
 * An attribute: a name and its text content.
 */
public class Attribute extends DVPObject {
    /**
     * getTags returns this array itself, so every caller shares it and must not change it.
     */
    private static final String[] PROPERTY_NAMES = {
        "name", "elementText"
    };
    protected String name;
    protected String elementText;

    public Attribute() {
        super();
        type = "Attribute";
        key = "http://playlist.dv.bridato.com/ns/1.0";
    }

    @Override
    public final void addValue(String tag, Object o) {
        if ("name".equals(tag)) {
            // The cast throws ClassCastException if the value for "name" is not a String.
            name = (String) o;
        } else if ("elementText".equals(tag)) {
            elementText = (String) o;
        } else {
            super.addValue(tag, o);
        }
    }

    @Override
    public final Object getValue(String tag) {
        if ("name".equals(tag)) {
            return name;
        } else if ("elementText".equals(tag)) {
            return elementText;
        } else {
            return super.getValue(tag);
        }
    }

    @Override
    public final void addProperty(String tag, PropertyInfo propertyInfo) {
        propertyInfo.key =
            "com.bridato.lcc.dv.ext.model.Attribute";
        propertyInfo.namespace = "http://playlist.dv.bridato.com/ns/1.0";

        if ("name".equals(tag)) {
            propertyInfo.name = "name";
            propertyInfo.type =
                 "java.lang.String";
            propertyInfo.flags = 16;
        } else if ("elementText".equals(tag)) {
            propertyInfo.name = "elementText";
            propertyInfo.type =
                 "java.lang.String";
            // elementText gets flags 32 while name gets 16, the same split that Link and
            // AttributedRepositoryPath use.
            propertyInfo.flags = 32;
        } else {
            super.addProperty(tag, propertyInfo);
        }
    }

    @Override
    public final String [] getTags() {
        return PROPERTY_NAMES;
    }
}
