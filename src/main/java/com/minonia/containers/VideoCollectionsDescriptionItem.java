/*
 * Describes a video collection as a group item: it keeps the group UID and element count in
 * inherited fields, titles itself with the collection name, and reports the VIDEO_PLAYLIST group
 * type under the key "video".
 */
package com.minonia.containers;

import com.minonia.containers.visitors.DescriptionVisitor;

/**
 * DescriptionItem implementation for Video Collection
 * 
 */
public class VideoCollectionsDescriptionItem extends GroupDescriptionItem {

    private static final long serialVersionUID = -267553109447857316L;

    /**
     * Only another video collection with the same group UID is equal. The UID of this item must be
     * set first, as it is dereferenced directly.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof VideoCollectionsDescriptionItem) {
            VideoCollectionsDescriptionItem desc = (VideoCollectionsDescriptionItem) o;
            return mGroupUid.equals(desc.getGroupUID());
        } else {
            return false;
        }
    }


    @Override
       public void setGroupUID(String uid) {
           mGroupUid = uid;
       }

    @Override
    public String getDisplayedTitle() {
        return getCollectionName();
    }

    @Override
    public int getNumberOfElements() {
        return mNumberOfElements;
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
        return GroupDescriptionItemType.VIDEO_PLAYLIST;
    }

    @Override
    public String getKeyOfGroupDescriptionItemType() {
        return "video";
    }


}
