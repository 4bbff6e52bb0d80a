/*
 * Encrypts and decrypts strings with Blowfish in CBC mode, on top of the inherited encryptBlock
 * and decryptBlock that map one 64-bit block to another. encryptString adds a fixed prefix, pads
 * the text, chains the blocks through encryptBlocks, and returns the hex initialization vector
 * followed by the hex ciphertext. decryptString reverses these steps and checks the prefix. The
 * chaining value lives in the instance field initVector, which each string call resets first and
 * which then carries from block to block.
 */
package com.vallevel.tools.encryption;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;

/*
 * Blowfish implementation in the Cipher Block Chaining (CBC) mode
 */
public class BlowfishCBC extends BlowfishECB {
	       
    private static final boolean debug = CoreConfig.DEBUG && false;
    
    /**
     * Source of fresh initialization vectors: one random long per constructor call and one per
     * encryptString call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    
    /**
     * The init vector
     */
    long initVector;
        
    /**
     * Creates the cipher with the given key
     */
    public BlowfishCBC(byte[] keybox) {
        super(keybox);
        // encryptString replaces this starting vector, but encryptBlocks called on its own chains
        // from whatever value is current.
        initVector = RANDOM.nextLong();
    }

    /**
     * Ciphers the byte[] in place, 8 bytes at a time, with
     * BlowfishCBC mode 
     */
    @Override
    public final void encryptBlocks(byte[] buf)
    {
        if(debug)
		    Log.i(CoreConfig.serviceName, "BlowfishCBC - encryptBlocks");
        
        // buf must have a length that is a multiple of 8, as encryptString's padding ensures. Each
        // block is XORed with the previous ciphertext block, or with the IV for the first block,
        // before it is encrypted.
        int len = buf.length;
        
        for (int i = 0; i < len; i += 8)
        {
        	long left = BinConverter.bytesToLong(buf, i);
        	left = initVector ^ left;
        	// The encrypted block is both the output and the chaining value for the next block, so
        	// initVector ends as the last ciphertext block.
        	initVector = super.encryptBlock(left);
        	BinConverter.longToBytes(initVector, buf, i);
        }
    }
    
    /**
     * Cipher string with BlowfishCBC mode 
     * @param str string
     * @return ciphered string in hexadecimal format
     */
    public final String encryptString(String str)
    {
    	// A new IV per call makes equal inputs encrypt differently; it is copied into iv because
    	// encryptBlocks overwrites initVector.
    	initVector = RANDOM.nextLong();
    	long iv = initVector;
    	byte[] plainBytes;
    	String encrypted = null;
    	
    	if (!TextUtils.isEmpty(str))
        {
            try
            {
            	plainBytes = ("ExampleCo-" + str).getBytes("UTF-8");
            	
            	// Pads with spaces to a multiple of 8. The 10-byte prefix plus abc is 13 bytes, so
            	// 3 spaces make 16 bytes: two blocks, 32 hex chars, and 48 chars once the 16-char
            	// IV is added.
            	int mod = plainBytes.length % 8;
            	if (mod != 0)
            	{
            		byte[] newBuf = new byte[plainBytes.length + (8 - mod)];
            		Arrays.fill(newBuf, (byte)' ');
            		System.arraycopy(plainBytes, 0, newBuf, 0, plainBytes.length);
            		
            		plainBytes = newBuf;
            	}            	
            	
            	encryptBlocks(plainBytes);
	        	encrypted = BinConverter.bytesToHex(plainBytes);
            }
            catch (UnsupportedEncodingException e)
            {
                Log.e(CoreConfig.serviceName, "BlowfishCBC - encryptString : An error occurs while getting bytes as UFT-8", e);
            }
            
            byte[] encryptedVector = new byte[8];
            BinConverter.longToBytes(iv, encryptedVector, 0);        
            // The output is 16 hex chars of IV followed by the ciphertext hex; decryptString
            // splits at exactly that point.
            return BinConverter.bytesToHex(encryptedVector) + encrypted;
        }
        else if (debug)
        {
        	Log.i(CoreConfig.serviceName, "BlowfishCBC - encryptString : invalid parameter");
        }
        
        // Null or empty input returns null.
        return null;
    }
    
    /**
     * Decipher a string with the hexadecimal format previously ciphered with
     * BlowfishCBC mode
     * @param str hexadecimal format string
     * @return deciphered string
     */
    public final String decryptString(String str)
    {
    	String decryptedStr = null;
    	
    	// Input needs at least the 16-char IV. The result stays null for shorter input, when the
    	// prefix check fails, or on an encoding error.
    	if (!TextUtils.isEmpty(str) && str.length() >= 16)
        {
            String hexInitVector = str.substring(0, 16);
            String hexStr = str.substring(16);
            
            byte[] initVectorBytes = new byte[8];
            BinConverter.hexToBytes(hexInitVector, initVectorBytes, 0, 0, 8);
            initVector = BinConverter.bytesToLong(initVectorBytes, 0);
            
            try
            {
    			// Each byte takes two hex chars, and the integer division drops an odd trailing
    			// char.
    			byte[] strBytes = new byte[hexStr.length() / 2];
                BinConverter.hexToBytes(hexStr, strBytes, 0, 0, hexStr.length() / 2);
                
                if(debug)
                    Log.i(CoreConfig.serviceName, "BlowfishCBC - decryptBlocks");
                
                int len = strBytes.length;
                
                for (int i = 0; i < len; i += 8)
                {
                	long msg = BinConverter.bytesToLong(strBytes, i);
                	// The ciphertext block is kept before decryption because it becomes the
                	// chaining value for the next block.
                	long nextMsg = msg;
                	msg = super.decryptBlock(msg);
                    msg = initVector ^ msg;
                    initVector = nextMsg;
                    BinConverter.longToBytes(msg, strBytes, i);
                }
                
				// trim strips the space padding that encryptString added.
				String deciphered = new String(strBytes, "UTF-8").trim();
            	
				String errorMsg = "BlowfishCBC - decryptString : String doesn't contains the prefix, blowfish key are not synced between server and client.";
				// not possible to decipher something, so return null
				if (!deciphered.startsWith("ExampleCo-")) {
					Log.e(CoreConfig.serviceName, errorMsg);
				}
            	else
            		decryptedStr = deciphered.replaceFirst("ExampleCo-", "");
            }
            catch (UnsupportedEncodingException e)
            {
            	Log.e(CoreConfig.serviceName, "BlowfishCBC - decryptString : An error occurs while getting bytes as UFT-8", e);
            }
        }
        else if (debug)
        {
        	Log.i(CoreConfig.serviceName, "BlowfishCBC - decryptString : invalid parameter");
        }
        
        return decryptedStr;
    }
}
