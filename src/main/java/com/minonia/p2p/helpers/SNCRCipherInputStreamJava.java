/*
 * Implements the cipher hooks of SNCRCipherInputStreamMgr with the JDK Cipher class, using
 * AES/ECB/PKCS5Padding. The key is the UTF-8 bytes of the passphrase. The base constructor calls
 * doInitCipher once. After that, fillBuffer sends each source chunk through doUpdate and calls
 * doFinal once at end of input. Both of those copy the cipher output into the base class's output
 * buffer and return its length, with -1 meaning failure. In pass-through mode no cipher is
 * created.
 */
package com.minonia.p2p.helpers;

import com.minonia.p2p.common.ILogging;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/* SNCRCipherInputStreamJava */
public final class SNCRCipherInputStreamJava 
extends SNCRCipherInputStreamMgr {
    private Cipher cipher;

    public SNCRCipherInputStreamJava(InputStream sourceVal, int encryptionModeVal, String passVal
                                 ,int inputBufSize, long doCallbackBytesIntervalVal
                                 ,ILogging loggerVal, SNCRCipherInputStreamMgr$Callback callbackVal) {
            super(sourceVal, encryptionModeVal, passVal, inputBufSize, doCallbackBytesIntervalVal, loggerVal, callbackVal);
    }

    @Override
    protected final void doInitCipher() {
        try {
                        // AES accepts only 16-, 24- or 32-byte keys. With any other length, init
                        // throws, the trace is printed, and the cipher is left uninitialized.
                        byte[] cipherKey = key.getBytes("UTF-8");
                        byte[] vector = new byte[] {
                            (byte)0x00, (byte)0x01, (byte)0x02, (byte)0x03,
                            (byte)0x04, (byte)0x05, (byte)0x06, (byte)0x07,
                            (byte)0x08, (byte)0x09, (byte)0x0a, (byte)0x0b,
                            (byte)0x0c, (byte)0x0d, (byte)0x0e, (byte)0x0f };
                        SecretKeySpec    keySpec    = new SecretKeySpec(cipherKey, "AES");
                        SecureRandom    rand    = new SecureRandom(vector);
                        cipher = null;
                        // Both branches use the same transformation and differ only in the Cipher
                        // mode constant. If getInstance or init throws, the trace is printed and
                        // construction carries on; the problem then shows up as -1 from doUpdate
                        // or doFinal.
                        if(mode == CIPHER_MODE_ENCRYPT) {
                            try {
                                cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                                cipher.init(Cipher.ENCRYPT_MODE, keySpec, rand);
                                logger.debug("SNCRCipherInputStreamMgr:SNCRCipherInputStreamJava: "
                                        + "init ENcrypt mode, max ibuffer=" + inBuffer.length
                                        + ", obuffer=" + outBuffer.length);
                            } catch(Exception exVal) {
                                exVal.printStackTrace();
                            }
                        } else if(mode == CIPHER_MODE_DECRYPT) {
                            try {
                                cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                                cipher.init(Cipher.DECRYPT_MODE, keySpec, rand);
                                logger.debug("SNCRCipherInputStreamMgr:SNCRCipherInputStreamJava: "
                                        + "init DEcrypt mode, max ibuffer=" + inBuffer.length
                                        + ", obuffer=" + outBuffer.length);
                            } catch(Exception exVal) {
                                exVal.printStackTrace();
                            }
                        }
                        else {
                            logger.debug("SNCRCipherInputStreamMgr:SNCRCipherInputStreamJava: "
                                    + "looks like unencrypted mode - do nothing...");
                        }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final int doFinal(byte[] ob) {
        int bytes = 0;
        // For encryption, doFinal emits one 16-byte block holding the bytes still buffered plus
        // padding. For decryption, it checks and strips the padding, and an empty result makes
        // fillBuffer report end of data. Any exception leaves bytesOut null, which is returned as
        // -1. Other modes return 0.
        if(mode == CIPHER_MODE_ENCRYPT || mode == CIPHER_MODE_DECRYPT) {
            byte[] bytesOut = null;
            try {
                bytesOut = cipher.doFinal();
            } catch(Exception ex) {
            }
            if (bytesOut == null) {
                    bytes = -1;
            } else {
                System.arraycopy(bytesOut, 0, ob, 0, bytesOut.length);
                // fillBuffer sets bufPos and bufLen again from the returned count, so these
                // assignments only matter to direct callers such as close.
                bufPos = 0;
                bufLen = bytesOut.length;
                bytes = bufLen;
            }

        }
        
        return bytes;
    }

    @Override
    protected final int doUpdate(byte[] ib, int dataLen, byte[] ob) {

        // in unencrypted mode the whole input buffer is passed through
        byte[] bytesOut = ib;
        if(mode == CIPHER_MODE_ENCRYPT || mode == CIPHER_MODE_DECRYPT) {
            try {
                // Cipher.update returns only whole blocks, so the output can be shorter than
                // dataLen. It returns null when the input does not complete a block, and that case
                // is reported as -1, the same as an exception.
                bytesOut = cipher.update(ib, 0, dataLen);
            } catch(Exception ex) {
                bytesOut = null;
            }
        }
        if (bytesOut == null) {
            return -1;
        } else {

            // The base output buffer holds 2048*1024+128 bytes, so this copy fits only while a
            // chunk plus one block of cipher growth stays within that size.
            System.arraycopy(bytesOut, 0, ob, 0, bytesOut.length);
            return bytesOut.length;
        }
    }

}
