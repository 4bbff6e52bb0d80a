/*
 * Carries a single path string for a command in the dv namespace. It maps the path tag through
 * addValue, getValue and addProperty and defers other tags to DVObject.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class Command extends DVObject {
        private static final String[] propertyNames = {"path"};
        protected String path;
    public Command(){
            type = "Command";
            key = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Unlike the other model classes here these methods are not final, so a subclass can add its
     * own tags and call super for path.
     */
    @Override
    public void addValue(String name, Object value) {
        if ("path".equals(name)) {
            this.path = (String)value;
            return;
        }
            super.addValue(name, value);
    }

    @Override
    public Object getValue(String name) {
        if ("path".equals(name)) {
            return this.path;
        }
        return super.getValue(name);
    }

    @Override
    public void addProperty(String name, 
                                   PropertyInfo propInfo) {
        propInfo.key = "com.bridato.lcc.dv.model.Command";
        propInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("path".equals(name)) {
            propInfo.name = "path";
            propInfo.type = "java.lang.String";
            propInfo.flags = 16;
            return;
        }
        super.addProperty(name, propInfo);
    }

    @Override
    public String[] getTags(){
                    return propertyNames;
    }
}
