/*
 * Click listener that forwards each click on its view to the activity's handleActionClick method.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

/**
 * Holds the activity passed to the constructor so every click reaches that same instance.
 */
class ContentTransferBaseActivity$4 implements View.OnClickListener {
    final ContentTransferBaseActivity activity;

    ContentTransferBaseActivity$4(ContentTransferBaseActivity contentTransferBaseActivity) {
        this.activity = contentTransferBaseActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.handleActionClick();
    }
}
