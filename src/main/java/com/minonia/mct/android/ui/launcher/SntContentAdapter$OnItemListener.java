package com.minonia.mct.android.ui.launcher;

import com.minonia.mct.ui.adapters.MctSelection;

/**
 * The content list's listener: a checked row updates the selection, the info icon asks for the
 * transfer dialog.
 */
public interface SntContentAdapter$OnItemListener extends OnItemListener {
    void onItemCheckedChanged(MctSelection selectionItem);

    void onTransferDialogRequested();

    @Override
    default void onItemChecked(MctSelection item) {
        onItemCheckedChanged(item);
    }

    @Override
    default void onInfoClicked() {
        onTransferDialogRequested();
    }
}
