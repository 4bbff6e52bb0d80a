/*
 * Holds one process-wide AES key spec and the trimmed passphrase, set whenever an Encryption
 * object is constructed. It builds input streams that encrypt or decrypt data as it is read. Both
 * fields are static, so the most recent constructor call decides the passphrase that every later
 * stream receives. A key must therefore be constructed before encryptStream or decryptStream is
 * called. The static cipherMode picks the stream class: the JDK-based class, the native-library
 * class, or a JDK-based stream in pass-through mode for any other value.
 */
package com.minonia.p2p.helpers;

import com.minonia.p2p.common.ILogging;

import java.io.InputStream;

import javax.crypto.spec.SecretKeySpec;

public class Encryption {
    private static SecretKeySpec secretKey;
    private static String passphrase;

    //Constructor
    public Encryption(String ppkey) {
        storeKey(ppkey);
    }
    /**
     * Surrounding spaces never become part of the key. On a null key the trace is printed, false
     * is returned (the constructor ignores it), and both static fields keep their earlier values.
     */
    private static boolean storeKey(String myKey) {
        try {

            passphrase = myKey.trim();
            secretKey = new SecretKeySpec(passphrase.getBytes("UTF-8"), "AES");
            return true;
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * The field is public and mutable, and it is read only when a stream is created, so a change
     * affects only streams built afterwards.
     */
    public static int cipherMode = SNCRCipherInputStreamMgr.CIPHER_MODE_JAVA;

/*
* stream encryption method
*/
    public static InputStream encryptStream(InputStream inputVal, int inputBufferSize, long doCallbackBytesInterval,
            ILogging log, SNCRCipherInputStreamMgr$Callback callback) {
        // Any cipherMode other than the two known values yields an unencrypted pass-through stream
        // instead of an error.
        return
            cipherMode == SNCRCipherInputStreamMgr.CIPHER_MODE_JAVA ? new SNCRCipherInputStreamJava(
                    inputVal,
                    SNCRCipherInputStreamMgr.CIPHER_MODE_ENCRYPT,
                    passphrase, inputBufferSize, doCallbackBytesInterval, log, callback) :
           cipherMode == SNCRCipherInputStreamMgr.CIPHER_MODE_OSSL ? new SNCRCipherInputStreamOSSL(
                     inputVal,
                     SNCRCipherInputStreamMgr.CIPHER_MODE_ENCRYPT,
                     passphrase, inputBufferSize, doCallbackBytesInterval, log, callback) :
            new SNCRCipherInputStreamJava(inputVal, 
                             SNCRCipherInputStreamMgr.CIPHER_MODE_UNENCRYPT, 
                             passphrase, inputBufferSize, doCallbackBytesInterval, log, callback);

    }
/*
* stream decryption method
*/
    public static InputStream decryptStream(
            InputStream inputVal,
            int inputBufferSize,
            long doCallbackBytesInterval,
            ILogging log,
            SNCRCipherInputStreamMgr$Callback callback) {

        // This mirrors encryptStream with the decrypt mode. Data is recovered only when the same
        // passphrase and cipher implementation are in effect as when it was encrypted.
        return
            cipherMode == SNCRCipherInputStreamMgr.CIPHER_MODE_JAVA ? new SNCRCipherInputStreamJava(
                    inputVal,
                    SNCRCipherInputStreamMgr.CIPHER_MODE_DECRYPT,
                    passphrase, inputBufferSize, doCallbackBytesInterval, log, callback) :
           cipherMode == SNCRCipherInputStreamMgr.CIPHER_MODE_OSSL ? new SNCRCipherInputStreamOSSL(
                     inputVal,
                     SNCRCipherInputStreamMgr.CIPHER_MODE_DECRYPT,
                     passphrase, inputBufferSize, doCallbackBytesInterval, log, callback) :
            new SNCRCipherInputStreamJava(inputVal, 
                             SNCRCipherInputStreamMgr.CIPHER_MODE_UNENCRYPT, 
                             passphrase, inputBufferSize, doCallbackBytesInterval, log, callback);

    }


}
