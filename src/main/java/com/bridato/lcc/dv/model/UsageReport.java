/*
 * Represents a usage report as a list of categories and defers everything else to the superclass.
 * Each "category" element is appended to the categories Vector, and addProperty declares those
 * items as UsageReportCategory.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class UsageReport extends Linkable 
{    
    private static final String[] propertyNames = new String [] { "category","link" };
    
    /**
     * Starts empty, so a report with no category elements still returns an empty Vector from
     * getValue.
     */
    protected java.util.Vector categories = new java.util.Vector();

    public UsageReport()
    {
        super();
        this.type = "UsageReport";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Stores a deserialized value under its property name.
     */
    @Override
    public final void addValue(final String name, final Object value)
    {
        if ("category".equals(name))
        {
            // No cast here: the element's type is stated only by the itemType that addProperty
            // declares.
            this.categories.addElement(value);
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
        if ("category".equals(name))
        {
            return this.categories;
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
        propertyInfo.key = "com.bridato.lcc.dv.model.UsageReport";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("category".equals(name))
        {
            propertyInfo.name = "category";
            propertyInfo.type = "java.util.Vector";
            propertyInfo.itemType = "com.bridato.lcc.dv.model.UsageReportCategory";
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
        // Lists two tags, "category" before "link".
        return propertyNames;
    }  
    
}
