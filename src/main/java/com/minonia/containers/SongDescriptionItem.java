/*
 * Describes a single song: it holds duration, track, image and album-art paths plus an artist
 * flag, and bases its identity on the file's id path. hashCode and equals work together, since
 * songs compare equal exactly when their hash codes match.
 */
package com.minonia.containers;

import android.text.TextUtils;

import com.minonia.containers.visitors.DescriptionVisitor;

/**
 * DescriptionItem implementation for Audio type
 * 
 */
public class SongDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = 2515110184580528888L;

    public static final String TYPE = "SONG";

    private String mLenghtTime;

    private String mImagePath;
    
    private String mTrack;

    private boolean mArtistItem;

    public String getLenghtTime() {
        return mLenghtTime;
    }

    public void setLenghtTime(String mLenghtTime) {
        this.mLenghtTime = mLenghtTime;
    }

    public void setImagePath(String imagePath) {
        this.mImagePath = imagePath;
    }

    public String getImagePath() {
        return mImagePath;
    }

    @Override
    public void acceptVisitor(DescriptionVisitor visitor, ContainersViewHolder holder) {
    }

    @Override
    public void acceptVisitor(DescriptionVisitor visitor, ContainersViewHolder holder, boolean classicMode) {
    }

    @Override
    public String getFileType() {
        return TYPE;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getDisplayedTitle() {
        return getTitle();
    }
    
    private String mAlbumArtPath;
    
    public void setAlbumArtPath(String albumArtPath) {
        mAlbumArtPath = albumArtPath;
    }

    /**
     * A thumbnail link builder, when present, takes precedence, and the stored album-art path is
     * returned only when no builder is set.
     */
    public String getAlbumArtPath() {
        if (mThumbnailLinkBuilder != null) {
            return mThumbnailLinkBuilder.build();
        }
        return mAlbumArtPath;
    }

    public void setTrack(String track) {
        mTrack = track;
    }

    public String getTrack() {
        return mTrack;
    }

    private int mHashCode;

    /**
     * The hash is cached from the id path's hash. While the id path is empty, the superclass hash
     * is returned without caching, so a path set later still takes effect.
     */
    @Override
    public int hashCode() {
        if (mHashCode == 0) {
            if (TextUtils.isEmpty(getIdPathFile())) {
                return super.hashCode();
            } else {
                mHashCode = getIdPathFile().hashCode();
            }
        }

        return mHashCode;
    }

    /**
     * Another song counts as equal when its hashCode matches this one, so two songs with the same
     * non-empty id path are equal. Any other object goes to the superclass check.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SongDescriptionItem) {
            return o.hashCode() == hashCode();
        } else {
            return super.equals(o);
        }
    }

    public void setArtistItem(boolean isArtistItem) {
        this.mArtistItem = isArtistItem;
    }

    /**
     * @return true if this item is flagged as an artist item
     */
    public boolean isArtistItem() {
        return mArtistItem;
    }
}
