/*
 * Holds the contacts and phone-state permissions to request and checks whether every permission in
 * an array is granted.
 */
package com.minonia.syncdrive.android.nab.vox;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class UtilsPermission {

	public static final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
	};

	public static boolean hasPermissions(Context context, String[] permissions) {
		// Returns false at the first denied entry; an empty array yields true.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

}
