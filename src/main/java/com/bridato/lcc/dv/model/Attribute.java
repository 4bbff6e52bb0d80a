/*
 * Represents a named attribute with element text in the dv namespace. addValue and getValue map
 * the tags name and elementText to fields and defer any other tag to DVObject. addProperty
 * describes the same two tags with their key, namespace, type and flags, and getTags returns them
 * in order.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class Attribute extends DVObject {
        private static final String[] propertyNames = {"name","elementText"};
        protected String name;
        protected String  elementText;
    public Attribute(){
            type = "Attribute";
            key = "http://dv.bridato.com/ns/1.0";
        }
     /**
      * Both tags need a String or null value; any other object fails the cast, and an unknown tag
      * is handed to DVObject unchanged.
      */
     @Override
     public final void addValue(String name, 
                                             Object value) {
        if ("name".equals(name)) {
            this.name = (String)value;
            return;
        }
        if ("elementText".equals(name)) {
            this.elementText = (String)value;
            return;
        }
            super.addValue(name, value);
    }
     @Override
     public final Object getValue(String name) {
        if ("name".equals(name)) {
            return this.name;
        }
        if ("elementText".equals(name)) {
            return this.elementText;
        }
        return super.getValue(name);
    }
     @Override
     public final void addProperty(String name, 
                                   PropertyInfo propInfo) {
        propInfo.key = "com.bridato.lcc.dv.model.Attribute";
        propInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("name".equals(name)) {
            propInfo.name = "name";
            propInfo.type = "java.lang.String";
            propInfo.flags = 16;
            return;
        }
        // elementText is the only tag in this class with flags 32; name uses 16.
        if ("elementText".equals(name)) {
            propInfo.name = "elementText";
            propInfo.type = "java.lang.String";
            propInfo.flags = 32;
            return;
        }
        super.addProperty(name, propInfo);
    }

    @Override
    public final String[] getTags(){
                    return propertyNames;
    }

}
