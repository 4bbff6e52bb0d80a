/*
 * Extends a snapshot description with its list of snapshotted paths: "snapshotedPath" values are
 * appended to a Vector and every other name goes to SnapshotDescription. Its tag list repeats the
 * parent's tags after the new one, because getTags here returns only this array in place of the
 * parent's.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Snapshot extends SnapshotDescription
{

    private static final String propertyNames[] = {
        "snapshotedPath", "uid", "name", "creationDate", "fileCount", "snapshotSize", "link"
    };
    protected Vector snapshotedPaths;

    public Snapshot()
    {
        snapshotedPaths = new Vector();
        // The parent constructor has already set type to "SnapshotDescription", and this line
        // replaces it.
        type = "Snapshot";
        key = "http://dv.example/ns/1.0";
    }

    @Override
    public final void addValue(String name, Object value)
    {
        if("snapshotedPath".equals(name))
        {
            snapshotedPaths.addElement(value);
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
        if("snapshotedPath".equals(name))
        {
            return snapshotedPaths;
        } else
        {
            return super.getValue(name);
        }
    }

    @Override
    public final void addProperty(String name, PropertyInfo info)
    {
        info.key = "com.bridato.lcc.dv.model.Snapshot";
        info.namespace = "http://dv.example/ns/1.0";
        if("snapshotedPath".equals(name))
        {
            info.name = "snapshotedPath";
            info.type = "java.util.Vector";
            info.itemType = "com.bridato.lcc.dv.model.SnapshotedPath";
            info.flags = 8;
            return;
        } else
        {
            // SnapshotDescription.addProperty rewrites info.key, so a name such as "uid" leaves
            // with the SnapshotDescription key, not the Snapshot one.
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
