/*
 * Groups two independent lists, content entries under the name content and content challenges
 * under contentChallenge. Incoming values are appended to the matching Vector in arrival order,
 * getValue and the getters return those live Vectors, and addProperty declares each one as a
 * Vector with its element class.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Contents extends DVObject {
    protected Vector contentItems;
    protected Vector contentChallenges;

    public Contents() {
        // Both lists are created here, so neither getter ever returns null.
        contentItems = new Vector();
        contentChallenges = new Vector();
        type = "Contents";
        key = "http://dv.bridato.com/ns/1.0";
    }

    public final Vector getContentItems() {
        return contentItems;
    }

    public final Vector getContentChallenges() {
        return contentChallenges;
    }

    @Override
    public final void addValue(String name, Object value) {
        // A value named content is appended and never replaces earlier ones; unmatched names go to
        // the superclass.
        if ("content".equals(name))
            contentItems.addElement(value);
        else
        if ("contentChallenge".equals(name))
            contentChallenges.addElement(value);
        else
            super.addValue(name, value);
    }

    @Override
    public final Object getValue(String val) {
        if ("content".equals(val))
            return contentItems;
        if ("contentChallenge".equals(val))
            return contentChallenges;
        return super.getValue(val);
    }

    @Override
    public final void addProperty(String key, PropertyInfo property) {
        property.key = "com.bridato.lcc.dv.model.Contents";
        property.namespace = "http://dv.bridato.com/ns/1.0";
        // DVObject also has a content branch, which describes a single Content. Because this test
        // runs first, a Contents property named content is described as a Vector of Content.
        if ("content".equals(key)) {
            property.name = "content";
            property.type = "java.util.Vector";
            property.itemType = "com.bridato.lcc.dv.model.Content";
            property.flags = 8;
        } else
        if ("contentChallenge".equals(key)) {
            property.name = "contentChallenge";
            property.type = "java.util.Vector";
            property.itemType = "com.bridato.lcc.dv.model.ContentChallenge";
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
            "content", "contentChallenge"
        });
    }
}
