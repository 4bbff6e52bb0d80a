package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a recommended app toggles it in the user's selection.
 */
class AbstractTargetTransferInProgressActivity$3 implements AdapterView.OnItemClickListener {
    final AbstractTargetTransferInProgressActivity activity;

    AbstractTargetTransferInProgressActivity$3(AbstractTargetTransferInProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String app = String.valueOf(parent.getItemAtPosition(position));
        if (!this.activity.selectedApps.remove(app)) {
            this.activity.selectedApps.add(app);
        }
        view.setSelected(this.activity.selectedApps.contains(app));
    }
}
