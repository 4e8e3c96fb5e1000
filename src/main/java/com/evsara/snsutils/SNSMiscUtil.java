package com.evsara.snsutils;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSMiscUtil {

	/** Copies every key of src into dst; a key that dst already has takes src's value. */
	public static void joinJSONObjects(JSONObject dst, JSONObject src) {
		Iterator<String> it = src.keys();
		while (it.hasNext()) {
			String key = it.next();
			try {
				// A value that put refuses is skipped and the other keys are still copied.
				dst.put(key, src.opt(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getDeviceCountry() {
		// Empty when the default locale has no country.
		return Locale.getDefault().getCountry();
	}

	public static String getDeviceLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/** Formats a time given in seconds since 1970 in the device's time zone. */
	public static String convertTimestampToString(long seconds, String format) {
		// Also formats with the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Date takes milliseconds: 1500 s becomes 1500000 ms.
		return sdf.format(new Date(seconds * 1000));
	}
}
