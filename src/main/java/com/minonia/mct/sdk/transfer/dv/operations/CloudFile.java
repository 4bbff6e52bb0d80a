package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.transfer.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file of the cloud store with its links (the file's own link and its content download link)
 * and checksum.
 */
public class CloudFile extends File {
    private final String fileLink;
    private final String checksum;
    private final String downloadUrl;

    public CloudFile(String path, String fileLink, String checksum, String downloadUrl, long size) {
        super(path);
        this.fileLink = fileLink;
        this.checksum = checksum;
        this.downloadUrl = downloadUrl;
        this.size = size;
    }

    public CloudFile(JSONObject json) throws JSONException {
        super(json);
        this.fileLink = json.optString("fileLink", null);
        this.checksum = json.optString("checksum", null);
        this.downloadUrl = json.optString("downloadUrl", null);
    }

    public final String getFileLink() {
        return fileLink;
    }

    public final String getChecksum() {
        return checksum;
    }

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String getType() {
        return "CLOUDFILE";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson().put("fileLink", fileLink).put("checksum", checksum).put("downloadUrl", downloadUrl);
    }
}
