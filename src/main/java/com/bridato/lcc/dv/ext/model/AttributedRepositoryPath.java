/*
 * Same shape as Attribute, for a repository path: a name and an element text in the playlist
 * namespace, read and written by tag. addProperty describes each tag, and any other tag is passed
 * to the superclass.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

/**
 * A repository path with a name and its text content.
 */
public class AttributedRepositoryPath extends DVPObject {
    /**
     * getTags hands out this array itself, so changing it would change the tags of every instance.
     */
    private static final String[] PROPERTY_NAMES = {
        "name", "elementText"
    };
    protected String name;
    protected String elementText;

    public AttributedRepositoryPath() {
        super();
        type = "AttributedRepositoryPath";
        key = "http://playlist.dv.bridato.com/ns/1.0";
    }

    @Override
    public final void addValue(String tag, Object o) {
        if ("name".equals(tag)) {
            // The value must be a String; any other type makes the cast throw.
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
        // This key names the class, while the constructor's key is the namespace URI. Both are set
        // before the tag test, so a tag passed on to DVPObject still carries them.
        propertyInfo.key =
            "com.bridato.lcc.dv.ext.model.AttributedRepositoryPath";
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
