/*
 * Thin static wrappers over GCMRegistrar, plus an AsyncTask whose doInBackground registers for the
 * sender ids it is given and returns the stored registration id. A null id comes back as the empty
 * string.
 */
package com.dratanor.foodchain;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

/**
 * The app's way to GCM registration: checks and the stored id go to GCMRegistrar, and
 * BaseRegisterTask registers off the UI thread.
 */
public class GCMRegistrarCompat {

	public static void checkDevice(Context context) {
		GCMRegistrar.checkDevice(context);
	}

	public static void checkManifest(Context context) {
		GCMRegistrar.checkManifest(context);
	}

	/**
	 * Returns "" when the device is not registered, never null.
	 */
	public static String getRegistrationId(Context context) {
		String regId = GCMRegistrar.getRegistrationId(context);
		return regId == null ? "" : regId;
	}

	/**
	 * Registers with the sender ids given to execute and hands the new registration id to
	 * onPostExecute.
	 */
	public static class BaseRegisterTask extends AsyncTask<String, Void, String> {
		private final Context context;

		public BaseRegisterTask(Context context) {
			// Only the application context is kept, so the task holds no reference to a screen
			// that may close while it runs.
			this.context = context.getApplicationContext();
		}

		@Override
		protected String doInBackground(String... senderIds) {
			GCMRegistrar.register(context, senderIds);
			return getRegistrationId(context);
		}
	}
}
