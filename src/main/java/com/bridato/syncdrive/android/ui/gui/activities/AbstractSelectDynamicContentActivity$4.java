/*
 * Sets the transfer button's state once no checked item is still scanning. If a checked, visible
 * item is still scanning, it stops and calls onScanFinished instead. Otherwise it sets the panel,
 * the button's clickability and its enabled state. These depend on whether inventory is loaded,
 * whether any item is checked, whether transfer is allowed and whether a transfer is pending.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.minonia.mct.ui.adapters.MctSelection;

import java.util.Iterator;

class AbstractSelectDynamicContentActivity$4 implements Runnable {
    final AbstractSelectDynamicContentActivity activity;

    AbstractSelectDynamicContentActivity$4(AbstractSelectDynamicContentActivity activity) {
        this.activity = activity;
    }

    public void run() {
        boolean finishScan = true;
        // Only items kept by filterSelections for the source OS are examined. An item that is
        // scanning but unchecked does not block.
        Iterator it = this.activity.filterSelections(this.activity.adapter.getAllItems(), this.activity.sourceOs).iterator();
        while (it.hasNext()) {
            MctSelection mctSelection = (MctSelection) it.next();
            if (mctSelection.isScanning() && mctSelection.isChecked()) {
                finishScan = false;
                this.activity.mLog.debug("MCT-UI-AbstractSelectDynamicContent", "checkEnableTransferButton(): key=%s, checked=%b is still scanning!!", mctSelection.getKey(), Boolean.valueOf(mctSelection.isChecked()), Boolean.valueOf(mctSelection.isScanning()));
                break;
            }
        }
        if (finishScan) {
            boolean haveChecked;
            if (this.activity.adapter.getCheckedCount() > 0) {
                haveChecked = true;
            } else {
                haveChecked = false;
            }
            boolean enableSpace = this.activity.isTransferAllowed();
            this.activity.mLog.debug("MCT-UI-AbstractSelectDynamicContent", "checkEnableTransferButton(): enableSpace=%b (scan=%b, haveChecked=%b)", Boolean.valueOf(enableSpace), Boolean.valueOf(true), Boolean.valueOf(haveChecked));
            // When inventory is loaded but nothing is checked, this block does nothing and leaves
            // the outcome to the block below.
            if (this.activity.inventoryLoaded.get()) {
                if (haveChecked) {
                    if (enableSpace) {
                        this.activity.showTransferLimitControls();
                        this.activity.transferButton.setClickable(true);
                    } else if (this.activity.pendingTransferSize > 0) {
                        this.activity.showTransferProgress();
                        this.activity.transferButton.setClickable(false);
                    } else {
                        this.activity.showEmptyState();
                        this.activity.transferButton.setClickable(true);
                    }
                }
            } else {
                // Before inventory loads, the button stays clickable and the disabled state is
                // shown. The block below may still change the panel afterwards.
                this.activity.transferButton.setClickable(true);
                this.activity.showDisabledState();
            }
            this.activity.transferButton.setEnabled(enableSpace && haveChecked);
            // This runs after the block above and can override it. For example, with inventory
            // loaded, an item checked, transfer not allowed and nothing pending, showEmptyState
            // runs above and again here. Only here is the transfer status recomputed.
            if (!(enableSpace && haveChecked)) {
                if (this.activity.pendingTransferSize > 0) {
                    this.activity.showTransferProgress();
                    this.activity.transferButton.setClickable(false);
                } else {
                    this.activity.showEmptyState();
                    this.activity.transferButton.setClickable(true);
                    ContentTransferBaseActivity.transferStatus = this.activity.computeTransferStatus();
                }
            }
            if (this.activity.secondaryButton != null) {
                this.activity.secondaryButton.setEnabled(true);
                return;
            }
            return;
        }
        AbstractSelectDynamicContentActivity.onScanFinished(this.activity);
    }
}
