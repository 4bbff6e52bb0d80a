package com.bridato.syncdrive.android.ui.gui.activities;

/**
 * Loads the content of the time span the spinner shows, off the UI thread, then lets
 * AbstractSelectDynamicContentActivity$13$1$1 refresh the screen on the UI thread.
 */
class AbstractSelectDynamicContentActivity$13$1 implements Runnable {
    final AbstractSelectDynamicContentActivity$13 outer;
    final boolean progressShown;

    AbstractSelectDynamicContentActivity$13$1(AbstractSelectDynamicContentActivity$13 outer, boolean progressShown) {
        this.outer = outer;
        this.progressShown = progressShown;
    }

    @Override
    public void run() {
        AbstractSelectDynamicContentActivity activity = this.outer.activity;
        activity.applyTimeSpan(activity.spinner.getTimespan());
        activity.runOnUiThread(new AbstractSelectDynamicContentActivity$13$1$1(this));
    }
}
