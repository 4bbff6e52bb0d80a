package com.minonia.p2p.utilities;

import java.io.Serializable;

/**
 * Transfer speed over the wire: bytes and milliseconds added sample by sample, optionally
 * capped at a speed (bytes per ms) the link can carry.
 */
public class WireStatistic implements Serializable {
    private static final long serialVersionUID = 1L;

    private long milliseconds;
    private long bytes;
    private long speedCap;

    public WireStatistic() {
    }

    /** Starts with bytes moved in milliseconds, e.g. (1000, bytesPerSecond). */
    public WireStatistic(long milliseconds, long bytes) {
        this.milliseconds = milliseconds;
        this.bytes = bytes;
    }

    public final synchronized void add(long milliseconds, long bytes) {
        if (milliseconds > 0 && bytes >= 0) {
            this.milliseconds += milliseconds;
            this.bytes += bytes;
        }
    }

    /** Adds the samples of another statistic (e.g. the service's) to these. */
    public final synchronized void add(WireStatistic other) {
        add(other.milliseconds, other.bytes);
    }

    /** Highest speed in bytes per ms; 0 for none. */
    public final synchronized void setSpeedCap(long speedCap) {
        this.speedCap = speedCap;
    }

    public final synchronized long getSpeedCap() {
        return speedCap;
    }

    /** Average speed of the samples, no more than the cap. */
    public final synchronized long getBytesPerSecond() {
        if (milliseconds <= 0 || bytes <= 0) {
            return 0;
        }
        double perMs = (double) bytes / milliseconds;
        if (speedCap > 0 && perMs > speedCap) {
            perMs = speedCap;
        }
        return (long) (perMs * 1000);
    }

    /** Milliseconds the remaining bytes take at the measured speed; 0 while no speed is known. */
    public final synchronized long calculateMilliseconds(long bytesRemaining) {
        long perSecond = getBytesPerSecond();
        return perSecond > 0 ? bytesRemaining * 1000L / perSecond : 0L;
    }
}
