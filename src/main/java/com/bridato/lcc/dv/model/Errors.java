/*
 * Collects Error entries under the repeated name error, appending one per addValue call. It has no
 * typed getter, so callers read the list through getValue("error"), which returns the whole live
 * Vector.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Errors extends DVObject {
    protected Vector errors;

    public Errors() {
        // Created eagerly so getValue("error") returns an empty Vector rather than null before any
        // error is added.
        errors = new Vector();
        type = "Errors";
        key = "http://dv.bridato.com/ns/1.0";
    }

    @Override
    public final void addValue(String name, Object value) {
        // Entries are appended unchecked; the Error itemType from addProperty is not enforced
        // here.
        if ("error".equals(name))
            errors.addElement(value);
        else
            super.addValue(name, value);
    }

    @Override
    public final Object getValue(String val) {
        if ("error".equals(val))
            return errors;
        return super.getValue(val);
    }

    @Override
    public final void addProperty(String key, PropertyInfo property) {
        property.key = "com.bridato.lcc.dv.model.Errors";
        property.namespace = "http://dv.bridato.com/ns/1.0";
        if ("error".equals(key)) {
            property.name = "error";
            property.type = "java.util.Vector";
            property.itemType = "com.bridato.lcc.dv.model.Error";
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
            "error"
        });
    }
}
