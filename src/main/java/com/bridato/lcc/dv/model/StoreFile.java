/*
 * Carries the details of a stored file as named properties for a generic serializer: size, version
 * timestamps, checksum, content token, author, comment figures, URI, version numbers and two
 * attribute lists. addValue and getValue switch on the name, addProperty fills a PropertyInfo, and
 * getTags lists thirteen names in order. "path" is among the tags but not matched here, so it
 * reaches Command through the else branches, as does any unknown name.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

public class StoreFile extends Command
{

    /**
     * This order differs from the field order: the two attribute lists come third and fourth, and
     * whatever reads getTags sees this order.
     */
    private static final String propertyNames[] = {
        "size", "versionCreated", "systemAttribute", "clientAttribute", "checksum", "contentToken", "author", "commentCount", "commentsUpdated", "uri", 
        "version", "fromVersion", "path"
    };
    protected Long size;
    protected Date versionCreated;
    protected String checksum;
    protected String contentToken;
    protected UserDetails author;
    protected Integer commentCount;
    protected Date commentsUpdated;
    protected String uri;
    protected Integer version;
    protected Integer fromVersion;
    /**
     * The lists have singular tags, so each "systemAttribute" or "clientAttribute" value adds one
     * item.
     */
    protected Vector systemAttributes;
    protected Vector clientAttributes;

    public StoreFile()
    {
        // Both lists are created here, so getValue returns an empty Vector, never null, before any
        // attribute is added.
        systemAttributes = new Vector();
        clientAttributes = new Vector();
        type = "StoreFile";
        key = "http://dv.example/ns/1.0";
    }

    @Override
    public final void addValue(String name, Object value)
    {
        if("size".equals(name))
        {
            // The cast needs a Long; an Integer size throws ClassCastException, and null clears
            // the field.
            size = (Long)value;
            return;
        }
        if("versionCreated".equals(name))
        {
            versionCreated = (Date)value;
            return;
        }
        if("systemAttribute".equals(name))
        {
            // List items get no cast, so nothing here checks that they are the Attribute objects
            // addProperty declares.
            systemAttributes.addElement(value);
            return;
        }
        if("clientAttribute".equals(name))
        {
            clientAttributes.addElement(value);
            return;
        }
        if("checksum".equals(name))
        {
            checksum = (String)value;
            return;
        }
        if("contentToken".equals(name))
        {
            contentToken = (String)value;
            return;
        }
        if("author".equals(name))
        {
            // author must already be a UserDetails object; this method only casts and stores it.
            author = (UserDetails)value;
            return;
        }
        if("commentCount".equals(name))
        {
            commentCount = (Integer)value;
            return;
        }
        if("commentsUpdated".equals(name))
        {
            commentsUpdated = (Date)value;
            return;
        }
        if("uri".equals(name))
        {
            uri = (String)value;
            return;
        }
        if("version".equals(name))
        {
            // version and fromVersion are Integers, and a version number passed as a Long throws
            // ClassCastException.
            version = (Integer)value;
            return;
        }
        if("fromVersion".equals(name))
        {
            fromVersion = (Integer)value;
            return;
        } else
        {
            super.addValue(name, value);
            return;
        }
    }

    @Override
    public final Object getValue(String name)
    {
        if("size".equals(name))
        {
            return size;
        }
        if("versionCreated".equals(name))
        {
            return versionCreated;
        }
        if("systemAttribute".equals(name))
        {
            // Returns the live list, so a caller adding to it changes this object's attributes.
            return systemAttributes;
        }
        if("clientAttribute".equals(name))
        {
            return clientAttributes;
        }
        if("checksum".equals(name))
        {
            return checksum;
        }
        if("contentToken".equals(name))
        {
            return contentToken;
        }
        if("author".equals(name))
        {
            return author;
        }
        if("commentCount".equals(name))
        {
            return commentCount;
        }
        if("commentsUpdated".equals(name))
        {
            return commentsUpdated;
        }
        if("uri".equals(name))
        {
            return uri;
        }
        if("version".equals(name))
        {
            return version;
        }
        if("fromVersion".equals(name))
        {
            return fromVersion;
        } else
        {
            // Names not matched here, "path" included, return whatever Command.getValue gives.
            return super.getValue(name);
        }
    }

    @Override
    public final void addProperty(String name, PropertyInfo info)
    {
        // Key and namespace are set even for "path" and other names passed to Command.
        info.key = "com.bridato.lcc.dv.model.StoreFile";
        info.namespace = "http://dv.example/ns/1.0";
        if("size".equals(name))
        {
            info.name = "size";
            info.type = "java.lang.Long";
            info.flags = 8;
            return;
        }
        if("versionCreated".equals(name))
        {
            info.name = "versionCreated";
            info.type = "java.util.Date";
            info.flags = 8;
            return;
        }
        if("systemAttribute".equals(name))
        {
            info.name = "systemAttribute";
            info.type = "java.util.Vector";
            // itemType is written only for the two Vector properties; the scalar branches leave
            // whatever value the PropertyInfo already carried.
            info.itemType = "com.bridato.lcc.dv.model.Attribute";
            info.flags = 8;
            return;
        }
        if("clientAttribute".equals(name))
        {
            info.name = "clientAttribute";
            info.type = "java.util.Vector";
            info.itemType = "com.bridato.lcc.dv.model.Attribute";
            info.flags = 8;
            return;
        }
        if("checksum".equals(name))
        {
            info.name = "checksum";
            info.type = "java.lang.String";
            info.flags = 8;
            return;
        }
        if("contentToken".equals(name))
        {
            info.name = "contentToken";
            info.type = "java.lang.String";
            info.flags = 8;
            return;
        }
        if("author".equals(name))
        {
            info.name = "author";
            info.type = "com.bridato.lcc.dv.model.UserDetails";
            info.flags = 8;
            return;
        }
        if("commentCount".equals(name))
        {
            info.name = "commentCount";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }
        if("commentsUpdated".equals(name))
        {
            info.name = "commentsUpdated";
            info.type = "java.util.Date";
            info.flags = 8;
            return;
        }
        if("uri".equals(name))
        {
            info.name = "uri";
            info.type = "java.lang.String";
            info.flags = 8;
            return;
        }
        if("version".equals(name))
        {
            info.name = "version";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }
        if("fromVersion".equals(name))
        {
            info.name = "fromVersion";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        } else
        {
            super.addProperty(name, info);
            return;
        }
    }

    @Override
    public final String[] getTags()
    {
        // Every instance returns the same static array, so a caller that changes it changes the
        // tags seen by all.
        return propertyNames;
    }
}
