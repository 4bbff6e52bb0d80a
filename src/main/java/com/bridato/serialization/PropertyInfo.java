/*
 * Holds the description of one property: its name, namespace, key, declared type, item type, flags
 * and multiplicity. DataModelSerializer passes it to LCCObject.addProperty and then reads it to
 * choose how to parse or write a value.
 */
package com.bridato.serialization;

public class PropertyInfo {
    public static final PropertyInfo DEFAULT;
    public int flags;
    public String itemType;
    public String key;
    public String name;
    public String namespace;
    public boolean multiple;
    public String type;

    public PropertyInfo() {
        type = "java.lang.Object";
    }

    /**
     * Equality rests only on name, namespace and key, each matching when both are null or both are
     * equal strings; type, itemType, flags and multiple are ignored.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof PropertyInfo))
            return false;
        PropertyInfo pi = (PropertyInfo)obj;
        if ((name != null || pi.name != null) && (name == null || pi.name == null || !name.equals(pi.name)))
            return false;
        if ((namespace != null || pi.namespace != null) && (namespace == null || pi.namespace == null || !namespace.equals(pi.namespace)))
            return false;
        if ((key != null || pi.key != null) && (key == null || pi.key == null || !key.equals(pi.key)))
            return false;
        else
            return true;
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public Object clone() {
        PropertyInfo pi = new PropertyInfo();
        pi.name = name;
        pi.namespace = namespace;
        pi.flags = flags;
        pi.type = type;
        pi.multiple = multiple;
        pi.itemType = itemType;
        pi.key = key;
        return pi;
    }

    /**
     * Example: namespace "ns", name "title" and no key give "ns:title (null)"; hashCode hashes
     * this text, so objects that are equal also share a hash code.
     */
    public String toString() {
        return (new StringBuilder()).append(namespace).append(":").append(name).append(" (").append(key).append(")").toString();
    }

    static {
        DEFAULT = new PropertyInfo();
    }
}
