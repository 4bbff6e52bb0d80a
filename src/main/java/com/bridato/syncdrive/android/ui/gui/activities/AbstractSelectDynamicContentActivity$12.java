/*
 * Click listener that forwards every click on the secondary button to the activity's
 * onSecondaryButtonClicked, whichever view was clicked.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

class AbstractSelectDynamicContentActivity$12 implements View.OnClickListener {
    final AbstractSelectDynamicContentActivity activity;

    AbstractSelectDynamicContentActivity$12(AbstractSelectDynamicContentActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.onSecondaryButtonClicked();
    }
}
