package com.bridato.syncdrive.android.model.gui.activities;

/**
 * A screen that can take the whole app down with it.
 */
public interface ExitableActivity {
    void finishAllActivities();
}
