/*
 * Final step after a content reload. The progress dialog is hidden only if the parent recorded
 * showing it, then the selection state is refreshed before the activity is told that the reload
 * finished.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

class AbstractSelectDynamicContentActivity$13$1$1 implements Runnable {
    final AbstractSelectDynamicContentActivity$13$1 parent;

    AbstractSelectDynamicContentActivity$13$1$1(AbstractSelectDynamicContentActivity$13$1 parent) {
        this.parent = parent;
    }

    public void run() {
        if (this.parent.progressShown) {
            this.parent.outer.activity.hideProgress();
        }
        AbstractSelectDynamicContentActivity.refreshSelectionState(this.parent.outer.activity);
        this.parent.outer.activity.onContentReloaded();
    }
}
