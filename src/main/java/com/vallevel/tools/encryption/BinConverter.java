/*
 * Converts between big-endian byte arrays, 64-bit longs, pairs of 32-bit ints and lowercase hex
 * text for the Blowfish code in this package. The CBC cipher reads each 8-byte block with
 * bytesToLong and writes results back with longToBytes. It moves whole buffers to and from hex
 * with bytesToHex and hexToBytes. Range failures are logged rather than thrown.
 */
package com.vallevel.tools.encryption;

import android.util.Log;

import com.vallevel.app.CoreConfig;

public class BinConverter {

    /**
     * The index is a nibble value from 0 to 15; only lowercase letters are produced, matching what
     * hexToBytes accepts.
     */
    static char[] HEX_DIGITS = {
      '0', '1', '2', '3', '4', '5', '6', '7',
      '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
        
    /**
     * Reads 8 bytes starting at from, most significant first, and returns -1 after logging when
     * fewer than 8 bytes remain.
     */
    static long bytesToLong(byte[] bufBytes, int from)
    {
        long longValue = 0;
        // The first byte needs no mask because the 56-bit shift discards its sign-extended upper
        // bits.
        if (bufBytes.length - from >= 8) {
            // After the next line, longValue == 0xbyte0000 00000000
            longValue = ((long) bufBytes[from]) << 56;
            // From now on, we use this construction:
            //    value |= ((long) byte & 0xFF) << shift;
            // i.e. we bitshift the byte we want in one postion,
            // then we mask all but that position to 0 with
            // the "and" operation
            // After the next line, longValue == 0xbytebyte 00000000
            longValue |= ((long) bufBytes[from + 1] & 0xFF) << 48;
            // After the next line, longValue == 0xbytebytebyte 00000000
            longValue |= ((long) bufBytes[from + 2] & 0xFF) << 40;
            // Now we have 0xbytebytebytebyte
            longValue |= ((long) bufBytes[from + 3] & 0xFF) << 32;
            // The same masking keeps sign extension out of the lower positions: byte 0x80 reads as
            // -128, and & 0xFF turns it into 128 before the shift.
            longValue |= ((long) bufBytes[from + 4] & 0xFF) << 24;
            longValue |= ((long) bufBytes[from + 5] & 0xFF) << 16;
            longValue |= ((long) bufBytes[from + 6] & 0xFF) << 8;
            longValue |= ((long) bufBytes[from + 7] & 0xFF);
        } else {
        	Log.e(CoreConfig.serviceName, "BinConverter - byteArrayToLong : invalid parameter");
            longValue = -1;
        }
        return longValue;
    }    

    /**
     * long -> big endian (most significant byte first)
     * byte[0] = byte containing the most significant bits 
     * byte[7] = byte containing the least significant bits
     */
    static void longToBytes(long longValue, byte[] outByteArray,
                                int offset) {
        // When fewer than 8 bytes fit from offset, the method logs and leaves outByteArray
        // untouched.
        if (outByteArray.length - offset >= 8) {
            // extract the 8 bytes in big endian order
            outByteArray[offset]    = (byte)(longValue >>> 56);
            // Unsigned shifts plus the byte cast keep only the wanted 8 bits, so
            // 0x0102030405060708L is written as 01 02 03 04 05 06 07 08.
            outByteArray[offset + 1] = (byte)((longValue >>> 48) & 0xFF);
            outByteArray[offset + 2] = (byte)((longValue >>> 40) & 0xFF);
            outByteArray[offset + 3] = (byte)((longValue >>> 32) & 0xFF);
            outByteArray[offset + 4] = (byte)((longValue >>> 24) & 0xFF);
            outByteArray[offset + 5] = (byte)((longValue >>> 16) & 0xFF);
            outByteArray[offset + 6] = (byte)((longValue >>> 8) & 0xFF);
            outByteArray[offset + 7] = (byte)(longValue);
        } else {
        	Log.e(CoreConfig.serviceName, "BinConverter - byteArrayToLong : invalid parameter");
        }
    }
  
    /** 
     * BLOWFISH
     * maps an array of bytes into a hexadecimal String (two chars per byte)
     */
    public static String bytesToHex(byte[] bytes) {
        int nbBytes = bytes.length;
        StringBuffer hexChars = new StringBuffer (nbBytes);
        // The length is set up front to two chars per byte. Each byte writes its high nibble, then
        // its low nibble. The & 0x0F removes sign extension, so byte -85 (0xAB) gives ab.
        hexChars.setLength(nbBytes << 1);
        int pos = 0;
        int counter = 0;

        for (counter=0; counter < nbBytes; ++counter) {
            hexChars.setCharAt(pos++, HEX_DIGITS[bytes[counter + 0] >> 4 & 0x0F]);
            hexChars.setCharAt(pos++, HEX_DIGITS[bytes[counter + 0] & 0x0F]);
        }
        return hexChars.toString();
    }

    
    /* 
     * BLOWFISH 
     * String to byte[]
     */   
   static int hexToBytes(
      String hexChars, byte[] outBytes, int startChar, int startByte,
      int maxBytes){
         // Converts hex pairs from startChar into outBytes from startByte, limited by the pairs
         // available, by maxBytes and by the room left in outBytes. It returns the number of bytes
         // actually written.
         int currentChar = startChar;
         int currentByte = startByte;
         int maxBytesFromString = (hexChars.length() - startChar) >> 1;
         // For "0a1f" with maxBytes 8 and a 4-byte array starting at 0, two pairs are available,
         // so at most 2 bytes are written: 0x0a and 0x1f.
         int maxBytesToConvert = (maxBytesFromString < maxBytes ? maxBytesFromString : maxBytes);

         if (maxBytesToConvert > (outBytes.length - startByte))
         {
            maxBytesToConvert = outBytes.length - startByte;
         }

         int counter = 0;
         
         while (counter < maxBytesToConvert && currentChar + 1 < hexChars.length()) {

        int i;
        byte byteVal = 0;
        boolean convert = true;

        for (i = 0; i < 2; ++i, ++currentChar) {

           byteVal <<= 4;

           int charCode = hexChars.charAt(currentChar);
           if (charCode >= 'a' && charCode <= 'f') {
              byteVal |= (byte) (charCode - 'a' + 10);
           } else if (charCode >= '0' && charCode <= '9') {
              byteVal |= (byte) (charCode - '0');
           } else {
              // A pair with any char outside 0-9 and a-f still consumes both chars but writes no
              // byte, so later pairs move down one slot; uppercase letters fall into this case.
              convert = false;
           }
        }

        if (convert) {
           outBytes[currentByte] = byteVal;
           ++currentByte;
           ++counter;
        }

     }

     return counter;
  }  
 
  /*
   * long -> low int
   */
  static int lowInt(long longInt) {
    // The narrowing cast keeps the low 32 bits.
    return ((int) longInt);
  }

  /** 
   * two int -> long
   */
  static long joinInts(int first, int second) {
    // The first int is masked to its low 32 bits so a negative value can't fill the high half;
    // joinInts(-1, 0) is 0x00000000FFFFFFFFL, and lowInt and highInt split it back.
    return (((long) first) & 0xFFFFFFFFL) | (((long) second) << 32);
  }

  /*
   * long -> high int
   */
  static int highInt(long longInt) {
    // The unsigned shift moves the high 32 bits down before truncation, so no sign bits are copied
    // in.
    return ((int) (longInt >>> 32));
  }
}
