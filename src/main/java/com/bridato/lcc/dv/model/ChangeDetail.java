/*
 * One name/element-text pair belonging to a change entry. addValue and getValue map the two tags
 * to String fields, addProperty describes them, and any other tag is deferred to DVObject. getTags
 * lists name, then elementText.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class ChangeDetail extends DVObject {
        private static final String[] propertyNames = {"name","elementText"};
        protected String name;
        protected String  elementText;
    public ChangeDetail(){
            type = "ChangeDetail";
            key = "http://dv.bridato.com/ns/1.0";
        }
     /**
      * Both tags require a String or null value; anything else fails the cast with
      * ClassCastException, and an unknown tag is passed to the superclass unchanged.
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
        propInfo.key = "com.bridato.lcc.dv.model.ChangeDetail";
        propInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("name".equals(name)) {
            propInfo.name = "name";
            propInfo.type = "java.lang.String";
            propInfo.flags = 16;
            return;
        }
        // elementText gets flags 32 and name gets 16, the same pair Attribute uses.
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
