/*
 * Describes one transfer entry: its identity (id, path), its metadata (mimetype, size, modified
 * time, drm flag, count) and its changing transfer state. Every public constructor delegates to
 * the private one, which sets only identity and metadata. The JSON constructor reads the same keys
 * that toJson writes, so a round trip keeps those fields but drops displayName, progress, retries,
 * errors and category.
 */
package com.minonia.p2p.containers;

import com.minonia.p2p.helpers.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Item implements IJSONConstants {

    /**
     * Defaults: no mimetype, modified set to now, drm false.
     */
    public Item(String id, String path, String status, long size, int count) {
        this(id, path, null, status, size, new Date(), false, count);
    }

    public Item(String id, String displayName, String path, String status, long size, int count) {
        // displayName is assigned after delegation because the private constructor has no
        // parameter for it.
        this(id, path, null, status, size, new Date(), false, count);
        this.displayName = displayName;
    }

    public Item(String id, String path, String mimetype, String status, long size, Date modified) {
        // Count defaults to 0 for file entries built this way.
        this(id, path, mimetype, status, size, modified, false, 0);
    }

    private Item(String id, String path, String mimetype, String status, long size, Date modified, boolean drm, int count) {
        super();
        this.id = id;
        this.path = path;
        this.mimetype = mimetype;
        this.status = status;
        this.size = size;
        this.modified = modified;
        this.drm = drm;
        this.count = count;
    }

    private String id;

    private String path;

    private String  displayName;

    private String mimetype;

    private String status;

    /**
     * From here down to lastException, the per-attempt state is mutable and is neither written by
     * toJson nor read by the JSON constructor.
     */
    private int progress;

    private int retryCount;

    /** HTTP status of the last failed content request, 0 if none. */
    private int responseCode;

    /** Category the item is transferred under, and the errors of its transfer attempts. */
    private String category;

    private int errorCount;

    private int extendedError;

    private String lastException;

    private long size;

    Date modified;

    private boolean drm;

    private int count;

    /**
     * The keys "id", "path" and "size" are required, and a missing one throws JSONException. The
     * others fall back: mimetype null, status "pending", modified now, drm only when the string
     * equals "true" in any case, and count 0. For example, {"id":"a","path":"/x","size":5} gives a
     * pending item with count 0.
     */
    public Item(JSONObject json) throws JSONException {
        this(json.getString("id"), json.getString("path"), json.has("mimetype") ? json
            .getString("mimetype") : null, json.has("status") ? json
            .getString("status") : "pending", json.getLong("size"), json
            .has("modified")
            ? Utils.parseDate(json.getString("modified")) : new Date(), json
            .has("drm") ? json.getString("drm").toLowerCase()
            .equals("true") : false, json.has("count") ? json
            .getInt("count") : 0);
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", this.id);
        json.put("size", this.size);
        // org.json drops a key whose value is null, so a null mimetype is left out of the output
        // and reads back as null.
        json.put("mimetype", this.mimetype);
        json.put("path", this.path);
        json.put("status", this.status);
        if (this.modified != null) {
            json.put("modified", Utils.formatDate(this.modified));
        }
        // Written as a string because the JSON constructor reads "drm" with getString and compares
        // the text.
        json.put("drm", this.drm ? "true" : "false");
        json.put("count", this.count);

        return json;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }

    public final String getId() {
        return id;
    }

    public final String getPath() {
        return path;
    }

    public final String getDisplayName() { return displayName; }
    /**
     * Sets where the file lies on this phone (an iPhone backup's extracted file): the source the
     * transfer moves, kept as the display name (the collection's server path). The path stays the
     * one the file is stored under.
     */
    public final void setLocalPath(String localPath) { displayName = localPath; }
    public final void setId(String id) { this.id = id; }

    public final void setPath(String path) { this.path = path;
    }

    public final void setDisplayName(String name) { this.displayName = name;  }

    public final String getMimetype() {
        return mimetype;
    }

    public final String getStatus() { return status; }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final int getProgress() {
        return progress;
    }

    public final void setProgress(int progress) {
        this.progress = progress;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /** The category set on the item; a standard (whole-category) item is its own category, its id. */
    public final String getCategory() {
        return category != null ? category : id;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final int getErrorCount() {
        return errorCount;
    }

    public final void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public final int getExtendedError() {
        return extendedError;
    }

    public final void setExtendedError(int extendedError) {
        this.extendedError = extendedError;
    }

    public final String getLastException() {
        return lastException;
    }

    public final void setLastException(String lastException) {
        this.lastException = lastException;
    }

    public final long getSize() {
        return size;
    }

    public final Date getModified() {
        return modified;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

}
