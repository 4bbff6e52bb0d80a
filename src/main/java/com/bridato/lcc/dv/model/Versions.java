/*
 * Collects a list of Version entries together with a total count, exposed by tag like the other
 * model classes. The "link" tag and any other unknown tag are handled by Linkable.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Versions extends Linkable {
    private static final String[] propertyNames = {"version", "totalCount", "link"};
    protected Vector versions;
    protected Long totalCount;

    public Versions() {
        // Created here so addValue can append from the first "version" tag without a null check.
        this.versions = new Vector();
        this.type = "Versions";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    @Override
    public final void addValue(String tag, Object object) {
        if ("version".equals(tag)) {
            // Appends rather than replaces, so each value read for this tag adds one entry in
            // arrival order; the element is neither cast nor checked.
            this.versions.addElement(object);
        } else if ("totalCount".equals(tag)) {
            this.totalCount = (Long) object;
        } else {
            super.addValue(tag, object);
        }
    }

    @Override
    public final Object getValue(String tag) {
        if ("version".equals(tag)) {
            // Returns the live Vector, so changes made by the caller show up in this object.
            return this.versions;
        }
        if ("totalCount".equals(tag)) {
            return this.totalCount;
        }
        return super.getValue(tag);
    }

    @Override
    public final void addProperty(String tag, PropertyInfo pi) {
        pi.key = "com.bridato.lcc.dv.model.Versions";
        pi.namespace = "http://dv.bridato.com/ns/1.0";
        if ("version".equals(tag)) {
            pi.name = "version";
            pi.type = "java.util.Vector";
            pi.itemType = "com.bridato.lcc.dv.model.Version";
            pi.flags = 8;
        } else if ("totalCount".equals(tag)) {
            pi.name = "totalCount";
            pi.type = "java.lang.Long";
            pi.flags = 16;
        } else {
            super.addProperty(tag, pi);
        }
    }

    @Override
    public final String[] getTags() {
        return Versions.propertyNames;
    }
}
