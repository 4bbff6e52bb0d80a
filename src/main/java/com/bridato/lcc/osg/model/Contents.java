/*
 * Wraps a list of Content items that is serialized under the single tag "content". Each
 * addValue("content") appends one item, getValue returns the whole vector, and addProperty
 * describes it as a Vector whose item type is Content. Other keys are passed to the superclass.
 */
package com.bridato.lcc.osg.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * List of OSG content items.
 */
public class Contents extends OSGObject {

    protected Vector contents = new Vector();

    @Override
    public final String[] getTags()
    {
        return propertyNames;
    }

    private final static String[] propertyNames =
    {
        "content"
    };


    public Contents()
    {
        this.type = "Contents";
        this.key = "http://osg.bridato.com/ns/1.0";
    }

    @Override
    public final void addValue(String key, Object value)
    {
        if ("content".equals(key))
        {
            // Appends and never replaces, so two "content" values leave two elements in the order
            // they arrived.
            this.contents.addElement(value);
        }
        else
        {
            super.addValue(key, value);
        }
    }

    @Override
    public final Object getValue(String key)
    {
        if ("content".equals(key))
        {
            // Returns the live vector, which is empty rather than null when no item was added.
            return this.contents;
        }
        else
        {
            return super.getValue(key);
        }
    }

    @Override
    public final void addProperty(String key, PropertyInfo pi)
    {
        pi.key = "com.bridato.lcc.osg.model.Contents";
        pi.namespace = "http://osg.bridato.com/ns/1.0";

        if ("content".equals(key))
        {
            pi.name = "content";
            pi.type = "java.util.Vector";
            // Must name the class that addValue receives for "content", or the serializer
            // describes the elements with the wrong type.
            pi.itemType = "com.bridato.lcc.osg.model.Content";
            pi.flags = 8;
        }
        else
        {
            super.addProperty(key, pi);
        }
    }
}
