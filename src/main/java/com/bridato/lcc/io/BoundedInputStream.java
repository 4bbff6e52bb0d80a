/*
 * Wraps another stream and stops delivering bytes once a byte budget is used up, reporting end of
 * stream from then on; a negative limit means there is no budget. A running count of consumed
 * bytes is shared by read, skip, mark and reset. Reads and skips are clamped to what is left, and
 * mark records the count so that reset can restore it along with the wrapped stream's position.
 * Closing can be switched off so the wrapped stream outlives this wrapper.
 */
package com.bridato.lcc.io;

import java.io.IOException;
import java.io.InputStream;

public class BoundedInputStream extends java.io.InputStream {

    /**
     * Bytes consumed from the wrapped stream so far, compared against limit.
     */
    private long count = 0;
    /**
     * Count saved by mark; it is -1 until mark is called.
     */
    private long markPosition = -1;

    private final InputStream in;
    private final long limit;
    private boolean closeEnabled = true;

    /**
     * Creates a new bounded input stream: reads only the first <code>limit</code> bytes of <code>is</code>, then
     * returns EOF.
     */
    public BoundedInputStream(InputStream is, long limit) {
        this.limit = limit;
        in = is;
    }

    @Override
    public int read() throws IOException {
        if(limit >= 0 && count == limit){
            return -1;
        }

        int result = in.read();
        count++;

        return result;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if(limit >= 0 && count >= limit){
            return -1;
        }

        // Caps the request at the remaining budget; for example, limit 10, count 7 and len 8 ask
        // the wrapped stream for only 3 bytes.
        long countLeftBefore = 0;
        if (limit >= 0) {
            countLeftBefore = limit - count;
            len = (int) Math.min(len, countLeftBefore);
        }

        int result = in.read(b, off, len);

        // End of the wrapped stream leaves count unchanged.
        if(result == -1){
            return -1;
        }

        count += result;
        return result;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skip as far as our limit allows
        long countLeftBefore = 0;
        
        // skip gets the same cap as read, so with limit 10 and count 7 at most 3 bytes are skipped
        // even if n is 100.
        if (limit >= 0) {
            countLeftBefore = limit - count;
            n = Math.min(n, countLeftBefore);
        }
        
        long chunk = in.skip(n);
        count += chunk;
        return chunk;
    }

    @Override
    public int available() throws IOException {
        // Reports nothing available once the budget is spent, even if the wrapped stream still
        // holds data.
        if(limit >= 0 && count >= limit){
            return 0;
        }
        
        return in.available();
    }

    @Override
    public String toString(){
        return in.toString();
    }

    @Override
    public void close() throws IOException {
        if (closeEnabled) {
            in.close();
        }
    }

    @Override
    public synchronized void reset() throws IOException{
        in.reset();
        count = markPosition;
    }

    @Override
    public synchronized void mark(int readLimit) {
        in.mark(readLimit);
        markPosition = count;
    }

    @Override
    public boolean markSupported(){
        return in.markSupported();
    }


    /**
     * Once this is called, close() no longer closes the wrapped stream, and nothing in the class
     * turns closing back on.
     */
    public final void disableClose(boolean b) {
        closeEnabled = false;
    }
}
