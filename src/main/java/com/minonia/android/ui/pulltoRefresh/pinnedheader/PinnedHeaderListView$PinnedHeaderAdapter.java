package com.minonia.android.ui.pulltoRefresh.pinnedheader;

import android.view.View;

/**
 * An adapter whose list shows a pinned section header.
 */
public interface PinnedHeaderListView$PinnedHeaderAdapter {

    int PINNED_HEADER_GONE = 0;
    int PINNED_HEADER_VISIBLE = 1;
    int PINNED_HEADER_PUSHED_UP = 2;

    View getPinnedHeaderView();

    /**
     * @return the view inside the header that takes touches, or null
     */
    View getPinnedHeaderTouchTarget();

    /**
     * @return PINNED_HEADER_GONE, PINNED_HEADER_VISIBLE or PINNED_HEADER_PUSHED_UP
     */
    int getPinnedHeaderState();
}
