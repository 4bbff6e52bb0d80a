/*
 * Wraps a list of File entries under the repeated element name file. Each addValue call appends
 * one value, and getFiles and getValue("file") both return that same live Vector, so entries added
 * later are visible through a reference obtained earlier.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Files extends DVObject {
    protected Vector files;

    public Files() {
        // Created eagerly, so getFiles returns an empty Vector rather than null before any file is
        // added.
        files = new Vector();
        type = "Files";
        key = "http://dv.bridato.com/ns/1.0";
    }

    public final Vector getFiles() {
        return files;
    }

    @Override
    public final void addValue(String name, Object value) {
        if ("file".equals(name))
            files.addElement(value);
        else
            super.addValue(name, value);
    }

    @Override
    public final Object getValue(String val) {
        if ("file".equals(val))
            return files;
        return super.getValue(val);
    }

    @Override
    public final void addProperty(String key, PropertyInfo property) {
        property.key = "com.bridato.lcc.dv.model.Files";
        property.namespace = "http://dv.bridato.com/ns/1.0";
        // Declared here as a Vector of File. Because this test runs before super.addProperty, it
        // overrides DVObject's single-object file entry.
        if ("file".equals(key)) {
            property.name = "file";
            property.type = "java.util.Vector";
            property.itemType = "com.bridato.lcc.dv.model.File";
            property.flags = 8;
        } else
            super.addProperty(key, property);
    }

    private static final String PropertyNames[];

    @Override
    public final String[] getTags() {
        return PropertyNames;
    }

    static  {
        PropertyNames = (new String[] {
            "file"
        });
    }
}
