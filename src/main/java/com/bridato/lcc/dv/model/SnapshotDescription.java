/*
 * Carries a snapshot's uid, name, creation date, file count and total size, and maps them to named
 * properties for a generic serializer. Its methods are not final, so Snapshot overrides them and
 * passes down here the names it does not handle. Names not matched here go on to Linkable, which
 * covers "link".
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;

public class SnapshotDescription extends Linkable
{

    /**
     * Private, so Snapshot cannot reuse it and keeps its own copy of these names.
     */
    private static final String propertyNames[] = {
        "uid", "name", "creationDate", "fileCount", "snapshotSize", "link"
    };
    protected String uid;
    protected String name;
    protected Date creationDate;
    /**
     * fileCount is an Integer and snapshotSize a Long, so a size above Integer.MAX_VALUE fits,
     * while the file count must stay within int range.
     */
    protected Integer fileCount;
    protected Long snapshotSize;

    public SnapshotDescription()
    {
        type = "SnapshotDescription";
        key = "http://dv.example/ns/1.0";
    }

    @Override
    public void addValue(String name, Object value)
    {
        if("uid".equals(name))
        {
            uid = (String)value;
            return;
        }
        if("name".equals(name))
        {
            this.name = (String)value;
            return;
        }
        if("creationDate".equals(name))
        {
            // Values must already be java.util.Date objects; a string date or a Long timestamp
            // throws ClassCastException here.
            creationDate = (Date)value;
            return;
        }
        if("fileCount".equals(name))
        {
            fileCount = (Integer)value;
            return;
        }
        if("snapshotSize".equals(name))
        {
            snapshotSize = (Long)value;
            return;
        } else
        {
            super.addValue(name, value);
            return;
        }
    }

    @Override
    public Object getValue(String name)
    {
        if("uid".equals(name))
        {
            return uid;
        }
        if("name".equals(name))
        {
            return this.name;
        }
        if("creationDate".equals(name))
        {
            return creationDate;
        }
        if("fileCount".equals(name))
        {
            return fileCount;
        }
        if("snapshotSize".equals(name))
        {
            return snapshotSize;
        } else
        {
            return super.getValue(name);
        }
    }

    @Override
    public void addProperty(String name, PropertyInfo info)
    {
        // These two assignments run for every name, including names handed to Linkable. They also
        // run when Snapshot delegates here, which replaces Snapshot's key with this class's.
        info.key = "com.bridato.lcc.dv.model.SnapshotDescription";
        info.namespace = "http://dv.example/ns/1.0";
        if("uid".equals(name))
        {
            info.name = "uid";
            info.type = "java.lang.String";
            info.flags = 8;
            return;
        }
        if("name".equals(name))
        {
            info.name = "name";
            info.type = "java.lang.String";
            info.flags = 8;
            return;
        }
        if("creationDate".equals(name))
        {
            info.name = "creationDate";
            info.type = "java.util.Date";
            info.flags = 8;
            return;
        }
        if("fileCount".equals(name))
        {
            info.name = "fileCount";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }
        if("snapshotSize".equals(name))
        {
            info.name = "snapshotSize";
            info.type = "java.lang.Long";
            info.flags = 8;
            return;
        } else
        {
            super.addProperty(name, info);
            return;
        }
    }

    @Override
    public String[] getTags()
    {
        return propertyNames;
    }
}
