/*
 * Represents one comment in the dv namespace: id, creation date, commenter details, text, parent
 * id and an owner flag. addValue stores each tag into its typed field, getValue reads it back, and
 * addProperty gives each tag its key, namespace, type and flags. getTags lists the six tags in
 * order, and all three tag methods defer unknown tags to DVObject.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;

public class Comment extends DVObject {
        private static final String[] propertyNames = {"id","dateCreated","commenter","text","parentId","owner"};
        protected String id;
        protected Date dateCreated;
        protected UserDetails commenter;
        protected String text;
        protected String parentId;
        /**
         * Boxed Boolean, so it stays null when the tag was never set, which is distinct from
         * false.
         */
        protected Boolean owner;
    public Comment(){
            type = "Comment";
            key = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Values must already be converted: dateCreated a java.util.Date, commenter a UserDetails,
     * owner a Boolean. A String for any of these throws ClassCastException, and a null value
     * clears the matching field.
     */
    @Override
    public final void addValue(String name, 
                                             Object value) {
        if ("id".equals(name)) {
            this.id = (String)value;
            return;
        }
        if ("dateCreated".equals(name)) {
            this.dateCreated = (Date)value;
            return;
        }
        if ("commenter".equals(name)) {
            this.commenter = (UserDetails)value;
            return;
        }
        if ("text".equals(name)) {
            this.text = (String)value;
            return;
        }
        if ("parentId".equals(name)) {
            this.parentId = (String)value;
            return;
        }
        if ("owner".equals(name)) {
            this.owner = (Boolean)value;
            return;
        }
        super.addValue(name, value);
    }

    @Override
    public final Object getValue(String name) {
        if ("id".equals(name)) {
            return this.id;
        }
        if ("dateCreated".equals(name)) {
            return this.dateCreated;
        }
        if ("commenter".equals(name)) {
            return this.commenter;
        }
        if ("text".equals(name)) {
            return this.text;
        }
        if ("parentId".equals(name)) {
            return this.parentId;
        }
        if ("owner".equals(name)) {
            return this.owner;
        }
        return super.getValue(name);
    }

    @Override
    public final void addProperty(String name, 
                                   PropertyInfo propInfo) {
        propInfo.key = "com.bridato.lcc.dv.model.Comment";
        propInfo.namespace = "http://dv.bridato.com/ns/1.0";
        // All six tags here use flags 8, so this class has none of the 16 or 32 values used in
        // other model classes.
        if ("id".equals(name)) {
            propInfo.name = "id";
            propInfo.type = "java.lang.String";
            propInfo.flags = 8;
            return;
        }
        if ("dateCreated".equals(name)) {
            propInfo.name = "dateCreated";
            propInfo.type = "java.util.Date";
            propInfo.flags = 8;
            return;
        }
        // commenter names a model class as its type, so its value is a nested object rather than a
        // string.
        if ("commenter".equals(name)) {
            propInfo.name = "commenter";
            propInfo.type = "com.bridato.lcc.dv.model.UserDetails";
            propInfo.flags = 8;
            return;
        }
        if ("text".equals(name)) {
            propInfo.name = "text";
            propInfo.type = "java.lang.String";
            propInfo.flags = 8;
            return;
        }
        if ("parentId".equals(name)) {
            propInfo.name = "parentId";
            propInfo.type = "java.lang.String";
            propInfo.flags = 8;
            return;
        }
        if ("owner".equals(name)) {
            propInfo.name = "owner";
            propInfo.type = "java.lang.Boolean";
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
