/*
 * Click listener that forwards each click on its view to the activity's handleSecondaryClick
 * method.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

/**
 * Holds the activity passed to the constructor so every click reaches that same instance.
 */
class ContentTransferBaseActivity$7 implements View.OnClickListener {
    final ContentTransferBaseActivity activity;

    ContentTransferBaseActivity$7(ContentTransferBaseActivity contentTransferBaseActivity) {
        this.activity = contentTransferBaseActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.handleSecondaryClick();
    }
}
