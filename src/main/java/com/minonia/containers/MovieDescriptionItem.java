/*
 * Describes a video file: on top of the media item data it keeps a duration string and an
 * in-memory thumbnail bitmap, reports file type "MOVIE" and shows the inherited title.
 */
package com.minonia.containers;

import android.graphics.Bitmap;

import com.minonia.containers.visitors.DescriptionVisitor;

public class MovieDescriptionItem extends MediaDescriptionItem {
    private static final long serialVersionUID = -6689354225321326609L;

    private String mDuration;
    //Thumb nail bitmap of the video
    private transient Bitmap thumbNailBitmap;

    public static final String TYPE = "MOVIE";

    public MovieDescriptionItem() {
        super();
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        mDuration = duration;
    }

    @Override
    public String getDisplayedTitle() {
        return getTitle();
    }

    public void setThumbNailBitmap(Bitmap bitmap) {
        thumbNailBitmap = bitmap;
    }

    public Bitmap getThumbNailBitmap() {
        return thumbNailBitmap;
    }


    @Override
    public void acceptVisitor(DescriptionVisitor v, ContainersViewHolder holder) {
    }

    @Override
    public String getFileType() {
        return TYPE;
    }
}
