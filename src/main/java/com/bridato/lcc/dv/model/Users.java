/*
 * Collects a page of users into a Vector and relies on PagedList for the paging tags. Each "user"
 * element is appended in arrival order, and addProperty declares those items as User.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class Users extends PagedList 
{    
    /**
     * "start" and "total" have no branches here; they reach PagedList through the super calls.
     */
    private static final String[] propertyNames = new String [] { "user","start","total","link" };
    
    protected java.util.Vector users = new java.util.Vector();
        
    public Users()
    {
        super();
        this.type = "Users";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Stores a deserialized value under its property name.
     */
    @Override
    public final void addValue(final String name, final Object value)
    {
        if ("user".equals(name))
        {
            // Appends rather than replaces, so a page of 20 user elements gives a Vector of 20.
            this.users.addElement(value);
        }
        else {
            super.addValue(name, value);
        }
    }

    /**
     * Returns the value of the named property.
     */
    @Override
    public final Object getValue(final String name)
    {
        if ("user".equals(name))
        {
            return this.users;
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
        propertyInfo.key = "com.bridato.lcc.dv.model.Users";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("user".equals(name))
        {
            propertyInfo.name = "user";
            propertyInfo.type = "java.util.Vector";
            propertyInfo.itemType = "com.bridato.lcc.dv.model.User";
            propertyInfo.flags = 8;
        }
        else {
            // PagedList receives the PropertyInfo with the Users key and namespace already set.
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
