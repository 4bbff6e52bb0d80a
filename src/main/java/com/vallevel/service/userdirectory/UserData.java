package com.vallevel.service.userdirectory;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Class UserData permits to obtain information about a storage space in the user directory server
 *
 */
public class UserData implements Parcelable {
    
    /**
     * Used to know the type of storage
     */
    public UserStorage.Type storageType;
    
    /**
     * Number of items of this type in the storage
     */
    public long number;
    
    /** 
     * Occupied size in the storage
     */
    public long occupiedSpace;

    /**
     * Instantiates a new user data.
     */
    public UserData() {
    }

    /**
     * Instantiates a new user data from a parcel
     *
     * @param in the parcel
     */
    public UserData(Parcel in) {
        // Reads in the order writeToParcel writes: type ordinal, number, occupied. The type
        // travels as its ordinal, so reordering UserStorage.Type constants changes its meaning,
        // and an ordinal out of range throws ArrayIndexOutOfBoundsException.
        storageType = UserStorage.Type.values()[in.readInt()];
        number = in.readLong();
        occupiedSpace = in.readLong();
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // storageType must be set before parcelling; a null type throws NullPointerException here.
        dest.writeInt(storageType.ordinal());
        dest.writeLong(number);
        dest.writeLong(occupiedSpace);
    }
    
    public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator() {
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };
}
