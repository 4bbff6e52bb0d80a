/*
 * Runnable that calls relaunchApp on its activity; RootActivity.onCreate posts it with a delay
 * after a crash on older SDK versions.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

class RootActivity$1 implements Runnable {
    final RootActivity activity;

    RootActivity$1(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public void run() {
        this.activity.relaunchApp();
    }
}
