package com.bridato.syncdrive.android.ui.util;

import javax.inject.Inject;

/**
 * Per-screen state handler handed to each BaseActivity through a Provider (one per screen).
 */
public class ActivityStateHandler {

    @Inject
    public ActivityStateHandler() {
    }
}
