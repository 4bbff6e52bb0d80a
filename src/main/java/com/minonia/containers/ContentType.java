package com.minonia.containers;

import java.io.Serializable;

/**
 * A content item's MIME type and size in bytes.
 */
public class ContentType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final long size;

    public ContentType(String type, long size) {
        this.type = type;
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public long getSize() {
        return size;
    }
}
