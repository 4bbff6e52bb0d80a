/*
 * Carries a Contact array across a Parcel as one serializable value. CREATOR must read it back
 * with the same single readSerializable call, so the write and read orders match.
 */
package com.minonia.mct.sdk.content.transfer.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.minonia.p2p.containers.Contact;

public class P2PContacts implements Parcelable {
	 public static final Parcelable.Creator<P2PContacts> CREATOR = new P2PContacts$1();
	    Contact[] contacts;

	    @Override
	    public void writeToParcel(Parcel parcel, int flags) {
	        parcel.writeSerializable(contacts);
	    }

	    public P2PContacts(Contact[] contacts) {
	        super();
	        this.contacts = contacts;
	    }

	    @Override
	    public int describeContents() {
	        return 0;
	    }
}
