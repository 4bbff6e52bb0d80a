/*
 * Packs one sync status report into a Parcel: a state, a database id, an item name, four long
 * parameters, an error code and a sync type. All of them are public fields filled by a single
 * constructor. writeToParcel and readFromParcel walk the fields in the same order, because a
 * Parcel is read back by position. CREATOR rebuilds each instance through the Parcel constructor.
 */
package com.vallevel.service.sync;

import android.os.Parcel;
import android.os.Parcelable;

public class TSyncEvent implements Parcelable {
    public int _syncState; // Etat de la synchro
    public int _dbId; // Id de bdd (si applicable)
    public String _itemName; // Nom de l'élément synchro (si applicable)
    public long _param1; // Paramètre1
    public long _param2; // Paramètre2
    public long _param3; // Paramètre3
    public long _param4; // Paramètre4
    public int _errorCode; // Code d'erreur (si applicable)
    public int _syncType;

    public TSyncEvent(int syncState, int dbId, String itemName, long param1, long param2, long param3,
            long param4, int errorCode, int syncType) {
        _syncState = syncState;
        _dbId = dbId;
        _itemName = itemName;
        _param1 = param1;
        _param2 = param2;
        _param3 = param3;
        _param4 = param4;
        _errorCode = errorCode;
        _syncType = syncType;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must match readFromParcel exactly. A new field has to go at the same position
        // in both methods, or every value after it is read into the wrong field.
        out.writeInt(_syncState);
        out.writeInt(_dbId);
        out.writeString(_itemName);
        out.writeLong(_param1);
        out.writeLong(_param2);
        out.writeLong(_param3);
        out.writeLong(_param4);
        out.writeInt(_errorCode);
        out.writeInt(_syncType);
    }

    public static final Parcelable.Creator<TSyncEvent> CREATOR = new Parcelable.Creator<TSyncEvent>() {
        @Override
        public TSyncEvent createFromParcel(Parcel in) {
            return new TSyncEvent(in);
        }

        @Override
        public TSyncEvent[] newArray(int size) {
            return new TSyncEvent[size];
        }
    };

    public TSyncEvent(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        _syncState = in.readInt();
        _dbId = in.readInt();
        _itemName = in.readString();
        _param1 = in.readLong();
        _param2 = in.readLong();
        _param3 = in.readLong();
        _param4 = in.readLong();
        _errorCode = in.readInt();
        _syncType = in.readInt();
    }
}
