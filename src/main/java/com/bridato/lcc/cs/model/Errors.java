/*
 * Collects repeated error elements into one list of Error objects. addValue appends each error
 * value to a Vector created in the constructor, and getValue hands back that Vector. addProperty
 * declares the tag as a Vector of Error items so the reader knows which class to build for each
 * one.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Errors extends CSObject {
    private static final String[] propertyNames = new String[] { "error"};
    protected Vector error;
    

    public Errors() {
        super();
        // Created here so that addValue can append without a null check.
        error =  new Vector();

        type = "Errors";
        key = "http://cloud.share.bridato.com/ns/1.0";
    }
    
    @Override
    public final void addValue(final String tag, final Object aValue) {
        if ("error".equals(tag)) {
            // Appends rather than replaces, so each repeated error tag adds one item; two error
            // elements give a Vector of size two. Values are stored without a cast.
            this.error.addElement( aValue);
        } else {
            super.addValue(tag, aValue);
        }
    }

    @Override
    public final Object getValue(final String tag) {
        Object value = null;

        if ("error".equals(tag)) {
            // Returns the live Vector, so changes the caller makes to it show in this object.
            value = this.error;
        } else {
            value = super.getValue(tag);
        }
        return value;
    }

    @Override
    public final void addProperty(final String tag, PropertyInfo aInfo) {
         aInfo.key = "com.bridato.lcc.cs.model.Errors";
         aInfo.namespace = "http://cloud.share.bridato.com/ns/1.0";

        if ("error".equals(tag)) {
            PropertyInfo info = aInfo;
            info.name = "error";
            // type names the container and itemType the element class, which is how a single tag
            // yields a list of Error objects.
            info.type = "java.util.Vector";
            info.itemType = "com.bridato.lcc.cs.model.Error";
            info.flags = 8;
        } else {
            super.addProperty(tag, aInfo);
        }
    }

    @Override
    public final String[] getTags() {
        return Errors.propertyNames;
    }
}
