package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

/**
 * Posted after RootActivity.onCreateView builds an internal menu item view reflectively: once the
 * view is laid out, its background is cleared so the menu keeps the app's look.
 */
class RootActivity$2 implements Runnable {
    final RootActivity activity;
    final View view;

    RootActivity$2(RootActivity rootActivity, View view) {
        this.activity = rootActivity;
        this.view = view;
    }

    @Override
    public void run() {
        this.view.setBackgroundColor(0);
    }
}
