package com.vallevel.api.userdirectory;

/** A device of the user. */
public class Device {
    public String _name;
    public String _iconUrl;
    public boolean _isCurrent;
    public String _key;
    public long _lastSyncDate;
}
