/*
 * Describes a gallery album group: it reports the GALLERY_ALBUM group type with key "image-video",
 * shows its collection name as its title and keeps a real element count, where the base item
 * always reports zero. Two albums are equal when their group UIDs match.
 */
package com.minonia.containers;

import com.minonia.containers.visitors.DescriptionVisitor;

public class GalleryAlbumsDescriptionItem extends GroupDescriptionItem {
    private static final long serialVersionUID = -3202465491110172300L;

    @Override
    public void setGroupUID(final String groupUID) {
        mGroupUid = groupUID;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof GalleryAlbumsDescriptionItem) {
            final GalleryAlbumsDescriptionItem gadi = (GalleryAlbumsDescriptionItem) obj;
            // mGroupUid is "" from the base constructor, but setGroupUID(null) would make this
            // comparison throw.
            return mGroupUid.equals(gadi.getGroupUID());
        } else {
            return false;
        }
    }

    /**
     * Unlike the base item, the count is stored and returned as set.
     */
    @Override
    public int getNumberOfElements() {
        return mNumberOfElements;
    }

    @Override
    public String getDisplayedTitle() {
        return getCollectionName();
    }

    @Override
    public void setNumberOfElements(int numberOfElements) {
        mNumberOfElements = numberOfElements;
    }

    @Override
    public GroupDescriptionItemType getGroupDescriptionItemType() {
        return GroupDescriptionItemType.GALLERY_ALBUM;
    }

    @Override
    public String getKeyOfGroupDescriptionItemType() {
        return GROUP_TYPE_GALLERY;
    }

    @Override
    public void acceptVisitor(DescriptionVisitor v, ContainersViewHolder holder) {
    }
}
