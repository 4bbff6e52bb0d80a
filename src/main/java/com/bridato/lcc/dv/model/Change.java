/*
 * Describes one change: a change type string plus any number of ChangeDetail entries. addValue
 * appends each detail to a Vector and stores the type tag. getValue and addProperty serve the same
 * two tags, and other tags go to DVObject.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Change extends DVObject {
        private static final String[] propertyNames = {"detail","type"};
        /**
         * Starts empty; each detail tag adds one element, so three detail calls give a Vector of
         * three in call order.
         */
        protected Vector details = new Vector();
        /**
         * The type tag is stored here, not in the inherited type field that the constructor sets
         * to "Change"; writing the tag there would replace that class label.
         */
        protected String  changeType;
    public Change(){
            type = "Change";
            key = "http://dv.bridato.com/ns/1.0";
        }
     @Override
     public final void addValue(String name, 
                                             Object value) {
        if ("detail".equals(name)) {
            this.details.addElement(value);
            return;
        }
        if ("type".equals(name)) {
            this.changeType = (String)value;
            return;
        }
            super.addValue(name, value);
    }
     @Override
     public final Object getValue(String name) {
        if ("detail".equals(name)) {
            return this.details;
        }
        if ("type".equals(name)) {
            return this.changeType;
        }
        return super.getValue(name);
    }
     @Override
     public final void addProperty(String name, 
                                   PropertyInfo propInfo) {
        propInfo.key = "com.bridato.lcc.dv.model.Change";
        propInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("detail".equals(name)) {
            propInfo.name = "detail";
            propInfo.type = "java.util.Vector";
            propInfo.itemType = "com.bridato.lcc.dv.model.ChangeDetail";
            propInfo.flags = 8;
            return;
        }
        if ("type".equals(name)) {
            propInfo.name = "type";
            propInfo.type = "java.lang.String";
            propInfo.flags = 16;
            return;
        }
        super.addProperty(name, propInfo);
    }

    @Override
    public final String[] getTags(){
                    return propertyNames;
    }
}
