/*
 * Groups commands by kind into three Vectors: storeFile, storeFolder and delete. addValue appends
 * to the Vector for the tag, getValue returns that Vector, and addProperty reports a model class
 * as the type for each tag. Unknown tags go to DVObject.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Commands extends DVObject {
        private static final String[] propertyNames = {"storeFile","storeFolder", "delete" };
        /**
         * The three lists are independent, so the relative order of, say, a storeFile and a delete
         * entry is not recorded; only the order within each list is kept.
         */
        protected Vector storeFiles = new Vector();
        protected Vector storeFolders = new Vector();
        protected Vector deletes = new Vector();
    public Commands(){
            type = "Commands";
            key = "http://dv.bridato.com/ns/1.0";
    }
     @Override
     public final void addValue(String name, 
                                             Object value) {
        // Values are appended without a cast; duplicates and nulls are kept as separate elements.
        if ("storeFile".equals(name)) {
            this.storeFiles.addElement(value);
            return;
        }
        if ("storeFolder".equals(name)) {
            this.storeFolders.addElement(value);
            return;
        }
        if ("delete".equals(name)) {
            this.deletes.addElement(value);
            return;
        }
            super.addValue(name, value);
    }
     @Override
     public final Object getValue(String name) {
        if ("storeFile".equals(name)) {
            return this.storeFiles;
        }
        if ("storeFolder".equals(name)) {
            return this.storeFolders;
        }
        if ("delete".equals(name)) {
            return this.deletes;
        }
        return super.getValue(name);
    }
     @Override
     public final void addProperty(String name, 
                                   PropertyInfo propInfo) {
        propInfo.key = "com.bridato.lcc.dv.model.Commands";
        propInfo.namespace = "http://dv.bridato.com/ns/1.0";
        // The three tags are described with the model classes StoreFile, StoreFolder and Delete as
        // their types, each with flags 8.
        if ("storeFile".equals(name)) {
            propInfo.name = "storeFile";
            propInfo.type = "com.bridato.lcc.dv.model.StoreFile";
            propInfo.flags = 8;
            return;
        }
        if ("storeFolder".equals(name)) {
            propInfo.name = "storeFolder";
            propInfo.type = "com.bridato.lcc.dv.model.StoreFolder";
            propInfo.flags = 8;
            return;
        }
        if ("delete".equals(name)) {
            propInfo.name = "delete";
            propInfo.type = "com.bridato.lcc.dv.model.Delete";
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
