package com.minonia.storage.configuration;

/**
 * Include and exclude path rules per content type, each a list of rule definitions.
 */
public interface PathsConfig {

    String getPicturesIncludePaths();

    String getPicturesExcludePaths();

    String getVideosIncludePaths();

    String getVideosExcludePaths();

    String getMusicIncludePaths();

    String getMusicExcludePaths();

    String getDocumentsIncludePaths();

    String getDocumentsExcludePaths();
}
