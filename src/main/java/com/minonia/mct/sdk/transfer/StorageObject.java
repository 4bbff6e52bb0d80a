package com.minonia.mct.sdk.transfer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file or folder in a remote storage, known by its path.
 */
public abstract class StorageObject {
    protected String path;

    protected StorageObject(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public abstract String getType();

    /** The form kept in the transfer cache; RemoteStorageManager.createStorageObject reads it back. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("jsonType", getType());
        json.put("path", path);
        return json;
    }

    @Override
    public String toString() {
        return getType() + ":" + path;
    }
}
