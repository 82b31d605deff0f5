/*
 * Static helpers for diagnostics and small view chores: reading the SDK level and package version,
 * and collecting a string map of package, build, locale and screen data for crash reports. They
 * also measure storage in bytes, apply a listener or enabled state to many views, log ignored
 * exceptions, cancel AsyncTasks and build resource URIs. collectDeviceInfo reads the screen size
 * from DisplayUtils, so DisplayUtils.init must have been called before it.
 */
package com.belrevik.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public final class DeviceInfo {

	private static final String TAG = DeviceInfo.class.getSimpleName();
	/**
	 * Computed once, when the class is first initialised.
	 */
	public static int sdkInt = getSdkInt();

    /* Reads SDK_INT reflectively; -3 if the field cannot be read. */
    public static int getSdkInt() {
		int sdkInt;
        try {
			Field field = Build.VERSION.class.getField("SDK_INT");
			Integer object = (Integer) field.get(null);
			sdkInt = object;
		} catch (Exception e) {
			sdkInt = -3;
		}
		return sdkInt;
	}

	public static String getVersionName(Context context, Class cl) {
		String result = null;
		try {
			// The ComponentName is built only to obtain the package name for the lookup; if the
			// package is not found, null is returned.
			ComponentName comp = new ComponentName(context, cl);
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			result = pinfo.versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	public static int getVersionCode(Context context, Class cl) {
		// Returns 0 when the package lookup fails.
		int result = 0;
		try {
			ComponentName comp = new ComponentName(context, cl);
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			result = pinfo.versionCode;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	public static Map collectDeviceInfo(Context context) {
		Map info = new HashMap();
		PackageInfo pi;

        PackageManager pm = context.getPackageManager();

        // The whole block is inside the try, so if the package lookup throws, an empty map is
        // returned without any build or screen entries.
        try {
        	String packageName = context.getPackageName();
			pi = pm.getPackageInfo(packageName, 0);
        	info.put(String.format("%s.versionCode", packageName), Integer.toString(pi.versionCode));
        	info.put(String.format("%s.versionName", packageName), pi.versionName);
        	info.put(String.format("%s.packageName", packageName), pi.packageName);

            info.put("android.os.Build.MODEL", android.os.Build.MODEL);
            info.put("android.os.Build.VERSION.RELEASE", android.os.Build.VERSION.RELEASE);
            info.put("android.os.Build.VERSION.SDK_INT", Integer.toString(getSdkInt()));
    		info.put("android.os.Build.BOARD", android.os.Build.BOARD);
    		info.put("android.os.Build.BRAND", android.os.Build.BRAND);
    		info.put("android.os.Build.DEVICE", android.os.Build.DEVICE);
    		info.put("android.os.Build.DISPLAY", android.os.Build.DISPLAY);
    		info.put("android.os.Build.FINGERPRINT", android.os.Build.FINGERPRINT);
    		info.put("android.os.Build.HOST", android.os.Build.HOST);
    		info.put("android.os.Build.ID", android.os.Build.ID);
    		info.put("android.os.Build.MODEL", android.os.Build.MODEL);
    		info.put("android.os.Build.PRODUCT", android.os.Build.PRODUCT);
    		info.put("android.os.Build.TAGS", android.os.Build.TAGS);
    		// Build time is stored as a millisecond count in string form.
    		info.put("android.os.Build.TIME", Long.toString(android.os.Build.TIME));
    		info.put("android.os.Build.TYPE", android.os.Build.TYPE);
    		info.put("android.os.Build.USER", android.os.Build.USER);

    		info.put("locale", Locale.getDefault().toString());
			// These read DisplayUtils' cached metrics.
			info.put("screen.width", Integer.toString(DisplayUtils.getScreenWidth()));
			info.put("screen.height", Integer.toString(DisplayUtils.getScreenHeight()));
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return info;
	}

	public static long getExternalFreeBytes() {
		// -1 signals that external storage is not mounted, so no figure could be measured.
		long result = -1;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Multiplying as long keeps large volumes exact: 1,000,000 blocks of 4096 bytes give
			// 4,096,000,000, which exceeds the int range.
			result = availableBlocks * blockSize;
		}
		return result;
	}

	public static long getInternalFreeBytes() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long availableBytes = availableBlocks * blockSize;
		return availableBytes;
	}

	public static long getInternalTotalBytes() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		// Total capacity uses the full block count rather than the available blocks.
		long totalBytes = blockCount * blockSize;
		return totalBytes;
	}

	public static final void setOnFocusChangeListeners(View.OnFocusChangeListener listener, View... views) {
		for (View view : views) {
			view.setOnFocusChangeListener(listener);
		}
	}

	public static final void setOnClickListeners(View.OnClickListener listener, View... views) {
		for (View view : views) {
			view.setOnClickListener(listener);
		}
	}

	public static final void setEnabledAndFocusable(boolean value, View... views) {
		for (View view : views) {
			view.setEnabled(value);
			view.setFocusable(value);
		}
	}

	public static final void setViewsEnabled(boolean value, View... views) {
		for (View view : views) {
			view.setEnabled(value);
		}
	}

	public static void logIgnored(Object obj, Exception exception) {
		// The tag joins the object's class name with the method at the top of the exception's
		// stack, e.g. "com.example.Foo.run".
		Log.e(
				String.format("%s.%s", obj.getClass().getName(), exception.getStackTrace()[0].getMethodName()),
				String.format("Ignored [%s:%s]", exception.getClass().getName(), exception.getMessage()),
				exception
		);
	}

	public static void cancelTask(AsyncTask task) {
		// cancel(true) asks to interrupt a running task; only when that fails and the task is not
		// finished does the caller block on get() until the task completes.
		if (task != null && !task.cancel(true) && task.getStatus() != AsyncTask.Status.FINISHED) {
			Log.w(TAG, "unable to cancel AsyncTask -- waiting.");
			try {
				task.get();
			} catch (InterruptedException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (ExecutionException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	public static Uri getResourceUri(Context context, int id) {
		Resources res = context.getResources();
		String uriString = String.format("android.resource://%s/drawable/%s", context.getPackageName(),
				res.getResourceEntryName(id));
		return Uri.parse(uriString);
	}
}
