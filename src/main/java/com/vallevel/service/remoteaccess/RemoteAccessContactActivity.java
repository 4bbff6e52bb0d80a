/*
 * Holds one retrieval period's contact-activity record (a date in milliseconds, an int content
 * range and its icon URIs) and moves it between preferences, Parcels and the manager's result
 * broadcast. The preferences constructor reads keys built from a prefix plus suffixes defined in
 * RemoteAccessManager. The Parcel constructor and writeToParcel carry the same three fields in a
 * fixed order.
 */
package com.vallevel.service.remoteaccess;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vallevel.tools.DateTools;
import com.vallevel.tools.SharedPreferencesManager;

import java.text.ParseException;
import java.util.ArrayList;

public class RemoteAccessContactActivity implements Parcelable {
    public static final Parcelable.Creator<RemoteAccessContactActivity> CREATOR = new Parcelable.Creator<RemoteAccessContactActivity>() {
        @Override
        public final RemoteAccessContactActivity[] newArray(int i) {
            return new RemoteAccessContactActivity[i];
        }

        @Override
        public final RemoteAccessContactActivity createFromParcel(Parcel parcel) {
            return new RemoteAccessContactActivity(parcel);
        }
    };
    public int contentRange;
    public long date;
    public ArrayList<String> iconUris;
    private String prefix;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the order writeToParcel writes: long date, int contentRange, then the string list.
     * The prefix is not carried, so a parcelled copy cannot reload itself from preferences.
     */
    public RemoteAccessContactActivity(Parcel parcel) {
        this.date = parcel.readLong();
        this.contentRange = parcel.readInt();
        this.iconUris = new ArrayList<>();
        parcel.readStringList(this.iconUris);
    }

    public RemoteAccessContactActivity(SharedPreferencesManager sharedPreferencesManager, String str) {
        // The list must exist before loading, because loadFromPreferences clears it and then adds
        // to it.
        this.iconUris = new ArrayList<>();
        this.prefix = str;
        loadFromPreferences(sharedPreferencesManager);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.date);
        parcel.writeInt(this.contentRange);
        parcel.writeStringList(this.iconUris);
    }

    /**
     * With prefix "qRetrievePeriod1" it reads "qRetrievePeriod1_PREF_DATE",
     * "qRetrievePeriod1_PREF_CONTENTRANGE" and "qRetrievePeriod1_PREF_ICONURI1" and "2". A missing
     * or unparsable date leaves date at 0, and empty icon strings are skipped, so zero to two URIs
     * are loaded. A null manager or empty prefix leaves every field untouched.
     */
    private boolean loadFromPreferences(SharedPreferencesManager sharedPreferencesManager) {
        if (sharedPreferencesManager != null && !TextUtils.isEmpty(this.prefix)) {
            String string = sharedPreferencesManager.getString(this.prefix + RemoteAccessManager.PREF_DATE, "");
            if (!TextUtils.isEmpty(string)) {
                try {
                    this.date = DateTools.parseDate(string);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            this.contentRange = sharedPreferencesManager.getInt(this.prefix + RemoteAccessManager.PREF_CONTENTRANGE, 0);
            this.iconUris.clear();
            String string2 = sharedPreferencesManager.getString(this.prefix + RemoteAccessManager.PREF_ICONURI + "1", "");
            if (!TextUtils.isEmpty(string2)) {
                this.iconUris.add(string2);
            }
            String string3 = sharedPreferencesManager.getString(this.prefix + RemoteAccessManager.PREF_ICONURI + "2", "");
            if (!TextUtils.isEmpty(string3)) {
                this.iconUris.add(string3);
            }
            return false;
        }
        return false;
    }
}
