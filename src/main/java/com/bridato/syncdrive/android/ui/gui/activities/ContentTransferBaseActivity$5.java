/*
 * Click listener that takes no action when its view is clicked.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

class ContentTransferBaseActivity$5 implements View.OnClickListener {
    ContentTransferBaseActivity$5() {
    }

    @Override
    public void onClick(View v) {
    }
}
