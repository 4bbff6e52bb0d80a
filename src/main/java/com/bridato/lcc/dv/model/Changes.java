/*
 * Collects Change entries: each change tag given to addValue is appended to one Vector, and
 * getValue returns that Vector. addProperty reports the tag as a Vector of Change items.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Changes extends DVObject {
        private static final String[] propertyNames = {"change"};
        protected Vector changes = new Vector();
    public Changes(){
            type = "Changes";
            key = "http://dv.bridato.com/ns/1.0";
        }
     @Override
     public final void addValue(String name, 
                                             Object value) {
        // No cast and no duplicate check: every call adds one element, so the Vector's size equals
        // the number of change tags added.
        if ("change".equals(name)) {
            this.changes.addElement(value);
            return;
        }
            super.addValue(name, value);
    }
    
     @Override
     public final Object getValue(String name) {
        // Returns the field itself, so elements a caller adds or removes through it change this
        // object.
        if ("change".equals(name)) {
            return this.changes;
        }
        return super.getValue(name);
    }
    
     @Override
     public final void addProperty(String name, 
                                   PropertyInfo propInfo) {
        propInfo.key = "com.bridato.lcc.dv.model.Changes";
        propInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("change".equals(name)) {
            propInfo.name = "change";
            propInfo.type = "java.util.Vector";
            propInfo.itemType = "com.bridato.lcc.dv.model.Change";
            propInfo.flags = 8;
            return;
        }
        super.addProperty(name, propInfo);
    }

    @Override
    public final String[] getTags(){
                    return propertyNames;
    }

}
