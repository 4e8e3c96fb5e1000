/*
 * Wraps java.util.Base64's basic encoder and decoder, turning null input and malformed text into
 * the checked Base64DecoderException.
 */
package com.evsara.snsutils;

import java.nio.charset.StandardCharsets;

/** Standard Base64 (RFC 4648, with padding). */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) throws Base64DecoderException {
		if (text == null)
			throw new Base64DecoderException("null input");
		// Non-ASCII characters become '?' under US_ASCII, which the decoder then rejects; line
		// breaks and spaces are rejected too.
		return decode(text.getBytes(StandardCharsets.US_ASCII));
	}

	public static byte[] decode(byte[] data) throws Base64DecoderException {
		if (data == null)
			throw new Base64DecoderException("null input");
		try {
			return java.util.Base64.getDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
