package com.bridato.syncdrive.android.model.permission;

import android.content.Intent;

import javax.inject.Inject;

public class IntentFactory {

    @Inject
    public IntentFactory() {
    }

    public static Intent createIntent() {
        return new Intent();
    }
}
