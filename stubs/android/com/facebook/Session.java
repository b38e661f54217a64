/*
 * Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt). Nobody is signed in, so a session
 * fails to open, unless the host (a test's own call) sets a user; then it opens with the "email"
 * permission and /me gives that user. Callbacks come on the main thread, after the call.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static Session activeSession;
	private static GraphUser signedInUser;

	private final StatusCallback callback;
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;

	private Session(StatusCallback callback) {
		this.callback = callback;
	}

	/** The user who signs in on this device; null signs nobody in. */
	public static void setSignedInUser(GraphUser user) {
		signedInUser = user;
	}

	static GraphUser getSignedInUser() {
		return signedInUser;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Ignores activity and allowLoginUI; the SDK can show its login UI here.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(callback);
		activeSession = session;
		if (signedInUser != null) {
			session.permissions.add("email");
			session.changeState(SessionState.OPENED, null);
		} else {
			session.changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("nobody is signed in"));
		}
		return session;
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		// Grants all at once; the SDK asks the user, who may refuse.
		addPermissions(request);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		addPermissions(request);
	}

	private void addPermissions(NewPermissionsRequest request) {
		if (isOpened()) {
			for (String permission : request.permissions) {
				if (!permissions.contains(permission)) {
					permissions.add(permission);
				}
			}
			changeState(SessionState.OPENED_TOKEN_UPDATED, null);
		}
	}

	private void changeState(final SessionState newState, final Exception exception) {
		state = newState;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.call(Session.this, newState, exception);
				}
			}
		});
	}

	/**
	 * Always false; the SDK returns true when it handled the result.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	/**
	 * A made-up token from the user's id, unlike the SDK's, which the service issues.
	 */
	public String getAccessToken() {
		return isOpened() ? "access-" + signedInUser.getId() : null;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}
}
