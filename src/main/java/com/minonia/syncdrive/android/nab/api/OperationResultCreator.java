/*
 * Rebuilds OperationResult objects from a Parcel by filling a new empty instance through
 * readFromParcel, and makes OperationResult arrays of the requested size.
 */
package com.minonia.syncdrive.android.nab.api;

import android.os.Parcel;
import android.os.Parcelable;

final class OperationResultCreator implements Parcelable.Creator {
    public final Object[] newArray(final int theSize) {
        return new OperationResult[theSize];
    }

    public final Object createFromParcel(final Parcel theParcel) {
        OperationResult operationResult = new OperationResult();
        operationResult.readFromParcel(theParcel);
        return operationResult;
    }
}
