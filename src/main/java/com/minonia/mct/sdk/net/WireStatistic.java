/*
 * Measures network transfer throughput. beginOperation records the uptime clock, and
 * commitOperation adds the elapsed milliseconds and the byte count to running session totals. The
 * rate and estimate methods derive their results from those totals. add folds in another
 * instance's totals, and clear resets every counter.
 */
package com.minonia.mct.sdk.net;

import android.os.SystemClock;

import java.io.Serializable;
import java.text.DecimalFormat;

public class WireStatistic implements Serializable {

    long transactionStartTime;
    long msPerSession;
    long sessionBytes;
    long lastTransferTime = 0L;
    long lastTransferBytes = 0L;

    public WireStatistic() {
    }

    public WireStatistic(
            final long msPerSession, final long sessionBytes) {
        this.msPerSession = msPerSession;
        this.sessionBytes = sessionBytes;
    }

    public void beginOperation() {
        this.transactionStartTime = SystemClock.uptimeMillis();
    }

    public long getSessionBytes() {
        return this.sessionBytes;
    }

    /**
     * Merges only the session totals; the other instance's start time and last-transfer fields are
     * not copied.
     */
    public synchronized void add(final WireStatistic stats) {
        this.msPerSession += stats.msPerSession;
        this.sessionBytes += stats.sessionBytes;
    }

    public String getAverageTransferRate() {
        return this.getTransferRate(this.msPerSession, this.sessionBytes);
    }

    public static String readableFileSize(final long size) {
        if (size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // Floor of log base 1024 picks the unit. For example, 1536 gives a ratio of about 1.06, so
        // the group is 1, 1536/1024 = 1.5, and the result is "1.5 KB".
        final int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.##").format(size/Math.pow(1024, digitGroups)) +
                " " + units[digitGroups];
    }

    String getTransferRate(
            final long milliseconds,
            final long bytes) {
        final double seconds = (double) milliseconds/1000;
        // A zero duration returns a fixed string instead of dividing by zero.
        if (seconds == 0) return "0 B/s";
        return readableFileSize((long) (bytes/seconds)) + "/s";
    }

    public long getSessionTime() {
        return this.msPerSession;
    }

    public void clear() {
        this.transactionStartTime = 0;
        this.sessionBytes = 0;
        this.msPerSession = 0;
        this.lastTransferTime = 0;
        this.lastTransferBytes = 0;
    }

    public void commitOperation(final long bytes) {
        // A commit without a preceding beginOperation is ignored. Resetting the start time to 0
        // also makes a second commit for the same operation do nothing.
        if (this.transactionStartTime != 0) {
            this.lastTransferTime =
                    SystemClock.uptimeMillis() - this.transactionStartTime;
            this.lastTransferBytes = bytes;
            this.sessionBytes += bytes; // accumulate in history
            this.msPerSession += this.lastTransferTime;
            this.transactionStartTime = 0;
        }
    }

    public long getBytesPerSecond() {
        // Average over the whole session. For example, 2048 bytes over 500 ms is 4.096 bytes/ms,
        // which returns 4096.
        final double bytesPerMs = 0 < this.sessionBytes && 0 < this.msPerSession ?
                (double) this.sessionBytes/this.msPerSession: 0;
        if (bytesPerMs <= 0) return 0;
        return (long) (bytesPerMs * 1000);
    }

    public long calculateMilliseconds(final long bytes) {
        final double bytesPerMs = 0 < this.sessionBytes && 0 < this.msPerSession ?
                (double) this.sessionBytes/this.msPerSession: 0;
        if (bytesPerMs <= 0 || bytes <= 0) return 0;
        // Estimates the duration of a transfer at the session average. At 4.096 bytes/ms, 8192
        // bytes gives 2000 ms; with no history it returns 0.
        return (long) (bytes / bytesPerMs);
    }
}
