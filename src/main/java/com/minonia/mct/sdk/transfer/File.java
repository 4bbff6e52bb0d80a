package com.minonia.mct.sdk.transfer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * A file of a remote storage, or a local file handed to one. File-system calls act on the local
 * path.
 */
public class File extends StorageObject {
    public static final String separator = java.io.File.separator;

    protected long size = -1;

    public File() {
        this("");
    }

    public File(String path) {
        super(path);
    }

    public File(JSONObject json) throws JSONException {
        super(json.getString("path"));
        size = json.optLong("size", -1);
    }

    private java.io.File local() {
        return new java.io.File(getLocalPath());
    }

    public String getLocalPath() {
        return path;
    }

    /** The size given by the storage, or the local file's length when none was given. */
    public long getSize() {
        return size >= 0 ? size : local().length();
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String getType() {
        return "FILE";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson().put("size", size);
    }

    public long length() {
        return local().length();
    }

    public boolean exists() {
        return local().exists();
    }

    public boolean delete() {
        return local().delete();
    }

    public boolean isFile() {
        return local().isFile();
    }

    public boolean isDirectory() {
        return local().isDirectory();
    }

    public boolean mkdirs() {
        return local().mkdirs();
    }

    public String getName() {
        return local().getName();
    }

    public String getParent() {
        return local().getParent();
    }

    public java.io.File getParentFile() {
        return local().getParentFile();
    }

    public java.io.File[] listFiles() {
        return local().listFiles();
    }

    public String getAbsolutePath() {
        return local().getAbsolutePath();
    }

    public String getCanonicalPath() throws IOException {
        return local().getCanonicalPath();
    }

    @Override
    public String toString() {
        return path;
    }
}
