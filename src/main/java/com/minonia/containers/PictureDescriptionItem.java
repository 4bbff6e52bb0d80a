/*
 * Describes a single picture file: it adds a resolution string, per-item sort info and an
 * in-memory thumbnail to the inherited media fields, and reports the file type "PICTURE".
 */
package com.minonia.containers;

import android.graphics.Bitmap;

import com.minonia.containers.visitors.DescriptionVisitor;

/**
 * Implementation of DescriptionItem concept for Picture file type
 * 
 */
public class PictureDescriptionItem extends MediaDescriptionItem {

    private static final long serialVersionUID = -3909462340379309609L;
    private String mResolution;

    public static final String TYPE = "PICTURE";

    public String getResolution() {
        return mResolution;
    }

    public void setResolution(String resolution) {
        this.mResolution = resolution;
    }

    @Override
    public void acceptVisitor(DescriptionVisitor visitor, ContainersViewHolder holder) {
    }

    @Override
    public String getFileType() {
        return TYPE;
    }

    /**
     * Hands the inherited size and the stored resolution to the formatter, so the resolution
     * passed here is null until setResolution has been called.
     */
    public String getFormattedSizeAndResolution(DetailFormatter formatter) {
        return formatter.formatSizeAndResolution(getSize(), mResolution);
    }

    private SortInfo mSortInfo;

    @Override
    public void setSortInfo(SortInfo sortInfo) {
        this.mSortInfo = sortInfo;
    }

    @Override
    public SortInfo getSortInfo() {
        return mSortInfo;
    }

    @Override
    public String getDisplayedTitle() {
        return getTitle();
    }

    // not serialized
    private transient Bitmap thumbNailBitmap;

    /**
     * The thumbnail field is transient, so it is null after deserialization and must be set again
     * before it can be shown.
     */
    public void setThumbNailBitmap(Bitmap bitmap) {
        this.thumbNailBitmap = bitmap;
    }

    public Bitmap getThumbNailBitmap() {
        return thumbNailBitmap;
    }
}
