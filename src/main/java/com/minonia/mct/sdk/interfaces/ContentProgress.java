package com.minonia.mct.sdk.interfaces;

import com.minonia.mct.sdk.transfer.ProgressInfo;

/**
 * Progress of an extraction or a download, overall and per category. Every callback is optional.
 */
public interface ContentProgress {
    default void onStart() {
    }

    default void onProgress(ProgressInfo progressInfo) {
    }

    default void onComplete() {
    }

    default void onError(Exception e) {
    }

    default void onCategoryProgress(String category, ProgressInfo progressInfo) {
    }

    default void onCategoryComplete(String category, long count) {
    }

    default void onCategoryError(String category, Exception e) {
    }

    // The per-category callbacks under the names the extractors and settings helpers call.
    default void onProgress(String category, ProgressInfo progressInfo) {
        onCategoryProgress(category, progressInfo);
    }

    default void onComplete(String category, long count) {
        onCategoryComplete(category, count);
    }

    default void onError(String category, Exception e) {
        onCategoryError(category, e);
    }

    default void onProgress(String path, long count) {
    }

    default void onFinish() {
    }
}
