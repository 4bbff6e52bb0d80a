package com.minonia.syncdrive.android.nab.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridato.syncdrive.android.model.nab.NabErrors;

import java.util.ArrayList;
import java.util.List;

/**
 * What is known of the contacts sync: last success, new contacts, synced and server counts, the
 * synced accounts and the contacts the server holds outside any account.
 */
public class NabSyncInformations implements Parcelable {

    private long lastSyncSuccessTime;
    private int lastSyncNewContacts;
    private int totalSyncedCount;
    private List<NabAccount> listNabAccount;
    private NabErrors lastSyncStatus;
    private int totalServerCount;
    private int totalContactCountToRestore;
    private int pendingCount;

    public NabSyncInformations() {
    }

    protected NabSyncInformations(Parcel in) {
        lastSyncSuccessTime = in.readLong();
        lastSyncNewContacts = in.readInt();
        totalSyncedCount = in.readInt();
        listNabAccount = in.createTypedArrayList(NabAccount.CREATOR);
        int status = in.readInt();
        lastSyncStatus = status < 0 ? null : NabErrors.values()[status];
        totalServerCount = in.readInt();
        totalContactCountToRestore = in.readInt();
        pendingCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(lastSyncSuccessTime);
        out.writeInt(lastSyncNewContacts);
        out.writeInt(totalSyncedCount);
        out.writeTypedList(listNabAccount);
        out.writeInt(lastSyncStatus == null ? -1 : lastSyncStatus.ordinal());
        out.writeInt(totalServerCount);
        out.writeInt(totalContactCountToRestore);
        out.writeInt(pendingCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NabSyncInformations> CREATOR = new Parcelable.Creator<NabSyncInformations>() {
        @Override
        public NabSyncInformations createFromParcel(Parcel in) {
            return new NabSyncInformations(in);
        }

        @Override
        public NabSyncInformations[] newArray(int size) {
            return new NabSyncInformations[size];
        }
    };

    public void setLastSyncSuccessTime(long time) {
        lastSyncSuccessTime = time;
    }

    public void setLastSyncNewContacts(int count) {
        lastSyncNewContacts = count;
    }

    public void setTotalSyncedCount(int count) {
        totalSyncedCount = count;
    }

    public void setListNabAccount(List<NabAccount> accounts) {
        listNabAccount = accounts == null ? null : new ArrayList<NabAccount>(accounts);
    }

    public void setLastSyncStatus(NabErrors status) {
        lastSyncStatus = status;
    }

    public void setTotalServerCount(int count) {
        totalServerCount = count;
    }

    public void setTotalContactCountToRestore(int count) {
        totalContactCountToRestore = count;
    }

    public void setPendingCount(int count) {
        pendingCount = count;
    }
}
