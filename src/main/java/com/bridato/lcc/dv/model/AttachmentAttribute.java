/*
 * Models an attachment record in the dv namespace with checksum, content token, size, MIME type
 * and name, on top of Linkable. A deserializer can set fields by tag through addValue, read them
 * through getValue, and describe each tag through addProperty, while getTags lists the tags in
 * order. Any tag not handled here, including link, is passed to the superclass methods.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class AttachmentAttribute extends Linkable {
        /**
         * Order of tags exposed by getTags; link is listed but has no field in this class, so its
         * value and metadata come from the superclass.
         */
        private static final String[] propertyNames = {"checksum","contentToken","size","mimeType","name","link"};
        protected String checksum;
        protected String  contentToken;
        protected Long  size;
        protected String  mimeType;
        protected String  name;
    public AttachmentAttribute(){
            type = "AttachmentAttribute";
            key = "http://dv.bridato.com/ns/1.0";
        }
     /**
      * Casts value to the field's type, so a mismatched object such as a String for size throws
      * ClassCastException, while a null value clears the field. A null name matches nothing and
      * goes to the superclass.
      */
     @Override
     public final void addValue(String name, 
                                             Object value) {
        if ("checksum".equals(name)) {
            this.checksum = (String)value;
            return;
        }
        if ("contentToken".equals(name)) {
            this.contentToken = (String)value;
            return;
        }
        if ("size".equals(name)) {
            this.size = (Long)value;
            return;
        }
        if ("mimeType".equals(name)) {
            this.mimeType = (String)value;
            return;
        }
        if ("name".equals(name)) {
            this.name = (String)value;
            return;
        }
            super.addValue(name, value);
    }
     @Override
     public final Object getValue(String name) {
        if ("checksum".equals(name)) {
            return this.checksum;
        }
        if ("contentToken".equals(name)) {
            return this.contentToken;
        }
        if ("size".equals(name)) {
            return this.size;
        }
        if ("mimeType".equals(name)) {
            return this.mimeType;
        }
        if ("name".equals(name)) {
            return this.name;
        }
        return super.getValue(name);
    }
     @Override
     public final void addProperty(String name, 
                                   PropertyInfo propInfo) {
        // Key and namespace are written before the name match, so they are already set on propInfo
        // when an unmatched name reaches the superclass.
        propInfo.key = "com.bridato.lcc.dv.model.AttachmentAttribute";
        propInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("checksum".equals(name)) {
            propInfo.name = "checksum";
            propInfo.type = "java.lang.String";
            propInfo.flags = 8;
            return;
        }
        if ("contentToken".equals(name)) {
            propInfo.name = "contentToken";
            propInfo.type = "java.lang.String";
            propInfo.flags = 8;
            return;
        }
        if ("size".equals(name)) {
            propInfo.name = "size";
            propInfo.type = "java.lang.Long";
            propInfo.flags = 8;
            return;
        }
        if ("mimeType".equals(name)) {
            propInfo.name = "mimeType";
            propInfo.type = "java.lang.String";
            propInfo.flags = 8;
            return;
        }
        // name gets flags 16, while the other four tags handled here get 8.
        if ("name".equals(name)) {
            propInfo.name = "name";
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
