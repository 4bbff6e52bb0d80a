package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

/**
 * The warning screen opened for a result (extras TITLE_FULL, BODY_FULL and BUTTON); it finishes
 * when the warning is answered.
 */
public class WarningResultActivity extends WarningActivity {
}
