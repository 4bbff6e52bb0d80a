/*
 * Pairs a user uid with a token string. Both tags are stored, read back and described for the
 * serializer by name, and any other name goes to the superclass. Its tag list has no "link".
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class UserAuth extends DVObject 
{    
    /**
     * Only these two tags are listed, userUid before token; nothing from DVObject appears here.
     */
    private static final String[] propertyNames = new String [] { "userUid","token" };
    
    
    protected String userUid;
    
    protected String token;
    
    public UserAuth()
    {
        super();
        this.type = "UserAuth";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Stores a deserialized value under its property name.
     */
    @Override
    public final void addValue(final String name, final Object value)
    {
        if ("userUid".equals(name))
        {
            // Both fields are plain strings, and a later element with the same tag replaces the
            // earlier value.
            this.userUid = (String)value;
        }
        else if ("token".equals(name))
        {
            this.token = (String)value;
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
        if ("userUid".equals(name))
        {
            return this.userUid;
        }
        else if ("token".equals(name))
        {
            return this.token;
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
        propertyInfo.key = "com.bridato.lcc.dv.model.UserAuth";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("userUid".equals(name))
        {
            propertyInfo.name = "userUid";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("token".equals(name))
        {
            propertyInfo.name = "token";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else {
            // Any other name reaches DVObject with this class's key and namespace already set.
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
