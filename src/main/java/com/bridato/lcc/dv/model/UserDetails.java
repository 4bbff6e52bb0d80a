/*
 * Holds a user's phone, email, first name and last name, and is the base class that User extends.
 * Its methods are not final, so User overrides them and falls back to these. Names that are not
 * among its four tags go on to Linkable.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class UserDetails extends Linkable 
{    
    /**
     * Used only when the object is a plain UserDetails; a User returns its own longer list that
     * repeats these names.
     */
    private static final String[] propertyNames = new String [] { "phone","email","firstName","lastName","link" };
    
    protected String phone;
    
    protected String email;
    
    protected String firstName;
    
    protected String lastName;
    
    public UserDetails()
    {
        super();
        this.type = "UserDetails";
        // For a User, this assignment runs first and is then overwritten by the User constructor.
        this.key = "http://dv.bridato.com/ns/1.0";
    }
    
    /**
     * Stores a deserialized value under its property name.
     */
    @Override
    public void addValue(final String name, final Object value)
    {
        // Reached either directly or from User.addValue after none of User's tags matched, so a
        // User's phone is also stored in this field.
        if ("phone".equals(name))
        {
            this.phone = (String)value;
        }
        else if ("email".equals(name))
        {
            this.email = (String)value;
        }
        else if ("firstName".equals(name))
        {
            this.firstName = (String)value;
        }
        else if ("lastName".equals(name))
        {
            this.lastName = (String)value;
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
    public Object getValue(final String name)
    {
        if ("phone".equals(name))
        {
            return this.phone;
        }
        else if ("email".equals(name))
        {
            return this.email;
        }
        else if ("firstName".equals(name))
        {
            return this.firstName;
        }
        else if ("lastName".equals(name))
        {
            return this.lastName;
        }
        else {
            return super.getValue(name);
        
        }
    }

    /**
     * Fills in the serialization metadata of the named property.
     */
    @Override
    public void addProperty(final String name, final PropertyInfo propertyInfo)
    {
        // Overwrites the key set by User.addProperty, so a User's phone tag is described with the
        // UserDetails key.
        propertyInfo.key = "com.bridato.lcc.dv.model.UserDetails";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("phone".equals(name))
        {
            propertyInfo.name = "phone";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("email".equals(name))
        {
            propertyInfo.name = "email";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("firstName".equals(name))
        {
            propertyInfo.name = "firstName";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("lastName".equals(name))
        {
            propertyInfo.name = "lastName";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else {
            // Everything else, including "link", goes to Linkable.
            super.addProperty(name, propertyInfo);
        
        }
    }

    /**
     * Returns the property names in serialization order, inherited ones included.
     */
    @Override
    public String[] getTags()
    {
        return propertyNames;
    }  

}
