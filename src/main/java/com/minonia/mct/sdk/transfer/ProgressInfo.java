package com.minonia.mct.sdk.transfer;

/**
 * Current and total amount (bytes or items) of a running job.
 */
public class ProgressInfo {
    private long current;
    private long total;

    public ProgressInfo() {
    }

    public ProgressInfo(long current, long total) {
        this.current = current;
        this.total = total;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public void setTransferred(long transferred) {
        this.current = transferred;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return current + "/" + total;
    }
}
