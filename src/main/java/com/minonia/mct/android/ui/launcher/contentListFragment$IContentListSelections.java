package com.minonia.mct.android.ui.launcher;

/**
 * A host activity of the content list that is told when the selection is sent.
 */
public interface contentListFragment$IContentListSelections {
    void onSelectionsSent(String categorySelection);
}
