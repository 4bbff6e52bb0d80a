/*
 * Models one named usage category with its usage amount and nested sub-categories. Each
 * sub-category is declared as another UsageReportCategory, so the categories form a tree. Like the
 * other model classes, it is filled by tag through addValue, read through getValue and described
 * through addProperty. Unlike the Linkable classes, its tag list has no "link".
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class UsageReportCategory extends DVObject 
{    
    private static final String[] propertyNames = new String [] { "name","usage","subCategory" };
    
    protected String name;
    
    protected Long usage;
    
    /**
     * Holds the children of this node. Each child is itself a UsageReportCategory whose own
     * subCategories may hold further levels.
     */
    protected java.util.Vector subCategories = new java.util.Vector(); 
    
    public UsageReportCategory()
    {
        super();
        this.type = "UsageReportCategory";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Stores a deserialized value under its property name.
     */
    @Override
    public final void addValue(final String name, final Object value)
    {
        if ("name".equals(name))
        {
            this.name = (String)value;
        }
        else if ("usage".equals(name))
        {
            // A Long is required here; a whole number delivered as an Integer throws
            // ClassCastException.
            this.usage = (Long)value;
        }
        else if ("subCategory".equals(name))
        {
            this.subCategories.addElement(value);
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
        if ("name".equals(name))
        {
            return this.name;
        }
        else if ("usage".equals(name))
        {
            return this.usage;
        }
        else if ("subCategory".equals(name))
        {
            return this.subCategories;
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
        propertyInfo.key = "com.bridato.lcc.dv.model.UsageReportCategory";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("name".equals(name))
        {
            propertyInfo.name = "name";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("usage".equals(name))
        {
            propertyInfo.name = "usage";
            propertyInfo.type = "java.lang.Long";
            propertyInfo.flags = 8;
        }
        else if ("subCategory".equals(name))
        {
            propertyInfo.name = "subCategory";
            propertyInfo.type = "java.util.Vector";
            // The item type names this same class, which is what lets a report nest to any depth.
            propertyInfo.itemType = "com.bridato.lcc.dv.model.UsageReportCategory";
            propertyInfo.flags = 8;
        }
        else {
            super.addProperty(name, propertyInfo);
        
        }
    }

    /**
     * Returns the property names in serialization order.
     */
    @Override
    public final String[] getTags()
    {
        return propertyNames;
    }  

}
