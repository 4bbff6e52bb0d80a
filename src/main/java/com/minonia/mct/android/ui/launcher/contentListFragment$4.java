/*
 * Forwards row events from the content adapter to contentListFragment. Checkbox changes are
 * recorded in selectionsByKey and the size estimate is refreshed; dialog requests open the
 * transfer dialog.
 */
package com.minonia.mct.android.ui.launcher;

import com.minonia.mct.ui.adapters.MctSelection;

class contentListFragment$4 implements SntContentAdapter$OnItemListener {
    final contentListFragment fragment;

    contentListFragment$4(contentListFragment mctcontentListfragment) {
        this.fragment = mctcontentListfragment;
    }

    @Override
    public final void onItemCheckedChanged(MctSelection selectionItem) {
        boolean isChecked = false;
        if (selectionItem.isSelectable()) {
            isChecked = selectionItem.isChecked();
            selectionItem.setChecked(isChecked);
            if (!"messages.sync".equals(selectionItem.getKey())) {
                this.fragment.log.logDebug("contentListFragment", "OnItemCheckedChanged(): itemkey=%s, checked=%b, timespan=%d", selectionItem.getKey(), Boolean.valueOf(isChecked), Integer.valueOf(-1));
            }
        }
        // Stored even for unselectable items, replacing any earlier entry with the same key.
        // updateAdapterDataSet later keeps this stored choice instead of its count-based default.
        this.fragment.selectionsByKey.put(selectionItem.getKey(), selectionItem);

        // Call getEstSize to get updated estimated size
        this.fragment.updateEstimatedSize();
    }

    @Override
    public final void onTransferDialogRequested() {
        contentListFragment.showTransferDialog(this.fragment);
    }
}
