/*
 * Wraps a list of ContentChallengeResponse entries under the single name contentChallengeResponse.
 * addValue appends one element per call, while getValue and the getter return the whole live
 * Vector. For example, calling addValue with r1 and then r2 yields the Vector [r1, r2] in that
 * order.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class ContentChallengeResponses extends DVObject {
    protected Vector contentChallengeResponses;

    public ContentChallengeResponses() {
        // Created eagerly so addValue never meets a null list and the getter returns an empty
        // Vector before any entry arrives.
        contentChallengeResponses = new Vector();
        type = "ContentChallengeResponses";
        key = "http://dv.bridato.com/ns/1.0";
    }

    public final Vector getContentChallengeResponses() {
        return contentChallengeResponses;
    }

    @Override
    public final void addValue(String name, Object value) {
        // The value is appended without a type check; nothing here compares it with the itemType
        // that addProperty declares.
        if ("contentChallengeResponse".equals(name))
            contentChallengeResponses.addElement(value);
        else
            super.addValue(name, value);
    }

    @Override
    public final Object getValue(String val) {
        if ("contentChallengeResponse".equals(val))
            return contentChallengeResponses;
        return super.getValue(val);
    }

    @Override
    public final void addProperty(String key, PropertyInfo property) {
        property.key = "com.bridato.lcc.dv.model.ContentChallengeResponses";
        property.namespace = "http://dv.bridato.com/ns/1.0";
        if ("contentChallengeResponse".equals(key)) {
            property.name = "contentChallengeResponse";
            property.type = "java.util.Vector";
            property.itemType = "com.bridato.lcc.dv.model.ContentChallengeResponse";
            // itemType names the element class of the Vector, a field that none of DVObject's
            // single-object entries set.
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
            "contentChallengeResponse"
        });
    }
}
