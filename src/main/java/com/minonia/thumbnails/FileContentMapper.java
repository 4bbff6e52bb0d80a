/*
 * Maps strings to cache keys: the lowercase hex MD5 of the string's bytes in the default charset,
 * or its decimal hashCode if MD5 is unavailable. Results are kept in an unbounded map, and getKey
 * is synchronized because the digest and builder are shared.
 */
package com.minonia.thumbnails;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;

public class FileContentMapper {
	
	protected MessageDigest digest;
	
	private LinkedHashMap<String, String> cache =  new LinkedHashMap<String, String>();
	private StringBuilder hexBuilder = new StringBuilder();	
	
	public FileContentMapper() {
		try {
			this.digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {		
			e.printStackTrace();
		}
	}
	
	public final synchronized String getKey(String value) {

		String tmp = cache.get(value);
		if (tmp != null)
			return tmp;

		String ret = null;
		if (digest != null) {

			digest.reset();
			digest.update(value.getBytes());

			byte[] digestBytes = digest.digest();
			StringBuilder sb = hexBuilder;
			sb.setLength(0);
			// Each byte is masked to 0–255 and zero-padded, so 0x0A becomes "0a" and the key is 32
			// characters.
			for (byte digestByte : digestBytes) {
				String hex = Integer.toHexString(0xFF & digestByte);
				if (hex.length() == 1)
					sb.append('0');
				sb.append(hex);
			}

			String hex = sb.toString();
			sb.setLength(0);
			ret = hex;

			putCacheEntry(value, ret);
			return ret;
		} else {
			ret = String.valueOf(value.hashCode());
			putCacheEntry(value, ret);
			return ret;
		}
	}
	
	private String putCacheEntry(String key, String value) {
		return cache.put(key, value);
	}
}
