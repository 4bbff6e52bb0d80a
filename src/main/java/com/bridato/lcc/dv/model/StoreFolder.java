/*
 * The folder counterpart of StoreFile: it keeps the creation timestamp, author, URI and two
 * attribute lists as named properties, and leaves "path" and any other name to Command through the
 * else branches. addValue writes scalars by cast and appends list items, getValue reads them, and
 * addProperty describes each one for the serializer.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

public class StoreFolder extends Command
{

    /**
     * Six tags, of which "path" has no field here and is answered by Command.
     */
    private static final String propertyNames[] = {
        "versionCreated", "systemAttribute", "clientAttribute", "author", "uri", "path"
    };
    protected Date versionCreated;
    protected UserDetails author;
    protected String uri;
    protected Vector systemAttributes;
    protected Vector clientAttributes;

    public StoreFolder()
    {
        // Created before any addValue call, so the list branches can append without a null check.
        systemAttributes = new Vector();
        clientAttributes = new Vector();
        type = "StoreFolder";
        key = "http://dv.example/ns/1.0";
    }

    @Override
    public final void addValue(String name, Object value)
    {
        if("versionCreated".equals(name))
        {
            // Needs a java.util.Date; other representations throw ClassCastException, and null
            // clears the field.
            versionCreated = (Date)value;
            return;
        }
        if("systemAttribute".equals(name))
        {
            // One element is appended per call, so repeated names build up the list in arrival
            // order.
            systemAttributes.addElement(value);
            return;
        }
        if("clientAttribute".equals(name))
        {
            clientAttributes.addElement(value);
            return;
        }
        if("author".equals(name))
        {
            author = (UserDetails)value;
            return;
        }
        if("uri".equals(name))
        {
            uri = (String)value;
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
        if("versionCreated".equals(name))
        {
            return versionCreated;
        }
        if("systemAttribute".equals(name))
        {
            // Returns the live Vector itself, not a copy.
            return systemAttributes;
        }
        if("clientAttribute".equals(name))
        {
            return clientAttributes;
        }
        if("author".equals(name))
        {
            return author;
        }
        if("uri".equals(name))
        {
            return uri;
        } else
        {
            return super.getValue(name);
        }
    }

    @Override
    public final void addProperty(String name, PropertyInfo info)
    {
        // Written before the name test, so Command's addProperty receives an info that already
        // carries these values.
        info.key = "com.bridato.lcc.dv.model.StoreFolder";
        info.namespace = "http://dv.example/ns/1.0";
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
            info.itemType = "com.bridato.lcc.dv.model.Attribute";
            info.flags = 8;
            return;
        }
        if("clientAttribute".equals(name))
        {
            info.name = "clientAttribute";
            info.type = "java.util.Vector";
            // Both lists declare Attribute items, the same as StoreFile's lists.
            info.itemType = "com.bridato.lcc.dv.model.Attribute";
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
        if("uri".equals(name))
        {
            info.name = "uri";
            info.type = "java.lang.String";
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
        return propertyNames;
    }
}
