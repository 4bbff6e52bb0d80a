package com.minonia.mct.sdk.transfer;

/**
 * Space used in and allowed by a remote storage, in bytes.
 */
public class UsageInfo {
    private long quota;
    private long used;

    public long getQuota() {
        return quota;
    }

    public void setQuota(long quota) {
        this.quota = quota;
    }

    public long getTotalBytes() {
        return quota;
    }

    public long getUsed() {
        return used;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    @Override
    public String toString() {
        return "UsageInfo[used=" + used + ", quota=" + quota + "]";
    }
}
