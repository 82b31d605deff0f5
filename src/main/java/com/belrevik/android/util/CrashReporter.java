/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * one. On a crash it builds a text report and writes it to a private "stack-<random>.stacktrace"
 * file in the app's files directory. The report holds the time, thread, device map, storage
 * figures, stack trace and cause chain. It then hands the exception to the previous handler.
 * Report files are found by extension through accept; getReportText joins them and deleteReports
 * removes them.
 */
package com.belrevik.android.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Used internally to provide reports when an application
 * crashes.
 */
public final class CrashReporter implements FilenameFilter,
		Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashReporter";
	private static final String FILE_EXTENSION = ".stacktrace";
	private static final String FILE_PREFIX = "stack-";
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * The Device info collected.
	 */
	private Map deviceInfo;

	/**
	 * The Title.
	 */
	public String title = "Crash Report";

	/**
	 * The Report files.
	 */
	public String[] supportAddresses = new String[0];

    /**
     * Instantiates a new crash reporter.
     */
	public CrashReporter(Context context) {
		this.context = context.getApplicationContext ();
		// The previous handler must be captured before replacing it, so uncaughtException can pass
		// the crash on afterwards.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(FILE_EXTENSION);
	}

	/**
	 * Deletes all stack traces.
	 * 
	 */
	public void deleteReports() {
		for (String reportFile : listReports()) {
			new File(context.getFilesDir(), reportFile).delete();
		}
	}

	public boolean hasReports() {
		return listReports().length > 0;
	}

	private String[] listReports() {
		File files = context.getFilesDir();
		// Creates the files directory if absent; when it already exists the call just returns
		// false.
		files.mkdir();
		return files.list(this);
	}

	private String buildReport(Thread thread, Throwable throwable) {

		Log.e(TAG, throwable.getMessage(), throwable);

		// A failure here is only logged, so the report is still written, and deviceInfo keeps
		// whatever it held before.
		try {
			deviceInfo = DeviceInfo.collectDeviceInfo(context);
		} catch (Exception e) {
			Log.e(TAG, e.getClass().getName(), e);
		}

		/* Build stack trace. */

		StringWriter infoBuffer = new StringWriter(1024);
		PrintWriter info = new PrintWriter(infoBuffer);

		info.println(String.format("Date/Time: %s", new Date().toString()));
		info.println(String.format("Thread: %s", thread.getName()));

		if (deviceInfo != null) {
			for (String key : (Set<String>) deviceInfo.keySet()) {
				// %S upper-cases the key, so "locale" prints as "LOCALE: en_US".
				info.println(String.format("%S: %s", key, deviceInfo.get(key)));
			}
		} else {
			info.println("UNABLE TO RETRIEVE DEVICE INFO");
		}

		info.println(String.format("Total Internal: %d", DeviceInfo
				.getInternalTotalBytes()));
		info.println(String.format("Available Internal: %d", DeviceInfo
				.getInternalFreeBytes()));
		info.println(String.format("Available External: %d", DeviceInfo
				.getExternalFreeBytes()));

		info.println();
		info.println();

		/* Build trace. */
		info.println("Stacktrace:");
		throwable.printStackTrace(info);
		info.println();

		/* Show causes. */
		Throwable cause = throwable.getCause();
		// Walks the whole getCause chain, printing each cause's trace in turn until a cause has no
		// cause of its own.
		if (cause != null) {
			info.println("Cause:");
			while (cause != null) {
				cause.printStackTrace(info);
				info.println();
				cause = cause.getCause();
			}
		}

		info.flush();
		infoBuffer.flush();

		return infoBuffer.toString();
	}

	public String getReportText() {
		if (hasReports()) {
			try {
				StringWriter writer = new StringWriter();
				PrintWriter out = new PrintWriter(writer);

				for (String reportFile : listReports()) {
					File report = new File(context.getFilesDir(), reportFile);
					// Each file's text is preceded by its file name and followed by a blank line,
					// separating reports in the joined text.
					out.println(report.getName());
					FileReader in = new FileReader(report);
					BufferedReader buffered = new BufferedReader(in);
					String line = buffered.readLine();
					while (line != null) {
						out.println(line);
						line = buffered.readLine();
					}

					buffered.close();
					out.println();
				}

				return writer.toString();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return null;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		String report = buildReport(t, e);

		/* Write report. */
		try {
			Random random = new Random();
			// nextInt(99999) gives 0 to 99998; a name that matches an existing file overwrites it,
			// since MODE_PRIVATE truncates.
			String fileName = FILE_PREFIX + random.nextInt(99999)
					+ FILE_EXTENSION;
			FileOutputStream file;
			file = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			file.write(report.getBytes());
			file.close();
		} catch (IOException ioe) {
			Log.e(TAG, ioe.getMessage(), ioe);
		}
	
		/* Pass off to the default handler. */
		defaultHandler.uncaughtException(t, e);
	}
}
