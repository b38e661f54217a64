/* Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): the /me request of an open session. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				GraphUser user = session.isOpened() ? Session.getSignedInUser() : null;
				// Null response when nobody is signed in; the SDK always passes one carrying the
				// error.
				callback.onCompleted(user, user == null ? null : new Response());
			}
		});
	}
}
