package com.vallevel.service.userdirectory;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The Class UserStorage permits to obtain information about the storage spaces of a user in the user directory
 *
 */
public class UserStorage implements Parcelable {
    
    /** Available size in the storage */
    public long availableSpace;
    
    /** Occupied size in the storage */
    public long occupiedSpace;
    
    /**
     * Contains the datas of the storages
     */
    public ArrayList<UserData> dataList;
    
    /**
     * Instantiates a new user storage and creates an array of user data objects
     */
    public UserStorage() {
        // Starts empty so callers can add entries without a null check.
        dataList = new ArrayList<UserData>();
    }

    /**
     * Instantiates a new user storage from a parcel
     *
     * @param in the parcel
     */
    public UserStorage(Parcel in) {
        // Read order must mirror writeToParcel: available, occupied, then the typed list of
        // UserData.
        availableSpace = in.readLong();
        occupiedSpace = in.readLong();
        dataList = new ArrayList<UserData>();
        // Fills the list in place; each UserData is rebuilt by UserData.CREATOR, so both classes'
        // parcel layouts must stay in step.
        in.readTypedList(dataList, UserData.CREATOR);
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
        dest.writeLong(availableSpace);
        dest.writeLong(occupiedSpace);
        dest.createTypedArrayList(UserData.CREATOR);
        // Every entry needs a non-null storageType, or UserData.writeToParcel throws.
        dest.writeTypedList(dataList);
    }
    
    public static final Parcelable.Creator<UserStorage> CREATOR = new Parcelable.Creator() {
        public UserStorage createFromParcel(Parcel in) {
            return new UserStorage(in);
        }

        public UserStorage[] newArray(int size) {
            return new UserStorage[size];
        }
    };

    /** The kinds of content a storage entry counts. */
    public enum Type {
        ALL, CONTACT, EVENT, AUDIO, IMAGE, VIDEO, TRASH, DOC, MULTIMEDIA, SMS, MMS, CALLLOG, CONTACT_NO_ACCOUNT
    }
}
