/*
 * Holds one contacts account's names, flags and contact count, and moves it across process
 * boundaries as an Android Parcelable. writeToParcel and readFromParcel must handle the same seven
 * values in the same order, with booleans stored as ints. NabAccountCreator rebuilds an account by
 * calling the no-argument constructor and then readFromParcel. Two accounts are equal when their
 * type and name match, whatever their display name, flags or count.
 */
package com.minonia.syncdrive.android.nab.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

public class NabAccount implements Parcelable {
    private String displayName = null;
    private String accountName = null;
    private String accountType = null;
    private int contactsCount = 0;
    private boolean isDefault;
    private boolean isReadWrite;
    private boolean isSynced;

    /**
     * Leaves every field at its default so that readFromParcel can fill it; NabAccountCreator, in
     * the same package, relies on this.
     */
    protected NabAccount() {}

	/**
	 * contactsCount stays at 0 with this constructor.
	 */
	public NabAccount(String theDisplayName, String theName, String theType,	boolean theDefault, boolean theRw, boolean theSynced) {
		displayName = theDisplayName;
		accountName = theName;
		accountType = theType;
		isDefault = theDefault;
		isReadWrite = theRw;
		isSynced = theSynced;
	}

	public NabAccount(String theDisplayName, String theName, String theType,	boolean theDefault, boolean theRw, boolean theSynced, int theCount) {
		displayName = theDisplayName;
		accountName = theName;
		accountType = theType;
		isDefault = theDefault;
		isReadWrite = theRw;
		// The synced argument is ignored here
		isSynced = true;
		contactsCount = theCount;
	}
	 
	/**
	 * Android looks up this static CREATOR field by name when it unmarshals a NabAccount from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<NabAccount> CREATOR = new NabAccountCreator();

	/**
	 * Stores a boolean as 1 or 0, the form readBoolean reads back.
	 */
	private static void writeBoolean(final Parcel theParcel, final boolean theBool) {
	    if (theBool) {
	        theParcel.writeInt(1);
	    } else {
	        theParcel.writeInt(0);
	    }
	}

	private static boolean readBoolean(final Parcel theParcel) {
	    // Any positive int reads as true, and 0 or a negative reads as false, so the 1 written by
	    // writeBoolean comes back as true.
	    if (theParcel.readInt() > 0) {
	        return true;
	    }
	    return false;

	}
	
	@Override
	public boolean equals(Object theObj) {
		// Check for an instance of this class
		if (!(theObj instanceof NabAccount)) { return false; }
	    NabAccount other = (NabAccount) theObj;
		// TextUtils.equals treats two null strings as equal, so two accounts whose type and name
		// are both null compare equal.
		return TextUtils.equals(other.getAccountType(), this.accountType) && TextUtils.equals(other.getAccountName(), this.accountName);
	}

    /**
     * Returns one constant for every instance, so equal accounts always have equal hash codes.
     */
    @Override
    public int hashCode() { return 0; }

	@Override
	public int describeContents() {
	    return 0;
	}

	@Override
    public void writeToParcel(final Parcel theParcel, final int theFlags) {
	    // This order is the parcel layout: display name, name, type, then the default, read-write
	    // and synced flags, then the count. Any exception is logged and not rethrown, so the
	    // caller sees no error.
	    try {
	        theParcel.writeString(displayName);
	        theParcel.writeString(accountName);
	        theParcel.writeString(accountType);
	        writeBoolean(theParcel, isDefault);
            writeBoolean(theParcel, isReadWrite);
            writeBoolean(theParcel, isSynced);
	        theParcel.writeInt(contactsCount);

	    } catch (Exception e) {
	        Log.e("NabAccount", "writeToParcel - Exception: ", e);
	    }
	}

	public final void readFromParcel(final Parcel theParcel) {
        // Reads in the order writeToParcel wrote. On an exception, the fields already read keep
        // their new values and the rest keep their old ones.
        try {
            displayName = theParcel.readString();
            accountName = theParcel.readString();
            accountType = theParcel.readString();
            isDefault =  readBoolean(theParcel);
            isReadWrite =  readBoolean(theParcel);
            isSynced =  readBoolean(theParcel);
            contactsCount = theParcel.readInt();
        } catch (Exception e) {
            Log.e("NabAccount", "writeToParcel - readFromParcel: ", e);
        }
	}


	/**
	 * Account display name.
	 */
	public final String getDisplayName() {
		return displayName;
	}

	/**
	 * Account name.
	 */
    public final String getAccountName() {
        return accountName;
    }

    /**
     * Account type.
     */
    public final String getAccountType() {
        return accountType;
    }

    /**
     * True when this account is the default.
     */
    public final boolean isDefault() {
        return isDefault;
    }

    /**
     * True when the account is read-write.
     */
    public final boolean isReadWrite() {
        return isReadWrite;
    }

    /**
     * True when this account is synced.
     */
    public final boolean isSynced() {
        return isSynced;
    }

	@Override
	public String toString() {
	    // Lists every field on its own line, using the platform line separator.
	    String separator = System.getProperty("line.separator");
	    String stringToReturn = new String();
	    stringToReturn += " Account {"+ separator;
	    stringToReturn += " AccountDisplayName: "+ displayName + separator;
	    stringToReturn += " AccountName: "+ accountName + separator;
	    stringToReturn += " AccountType: "+ accountType + separator;
	    stringToReturn += " IsDefault: "+ isDefault + separator;
	    stringToReturn += " IsReadWrite: "+ isReadWrite + separator;
	    stringToReturn += " IsSynced: "+ isSynced + separator;
	    stringToReturn += " ContactsCount: "+ contactsCount + separator;
	    stringToReturn += "}";
	    return stringToReturn;
	}
}
