/*
 * Adds a repeating link tag on top of DVObject and serves as the base for the model classes that
 * carry links. Each subclass checks its own tags and then calls these methods, so link is resolved
 * here for all of them before any other name reaches DVObject.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Linkable extends DVObject {

    /**
     * Holds one element for each link tag, in arrival order. getValue returns this Vector itself,
     * which is empty rather than null before any link is added.
     */
    protected Vector links = new Vector();

    public Linkable (){
        this.type = "Linkable";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * This method is not final, so subclasses override it and call back here for names they do not
     * handle.
     */
    @Override
    public void addValue(final String name, final Object value) {
        if ("link".equals(name)){
            this.links.addElement(value);
        }
        else {
            super.addValue(name, value);
        }
    }

    @Override
    public Object getValue(final String name) {
        if ("link".equals(name)){
            return this.links;
        }
        else {
            return super.getValue(name);
        }
    }

    @Override
    public void addProperty(final String name, final PropertyInfo info) {
        info.key = "com.bridato.lcc.dv.model.Linkable";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("link".equals(name)){
            info.name = "link";
            info.type = "java.util.Vector";
            info.itemType = "com.bridato.lcc.dv.model.Link";
            info.flags = 8;
        }
        else {
            super.addProperty(name, info);
        }
    }


    private static final String[] propertyNames = new String[] {
        "link",
    };

    @Override
    public String[] getTags() {
        return this.propertyNames;
    }
}
