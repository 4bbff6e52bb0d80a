package com.minonia.mct.sdk.otg;

import android.mtp.MtpObjectInfo;
import android.webkit.MimeTypeMap;

/**
 * An object found on the attached phone over MTP, with the folder it was found in, the category
 * it belongs to and, for the old phone's backup files, the number of items it holds.
 */
public class OTGMtpObjectInfo {

    private final MtpObjectInfo objectInfo;
    private final String parentPath;
    private final String type;
    private final int count;
    private String id;
    private String status = "pending";

    public OTGMtpObjectInfo(MtpObjectInfo objectInfo, String parentPath, String type, int count) {
        this.objectInfo = objectInfo;
        this.parentPath = parentPath == null ? "" : parentPath;
        this.type = type;
        this.count = count;
        this.id = objectInfo != null ? String.valueOf(objectInfo.getObjectHandle()) : type;
    }

    public final MtpObjectInfo getObjectInfo() {
        return objectInfo;
    }

    public final String getParentPath() {
        return parentPath;
    }

    public final String getPath() {
        return objectInfo != null ? parentPath + objectInfo.getName() : parentPath;
    }

    public final String getDisplayName() {
        return objectInfo != null ? objectInfo.getName() : type;
    }

    public final String getType() {
        return type;
    }

    public final int getCount() {
        return count;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getStatus() {
        return status;
    }

    public final long getSize() {
        return objectInfo != null ? objectInfo.getCompressedSizeLong() : 0L;
    }

    /** Modification time in milliseconds. */
    public final long getModified() {
        return objectInfo != null ? objectInfo.getDateModified() : 0L;
    }

    public final String getMimetype() {
        String name = getDisplayName();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
    }
}
