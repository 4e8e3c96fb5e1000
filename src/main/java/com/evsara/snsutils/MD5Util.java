/*
 * Hashes text with MD5 and writes digests as lowercase hex, two characters per byte.
 */
package com.evsara.snsutils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/** Lowercase hex of the MD5 of the text's UTF-8 bytes. */
	public static String getMD5String(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return bufferToHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String bufferToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask drops the sign bits that >> copies in for negative bytes: byte 0xA5 (-91)
			// shifts to -6, masks to 10 and gives 'a', then its low nibble 5 gives "a5".
			sb.append(HEX_DIGITS[(b >> 4) & 0x0f]);
			sb.append(HEX_DIGITS[b & 0x0f]);
		}
		return sb.toString();
	}
}
