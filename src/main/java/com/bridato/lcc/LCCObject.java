package com.bridato.lcc;

import com.bridato.serialization.PropertyInfo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the data-model classes. Subclasses keep their known properties in fields; what they do not
 * know lands here: values in a property bag (written back last) and unknown elements as raw XML tags.
 */
public class LCCObject {
    protected String type;
    protected String key;
    protected Hashtable values;
    protected Vector tags;

    public LCCObject() {
        type = "LCCObject";
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    /** Unknown names are kept in the property bag; a repeated name collects its values in a Vector. */
    public void addValue(String name, Object value) {
        if (values == null) {
            values = new Hashtable();
        }
        Object old = values.get(name);
        if (old == null) {
            values.put(name, value);
        } else if (old instanceof Vector) {
            ((Vector) old).addElement(value);
        } else {
            Vector v = new Vector();
            v.addElement(old);
            v.addElement(value);
            values.put(name, v);
        }
    }

    public Object getValue(String name) {
        return values != null ? values.get(name) : null;
    }

    public Hashtable getValues() {
        return values;
    }

    /** The names of the known properties; none here. */
    public String[] getTags() {
        return new String[0];
    }

    /** Keeps an element no model knows, as XML text. */
    public void addTag(String xml) {
        if (tags == null) {
            tags = new Vector();
        }
        tags.addElement(xml);
    }

    public Vector getUnknownTags() {
        return tags;
    }

    /** Fills in the name, type and flags of a known property; nothing is known here. */
    public void addProperty(String key, PropertyInfo property) {
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(type).append('{');
        String[] names = getTags();
        for (int i = 0; i < names.length; i++) {
            Object v = getValue(names[i]);
            if (v != null && !(v instanceof Vector && ((Vector) v).isEmpty())) {
                sb.append(names[i]).append('=').append(v).append(' ');
            }
        }
        if (values != null) {
            sb.append(values);
        }
        return sb.append('}').toString();
    }
}
