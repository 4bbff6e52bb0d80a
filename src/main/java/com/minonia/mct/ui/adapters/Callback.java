package com.minonia.mct.ui.adapters;

/**
 * What the summary list asks the screen: category icons and labels, and the restore state.
 */
public interface Callback {
    int getCategoryIcon(String category, boolean updated);

    String getCategoryLabel(String category);

    String getSpecialCategoryMessage(String category);

    int getSuccessIcon();

    int getWarningIcon();

    void onRestoreStatus(boolean restoreEnded);
}
