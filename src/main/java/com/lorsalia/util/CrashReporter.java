/*
 * Uncaught-exception handler that first builds a text report in memory: time, app version, device,
 * thread name and stack trace. It appends that report as UTF-8 to crash.log in the app's internal
 * files folder, then passes the same text, thread and throwable to an optional listener. The
 * listener is only reached if it was set before the crash, and it runs after the file write.
 */
package com.lorsalia.util;

import android.content.Context;
import android.os.Build;

import com.lorsalia.application.AppApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception, with app and device info, to the crash log file (appended), then
 * hands it to the listener.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

	private static final String CRASH_LOG_NAME = "crash.log";
	private final Context mContext;
	private CrashListener mListener;

	public interface CrashListener {
		void onCrash(String exceptionInfo, Thread t, Throwable e);
	}

	public CrashReporter(Context context) {
		mContext = context;
	}

	public void setOnCrashListener(CrashListener listener) {
		mListener = listener;
	}

	public File getCrashLogFile() {
		return new File(mContext.getFilesDir(), CRASH_LOG_NAME);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		// A failing version lookup must not stop the report, so "unknown" is written instead.
		try {
			pw.println("app: " + AppApplication.getVerName(mContext) + " (" + AppApplication.getVerCode(mContext) + ")");
		} catch (RuntimeException ex) {
			pw.println("app: unknown");
		}
		pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
		pw.println("thread: " + t.getName());
		e.printStackTrace(pw);
		pw.println();
		pw.flush();
		String info = sw.toString();

		FileOutputStream out = null;
		try {
			// Append mode keeps earlier crashes, so the file grows with each crash.
			out = new FileOutputStream(getCrashLogFile(), true);
			out.write(info.getBytes("UTF-8"));
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
		// The listener is called even when writing the file failed, because that IOException is
		// caught above.
		if (mListener != null) {
			mListener.onCrash(info, t, e);
		}
	}
}
