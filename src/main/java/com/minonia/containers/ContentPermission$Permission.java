package com.minonia.containers;

/**
 * What may be done with a content item.
 */
public enum ContentPermission$Permission {
    NONE,
    VIEW,
    SHARE,
    BLOCK
}
