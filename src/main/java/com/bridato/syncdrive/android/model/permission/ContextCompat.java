package com.bridato.syncdrive.android.model.permission;

import android.content.Context;

/**
 * Permission checks through the support library, injectable so that they can be replaced.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, permission);
    }
}
