/*
 * Carries a DefaultAccount across process boundaries through Android's Parcel mechanism.
 * writeToParcel flattens nine fields in a fixed order. The Parcel constructor, reached through
 * CREATOR.createFromParcel, reads them back in that same order, so the two methods must always
 * change together.
 */
package com.vallevel.api.userdirectory.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallevel.api.contactsimport.impl.DefaultAccount;

/**
 * UserDirectory API account that can be written to and read from a {@link android.os.Parcel Parcel}.
 */
public class RemoteAccount extends DefaultAccount implements Parcelable
{
    private static final long serialVersionUID = 257672005562437610L;


    /**
     * Creates an account based on the provided data.
     */
    public RemoteAccount( String accountDisplayName, String accountName, String accountType, boolean isReadWrite, boolean isSim, boolean isSlave, boolean isDefault )
    {
        // Fills two of the superclass arguments with fixed values, -1 and false, which callers of
        // this constructor cannot set.
        super( accountDisplayName, accountName, accountType, -1, isReadWrite, isSim, false, isSlave, isDefault );

    }


    /**
     * Creation from a {@link android.os.Parcelable Parcel}.
     */
    public RemoteAccount( Parcel in )
    {
        // Starts from the superclass single-argument constructor with null, then overwrites each
        // field from the parcel. The reads must mirror writeToParcel exactly: for example,
        // _isDefault is read before _isSlave, even though the other constructor takes them the
        // other way round.
        super( null );

        _accountDisplayName = in.readString();
        _accountName = in.readString();
        _accountType = in.readString();
        _authorities = in.readInt();
        _isReadWrite = ( in.readInt() != 0 );
        _isSim = ( in.readInt() != 0 );
        _isDefault = ( in.readInt() != 0 );
        _isSlave = ( in.readInt() != 0 );
        _contactCount = in.readLong();
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( _accountDisplayName );
        dest.writeString( _accountName );
        dest.writeString( _accountType );
        dest.writeInt( _authorities );
        // Booleans travel as ints, 1 for true and 0 for false. On reading, any nonzero int becomes
        // true.
        dest.writeInt( _isReadWrite ? 1 : 0 );
        dest.writeInt( _isSim ? 1 : 0 );
        dest.writeInt( _isDefault ? 1 : 0 );
        dest.writeInt( _isSlave ? 1 : 0 );
        dest.writeLong( _contactCount );
    }


    public static final Creator<RemoteAccount> CREATOR = new Creator<RemoteAccount>()
    {
        @Override
        public RemoteAccount[] newArray( int size )
        {
            return new RemoteAccount[size];
        }


        @Override
        public RemoteAccount createFromParcel( Parcel in )
        {
            return new RemoteAccount( in );
        }
    };
}
