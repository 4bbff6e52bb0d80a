/*
 * Collects BulkSearchResult entries in a Vector. Each bulkSearchResult tag passed to addValue
 * appends one element, and getValue returns the whole Vector. addProperty reports the tag as a
 * Vector whose items are BulkSearchResult.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class BulkSearchResults extends DVObject {
        private static final String[] propertyNames = {"bulkSearchResult"};
        /**
         * Created empty at construction, so getValue never returns null for this tag; with no
         * entries it returns an empty Vector.
         */
        protected Vector bulkSearchResults = new Vector();
    public BulkSearchResults(){
            type = "BulkSearchResults";
            key = "http://dv.bridato.com/ns/1.0";
        }
     @Override
     public final void addValue(String name, 
                                             Object value) {
        // Appends rather than replaces, so duplicates are kept and order follows the order of
        // calls. The value is not cast, so any object type is accepted.
        if ("bulkSearchResult".equals(name)) {
            this.bulkSearchResults.addElement(value);
            return;
        }
            super.addValue(name, value);
    }

     @Override
     public final Object getValue(String name) {
        if ("bulkSearchResult".equals(name)) {
            return this.bulkSearchResults;
        }
        return super.getValue(name);
    }

     @Override
     public final void addProperty(String name, 
                                   PropertyInfo propInfo) {
        propInfo.key = "com.bridato.lcc.dv.model.BulkSearchResults";
        propInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("bulkSearchResult".equals(name)) {
            propInfo.name = "bulkSearchResult";
            propInfo.type = "java.util.Vector";
            propInfo.itemType = "com.bridato.lcc.dv.model.BulkSearchResult";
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
