/*
 * Holds a list of snapshot descriptions: each "snapshotDescription" value is appended to a Vector,
 * getValue returns that Vector, and addProperty declares its items as SnapshotDescription. Other
 * names, such as "link", go to Linkable.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Snapshots extends Linkable
{

    private static final String propertyNames[] = {
        "snapshotDescription", "link"
    };
    /**
     * Created once in the constructor, so reads never see null.
     */
    protected Vector snapshotDescriptions;

    public Snapshots()
    {
        snapshotDescriptions = new Vector();
        type = "Snapshots";
        key = "http://dv.example/ns/1.0";
    }

    @Override
    public final void addValue(String name, Object value)
    {
        if("snapshotDescription".equals(name))
        {
            // Appended without a cast, so a Snapshot (which is a SnapshotDescription), any other
            // object and null are all accepted.
            snapshotDescriptions.addElement(value);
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
        if("snapshotDescription".equals(name))
        {
            return snapshotDescriptions;
        } else
        {
            return super.getValue(name);
        }
    }

    @Override
    public final void addProperty(String name, PropertyInfo info)
    {
        info.key = "com.bridato.lcc.dv.model.Snapshots";
        info.namespace = "http://dv.example/ns/1.0";
        if("snapshotDescription".equals(name))
        {
            info.name = "snapshotDescription";
            info.type = "java.util.Vector";
            // Items are declared as the base type SnapshotDescription, not Snapshot.
            info.itemType = "com.bridato.lcc.dv.model.SnapshotDescription";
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
