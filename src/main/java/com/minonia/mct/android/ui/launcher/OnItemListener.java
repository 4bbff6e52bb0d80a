package com.minonia.mct.android.ui.launcher;

import com.minonia.mct.ui.adapters.MctSelection;

/**
 * Told when a content row is checked or its info icon is tapped.
 */
public interface OnItemListener {
    void onItemChecked(MctSelection item);

    void onInfoClicked();
}
