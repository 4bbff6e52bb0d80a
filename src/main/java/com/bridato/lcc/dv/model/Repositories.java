/*
 * Collects repository entries in a Vector, one for each repository tag, with links handled by
 * Linkable. addProperty declares the item type as Repository, while addValue appends any value
 * without checking its type.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Repositories extends Linkable {

    protected Vector repositories = new Vector();

    public Repositories (){
        this.type = "Repositories";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    @Override
    public final void addValue(final String name, final Object value) {
        if ("repository".equals(name)){
            this.repositories.addElement(value);
        }
        else {
            super.addValue(name, value);
        }
    }

    /**
     * Returns the live Vector, so its size is the number of repository tags added so far. With
     * none added, it is empty rather than null.
     */
    @Override
    public final Object getValue(final String name) {
        if ("repository".equals(name)){
            return this.repositories;
        }
        else {
            return super.getValue(name);
        }
    }

    @Override
    public final void addProperty(final String name, final PropertyInfo info) {
        info.key = "com.bridato.lcc.dv.model.Repositories";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("repository".equals(name)){
            info.name = "repository";
            info.type = "java.util.Vector";
            info.itemType = "com.bridato.lcc.dv.model.Repository";
            info.flags = 8;
        }
        else {
            super.addProperty(name, info);
        }
    }


    /**
     * The singular tag repository fills the plural field. link is the tag inherited from Linkable.
     */
    private static final String[] propertyNames = new String[] {
        "repository",
        "link",
    };

    @Override
    public final String[] getTags() {
        return this.propertyNames;
    }
}
