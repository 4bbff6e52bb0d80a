/*
 * Represents storage usage as an allowed amount, a total and a list of notification thresholds.
 * Values arrive by tag through addValue and are read back through getValue. addProperty gives the
 * serializer each tag's declared type, and unknown names go to the superclass.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class Usage extends Linkable 
{    
    private static final String[] propertyNames = new String [] { "allowed","total","notificationThreshold","link" };
    
    protected Long allowed;
    
    protected Long total;
    
    /**
     * Holds one entry per "notificationThreshold" element, in arrival order. The field name is
     * plural but the tag is singular.
     */
    protected java.util.Vector notificationThresholds = new java.util.Vector();   
    
    public Usage()
    {
        super();
        this.type = "Usage";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Stores a deserialized value under its property name.
     */
    @Override
    public final void addValue(final String name, final Object value)
    {
        if ("allowed".equals(name))
        {
            this.allowed = (Long)value;
        }
        else if ("total".equals(name))
        {
            this.total = (Long)value;
        }
        else if ("notificationThreshold".equals(name))
        {
            // Appended without a cast, so the elements are whatever objects the caller passed,
            // even though addProperty declares them as Double.
            this.notificationThresholds.addElement(value);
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
        if ("allowed".equals(name))
        {
            return this.allowed;
        }
        else if ("total".equals(name))
        {
            return this.total;
        }
        else if ("notificationThreshold".equals(name))
        {
            return this.notificationThresholds;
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
        propertyInfo.key = "com.bridato.lcc.dv.model.Usage";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("allowed".equals(name))
        {
            propertyInfo.name = "allowed";
            propertyInfo.type = "java.lang.Long";
            // These Long values use flag 8, unlike the totalCount fields in Tracks and TrashCan,
            // which use 16.
            propertyInfo.flags = 8;
        }
        else if ("total".equals(name))
        {
            propertyInfo.name = "total";
            propertyInfo.type = "java.lang.Long";
            propertyInfo.flags = 8;
        }
        else if ("notificationThreshold".equals(name))
        {
            propertyInfo.name = "notificationThreshold";
            propertyInfo.type = "java.util.Vector";
            // Items are declared as Double, so thresholds are fractional numbers such as 0.9
            // rather than Longs.
            propertyInfo.itemType = "java.lang.Double";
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
