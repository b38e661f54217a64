/*
 * Stand-in for the GCM client library (a push service, not rebuilt): registration keeps a device id of its
 * own in the app's preferences; pushes arrive through GCMBroadcastReceiver.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFS = "com.google.android.gcm";
	private static final String REG_ID = "regId";

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		// Saves a random id at once, ignoring senderIds; the library's id arrives later through
		// onRegistered.
		prefs(context).edit().putString(REG_ID, "reg-" + UUID.randomUUID()).commit();
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REG_ID, "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
