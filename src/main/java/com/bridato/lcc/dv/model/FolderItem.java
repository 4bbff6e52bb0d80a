/*
 * Holds one folder item's fields and exposes them through a protocol keyed by tag name: addValue
 * stores a value under a tag, getValue reads it back, addProperty fills a PropertyInfo with the
 * Java type, element type and flags for that tag, and getTags lists the tags in order. Each method
 * checks this class's own tags first and passes any other name to Linkable, which handles link and
 * then defers to DVObject. Scalar tags replace their field on every call. The five repeating tags
 * (clientAttribute, systemAttribute, attachmentAttribute, viewUid, shareAssociation) each append
 * to a Vector. The same tag strings have to stay in step across all four methods.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

public class FolderItem extends Linkable {

    protected Changes changes;

    protected Boolean attributesChanged;

    protected Boolean deleted;

    /**
     * Gets one element for each viewUid tag passed to addValue. addProperty declares the items as
     * ViewMember, but addValue appends any object without checking its type.
     */
    protected Vector viewUids = new Vector();

    protected String repository;

    protected String uri;

    protected Vector shareAssociations = new Vector();

    protected Integer commentCount;

    protected Integer version;

    protected Integer fromVersion;

    protected Date deletionDate;

    protected String name;

    protected String parentPath;

    protected UserDetails author;

    protected Long size;

    protected Date versionCreated;

    /**
     * This field is never reassigned here, so getValue always returns this same Vector instance,
     * and anything a caller changes through it shows up in the item.
     */
    protected Vector clientAttributes = new Vector();

    protected Vector systemAttributes = new Vector();

    protected Vector attachmentAttributes = new Vector();

    /**
     * Linkable's constructor runs first and sets type to "Linkable". These assignments then
     * overwrite it, so a new FolderItem reports type "FolderItem".
     */
    public FolderItem (){
        this.type = "FolderItem";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    public final void setName(final String n) {
        this.name = n;
    }

    public final void setParentPath(final String pPath) {
        this.parentPath = pPath;
    }

    public final void setSize(final Long s) {
        this.size = s;
    }

    /**
     * Each tag name maps to one field. A cast throws ClassCastException when the value has the
     * wrong type, for example a String passed for size, which must be a Long. A null name matches
     * no branch, because the literal is the receiver of equals, so it falls through to
     * super.addValue. The method is not final, so a subclass can add tags and fall back here for
     * the rest.
     */
    @Override
    public void addValue(final String name, final Object value) {
        if ("name".equals(name)){
            this.name = (String) value;
        }
        else if ("parentPath".equals(name)){
            this.parentPath = (String) value;
        }
        else if ("author".equals(name)){
            this.author = (UserDetails) value;
        }
        else if ("size".equals(name)){
            this.size = (Long) value;
        }
        else if ("versionCreated".equals(name)){
            this.versionCreated = (Date) value;
        }
        else if ("clientAttribute".equals(name)){
            this.clientAttributes.addElement(value);
        }
        else if ("systemAttribute".equals(name)){
            this.systemAttributes.addElement(value);
        }
        else if ("attachmentAttribute".equals(name)){
            this.attachmentAttributes.addElement(value);
        }
        else if ("changes".equals(name)){
            this.changes = (Changes) value;
        }
        else if ("attributesChanged".equals(name)){
            this.attributesChanged = (Boolean) value;
        }
        else if ("deleted".equals(name)){
            this.deleted = (Boolean) value;
        }
        else if ("viewUid".equals(name)){
            this.viewUids.addElement(value);
        }
        else if ("repository".equals(name)){
            this.repository = (String) value;
        }
        else if ("uri".equals(name)){
            this.uri = (String) value;
        }
        else if ("shareAssociation".equals(name)){
            this.shareAssociations.addElement(value);
        }
        else if ("commentCount".equals(name)){
            this.commentCount = (Integer) value;
        }
        else if ("version".equals(name)){
            this.version = (Integer) value;
        }
        else if ("fromVersion".equals(name)){
            this.fromVersion = (Integer) value;
        }
        else if ("deletionDate".equals(name)){
            this.deletionDate = (Date) value;
        }
        else {
            super.addValue(name, value);
        }
    }

    /**
     * For a repeating tag, the singular tag name returns the whole Vector, not one element. Scalar
     * tags return null until addValue or a setter has stored a value.
     */
    @Override
    public Object getValue(final String name) {
        if ("name".equals(name)){
            return this.name;
        }
        else if ("parentPath".equals(name)){
            return this.parentPath;
        }
        else if ("author".equals(name)){
            return this.author;
        }
        else if ("size".equals(name)){
            return this.size;
        }
        else if ("versionCreated".equals(name)){
            return this.versionCreated;
        }
        else if ("clientAttribute".equals(name)){
            return this.clientAttributes;
        }
        else if ("systemAttribute".equals(name)){
            return this.systemAttributes;
        }
        else if ("attachmentAttribute".equals(name)){
            return this.attachmentAttributes;
        }
        else if ("changes".equals(name)){
            return this.changes;
        }
        else if ("attributesChanged".equals(name)){
            return this.attributesChanged;
        }
        else if ("deleted".equals(name)){
            return this.deleted;
        }
        else if ("viewUid".equals(name)){
            return this.viewUids;
        }
        else if ("repository".equals(name)){
            return this.repository;
        }
        else if ("uri".equals(name)){
            return this.uri;
        }
        else if ("shareAssociation".equals(name)){
            return this.shareAssociations;
        }
        else if ("commentCount".equals(name)){
            return this.commentCount;
        }
        else if ("version".equals(name)){
            return this.version;
        }
        else if ("fromVersion".equals(name)){
            return this.fromVersion;
        }
        else if ("deletionDate".equals(name)){
            return this.deletionDate;
        }
        else {
            return super.getValue(name);
        }
    }

    /**
     * key and namespace are written before the name is dispatched, so every tag handled here
     * reports this class, and every one of them gets flags 8. The Vector tags also set itemType to
     * the element class. For example, clientAttribute yields type java.util.Vector with item type
     * Attribute.
     */
    @Override
    public void addProperty(final String name, final PropertyInfo info) {
        info.key = "com.bridato.lcc.dv.model.FolderItem";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("name".equals(name)){
            info.name = "name";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("parentPath".equals(name)){
            info.name = "parentPath";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("author".equals(name)){
            info.name = "author";
            info.type = "com.bridato.lcc.dv.model.UserDetails";
            info.flags = 8;
        }
        else if ("size".equals(name)){
            info.name = "size";
            info.type = "java.lang.Long";
            info.flags = 8;
        }
        else if ("versionCreated".equals(name)){
            info.name = "versionCreated";
            info.type = "java.util.Date";
            info.flags = 8;
        }
        else if ("clientAttribute".equals(name)){
            info.name = "clientAttribute";
            info.type = "java.util.Vector";
            info.itemType = "com.bridato.lcc.dv.model.Attribute";
            info.flags = 8;
        }
        else if ("systemAttribute".equals(name)){
            info.name = "systemAttribute";
            info.type = "java.util.Vector";
            info.itemType = "com.bridato.lcc.dv.model.Attribute";
            info.flags = 8;
        }
        else if ("attachmentAttribute".equals(name)){
            info.name = "attachmentAttribute";
            info.type = "java.util.Vector";
            info.itemType = "com.bridato.lcc.dv.model.AttachmentAttribute";
            info.flags = 8;
        }
        else if ("changes".equals(name)){
            info.name = "changes";
            info.type = "com.bridato.lcc.dv.model.Changes";
            info.flags = 8;
        }
        else if ("attributesChanged".equals(name)){
            info.name = "attributesChanged";
            info.type = "java.lang.Boolean";
            info.flags = 8;
        }
        else if ("deleted".equals(name)){
            info.name = "deleted";
            info.type = "java.lang.Boolean";
            info.flags = 8;
        }
        else if ("viewUid".equals(name)){
            info.name = "viewUid";
            info.type = "java.util.Vector";
            info.itemType = "com.bridato.lcc.dv.model.ViewMember";
            info.flags = 8;
        }
        else if ("repository".equals(name)){
            info.name = "repository";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("uri".equals(name)){
            info.name = "uri";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("shareAssociation".equals(name)){
            info.name = "shareAssociation";
            info.type = "java.util.Vector";
            info.itemType = "com.bridato.lcc.dv.model.ShareAssociation";
            info.flags = 8;
        }
        else if ("commentCount".equals(name)){
            info.name = "commentCount";
            info.type = "java.lang.Integer";
            info.flags = 8;
        }
        else if ("version".equals(name)){
            info.name = "version";
            info.type = "java.lang.Integer";
            info.flags = 8;
        }
        else if ("fromVersion".equals(name)){
            info.name = "fromVersion";
            info.type = "java.lang.Integer";
            info.flags = 8;
        }
        else if ("deletionDate".equals(name)){
            info.name = "deletionDate";
            info.type = "java.util.Date";
            info.flags = 8;
        }
        else {
            super.addProperty(name, info);
        }
    }


    /**
     * The tags follow the order of the field declarations and end with link, which is inherited
     * from Linkable. A tag that is missing here is not listed by getTags, even though the dispatch
     * methods accept it.
     */
    private static final String[] propertyNames = new String[] {
        "name",
        "parentPath",
        "author",
        "size",
        "versionCreated",
        "clientAttribute",
        "systemAttribute",
        "attachmentAttribute",
        "changes",
        "attributesChanged",
        "deleted",
        "viewUid",
        "repository",
        "uri",
        "shareAssociation",
        "commentCount",
        "version",
        "fromVersion",
        "deletionDate",
        "link",
    };

    /**
     * Returns the shared static array itself, so every instance hands out the same array, and a
     * caller writing into it changes the list for all FolderItems.
     */
    @Override
    public String[] getTags() {
        return this.propertyNames;
    }
}
