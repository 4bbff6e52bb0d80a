package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * Container for repeated comment elements.
 */
public class Comments extends DVObject {
        private static final String[] propertyNames = {"comment"};
        protected Vector comments = new Vector();
    public Comments(){
            type = "Comments";
            key = "http://dv.bridato.com/ns/1.0";
        }
     /**
      * Each comment is appended in arrival order, and duplicates are kept.
      */
     @Override
     public final void addValue(String name, 
                                             Object value) {
        if ("comment".equals(name)) {
            this.comments.addElement(value);
            return;
        }
            super.addValue(name, value);
    }
    
     /**
      * Returns the live Vector, which is never null. Callers see later additions.
      */
     @Override
     public final Object getValue(String name) {
        if ("comment".equals(name)) {
            return this.comments;
        }
        return super.getValue(name);
    }
    
     @Override
     public final void addProperty(String name, 
                                   PropertyInfo propInfo) {
        propInfo.key = "com.bridato.lcc.dv.model.Comments";
        propInfo.namespace = "http://dv.bridato.com/ns/1.0";
        // Declared as a Vector whose items are Comment objects.
        if ("comment".equals(name)) {
            propInfo.name = "comment";
            propInfo.type = "java.util.Vector";
            propInfo.itemType = "com.bridato.lcc.dv.model.Comment";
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
