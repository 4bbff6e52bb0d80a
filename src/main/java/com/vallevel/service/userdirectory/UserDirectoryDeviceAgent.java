package com.vallevel.service.userdirectory;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device agent of the user, as the user directory lists it and the deviceagents table keeps it.
 */
public class UserDirectoryDeviceAgent implements Parcelable {

    public String label;
    public String deviceId;
    public String appId;
    public String deviceType;
    public String addressToken;
    public String addressTokenStatus;
    public String addressMsisdn;
    public String addressMsisdnStatus;
    public String addressPreference;
    public String physicalDeviceUri;
    public String etag;
    public String location;
    public int column12Value;
    public String column13Value;
    public String column14Value;
    public String name;
    public String iconUrl;
    /** Non-zero for the current device. */
    public int currentCode;
    public String key;
    public long lastSyncDate;

    public UserDirectoryDeviceAgent() {
    }

    protected UserDirectoryDeviceAgent(Parcel in) {
        label = in.readString();
        deviceId = in.readString();
        appId = in.readString();
        deviceType = in.readString();
        addressToken = in.readString();
        addressTokenStatus = in.readString();
        addressMsisdn = in.readString();
        addressMsisdnStatus = in.readString();
        addressPreference = in.readString();
        physicalDeviceUri = in.readString();
        etag = in.readString();
        location = in.readString();
        column12Value = in.readInt();
        column13Value = in.readString();
        column14Value = in.readString();
        name = in.readString();
        iconUrl = in.readString();
        currentCode = in.readInt();
        key = in.readString();
        lastSyncDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(label);
        out.writeString(deviceId);
        out.writeString(appId);
        out.writeString(deviceType);
        out.writeString(addressToken);
        out.writeString(addressTokenStatus);
        out.writeString(addressMsisdn);
        out.writeString(addressMsisdnStatus);
        out.writeString(addressPreference);
        out.writeString(physicalDeviceUri);
        out.writeString(etag);
        out.writeString(location);
        out.writeInt(column12Value);
        out.writeString(column13Value);
        out.writeString(column14Value);
        out.writeString(name);
        out.writeString(iconUrl);
        out.writeInt(currentCode);
        out.writeString(key);
        out.writeLong(lastSyncDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserDirectoryDeviceAgent> CREATOR = new Parcelable.Creator<UserDirectoryDeviceAgent>() {
        @Override
        public UserDirectoryDeviceAgent createFromParcel(Parcel in) {
            return new UserDirectoryDeviceAgent(in);
        }

        @Override
        public UserDirectoryDeviceAgent[] newArray(int size) {
            return new UserDirectoryDeviceAgent[size];
        }
    };
}
