package com.minonia.containers;

import android.text.TextUtils;

import com.minonia.containers.visitors.DescriptionVisitor;

/**
 * DescriptionItem implementation for Audio grouped by type : artist / album / genre / playlist
 * 
 * 
 */
public class SongGroupsDescriptionItem extends GroupDescriptionItem {

    public static final String TYPE_ARTISTS = "ARTISTS";

    public static final String TYPE_ALBUMS = "ALBUMS";

    public static final String TYPE_GENRES = "GENRES";

    public static final String TYPE_PLAYLISTS = "PLAYLISTS";

    private static final long serialVersionUID = -8784912608168753490L;

    private final boolean mShowIcon;

    private final String mTypeOfItem;

    private String mImagePath = null;

    private String mAlbumArtPath = null;

    /**
     * Constructor with different types possible
     * 
     * @param typeOfItem be sure to use the corresponding static strings defined in this class
     */
    public SongGroupsDescriptionItem(String typeOfItem) {
        this.mTypeOfItem = typeOfItem;
        // only albums show an icon
        mShowIcon = TYPE_ALBUMS.equals(typeOfItem);
    }

    public String getTypeOfItem() {
        return mTypeOfItem;
    }

    public void setAlbumArtPath(String imagePath) {
        this.mAlbumArtPath = imagePath;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SongGroupsDescriptionItem) {
            SongGroupsDescriptionItem desc = (SongGroupsDescriptionItem) o;
            // The group UID decides equality when both items have one. Otherwise the collection
            // name decides, and when either item also lacks a name, the parent's equals decides.
            if (TextUtils.isEmpty(getGroupUID()) || TextUtils.isEmpty(desc.getGroupUID())) {
                if (TextUtils.isEmpty(getCollectionName()) || TextUtils.isEmpty(desc.getCollectionName())) {
                    return super.equals(o);
                } else {
                    // if the group UID is empty, we need to rely on the collection name
                    return getCollectionName().equals(desc.getCollectionName());
                }

            } else {
                return getGroupUID().equals(desc.getGroupUID());
            }
        } else {
            return false;
        }
    }

    @Override
    public String getDisplayedTitle() {
        return getCollectionName();
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        this.mImagePath = imagePath;
    }

    /**
     * Returns the album art path, built from the thumbnail link builder when one is set
     * 
     * @param useBuilder not used
     */
    public String getAlbumArtPath(boolean useBuilder) {
        // A thumbnail link builder, when set, overrides the stored album art path.
        if (mThumbnailLinkBuilder != null) {
            return mThumbnailLinkBuilder.build();
        }
        return mAlbumArtPath;
    }

    public boolean isPlaylists() {
        // Genres count as playlists here, so genre items also return true.
        return TYPE_PLAYLISTS.equals(mTypeOfItem) || TYPE_GENRES.equals(mTypeOfItem);
    }

    @Override
    public void acceptVisitor(DescriptionVisitor visitor, ContainersViewHolder holder) {
    }

    @Override
    public void setGroupUID(String uid) {
        mGroupUid = uid;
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
    public GroupDescriptionItemType getGroupDescriptionItemType() {
        // Every song group type, artists and albums included, reports MUSIC_PLAYLIST with the key
        // music.
        return GroupDescriptionItemType.MUSIC_PLAYLIST;
    }

    @Override
    public String getKeyOfGroupDescriptionItemType() {
        return "music";
    }

}
