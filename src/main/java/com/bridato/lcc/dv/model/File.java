/*
 * Models a file entry that adds checksums, an extension, a content token, two Boolean state fields
 * and a list of file attributes on top of FolderItem. Single fields are replaced on each addValue,
 * while fileAttribute values accumulate in a Vector that getValue returns whole. addProperty
 * describes the names declared here and passes the rest to FolderItem. getTags lists those names
 * first, then the names this class passes on. Within this package File means this class, so
 * java.io.File needs its qualified name here.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class File extends FolderItem {
    protected String checksum;
    protected String extension;
    protected String contentToken;
    protected Boolean contentAccessible;
    protected String baseChecksum;
    protected Boolean contentChanged;
    /**
     * Created in the constructor so getValue("fileAttribute") returns an empty Vector, not null,
     * before any attribute arrives.
     */
    protected Vector fileAttributes;

    public File() {
        fileAttributes = new Vector();
        type = "File";
        key = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Only checksum and contentToken have setters; the other fields are written through addValue.
     */
    public final void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public final void setContentToken(String contentToken) {
        this.contentToken = contentToken;
    }

    @Override
    public final void addValue(String name, Object value) {
        // Only this class's seven names are matched here. Every other name, including those listed
        // after "contentChanged" in PropertyNames, goes to super. The casts throw
        // ClassCastException on a mismatched type, for example a String for contentAccessible.
        if ("checksum".equals(name))
            checksum = (String)value;
        else
        if ("extension".equals(name))
            extension = (String)value;
        else
        if ("fileAttribute".equals(name))
            fileAttributes.addElement(value);
        else
        if ("contentToken".equals(name))
            contentToken = (String)value;
        else
        if ("contentAccessible".equals(name))
            contentAccessible = (Boolean)value;
        else
        if ("baseChecksum".equals(name))
            baseChecksum = (String)value;
        else
        if ("contentChanged".equals(name))
            contentChanged = (Boolean)value;
        else
            super.addValue(name, value);
    }

    @Override
    public final Object getValue(String val) {
        if ("checksum".equals(val))
            return checksum;
        if ("extension".equals(val))
            return extension;
        // This returns the live Vector, so changes a caller makes to it show up in this object.
        if ("fileAttribute".equals(val))
            return fileAttributes;
        if ("contentToken".equals(val))
            return contentToken;
        if ("contentAccessible".equals(val))
            return contentAccessible;
        if ("baseChecksum".equals(val))
            return baseChecksum;
        if ("contentChanged".equals(val))
            return contentChanged;
        return super.getValue(val);
    }

    @Override
    public final void addProperty(String key, PropertyInfo property) {
        // key and namespace are set before the tests, so for names not declared here FolderItem
        // receives a PropertyInfo that already carries this class's key and namespace.
        property.key = "com.bridato.lcc.dv.model.File";
        property.namespace = "http://dv.bridato.com/ns/1.0";
        if ("checksum".equals(key)) {
            property.name = "checksum";
            property.type = "java.lang.String";
            // All seven fields here use flags 8, the Boolean ones included, whereas
            // ContentChallenge's fields use 16.
            property.flags = 8;
        } else
        if ("extension".equals(key)) {
            property.name = "extension";
            property.type = "java.lang.String";
            property.flags = 8;
        } else
        if ("fileAttribute".equals(key)) {
            property.name = "fileAttribute";
            property.type = "java.util.Vector";
            // Elements are described as Attribute, but addValue appends whatever object it is
            // given.
            property.itemType = "com.bridato.lcc.dv.model.Attribute";
            property.flags = 8;
        } else
        if ("contentToken".equals(key)) {
            property.name = "contentToken";
            property.type = "java.lang.String";
            property.flags = 8;
        } else
        if ("contentAccessible".equals(key)) {
            property.name = "contentAccessible";
            property.type = "java.lang.Boolean";
            property.flags = 8;
        } else
        if ("baseChecksum".equals(key)) {
            property.name = "baseChecksum";
            property.type = "java.lang.String";
            property.flags = 8;
        } else
        if ("contentChanged".equals(key)) {
            property.name = "contentChanged";
            property.type = "java.lang.Boolean";
            property.flags = 8;
        } else
            super.addProperty(key, property);
    }

    private static final String PropertyNames[];

    @Override
    public final String[] getTags() {
        return PropertyNames;
    }

    static  {
        // The first seven entries are this class's own names, in the order addValue tests them.
        // Folder's array ends with the same twenty trailing names in the same order.
        PropertyNames = (new String[] {
            "checksum", "extension", "fileAttribute", "contentToken", "contentAccessible", "baseChecksum", "contentChanged", "name", "parentPath", "author", 
            "size", "versionCreated", "clientAttribute", "systemAttribute", "attachmentAttribute", "changes", "attributesChanged", "deleted", "viewUid", "repository", 
            "uri", "shareAssociation", "commentCount", "version", "fromVersion", "deletionDate", "link"
        });
    }
}
