/*
 * Parcelable creator that rebuilds SavedState objects from a Parcel and allocates SavedState
 * arrays of the requested size.
 */
package com.minonia.android.ui.widgets;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<SavedState> {
    @Override
    public final SavedState[] newArray(int size) {
        return new SavedState[size];
    }

    @Override
    public final SavedState createFromParcel(Parcel source) {
        return new SavedState(source);
    }
}
