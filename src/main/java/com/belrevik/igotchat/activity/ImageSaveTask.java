/*
 * Saves an image to the device gallery in the background. The content behind the Uri is copied to
 * a file, then to a temporary .jpg in the app's "temp" directory, which Bitmaps.saveToMediaStore
 * receives before the copy is deleted. The result is the text shown in a toast. The viewer
 * activity is held weakly and is only used to toggle its progress indicator and save button.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrevik.util.FileUtils;
import com.belrevik.android.Logger;
import com.belrevik.android.image.Bitmaps;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

final class ImageSaveTask extends AsyncTask {

	private final WeakReference activityRef;

	/**
	 * Creates a new image save task.
	 * 
	 * @param activity
	 *            the viewer activity
	 */
	ImageSaveTask(final ImageViewerActivity activity) {

		activityRef = new WeakReference(activity);

	}

	/**
	 * The first argument must be a Uri.
	 */
	protected final Object doInBackground(final Object... urls) {
		return saveImageToGallery((Uri) urls[0]);
	}

	protected final void onPostExecute(final Object result) {
		// The toast shows either the success text or the error text, and it appears even when the
		// activity is gone; only the header updates need the activity.
		final String errorMessage = (String) result;
		Toast.makeText(App.instance, errorMessage,
				Toast.LENGTH_LONG).show();

		final ImageViewerActivity activity = (ImageViewerActivity) activityRef.get();
		if (!isCancelled() && activity != null) {
			activity.header.setProgressVisible(false);
			activity.header.navRight.setEnabled(true);
		}
	}

	protected final void onPreExecute() {
		final ImageViewerActivity activity = (ImageViewerActivity) activityRef.get();
		if (!isCancelled() && activity != null) {
			activity.header.setProgressVisible(true);
		}
	}

	private static String saveImageToGallery(final Uri... uri) {
		// The result starts as the success text and is replaced only when an IOException is
		// caught.
		String errorMessage = "File saved to Gallery";

		File file = null;
		try {
			final File sourceFile = FileUtils.copyFromUri(uri[0]);
			file = File.createTempFile("iGotChat-", ".jpg",
					App.instance.getDir("temp", Context.MODE_WORLD_READABLE));

			FileUtils.copyFile(sourceFile, file);
			Bitmaps.saveToMediaStore(file.getAbsolutePath(), "", "");
		}
		catch (final IOException ioException) {
			Logger.error(ioException);
			errorMessage = App.instance
					.getString(R.string.error_unexpected_filesystem);
		}
		finally {
			// The temporary copy is deleted in finally, both after a save and after a failure.
			if (file != null) {
				file.delete();
			}
		}

		return errorMessage;
	}

}
