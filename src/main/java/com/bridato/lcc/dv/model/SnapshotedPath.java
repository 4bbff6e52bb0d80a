/*
 * Describes one path inside a snapshot, with its path, key, size and MIME type, as named
 * properties; Snapshot declares its snapshotedPath items as this type. addValue and getValue
 * switch on the name, addProperty fills the metadata, and anything else, such as "link", goes to
 * Linkable.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class SnapshotedPath extends Linkable
{

    private static final String propertyNames[] = {
        "path", "key", "size", "mimeType", "link"
    };
    protected String path;
    /**
     * The "key" property lives here because the inherited key field holds the namespace string set
     * in the constructor. Writing it there would change that namespace.
     */
    protected String pathKey;
    protected Long size;
    protected String mimeType;

    public SnapshotedPath()
    {
        type = "SnapshotedPath";
        key = "http://dv.example/ns/1.0";
    }

    @Override
    public final void addValue(String name, Object value)
    {
        if("path".equals(name))
        {
            path = (String)value;
            return;
        }
        if("key".equals(name))
        {
            pathKey = (String)value;
            return;
        }
        if("size".equals(name))
        {
            // The size must arrive as a Long; an Integer value throws ClassCastException even
            // though it would fit.
            size = (Long)value;
            return;
        }
        if("mimeType".equals(name))
        {
            mimeType = (String)value;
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
        if("path".equals(name))
        {
            return path;
        }
        if("key".equals(name))
        {
            return pathKey;
        }
        if("size".equals(name))
        {
            return size;
        }
        if("mimeType".equals(name))
        {
            return mimeType;
        } else
        {
            return super.getValue(name);
        }
    }

    @Override
    public final void addProperty(String name, PropertyInfo info)
    {
        info.key = "com.bridato.lcc.dv.model.SnapshotedPath";
        info.namespace = "http://dv.example/ns/1.0";
        if("path".equals(name))
        {
            info.name = "path";
            info.type = "java.lang.String";
            info.flags = 8;
            return;
        }
        if("key".equals(name))
        {
            // The reported name stays "key" while the value sits in pathKey, so addValue and
            // getValue must keep the same mapping.
            info.name = "key";
            info.type = "java.lang.String";
            info.flags = 8;
            return;
        }
        if("size".equals(name))
        {
            info.name = "size";
            info.type = "java.lang.Long";
            info.flags = 8;
            return;
        }
        if("mimeType".equals(name))
        {
            info.name = "mimeType";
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
