package com.minonia.mct.sdk.interfaces;

import com.minonia.mct.sdk.transfer.ProgressInfo;

/**
 * Progress of a restore, overall and per category.
 */
public interface TransferProgress {
    void onStart();

    void onCategoryStart(String category);

    void onCategoryProgress(String category, ProgressInfo progressInfo);

    void onCategoryEnd(String category);

    void onEnd();

    void onError(Exception e);

    void onCategoryError(String category, Exception e);

    default void onProgress(String category, ProgressInfo progressInfo) {
        onCategoryProgress(category, progressInfo);
    }

    default void onError(String category, Exception e) {
        onCategoryError(category, e);
    }

    default void start() {
        onStart();
    }

    default void startCategory(String category) {
        onCategoryStart(category);
    }

    default void finishCategory(String category) {
        onCategoryEnd(category);
    }

    default void categoryFailed(String category, Exception e) {
        onCategoryError(category, e);
    }

    default void finish() {
        onEnd();
    }
}
