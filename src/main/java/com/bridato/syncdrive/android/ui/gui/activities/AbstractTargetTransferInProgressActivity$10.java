package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.ui.adapters.ContentProgressAdapter;

/**
 * Names and icons of the categories in the progress list.
 */
class AbstractTargetTransferInProgressActivity$10 implements ContentProgressAdapter.Callback {
    final AbstractTargetTransferInProgressActivity activity;

    AbstractTargetTransferInProgressActivity$10(AbstractTargetTransferInProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public String getCategoryLabel(String category) {
        return this.activity.getCategoryTitle(category);
    }

    @Override
    public int getFinishedIcon() {
        return R.drawable.success_icon;
    }

    @Override
    public int getErrorIcon() {
        return R.drawable.summary_failure_icon;
    }

    @Override
    public int getCategoryIcon(String category) {
        return this.activity.getCategoryIcon(category);
    }

    @Override
    public int getFinishedCategoryIcon(String category) {
        return this.activity.getCategoryIconSmall(category);
    }
}
