package com.minonia.storage.configuration;

/**
 * The content types that have their own path rules.
 */
public enum ExcludePathsHelper$ContentType {
    PICTURES,
    VIDEOS,
    MUSIC,
    DOCUMENTS
}
