package com.minonia.containers;

/**
 * The transfer state of a content item.
 */
public enum DescriptionItemState {
    UNDEFINED,
    PENDING,
    UPLOADED,
    DOWNLOADED,
    FAILED
}
