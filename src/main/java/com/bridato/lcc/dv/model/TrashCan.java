/*
 * Represents trash-can contents as two lists, folders and files, plus a total count, all filled
 * and read by tag name. Each repeated "folder" or "file" element appends to its own Vector.
 * "totalCount" is a single Long that a later value overwrites. "link" is left to the superclass.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class TrashCan extends Linkable 
{    
    /**
     * The count comes before the folder and file lists in this order.
     */
    private static final String[] propertyNames = new String [] { "totalCount","folder","file","link" };
    
    protected Long totalCount;
    
    /**
     * Both lists start empty rather than null, so getValue returns a Vector for "folder" and
     * "file" even when no element arrived.
     */
    protected java.util.Vector folders = new java.util.Vector();
    
    protected java.util.Vector files = new java.util.Vector();
        
    public TrashCan()
    {
        super();
        this.type = "TrashCan";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Stores a deserialized value under its property name.
     */
    @Override
    public final void addValue(final String name, final Object value)
    {
        if ("totalCount".equals(name))
        {
            // The cast requires a Long, so an Integer value for this tag throws
            // ClassCastException.
            this.totalCount = (Long)value;
        }
        else if ("folder".equals(name))
        {
            this.folders.addElement(value);
        }
        else if ("file".equals(name))
        {
            this.files.addElement(value);
        }
        else 
        {
            super.addValue(name, value);
        }
    }

    /**
     * Returns the value of the named property.
     */
    @Override
    public final Object getValue(final String name)
    {
        if ("totalCount".equals(name))
        {
            return this.totalCount;
        }
        else if ("folder".equals(name))
        {
            return this.folders;
        }
        else if ("file".equals(name))
        {
            return this.files;
        }
        else {
            return super.getValue(name);
        
        }
    }

    /**
     * Fills in the serialization metadata of the named property.
     */
    @Override
    public final void addProperty(final String name, final PropertyInfo propertyInfo)
    {
        propertyInfo.key = "com.bridato.lcc.dv.model.TrashCan";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("totalCount".equals(name))
        {
            propertyInfo.name = "totalCount";
            propertyInfo.type = "java.lang.Long";
            propertyInfo.flags = 16;
        }
        else if ("folder".equals(name))
        {
            propertyInfo.name = "folder";
            propertyInfo.type = "java.util.Vector";
            // Folder and File items are declared separately, so each list names its own element
            // class.
            propertyInfo.itemType = "com.bridato.lcc.dv.model.Folder";
            propertyInfo.flags = 8;
        }
        else if ("file".equals(name))
        {
            propertyInfo.name = "file";
            propertyInfo.type = "java.util.Vector";
            propertyInfo.itemType = "com.bridato.lcc.dv.model.File";
            propertyInfo.flags = 8;
        }
        else {
            super.addProperty(name, propertyInfo);
        
        }
    }

    /**
     * Returns the property names in serialization order, inherited ones included.
     */
    @Override
    public final String[] getTags()
    {
        return propertyNames;
    }  
    
}
