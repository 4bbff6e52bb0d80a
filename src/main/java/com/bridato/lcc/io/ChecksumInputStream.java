/*
 * Computes a message digest over the bytes read through a wrapped stream while passing them on
 * unchanged. Every read path, including skip, funnels into updateDigest. That method tracks the
 * stream position and a high-water mark of digested bytes, so bytes re-read after mark and reset
 * are hashed only once. An optional partial digest, started or restarted by beginPartialDigest,
 * receives the same new bytes from that point on, giving a checksum of a sub-range alongside the
 * whole. getDigest reads the running value from a clone and lets it keep going, while finishDigest
 * completes the main digest itself.
 */
package com.bridato.lcc.io;

import com.bridato.http.Hex;
import com.bridato.lcc.platform.MessageDigest;
import com.bridato.lcc.platform.Platform;

import java.io.IOException;
import java.io.InputStream;

public class ChecksumInputStream extends InputStream
{

    private long markPosition;
    /**
     * Offset of the next byte in the wrapped stream; reset moves it back.
     */
    private long position;
    /**
     * Position up to which a reset is still expected to work; -1 means there is no active mark.
     */
    private long markLimit = -1;
    /**
     * Highest position already fed to the digests; bytes below it are not hashed again.
     */
    private long digestedPosition;
    private InputStream in;
    private MessageDigest digest;
    private String algorithm;
    private Platform platform;
    /**
     * Null until beginPartialDigest is first called.
     */
    private MessageDigest partialDigest;

    public ChecksumInputStream(InputStream in,
                               Platform platform,
                               String digestAlgorithm) {
        this.in = in;
        this.platform = platform;
        algorithm = digestAlgorithm;
        digest = platform.getMessageDigest(algorithm);
    }

    // Feeds only the bytes beyond digestedPosition to the digests, so re-read data after reset() is not counted twice
    private void updateDigest(byte buffer[], int offset, int numberRead)
    {
        byte[] bytes = buffer; 
        position += numberRead;
        // Once reading passes the mark's read limit, the mark is dropped and markPosition falls
        // back to 0.
        if (position > markLimit && markLimit >= 0)
        {
            markPosition = 0;
            markLimit = -1;
        }
        // Nothing is hashed when no digest was obtained, at end of stream (numberRead -1), or when
        // the whole chunk lies below digestedPosition because it was already hashed before a
        // reset.
        if (digest == null || numberRead <= 0 || digestedPosition >= position)
            return;
        // Only the tail beyond digestedPosition is hashed. For example, digestedPosition 100, a
        // reset to 90 and a 20-byte read at offset 0 give position 110, start index 0 + (100 - 90)
        // = 10 and length 20 - 10 = 10, so only bytes 100 to 109 are hashed.
        int updatedDigestedPos = offset + (int)(digestedPosition - (position - numberRead));
        int updateLength = numberRead - (int)(digestedPosition - (position - numberRead));
        digest.update(bytes, updatedDigestedPos, updateLength);

        if (partialDigest != null) {
            partialDigest.update(bytes, updatedDigestedPos, updateLength);
        }
        
        // Advances the high-water mark so that a later reset and re-read skips these bytes.
        digestedPosition = position;
    }

    public int read() throws IOException {
        int number = in.read();
        if (number >= 0)
            updateDigest(new byte[] { (byte) number}, 0, 1);
        return number;
    }

    public int read(byte[] buffer) throws IOException {
        int numberRead = in.read(buffer);
        updateDigest(buffer, 0, numberRead);
        return numberRead;
    }

    public int read(byte[] buffer, int offset, int numberToRead) throws IOException {
        int numberRead = in.read(buffer, offset, numberToRead);
        updateDigest(buffer, offset, numberRead);
        return numberRead;
    }

    public long skip(long numberToSkip) throws IOException {
        if (numberToSkip <= 0)
            return 0;
        // Skipping reads into a scratch buffer of at most 8192 bytes, so skipped bytes still reach
        // the digest; a call may therefore skip fewer bytes than asked, e.g. asking for 20000
        // skips at most 8192.
        byte buffer[] = new byte[(int)Math.min(numberToSkip, 8192)];
        int numberRead = read(buffer, 0, buffer.length);
        return numberRead < 0 ? 0 : numberRead;
    }

    public final String getDigest()
    {
        if (digest != null)
            try
            {
                // Digesting a clone gives the hash of the bytes so far without finishing the main
                // digest, so reading can continue; any failure, such as a clone that cannot be
                // made, yields null.
                MessageDigest d = (MessageDigest)digest.clone();

                return Hex.toHexString(d.digest(), false);
            } catch (Exception ex)
            {
                return null;
            }
        else
            return null;
    }

    public final String finishDigest()
    {
        if (digest != null)
        {
            // Unlike getDigest, this works on the main digest directly rather than on a copy.
            return Hex.toHexString(digest.digest(), false);
        }
        else
        {
            return null;
        }
    }

    public final void beginPartialDigest() throws Exception
    {
        // The first call creates the partial digest and later calls reset it, so it covers only
        // bytes first digested after the latest call.
        if (partialDigest == null) {
            partialDigest = platform.getMessageDigest(algorithm);
        }
        else {
            partialDigest.reset();
        }
    }
    
    public final String getPartialDigest() throws java.lang.NullPointerException
    {
        String resp = null;
        if (partialDigest != null)
        {
            resp = Hex.toHexString(partialDigest.digest(), false);
        }
        else {
            // Calling this before beginPartialDigest raises a NullPointerException with an
            // explanatory message.
            throw new NullPointerException("Partial digest not available - " + 
                    "ensure beginPartialDigest() has been called");
        }
        return resp;
    }

    
    public boolean markSupported() {
        return in.markSupported();
    }

    public void mark(int numberToMark) {
        // Position bookkeeping is kept only when the wrapped stream supports marking; the mark
        // call is forwarded either way.
        if (in.markSupported()){
            markPosition = position;
            markLimit = markPosition + numberToMark;
        }
        in.mark(numberToMark);
    }

    public void reset() throws IOException {
        // Only position moves back while digestedPosition stays put, which is what keeps re-read
        // bytes from being hashed again.
        if (in.markSupported())
            position = markPosition;
        in.reset();
    }

    public void close() throws IOException {
        in.close();
    }
}
