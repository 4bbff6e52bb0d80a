/*
 * Carries an operation's result code, an optional data value and optional named extras, and can be
 * flattened into a Parcel and restored from one. The parcel holds the code, then the data, then an
 * entry count, then each key followed by its value. OperationResultCreator restores a result by
 * calling readFromParcel on a new instance.
 */
package com.minonia.syncdrive.android.nab.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class OperationResult implements Parcelable {

    private int resultCode;
    private Object data;

    private Map<String, Object> extras;

    public OperationResult() {}

    public OperationResult(final int thResultCode) {
        resultCode = thResultCode;
    }

    public static final Parcelable.Creator<OperationResult> CREATOR = new OperationResultCreator();

    /**
    * {@inheritDoc}
    */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void writeToParcel(final Parcel theParcel, final int theFlags) {
        try {
            theParcel.writeInt(resultCode);
            // Parcel.writeValue accepts only the types Parcel knows how to write. Any other data
            // throws, and the catch below logs it.
            theParcel.writeValue(data);
            // A null map and an empty map are both written as a count of 0, so both read back as
            // null extras.
            if (extras == null) {
                theParcel.writeInt(0);
            } else {
                theParcel.writeInt(extras.size());
                for (String key : extras.keySet()) {
                    theParcel.writeString(key);
                    theParcel.writeValue(extras.get(key));
                }
            }
        } catch (Exception e) {
            Log.e("OperationResult", "writeToParcel - Exception: ", e);
        }
    }


    public final void readFromParcel(final Parcel theParcel) {
        try {
            resultCode = theParcel.readInt();
            data = theParcel.readValue(getClass().getClassLoader());
            // Cleared first so that extras from an earlier read are not kept when the count is 0.
            extras = null;
            int size = theParcel.readInt();
            if (size > 0) {
                extras = new HashMap<String, Object>();
                for (int i = 0; i < size; i++) {
                    extras.put(theParcel.readString(), theParcel.readValue(getClass().getClassLoader()));
                }
            }
        } catch (Exception e) {
            Log.e("OperationResult", "readFromParcel - Exception: ", e);
        }
    }

    public final void setResultCode(final int thResultCode) {
        resultCode = thResultCode;
    }

    public final int getResultCode() {
        return resultCode;
    }

    public final void setData(final Object theData) {
        data = theData;
    }

    public final Object getData() {
        return data;
    }

    public final void setExtras(final Map<String, Object> theMap) {
        extras = theMap;
    }

    public final Map<String, Object> getExtras() {
        return extras;
    }
}
