package com.minonia.containers;

/**
 * The kinds of item groups.
 */
public enum GroupDescriptionItemType {
    PICTURE_ALBUM,
    GALLERY_ALBUM,
    MUSIC_PLAYLIST,
    VIDEO_PLAYLIST,
    TIME_LINE
}
