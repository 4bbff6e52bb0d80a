/*
 * Holds a page of folder and file nodes together with a total count. It is built through the
 * name-keyed addValue and read through getValue. The singular tags folder and file each append one
 * element to their own Vector, while totalCount is a single Long that is replaced on each call.
 * addProperty declares the element types as Folder and File, and the tag list ends with link from
 * Linkable.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class NodeCollection extends Linkable {

    protected Long totalCount;

    protected Vector folders = new Vector();

    protected Vector files = new Vector();

    public NodeCollection (){
        this.type = "NodeCollection";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Folders and files go into separate Vectors, so the order across the two kinds is lost. For
     * example, folder, file, folder leaves two folders and one file. totalCount is stored as given
     * and is not derived from the two sizes.
     */
    @Override
    public final void addValue(final String name, final Object value) {
        if ("totalCount".equals(name)){
            this.totalCount = (Long) value;
        }
        else if ("folder".equals(name)){
            this.folders.addElement(value);
        }
        else if ("file".equals(name)){
            this.files.addElement(value);
        }
        else {
            super.addValue(name, value);
        }
    }

    /**
     * totalCount is null until it is set. The two Vectors start empty and are never null.
     */
    @Override
    public final Object getValue(final String name) {
        if ("totalCount".equals(name)){
            return this.totalCount;
        }
        else if ("folder".equals(name)){
            return this.folders;
        }
        else if ("file".equals(name)){
            return this.files;
        }
        else {
            return super.getValue(name);
        }
    }

    /**
     * totalCount gets flags 16 while the two Vector tags get 8, the same split as in
     * SearchResults.
     */
    @Override
    public final void addProperty(final String name, final PropertyInfo info) {
        info.key = "com.bridato.lcc.dv.model.NodeCollection";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("totalCount".equals(name)){
            info.name = "totalCount";
            info.type = "java.lang.Long";
            info.flags = 16;
        }
        else if ("folder".equals(name)){
            info.name = "folder";
            info.type = "java.util.Vector";
            info.itemType = "com.bridato.lcc.dv.model.Folder";
            info.flags = 8;
        }
        else if ("file".equals(name)){
            info.name = "file";
            info.type = "java.util.Vector";
            info.itemType = "com.bridato.lcc.dv.model.File";
            info.flags = 8;
        }
        else {
            super.addProperty(name, info);
        }
    }


    private static final String[] propertyNames = new String[] {
        "totalCount",
        "folder",
        "file",
        "link",
    };

    @Override
    public final String[] getTags() {
        return this.propertyNames;
    }
}
