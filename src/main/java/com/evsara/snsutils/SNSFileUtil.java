package com.evsara.snsutils;

import android.util.Log;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;

/** Text files in UTF-8. Errors are logged and give null (reads) or false (writes). */
public class SNSFileUtil {
	private static final String TAG = "SNSFileUtil";

	/** Reads the stream to its end; the caller closes it. */
	public static String readTextFromInputStream(InputStream in) {
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Decoding once at the end keeps a UTF-8 character whole when it is split across two
			// 4096-byte reads.
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.e(TAG, "readTextFromInputStream failed", e);
			return null;
		}
	}

	/** The file's text, or null when it is missing or unreadable. */
	public static String readTextFromFile(String path) {
		File file = new File(path);
		// A missing file gives null without logging an error.
		if (!file.exists())
			return null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			return readTextFromInputStream(in);
		} catch (IOException e) {
			Log.e(TAG, "readTextFromFile failed: " + path, e);
			return null;
		} finally {
			// Runs on success and on error; a failure to close is ignored.
			close(in);
		}
	}

	/** Writes the text; the caller closes the stream. */
	public static boolean writeTextToOutputStream(OutputStream out, String text) {
		try {
			// text must not be null: only IOException is caught.
			out.write(text.getBytes(StandardCharsets.UTF_8));
			out.flush();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "writeTextToOutputStream failed", e);
			return false;
		}
	}

	public static boolean writeTextToFile(String path, String text) {
		FileOutputStream out = null;
		try {
			// Replaces an existing file's content and creates no folder; a missing parent folder
			// fails here and gives false.
			out = new FileOutputStream(path);
			return writeTextToOutputStream(out, text);
		} catch (IOException e) {
			Log.e(TAG, "writeTextToFile failed: " + path, e);
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * Downloads url into dest in the background, then calls back on the calling thread with
	 * (dest, "1") when done or (dest, "0") when it failed; a failed download leaves no file.
	 */
	public static void downloadFile(String url, final String dest, final SNSFBFuncCallback callback) {
		final File file = new File(dest);
		File dir = file.getParentFile();
		// Unlike writeTextToFile, this creates the parent folders first.
		if (dir != null && !dir.exists())
			dir.mkdirs();
		SNSHttpHelper.get(url, null, new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File response) {
				if (callback != null)
					callback.onFuncCompleted(dest, "1");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, File response) {
				Log.w(TAG, "download failed: " + dest + " " + e);
				// A partial file is removed so that a check for an existing file, as in
				// SNSNoticeInfoRequest, never takes it as a finished download.
				file.delete();
				if (callback != null)
					callback.onFuncCompleted(dest, "0");
			}
		});
	}

	private static void close(java.io.Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
