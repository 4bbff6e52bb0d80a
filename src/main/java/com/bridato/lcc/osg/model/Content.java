/*
 * Holds one content item's scalar fields and a list of links, and exposes them to a serializer
 * through string keys instead of direct field access. getTags lists the keys, addValue stores a
 * value under a key, getValue reads it back, and addProperty fills a PropertyInfo with the key's
 * name and Java type. Any key not matched here falls through to the superclass. Adding a field
 * therefore means adding its tag and a branch in each of the three key-based methods, with the
 * same key string in all of them.
 */
package com.bridato.lcc.osg.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * OSG content item: checksum, content token, size, name, content type and its links.
 */
public class Content extends OSGObject
{
    protected String checksum;
    protected String contentToken;
    protected Long size;
    protected String name;
    protected String contentType;
    /**
     * Starts empty. addValue("link") appends to it instead of replacing it, and both getLinks and
     * getValue("link") hand out this same Vector, so changes made by callers show up in the
     * object.
     */
    protected Vector links = new Vector();

    @Override
    public final String[] getTags()
    {
        return propertyNames;
    }

    /**
     * The links vector is exposed under the singular tag "link", which matches the key that
     * addValue, getValue and addProperty test, not the field name.
     */
    private final static String[] propertyNames =
    {
        "checksum",
        "contentToken",
        "size",
        "name",
        "contentType",
        "link"
    };


    public Content()
    {
        this.type = "Content";
        // Repeats the namespace value that the OSGObject constructor has already set, so key ends
        // up the same either way.
        this.key = "http://osg.bridato.com/ns/1.0";
    }

    public final void setChecksum(String checksumParam)
    {
        this.checksum = checksumParam;
    }

    public final void setContentToken(String contentTokenParam)
    {
        this.contentToken = contentTokenParam;
    }

    public final void setSize(java.lang.Long sizeParam)
    {
        this.size = sizeParam;
    }

    public final void setName(String nameParam)
    {
        this.name = nameParam;
    }

    public final void setContentType(String contentTypeParam)
    {
        this.contentType = contentTypeParam;
    }

    public final Vector getLinks()
    {
        return this.links;
    }

    @Override
    public final void addValue(String key, Object value)
    {
        // Each branch casts the value to the field's type, so a mismatched value throws
        // ClassCastException; for example, "size" needs a Long, and an Integer fails here.
        if ("checksum".equals(key))
        {
            this.checksum = (String)value;
        }
        else if ("contentToken".equals(key))
        {
            this.contentToken = (String)value;
        }
        else if ("size".equals(key))
        {
            this.size = (java.lang.Long)value;
        }
        else if ("name".equals(key))
        {
            this.name = (String)value;
        }
        else if ("contentType".equals(key))
        {
            this.contentType = (String)value;
        }
        else if ("link".equals(key))
        {
            // Each call adds one element, so repeated "link" values accumulate in arrival order.
            this.links.addElement(value);
        }
        else
        {
            // OSGObject does not override addValue, so unmatched keys reach the LCCObject
            // implementation.
            super.addValue(key, value);
        }
    }

    @Override
    public final Object getValue(String key)
    {
        if ("checksum".equals(key))
        {
            return this.checksum;
        }
        else if ("contentToken".equals(key))
        {
            return this.contentToken;
        }
        else if ("size".equals(key))
        {
            return this.size;
        }
        else if ("name".equals(key))
        {
            return this.name;
        }
        else if ("contentType".equals(key))
        {
            return this.contentType;
        }
        else if ("link".equals(key))
        {
            return this.links;
        }
        else
        {
            return super.getValue(key);
        }
    }

    @Override
    public final void addProperty(String key, PropertyInfo pi)
    {
        // Set before branching, so a key passed on to OSGObject.addProperty still carries this
        // class name and namespace, because that method only sets name, type and flags.
        pi.key = "com.bridato.lcc.osg.model.Content";
        pi.namespace = "http://osg.bridato.com/ns/1.0";

        if ("checksum".equals(key))
        {
            pi.name = "checksum";
            pi.type = "java.lang.String";
            pi.flags = 8;
        }
        else if ("contentToken".equals(key))
        {
            pi.name = "contentToken";
            String type = "java.lang.String";
            pi.type = type;
            pi.flags = 8;
        }
        else if ("size".equals(key))
        {
            pi.name = "size";
            pi.type = "java.lang.Long"; // Use a Long not a long
            pi.flags = 8;
        }
        else if ("name".equals(key))
        {
            pi.name = "name";
            pi.type = "java.lang.String";
            pi.flags = 8;
        }
        else if ("contentType".equals(key))
        {
            pi.name = "contentType";
            pi.type = "java.lang.String";
            pi.flags = 8;
        }
        else if ("link".equals(key))
        {
            pi.name = "link";
            pi.type = "java.util.Vector";
            // The item type tells the serializer that the elements of the link vector are
            // described as Link objects.
            pi.itemType = "com.bridato.lcc.osg.model.Link";
            pi.flags = 8;
        }
        else
        {
            super.addProperty(key, pi);
        }
    }

}
