package com.vallevel.sync.client.pim.uid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.device.DeviceTools;

import java.util.Random;

/**
 * Builds an id from 10 chars of the item parts, 14 hex chars of time and up to 16 chars of device
 * data; random rotations make repeated calls give different ids.
 */
public class UidCalculator {
    private final String product;
    private String deviceId;
    private String line1Number;
    private final Random random = new Random();
    
    public UidCalculator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                // If either call throws, the fields can stay null; toBase62 turns null into an
                // empty string.
                this.deviceId = telephonyManager.getDeviceId();
                this.line1Number = telephonyManager.getLine1Number();
            } catch (Exception exception) {
                Log.e(CoreConfig.serviceName, "UidCalculator - UidCalculator: exception ", exception);
            }
        } else {
            this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
            this.line1Number = "";
        }
        this.product = DeviceTools.normalize(Build.PRODUCT);
    }

    public final String calculate(String rawPrefix, String rawContactsId, String suffix) {
        String prefix = (rawPrefix == null) ? "" : rawPrefix;
        String contactsId = (rawContactsId == null) ? "" : rawContactsId;

        int diff = prefix.length() + contactsId.length();
        // left-pad the last part with zeros so that the three parts reach 10 characters
        if(suffix == null || suffix.length() + diff < 10) {
        	// Example: prefix "ab", id "12", suffix "7" give padding 5 and suffix "000007". With a
        	// null suffix and 10 or more chars already, padding is negative and the suffix becomes
        	// "".
        	int padding = 10 - diff - (suffix == null ? 0 : suffix.length());
        	StringBuilder populatedChar = new StringBuilder();
        	for(int i = 0; i < padding; ++i) {
        		populatedChar.append('0');
        	}
        	if(suffix != null) {
        		populatedChar.append(suffix);
        	}
        	suffix = populatedChar.toString();
        }

        StringBuilder uid = new StringBuilder();
        // toBase62 keeps one char per input char, so this array holds at least 10 chars, enough
        // for the rotation by 3 and the 10-char copy.
        char[] uidChars = UidCalculator.concatAndStrip(UidCalculator.toBase62(prefix), 
        		UidCalculator.toBase62(contactsId), UidCalculator.toBase62(suffix));
        // Each step reads one buffer and writes the other; doing a step in place would overwrite
        // chars not yet read.
        char[] tmpBuffer = UidCalculator.rotate(uidChars, new char[uidChars.length], 3);
        UidCalculator.interleave(tmpBuffer, uidChars);
        UidCalculator.interleaveTriple(uidChars, tmpBuffer);
        uid.append(UidCalculator.copyPrefix(tmpBuffer, 0, 10)).append(UidCalculator.currentTimeHex());
        uidChars = UidCalculator.concatAndStrip(UidCalculator.toBase62(this.deviceId), UidCalculator.toBase62(this.line1Number), 
        		UidCalculator.toBase62(this.product));
        tmpBuffer = UidCalculator.interleave(uidChars, new char[uidChars.length]);
        // Needs at least one char of device data, since Random.nextInt throws on a zero bound.
        int position = this.random.nextInt(tmpBuffer.length);
        UidCalculator.rotate(tmpBuffer, uidChars, position);
        tmpBuffer = UidCalculator.interleaveTriple(uidChars, tmpBuffer);
        position = this.random.nextInt(tmpBuffer.length);
        tmpBuffer = UidCalculator.rotate(tmpBuffer, uidChars, position);
        
        uid.append(UidCalculator.copyPrefix(tmpBuffer, 0, 16));
        return uid.toString();
    }

    private static char[] currentTimeHex() {
        // The sub-millisecond part, 0 to 999, comes from nanoTime, which is a separate clock from
        // currentTimeMillis.
        int microSeconds = (int)(System.nanoTime() / 1000L % 1000L);
        long timeMillis = System.currentTimeMillis() * 1000L;
        String hexString = Long.toHexString(timeMillis + microSeconds);
        // Example: 1 ms and 5 µs give 1005, hex "3ed", padded to "000000000003ed".
        while(hexString.length() < 14) {
            hexString= "0"+ hexString;
        }

        return hexString.toCharArray();
    }

    private static char[] concatAndStrip(String first, String second, String third) {
        return (first + second + third).replaceAll(" ", "").toCharArray();
    }

	private static char[] interleave(char[] rotateDeviceData, char[] interleaved) {
		int half;
		// Even indices fill the first half and odd ones follow from ceil(n/2), so "abcde" becomes
		// "acebd".
		int oddOffset = (rotateDeviceData.length + 1) / 2;
		int index;
		for (index = 0; index < rotateDeviceData.length; ++index) {
			half = index / 2;
			if (index % 2 == 0) {
				interleaved[half] = rotateDeviceData[index];
			} else {
				interleaved[half + oddOffset] = rotateDeviceData[index];
			}
		}

		return interleaved;
	}

	private static char[] interleaveTriple(char[] source, char[] target) {
		int index = 0;
		while (index < source.length) {
			if (index % 3 == 0) {
				// Chars are grouped by index mod 3, with group starts at 0, (n+2)/3 and (n+2)/3 +
				// (n+1)/3, so "abcdefg" becomes "adgbecf".
				target[index / 3] = source[index];
			} else if (index % 3 == 1) {
				target[index / 3 + (source.length + 2) / 3] = source[index];
			} else {
				target[index / 3 + (source.length + 2) / 3 + (source.length + 1) / 3] = source[index];
			}
			
			++index;
		}

		return target;
	}

    private static char[] rotate(char[] toRotate, char[] rotated, int offset) {
        // Right rotation, so "abcde" by 2 gives "deabc". Offset must be 0 to length, and rotated
        // must be at least as long.
        System.arraycopy(toRotate, 0, rotated, offset, toRotate.length - offset);
        System.arraycopy(toRotate, toRotate.length - offset, rotated, 0, offset);
        return rotated;
    }

    private static char[] copyPrefix(char[] string, int start, int end) {
        // Copies the first min(end, length) chars, so shorter input gives a shorter copy.
        char[] uidChars = new char[Math.min(end - 0, string.length)];
        System.arraycopy(string, 0, uidChars, 0, Math.min(end - 0, string.length));
        return uidChars;
    }

    private static String toBase62(String value) {
        String string;
        if(!TextUtils.isEmpty(((CharSequence)value))) {
            StringBuilder string2 = new StringBuilder(value.length());
            char[] caractersList = value.toCharArray();
            int caractersListSize = caractersList.length;
            int contactsIndex;
            for(contactsIndex = 0; contactsIndex < caractersListSize; ++contactsIndex) {
                char s = caractersList[contactsIndex];    
                // Chars outside the alphabet become the alphabet char at their code mod 62, so '-'
                // (45) becomes 'j'. Output is always alphanumeric and keeps the input length.
                if("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".indexOf(s) == -1) {
                    string2.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(((int)s) % 62));
                }
                else {
                    string2.append(s);
                }
            }
            string = string2.toString();
        }
        else {
            string = "";
        }

        return string;
    }
}
