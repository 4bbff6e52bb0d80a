package com.minonia.p2p.containers;

import java.io.Serializable;

/** How far the content scan of one category is: current items of count. */
public class ExtractionProgress implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String key;
    private final long current;
    private final long count;

    public ExtractionProgress(String key, long current, long count) {
        this.key = key;
        this.current = current;
        this.count = count;
    }

    public final String getKey() {
        return key;
    }

    public final long getCurrent() {
        return current;
    }

    public final long getCount() {
        return count;
    }

    public final boolean isComplete() {
        return count > 0 && current >= count;
    }
}
