/*
 * Wraps a byte-array stream so that, while enabled, each bulk read ignores the buffer contents. It
 * fills the caller's array with carriage-return bytes taken from a fixed pattern, and it sleeps so
 * that such reads come at most once per second. The optional callback runs after each dripped
 * read, and its boolean result is stored in enabled. A callback can therefore switch the stream
 * back to plain reads of the array installed by setBuffer. The read, setBuffer and setEnabled
 * methods all lock on the stream, so a read that is sleeping holds the lock for the whole wait.
 */
package com.minonia.p2p.helpers;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/**
 * Input stream that, while enabled, returns carriage-return bytes and waits so that
 * reads happen at most once per delay interval.
 */
public class DripByteArrayInputStream extends ByteArrayInputStream {

    /**
     * Zero means no dripped read has happened yet, which lets the first read skip the wait
     * entirely.
     */
    long lastReadMillis = 0L;
    private long delayMillis;
    final byte[] pattern;
    /**
     * Both constructors leave this null; only setCallback installs a callback.
     */
    DripByteArrayInputStream$Callback callback;
    boolean enabled;

    public DripByteArrayInputStream() {
        this(null);
    }


    /**
     * Creates a dripping stream that starts with a single-byte buffer.
     */
    private DripByteArrayInputStream(DripByteArrayInputStream$Callback callback) {
        this(1000L /*delayMillis*/, 65536, null /*callback*/);
        // start with an empty buffer of a single byte.
        setBuffer(new byte[1]);
    }


    /**
     * The delay and size arguments are not used: the delay is always one second and
     * each read returns at most 65536 bytes.
     *
     * @param callback  callback invoked after each dripped read; its result decides
     *      whether dripping continues.
     */
    private DripByteArrayInputStream(long delayMillis, int size, DripByteArrayInputStream$Callback callback) {
        super(new byte[1]);

        this.delayMillis = 1000L;
        enabled = true;
        pattern = new byte[65536];
        Arrays.fill(pattern, (byte) '\r');
        this.callback = callback;
    }

    public final void setCallback(DripByteArrayInputStream$Callback p_callback) {
        callback = p_callback;
    }


    /**
     * Replaces the whole backing array and rewinds it, so later plain reads run from index zero of
     * buffIn up to its length.
     */
    public final synchronized void setBuffer(byte[] buffIn) {
        buf = buffIn;
        pos = 0;
        count = buffIn.length;
    }

    private synchronized boolean   isEnabled()        { return enabled;  }
    public final synchronized void setEnabled(boolean p_on) { enabled = p_on;  }


    @Override
    public synchronized int read(byte[] buffDst, int offset, int length) {
        // The enabled check and the dripped read run under the same lock, so a setEnabled call
        // from another thread waits until the current drip finishes.
        return isEnabled()
                ? dripRead(buffDst, offset, length)
                : super.read(buffDst, offset, length);
    }


    /* Throttles a read to at most one per delay interval */
    private int dripRead(byte[] buffDst, int offset, int length) {

        long now = System.currentTimeMillis();
        long lastReadTime = this.lastReadMillis;

        // wait if we read too recently
        if ((lastReadTime != 0L)  && (lastReadTime + delayMillis > now)) {
            try {
                // sleep for the rest of the delay window.
                Thread.sleep(lastReadTime + delayMillis - now);
            } catch (InterruptedException iex) {
                // an interrupt just ends the wait early.
            }
        }

        // normal read just fills the entire passed in array
        int fillLength = length;

        // A request for 100000 bytes gets 65536, while a request for 10 gets 10. Callers wanting
        // more must read again and pay another delay.
        if (fillLength > pattern.length) {
            // we cap the fill at the size of the pattern.
            fillLength = pattern.length;
        }
        System.arraycopy(pattern, 0, buffDst, offset, fillLength);
        // The time is taken after the sleep and the copy, so the next interval counts from the end
        // of this read.
        this.lastReadMillis = System.currentTimeMillis();

        if (this.callback != null) {
            // A callback that returns false turns dripping off, and the following reads return
            // real bytes from the buffer.
            enabled = callback.onRead();
        }

        return fillLength;
    }
}
