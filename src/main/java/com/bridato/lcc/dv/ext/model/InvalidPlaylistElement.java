/*
 * Model object for a playlist entry marked invalid: it keeps a pathId string and, through
 * Linkable, its links. "pathId" is handled here, and every other tag, including "link", goes to
 * Linkable.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

/**
 * A playlist element whose path is invalid.
 */
public class InvalidPlaylistElement extends Linkable {
    /**
     * "link" is listed even though this class does not handle it, because Linkable stores and
     * describes it through the super calls.
     */
    private static final String[] PROPERTY_NAMES = {
        "pathId", "link"
    };
    protected String pathId;

    public InvalidPlaylistElement() {
        super();
        type = "InvalidPlaylistElement";
        key = "http://playlist.dv.bridato.com/ns/1.0";
    }

    @Override
    public final void addValue(String tag, Object o) {
        if ("pathId".equals(tag)) {
            pathId = (String) o;
        } else {
            super.addValue(tag, o);
        }
    }

    @Override
    public final Object getValue(String tag) {
        if ("pathId".equals(tag)) {
            return pathId;
        } else {
            return super.getValue(tag);
        }
    }

    @Override
    public final void addProperty(String tag, PropertyInfo propertyInfo) {
        propertyInfo.key =
            "com.bridato.lcc.dv.ext.model.InvalidPlaylistElement";
        propertyInfo.namespace = "http://playlist.dv.bridato.com/ns/1.0";

        if ("pathId".equals(tag)) {
            propertyInfo.name = "pathId";
            propertyInfo.type =
                 "java.lang.String";
            // pathId uses flags 8, where the String fields of Attribute and Link use 16.
            propertyInfo.flags = 8;
        } else {
            super.addProperty(tag, propertyInfo);
        }
    }

    @Override
    public final String [] getTags() {
        return PROPERTY_NAMES;
    }
}
