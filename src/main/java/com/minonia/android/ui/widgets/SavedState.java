package com.minonia.android.ui.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * The page indicator's saved state: its current page.
 */
class SavedState extends View.BaseSavedState {

    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

    int currentPage;

    SavedState(Parcelable superState) {
        super(superState);
    }

    SavedState(Parcel in) {
        super(in);
        currentPage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(currentPage);
    }
}
