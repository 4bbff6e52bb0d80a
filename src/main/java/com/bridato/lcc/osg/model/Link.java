/*
 * Holds one link as a relation string and a target reference, mapped to the keys "rel" and "href"
 * for the serializer. addValue and getValue translate keys to fields, and addProperty describes
 * both as Strings. Keys these methods do not recognize are delegated to the superclass. Content
 * keeps a vector of these objects under "link".
 */
package com.bridato.lcc.osg.model;

import com.bridato.serialization.PropertyInfo;

/**
 * OSG link with a relation and a target reference.
 */
public class Link extends OSGObject
{
    /**
     * rel and href stay null until set through the setters or addValue.
     */
    protected String rel;
    protected String href;

    @Override
    public final String[] getTags()
    {
        return propertyNames;
    }

    private final static String[] propertyNames =
    {
        "rel",
        "href"
    };

    public Link()
    {
        this.type = "Link";
        this.key = "http://osg.bridato.com/ns/1.0";
    }

    public final void setRel(String relParam)
    {
        this.rel = relParam;
    }

    public final void setHref(String hrefParam)
    {
        this.href = hrefParam;
    }

    @Override
    public final void addValue(String key, Object value)
    {
        if ("rel".equals(key))
        {
            // A non-String value throws ClassCastException here rather than being converted.
            this.rel = (String)value;
        }
        else if ("href".equals(key))
        {
            this.href = (String)value;
        }
        else
        {
            super.addValue(key, value);
        }
    }

    @Override
    public final Object getValue(String key)
    {
        if ("rel".equals(key))
        {
            return this.rel;
        }
        else if ("href".equals(key))
        {
            return this.href;
        }
        else
        {
            // A key other than rel or href is answered by the superclass rather than returning
            // null here.
            return super.getValue(key);
        }
    }

    @Override
    public final void addProperty(String key, PropertyInfo pi)
    {
        // Set before any branch so that keys delegated to OSGObject still carry this class name
        // and namespace.
        pi.key = "com.bridato.lcc.osg.model.Link";
        pi.namespace = "http://osg.bridato.com/ns/1.0";

        if ("rel".equals(key))
        {
            pi.name = "rel";
            pi.type = "java.lang.String";
            pi.flags = 8;
        }
        else if ("href".equals(key))
        {
            pi.name = "href";
            pi.type = "java.lang.String";
            pi.flags = 8;
        }
        else
        {
            super.addProperty(key, pi);
        }
    }

}
