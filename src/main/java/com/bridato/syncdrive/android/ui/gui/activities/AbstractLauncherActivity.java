package com.bridato.syncdrive.android.ui.gui.activities;

/**
 * Base of the screens that start or close the app as a whole (MainActivity).
 */
public abstract class AbstractLauncherActivity extends BaseActivity {
}
