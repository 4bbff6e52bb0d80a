package com.minonia.containers;

/**
 * What a timeline groups.
 */
public enum TimelineType {
    PHOTOS,
    VIDEOS
}
