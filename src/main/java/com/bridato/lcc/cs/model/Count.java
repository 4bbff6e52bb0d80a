/*
 * Holds a single integer under the tag value and reads and writes it by tag name. addValue and
 * getValue route the value tag to the field and pass every other tag to the inherited handling.
 * addProperty describes the value tag and defers the rest to CSObject, and getTags lists the one
 * tag.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

public class Count extends CSObject {
    /**
     * Returned as is by getTags, so this array decides which tags a caller iterates over.
     */
    private static final String[] propertyNames = new String[] { "value"};
    
    protected java.lang.Integer  value;
      

    public Count() {
        super();

        type = "Count";
        key = "http://cloud.share.bridato.com/ns/1.0";
    }
    
    @Override
    public final void addValue(final String tag, final Object aValue) {
        if ("value".equals(tag)) {
            // The cast throws ClassCastException if anything but an Integer arrives; null is
            // stored as is.
            this.value = (java.lang.Integer )aValue;
        } else {
            super.addValue(tag, aValue);
        }
    }

    @Override
    public final Object getValue(final String tag) {
        Object value = null;

        // Returns the Integer object itself, which may be null if the value was never set.
        if ("value".equals(tag)) {
            value = this.value;
        } else {
            value = super.getValue(tag);
        }
        return value;
    }

    @Override
    public final void addProperty(final String tag, PropertyInfo aInfo) {
         // Key and namespace are set before branching, so even a tag passed on to CSObject comes
         // back with them naming Count.
         aInfo.key = "com.bridato.lcc.cs.model.Count";
         aInfo.namespace = "http://cloud.share.bridato.com/ns/1.0";

        if ("value".equals(tag)) {
            PropertyInfo info = aInfo;
            info.name = "value";
            info.type = "java.lang.Integer";
            info.flags = 8;
        } else {
            super.addProperty(tag, aInfo);
        }
    }

    @Override
    public final String[] getTags() {
        // Returns the shared static array, so a caller that modifies it changes the tag list for
        // every instance.
        return Count.propertyNames;
    }
}
