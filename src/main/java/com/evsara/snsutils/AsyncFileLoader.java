package com.evsara.snsutils;

import android.util.Log;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

/**
 * Downloads one file in the background. When the whole file is written, an empty companion
 * file "<path>~" marks it complete (SNSLoadItemsRequest looks for that mark); the mark is
 * removed when a new download of the path starts, and a failed download leaves neither file.
 * The callbacks come on the thread that called load().
 */
public class AsyncFileLoader {
	private static final String TAG = "AsyncFileLoader";

	public interface FileLoaderCallback {
		void fileLoaded(AsyncFileLoader loader, boolean isSuccess);
		void fileLoadingPercent(AsyncFileLoader loader, int percent);
	}

	private String url;
	private String filePath;
	private FileLoaderCallback callback;
	private Object userData = null;

	public AsyncFileLoader(String url, String path, FileLoaderCallback callback) {
		this.url = url;
		this.filePath = path;
		this.callback = callback;
	}

	public void setUserData(Object data) {
		userData = data;
	}

	public Object getUserData() {
		return userData;
	}

	public String getFilePath() {
		return filePath;
	}

	public void load() {
		final File file = new File(filePath);
		final File mark = new File(filePath + "~");
		// The mark goes first, so a file only partly written by this download never passes as
		// complete.
		mark.delete();
		File dir = file.getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		SNSHttpHelper.get(url, null, new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// totalSize is 0 or less when the server sends no length, and then no percent is
				// reported. The multiply is done in long so large files don't overflow int:
				// 3,000,000 of 6,000,000 bytes gives 50.
				if (totalSize > 0 && callback != null)
					callback.fileLoadingPercent(AsyncFileLoader.this, (int) (bytesWritten * 100L / totalSize));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File response) {
				boolean ok;
				try {
					// A mark that already exists makes createNewFile return false, which still
					// counts as success. Only an IOException fails the load.
					mark.createNewFile();
					ok = true;
				} catch (IOException e) {
					Log.e(TAG, "can't mark " + filePath, e);
					ok = false;
				}
				if (callback != null)
					callback.fileLoaded(AsyncFileLoader.this, ok);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, File response) {
				Log.w(TAG, "load failed: " + url + " " + e);
				// This removes the partial file, so a failed download leaves nothing behind.
				file.delete();
				if (callback != null)
					callback.fileLoaded(AsyncFileLoader.this, false);
			}
		});
	}
}
