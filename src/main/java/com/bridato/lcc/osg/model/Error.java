/*
 * Carries an error message and a numeric code, read and written through string keys for the
 * serializer. addValue and getValue map "message" and "code" onto the fields, and addProperty
 * describes them as String and Integer. Unmatched keys go to the superclass.
 */
package com.bridato.lcc.osg.model;

import com.bridato.serialization.PropertyInfo;

/**
 * OSG error with a message and an optional code.
 */
public class Error extends OSGObject
{
    protected String message;
    /**
     * An Integer rather than an int, so it stays null when no code was set or received.
     */
    protected Integer code;

    @Override
    public final String[] getTags()
    {
        return propertyNames;
    }

    private final static String[] propertyNames =
    {
        "message",
        "code"
    };


    public Error()
    {
        this.type = "Error";
        this.key = "http://osg.bridato.com/ns/1.0";
    }

    public final void setMessage(String messageParam)
    {
        this.message = messageParam;
    }

    public final void setCode(java.lang.Integer codeParam)
    {
        this.code = codeParam;
    }

    @Override
    public final void addValue(String key, Object value)
    {
        if ("message".equals(key))
        {
            this.message = (String)value;
        }
        else if ("code".equals(key))
        {
            // The cast requires an Integer; a Long or a String holding digits throws
            // ClassCastException.
            this.code = (java.lang.Integer)value;
        }
        else
        {
            super.addValue(key, value);
        }
    }

    @Override
    public final Object getValue(String key)
    {
        if ("message".equals(key))
        {
            return this.message;
        }
        else if ("code".equals(key))
        {
            return this.code;
        }
        else
        {
            // Unknown keys are answered by the superclass; OSGObject does not override getValue,
            // so LCCObject's version handles them.
            return super.getValue(key);
        }
    }

    @Override
    public final void addProperty(String key, PropertyInfo pi)
    {
        pi.key = "com.bridato.lcc.osg.model.Error";
        pi.namespace = "http://osg.bridato.com/ns/1.0";


        if ("message".equals(key))
        {
            pi.name = "message";
            pi.type = "java.lang.String";
            pi.flags = 8;
        }
        else if ("code".equals(key))
        {
            pi.name = "code";
            pi.type = "java.lang.Integer";
            // Uses flags 16 where every other property in these model classes uses 8, so this
            // value must be kept distinct when the property list is edited.
            pi.flags = 16;
        }
        else
        {
            super.addProperty(key, pi);
        }
    }
}
