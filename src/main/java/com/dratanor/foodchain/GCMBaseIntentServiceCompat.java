/*
 * Handles each intent on the IntentService worker thread. A RECEIVE intent goes to onDeleted when
 * its message_type is deleted_messages and to onMessage otherwise. A REGISTRATION intent goes to
 * onError only when it carries an error extra, and any other intent is dropped. Subclasses supply
 * the three handlers.
 */
package com.dratanor.foodchain;

import android.app.IntentService;
import android.content.Intent;

/**
 * Receives the push intents that the GCM receiver hands on and dispatches each to onMessage,
 * onDeleted or onError.
 */
public abstract class GCMBaseIntentServiceCompat extends IntentService {
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	public GCMBaseIntentServiceCompat(String senderId) {
		// The sender id is used only to name the worker thread.
		super("GCMIntentService-" + senderId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				onDeleted(intent);
			} else {
				onMessage(intent);
			}
		} else if (ACTION_REGISTRATION.equals(intent.getAction()) && intent.getStringExtra("error") != null) {
			onError(intent);
		}
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onError(Intent intent);

	protected abstract void onDeleted(Intent intent);
}
