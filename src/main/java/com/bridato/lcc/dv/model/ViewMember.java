/*
 * Describes one member of a view through four string properties, read and written by tag string
 * for the serializer. Unknown tags go to DVObject. The "type" tag is stored in type1 because the
 * inherited type field holds the class name set in the constructor.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class ViewMember extends DVObject {
    private static final String[] propertyNames = {"type", "viewType", "publicUrl", "elementText"};
    protected String type1;
    protected String viewType;
    protected String publicUrl;
    protected String elementText;

    public ViewMember() {
        this.type = "ViewMember";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    @Override
    public final void addValue(String tag, Object object) {
        // A non-String value for any of the four tags fails the cast with ClassCastException,
        // while null clears the field.
        if ("type".equals(tag)) {
            this.type1 = (String) object;
        } else if ("viewType".equals(tag)) {
            this.viewType = (String) object;
        } else if ("publicUrl".equals(tag)) {
            this.publicUrl = (String) object;
        } else if ("elementText".equals(tag)) {
            this.elementText = (String) object;
        } else {
            super.addValue(tag, object);
        }
    }

    @Override
    public final Object getValue(String tag) {
        if ("type".equals(tag)) {
            return this.type1;
        }
        if ("viewType".equals(tag)) {
            return this.viewType;
        }
        if ("publicUrl".equals(tag)) {
            return this.publicUrl;
        }
        if ("elementText".equals(tag)) {
            return this.elementText;
        }
        return super.getValue(tag);
    }

    @Override
    public final void addProperty(String tag, PropertyInfo pi) {
        pi.key = "com.bridato.lcc.dv.model.ViewMember";
        pi.namespace = "http://dv.bridato.com/ns/1.0";
        if ("type".equals(tag)) {
            pi.name = "type";
            pi.type = "java.lang.String";
            pi.flags = 16;
        } else if ("viewType".equals(tag)) {
            pi.name = "viewType";
            pi.type = "java.lang.String";
            pi.flags = 16;
        } else if ("publicUrl".equals(tag)) {
            pi.name = "publicUrl";
            pi.type = "java.lang.String";
            pi.flags = 16;
        } else if ("elementText".equals(tag)) {
            pi.name = "elementText";
            pi.type = "java.lang.String";
            pi.flags = 32;
        } else {
            super.addProperty(tag, pi);
        }
    }

    @Override
    public final String[] getTags() {
        return ViewMember.propertyNames;
    }
}
