/*
 * Implements the cipher hooks of SNCRCipherInputStreamMgr through native functions in the
 * "sncrcipher" library, which is loaded the first time a stream initializes. Each encrypting or
 * decrypting stream opens its own native session in doInitCipher. It then passes chunks to the
 * update function and ends with the final function, each writing straight into the base class
 * output buffer. In pass-through mode no session is opened and doUpdate copies the chunk
 * unchanged.
 */
package com.minonia.p2p.helpers;

import com.minonia.p2p.common.ILogging;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class SNCRCipherInputStreamOSSL extends SNCRCipherInputStreamMgr
{
	private int sessionIndex;
        /**
         * libraryLoaded is static and shared by every stream. It is set before the load attempt
         * and cleared on failure, so a later stream retries a failed load.
         */
        private static String libraryName = "sncrcipher";
	private static boolean libraryLoaded = false;
    public SNCRCipherInputStreamOSSL( InputStream sourceVal
                                  ,int encryptionModeVal, String keyVal
                                  ,int inputBufferSize, long doCallbackBytesIntervalVal
                                  ,ILogging loggerVal, SNCRCipherInputStreamMgr$Callback callback) {
        super(sourceVal, encryptionModeVal, keyVal, inputBufferSize, doCallbackBytesIntervalVal, loggerVal, callback);
	}


    @Override
    protected final void doInitCipher() {
        try {
                byte[] cipherKey = key.getBytes("UTF-8");
                byte[] vector = new byte[] {
                    (byte)0x00, (byte)0x01, (byte)0x02, (byte)0x03,
                    (byte)0x04, (byte)0x05, (byte)0x06, (byte)0x07,
                    (byte)0x08, (byte)0x09, (byte)0x0a, (byte)0x0b,
                    (byte)0x0c, (byte)0x0d, (byte)0x0e, (byte)0x0f };

                if(!libraryLoaded) {
                        libraryLoaded = true;
                        try { 
                        	// A missing library raises UnsatisfiedLinkError, which clears the flag
                        	// without logging an error. The debug message after this try is logged
                        	// on every attempt, including failed ones.
                        	System.loadLibrary(libraryName);
                        } catch(UnsatisfiedLinkError ule) {
                                libraryLoaded = false;
                        } catch (Exception e) {
				e.printStackTrace();
                                libraryLoaded = false;
                                logger.error("SNCRCipherInputStreamMgr:SNCRCipherInputStreamOSSL: doInitCpp" 
                                        + " : Library NOT Loaded: " + libraryName);
			}
                        logger.debug("SNCRCipherInputStreamMgr:SNCRCipherInputStreamOSSL: doInitCpp" 
                           + " : Library Loaded: " + libraryName);

                }
                // -1 means no session. It stays so in pass-through mode, where doUpdate and
                // doFinal never hand it to native code.
                sessionIndex = -1;	
                if(mode == CIPHER_MODE_ENCRYPT) {
                    // If the library did not load, this native call throws UnsatisfiedLinkError.
                    // That is an Error, which the base constructor's catch of Exception does not
                    // stop.
                    sessionIndex = encryptInit(cipherKey, vector);
                    logger.debug("SNCRCipherInputStreamMgr:SNCRCipherInputStreamOSSL: "
                            + "init ENcrypt mode, cipherSessionIndex=" + sessionIndex
                            + ", max ibuffer=" + inBuffer.length + ", obuffer=" + outBuffer.length);
                    // This prints a stack trace to standard output each time a session opens,
                    // without any exception involved.
                    new Throwable().printStackTrace(System.out);
                } else if(mode == CIPHER_MODE_DECRYPT) {
                    sessionIndex = decryptInit(cipherKey, vector);
                    logger.debug("SNCRCipherInputStreamMgr:SNCRCipherInputStreamOSSL: "
                            + "init DEcrypt mode, cipherSessionIndex=" + sessionIndex
                            + ", max ibuffer=" + inBuffer.length + ", obuffer=" + outBuffer.length);
                    new Throwable().printStackTrace(System.out);
                }
                else {
                    logger.debug("SNCRCipherInputStreamMgr:SNCRCipherInputStreamOSSL: "
                            + "looks like unencrypted mode - do nothing...");
                }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final int doFinal(byte[] ob) {
        // The native count is returned as is; fillBuffer treats 0 as end of data and -1 as
        // failure.
        if(mode == CIPHER_MODE_ENCRYPT) {
        	return encryptFinal(sessionIndex, ob);
        } else if(mode == CIPHER_MODE_DECRYPT) {
        	return decryptFinal(sessionIndex, ob);
        } else {
        	return 0;
        }
    }

    @Override
    protected final int doUpdate(byte[] ib, int dataLen, byte[] ob) {
        if(mode == CIPHER_MODE_ENCRYPT) {
        	return encryptUpdate(sessionIndex, ib, dataLen, ob);
        } else if(mode == CIPHER_MODE_DECRYPT) {
        	return decryptUpdate(sessionIndex, ib, dataLen, ob);
        } else {
			// Only dataLen bytes are copied, so the returned count matches the bytes read from the
			// source.
			System.arraycopy(ib, 0, ob, 0, dataLen);
        	return dataLen;
        }
    }
    /**
     * Sessions are identified only by the int the init functions return, which is passed back on
     * every update and final call.
     */
    public native static int encryptInit(byte[] cipherKey, byte[] vector);
    public native static int encryptUpdate(int sessionIndex, byte[] inData, int inDataLen, byte[] outData);
    public native static int encryptFinal(int sessionIndex, byte[] outData);
    public native static int decryptInit(byte[] cipherKey, byte[] vector); 
    public native static int decryptUpdate(int sessionIndex, byte[] inData, int inDataLen, byte[] outData);
    public native static int decryptFinal(int sessionIndex, byte[] outData);
}
