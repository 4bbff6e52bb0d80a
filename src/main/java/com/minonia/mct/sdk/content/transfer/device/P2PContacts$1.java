/*
 * Rebuilds a P2PContacts by reading back the single serializable Contact array that writeToParcel
 * stored, and allocates typed arrays for the Parcelable framework.
 */
package com.minonia.mct.sdk.content.transfer.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.minonia.p2p.containers.Contact;

final class P2PContacts$1 implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new P2PContacts[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        Contact[] contacts = ((Contact[])parcel.readSerializable());
        return new P2PContacts(contacts);
    }
}
