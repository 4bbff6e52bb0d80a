package com.minonia.thumbnails;

import android.provider.MediaStore;

/**
 * Size of local thumbnails and the MediaStore kinds they are read with.
 */
public class ThumbnailConfigHelper {

    private final int thumbnailWidth;
    private final int thumbnailHeight;

    public ThumbnailConfigHelper(int thumbnailWidth, int thumbnailHeight) {
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public int getPictureThumbnailKind() {
        return MediaStore.Images.Thumbnails.MINI_KIND;
    }

    /**
     * @return the name of the MediaStore.Video.Thumbnails field giving the video kind
     */
    public String getVideoThumbnailKindName() {
        return "MINI_KIND";
    }
}
