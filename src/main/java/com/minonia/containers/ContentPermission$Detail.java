package com.minonia.containers;

/**
 * Why a content item's permission is limited.
 */
public enum ContentPermission$Detail {
    NONE,
    COPYRIGHT,
    VIRUS,
    PENDING
}
