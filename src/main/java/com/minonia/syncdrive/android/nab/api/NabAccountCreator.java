/*
 * Rebuilds NabAccount objects from a Parcel by creating an empty account and letting
 * readFromParcel fill it, and makes NabAccount arrays of the requested size.
 */
package com.minonia.syncdrive.android.nab.api;

import android.os.Parcel;
import android.os.Parcelable;

final class NabAccountCreator implements Parcelable.Creator {
    public final Object[] newArray(final int theSize) {
        return new NabAccount[theSize];
    }

    public final Object createFromParcel(final Parcel theParcel) {
        NabAccount nabAccount = new NabAccount();
        nabAccount.readFromParcel(theParcel);
        return nabAccount;
    }
}
