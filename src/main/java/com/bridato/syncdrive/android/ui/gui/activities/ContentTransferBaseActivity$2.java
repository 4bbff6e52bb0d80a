/*
 * Click listener whose onClick does nothing, so a view given it reacts to clicks without any
 * effect.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

class ContentTransferBaseActivity$2 implements View.OnClickListener {
    ContentTransferBaseActivity$2() {
    }

    @Override
    public void onClick(View view) {
    }
}
