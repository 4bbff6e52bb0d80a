/*
 * Holds a list of tracks plus a total count, and uses the same tag-driven addValue, getValue and
 * addProperty protocol as the other model classes. Repeated "track" elements collect in a Vector
 * instead of replacing one another.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class Tracks extends Linkable 
{    
    private static final String[] propertyNames = new String [] { "track","totalCount","link" };
    
    /**
     * Created up front so addValue can append without a null check. getValue returns this live
     * Vector for "track".
     */
    protected java.util.Vector tracks = new java.util.Vector();
    
    protected Long totalCount;
    
    public Tracks()
    {
        super();
        this.type = "Tracks";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Stores a deserialized value under its property name.
     */
    @Override
    public final void addValue(final String name, final Object value)
    {
        if ("track".equals(name))
        {
            // Each "track" element is appended, so three such elements give a Vector of size 3 in
            // arrival order. Null values are appended too.
            this.tracks.addElement(value);
        } 
        else if ("totalCount".equals(name))
        {
            this.totalCount = (Long)value;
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
        if ("track".equals(name))
        {
            return this.tracks;
        }
        else if ("totalCount".equals(name))
        {
            return this.totalCount;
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
        propertyInfo.key = "com.bridato.lcc.dv.model.Tracks";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("track".equals(name))
        {
            propertyInfo.name = "track";
            propertyInfo.type = "java.util.Vector";
            // itemType tells the serializer the class of each Vector element. Only list branches
            // set it, so scalar branches leave whatever itemType the PropertyInfo already held.
            propertyInfo.itemType = "com.bridato.lcc.dv.model.Track";
            propertyInfo.flags = 8;
        }
        else if ("totalCount".equals(name))
        {
            propertyInfo.name = "totalCount";
            propertyInfo.type = "java.lang.Long";
            // totalCount gets flag value 16, unlike the 8 used for the track list.
            propertyInfo.flags = 16;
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
