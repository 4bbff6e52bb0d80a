/*
 * Holds one repository's name, usage, modification time, type, client attributes, entity tag and
 * URI, all set and read through the tag-name protocol. The tag type is stored in repositoryType,
 * not in the inherited type field, which the constructor sets to "Repository" as the object's own
 * type name. clientAttribute repeats and appends, while every other tag here holds a single value.
 * Names not listed here pass to Linkable, which handles link.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

public class Repository extends Linkable {

    protected String name;

    protected Long totalUsage;

    protected Date lastModified;

    /**
     * Kept separate from the inherited type field. addValue("type", "x") changes this field and
     * getValue("type") reads it back, while this.type still holds "Repository".
     */
    protected String repositoryType;

    protected Vector clientAttributes = new Vector();

    protected String eTag;

    protected String uri;

    public Repository (){
        this.type = "Repository";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * The casts throw ClassCastException on a mismatched value, for example a String for
     * totalUsage, which must arrive as a Long. A repeated scalar tag replaces the earlier value,
     * whereas clientAttribute keeps every value in order.
     */
    @Override
    public final void addValue(final String name, final Object value) {
        if ("name".equals(name)){
            this.name = (String) value;
        }
        else if ("totalUsage".equals(name)){
            this.totalUsage = (Long) value;
        }
        else if ("lastModified".equals(name)){
            this.lastModified = (Date) value;
        }
        else if ("type".equals(name)){
            this.repositoryType = (String) value;
        }
        else if ("clientAttribute".equals(name)){
            this.clientAttributes.addElement(value);
        }
        else if ("eTag".equals(name)){
            this.eTag = (String) value;
        }
        else if ("uri".equals(name)){
            this.uri = (String) value;
        }
        else {
            super.addValue(name, value);
        }
    }

    @Override
    public final Object getValue(final String name) {
        if ("name".equals(name)){
            return this.name;
        }
        else if ("totalUsage".equals(name)){
            return this.totalUsage;
        }
        else if ("lastModified".equals(name)){
            return this.lastModified;
        }
        else if ("type".equals(name)){
            return this.repositoryType;
        }
        else if ("clientAttribute".equals(name)){
            return this.clientAttributes;
        }
        else if ("eTag".equals(name)){
            return this.eTag;
        }
        else if ("uri".equals(name)){
            return this.uri;
        }
        else {
            return super.getValue(name);
        }
    }

    /**
     * Every tag here, including type, gets flags 8, and only clientAttribute sets itemType.
     */
    @Override
    public final void addProperty(final String name, final PropertyInfo info) {
        info.key = "com.bridato.lcc.dv.model.Repository";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("name".equals(name)){
            info.name = "name";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("totalUsage".equals(name)){
            info.name = "totalUsage";
            info.type = "java.lang.Long";
            info.flags = 8;
        }
        else if ("lastModified".equals(name)){
            info.name = "lastModified";
            info.type = "java.util.Date";
            info.flags = 8;
        }
        else if ("type".equals(name)){
            info.name = "type";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("clientAttribute".equals(name)){
            info.name = "clientAttribute";
            info.type = "java.util.Vector";
            info.itemType = "com.bridato.lcc.dv.model.Attribute";
            info.flags = 8;
        }
        else if ("eTag".equals(name)){
            info.name = "eTag";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("uri".equals(name)){
            info.name = "uri";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else {
            super.addProperty(name, info);
        }
    }


    /**
     * type is listed as one of this class's own tags, so getTags reports it, and it maps to
     * repositoryType rather than to the inherited type field.
     */
    private static final String[] propertyNames = new String[] {
        "name",
        "totalUsage",
        "lastModified",
        "type",
        "clientAttribute",
        "eTag",
        "uri",
        "link",
    };

    @Override
    public final String[] getTags() {
        return this.propertyNames;
    }
}
