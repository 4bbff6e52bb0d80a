/*
 * Base class for input streams that pass source data through a cipher as it is read. The
 * constructor calls doInitCipher once, before any subclass field initializers run, so subclass
 * fields set there must not have initializers of their own. fillBuffer reads one chunk into
 * inBuffer and turns it into output in outBuffer through doUpdate, or through doFinal at end of
 * input. The read methods hand out that output until bufPos reaches bufLen. In pass-through mode
 * every read goes straight to the source and the buffers stay unused.
 */
package com.minonia.p2p.helpers;

import com.minonia.p2p.common.ILogging;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class SNCRCipherInputStreamMgr extends FilterInputStream {

    /**
     * Modes 0–2 choose the data transform and are stored in mode. The values 102 and 103 choose
     * the implementation and are compared against Encryption.cipherMode.
     */
    protected static final int CIPHER_MODE_UNENCRYPT = 0;
    protected static final int CIPHER_MODE_ENCRYPT = 1;
    protected static final int CIPHER_MODE_DECRYPT = 2;
    protected static final int CIPHER_MODE_JAVA = 102;
    protected static final int CIPHER_MODE_OSSL = 103;



    private InputStream source;
    protected int mode;
    protected boolean finished = false;
    protected byte[] inBuffer, outBuffer;
    /**
     * bufPos is the next byte of outBuffer to hand out and bufLen is the end of the valid output.
     * When bufPos is at or past bufLen, a new chunk is needed.
     */
    protected int bufPos = 0, bufLen = 0;
    private int updateCount = 0;

    protected String key;

    final ILogging logger;
    final long doCallbackBytesInterval;
    long totalBytes;
    long lastCallbackBytes=0;
    final SNCRCipherInputStreamMgr$Callback doCallback;

    /**
     *  Parameters:
     *
     *  sourceVal - the source input stream.
     *  encryptionModeVal - 0 to pass the source through, 1 to encrypt it, 2 to decrypt it.
     *  doCallbackBytesIntervalVal - number of source bytes between callbacks, 0 for none.
     */
    public SNCRCipherInputStreamMgr(InputStream sourceVal, int encryptionModeVal, String keyVal,
            int inputBufferSize, long doCallbackBytesIntervalVal, ILogging loggerVal,
            SNCRCipherInputStreamMgr$Callback callback) {
        super(sourceVal);
        source = sourceVal;
        mode = encryptionModeVal;
        key = keyVal;
        doCallbackBytesInterval = doCallbackBytesIntervalVal;
        doCallback = callback;
        logger = loggerVal;

        // Example: an inputBufferSize of 0 or -5 gives a 65536-byte chunk. The output buffer is
        // always 2,097,280 bytes, whatever the input size.
        inBuffer = new byte[inputBufferSize <= 0 ? 65536 : inputBufferSize];
        outBuffer = new byte[2048 * 1024 + 128];
        try {
            // Failures while building the cipher are printed and swallowed, so construction still
            // succeeds and problems appear only when reading.
            doInitCipher();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected abstract void doInitCipher();
    protected abstract int doFinal(byte[] ob);
    protected abstract int doUpdate(byte[] ib, int dataLen, byte[] ob);

    public int read() throws IOException {
        if(mode == CIPHER_MODE_UNENCRYPT) {

            if (source == null) throw new NullPointerException("Underlying input stream is null");
            return source.read();
        }
        if (bufPos >= bufLen) {
            int bytes = 0;
            // fillBuffer returns 0 for a chunk that produced no output, so this loops until data
            // or -1 arrives. A failed update or final also returns -1 and is treated as end of
            // stream.
            while (bytes == 0) {
                bytes = fillBuffer();
            }
            if (bytes == -1)
                return -1;     // EOF
        }
        return outBuffer[bufPos++] & 0xff;      // mask higher order bits
    }

    public int read(byte[] b) throws IOException {
        if(mode == CIPHER_MODE_UNENCRYPT) {

            if (source == null) throw new NullPointerException("Underlying input stream is null");
            return source.read(b);
        }
        // This goes through the three-argument read, which never spans two chunks, so it can
        // return fewer bytes than b.length.
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        // The check uses the inherited in field, which holds the same stream as source.
        if (in == null) throw new NullPointerException("Underlying input stream is null");
        if(mode == CIPHER_MODE_UNENCRYPT) {
            return source.read(b, off, len);
        }

        if (bufPos >= bufLen) {
            int bytes = 0;
            while (bytes == 0) {
                bytes = fillBuffer();
            }
            if (bytes == -1)
                return -1;     // EOF
        }
        // The length check comes after the refill, so a zero-length read can still consume a
        // source chunk, and at end of stream it returns -1 rather than 0.
        if (len <= 0) {
            return 0;
        }
        // Example: with 100 bytes left in the chunk and len at 4096, 100 bytes are copied and
        // returned, and the rest comes on the next call.
        int available = bufLen - bufPos;
        if (len > available)
            len = available;

        // A null b discards the bytes while still advancing the position.
        if (b != null) {
            System.arraycopy(outBuffer, bufPos, b, off, len);
        }

        bufPos += len;
        return len;
    }

    private int fillBuffer() throws IOException {
        if (finished)
            return -1;

        // This may return fewer bytes than inBuffer holds, and only that count is passed to
        // doUpdate.
        int bytes = source.read(inBuffer);
        if (bytes == -1) {
            // Once set, finished makes every later call return -1 without touching the source.
            finished = true;
            bytes = doFinal(outBuffer);
            if (bytes == -1) {
                logger.error("SNCRCipherInputStreamMgr CORRPUTION doFinal: " +bytes);
                new Throwable().printStackTrace(System.out);
            }
            if (bytes == 0)  { // nothing left after the final block
                return -1;
            } else {
                bufPos = 0;
                bufLen = bytes;
                return bufLen;
            }
        } else {
            int bytesRead = bytes;
            try {
                updateCount++;
                bytes = doUpdate(inBuffer, bytesRead, outBuffer);
                if (bytes == -1) {
                    logger.error("SNCRCipherInputStreamMgr CORRPUTION doUpdate: " +bytes);
                    new Throwable().printStackTrace(System.out);
                }
                // Example: with an interval of 1000 and chunks of 600 bytes, the totals 600, 1200,
                // 1800 and 2400 fire the callback at 1200 and 2400. At most one callback fires per
                // chunk, and lastCallbackBytes rises by one interval each time.
                if (doCallbackBytesInterval != 0 && doCallback != null) {
                    totalBytes += bytesRead;
                    if(lastCallbackBytes + doCallbackBytesInterval <= totalBytes) {
                        lastCallbackBytes += doCallbackBytesInterval;
                        doCallback.doCallbackWork();
                    }
                }
            } catch (IllegalStateException e) {
                bytes = 0;
            }
            bufPos = 0;
            if (bytes == 0) {
                bufLen = 0;
            } else {
                bufLen = bytes;
            }
            return bufLen;
        }
    }

    /**
     * This skips only within the current chunk's output and never reads the source. At a chunk
     * boundary, and always in pass-through mode, it returns 0.
     */
    public long skip(long n) throws IOException {
        long available = bufLen - bufPos;
        if (n > available)
            n = available;
        if (n < 0) {
            return 0;
        }
        bufPos += n;
        return n;
    }

    /**
     * Counts only output bytes not yet handed out, and nothing still waiting in the source.
     */
    public int available() throws IOException {
        return bufLen - bufPos;
    }

    public boolean markSupported() {
        return false;
    }

    /**
     * The source is closed first, then doFinal runs even if fillBuffer already called it. Anything
     * it writes to outBuffer is dropped by resetting the positions.
     */
    public void close() throws IOException {
    	source.close();
        doFinal(outBuffer);
        bufPos = 0;
        bufLen = 0;
    }
}
