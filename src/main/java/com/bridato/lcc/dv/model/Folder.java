/*
 * Models a folder entry that extends FolderItem with nested folders, nested files and a
 * totalCount. Nested entries arrive one at a time through addValue and are appended to their
 * Vector. For example, a folder given two subfolders and one file ends with folders of size 2 and
 * files of size 1. totalCount is a separate Long that this code never compares with those sizes,
 * and names not declared here go to FolderItem.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Folder extends FolderItem {
    protected Long totalCount;
    protected Vector folders;
    protected Vector files;

    public Folder() {
        folders = new Vector();
        files = new Vector();
        type = "Folder";
        key = "http://dv.bridato.com/ns/1.0";
    }

    @Override
    public final void addValue(String name, Object value) {
        // totalCount must be a Long; an Integer throws ClassCastException, and null clears it.
        if ("totalCount".equals(name))
            totalCount = (Long)value;
        else
        if ("folder".equals(name))
            folders.addElement(value);
        else
        if ("file".equals(name))
            files.addElement(value);
        else
            super.addValue(name, value);
    }

    @Override
    public final Object getValue(String val) {
        if ("totalCount".equals(val))
            return totalCount;
        if ("folder".equals(val))
            return folders;
        if ("file".equals(val))
            return files;
        return super.getValue(val);
    }

    @Override
    public final void addProperty(String key, PropertyInfo property) {
        property.key = "com.bridato.lcc.dv.model.Folder";
        property.namespace = "http://dv.bridato.com/ns/1.0";
        if ("totalCount".equals(key)) {
            property.name = "totalCount";
            property.type = "java.lang.Long";
            // totalCount uses flags 16, while the two lists use 8.
            property.flags = 16;
        } else
        if ("folder".equals(key)) {
            property.name = "folder";
            property.type = "java.util.Vector";
            // Folder names its own class as itemType, so folders can nest inside folders to any
            // depth.
            property.itemType = "com.bridato.lcc.dv.model.Folder";
            property.flags = 8;
        } else
        if ("file".equals(key)) {
            property.name = "file";
            property.type = "java.util.Vector";
            property.itemType = "com.bridato.lcc.dv.model.File";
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
        // This class's three names come first, followed by the same trailing names that File lists
        // after its seventh entry.
        PropertyNames = (new String[] {
            "totalCount", "folder", "file", "name", "parentPath", "author", "size", "versionCreated", "clientAttribute", "systemAttribute", 
            "attachmentAttribute", "changes", "attributesChanged", "deleted", "viewUid", "repository", "uri", "shareAssociation", "commentCount", "version", 
            "fromVersion", "deletionDate", "link"
        });
    }
}
