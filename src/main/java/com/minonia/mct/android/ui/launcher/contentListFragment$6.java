package com.minonia.mct.android.ui.launcher;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the transfer dialog.
 */
class contentListFragment$6 implements View.OnClickListener {
    final contentListFragment fragment;
    final Dialog dialog;

    contentListFragment$6(contentListFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
