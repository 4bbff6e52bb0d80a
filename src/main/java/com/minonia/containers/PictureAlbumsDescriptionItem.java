/*
 * Describes a picture album as a group item: it stores the group UID and element count in
 * inherited fields, shows the collection name as its title, and reports the PICTURE_ALBUM group
 * type with the key "image".
 */
package com.minonia.containers;

import com.minonia.containers.visitors.DescriptionVisitor;

/**
 * DescriptionItem implementation for Picture group / collection
 * 
 * 
 */
public class PictureAlbumsDescriptionItem extends GroupDescriptionItem {

    private static final long serialVersionUID = 1965752064670156887L;

    @Override
    public void setGroupUID(String uid) {
        mGroupUid = uid;
    }

    /**
     * Two albums are equal only when their group UIDs match, and any object that is not an album
     * is unequal. This item's UID must be set before comparing because it is dereferenced.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PictureAlbumsDescriptionItem) {
            PictureAlbumsDescriptionItem desc = (PictureAlbumsDescriptionItem) o;
            return mGroupUid.equals(desc.getGroupUID());
        } else {
            return false;
        }
    }

    @Override
    public int getNumberOfElements() {
        return mNumberOfElements;
    }

    @Override
    public String getDisplayedTitle() {
        return getCollectionName();
    }

    @Override
    public void setNumberOfElements(int number) {
        this.mNumberOfElements = number;
    }

    @Override
    public void acceptVisitor(DescriptionVisitor visitor, ContainersViewHolder holder) {
    }

    @Override
    public GroupDescriptionItemType getGroupDescriptionItemType() {
        return GroupDescriptionItemType.PICTURE_ALBUM;
    }

    @Override
    public String getKeyOfGroupDescriptionItemType() {
        return "image";
    }


}
