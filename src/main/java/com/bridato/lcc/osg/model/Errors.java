/*
 * Collects Error objects under the tag "error" for the serializer. addValue appends each received
 * error, getValue and getErrors return the same vector, and addProperty describes it as a Vector
 * of Error. Other keys go to the superclass.
 */
package com.bridato.lcc.osg.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * List of OSG errors.
 */
public class Errors extends OSGObject
{
    /**
     * Created with the object and never replaced, so the getters always return a non-null vector.
     */
    protected Vector errors = new Vector();

    @Override
    public final String[] getTags()
    {
        return propertyNames;
    }

    private final static String[] propertyNames =
    {
        "error"
    };

    public Errors()
    {
        this.type = "Errors";
        this.key = "http://osg.bridato.com/ns/1.0";
    }

    public final Vector getErrors()
    {
        // Returns the live vector, so removing or adding through it changes this object.
        return this.errors;
    }

    @Override
    public final void addValue(String key, Object value)
    {
        if ("error".equals(key))
        {
            // Appends, so repeated "error" keys produce one element each, for example three errors
            // giving a size of three.
            this.errors.addElement(value);
        }
        else
        {
            super.addValue(key, value);
        }
    }

    @Override
    public final Object getValue(String key)
    {
        if ("error".equals(key))
        {
            return this.errors;
        }
        else
        {
            return super.getValue(key);
        }
    }

    @Override
    public final void addProperty(String key, PropertyInfo pi)
    {
        pi.key = "com.bridato.lcc.osg.model.Errors";
        pi.namespace = "http://osg.bridato.com/ns/1.0";

        if ("error".equals(key))
        {
            pi.name = "error";
            pi.type = "java.util.Vector";
            pi.itemType = "com.bridato.lcc.osg.model.Error";
            pi.flags = 8;
        }
        else
        {
            super.addProperty(key, pi);
        }
    }
}
