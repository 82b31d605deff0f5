/*
 * Saves a User profile in the background for the profile screen. When shouldSave is set, it sends
 * a create request (userId 0) or an update request and merges the JSON response. It then saves
 * locally, reloads the current user and schedules a sync. onPostExecute finishes the activity on
 * success with result 2 for a new account or 3 otherwise, or maps the failure to field errors or a
 * toast. The progress dialog and save button are restored in finally.
 */
package com.belrevik.igotchat.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrevik.android.DeviceIdUtils;
import com.belrevik.android.Logger;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.config.ApiRequest;
import com.belrevik.igotchat.config.ApiRequests;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.error.ApiException;
import com.belrevik.igotchat.error.AppException;
import com.belrevik.igotchat.error.ReachabilityException;
import com.belrevik.igotchat.message.User;

import java.lang.ref.WeakReference;

final class SaveProfileTask extends AsyncTask {

	private final WeakReference activityRef;
	private User profile;
	private User originalProfile;
	/**
	 * When false, no API request is sent and no progress dialog is shown.
	 */
	private boolean shouldSave = false;
	private boolean isNewAccount = false;
	private ProgressDialog progressDialog;

	public SaveProfileTask(final User profileData,
			final User originalProfileData, final boolean shouldSave,
			final WeakReference activityRef) {
		progressDialog = null;
		profile = profileData;
		originalProfile = originalProfileData;
		this.shouldSave = shouldSave;
		this.activityRef = activityRef;
		// userId 0 marks an unregistered profile, so the device id is set on it before any request
		// is built from it.
		if (profile.userId == 0) {
			// registering for the first time
			profile.deviceId = DeviceIdUtils.getDeviceId(App.instance);
			isNewAccount = true;
		}
	}

	protected final void onCancelled() {
		super.onCancelled();

		Logger.warn("SaveProfileTask Cancelled.");
	}

	protected final void onPreExecute() {
		super.onPreExecute();

		final ProfileActivity activity = (ProfileActivity) activityRef.get();
		if (shouldSave && activity != null) {
			activity.setSaveEnabled(false);

			final String message = activity
					.getString(R.string.progress_registering);
			// This four-argument show overload makes an indeterminate dialog that the user cannot
			// cancel.
			progressDialog = ProgressDialog.show(activity, "", message, true);
		}

	}

	/**
	 * Returns the failure instead of throwing, so onPostExecute can choose the message; null means
	 * success. The local save, reload of the current user and rescheduling of the background sync
	 * run even when shouldSave is false.
	 */
	private Exception saveProfile() {
		Exception error = null;

		try {
			if (shouldSave) {
				final ApiRequest request;
				if (profile.userId == 0) {
					request = ApiRequests.createUserRequest(profile);
				}
				else {
					request = ApiRequests.updateUserRequest(profile);
				}
				request.execute();
				// The server's response is merged into the profile before the local save, so the
				// stored copy holds the server's values.
				profile.updateFromJson(request.response.json);

			}
			profile.save();
			User.loadCurrent();
			App.syncManager.scheduleSync();
		}
		catch (final Exception ex) {
			error = ex;
		}
		return error;
	}

	protected final Object doInBackground(final Object... params) {
		return saveProfile();
	}

	protected final void onPostExecute(final Object result) {
		final Exception error = (Exception) result;
		super.onPostExecute(error);

		final ProfileActivity activity = (ProfileActivity) activityRef.get();

		try {
			// This early return still runs finally, so the dialog is dismissed even when the
			// activity is gone.
			if (activity == null || activity.isFinishing()) {
				return;
			}

			final Context context = App.instance;
			if (error == null) {
				activity.setResult(isNewAccount ? 2 : 3);
				activity.finish();
				Toast.makeText(activity, "Profile saved", Toast.LENGTH_LONG)
						.show();
			}
			else if (error instanceof ApiException) {
				final ApiException apiException = (ApiException) error;
				// setFieldErrors takes the username error first and the email error second, as
				// codes 16 and 17 show. Codes 2 and 10 go to the first slot, 14 and 18 to the
				// second, and unknown codes become a toast.
				switch (apiException.getErrorCode()) {
				case 2:
				case 10:
					activity.setFieldErrors(apiException.getLocalizedMessage(),
							null);
					break;
				case 14:
				case 18:
					activity.setFieldErrors(null,
							apiException.getLocalizedMessage());
					break;
				case 16:
					activity.setFieldErrors(
							context.getString(R.string.error_invalid_username),
							context.getString(R.string.error_invalid_email));
					break;
				case 17:
					activity.setFieldErrors(
							context.getString(R.string.error_username_taken),
							context.getString(R.string.error_email_taken));
					break;
				default:
					Toast.makeText(context,
							apiException.getLocalizedMessage(),
							Toast.LENGTH_LONG).show();
					break;
				}
			}
			else if (error instanceof AppException) {
				final AppException appException = (AppException) error;
				String errorMessage = appException.getLocalizedMessage();
				// Reachability failures get a retry hint appended to their message.
				if (appException instanceof ReachabilityException) {
					errorMessage = errorMessage.concat("  Please try again later.");
				}
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
			}
			else {
				// Exceptions outside the app's own types get generic text and are reported
				// together with the profile.
				Toast.makeText(context, R.string.error_unexpected,
						Toast.LENGTH_SHORT).show();
				App.reportError(error, profile);
			}
		}
		finally {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (activity != null) {
				// The save button is re-enabled on every outcome, including success after finish.
				activity.setSaveEnabled(true);
			}
		}
	}

}
