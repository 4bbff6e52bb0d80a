/*
 * Click listener that forwards every view click to onButtonClicked on the activity stored in its
 * non-final activity field.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

class ContentTransferBaseActivity$3 implements View.OnClickListener {
    ContentTransferBaseActivity activity;

    ContentTransferBaseActivity$3() {
    }

    @Override
    public void onClick(View view) {
        this.activity.onButtonClicked();
    }
}
