/*
 * Describes stored content: a content token, checksum, size and a chunk flag in the dv namespace.
 * Besides the tag-based addValue, getValue and addProperty methods, it offers direct getters for
 * the token and checksum. size and chunk are reachable only through getValue.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class Content extends DVObject {
        private static final String[] propertyNames = {"contentToken","checksum","size","chunk"};
        protected String contentToken;
        protected String checksum;
        /**
         * Boxed Long and Boolean let these stay null when the tags are absent, so callers of
         * getValue must check for null before unboxing.
         */
        protected Long size;
        protected Boolean chunk;
    public Content(){
            type = "Content";
            key = "http://dv.bridato.com/ns/1.0";
        }
     /**
      * Returns null until addValue has received a contentToken tag.
      */
     public final String getContentToken(){
        return contentToken;
    }
     public final String getChecksum(){
        return checksum;
    }
     /**
      * size must be a Long and chunk a Boolean; an Integer for size, for example, fails the cast
      * even though its number would fit.
      */
     @Override
     public final void addValue(String name, 
                                             Object value) {
        if ("contentToken".equals(name)) {
            this.contentToken = (String)value;
            return;
        }
        if ("checksum".equals(name)) {
            this.checksum = (String)value;
            return;
        }
        if ("size".equals(name)) {
            this.size = (Long)value;
            return;
        }
        if ("chunk".equals(name)) {
            this.chunk = (Boolean)value;
            return;
        }
            super.addValue(name, value);
    }
     @Override
     public final Object getValue(String name) {
        if ("contentToken".equals(name)) {
            return this.contentToken;
        }
        if ("checksum".equals(name)) {
            return this.checksum;
        }
        if ("size".equals(name)) {
            return this.size;
        }
        if ("chunk".equals(name)) {
            return this.chunk;
        }
        return super.getValue(name);
    }
     @Override
     public final void addProperty(String name, 
                                   PropertyInfo propInfo) {
        propInfo.key = "com.bridato.lcc.dv.model.Content";
        propInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("contentToken".equals(name)) {
            propInfo.name = "contentToken";
            propInfo.type = "java.lang.String";
            propInfo.flags = 8;
            return;
        }
        if ("checksum".equals(name)) {
            propInfo.name = "checksum";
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
        if ("chunk".equals(name)) {
            propInfo.name = "chunk";
            propInfo.type = "java.lang.Boolean";
            propInfo.flags = 8;
            return;
        }
        super.addProperty(name, propInfo);
    }

    /**
     * Returns the static tag array in the order contentToken, checksum, size, chunk, shared by
     * every instance.
     */
    @Override
    public final String[] getTags(){
                    return propertyNames;
    }

}
