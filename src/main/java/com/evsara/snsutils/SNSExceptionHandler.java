package com.evsara.snsutils;

import android.app.Activity;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes a report of an uncaught exception into SNSConfigManager.getReportPath() (file
 * crash-<time in ms>.txt), then
 * hands the exception on to the handler that was set before this one.
 */
public class SNSExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "SNSExceptionHandler";
	private Thread.UncaughtExceptionHandler previousHandler;
	private String packageName;
	private String reportPath;

	public SNSExceptionHandler(Activity act) {
		// Read now, so writing a report needs no Activity at crash time.
		packageName = act.getPackageName();
		reportPath = SNSConfigManager.getConfigManager().getReportPath();
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		// a handler set again (a new activity) reports once, not once per activity
		if (previousHandler instanceof SNSExceptionHandler)
			previousHandler = ((SNSExceptionHandler) previousHandler).previousHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Throwable is caught so that a failing report still lets the exception reach the previous
		// handler.
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			long now = System.currentTimeMillis();
			// The formatter takes seconds while the file name keeps milliseconds, e.g. 1234567 ms
			// is 1234 s.
			pw.println("time: " + SNSMiscUtil.convertTimestampToString(now / 1000, "yyyy-MM-dd HH:mm:ss"));
			pw.println("package: " + packageName);
			pw.println("device: " + SNSMiscUtil.getDeviceBrand() + " " + SNSMiscUtil.getDeviceModel()
					+ " android:" + SNSMiscUtil.getOSVersion());
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
			pw.flush();
			String path = reportPath + "/crash-" + now + ".txt";
			SNSFileUtil.writeTextToFile(path, sw.toString());
			Log.e(TAG, "crash report: " + path);
		} catch (Throwable e) {
			Log.e(TAG, "can't write the crash report", e);
		}
		// With no earlier handler, the exception stops here after the report.
		if (previousHandler != null)
			previousHandler.uncaughtException(thread, ex);
	}
}
