/*
 * Holds one summary row as named properties: a string value and a Long count, plus lists of system
 * and repository attributes. Scalars are set by cast in addValue, list properties append one item
 * per call, getValue returns the fields or the live lists, and unmatched names such as "link" go
 * to Linkable.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class SummaryResult extends Linkable
{

    private static final String propertyNames[] = {
        "value", "count", "systemAttribute", "repositoryAttribute", "link"
    };
    /**
     * A field named value sits beside addValue's value parameter, so that method must write
     * this.value.
     */
    protected String value;
    protected Long count;
    protected Vector systemAttributes;
    protected Vector repositoryAttributes;

    public SummaryResult()
    {
        systemAttributes = new Vector();
        repositoryAttributes = new Vector();
        type = "SummaryResult";
        key = "http://dv.example/ns/1.0";
    }

    @Override
    public final void addValue(String name, Object value)
    {
        if("value".equals(name))
        {
            // Without this., the cast result would be assigned to the parameter and the field
            // would stay null.
            this.value = (String)value;
            return;
        }
        if("count".equals(name))
        {
            // count is a Long, and an Integer count throws ClassCastException.
            count = (Long)value;
            return;
        }
        if("systemAttribute".equals(name))
        {
            systemAttributes.addElement(value);
            return;
        }
        if("repositoryAttribute".equals(name))
        {
            // Repository attributes go into their own list, kept apart from systemAttributes,
            // though both hold Attribute items.
            repositoryAttributes.addElement(value);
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
        if("value".equals(name))
        {
            // Here value resolves to the field, because getValue has only the name parameter.
            return value;
        }
        if("count".equals(name))
        {
            return count;
        }
        if("systemAttribute".equals(name))
        {
            return systemAttributes;
        }
        if("repositoryAttribute".equals(name))
        {
            return repositoryAttributes;
        } else
        {
            return super.getValue(name);
        }
    }

    @Override
    public final void addProperty(String name, PropertyInfo info)
    {
        info.key = "com.bridato.lcc.dv.model.SummaryResult";
        info.namespace = "http://dv.example/ns/1.0";
        if("value".equals(name))
        {
            info.name = "value";
            info.type = "java.lang.String";
            info.flags = 8;
            return;
        }
        if("count".equals(name))
        {
            info.name = "count";
            info.type = "java.lang.Long";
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
        if("repositoryAttribute".equals(name))
        {
            info.name = "repositoryAttribute";
            // Declared like systemAttribute, as a Vector of Attribute with flag 8; only the tag
            // differs.
            info.type = "java.util.Vector";
            info.itemType = "com.bridato.lcc.dv.model.Attribute";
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
