package com.minonia.mct.sdk.content.transfer.iosotg.mbdb;

import java.util.LinkedHashMap;
import java.util.Map;

/** One file entry of an iTunes backup manifest (.mbdb). */
public class MbdbRecord {

    private final String domain;
    private final String relativePath;
    private final String linkTarget;
    private final String dataHash;
    private final long fileSize;
    private final int propertyCount;
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public MbdbRecord(String domain, String relativePath, String linkTarget, String dataHash, long fileSize,
            int propertyCount) {
        this.domain = domain;
        this.relativePath = relativePath;
        this.linkTarget = linkTarget;
        this.dataHash = dataHash;
        this.fileSize = fileSize;
        this.propertyCount = propertyCount;
    }

    public final String getDomain() {
        return domain;
    }

    public final String getRelativePath() {
        return relativePath;
    }

    public final long getFileSize() {
        return fileSize;
    }

    public final int getPropertyCount() {
        return propertyCount;
    }

    public final void addProperty(String name, String value) {
        properties.put(name, value);
    }

    @Override
    public String toString() {
        return domain + "-" + relativePath + " (" + fileSize + ")";
    }
}
