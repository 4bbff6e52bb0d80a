/*
 * Holds one version record's thirteen properties and lets a generic serializer reach them by tag
 * string rather than by field. addValue stores a decoded value and getValue reads it back.
 * addProperty describes each property's name, Java type, namespace and flags, and getTags lists
 * the tags in a fixed order. Any tag these methods don't recognize is passed on to DVObject. All
 * four methods share the same tag strings, so adding a property means updating propertyNames and
 * each of the four branches together.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;

public class Version extends DVObject {
    /**
     * Tag order the serializer gets from getTags; every entry needs a matching branch in addValue,
     * getValue and addProperty, or it falls through to DVObject.
     */
    private static final String[] propertyNames = {"uid", "author", "size", "checksum", "deleted", "creationDate", "type",
            "contentChanged", "attributesChanged", "changes", "uri", "version", "fromVersion"};
    protected String uid;
    protected UserDetails author;
    protected Long size;
    protected String checksum;
    protected Boolean deleted;
    protected Date creationDate;
    /**
     * Named type1 because the inherited type field already holds the class name set in the
     * constructor; the "type" tag reads and writes this field instead.
     */
    protected String type1;
    protected Boolean contentChanged;
    protected Boolean attributesChanged;
    protected Changes changes;
    protected String uri;
    protected Integer version;
    protected Integer fromVersion;

    /**
     * Sets the inherited type and key before any value arrives, so the object is identified as a
     * Version in the model's namespace even when it is empty.
     */
    public Version() {
        this.type = "Version";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    @Override
    public final void addValue(String tag, Object object) {
        if ("uid".equals(tag)) {
            this.uid = (String) object;
        } else if ("author".equals(tag)) {
            this.author = (UserDetails) object;
        } else if ("size".equals(tag)) {
            this.size = (Long) object;
        } else if ("checksum".equals(tag)) {
            this.checksum = (String) object;
        } else if ("deleted".equals(tag)) {
            this.deleted = (Boolean) object;
        } else if ("creationDate".equals(tag)) {
            this.creationDate = (Date) object;
        } else if ("type".equals(tag)) {
            this.type1 = (String) object;
        } else if ("contentChanged".equals(tag)) {
            this.contentChanged = (Boolean) object;
        } else if ("attributesChanged".equals(tag)) {
            this.attributesChanged = (Boolean) object;
        } else if ("changes".equals(tag)) {
            this.changes = (Changes) object;
        } else if ("uri".equals(tag)) {
            this.uri = (String) object;
        } else if ("version".equals(tag)) {
            this.version = (Integer) object;
        } else if ("fromVersion".equals(tag)) {
            this.fromVersion = (Integer) object;
        } else {
            super.addValue(tag, object);
        }
    }

    @Override
    public final Object getValue(String tag) {
        if ("uid".equals(tag)) {
            return this.uid;
        }
        if ("author".equals(tag)) {
            return this.author;
        }
        if ("size".equals(tag)) {
            return this.size;
        }
        if ("checksum".equals(tag)) {
            return this.checksum;
        }
        if ("deleted".equals(tag)) {
            return this.deleted;
        }
        if ("creationDate".equals(tag)) {
            return this.creationDate;
        }
        if ("type".equals(tag)) {
            return this.type1;
        }
        if ("contentChanged".equals(tag)) {
            return this.contentChanged;
        }
        if ("attributesChanged".equals(tag)) {
            return this.attributesChanged;
        }
        if ("changes".equals(tag)) {
            return this.changes;
        }
        if ("uri".equals(tag)) {
            return this.uri;
        }
        if ("version".equals(tag)) {
            return this.version;
        }
        if ("fromVersion".equals(tag)) {
            return this.fromVersion;
        }
        return super.getValue(tag);
    }

    @Override
    public final void addProperty(String tag, PropertyInfo pi) {
        pi.key = "com.bridato.lcc.dv.model.Version";
        pi.namespace = "http://dv.bridato.com/ns/1.0";
        if ("uid".equals(tag)) {
            pi.name = "uid";
            pi.type = "java.lang.String";
            pi.flags = 8;
        } else if ("author".equals(tag)) {
            pi.name = "author";
            pi.type = "com.bridato.lcc.dv.model.UserDetails";
            pi.flags = 8;
        } else if ("size".equals(tag)) {
            pi.name = "size";
            pi.type = "java.lang.Long";
            pi.flags = 8;
        } else if ("checksum".equals(tag)) {
            pi.name = "checksum";
            pi.type = "java.lang.String";
            pi.flags = 8;
        } else if ("deleted".equals(tag)) {
            pi.name = "deleted";
            pi.type = "java.lang.Boolean";
            pi.flags = 8;
        } else if ("creationDate".equals(tag)) {
            pi.name = "creationDate";
            pi.type = "java.util.Date";
            pi.flags = 8;
        } else if ("type".equals(tag)) {
            pi.name = "type";
            pi.type = "java.lang.String";
            pi.flags = 8;
        } else if ("contentChanged".equals(tag)) {
            pi.name = "contentChanged";
            pi.type = "java.lang.Boolean";
            pi.flags = 8;
        } else if ("attributesChanged".equals(tag)) {
            pi.name = "attributesChanged";
            pi.type = "java.lang.Boolean";
            pi.flags = 8;
        } else if ("changes".equals(tag)) {
            pi.name = "changes";
            pi.type = "com.bridato.lcc.dv.model.Changes";
            pi.flags = 8;
        } else if ("uri".equals(tag)) {
            pi.name = "uri";
            pi.type = "java.lang.String";
            pi.flags = 8;
        } else if ("version".equals(tag)) {
            pi.name = "version";
            pi.type = "java.lang.Integer";
            pi.flags = 8;
        } else if ("fromVersion".equals(tag)) {
            pi.name = "fromVersion";
            pi.type = "java.lang.Integer";
            pi.flags = 8;
        } else {
            super.addProperty(tag, pi);
        }
    }

    @Override
    public final String[] getTags() {
        return Version.propertyNames;
    }
}
