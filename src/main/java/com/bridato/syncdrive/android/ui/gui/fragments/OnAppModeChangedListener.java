package com.bridato.syncdrive.android.ui.gui.fragments;

/**
 * A fragment told when its activity switches between app modes.
 */
public interface OnAppModeChangedListener {
    void onAppModeChanged();
}
