package com.evsara.snsutils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SNSStringUtil {
	// the date form that the server's settings use (as in SNSConfigManager.getTimeForValue)
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

	/** The English plural of word for count items; a word that already ends in "s" stays. */
	public static String getPluralWord(String word, int count) {
		// Null, empty, or a count of 1 or less gives the word back unchanged.
		if (word == null || count <= 1 || word.length() == 0)
			return word;
		String lower = word.toLowerCase();
		if (lower.endsWith("s"))
			return word;
		if (lower.endsWith("x") || lower.endsWith("ch") || lower.endsWith("sh"))
			return word + "es";
		// A consonant before the y turns "city" into "cities", while a vowel keeps "day" as
		// "days".
		if (lower.length() > 1 && lower.endsWith("y") && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0)
			return word.substring(0, word.length() - 1) + "ies";
		return word + "s";
	}

	/** Lowercase hex of the SHA-1 of the text's UTF-8 bytes. */
	public static String SHA1(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// Every Java platform must provide SHA-1, so the catch and the null below are not
			// reached in practice.
			return MD5Util.bufferToHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Compares dotted version names part by part as numbers, so "1.10" comes after "1.9"; other
	 * characters of a part are left out, and a missing part or name counts as 0.
	 */
	public static int compareVersions(String a, String b) {
		String[] x = a == null ? new String[0] : a.split("\\.");
		String[] y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Non-digits are dropped, so "2b" counts as 2 and "0-beta" as 0.
			String p = i < x.length ? x[i].replaceAll("\\D", "") : "";
			String q = i < y.length ? y[i].replaceAll("\\D", "") : "";
			// An empty or missing part counts as 0, so "1.0" equals "1" and "1.0.1" comes after
			// "1".
			int c = Long.compare(p.length() == 0 ? 0 : Long.parseLong(p), q.length() == 0 ? 0 : Long.parseLong(q));
			if (c != 0)
				return c;
		}
		return 0;
	}

	/** Parses "yyyy-MM-dd HH:mm"; null when the text is not such a date. */
	public static Date convertStringToDate(String text) {
		if (text == null)
			return null;
		try {
			// A new formatter each call, as SimpleDateFormat keeps state while parsing and must
			// not be shared between threads. Text after the date is ignored.
			return new SimpleDateFormat(DATE_FORMAT).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * True only when an element equals the text; a null array or null text never matches.
	 */
	public static boolean stringArrayExists(String[] array, String text) {
		if (array == null || text == null)
			return false;
		for (String s : array) {
			if (text.equals(s))
				return true;
		}
		return false;
	}
}
