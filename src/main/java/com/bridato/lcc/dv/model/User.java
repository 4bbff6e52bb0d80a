/*
 * Models a user account on top of UserDetails, adding identity, account state, service level,
 * repository count, a nested Usage, contact email and a smart-album switch. addValue, getValue and
 * addProperty each check this class's nine tags first and pass anything else to UserDetails.
 * UserDetails handles phone, email, first name and last name before passing names on to Linkable.
 * getTags lists both layers because it replaces the parent's list rather than merging with it.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class User extends UserDetails
{
    /**
     * This list must repeat the parent's tags. Because getTags overrides UserDetails.getTags, any
     * tag left out here, such as "phone", is absent from the list even though addValue still
     * routes it.
     */
    private static final String[] propertyNames = new String [] { "uid","accountName","notificationMethod","accountStatus",
        "serviceLevel","repositoryCount","usage","contactEmail","smartAlbumEnabled","phone","email","firstName","lastName","link" };

    protected String uid;

    protected String accountName;

    protected String notificationMethod;

    protected String accountStatus;

    protected String serviceLevel;

    protected Integer repositoryCount;

    /**
     * Holds a whole Usage object. addProperty declares it as com.bridato.lcc.dv.model.Usage, so
     * the nested element is described as that class.
     */
    protected Usage usage;

    protected String contactEmail;

    protected Boolean smartAlbumEnabled;

    public User()
    {
        super();
        // Runs after the UserDetails constructor has set type to "UserDetails", so a User ends up
        // with type "User".
        this.type = "User";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Stores a deserialized value under its property name.
     */
    @Override
    public final void addValue(final String name, final Object value)
    {
        // For addValue("lastName", v), none of these branches match, so the call reaches
        // UserDetails.addValue, which stores v in lastName.
        if ("uid".equals(name))
        {
            this.uid = (String)value;
        }
        else if ("accountName".equals(name))
        {
            this.accountName = (String)value;
        }
        else if ("notificationMethod".equals(name))
        {
            this.notificationMethod = (String)value;
        }
        else if ("accountStatus".equals(name))
        {
            this.accountStatus = (String)value;
        }
        else if ("serviceLevel".equals(name))
        {
            this.serviceLevel = (String)value;
        }
        else if ("repositoryCount".equals(name))
        {
            this.repositoryCount = (Integer)value;
        }
        else if ("usage".equals(name))
        {
            // A value that is not a Usage throws ClassCastException.
            this.usage = (Usage)value;
        }
        else if ("contactEmail".equals(name))
        {
            this.contactEmail = (String)value;
        }
        else if ("smartAlbumEnabled".equals(name))
        {
            // Needs a Boolean object; a string such as "true" fails this cast.
            this.smartAlbumEnabled = (Boolean)value;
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
        if ("uid".equals(name))
        {
            return this.uid;
        }
        else if ("accountName".equals(name))
        {
            return this.accountName;
        }
        else if ("notificationMethod".equals(name))
        {
            return this.notificationMethod;
        }
        else if ("accountStatus".equals(name))
        {
            return this.accountStatus;
        }
        else if ("serviceLevel".equals(name))
        {
            return this.serviceLevel;
        }
        else if ("repositoryCount".equals(name))
        {
            return this.repositoryCount;
        }
        else if ("usage".equals(name))
        {
            return this.usage;
        }
        else if ("contactEmail".equals(name))
        {
            return this.contactEmail;
        }
        else if ("smartAlbumEnabled".equals(name))
        {
            return this.smartAlbumEnabled;
        }
        else {
            // Names handled by neither User nor UserDetails continue on to Linkable through
            // UserDetails.getValue.
            return super.getValue(name);

        }
    }

    /**
     * Fills in the serialization metadata of the named property.
     */
    @Override
    public final void addProperty(final String name, final PropertyInfo propertyInfo)
    {
        // Set before the match, but for a delegated tag UserDetails.addProperty sets its own key
        // and namespace, replacing these.
        propertyInfo.key = "com.bridato.lcc.dv.model.User";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("uid".equals(name))
        {
            propertyInfo.name = "uid";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("accountName".equals(name))
        {
            propertyInfo.name = "accountName";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("notificationMethod".equals(name))
        {
            propertyInfo.name = "notificationMethod";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("accountStatus".equals(name))
        {
            propertyInfo.name = "accountStatus";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("serviceLevel".equals(name))
        {
            propertyInfo.name = "serviceLevel";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("repositoryCount".equals(name))
        {
            propertyInfo.name = "repositoryCount";
            propertyInfo.type = "java.lang.Integer";
            propertyInfo.flags = 8;
        }
        else if ("usage".equals(name))
        {
            propertyInfo.name = "usage";
            propertyInfo.type = "com.bridato.lcc.dv.model.Usage";
            propertyInfo.flags = 8;
        }
        else if ("contactEmail".equals(name))
        {
            propertyInfo.name = "contactEmail";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("smartAlbumEnabled".equals(name))
        {
            propertyInfo.name = "smartAlbumEnabled";
            propertyInfo.type = "java.lang.Boolean";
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
        // This is its own static array, not the parent's, so tag changes in UserDetails must also
        // be made here.
        return propertyNames;
    }  

}
