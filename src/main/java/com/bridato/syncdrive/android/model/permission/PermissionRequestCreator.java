/*
 * Rebuilds PermissionRequest objects from a Parcel for the CREATOR field, and makes typed arrays
 * of them when a Parcel reads arrays.
 */
package com.bridato.syncdrive.android.model.permission;

import android.os.Parcel;
import android.os.Parcelable;

final class PermissionRequestCreator implements Parcelable.Creator {
    PermissionRequestCreator() {
    }

    @Override
    public final Object[] newArray(int size) {
        return new PermissionRequest[size];
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        return new PermissionRequest(source);
    }
}
