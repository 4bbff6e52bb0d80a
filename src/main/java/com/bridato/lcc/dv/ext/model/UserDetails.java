/*
 * Holds a user's phone, email, first and last name as a model object whose fields are read and
 * written by property name. addValue and getValue map the four names to fields through a chain of
 * string tests and hand any other name to the superclass. addProperty fills a PropertyInfo with
 * the same names and a String type. getTags lists the names a caller can iterate, including
 * "link", which only the superclass handles.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

public class UserDetails extends Linkable {

    /**
     * Returned as-is by getTags; the first four names are handled in this class, and "link" falls
     * through to the superclass in each accessor.
     */
    private static final String[] propertyNames = {
            "phone", "email", "firstName", "lastName", "link"
    };
    protected java.lang.String phone;
    protected java.lang.String email;
    protected java.lang.String firstName;
    protected java.lang.String lastName;

    public UserDetails() {
        super();
        // type and key are assigned after super() returns, so these values override anything the
        // superclass constructor sets.
        type = "UserDetails";
        key = "http://playlist.dv.bridato.com/ns/1.0";
    }

    /**
     * For the four own names the value is cast to String, so a non-String value throws
     * ClassCastException and null clears the field.
     */
    @Override
    public final void addValue(String name, Object value) {
        if ("phone".equals(name)) {
            this.phone = (String) value;
        } else if ("email".equals(name)) {
            this.email = (String) value;
        } else if ("firstName".equals(name)) {
            this.firstName = (String) value;
        } else if ("lastName".equals(name)) {
            this.lastName = (String) value;
        } else {
            super.addValue(name, value);
        }
    }

    @Override
    public final Object getValue(String name) {
        if ("phone".equals(name)) {
            return phone;
        } else if ("email".equals(name)) {
            return email;
        } else if ("firstName".equals(name)) {
            return firstName;
        } else if ("lastName".equals(name)) {
            return lastName;
        } else {
            return super.getValue(name);
        }
    }

    @Override
    public final void addProperty(String name, PropertyInfo info) {
        // key and namespace are written before the name test, so they are already set even when
        // the name is passed on to the superclass.
        info.key = "com.bridato.lcc.dv.ext.model.UserDetails";
        info.namespace = "http://playlist.dv.bridato.com/ns/1.0";
        if ("phone".equals(name)) {
            info.name = "phone";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("email".equals(name)) {
            info.name = "email";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("firstName".equals(name)) {
            info.name = "firstName";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("lastName".equals(name)) {
            info.name = "lastName";
            info.type = "java.lang.String";
            info.flags = 8;
        } else {
            super.addProperty(name, info);
        }
    }

    @Override
    public final String[] getTags() {
        return propertyNames;
    }
}
